package com.payu.paymentparamhelper;

/**
 * Standing-instruction part of the payment params: the billing terms and the free-trial flag.
 */
public class SiParams {
    private SiDetails siDetails;
    /**
     * freeTrial defaults to false, and siDetails is null until set.
     */
    private boolean freeTrial;

    public SiDetails getSiDetails() {
        return siDetails;
    }

    public void setSiDetails(SiDetails siDetails) {
        this.siDetails = siDetails;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }
}
