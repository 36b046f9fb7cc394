package com.payu.checkoutpro

import android.app.Activity
import android.content.Intent
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.InternalConfig
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.payuanalytics.analytics.manager.ContextProvider
import com.payu.ui.SdkUiInitializer
import com.payu.ui.view.CheckoutActivity

/** The merchant's answer: status "success", "failure" or "error", and the gateway's reply. */
fun interface CheckoutResultListener {
    fun onResult(status: String, response: String)
}

/** The merchant app's way in: opens the checkout for its payment params and config. */
object Checkout {
    @JvmStatic
    fun open(activity: Activity, params: PaymentRequestParams, config: CheckoutConfig, listener: CheckoutResultListener) {
        // The application context is stored, so the provider keeps no reference to the activity.
        ContextProvider.context = activity.applicationContext
        // Only the first offer is used. This is null when the merchant gave none.
        InternalConfig.offerInfo = config.offers?.firstOrNull()
        // Set before the activity starts, because the checkout screens read it.
        SdkUiInitializer.apiLayer = CheckoutApiLayer(params, config, listener)
        activity.startActivity(Intent(activity, CheckoutActivity::class.java))
    }
}
