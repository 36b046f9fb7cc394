package com.payu.threeDS2.interfaces.listeners;

/**
 * Takes the outcome of one ApiClient request, with the time it took in milliseconds.
 */
public interface ApiResponseListener {
    void onApiError(int responseCode, String errorMessage, long responseTime);

    void onApiSuccess(Object response, long responseTime);
}
