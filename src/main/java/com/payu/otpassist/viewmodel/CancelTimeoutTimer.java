/*
 * Acts as the overall deadline for the OTP flow: a countdown with one-second ticks that does
 * nothing per tick. When it finishes while no submit is pending, it tries to cancel the
 * transaction, then reports the bank page time-out and stops every timer.
 */
package com.payu.otpassist.viewmodel;

import android.os.CountDownTimer;

import com.payu.otpassist.OtpAssistConfig;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.network.PayUNetworkData;
import com.payu.otpassist.network.PayUNetworkHandler;
import com.payu.otpassist.utils.ConnectivityChecker;

public final class CancelTimeoutTimer extends CountDownTimer {
    public final OtpAssistViewModel viewModel;

    public CancelTimeoutTimer(OtpAssistViewModel viewModel, long millisFuture) {
        super(millisFuture, 1000L);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if (!viewModel.submitPending) {
            if (ConnectivityChecker.INSTANCE.isConnected(viewModel.application)) {
                if (viewModel.referenceId != null) {
                    PayUOtpAssistConfig otpAssistConfig = OtpAssistConfig.config;
                    // The cancel request needs both a reference id and a payment URL; if either is
                    // missing it is skipped silently, but the 1006 report below still happens.
                    if ((otpAssistConfig == null ? null : otpAssistConfig.getPaymentUrl()) != null) {
                        PayUNetworkHandler payuNetworkHandler = new PayUNetworkHandler();
                        PayUNetworkData payUNetworkData = new PayUNetworkData();
                        StringBuilder sb = new StringBuilder();
                        // No separator is added, so payuAuth joins directly onto whatever the
                        // configured payment URL ends with; the reply goes back to the view model
                        // as the callback.
                        payUNetworkData.setUrl(sb.append(otpAssistConfig.getPaymentUrl()).append("payuAuth?enableRetry=1&mihpayid=").append(viewModel.referenceId).append("&status=6").toString());
                        payUNetworkData.setType("cancelTransaction");
                        viewModel.logRequest(payUNetworkData.getUrl(), payUNetworkData.getRequest(), payUNetworkData.getRequestType());
                        payuNetworkHandler.executeApi(payUNetworkData, viewModel);
                    }
                }
            } else {
                viewModel.reportError("1001", "No Internet", "cancelTransaction");
            }
            // Reported whether or not the cancel request went out, and after any No Internet
            // error.
            viewModel.reportError("1006", "Bank page timed out, please verify with your server.", "showWaitOtpTimerTransactionValidity");
            viewModel.cancelAllTimers();
        }
    }
}
