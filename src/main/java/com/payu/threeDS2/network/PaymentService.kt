package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashParamBuilder
import com.payu.paymentparamhelper.PaymentHashType
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threedsbase.interfaces.listeners.ResultListener

/**
 * Starts the 3DS payment: asks for the payment hash, then PaymentRequest posts the payment.
 */
class PaymentService(val host: Host, private val listener: ResultListener) {
    var authOnly: String? = null

    /**
     * The hash request goes out first. PaymentRequest is passed as the HashListener that receives
     * the hash.
     */
    fun makePayment(paymentParams: PaymentRequestParams) {
        listener.generateHash(
            HashParamBuilder().buildHashParams(PaymentHashType.PaymentHash, paymentParams),
            PaymentRequest(listener, this, paymentParams)
        )
    }
}
