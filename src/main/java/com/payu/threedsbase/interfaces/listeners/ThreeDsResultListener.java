package com.payu.threedsbase.interfaces.listeners;

import java.util.HashMap;

/**
 * Takes the result of the current 3DS step; hash requests are forwarded through it to the merchant.
 */
public interface ThreeDsResultListener {
    void onSuccess(Object result);

    void onError(int errorCode, String errorMessage);

    /**
     * ThreeDsSdk calls this for each step's hash request, passing that step's HashListener.
     */
    void forwardRequest(HashMap<String, String> hashParams, RequestListener listener);
}
