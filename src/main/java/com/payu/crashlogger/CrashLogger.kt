package com.payu.crashlogger

import android.util.Log
import com.payu.crashlogger.network.CrashReportSender
import com.payu.crashlogger.request.RequestId
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Sends the reports of uncaught exceptions to the crash server set by payu.crashlogger.url (an
 * https address) and payu.crashlogger.key; without the address nothing is sent.
 */
object CrashLogger {
    /**
     * Stops a second install from chaining this handler to itself.
     */
    private var installed = false

    @JvmStatic
    fun log(message: String) {
        Log.d("CrashLogger", message)
    }

    /** Reports each uncaught exception, then hands it to the handler there was before. */
    @Synchronized
    fun install() {
        if (installed) return
        installed = true
        // Kept so the handler installed before still runs after the report.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { crashed, error ->
            // sent from a thread of its own, as the main thread may not open connections
            thread { send(error) }.join(10000)
            // Reached after at most 10 s of waiting, whether or not the report went out.
            previous?.uncaughtException(crashed, error)
        }
    }

    /** The server's reply to the report of [error], or CrashReportSender's fallback. */
    fun send(error: Throwable): JSONObject? {
        // With no address set, nothing is built or sent, and null is returned.
        val url = System.getProperty("payu.crashlogger.url") ?: return null
        // The timestamp is in whole seconds: 12345 ms gives 12.
        val report = JSONObject()
            .put("event_id", RequestId().toString())
            .put("timestamp", System.currentTimeMillis() / 1000)
            .put("platform", "java")
            .put("level", "fatal")
            .put("exception", JSONObject().put("values", JSONArray().put(
                JSONObject().put("type", error.javaClass.name).put("value", error.message))))
            .put("extra", JSONObject().put("stacktrace", Log.getStackTraceString(error)))
        // Times out after 10000 ms. An unset key is sent as empty.
        return CrashReportSender.post(url, report, 10000, System.getProperty("payu.crashlogger.key", ""))
    }
}
