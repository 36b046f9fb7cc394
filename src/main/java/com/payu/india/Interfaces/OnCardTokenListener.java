/*
 * Callback interface that is handed a PaymentResponse for a card token call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnCardTokenListener {
    void onCardTokenResponse(PaymentResponse paymentResponse);
}
