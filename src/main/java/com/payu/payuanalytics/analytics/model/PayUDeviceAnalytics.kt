package com.payu.payuanalytics.analytics.model

/** The queue of the device's details (OS, maker, model) sent once a payment. */
class PayUDeviceAnalytics : g()
