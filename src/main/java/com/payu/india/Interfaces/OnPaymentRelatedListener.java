/*
 * Callback interface that is handed a PaymentResponse for payment-related data.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnPaymentRelatedListener {
    void onPaymentRelatedResponse(PaymentResponse paymentResponse);
}
