/*
 * Callback interface that is handed a PaymentResponse for a refund call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnRefundListener {
    void onRefundResponse(PaymentResponse paymentResponse);
}
