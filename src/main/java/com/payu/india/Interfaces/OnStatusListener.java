/*
 * Callback interface that is handed a PaymentResponse for a status call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnStatusListener {
    void onStatusResponse(PaymentResponse paymentResponse);
}
