/*
 * Acts as the merchant's payment listener in tests. start passes a fixed SdkConfig and the params
 * to ThreeDsSdkManager, every callback is added to events, and await idles the main looper until
 * the outcome count grows. Hash requests are signed at once and noted as "hash <name>" events, but
 * only outcomes (success, failure, cancel, error, fallback) end an await, so a test reads the
 * final outcome rather than a hash note. The static params and idleUntil helpers are also used by
 * the network tests.
 */
package com.payu.threedsui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.payu.paymentparamhelper.PaymentRequestParams;
import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsbase.interfaces.listeners.RequestListener;
import com.payu.threedsbase.interfaces.listeners.ThreeDsPaymentListener;
import com.payu.threedsui.viewmodel.ThreeDsViewModel;

import gateway.ThreeDsRoutes;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the merchant app (tests and ThreeDsLauncher): starts the flow from its activity, answers
 * each hash request with sha512(hashString + salt + postSalt), and notes each callback.
 */
public class Merchant implements ThreeDsPaymentListener {
    public final List<String> events = new ArrayList<>();
    /**
     * Set up through Robolectric for each Merchant and used as the lifecycle owner of the fallback
     * observer.
     */
    public final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    public ThreeDsViewModel viewModel;
    /** Prints each event as it comes (the launcher). */
    public boolean print;
    private final String salt;
    /**
     * Counts outcomes only; await compares against this count rather than events.size(), so hash
     * notes do not end a wait.
     */
    private int outcomes;

    public Merchant(String salt) {
        this.salt = salt;
    }

    public static PaymentRequestParams params(String key, String card, String amount) {
        PaymentRequestParams params = new PaymentRequestParams();
        params.setKey(key);
        // nanoTime gives repeated calls different transaction ids.
        params.setTxnId("txn" + System.nanoTime());
        params.setAmount(amount);
        params.setProductInfo("Book");
        params.setFirstName("Asha");
        params.setEmail("asha@example.org");
        params.setCardNumber(card);
        params.setExpiryMonth("12");
        params.setExpiryYear("2030");
        params.setCvv("123");
        return params;
    }

    /**
     * Must run before await. Any value posted to getFallbackRequired, true or false, counts as a
     * fallback outcome.
     */
    public Merchant start(PaymentRequestParams params, boolean fallback) {
        viewModel = ThreeDsSdkManager.instance.start(activity, new SdkConfig("primary", "secondary", "https://3ds.example/",
                30, false), params.getKey(), params, fallback, this);
        viewModel.getFallbackRequired().observe(activity, required -> outcome("fallback"));
        return this;
    }

    /** Runs the main looper until the next outcome (at most 15 s) and gives it. */
    public String await() throws InterruptedException {
        // The count is read before waiting, so an outcome that lands during the wait is caught. On
        // a timeout the last event is returned anyway, and an empty events list throws.
        int seen = outcomes;
        idleUntil(() -> outcomes > seen, 15000);
        return events.get(events.size() - 1);
    }

    /** Runs the main looper, where replies arrive, until done or the time is up. */
    public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Checks done before each idle and sleeps 10 ms between rounds. It returns without error
        // on timeout, so callers must check their own condition afterwards.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void outcome(String event) {
        // The event is added before the count moves, so when await sees the higher count the event
        // is already last.
        note(event);
        outcomes++;
    }

    private void note(String event) {
        events.add(event);
        if (print) {
            System.out.println(event);
        }
    }

    @Override
    public void forward(HashMap<String, String> hashParams, RequestListener listener) {
        note("hash " + hashParams.get("hashName"));
        // For example, hashString "K|cmd|", salt "s" and postSalt "|d" give sha512("K|cmd|s|d"); a
        // missing postSalt adds nothing.
        String postSalt = hashParams.get("postSalt") == null ? "" : hashParams.get("postSalt");
        HashMap<String, String> hash = new HashMap<>();
        hash.put(hashParams.get("hashName"), ThreeDsRoutes.sha512(hashParams.get("hashString") + salt + postSalt));
        // Answers on the calling thread before forward returns.
        listener.onHashGenerated(hash);
    }

    @Override
    public void onPaymentSuccess(Object response) {
        outcome("success " + response);
    }

    @Override
    public void onPaymentFailure(Object response) {
        outcome("failure " + response);
    }

    @Override
    public void onPaymentCancel(boolean isUserCancelled) {
        outcome("cancel");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        outcome("error " + errorCode + " " + errorMessage);
    }
}
