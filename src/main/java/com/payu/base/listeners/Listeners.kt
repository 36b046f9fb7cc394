package com.payu.base.listeners

import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentMode
import com.payu.base.models.ValidateOfferInfo

interface OnValidateOfferListener {
    fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?)
}

interface OnFetchImageListener {
    fun onImageGenerated(imageDetails: ImageDetails)
}

/** Receives the checkout screen's lists from the API layer, or an error message. */
interface OnFetchPaymentOptionsListener {
    /**
     * Each list holds only modes with at least one allowed option, so any of the three may be
     * empty.
     */
    fun onPaymentOptions(quickOptions: ArrayList<PaymentMode>, recommendedOptions: ArrayList<PaymentMode>, otherOptions: ArrayList<PaymentMode>)
    fun onError(message: String)
}
