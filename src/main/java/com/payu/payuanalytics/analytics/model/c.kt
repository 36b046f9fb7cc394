package com.payu.payuanalytics.analytics.model

/** The kinds of analytics queue. */
enum class c {
    PAYU_ANALYTICS,
    /**
     * Gets a PayUDeviceAnalytics queue; the other kind gets a plain g.
     */
    PAYU_DEVICE_ANALYTICS
}
