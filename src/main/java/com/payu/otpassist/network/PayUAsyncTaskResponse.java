package com.payu.otpassist.network;

import okhttp3.Headers;

/** Receives a request's reply on the main thread; code 0 means no reply (no network or timeout). */
public interface PayUAsyncTaskResponse {
    /**
     * When code is 0, response holds the failure's message instead of a body.
     */
    void onPayUAsyncTaskResponse(String type, String response, Headers headers, int code);
}
