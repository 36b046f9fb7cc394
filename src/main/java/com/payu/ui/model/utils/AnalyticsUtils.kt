/*
 * Every helper turns its arguments into a field map and hands it to logData, which adds the event
 * name under "event" and writes the map as JSON to the debug log under one tag.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import org.json.JSONObject

/** The checkout's analytics events, each written to the log as one JSON line. */
object AnalyticsUtils {
    private const val TAG = "PayUAnalytics"

    fun logData(context: Context, event: String, data: Map<String, Any?>) {
        // The pair is added last, so it overrides any "event" key the caller put in data.
        Log.d(TAG, JSONObject(data + ("event" to event)).toString())
    }

    fun logGvDataShown(context: Context, event: String, recommendedIndex: Int, tokenPresent: Boolean, gvHidden: Boolean, savedCards: Int) =
        logData(context, event, mapOf("recommendedIndex" to recommendedIndex, "tokenPresent" to tokenPresent, "gvHidden" to gvHidden, "savedCards" to savedCards))

    /**
     * Sends the same fields as logGvDataShown, under the event name with " (kibana)" appended. Its
     * own parameter order differs from that method's, so callers must not swap savedCards and the
     * booleans.
     */
    fun logGVDataForKibana(context: Context, event: String, recommendedIndex: Int, savedCards: Int, gvHidden: Boolean, tokenPresent: Boolean) =
        logGvDataShown(context, "$event (kibana)", recommendedIndex, tokenPresent, gvHidden, savedCards)

    fun logCheckoutL1CTAClickEvent(context: Context, element: String, location: String, isVouchersApplied: Boolean) =
        logData(context, "L1 CTA Click", mapOf("element" to element, "location" to location, "vouchersApplied" to isVouchersApplied))

    fun logCheckoutScreenLoadedEvent(context: Context, loadTime: Long?) =
        logData(context, "Checkout Screen Loaded", mapOf("loadTime" to loadTime))

    /**
     * The payment type is logged by its enum name.
     */
    fun logL2ClickEvents(context: Context, paymentType: PaymentType, element: String) =
        logData(context, "L2 Click", mapOf("paymentType" to paymentType.name, "element" to element))

    /**
     * Only the option's bankName is logged, as "option", not the whole PaymentOption.
     */
    fun logMakePaymentEvent(context: Context, paymentOption: PaymentOption, screen: String, element: String) =
        logData(context, "Make Payment", mapOf("option" to paymentOption.bankName, "screen" to screen, "element" to element))
}
