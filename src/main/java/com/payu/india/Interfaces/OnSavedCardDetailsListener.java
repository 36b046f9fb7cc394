/*
 * Callback interface that is handed a PaymentResponse with saved card details.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnSavedCardDetailsListener {
    void onSavedCardDetailsResponse(PaymentResponse paymentResponse);
}
