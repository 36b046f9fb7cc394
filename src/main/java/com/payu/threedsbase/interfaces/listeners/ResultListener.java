package com.payu.threedsbase.interfaces.listeners;

import java.util.HashMap;

/**
 * Takes the result of one 3DS request, and asks for the hash that the request needs.
 */
public interface ResultListener {
    void onSuccess(Object result);

    void onError(int errorCode, String errorMessage);

    /**
     * The caller's request resumes only when hashListener receives the hash.
     */
    void generateHash(HashMap<String, String> hashParams, HashListener hashListener);
}
