package com.wibmo.threeds2.sdk.error;

/** Stand-in for the outside 3DS SDK (not served here): the SDK is already set up. */
public class b extends RuntimeException {
    public b(String message) {
        super(message);
    }
}
