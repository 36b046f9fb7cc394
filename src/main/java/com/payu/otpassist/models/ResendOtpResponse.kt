package com.payu.otpassist.models

import com.payu.otpassist.utils.number
import org.json.JSONObject

/** The gateway's reply to a resend request: how many more resends it allows. */
class ResendOtpResponse(json: JSONObject) {
    val response = json.optJSONObject("response")?.let { Response(it) }

    class Response(json: JSONObject) {
        val resendData = json.optJSONObject("resendData")?.let { ResendData(it) }
    }

    class ResendData(json: JSONObject) {
        /**
         * Null when absent; a value that is not a number throws JSONException.
         */
        val resendCount = json.number("resendCount")
    }
}
