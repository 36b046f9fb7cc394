package com.payu.payuanalytics.analytics.manager

import android.content.Context

/** The application's context, kept when the analytics factory is first made. */
object ContextProvider {
    /**
     * Every new factory sets it again, always to the application context.
     */
    @JvmStatic
    var context: Context? = null
}
