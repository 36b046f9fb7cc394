/*
 * Keeps one queue per kind for the whole process in a static map. It creates a PayUDeviceAnalytics
 * for device analytics and a plain g for any other kind.
 */
package com.payu.payuanalytics.analytics.factory

import android.content.Context
import com.payu.payuanalytics.analytics.manager.ContextProvider
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics
import com.payu.payuanalytics.analytics.model.c
import com.payu.payuanalytics.analytics.model.g

/** Hands out the process's one analytics queue of each kind. */
class a(context: Context) {
    init {
        ContextProvider.context = context.applicationContext
    }

    /**
     * Synchronized on the map, so concurrent callers get the same queue.
     */
    fun a(type: c): g = synchronized(queues) {
        queues.getOrPut(type) { if (type == c.PAYU_DEVICE_ANALYTICS) PayUDeviceAnalytics() else g() }
    }

    companion object {
        private val queues = HashMap<c, g>()
    }
}
