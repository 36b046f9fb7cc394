/*
 * Callback interface that is handed a PaymentResponse carrying card details.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnCardDetailsListener {
    void onCardDetailsResponse(PaymentResponse paymentResponse);
}
