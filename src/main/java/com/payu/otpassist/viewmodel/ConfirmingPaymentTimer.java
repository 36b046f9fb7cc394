/*
 * After ten seconds, if a submit is still pending, swaps the processing message for the delayed
 * confirmation text; per-second ticks are ignored, and a submit that has already finished leaves
 * the message unchanged.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;
import com.payu.otpassist.R;


public final class ConfirmingPaymentTimer extends CountDownTimer {
    public final OtpAssistViewModel viewModel;

    public ConfirmingPaymentTimer(OtpAssistViewModel viewModel) {
        super(10000L, 1000L);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if (viewModel.submitPending) {
            viewModel.processingMessage.setValue(viewModel.application.getString(R.string.payu_confirming_your_payment_with_delay));
        }
    }
}
