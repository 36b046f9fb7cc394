/*
 * Holds the shared state for polling a transaction's status and turns each status reply into a
 * host callback. Replies arrive through onPaymentStatus; a final one (success, failure, or error
 * status 0) cancels pollTimer and sets it to null, and that null makes the outcome callback fire
 * only once. generateHash asks the host callback for a hash over the payload and a GMT timestamp
 * kept in gmtDate, and onHashGenerated stores the result in hashValue or reports error 1001.
 */
package com.payu.otpassist.apis

import android.os.Handler
import android.os.Looper
import com.payu.otpassist.OtpAssistConfig
import com.payu.otpassist.listeners.OtpResultListener
import com.payu.otpassist.listeners.PayUHashGenerationListener
import com.payu.otpassist.models.OtpApiResponse
import com.payu.otpassist.viewmodel.OtpAssistViewModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.Timer

object OtpAssistManager : OtpResultListener, PayUHashGenerationListener {

    /**
     * Non-null while polling is live; set to null once a final outcome has been reported.
     */
    var pollTimer: Timer? = Timer()
    @JvmField
    var merchantKey: String? = null
    @JvmField
    var statusRequestBody: String? = null
    @JvmField
    var hashValue: String? = null
    @JvmField
    var gmtDate: String? = null
    @JvmField
    var ticksWithoutHash = 0
    @JvmField
    var pollTicks = 0
    @JvmField
    var viewModel: OtpAssistViewModel? = null

    private fun notifyError(id: Int, desc: String) {
        OtpAssistConfig.callback?.onError(id.toString(), desc)
    }

    override fun onPaymentStatus(apiResponse: OtpApiResponse?) {
        // Status 0 marks an error reply; onError fires only if the timer is still set.
        if (apiResponse?.status == 0) {
            pollTimer?.let { t ->
                t.cancel()
                pollTimer = null
                OtpAssistConfig.callback?.onError(
                    apiResponse?.status.toString(),
                    apiResponse?.message
                )
            }
            return
        }

        val raw = apiResponse?.result ?: return
        val json = JSONObject(raw)
        viewModel?.doneFlag?.value = false

        val txnState = json.getString("status")
        when {
            // Pending keeps polling; the cancel control is shown only when the flow was opened in
            // a browser.
            txnState == "pending" -> {
                if (viewModel?.openedInBrowser == true) {
                    viewModel?.cancelVisible?.value = true
                }
            }

            txnState == "success" -> {
                viewModel?.postResultToMainThread(raw)
                pollTimer?.let { t ->
                    t.cancel()
                    pollTimer = null
                    OtpAssistConfig.callback?.onPaymentSuccess(raw, raw)
                }
            }

            else -> {
                // Any status other than pending or success is treated as a failure.
                viewModel?.postResultToMainThread(raw)
                pollTimer?.let { t ->
                    t.cancel()
                    pollTimer = null
                    OtpAssistConfig.callback?.onPaymentFailure(raw, raw)
                }
            }
        }
    }

    fun reportError(code: Int, desc: String) {
        viewModel?.postResultToMainThread("")
        pollTimer?.let { t ->
            t.cancel()
            pollTimer = null
            // The error callback is posted to the main looper, so it runs on the main thread
            // whatever thread calls this.
            Handler(Looper.getMainLooper()).post { notifyError(code, desc) }
        }
        viewModel?.trackEvent("otp_assist_event", "error")
    }

    fun generateHash(payload: String?) {
        val payloadStr = payload ?: ""
        val hashMap = HashMap<String, String>()

        val nowDate = Date()
        // A calendar set to the current moment in UTC; its zone is reused by the formatter below.
        val calendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
            time = nowDate
        }

        // Formatted in GMT with English day and month names, whatever the device's zone and locale.
        val gmtFmt = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = calendar.timeZone }
        gmtDate = gmtFmt.format(calendar.time)

        // E.g. payload "abc" at 12:00 UTC gives "abc|Mon, 01 Jan 2024 12:00:00 GMT|"; a null
        // payload gives an empty first field.
        hashMap["hashString"] = "$payloadStr|$gmtDate|"
        hashMap["hashName"] = "check_secure_txn_status"
        OtpAssistConfig.callback?.generateHash(hashMap, this)
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // The hash is looked up under the same name sent as hashName; a missing or empty one ends
        // polling through reportError.
        val computed = hashMap["check_secure_txn_status"]
        if (computed == null || computed.isEmpty()) {
            reportError(1001, "Hash is null or empty, please verify.")
        } else {
            hashValue = computed
        }
    }
}
