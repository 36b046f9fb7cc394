package com.payu.threeDS2.utils

import android.app.Activity
import android.util.Log

/**
 * Debug logging of the 3DS SDK steps, under the given tag.
 */
object Logger {
    fun log(activity: Activity, tag: String, message: String) {
        Log.d(tag, message)
    }

    /**
     * Appends the duration in milliseconds. For example, "Bin info" with 230 logs "Bin info (230
     * ms)".
     */
    fun logWithDuration(activity: Activity?, tag: String, message: String, duration: Long) {
        Log.d(tag, "$message ($duration ms)")
    }
}

/**
 * Debug logging of the gateway API calls.
 */
object ApiLogger {
    /**
     * The tag is fixed, so every API line filters under "ThreeDS API". For example, api "Payment"
     * with 412 logs "Payment: <message> (412 ms)".
     */
    fun logApiCall(activity: Activity?, api: String, message: String, duration: Long) {
        Log.d("ThreeDS API", "$api: $message ($duration ms)")
    }

    fun logValidationError(activity: Activity?, api: String, message: String) {
        Log.d("ThreeDS API", "$api: $message")
    }
}

/**
 * Records the flow's events; here they go to the debug log.
 */
object Analytics {
    fun track(activity: Activity?, event: String, value: String) {
        Log.d("ThreeDS Analytics", "$event=$value")
    }
}
