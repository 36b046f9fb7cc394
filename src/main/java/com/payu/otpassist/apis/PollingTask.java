/*
 * Polls the secure transaction status endpoint on each timer run, using static state kept on
 * OtpAssistManager: the tick counters, the current hash, the request body, the date and the
 * merchant key. Each run counts a tick, and once 90 ticks have been counted every later run
 * reports a time-out instead of polling. A run with no hash waits up to five ticks and then
 * reports an error. A run with a hash checks the merchant key and txnid in the configured post
 * data, then POSTs the status request and passes the reply to OtpResponseHandler.
 */
package com.payu.otpassist.apis;

import android.os.Handler;
import android.os.Looper;

import com.payu.otpassist.OtpAssistConfig;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.models.ErrorInfo;
import com.payu.otpassist.models.ApiEndpoint;
import com.payu.otpassist.models.LogLevel;
import com.payu.otpassist.network.PayUNetworkData;
import com.payu.otpassist.network.PayUNetworkHandler;
import com.payu.otpassist.utils.PayUOtpUtils;
import com.payu.otpassist.viewmodel.OtpAssistViewModel;

import java.util.HashMap;
import java.util.TimerTask;

public final class PollingTask extends TimerTask {
    @Override
    public void run() {
        OtpAssistManager otpAssistManager = OtpAssistManager.INSTANCE;
        // Every 23 polls an existing hash is dropped and generated again
        if (OtpAssistManager.pollTicks != 0 && OtpAssistManager.pollTicks % 23 == 0) {
            String hashValue = OtpAssistManager.hashValue;
            if (hashValue != null && hashValue.length() != 0) {
                // Posted to the main looper 500 ms later. Clearing ticksWithoutHash gives the new hash a
                // fresh five-tick grace period.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    OtpAssistManager.ticksWithoutHash = 0;
                    OtpAssistManager.hashValue = null;
                    otpAssistManager.generateHash(OtpAssistManager.statusRequestBody);
                }, 500);
            }
        }
        OtpAssistManager.pollTicks++;
        // Counting from zero, the runs that raise the count to 1 through 90 poll, and the 91st run
        // and any after it take the time-out branch.
        if (OtpAssistManager.pollTicks <= 90) {
            String hashValue = OtpAssistManager.hashValue;
            if (hashValue == null || hashValue.length() == 0) {
                // With ticksWithoutHash starting at 0, five hashless runs only raise it to 5 and
                // the sixth reports error 1001; these runs still use up poll ticks.
                if (OtpAssistManager.ticksWithoutHash < 5) {
                    OtpAssistManager.ticksWithoutHash++;
                    return;
                }
                otpAssistManager.reportError(1001, "Hash is null or empty, please verify.");
                return;
            }

            PayUOtpUtils otpUtils = PayUOtpUtils.INSTANCE;
            PayUOtpAssistConfig otpAssistConfig = OtpAssistConfig.config;
            HashMap<String, String> postDataMap = otpUtils.parseParams((otpAssistConfig == null ? null : otpAssistConfig.getPostData()) == null ? "" : otpAssistConfig.getPostData());
            ErrorInfo errorInfo = null;
            // The key is checked before txnid, so when both are missing only error 1002 is
            // reported.
            if (postDataMap.get("key") == null || postDataMap.get("key").length() == 0) {
                errorInfo = new ErrorInfo();
                errorInfo.errorCode = 1002;
                errorInfo.errorMessage = "Merchant key is null or empty, please verify.";
            } else if (postDataMap.get("txnid") == null || postDataMap.get("txnid").length() == 0) {
                errorInfo = new ErrorInfo();
                errorInfo.errorCode = 1003;
                errorInfo.errorMessage = "TxnId is null or empty, please verify.";
            }
            if (errorInfo != null) {
                otpAssistManager.reportError(errorInfo.errorCode, errorInfo.errorMessage);
            } else if (OtpAssistConfig.config != null) {
                PayUNetworkData payuNetworkData = new PayUNetworkData();
                PayUOtpAssistConfig otpAssistConfig1 = OtpAssistConfig.config;
                payuNetworkData.setUrl(otpUtils.buildUrl((otpAssistConfig1 != null && otpAssistConfig1.isProduction()), LogLevel.INFO, ApiEndpoint.CHECK_SECURE_TXN));
                String requestBody = OtpAssistManager.statusRequestBody;
                if (requestBody == null) {
                    requestBody = "";
                }
                payuNetworkData.setRequest(requestBody);
                payuNetworkData.setTimeOut(5L);
                payuNetworkData.setContentType("application/json");
                payuNetworkData.setRequestType("POST");
                HashMap<String, String> headers = new HashMap<>();
                String gmtDate = OtpAssistManager.gmtDate;
                if (gmtDate == null) {
                    gmtDate = "";
                }
                headers.put("date", gmtDate);
                // The signature is the current hashValue, and the header lists date as the signed
                // header, which is why the date header is sent with it.
                headers.put("authorization", "hmac username=\"" + OtpAssistManager.merchantKey + "\", algorithm=\"sha512\", headers=\"date\", signature=\"" + OtpAssistManager.hashValue + "\"");
                payuNetworkData.setHeaders(headers);
                PayUNetworkHandler handler = new PayUNetworkHandler();
                OtpAssistViewModel viewModel = OtpAssistManager.viewModel;
                if (viewModel != null) {
                    viewModel.logRequest(payuNetworkData.getUrl(), payuNetworkData.getRequest(), payuNetworkData.getRequestType());
                }
                handler.executeApi(payuNetworkData, new OtpResponseHandler(otpAssistManager));
            }
        } else {
            otpAssistManager.reportError(1005, "Api is timed-out");
        }
    }

}
