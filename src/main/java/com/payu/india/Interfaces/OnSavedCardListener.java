/*
 * Callback interface that is handed a PaymentResponse for a saved card call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnSavedCardListener {
    void onSavedCardResponse(PaymentResponse paymentResponse);
}
