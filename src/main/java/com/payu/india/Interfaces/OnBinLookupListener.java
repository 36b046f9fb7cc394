/*
 * Callback interface that is handed a PaymentResponse for a bin lookup.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnBinLookupListener {
    void onBinLookupResponse(PaymentResponse paymentResponse);
}
