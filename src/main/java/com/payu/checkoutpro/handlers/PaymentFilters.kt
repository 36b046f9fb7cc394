/*
 * Filters payment data: trims a product list in place to the wanted values, and checks whether a
 * payment's state is one of three allowed states.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.PaymentStateInfo

object PaymentFilters {

    fun filterProducts(sourceList: ArrayList<*>, criteria: Array<String>) {
        if (sourceList.isNotEmpty()) {
            // Every element must be a PaymentProductDetails; items whose value is not in criteria
            // are removed from the caller's list itself.
            sourceList.removeAll { item ->
                (item as PaymentProductDetails).value !in criteria
            }
        }
    }

    fun isAllowedState(payment: PaymentStateInfo): Boolean {
        val validStates = arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        )

        return payment.state in validStates
    }
}
