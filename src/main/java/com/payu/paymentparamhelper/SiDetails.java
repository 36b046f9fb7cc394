/*
 * A plain holder of a standing instruction's billing terms, each read and set through a getter and
 * setter with no checks. All fields except billingInterval start null; billingInterval is a
 * primitive int that starts at 0.
 */
package com.payu.paymentparamhelper;

/**
 * Billing terms of a standing instruction (recurring payment).
 */
public class SiDetails {
    private String billingAmount;
    private String billingCurrency;
    private String billingCycle;
    /**
     * A primitive int, so an unset interval reads 0 and looks the same as an explicit 0.
     */
    private int billingInterval;
    /**
     * Dates are kept as strings; no format is parsed or checked here.
     */
    private String paymentStartDate;
    private String paymentEndDate;
    private String remarks;

    public String getBillingAmount() {
        return billingAmount;
    }

    /**
     * The amount is kept as the string given, so no rounding or conversion happens.
     */
    public void setBillingAmount(String billingAmount) {
        this.billingAmount = billingAmount;
    }

    public String getBillingCurrency() {
        return billingCurrency;
    }

    public void setBillingCurrency(String billingCurrency) {
        this.billingCurrency = billingCurrency;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }

    public int getBillingInterval() {
        return billingInterval;
    }

    public void setBillingInterval(int billingInterval) {
        this.billingInterval = billingInterval;
    }

    public String getPaymentStartDate() {
        return paymentStartDate;
    }

    public void setPaymentStartDate(String paymentStartDate) {
        this.paymentStartDate = paymentStartDate;
    }

    public String getPaymentEndDate() {
        return paymentEndDate;
    }

    public void setPaymentEndDate(String paymentEndDate) {
        this.paymentEndDate = paymentEndDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
