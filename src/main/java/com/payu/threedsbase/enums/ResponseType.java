package com.payu.threedsbase.enums;

/**
 * The 3DS transaction status that the payment reply gives: authenticated without a challenge
 * ("Y"), or a challenge is needed ("C").
 */
public enum ResponseType {
    Frictionless("Y"), Challenge("C");

    /**
     * ThreeDsSdk compares this with the reply's threeDSTransStatus to set the frictionless flag.
     */
    public final String value;

    ResponseType(String value) {
        this.value = value;
    }
}
