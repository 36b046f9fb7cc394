package com.payu.india.Model;

/**
 * The state the gateway gives a payment option (e.g. "Default", "INTENT", "MobileEligibility").
 */
public class PaymentStateInfo {
    /**
     * Null until setState is called. CheckoutApiLayer sets it, defaulting to "Default".
     */
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
