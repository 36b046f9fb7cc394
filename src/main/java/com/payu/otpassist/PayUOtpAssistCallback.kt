package com.payu.otpassist

import com.payu.otpassist.listeners.PayUHashGenerationListener
import com.payu.otpassist.models.PayUAcsRequest

/** What the merchant's app is told of a payment, and asked for on its way. */
interface PayUOtpAssistCallback {
    fun onPaymentInitiate(response: String?)

    /**
     * Success and failure each carry the merchant's reply and the gateway's reply, and either may
     * be null.
     */
    fun onPaymentSuccess(merchantResponse: String?, payuResponse: String?)

    fun onPaymentFailure(merchantResponse: String?, payuResponse: String?)

    /**
     * errorCode is never null, but errorMessage may be.
     */
    fun onError(errorCode: String, errorMessage: String?)

    /** True lets this SDK show the bank page; false leaves the fallback to the merchant. */
    fun shouldHandleFallback(payUAcsRequest: PayUAcsRequest): Boolean

    /**
     * Asks the merchant's server for the hash of map["hashString"], to be handed back under the
     * name in map["hashName"].
     */
    fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGenerationListener)
}
