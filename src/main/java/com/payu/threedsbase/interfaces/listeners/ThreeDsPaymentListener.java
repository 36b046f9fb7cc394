package com.payu.threedsbase.interfaces.listeners;

import java.util.HashMap;

/**
 * The merchant's callbacks: the outcome of the 3DS payment, and the hash requests, which the
 * merchant answers through the given RequestListener.
 */
public interface ThreeDsPaymentListener {
    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    void onPaymentCancel(boolean isUserCancelled);

    void onError(int errorCode, String errorMessage);

    /**
     * Every hash request reaches the merchant here. The step waits until listener.onHashGenerated
     * is called with the hash.
     */
    void forward(HashMap<String, String> hashParams, RequestListener listener);
}
