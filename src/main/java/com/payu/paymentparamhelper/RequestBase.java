package com.payu.paymentparamhelper;

/**
 * Base of the request bodies sent to the gateway's web services.
 */
public abstract class RequestBase {
    public abstract String toJson();
}
