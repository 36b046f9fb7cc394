package com.payu.paymentparamhelper;

/**
 * Base of the request bodies sent to the gateway's JSON APIs.
 */
public abstract class ApiRequest {
    public abstract String toJson();
}
