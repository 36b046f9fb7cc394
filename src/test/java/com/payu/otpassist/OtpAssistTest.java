package com.payu.otpassist;

import static launch.Merchant.await;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import gateway.OtpRoutes;
import launch.Merchant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpAssistTest {
    private static final String DATA = "key=mKey&txnid=txn1&amount=10.00&productinfo=book&firstname=Ann&email=ann%40example.com&ccexpmon=12&ccexpyr=2030&ccvv=123&ccnum=";
    private final Merchant merchant = new Merchant("salt");
    private OtpRoutes routes;

    @Before
    public void start() throws Exception {
        routes = OtpRoutes.start("salt", "sentry");
    }

    @After
    public void stop() throws Exception {
        routes.stop();
    }

    private OtpAssistActivity payNative(PayUOtpAssistConfig config) {
        OtpAssistActivity activity = merchant.pay(config).get();
        await(() -> activity.findViewById(R.id.otp_entry).getVisibility() == View.VISIBLE);
        return activity;
    }

    private PayUOtpAssistConfig config(String card) {
        return Merchant.config(routes.paymentUrl(), DATA + card);
    }

    private static String text(OtpAssistActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void submit(OtpAssistActivity activity, String otp) {
        ((TextView) activity.findViewById(R.id.otp_field)).setText(otp);
        activity.findViewById(R.id.otp_submit).performClick();
    }

    @Test
    public void rightOtpPays() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        assertEquals("OTP sent to your registered mobile number", text(activity, R.id.otp_hint));
        submit(activity, routes.lastSms.substring(0, 6));
        await(() -> merchant.wasTold("onPaymentSuccess"));
        assertTrue(activity.isFinishing());
    }
}
