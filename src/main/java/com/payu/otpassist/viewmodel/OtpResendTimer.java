/*
 * Runs fifteen seconds with no per-tick update, then always shows the resend label. The resend
 * control is enabled only while resendCount is above zero, so once the resends are used up it
 * stays disabled.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;
import android.util.Log;
import com.payu.otpassist.R;


public final class OtpResendTimer extends CountDownTimer {
    public final OtpAssistViewModel viewModel;

    public OtpResendTimer(OtpAssistViewModel viewModel) {
        super(15000L, 1000);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Log.v("okhttp", "Enable it");
        if (viewModel.resendCount > 0) {
            viewModel.otpResendEnabled.setValue(true);
        }
        viewModel.countdownText.setValue(viewModel.application.getString(R.string.payu_otp_resend_otp));
    }
}
