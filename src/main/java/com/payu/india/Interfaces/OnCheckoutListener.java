/*
 * Callback interface that is handed a PaymentResponse for a checkout call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnCheckoutListener {
    void onCheckoutResponse(PaymentResponse paymentResponse);
}
