/*
 * Callback interface that is handed a PaymentResponse after a card deletion.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.PaymentResponse;

public interface OnDeleteCardListener {
    void onDeleteCardResponse(PaymentResponse paymentResponse);
}
