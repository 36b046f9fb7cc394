package launch;

import static launch.CheckoutHarness.rows;
import static launch.CheckoutHarness.rowViews;
import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.payu.base.models.OfferInfo;
import com.payu.ui.IdRes;
import com.payu.ui.view.CheckoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Starts the checkout in its host against the gateway stand-in, as a merchant app would, lists
 * what the payment-options screen shows, taps an option and prints what follows. Input (-D):
 * checkout.key, checkout.amount, checkout.modes ("TYPE:Mode name,Option=code[=state],...;..."),
 * checkout.recommended (codes), checkout.enforce (types allowed), checkout.user (saved-options
 * token), checkout.saved ("TYPE:token=Name[@balance];..."), checkout.offer ("KEY=Title"),
 * checkout.tap (the row to tap), checkout.loadAmount (for a Sodexo card's load &amp; pay).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutLauncher {

    private static String input(String name, String fallback) {
        return System.getProperty("checkout." + name, fallback);
    }

    @Test
    public void run() throws Exception {
        CheckoutHarness merchant = new CheckoutHarness(input("key", "merchantKey"), input("amount", "500.00"));
        merchant.routes.merchant("merchantKey", CheckoutHarness.merchant(merchant.salt, input("modes",
                "NB:Net Banking,HDFC Bank=HDFB,ICICI Bank=ICIC;CARD:Cards,Credit/Debit card=CC;UPI:UPI,UPI ID=UPI;WALLET:Wallets,PhonePe=PPE"),
                input("recommended", "HDFB")));
        if (!input("enforce", "").isEmpty()) merchant.config.setEnforcedPaymentModes(input("enforce", "").split(","));
        if (!input("offer", "").isEmpty()) {
            String[] offer = input("offer", "").split("=", 2);
            ArrayList<OfferInfo> offers = new ArrayList<>();
            offers.add(new OfferInfo(offer[0], offer[1], null, "INSTANT", null));
            merchant.config.setOffers(offers);
        }
        merchant.userToken = input("user", null);
        merchant.userPhone = "98765-43210";
        if (merchant.userToken != null) {
            JSONArray saved = new JSONArray();
            for (String item : input("saved", "").split(";")) {
                if (item.isEmpty()) continue;
                String[] typeRest = item.split(":", 2), tokenName = typeRest[1].split("=", 2), nameBalance = tokenName[1].split("@");
                JSONObject option = new JSONObject().put("type", typeRest[0]).put("cardToken", tokenName[0]).put("name", nameBalance[0]);
                if (nameBalance.length > 1) option.put("balance", Double.parseDouble(nameBalance[1]));
                saved.put(option);
            }
            merchant.routes.savedOptions(merchant.userToken, saved);
        }
        try {
            CheckoutActivity activity = merchant.open();
            View root = activity.findViewById(android.R.id.content);
            waitFor(() -> !merchant.results.isEmpty() || activity.isFinishing() || !rows(root, IdRes.rv_other_options).isEmpty());
            if (activity.isFinishing()) {
                System.out.println("Checkout closed; merchant got: " + merchant.results);
                return;
            }
            System.out.println("Saved options: " + (shown(root.findViewById(IdRes.rv_quick_options)) ? rows(root, IdRes.rv_quick_options) : "none")
                    + (shown(root.findViewById(IdRes.tvViewAll)) ? " (View all)" : ""));
            System.out.println("Recommended: " + rows(root, IdRes.rvrecommendedoptions));
            System.out.println("Other options: " + rows(root, IdRes.rv_other_options));
            if (shown(root.findViewById(IdRes.changeOfferOption))) {
                System.out.println("Offer: " + ((TextView) root.findViewById(IdRes.tvOfferTitle)).getText());
            }
            String label = input("tap", rows(root, IdRes.rv_other_options).get(0));
            int list = rows(root, IdRes.rv_quick_options).contains(label) ? IdRes.rv_quick_options
                    : rows(root, IdRes.rvrecommendedoptions).contains(label) ? IdRes.rvrecommendedoptions : IdRes.rv_other_options;
            System.out.println("Tapping " + label);
            tapRow(root, list, label, false);
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(IdRes.flCheckoutContainer);
            screen.getChildFragmentManager().executePendingTransactions();
            Fragment sheet = screen.getChildFragmentManager().findFragmentByTag("bottomSheetFragment");
            if (sheet != null) {
                TextView amount = sheet.requireView().findViewById(IdRes.etLoadAmount);
                System.out.println(((TextView) sheet.requireView().findViewById(IdRes.tvClwBalance)).getText() + "; loading " + input("loadAmount", amount.getText().toString()));
                amount.setText(input("loadAmount", amount.getText().toString()));
                tap(sheet.requireView().findViewById(IdRes.btnLoadAndPay));
            } else if (merchant.results.isEmpty() && !activity.isFinishing()) {
                System.out.println("Opened " + screen.getClass().getSimpleName() + " " + screen.getArguments()
                        + (rowViews(screen.requireView(), IdRes.rvAllBanks).isEmpty() ? "" : " listing " + rows(screen.requireView(), IdRes.rvAllBanks)));
                return;
            }
            waitFor(() -> !merchant.results.isEmpty());
            System.out.println("Merchant got: " + merchant.results.get(0) + (activity.isFinishing() ? "; checkout closed" : ""));
        } finally {
            merchant.close();
        }
    }
}
