package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashParamBuilder
import com.payu.paymentparamhelper.PaymentHashType
import com.payu.threeDS2.config.SdkConfig
import com.payu.threedsbase.interfaces.listeners.ResultListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fetches the authentication data of a 3DS transaction by its reference id. The hash covers the
 * merchant key, the reference id and the date sent in the Date header ("key|referenceId|" with
 * "|date" after the salt).
 */
class AuthenticatePaymentService(val host: Host, private val listener: ResultListener) {
    /**
     * Kept on the service so the Date header can carry the exact string the hash was built from.
     * Each authenticate call overwrites it.
     */
    var date: String? = null

    fun authenticate(referenceId: String?) {
        // Locale.US keeps day and month names in English whatever the device locale. The GMT zone
        // matches the literal 'GMT' suffix.
        date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
        listener.generateHash(
            HashParamBuilder().buildHashParamsWithSalt(SdkConfig.merchantKey, referenceId, date, PaymentHashType.AuthenticatePaymentHash),
            AuthenticatePaymentRequest(listener, this, referenceId)
        )
    }
}
