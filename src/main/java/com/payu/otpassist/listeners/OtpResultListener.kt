/*
 * Receives the parsed transaction-status reply, which may be null.
 */
package com.payu.otpassist.listeners

import com.payu.otpassist.models.OtpApiResponse

interface OtpResultListener {
    fun onPaymentStatus(apiResponse: OtpApiResponse?)
}
