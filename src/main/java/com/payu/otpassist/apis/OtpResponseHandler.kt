package com.payu.otpassist.apis

import com.payu.otpassist.listeners.OtpResultListener
import com.payu.otpassist.models.OtpApiResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import okhttp3.Headers
import org.json.JSONException
import org.json.JSONObject

class OtpResponseHandler(
    val callback: OtpResultListener
) : PayUAsyncTaskResponse {

    override fun onPayUAsyncTaskResponse(
        type: String?,
        raw: String?,
        headers: Headers?,
        code: Int
    ) {
        OtpAssistManager.viewModel?.trackEvent("api", "Response: $raw")

        // A code of 0 or 504 ends handling silently, so the listener is never called for these.
        if (code == 0 || code == 504) return

        val otpResponse = OtpApiResponse()
        try {
            val responseObj = JSONObject(raw)
            otpResponse.status = responseObj.getInt("status")
            otpResponse.message = responseObj.getString("message")

            // Only the first result element is passed on, as its string form.
            val resultString = responseObj.getJSONArray("result")?.get(0)?.toString() ?: ""
            otpResponse.result = resultString
        } catch (e: JSONException) {
            // A reply that is not JSON, or has no result, is reported as an error (status 0).
            otpResponse.status = 0
            otpResponse.message = otpResponse.message ?: raw
        }

        callback.onPaymentStatus(otpResponse)
    }
}
