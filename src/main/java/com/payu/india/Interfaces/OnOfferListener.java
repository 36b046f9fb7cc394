/*
 * Callback interface that is handed a PaymentResponse for an offer call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnOfferListener {
    void onOfferResponse(PaymentResponse paymentResponse);
}
