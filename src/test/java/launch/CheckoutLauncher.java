/*
 * Runs one checkout end to end under Robolectric, driven entirely by "checkout.*" system
 * properties. run() turns those properties into the merchant's registration, payer accounts,
 * mandate, EMI banks, offers and saved options on the gateway routes. It then opens the checkout
 * through CheckoutHarness, prints the options screen and taps down the given path. Depending on
 * what opens, it hands off to a load-and-pay sheet, bankList, or payByCard. If a payment is sent,
 * it waits for the merchant's result and prints it. Each step prints what the screen shows, so a
 * run's output reads as a transcript.
 */
package launch;

import static launch.CheckoutHarness.rows;
import static launch.CheckoutHarness.rowViews;
import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.sheet;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.text;
import static launch.CheckoutHarness.type;
import static launch.CheckoutHarness.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.paymentparamhelper.SiDetails;
import com.payu.paymentparamhelper.SiParams;
import com.payu.ui.R;
import com.payu.ui.view.CheckoutActivity;
import com.payu.ui.view.fragments.NetBankingFragment;
import com.payu.ui.view.fragments.AddCardFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the checkout in its host against the gateway stand-in, as a merchant app would, lists
 * what the payment-options screen shows, taps an option and prints what follows. Input (-D):
 * checkout.key, checkout.amount, checkout.modes ("TYPE:Mode name,Option=code[=state],...;..."),
 * checkout.recommended (codes), checkout.enforce (types allowed), checkout.user (saved-options
 * token), checkout.saved ("TYPE:token=Name[@balance];...", the masked number ending in the
 * name's last four digits), checkout.offer ("KEY=Title"),
 * checkout.tap (the row to tap, then "&gt;" and each row of the list it opens), checkout.loadAmount
 * (for a Sodexo card's load &amp; pay).
 * On a bank list: checkout.top / checkout.down (codes shown as top banks / down), checkout.search,
 * checkout.bank (rows to tap in turn, e.g. "Credit card EMI,HDFC Bank"; the last one is paid),
 * checkout.upi (typed on the UPI screen, verified, then paid), checkout.accounts ("phone or UPI
 * id=holder;..." known to the gateway), checkout.phone (the payer's), checkout.mandate
 * ("account,holder,IFSC": standing instructions, so the bank's Pay opens the mandate form),
 * checkout.pickOffer (an offer's title, picked from the offer list before the tap).
 * The card screen: checkout.card, checkout.expiry (digits MMYY), checkout.cvv, checkout.name, checkout.mobile (typed over the prefilled one), checkout.pan, checkout.save (yes: "Save card &amp; pay" in the nudge),
 * checkout.tenure (an EMI tenure's name); checkout.emi ("Bank=code,...": an EMI list with tenures of
 * 3, 6 and 12 months at 5 a month), checkout.offerFor (the card category the offer holds for).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutLauncher {

    /**
     * A property that is set but empty is returned as "", not as the fallback; most callers test
     * for that with isEmpty().
     */
    private static String input(String name, String fallback) {
        return System.getProperty("checkout." + name, fallback);
    }

    /** Lets the list's filter, which works off the main thread, publish. */
    private static void settle() throws InterruptedException {
        // The filter posts its results back to the main looper, and Robolectric runs that looper
        // only when it is idled. Thirty rounds of 10 ms give the filter about 300 ms to finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Searches, opens the UPI screen or taps the banks asked for on the list shown; true once a payment is sent. */
    private static boolean bankList(CheckoutHarness merchant) throws Exception {
        // The screen is read again on each step, because every tap can replace the fragment in the
        // checkout container.
        View list = merchant.screen().requireView();
        // shown() checks the view and every ancestor, so top banks print only when the list is
        // actually visible.
        if (shown(list.findViewById(R.id.rvTopBanks))) System.out.println("Top banks: " + rows(list, R.id.rvTopBanks));
        // Passing false only filters the list; the query is never submitted.
        if (!input("search", "").isEmpty()) {
            ((SearchView) list.findViewById(R.id.searchView)).setQuery(input("search", ""), false);
            settle();
            // After the filter publishes, either the no-match layout is visible with its message,
            // or the filtered rows are listed.
            System.out.println(shown(list.findViewById(R.id.llSearchError)) ? text(list, R.id.tvSearchErrorText) : "Found: " + rows(list, R.id.rvAllBanks));
        }
        // The header tap replaces the bank list with the UPI screen, so the UPI screen's view is
        // fetched afresh.
        if (!input("upi", "").isEmpty()) {
            tap(list.findViewById(R.id.rlHeaderAddNewCard));
            View upi = merchant.screen().requireView();
            System.out.println("UPI screen, " + text(upi, R.id.tvPhoneNumberLabel) + " prefilled: " + text(upi, R.id.etPhone) + "; typing " + input("upi", ""));
            ((TextView) upi.findViewById(R.id.etPhone)).setText(input("upi", ""));
            // A disabled verify button means the text was read as neither a phone number nor a UPI
            // id. Returning false makes run() stop without waiting for a result.
            if (!upi.findViewById(R.id.tvVerifyNumber).isEnabled()) {
                System.out.println("Not a phone number or UPI id: verify stays off");
                return false;
            }
            tap(upi.findViewById(R.id.tvVerifyNumber));
            // The verified text appears whether the check passed or failed; the tick icon tells
            // which.
            waitFor(() -> shown(upi.findViewById(R.id.tvVerifiedText)));
            System.out.println((shown(upi.findViewById(R.id.ivVerified)) ? "Verified: " : "Not verified: ") + text(upi, R.id.tvVerifiedText));
            if (!upi.findViewById(R.id.btnPay).isEnabled()) return false;
            tap(upi.findViewById(R.id.btnPay));
            return true;
        }
        // With no bank given, "".split(",") yields {""}, so the first pass returns false and
        // nothing is paid.
        String[] banks = input("bank", "").split(",");
        for (String bank : banks) {
            if (bank.isEmpty()) return false;
            list = merchant.screen().requireView();
            // Each bank is tapped in the full list when it is there, otherwise in the top-bank
            // list.
            tapRow(list, rows(list, R.id.rvAllBanks).contains(bank) ? R.id.rvAllBanks : R.id.rvTopBanks, bank, false);
            // After a tap, one of three things follows: a bank-down sheet, a sheet asking to
            // verify the phone, or a new screen.
            View down = merchant.sheet("BankDownBottomSheet");
            View verification = merchant.sheet("VerificationBottomSheet");
            if (down != null) {
                tap(down.findViewById(R.id.ivBankDownClose));
                // This prints the bank-down message and whether closing the sheet actually removed
                // it.
                System.out.println(bank + ": " + merchant.controller.get().getString(R.string.payu_bankdown) + " (sheet closed: " + (merchant.sheet("BankDownBottomSheet") == null) + ")");
                return false;
            } else if (verification != null) {
                System.out.println(bank + " asks for the phone: " + text(verification, R.id.etPhoneAndUPI));
                tap(verification.findViewById(R.id.tvVerifyBtn));
                // This waits until verification either enables Proceed or fills in the error text.
                waitFor(() -> verification.findViewById(R.id.btnProceedToPay).isEnabled() || ((TextView) verification.findViewById(R.id.tvErrorPhoneNumber)).length() > 0);
                if (!verification.findViewById(R.id.btnProceedToPay).isEnabled()) {
                    System.out.println("Not verified: " + text(verification, R.id.tvErrorPhoneNumber));
                    return false;
                }
                System.out.println("Verified: " + text(verification, R.id.tvPhoneAndUPI) + "; proceeding");
                tap(verification.findViewById(R.id.btnProceedToPay));
                return true;
            } else if (merchant.screen().requireView() != list) {
                Fragment next = merchant.screen();
                System.out.println("Opened " + next.getClass().getSimpleName() + (next instanceof NetBankingFragment
                        ? " listing " + rows(next.requireView(), R.id.rvAllBanks) : " " + next.getArguments()));
                if (!(next instanceof NetBankingFragment)) return false;
            }
        }
        // The last bank named is the one paid; its row's action text prints as null when the
        // action is hidden.
        String bank = banks[banks.length - 1];
        int listId = rows(list, R.id.rvAllBanks).contains(bank) ? R.id.rvAllBanks : R.id.rvTopBanks;
        System.out.println(bank + ": " + CheckoutHarness.action(list, listId, bank));
        tapRow(list, listId, bank, true);
        // If tapping the action leaves the bank list in place, the payment counts as sent.
        // Otherwise the mandate form has opened, as it does when standing-instruction params were
        // set.
        if (merchant.screen() instanceof NetBankingFragment) return true;
        View form = merchant.screen().requireView();
        String[] account = (input("mandate", "") + ",,").split(",");
        System.out.println("Mandate form: account " + account[0] + ", holder " + account[1] + ", IFSC " + account[2] + ", Savings, net banking");
        // Each pair maps a field to its index in account: number from 0, IFSC from 2, holder from
        // 1. Each field is focused before its text is set, as when a user types into it.
        int[][] fields = {{R.id.et_account_number, 0}, {R.id.etIfsc, 2}, {R.id.et_account_holder_name, 1}};
        for (int[] field : fields) {
            form.findViewById(field[0]).requestFocus();
            ((TextView) form.findViewById(field[0])).setText(account[field[1]]);
        }
        // The account-type field opens a sheet of radio buttons, and its first choice is checked,
        // which the line above reports as Savings.
        tap(form.findViewById(R.id.et_account_type));
        RadioGroup types = merchant.sheet("AccountType_Bottom_Sheet_Tag").findViewById(R.id.rg_account_type);
        types.check(types.getChildAt(0).getId());
        tap(form.findViewById(R.id.et_verification_mode));
        tap(merchant.sheet("VerificationMode_Bottom_Sheet_Tag").findViewById(R.id.rb_net_banking));
        // When Pay stays off, this prints whichever IFSC or minimum-length error is visible.
        if (!form.findViewById(R.id.btnPay).isEnabled()) {
            System.out.println("Pay stays off" + (shown(form.findViewById(R.id.tvIfscError)) ? ": " + text(form, R.id.tvIfscError) : "")
                    + (shown(form.findViewById(R.id.tvAccountNumberMinLengthError)) ? ": account number too short" : ""));
            return false;
        }
        tap(form.findViewById(R.id.btnPay));
        return true;
    }

    @Test
    public void run() throws Exception {
        // The gateway registers the merchant under the fixed key "merchantKey", which is also the
        // default for checkout.key.
        CheckoutHarness merchant = new CheckoutHarness(input("key", "merchantKey"), input("amount", "500.00"));
        JSONObject registered = CheckoutHarness.merchant(merchant.salt, input("modes",
                "NB:Net Banking,HDFC Bank=HDFB,ICICI Bank=ICIC,Axis Bank=AXIB,Twid=TWID;CARD:Cards,Credit/Debit card=CC;UPI:UPI,UPI ID=UPI;WALLET:Wallets,PhonePe=PPE"),
                input("recommended", "HDFB"));
        // Top banks default to HDFB and ICIC only with the default modes, because option() throws
        // on a code that custom modes may not contain.
        for (String code : input("top", System.getProperty("checkout.modes") == null ? "HDFB,ICIC" : "").split(",")) if (!code.isEmpty()) CheckoutHarness.option(registered, code).put("top", true);
        for (String code : input("down", "").split(",")) if (!code.isEmpty()) CheckoutHarness.option(registered, code).put("down", true);
        merchant.routes.merchant("merchantKey", registered);
        // Each "id=holder" entry becomes an account the gateway recognises during verification;
        // entries without "=" are skipped.
        for (String account : input("accounts", "9876543210=Asha Rao;asha@okhdfc=Asha Rao").split(";")) {
            if (account.contains("=")) merchant.routes.account(account.split("=")[0], account.split("=")[1]);
        }
        merchant.params.setPhone(input("phone", "9876543210"));
        // A mandate turns the payment into a monthly standing instruction, every one month, billed
        // at the checkout amount.
        if (!input("mandate", "").isEmpty()) {
            SiDetails si = new SiDetails();
            si.setBillingAmount(input("amount", "500.00"));
            si.setBillingCycle("MONTHLY");
            si.setBillingInterval(1);
            merchant.params.setSiParams(new SiParams());
            merchant.params.getSiParams().setSiDetails(si);
        }
        // Each "Name=code" gets tenures of 3, 6 and 12 months. For example, "X=XB" gives codes
        // XB3, XB6 and XB12 with additional charges 15, 30 and 60. putOpt leaves cardPattern out
        // when it is null.
        if (!input("emi", "").isEmpty()) {
            JSONArray banks = new JSONArray();
            for (String bank : input("emi", "").split(",")) {
                String[] nameCode = bank.split("=");
                JSONArray tenures = new JSONArray();
                for (int months : new int[]{3, 6, 12}) {
                    tenures.put(new JSONObject().put("name", months + " months").put("code", nameCode[1] + months).put("months", months).put("additionalCharge", 5 * months)
                            .putOpt("cardPattern", nameCode[0].contains("Bajaj") ? "\\d{16}" : null));
                }
                banks.put(new JSONObject().put("name", nameCode[0]).put("code", nameCode[1]).put("bankOption", true).put("options", tenures));
            }
            // All EMI banks sit under a single CARDEMI option of one added EMI mode.
            registered.getJSONArray("paymentModes").put(new JSONObject().put("name", "EMI").put("type", "EMI")
                    .put("options", new JSONArray().put(new JSONObject().put("name", "Card EMI").put("code", "CARDEMI").put("options", banks))));
        }
        if (!input("enforce", "").isEmpty()) merchant.config.setEnforcedPaymentModes(input("enforce", "").split(","));
        if (!input("offer", "").isEmpty()) {
            ArrayList<OfferInfo> offers = new ArrayList<>();
            for (String item : input("offer", "").split(";")) {
                // An entry is "KEY=Title[:discount[:type]]". For example, "K1=Flat off:50" gives
                // key K1, title "Flat off", discount 50 and the default type INSTANT. The limit of
                // 2 keeps any "=" inside the title.
                String[] offer = item.split("=", 2), terms = offer[1].split(":");
                offers.add(new OfferInfo(offer[0], terms[0], null, terms.length > 2 ? terms[2] : "INSTANT",
                        terms.length > 1 ? new DiscountDetailsOfOffers(Double.parseDouble(terms[1])) : null));
            }
            merchant.config.setOffers(offers);
            // Each offer is also registered with the gateway, carrying the card category from
            // checkout.offerFor, which defaults to creditcard.
            JSONArray registeredOffers = new JSONArray();
            for (OfferInfo offer : offers) {
                registeredOffers.put(new JSONObject().put("offerKey", offer.getOfferKey()).put("offerType", offer.getOfferType()).put("category", input("offerFor", "creditcard")));
            }
            registered.put("offers", registeredOffers);
        }
        merchant.userToken = input("user", null);
        // The device's stored phone carries a hyphen, unlike the payer phone set in the params.
        merchant.userPhone = "98765-43210";
        if (merchant.userToken != null) {
            JSONArray saved = new JSONArray();
            for (String item : input("saved", "").split(";")) {
                if (item.isEmpty()) continue;
                String[] typeRest = item.split(":", 2), tokenName = typeRest[1].split("=", 2), nameBalance = tokenName[1].split("@");
                String digits = nameBalance[0].replaceAll("\\D", "");
                JSONObject option = new JSONObject().put("type", typeRest[0]).put("cardToken", tokenName[0]).put("name", nameBalance[0])
                        .put("cardNumber", "XXXXXXXXXXXX" + digits.substring(Math.max(0, digits.length() - 4)));
                if (nameBalance.length > 1) option.put("balance", Double.parseDouble(nameBalance[1]));
                saved.put(option);
            }
            merchant.routes.savedOptions(merchant.userToken, saved);
        }
        try {
            CheckoutActivity activity = merchant.open();
            View root = activity.findViewById(android.R.id.content);
            // A result or a finishing activity ends the wait as well, so a checkout that closes at
            // once does not time out.
            waitFor(() -> !merchant.results.isEmpty() || activity.isFinishing() || !rows(root, R.id.rv_other_options).isEmpty());
            if (activity.isFinishing()) {
                System.out.println("Checkout closed; merchant got: " + merchant.results);
                return;
            }
            // Saved options print only when their list is visible, and " (View all)" is added when
            // that link shows.
            System.out.println("Saved options: " + (shown(root.findViewById(R.id.rv_quick_options)) ? rows(root, R.id.rv_quick_options) : "none")
                    + (shown(root.findViewById(R.id.tvViewAll)) ? " (View all)" : ""));
            System.out.println("Recommended: " + rows(root, R.id.rvrecommendedoptions));
            System.out.println("Other options: " + rows(root, R.id.rv_other_options));
            if (shown(root.findViewById(R.id.changeOfferOption))) {
                System.out.println("Offer: " + ((TextView) root.findViewById(R.id.tvOfferTitle)).getText());
            }
            // The offer list opens as a new screen whose rows sit in rvAllBanks. The new title is
            // read from the screen that shows after the pick.
            if (!input("pickOffer", "").isEmpty()) {
                tap(root.findViewById(R.id.changeOfferButton));
                System.out.println("Offers: " + rows(merchant.screen().requireView(), R.id.rvAllBanks) + "; picking " + input("pickOffer", ""));
                tapRow(merchant.screen().requireView(), R.id.rvAllBanks, input("pickOffer", ""), false);
                System.out.println("Offer now: " + ((TextView) merchant.screen().requireView().findViewById(R.id.tvOfferTitle)).getText());
            }
            // By default the first other option is tapped. Text after each ">" names a row on each
            // list the previous tap opens.
            String[] path = input("tap", rows(root, R.id.rv_other_options).get(0)).split(">");
            String label = path[0];
            // Lists are searched quick options first, then recommended, then the rest, so a label
            // found in several lists is tapped in the first.
            int list = rows(root, R.id.rv_quick_options).contains(label) ? R.id.rv_quick_options
                    : rows(root, R.id.rvrecommendedoptions).contains(label) ? R.id.rvrecommendedoptions : R.id.rv_other_options;
            System.out.println("Tapping " + label);
            tapRow(root, list, label, false);
            // Pending transactions are run so that findFragmentById returns the screen the tap put
            // in place, not the old one.
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.flCheckoutContainer);
            for (int i = 1; i < path.length; i++) {
                System.out.println("Tapping " + path[i]);
                tapRow(screen.requireView(), R.id.rvAllBanks, path[i], false);
                activity.getSupportFragmentManager().executePendingTransactions();
                screen = activity.getSupportFragmentManager().findFragmentById(R.id.flCheckoutContainer);
            }
            // The load-and-pay sheet is a child of the screen, not of the activity. Its amount
            // defaults to what the sheet prefills.
            screen.getChildFragmentManager().executePendingTransactions();
            Fragment sheet = screen.getChildFragmentManager().findFragmentByTag("bottomSheetFragment");
            if (sheet != null) {
                TextView amount = sheet.requireView().findViewById(R.id.etLoadAmount);
                System.out.println(((TextView) sheet.requireView().findViewById(R.id.tvClwBalance)).getText() + "; loading " + input("loadAmount", amount.getText().toString()));
                amount.setText(input("loadAmount", amount.getText().toString()));
                tap(sheet.requireView().findViewById(R.id.btnLoadAndPay));
            } else if (screen instanceof NetBankingFragment && !(input("search", "") + input("bank", "") + input("upi", "")).isEmpty()) {
                if (!bankList(merchant)) return;
            } else if (screen instanceof AddCardFragment && !input("card", "").isEmpty()) {
                if (!payByCard(activity, screen.requireView())) return;
            } else if (merchant.results.isEmpty() && !activity.isFinishing()) {
                System.out.println("Opened " + screen.getClass().getSimpleName() + " " + screen.getArguments()
                        + (rowViews(screen.requireView(), R.id.rvAllBanks).isEmpty() ? "" : " listing " + rows(screen.requireView(), R.id.rvAllBanks)));
                return;
            }
            // waitFor idles the looper for at least five seconds, 500 rounds of 10 ms, before it
            // fails with "timed out".
            waitFor(() -> !merchant.results.isEmpty());
            System.out.println("Merchant got: " + merchant.results.get(0) + (activity.isFinishing() ? "; checkout closed" : ""));
            // With offers configured, this reports whether the checkout still holds one or, if
            // not, the amount now due.
            if (merchant.config.getOffers() != null) {
                System.out.println(InternalConfig.INSTANCE.getOfferInfo() != null ? "Offer applied" : "Offer removed; to pay: " + activity.getViewModel().getAmountToPay());
            }
        } finally {
            merchant.close();
        }
    }

    /** Types the card inputs, prints what the card screen shows, and pays if Pay is enabled. */
    private static boolean payByCard(CheckoutActivity activity, View v) {
        // The number goes into whichever number field is visible, checked in this order, with
        // et_add_card as the fallback.
        int number = shown(v.findViewById(R.id.et_bajaj_card_no)) ? R.id.et_bajaj_card_no
                : shown(v.findViewById(R.id.etAddCardGv)) ? R.id.etAddCardGv : R.id.et_add_card;
        type(v, number, input("card", ""));
        type(v, R.id.etExpiry, input("expiry", ""));
        type(v, R.id.etCvv, input("cvv", ""));
        if (shown(v.findViewById(R.id.etNameOnCard))) type(v, R.id.etNameOnCard, input("name", ""));
        // The mobile number is typed only when the property is set. The field is cleared first so
        // the typed digits replace the prefilled number.
        if (shown(v.findViewById(R.id.etMobileNumber)) && System.getProperty("checkout.mobile") != null) {
            ((TextView) v.findViewById(R.id.etMobileNumber)).setText("");
            type(v, R.id.etMobileNumber, input("mobile", ""));
        }
        if (shown(v.findViewById(R.id.etPan))) type(v, R.id.etPan, input("pan", ""));
        // Focus goes back to the number field, taking it off the last field typed into, before the
        // screen is read.
        v.findViewById(number).requestFocus();
        System.out.println("Card: " + text(v, number) + (shown(v.findViewById(R.id.last4digitCards)) ? " + " + text(v, R.id.last4digitCards) : "")
                + ", expiry " + text(v, R.id.etExpiry) + ", CVV " + text(v, R.id.etCvv));
        // Each of these messages prints only if it is visible after typing.
        for (int id : new int[]{R.id.tvOfferText, R.id.tvErrorExpiry, R.id.tvErrorCvv, R.id.tvPanError, R.id.tvVerifyError}) {
            if (shown(v.findViewById(id))) System.out.println("Shown: " + text(v, id));
        }
        if (!input("tenure", "").isEmpty() && shown(v.findViewById(R.id.rlSwitchEmi))) {
            tap(v.findViewById(R.id.switchEmiLayout));
            tap(v.findViewById(R.id.rlEmiInstallment));
            List<String> tenures = rows(sheet(activity), R.id.rvEmiTenures);
            System.out.println("Tenures: " + tenures);
            // A tenure is picked by prefix. With 3, 6 and 12 months, "1" selects only "12 months"
            // and "3" only "3 months".
            for (String tenure : tenures) if (tenure.startsWith(input("tenure", ""))) tapRow(sheet(activity), R.id.rvEmiTenures, tenure, false);
            System.out.println("Installment: " + text(v, R.id.tvSelectInstallment));
        }
        // A disabled Pay returns false, so run() prints no result.
        if (!v.findViewById(R.id.btnPay).isEnabled()) {
            System.out.println("Pay stays disabled");
            return false;
        }
        tap(v.findViewById(R.id.btnPay));
        View nudge = sheet(activity);
        // After Pay, a sheet holding the save-card button is the nudge. "yes" saves the card, and
        // anything else continues without saving.
        if (nudge != null && nudge.findViewById(R.id.btnSaveCardNudgePayNow) != null) {
            boolean save = input("save", "no").equals("yes");
            System.out.println("Save-card nudge: " + (save ? "Save card & pay" : "Continue without saving"));
            tap(nudge.findViewById(save ? R.id.btnSaveCardNudgePayNow : R.id.tvContinueWithoutSaving));
        }
        return true;
    }
}
