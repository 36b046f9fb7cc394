/*
 * Saves the merchant's config and callback in the shared OtpAssistConfig, installs the crash
 * logger, then starts OtpAssistActivity.
 */
package com.payu.otpassist

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.payu.crashlogger.CrashLogger

/** The merchant's entry: starts a payment in OtpAssistActivity. */
object PayUOtpAssist {
    @JvmStatic
    fun open(context: Context, config: PayUOtpAssistConfig, callback: PayUOtpAssistCallback) {
        OtpAssistConfig.config = config
        OtpAssistConfig.callback = callback
        CrashLogger.install()
        val intent = Intent(context, OtpAssistActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
