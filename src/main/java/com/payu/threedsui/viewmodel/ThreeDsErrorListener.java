/*
 * Reports an API failure to the 3DS view model: it posts false to isLoading to end the loading
 * state, then posts the error message for its observers.
 */
package com.payu.threedsui.viewmodel;

import com.payu.threedsbase.interfaces.listeners.OnApiErrorListener;

public final class ThreeDsErrorListener implements OnApiErrorListener {

    public final ThreeDsViewModel viewModel;

    public ThreeDsErrorListener(ThreeDsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onError(String errorMessage) {
        this.viewModel.isLoading.postValue(Boolean.FALSE);
        this.viewModel.errorMessage.postValue(errorMessage);
    }

}
