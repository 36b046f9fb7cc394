package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.CheckoutConfig;
import com.payu.checkoutpro.Checkout;
import com.payu.paymentparamhelper.HashParamBuilder;
import com.payu.paymentparamhelper.PaymentHashType;
import com.payu.paymentparamhelper.PaymentRequestParams;
import com.payu.ui.R;
import com.payu.ui.model.utils.MultipleClickHandler;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;
import com.payu.ui.view.CheckoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.CheckoutRoutes;
import gateway.GatewayServer;

/**
 * Plays the merchant app around the checkout: registers the merchant with the gateway stand-in,
 * builds the payment params with their hash, opens the checkout through its public entry and
 * keeps the result the merchant gets.
 */
public class CheckoutHarness {
    public final CheckoutRoutes routes = new CheckoutRoutes();
    public GatewayServer server;
    public final PaymentRequestParams params = new PaymentRequestParams();
    public final CheckoutConfig config = new CheckoutConfig();
    /**
     * Goes into the payment hash and is registered with the gateway, so both sides use the same
     * value.
     */
    public String salt = "merchantSalt";
    /**
     * Each entry is "status response", in the order the checkout reports them.
     */
    public final List<String> results = new ArrayList<>();
    public ActivityController<CheckoutActivity> controller;
    /** The saved-options user signed in on the device (token, phone), or none. */
    public String userToken;
    public String userPhone;

    public CheckoutHarness(String key, String amount) {
        params.setKey(key);
        // nanoTime gives each harness its own transaction id.
        params.setTxnId("txn" + System.nanoTime());
        params.setAmount(amount);
        params.setProductInfo("Order");
        params.setFirstName("Asha");
        params.setEmail("asha@example.com");
        params.setPhone("9876543210");
    }

    /** The merchant as the gateway knows it: "modes" is "TYPE:Name=code,Name=code;TYPE:..." with the mode's name first. */
    public static JSONObject merchant(String salt, String modes, String recommended) throws Exception {
        JSONArray list = new JSONArray();
        for (String mode : modes.split(";")) {
            // The limit of 2 keeps everything after the first colon as the option list.
            String[] parts = mode.split(":", 2);
            String[] options = parts[1].split(",");
            JSONArray items = new JSONArray();
            // Starts at 1 because options[0] is the mode's name. Each option is
            // "Name=code[=state]", and a missing state becomes "Default".
            for (int i = 1; i < options.length; i++) {
                String[] option = options[i].split("=");
                items.put(new JSONObject().put("name", option[0]).put("code", option[1]).put("state", option.length > 2 ? option[2] : "Default"));
            }
            list.put(new JSONObject().put("name", options[0]).put("type", parts[0]).put("options", items));
        }
        // "".split(",") yields one empty string, so an empty list is built directly rather than
        // registering a blank code.
        return new JSONObject().put("salt", salt).put("paymentModes", list).put("recommended", new JSONArray(recommended.isEmpty() ? new String[0] : recommended.split(",")));
    }

    /** Starts the gateway stand-in and opens the checkout from a merchant activity, as the merchant app would. */
    public CheckoutActivity open() throws Exception {
        server = routes.addTo(new GatewayServer()).start(false);
        config.setGatewayUrl(server.url("/"));
        // The hash covers the params as they stand now, so any param changed after open() is left
        // out of it.
        params.setHash(sha512(new HashParamBuilder().buildHashParams(PaymentHashType.PaymentHash, params).get("hashString") + salt));
        // The library keeps the first application its view-model factory saw; each test has its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // The tap guard keeps the time of the last tap, while each test's clock starts again.
        Field lastTap = MultipleClickHandler.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the previous test's user first. A null token or phone removes that key, and
        // commit writes synchronously before the checkout reads it.
        merchant.getSharedPreferences("payu_global_vault", Activity.MODE_PRIVATE).edit().clear()
                .putString("userToken", userToken).putString("phone", userPhone).commit();
        Checkout.open(merchant, params, config, (status, response) -> results.add(status + " " + response));
        // Checkout.open only records the start of its activity on the merchant, so the harness
        // builds that activity from the recorded intent.
        Intent intent = shadowOf(merchant).getNextStartedActivity();
        controller = Robolectric.buildActivity(CheckoutActivity.class, intent).setup();
        return controller.get();
    }

