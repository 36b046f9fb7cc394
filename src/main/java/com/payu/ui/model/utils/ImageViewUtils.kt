/*
 * Sets an image view's drawable from image details, doing nothing when either is null.
 */
package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        imageDetails?.let { imageView?.setImageResource(it.drawable) }
    }
}
