/*
 * authorize sends nothing itself. It passes the authorize hash params, plus an
 * AuthorizePaymentRequest that receives the hash, to the listener's generateHash.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashParamBuilder
import com.payu.paymentparamhelper.PaymentHashType
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threedsbase.interfaces.listeners.ResultListener

/**
 * Authorizes an authenticated payment: asks for the authorize hash, then AuthorizePaymentRequest
 * posts it.
 */
class AuthorizePaymentService(val host: Host, private val listener: ResultListener) {
    /**
     * Each call builds a new request around these params, so the params that are hashed are the
     * ones the request carries.
     */
    fun authorize(paymentParams: PaymentRequestParams) {
        listener.generateHash(
            HashParamBuilder().buildHashParams(PaymentHashType.AuthorizePaymentHash, paymentParams),
            AuthorizePaymentRequest(listener, this, paymentParams)
        )
    }
}
