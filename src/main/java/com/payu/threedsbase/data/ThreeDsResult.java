package com.payu.threedsbase.data;

/**
 * Outcome of a call into the 3DS SDK: code 0 with its result, or code 1 with the message.
 */
public class ThreeDsResult {
    public final int code;
    public final String message;
    /**
     * Typed Object, so the caller casts it to what the called step gives.
     */
    public final Object result;

    public ThreeDsResult(int code, String message, Object result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
