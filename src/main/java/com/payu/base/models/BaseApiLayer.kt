package com.payu.base.models

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.paymentparamhelper.PaymentRequestParams

/**
 * What the checkout screens ask of the payment backend. The checkout's entry creates the concrete
 * one and hands it to SdkUiInitializer.apiLayer.
 */
abstract class BaseApiLayer {
    /**
     * CheckoutApiLayer sets both in its init. If either is read as null, requests go out with an
     * empty key and amount.
     */
    var config: CheckoutConfig? = null
    var payUPaymentParams: PaymentRequestParams? = null

    /** Loads the checkout screen's lists: saved (quick), recommended and other options. */
    abstract fun fetchPaymentOptions(userToken: String?, listener: OnFetchPaymentOptionsListener)

    /** Moves the checkout on to the next step of the chosen option (e.g. an EMI bank's tenures). */
    abstract fun updatePaymentState(paymentModel: PaymentModel, toolbarAmount: String?)

    /**
     * category, cardNumber and bankCode describe the chosen option. The listener gets the
     * gateway's verdict on the session's offer.
     */
    abstract fun validateOfferDetails(category: String, cardNumber: String?, bankCode: String?, userToken: String?, listener: OnValidateOfferListener)

    /** Sends the payment; the merchant's callback gets the result. */
    abstract fun makePayment(paymentOption: PaymentOption)

    abstract fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener)

    abstract fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener)

    /** Checks a phone number or UPI id with the gateway; the answer is its holder's name, or the error. */
    abstract fun verifyPaymentDetails(phoneOrVpa: String, onResult: (verified: Boolean, nameOrError: String) -> Unit)
}
