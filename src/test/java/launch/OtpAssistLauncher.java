package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.payu.otpassist.OtpAssistActivity;
import com.payu.otpassist.PayUOtpAssistConfig;
import com.payu.otpassist.R;
import com.payu.otpassist.apis.OtpAssistManager;
import com.payu.otpassist.apis.PollingTask;

import gateway.OtpRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the OTP-assist payment in its host (Robolectric) against the gateway stand-in, plays the
 * merchant's app and prints what the screen shows and what the merchant is told. Inputs (-D):
 * card (4111111111111111; 5.. issuer page, 6.. ACS page, ..0002 declined), otp (typed OTPs,
 * comma-separated, "sms" for the one in the bank's SMS; without it the SMS is read), secure=true (secure web view), fallback=false
 * (the merchant handles bank pages), waitingTime (ms before typing), action=resend|cancel|timeout|
 * offline|crash.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpAssistLauncher {
    @Rule
    public final Merchant merchant = new Merchant("salt");
    /**
     * Index of the next merchant callback to print. It carries across show calls so each callback
     * is printed once.
     */
    private int toldShown;

    @Test
    public void run() throws Exception {
        OtpRoutes routes = merchant.routes;
        // Only the exact value "false" turns fallback handling off; an unset property or any other
        // value leaves it on.
        merchant.handleFallback = !"false".equals(System.getProperty("fallback"));
        String action = System.getProperty("action", "");
        // The txnid gets the current time in milliseconds appended, so each run pays a new
        // transaction. The card defaults to 4111111111111111.
        PayUOtpAssistConfig config = Merchant.config(routes.paymentUrl(), "key=mKey&txnid=txn" + System.currentTimeMillis()
                + "&amount=10.00&productinfo=book&firstname=Ann&email=ann%40example.com&ccexpmon=12&ccexpyr=2030&ccvv=123&ccnum="
                + System.getProperty("card", "4111111111111111"));
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        config.setShouldShowSecureWebView(Boolean.getBoolean("secure"));
        // Long.getLong gives null when the property is unset or not a number, and a null waiting
        // time skips the wait loop below.
        config.setWaitingTime(Long.getLong("waitingTime"));
        ActivityController<OtpAssistActivity> controller = merchant.pay(config);
        OtpAssistActivity screen = controller.get();
        show(screen, "payment started");

        if (config.getShouldShowSecureWebView()) {
            // The secure view is opened as another activity, so its intent is read from the
            // screen's shadow; it is null if none was started.
            Intent tab = shadowOf(screen).getNextStartedActivity();
            System.out.println("custom tab opened on " + (tab == null ? null : tab.getData()));
            if (OtpAssistManager.INSTANCE.getPollTimer() != null) {
                OtpAssistManager.INSTANCE.getPollTimer().cancel(); // ticks below stand for its 10 s ones
            }
            // Stops after 10 manual ticks, when the screen finishes, or once the manager no longer
            // holds a poll timer.
            for (int tick = 1; tick <= 10 && !screen.isFinishing() && OtpAssistManager.INSTANCE.getPollTimer() != null; tick++) {
                new PollingTask().run();
                show(screen, "status poll " + tick);
                // When a poll started an activity, that intent is delivered back to the screen as
                // a new intent.
                Intent back = shadowOf(screen).getNextStartedActivity();
                if (back != null) {
                    controller.newIntent(back);
                }
            }
        } else if (screen.findViewById(R.id.otp_entry).getVisibility() == View.VISIBLE) {
            if (config.getWaitingTime() != null) {
                // Advances one second per round while time remains. For example, a waiting time of
                // 2500 ms gives 3 rounds (2500, 1500, 500), so the total wait rounds up to whole
                // seconds.
                for (long left = config.getWaitingTime(); left > 0; left -= 1000) {
                    idleFor(1);
                    show(screen, "1 s later");
                }
            }
            if (action.equals("resend")) {
                // Moves the main looper's clock 15 s before pressing resend.
                idleFor(15);
                show(screen, "15 s later");
                screen.findViewById(R.id.otp_resend).performClick();
                show(screen, "resend pressed");
            } else if (action.equals("cancel")) {
                screen.findViewById(R.id.otp_cancel).performClick();
                show(screen, "cancel pressed");
            } else if (action.equals("timeout")) {
                // Moves the clock 180 s with no OTP typed.
                idleFor(180);
                show(screen, "180 s later");
            } else if (action.equals("offline")) {
                ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network makes the device look offline. The flow then continues
                // below with OTP typing or the SMS, without a network.
                shadowOf(manager).setActiveNetworkInfo(null);
                System.out.println("network lost");
            }
            if (!screen.isFinishing() && System.getProperty("otp") != null) {
                for (String otp : System.getProperty("otp").split(",")) {
                    if (otp.equals("sms")) {
                        otp = routes.lastSms.substring(0, 6);
                    }
                    ((TextView) screen.findViewById(R.id.otp_field)).setText(otp);
                    screen.findViewById(R.id.otp_submit).performClick();
                    show(screen, "OTP " + otp + " submitted");
                }
            } else if (!screen.isFinishing()) {
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("SMS: " + routes.lastSms);
                // The broadcast is sent with the SMS Retriever's send permission required of the
                // sender, so the app is granted it first or a receiver registered with that
                // permission would ignore it.
                shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
                // Builds the intent the way Play services' SMS Retriever delivers it: a SUCCESS
                // status plus the full message text.
                app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                        .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, routes.lastSms));
                show(screen, "SMS read");
            }
        }
        if (action.equals("crash")) {
            // Throws on a separate thread. join waits for that thread to die, and the test thread
            // then goes on to the final report.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("launcher crash");
            });
            crashing.start();
            crashing.join();
        }
        show(screen, "end");
        System.out.println("== the gateway stand-in served:");
        for (String call : routes.calls) {
            // Each served call is cut to 160 characters plus an ellipsis.
            System.out.println("  " + (call.length() > 160 ? call.substring(0, 160) + "…" : call));
        }
    }

    private static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every task due by then, so timers
        // fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the replies of the stand-in arrive, for about a second. */
    private static void settle() throws InterruptedException {
        // About one real second: 50 rounds of idling plus a 20 ms sleep, so replies posted from
        // background threads get run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void show(OtpAssistActivity screen, String step) throws InterruptedException {
        settle();
        System.out.println("== " + step);
        System.out.println("  status: " + text(screen, R.id.otp_status) + " | hint: " + text(screen, R.id.otp_hint)
                + " | timer: " + text(screen, R.id.otp_timer));
        View field = screen.findViewById(R.id.otp_field);
        View resend = screen.findViewById(R.id.otp_resend);
        // The OTP field and resend button are printed only while the entry view is visible.
        if (screen.findViewById(R.id.otp_entry).getVisibility() == View.VISIBLE) {
            System.out.println("  OTP field " + (field.isEnabled() ? "open" : "locked") + " | " + text(screen, R.id.otp_resend)
                    + " button " + (resend.isEnabled() ? "enabled" : "disabled"));
        }
        // merchant.fallback was set when the SDK called shouldHandleFallback. Prints the issuer
        // URL with its post data, or the ACS template when there is no issuer URL.
        if (screen.findViewById(R.id.otp_bank_page).getVisibility() == View.VISIBLE) {
            System.out.println("  bank page shown: " + (merchant.fallback.getIssuerUrl() != null
                    ? merchant.fallback.getIssuerUrl() + " posted " + merchant.fallback.getIssuerPostData() : merchant.fallback.getAcsTemplate()));
        }
        // ShadowToast reports the latest toast ever shown, so it may repeat one from an earlier
        // step.
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast() + (screen.isFinishing() ? " | screen closed" : ""));
        // Prints only the callbacks recorded since the previous show.
        for (; toldShown < merchant.told.size(); toldShown++) {
            System.out.println("  merchant told: " + merchant.told.get(toldShown));
        }
    }

    private static String text(OtpAssistActivity screen, int id) {
        // Every id read here must belong to a TextView, which includes the resend button.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
