package com.wibmo.threeds2.sdk.error;

/** Stand-in for the outside 3DS SDK (not served here): a run-time failure. */
public class d extends RuntimeException {
    public d(String message) {
        super(message);
    }
}
