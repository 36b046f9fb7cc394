package com.payu.paymentparamhelper;

/**
 * The hashes the merchant computes; HashParamBuilder builds each one's hash string. hashName is
 * the key of the merchant's returned map and, for BinInfoHash, the web-service command.
 */
public enum PaymentHashType {
    PaymentHash("payment_hash"),
    AuthenticatePaymentHash("authenticate_payment_hash"),
    AuthorizePaymentHash("authorize_payment_hash"),
    BinInfoHash("getBinInfo");

    public final String hashName;

    PaymentHashType(String hashName) {
        this.hashName = hashName;
    }
}
