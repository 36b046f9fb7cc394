/*
 * Receives a fetched image and hands it, with the fragment's cardLogoImage view, to ImageViewUtils
 * to display. The view is read when the callback fires, not at construction.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

public final class ImageFetchListener implements OnFetchImageListener {

    public final AddCardFragment fragment;

    public ImageFetchListener(AddCardFragment addCardFragment) {
        this.fragment = addCardFragment;
    }

    @Override
    public void onImageGenerated(ImageDetails imageDetails) {
        ImageViewUtils.INSTANCE.setImage(fragment.cardLogoImage, imageDetails);
    }
}
