package com.payu.ui.view.fragments

import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentMode
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.viewmodel.EmiSharedViewModel

/** Opens a recommended option from the checkout screen, as a tap on that mode would. */
class RecommendedOptionClickListener(private val fragment: CheckoutPaymentOptionsFragment) {
    fun onItemClick(paymentMode: PaymentMode) {
        // A tap after the fragment is detached is ignored.
        val activity = fragment.activity ?: return
        AnalyticsUtils.logCheckoutL1CTAClickEvent(activity.applicationContext, element = paymentMode.name, location = "Recommended Options", isVouchersApplied = false)
        // The activity-scoped model that CheckoutActivity observes, so it opens the mode's screen.
        ViewModelProvider(activity)[EmiSharedViewModel::class.java].onPaymentModeClicked(paymentMode)
    }
}
