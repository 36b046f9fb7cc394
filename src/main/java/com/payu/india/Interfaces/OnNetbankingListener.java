/*
 * Callback interface that is handed a PaymentResponse for a netbanking call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnNetbankingListener {
    void onNetbankingResponse(PaymentResponse paymentResponse);
}
