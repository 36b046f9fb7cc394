package com.payu.threedsbase.interfaces.listeners;

/**
 * Takes the message of an API error.
 */
public interface OnApiErrorListener {
    /**
     * Only the message is passed. Unlike ResultListener, there is no error code.
     */
    void onError(String errorMessage);
}
