/*
 * Callback interface that is handed a PaymentResponse for an EMI call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnEmiListener {
    void onEmiResponse(PaymentResponse paymentResponse);
}
