/*
 * Keeps at most one receiver for the connectivity broadcast. Every broadcast asks ViewUtils
 * whether a network is connected; once one is, the receiver dismisses the snackbar, unregisters
 * itself and nulls the field.
 */
package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/** Watches the connection after a no-internet message and takes the message away once it is back. */
object NetworkManager {
    private var receiver: BroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun registerReceiver(context: Context) {
        // Returns while a receiver is live; nulling it on reconnect lets the next call register
        // again.
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                    context.unregisterReceiver(this)
                    receiver = null
                }
            }
        }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
