/*
 * Callback interface that is handed a PaymentResponse for a vas call.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnVasListener {
    void onVasResponse(PaymentResponse paymentResponse);
}