    public void close() throws Exception {
        if (server != null) server.stop();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms (about 5 s), running the main looper each round so that posted
        // results land.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and check after the loop, so a condition met in the final round still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The rows a list on screen holds, each bound as it would be shown. */
    public static List<View> rowViews(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // A missing list or adapter gives no rows.
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binds a fresh holder per position, so rows exist even when the RecyclerView has not
            // laid them out. These views are not children of the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static List<String> rows(View root, int listId) {
        List<String> labels = new ArrayList<>();
        for (View row : rowViews(root, listId)) {
            // Every row must carry tvOptionName.
            labels.add(((TextView) row.findViewById(R.id.tvOptionName)).getText().toString());
        }
        return labels;
    }

    /** Taps the row labelled so (or its action), a few seconds after the last tap. */
    public static void tapRow(View root, int listId, String label, boolean action) {
        for (View row : rowViews(root, listId)) {
            if (((TextView) row.findViewById(R.id.tvOptionName)).getText().toString().equals(label)) {
                tap(action ? row.findViewById(R.id.tvOptionAction) : row);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    public static void tap(View view) {
        // Moves the clock 3 s so the tap guard does not drop this tap as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Focuses the field and types the text into it one character at a time. */
    public static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        // Focus first, then one character at a time, so text watchers see each keystroke as typed
        // input.
        field.requestFocus();
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the checkout's bottom sheet showing now, or null. */
    public static View sheet(FragmentActivity activity) {
        // Pending transactions run first, so a sheet shown just now is found.
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RoundedCornerBottomSheet && fragment.isAdded()) return fragment.requireView();
        }
        return null;
    }

    public static boolean shown(View view) {
        // A view counts as shown only if it and every ancestor are VISIBLE; null is never shown.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return view != null;
    }

    /** Opens the checkout, waits for its options and taps this one; the screen it opens. */
    public Fragment openMode(String label) throws Exception {
        View root = open().findViewById(android.R.id.content);
        // Waits until the other options list has at least one row.
        waitFor(() -> !rows(root, R.id.rv_other_options).isEmpty());
        tapRow(root, R.id.rv_other_options, label, false);
        return screen();
    }

    /** The screen the checkout shows now. */
    public Fragment screen() {
        FragmentManager manager = controller.get().getSupportFragmentManager();
        manager.executePendingTransactions();
        return manager.findFragmentById(R.id.flCheckoutContainer);
    }

    /** The view of the sheet the checkout shows under this tag, or null. */
    public View sheet(String tag) {
        FragmentManager manager = controller.get().getSupportFragmentManager();
        manager.executePendingTransactions();
        Fragment sheet = manager.findFragmentByTag(tag);
        // A fragment that is found but no longer added counts as no sheet.
        return sheet == null || !sheet.isAdded() ? null : sheet.getView();
    }

    /** The option of this code among the merchant's modes, to set e.g. "top" or "down" on it. */
    public static JSONObject option(JSONObject merchant, String code) throws Exception {
        JSONArray modes = merchant.getJSONArray("paymentModes");
        for (int i = 0; i < modes.length(); i++) {
            JSONArray options = modes.getJSONObject(i).getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                // Returns the first match across all modes.
                if (options.getJSONObject(j).getString("code").equals(code)) return options.getJSONObject(j);
            }
        }
        throw new AssertionError("no option " + code);
    }

    /** What the action of a row offers (e.g. "Pay ₹500.00"), or null when it has none. */
    public static String action(View root, int listId, String label) {
        for (View row : rowViews(root, listId)) {
            TextView action = row.findViewById(R.id.tvOptionAction);
            if (((TextView) row.findViewById(R.id.tvOptionName)).getText().toString().equals(label)) {
                // Only the action view's own visibility is checked.
                return action.getVisibility() == View.VISIBLE ? action.getText().toString() : null;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as positive. %0128x pads back the leading zeros BigInteger
        // drops, so the hex is always 128 digits.
        return String.format("%0128x", new BigInteger(1, digest));
    }
}
