/*
 * Parses the reply to a submitted OTP: submitDetails holds a status (text and retry count) and the
 * response data, and absent objects or values read as null.
 */
package com.payu.otpassist.models

import com.payu.otpassist.utils.number
import com.payu.otpassist.utils.text
import org.json.JSONObject

/** The gateway's reply to a submitted OTP. */
class SubmitOtpResponse(json: JSONObject) {
    val submitDetails = json.optJSONObject("submitDetails")?.let { SubmitDetails(it) }

    class SubmitDetails(json: JSONObject) {
        val status = json.optJSONObject("status")?.let { Status(it) }
        val responseData = json.text("responseData")
    }

    class Status(json: JSONObject) {
        val statusText = json.text("statusText")
        val retryCount = json.number("retryCount")
    }
}
