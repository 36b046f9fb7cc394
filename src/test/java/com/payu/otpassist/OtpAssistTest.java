/*
 * Robolectric tests run OtpAssistActivity payments against the routes of the test rule. They cover
 * the native OTP screen, wrong-OTP retries, resend timers, cancel and timeout reports, the
 * bank-page fallback, secure-web-view status polling, the status date used in hashing, and OTPs
 * read from SMS. merchant.pay starts a payment from a config. merchant.routes keeps every gateway
 * call as a text line and the last SMS sent, while merchant.told holds the callback lines the
 * merchant received. Asynchronous work is awaited with await, and timers fire by advancing the
 * main looper's clock with idleFor, not by real waiting.
 */
package com.payu.otpassist;

import static launch.Merchant.await;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.payu.otpassist.apis.OtpAssistManager;
import com.payu.otpassist.apis.PollingTask;

import gateway.GatewayServer;
import launch.Merchant;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class OtpAssistTest {
    /**
     * Form-encoded payment fields, with the email's @ written as %40. The string ends in "ccnum="
     * so that config can append the card number.
     */
    private static final String DATA = "key=mKey&txnid=txn1&amount=10.00&productinfo=book&firstname=Ann&email=ann%40example.com&ccexpmon=12&ccexpyr=2030&ccvv=123&ccnum=";
    @Rule
    public final Merchant merchant = new Merchant("salt");

    /**
     * Returns only once the OTP entry view is visible, so callers start on the native OTP screen.
     */
    private OtpAssistActivity payNative(PayUOtpAssistConfig config) {
        OtpAssistActivity activity = merchant.pay(config).get();
        await(() -> activity.findViewById(R.id.otp_entry).getVisibility() == View.VISIBLE);
        return activity;
    }

    private PayUOtpAssistConfig config(String card) {
        return Merchant.config(merchant.routes.paymentUrl(), DATA + card);
    }

    private static String text(OtpAssistActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock and runs every task due within it, so a 15- or 180-second
     * timer fires at once.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean called(String start) {
        return merchant.routes.calls.stream().anyMatch(call -> call.startsWith(start));
    }

    /**
     * With no active network info, the activity sees no connection.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void submit(OtpAssistActivity activity, String otp) {
        ((TextView) activity.findViewById(R.id.otp_field)).setText(otp);
        activity.findViewById(R.id.otp_submit).performClick();
    }

    @Test
    public void rightOtpPays() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        assertEquals("OTP sent to your registered mobile number", text(activity, R.id.otp_hint));
        // The test takes the first six characters of the last SMS as the OTP.
        submit(activity, merchant.routes.lastSms.substring(0, 6));
        await(() -> merchant.wasTold("onPaymentSuccess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enrolledStartWithoutTheSuccessFlagAsksForTheOtp() {
        // Replaces the start reply with a pending, enrolled result that carries no success flag.
        // The test passes if payNative still reaches the OTP entry.
        merchant.routes.gateway.route("/otp/", request -> GatewayServer.json(new JSONObject()
                .put("referenceDetails", new JSONObject().put("referenceId", "r1").put("resultStatus", "pending").put("enrollStatus", "Enrolled"))
                .put("txnStatus", new JSONObject()).put("paymentInfo", new JSONObject().put("acsUrl", merchant.routes.gateway.url("/acs/")))));
        payNative(config("4111111111111111"));
    }

    @Test
    public void wrongOtpRetriesUntilNoTriesAreLeft() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        // Each wrong submit lowers the count shown, from 2 to 1, and the third one ends in
        // onPaymentFailure and finishes the activity, so three tries are allowed.
        submit(activity, "000000x");
        await(() -> text(activity, R.id.otp_status).equals("Wrong OTP, 2 tries left"));
        submit(activity, "000000x");
        await(() -> text(activity, R.id.otp_status).equals("Wrong OTP, 1 tries left"));
        assertFalse(activity.isFinishing());
        submit(activity, "000000x");
        await(() -> merchant.wasTold("onPaymentFailure"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitWithoutNetworkShowsTheNoNetworkMessage() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        goOffline();
        submit(activity, merchant.routes.lastSms.substring(0, 6));
        // Going offline after the OTP screen makes submit show the no-network toast and send
        // nothing to /acs/.
        assertEquals(activity.getString(R.string.payu_otp_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(called("/acs/"));
    }

    @Test
    public void unreadableStartIsRetriedOnceThenReported() {
        // Without txnid and the other fields, the start reply cannot be read.
        merchant.pay(Merchant.config(merchant.routes.paymentUrl(), "key=mKey&amount=10.00"));
        await(() -> merchant.wasTold("onError 1003"));
        // Exactly two start calls are expected: the first plus one retry before onError 1003. The
        // trailing space in "/otp/ " matches only the start call, not longer paths such as
        // /otp/payuAuth.
        assertEquals(2, merchant.routes.calls.stream().filter(call -> call.startsWith("/otp/ ")).count());
    }

    @Test
    public void resendFollowsTheCountAndTimerOfTheReply() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        View resend = activity.findViewById(R.id.otp_resend);
        assertFalse(resend.isEnabled());
        // Resend starts disabled and turns on after 15 seconds.
        idleFor(15);
        assertTrue(resend.isEnabled());
        String firstSms = merchant.routes.lastSms;
        // The first resend shows the success toast, sends a new SMS and disables the button for
        // another 15 seconds.
        resend.performClick();
        await(() -> "Otp sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(firstSms, merchant.routes.lastSms);
        assertFalse(resend.isEnabled());
        idleFor(15);
        assertTrue(resend.isEnabled());
        resend.performClick();
        await(() -> !resend.isEnabled());
        // After the second resend the button stays off past another 15 seconds, and its label
        // reads "Resend OTP".
        idleFor(15);
        assertFalse(resend.isEnabled());
        assertEquals("Resend OTP", text(activity, R.id.otp_resend));
    }

    @Test
    public void cancelByUserTellsTheGatewayAndMerchant() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        // The session cookie is set on the payment URL so the cancel call can be checked for it
        // below.
        CookieManager.getInstance().setCookie(merchant.routes.paymentUrl(), "session=YWJjZA==");
        activity.findViewById(R.id.otp_cancel).performClick();
        // The merchant hears onError 1004 and the activity finishes at once, while the paytxn call
        // carrying the cookie reaches the gateway later, which is why it is awaited.
        assertTrue(merchant.wasTold("onError 1004"));
        assertTrue(activity.isFinishing());
        await(() -> merchant.routes.calls.stream().anyMatch(call -> call.matches("/otp/\\w+/paytxn cookie:session=YWJjZA== ")));
    }

    @Test
    public void bankPageTimeoutCancelsAndReportsEvenOffline() {
        OtpAssistActivity activity = payNative(config("4111111111111111"));
        // After 180 seconds on the OTP screen, the payment is reported as onError 1006, the
        // activity finishes, and a payuAuth call with enableRetry=1 follows.
        idleFor(180);
        assertTrue(merchant.wasTold("onError 1006"));
        assertTrue(activity.isFinishing());
        await(() -> called("/otp/payuAuth?enableRetry=1&mihpayid="));

        OtpAssistActivity offline = payNative(config("4111111111111111"));
        goOffline();
        // Offline, the same timeout adds onError 1001. told is not cleared between the two
        // payments, so exactly two onError 1006 lines means each payment reported one.
        idleFor(180);
        assertTrue(merchant.wasTold("onError 1001"));
        assertEquals(2, merchant.told.stream().filter(line -> line.startsWith("onError 1006")).count());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void fallbackAsksTheMerchantBeforeShowingTheBankPage() {
        OtpAssistActivity issuer = merchant.pay(config("5123456789012346")).get();
        WebView bankPage = issuer.findViewById(R.id.otp_bank_page);
        await(() -> bankPage.getVisibility() == View.VISIBLE);
        // The bank page shows, and the post data the merchant's fallback received has MD, PaReq
        // and a TermUrl in that order.
        assertTrue(merchant.fallback.getIssuerPostData().matches("MD=\\w+&PaReq=\\S+&TermUrl=http\\S+"));

        // When the merchant does not handle the fallback, the next payment finishes without
        // showing the bank page, and the fallback receives an HTML form template instead.
        merchant.handleFallback = false;
        OtpAssistActivity template = merchant.pay(config("6011000000000004")).get();
        await(template::isFinishing);
        assertTrue(merchant.fallback.getAcsTemplate().startsWith("<html><body><form"));
        assertEquals(View.GONE, template.findViewById(R.id.otp_bank_page).getVisibility());
    }

    private OtpAssistActivity paySecure(Merchant merchant, String card) {
        PayUOtpAssistConfig config = config(card);
        config.setShouldShowSecureWebView(true);
        // Clears earlier callback lines so that wasTold checks only this payment.
        merchant.told.clear();
        ActivityController<OtpAssistActivity> controller = merchant.pay(config);
        // Polling begins with onPaymentInitiate, so the timer exists by then and can be cancelled.
        await(() -> merchant.wasTold("onPaymentInitiate"));
        OtpAssistManager.INSTANCE.getPollTimer().cancel(); // the test ticks in the timer's place
        return controller.get();
    }

    @Test
    public void secureWebViewPollsUntilTheGatewayDecides() {
        OtpAssistActivity activity = paySecure(merchant, "4111111111111111");
        // The first activity started views a gateway /otp/bank/ URL.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertTrue(tab.getDataString().startsWith(merchant.routes.gateway.url("/otp/bank/")));
        // The first tick calls /status and the second reports success with the txnid.
        new PollingTask().run();
        await(() -> called("/status"));
        new PollingTask().run();
        await(() -> merchant.wasTold("onPaymentSuccess {\"txnid\":\"txn1\""));
        Intent back = shadowOf(activity).getNextStartedActivity();
        // The activity then starts itself with a response extra, and passing that intent to
        // onNewIntent finishes it.
        assertTrue(back.hasExtra("response"));
        activity.onNewIntent(back);
        assertTrue(activity.isFinishing());

        paySecure(merchant, "4000000000000002");
        new PollingTask().run();
        // The first payment made two /status calls, so a total of 3 shows that this payment's
        // first tick also reached /status before its second tick reports failure.
        await(() -> merchant.routes.calls.stream().filter(call -> call.startsWith("/status")).count() == 3);
        new PollingTask().run();
        await(() -> merchant.wasTold("onPaymentFailure {\"txnid\":\"txn1\""));
    }

    @Test
    public void pollingStopsWithTheSessionAndRestartsItsCounts() {
        OtpAssistActivity first = paySecure(merchant, "4111111111111111");
        new PollingTask().run();
        // Cancelling clears the poll timer. The next session starts a new timer and sets pollTicks
        // back to 0.
        first.findViewById(R.id.otp_cancel).performClick();
        assertNull(OtpAssistManager.INSTANCE.getPollTimer());
        paySecure(merchant, "4111111111111111");
        assertEquals(0, OtpAssistManager.pollTicks);
        assertNotNull(OtpAssistManager.INSTANCE.getPollTimer());
    }

    @Test
    public void pollingReportsHashErrorsAndItsTimeLimit() {
        // With no hash from the merchant, five ticks make no /status call, and the sixth reports
        // onError 1001.
        merchant.answerHash = false;
        PayUOtpAssistConfig config = config("4111111111111111");
        config.setShouldShowSecureWebView(true);
        merchant.pay(config);
        await(() -> merchant.wasTold("onPaymentInitiate"));
        OtpAssistManager.INSTANCE.getPollTimer().cancel();
        for (int tick = 0; tick < 5; tick++) {
            new PollingTask().run();
        }
        assertFalse(called("/status"));
        new PollingTask().run();
        await(() -> merchant.wasTold("onError 1001"));

        // A merchant hashing with another salt gets onError 0 with the gateway's "Invalid hash"
        // message.
        Merchant wrongSalt = new Merchant("pepper");
        paySecure(wrongSalt, "4111111111111111");
        new PollingTask().run();
        await(() -> wrongSalt.wasTold("onError 0 Invalid hash"));

        merchant.answerHash = true;
        paySecure(merchant, "4111111111111111");
        // A 502 from /status is reported as onError 0 followed by the response body.
        merchant.routes.gateway.route("/status", request -> new MockResponse().setResponseCode(502).setBody("Bad Gateway"));
        new PollingTask().run();
        await(() -> merchant.wasTold("onError 0 Bad Gateway"));

        paySecure(merchant, "4111111111111111");
        // With the count set to 90, the next tick reports onError 1005.
        OtpAssistManager.pollTicks = 90;
        new PollingTask().run();
        await(() -> merchant.wasTold("onError 1005"));
    }

    @Test
    public void statusDateIsGmtInEnglishWhateverTheDevice() throws Exception {
        // The defaults are saved so that the finally block can restore them for later tests.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Locale.setDefault(Locale.FRANCE);
        try {
            // With a Tokyo time zone and a French locale, the date set by generateHash must still
            // parse as an English GMT date within one minute of now.
            OtpAssistManager.INSTANCE.generateHash("{}");
            SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            assertTrue(Math.abs(gmt.parse(OtpAssistManager.gmtDate).getTime() - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void waitingAndConfirmingTimersChangeTheTexts() throws Exception {
        PayUOtpAssistConfig config = config("4111111111111111");
        // With a 3000 ms waiting time, the OTP field starts disabled.
        config.setWaitingTime(3000L);
        OtpAssistActivity activity = payNative(config);
        assertFalse(activity.findViewById(R.id.otp_field).isEnabled());
        idleFor(1);
        // One second in, the timer text is the tap-to-enter string formatted with 1.
        assertEquals(activity.getString(R.string.payu_tap_to_enter_otp, 1L), text(activity, R.id.otp_timer));
        idleFor(3);
        // After four seconds in all, the field is enabled and the status asks for the OTP.
        assertTrue(activity.findViewById(R.id.otp_field).isEnabled());
        assertEquals(activity.getString(R.string.payu_submit_otp), text(activity, R.id.otp_status));

        // The latch holds back the bank's reply, so the confirming texts can be read while the
        // submit is still in progress.
        CountDownLatch bank = new CountDownLatch(1);
        merchant.routes.gateway.route("/acs/", request -> {
            bank.await();
            return new MockResponse().setResponseCode(503);
        });
        submit(activity, "123456");
        assertEquals(activity.getString(R.string.payu_confirming_your_payment), text(activity, R.id.otp_status));
        idleFor(10);
        // After 10 seconds without a reply, the delay variant of the confirming text appears.
        // Releasing the latch then returns a 503, which ends in onError 1003.
        assertEquals(activity.getString(R.string.payu_confirming_your_payment_with_delay), text(activity, R.id.otp_status));
        bank.countDown();
        await(() -> merchant.wasTold("onError 1003"));
    }

    @Test
    public void otpReadFromTheSmsIsSubmitted() {
        payNative(config("4111111111111111"));
        String otp = merchant.routes.lastSms.substring(0, 6);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION); // as Play services holds it
        // A successful SMS_RETRIEVED broadcast carrying the last SMS makes the activity submit the
        // OTP without typing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, merchant.routes.lastSms));
        await(() -> merchant.wasTold("onPaymentSuccess"));
        // The /acs/ call carries the referenceId and ends with the OTP taken from that SMS.
        assertTrue(called("/acs/ referenceId=") && merchant.routes.calls.stream().anyMatch(call -> call.endsWith("otp=" + otp)));
    }
}
