package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.payu.otpassist.OtpAssistActivity;
import com.payu.otpassist.PayUOtpAssist;
import com.payu.otpassist.PayUOtpAssistCallback;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.listeners.PayUHashGenerationListener;
import com.payu.otpassist.models.PayUAcsRequest;

import gateway.OtpRoutes;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The merchant's app: starts payments, signs with its salt and keeps what the SDK tells it. As a
 * rule it runs the gateway stand-in, which knows its salt, while a test runs.
 */
public class Merchant extends ExternalResource implements PayUOtpAssistCallback {
    public OtpRoutes routes;
    /** What the SDK told, as "method args". */
    public final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Returned by shouldHandleFallback. Tests set it before paying to choose who shows the bank's
     * page.
     */
    public boolean handleFallback = true;
    /**
     * When false, generateHash never calls the listener, so the SDK gets no hash at all.
     */
    public boolean answerHash = true;
    /**
     * The last request given to shouldHandleFallback; null until the SDK asks.
     */
    public PayUAcsRequest fallback;
    private final String salt;

    public Merchant(String salt) {
        this.salt = salt;
    }

    @Override
    protected void before() throws IOException {
        routes = OtpRoutes.start(salt, "sentry");
    }

    @Override
    protected void after() {
        try {
            // after() cannot declare IOException, so a failed stop is rethrown unchecked and fails
            // the test.
            routes.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sets only the payment URL and post data; every other option keeps the SDK's default until
     * the caller changes it.
     */
    public static PayUOtpAssistConfig config(String paymentUrl, String postData) {
        PayUOtpAssistConfig config = new PayUOtpAssistConfig();
        config.setPaymentUrl(paymentUrl);
        config.setPostData(postData);
        return config;
    }

    /** Opens the payment as the merchant's app does, and the screen Android would start. */
    public ActivityController<OtpAssistActivity> pay(PayUOtpAssistConfig config) {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric, starting an activity only records the intent, so nothing appears
        // until the recorded intent is built below.
        PayUOtpAssist.open(app, config, this);
        // Takes the intent the SDK just started from the application shadow and drives the
        // activity through setup(), which runs create, start and resume.
        return Robolectric.buildActivity(OtpAssistActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Runs the main thread's work until check holds, for at most 10 s. */
    public static void await(BooleanSupplier check) {
        // Wall-clock deadline. The check runs before any idling, so a condition that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper so callbacks posted there happen. The 10 ms
            // sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public boolean wasTold(String start) {
        // Prefix match: "onError" matches any error code and message.
        return told.stream().anyMatch(line -> line.startsWith(start));
    }

    @Override
    public void onPaymentInitiate(String response) {
        told.add("onPaymentInitiate " + response);
    }

    @Override
    public void onPaymentSuccess(String merchantResponse, String payuResponse) {
        // Only the PayU response is recorded; the merchant response is dropped.
        told.add("onPaymentSuccess " + payuResponse);
    }

    @Override
    public void onPaymentFailure(String merchantResponse, String payuResponse) {
        // Records only the PayU response, as onPaymentSuccess does.
        told.add("onPaymentFailure " + payuResponse);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        told.add("onError " + errorCode + " " + errorMessage);
    }

    @Override
    public boolean shouldHandleFallback(PayUAcsRequest request) {
        fallback = request;
        // Records the answer given, so the log shows which side took the bank page.
        told.add("shouldHandleFallback " + handleFallback);
        return handleFallback;
    }

    /** Signs the hash string with the salt, as the merchant's server does. */
    @Override
    public void generateHash(HashMap<String, String> map, PayUHashGenerationListener listener) {
        // With answerHash off, the method returns without telling the listener.
        if (answerHash) {
            HashMap<String, String> hash = new HashMap<>();
            try {
                // The hash is SHA-512 of the SDK's hashString followed directly by the salt,
                // stored under the name the SDK asked for. For example, hashString "a|b" with salt
                // "salt" is signed as sha512("a|bsalt"). A failure becomes an AssertionError so
                // the test fails.
                hash.put(map.get("hashName"), OtpRoutes.sha512(map.get("hashString") + salt));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            listener.onHashGenerated(hash);
        }
    }
}
