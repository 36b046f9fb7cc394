package com.wibmo.threeds2.sdk.error;

/** Stand-in for the outside 3DS SDK (not served here): the set-up failed (licence refused). */
public class a extends RuntimeException {
    public a(String message) {
        super(message);
    }
}
