/*
 * Opens CheckoutActivity through CheckoutHarness against a local gateway and checks the main
 * options screen. It covers which option lists appear, how taps route to the card, bank,
 * saved-card and Sodexo screens, the offer and SI banners, the saved-options sheets and logout,
 * and the outcome the merchant receives. Each test sets up the harness before opening: signIn sets
 * the user token and phone and the saved options served for that token, while config and params
 * changes alter what the activity reads at start. Outcomes arrive in harness.results, which tests
 * poll with waitFor.
 */
package com.payu.ui;

import static launch.CheckoutHarness.rows;
import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.paymentparamhelper.SiDetails;
import com.payu.paymentparamhelper.SiParams;
import com.payu.ui.view.CheckoutActivity;
import com.payu.ui.view.fragments.AddCardFragment;
import com.payu.ui.view.fragments.NetBankingFragment;
import com.payu.ui.view.fragments.SavedCardsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import launch.CheckoutHarness;

/** The checkout from its public entry against the gateway stand-in, job by job. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private final CheckoutHarness harness = new CheckoutHarness("merchantKey", "500.00");
    private CheckoutActivity activity;

    @Before
    public void merchant() throws Exception {
        // The merchant offers Net Banking with three banks, Cards and Wallets, with HDFB as the
        // recommended bank; Axis Bank carries an extra MobileEligibility field and is missing from
        // the bank list checked later.
        harness.routes.merchant("merchantKey", CheckoutHarness.merchant(harness.salt,
                "NB:Net Banking,HDFC Bank=HDFB,ICICI Bank=ICIC,Axis Bank=AXIB=MobileEligibility;CARD:Cards,Card=CC;WALLET:Wallets,PhonePe=PPE", "HDFB"));
        // Enforced modes narrow the list: Wallets is served but not shown, and SODEXO is enforced
        // although it is not a merchant mode here.
        harness.config.setEnforcedPaymentModes(new String[]{"NB", "CARD", "SODEXO"});
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    private void signIn(String userToken, JSONArray savedOptions) {
        harness.userToken = userToken;
        harness.userPhone = "98765-43210";
        harness.routes.savedOptions(userToken, savedOptions);
    }

    private static JSONArray savedCards(int count) throws Exception {
        JSONArray cards = new JSONArray();
        for (int i = 1; i <= count; i++) {
            // Names end 1111, 1112 and so on, with tokens tok1, tok2; a count of 10 would give
            // Visa ending 11110.
            cards.put(new JSONObject().put("name", "Visa ending 111" + i).put("type", "CARD").put("cardToken", "tok" + i));
        }
        return cards;
    }

    private View screen() throws Exception {
        activity = harness.open();
        // Waits until the list exists and has rows, since the options arrive from the gateway
        // after the activity starts.
        waitFor(() -> activity.findViewById(R.id.rv_other_options) != null && !rows(activity.findViewById(android.R.id.content), R.id.rv_other_options).isEmpty());
        return activity.findViewById(android.R.id.content);
    }

    private Fragment shownFragment() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flCheckoutContainer);
    }

    @Test
    public void showsTheOptionsFromTheServerAndTogglesTheSavedOnes() throws Exception {
        signIn("user1", savedCards(3));
        View root = screen();
        assertEquals(Arrays.asList("Net Banking", "Cards"), rows(root, R.id.rv_other_options));
        assertEquals(Arrays.asList("HDFC Bank"), rows(root, R.id.rvrecommendedoptions));
        // Three saved cards, but only the first two show until View all is tapped; View less
        // collapses the list back to two.
        assertEquals(Arrays.asList("Visa ending 1111", "Visa ending 1112"), rows(root, R.id.rv_quick_options));
        TextView viewAll = root.findViewById(R.id.tvViewAll);
        assertTrue(shown(viewAll));
        tap(viewAll);
        assertEquals(3, rows(root, R.id.rv_quick_options).size());
        assertEquals("View less", viewAll.getText().toString());
        tap(viewAll);
        assertEquals(2, rows(root, R.id.rv_quick_options).size());
        assertEquals("View all", viewAll.getText().toString());
    }

    @Test
    public void noSavedOptionsHidesTheirSectionAndOffersTheUnlock() throws Exception {
        View root = screen();
        assertFalse(shown(root.findViewById(R.id.rv_quick_options)));
        assertFalse(shown(root.findViewById(R.id.tvViewAll)));
        assertTrue(shown(root.findViewById(R.id.rvrecommendedoptions)));
        // Without saved options the quick section and View all hide and the unlock banner shows;
        // setting quickOptions directly shows the section again with no fetch.
        assertTrue(shown(root.findViewById(R.id.llUnlockSavedOptionsGlobalVault)));
        ArrayList<PaymentMode> saved = new ArrayList<>();
        saved.add(new PaymentMode("Visa ending 1111", PaymentType.CARD, new ArrayList<>()));
        activity.getViewModel().getQuickOptions().setValue(saved);
        assertTrue(shown(root.findViewById(R.id.rv_quick_options)));
    }

    @Test
    public void tappingAnOptionOpensItsScreenThroughTheHost() throws Exception {
        View root = screen();
        tapRow(root, R.id.rv_other_options, "Cards", false);
        assertTrue(shownFragment() instanceof AddCardFragment);
        // The tapped row's title is passed to the screen as initiated_from.
        assertEquals("Cards", shownFragment().requireArguments().getString("initiated_from"));
        // Popped so the next tap lands on the options list again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapRow(activity.findViewById(android.R.id.content), R.id.rv_other_options, "Net Banking", false);
        Fragment banks = shownFragment();
        assertTrue(banks instanceof NetBankingFragment);
        // Only two of the merchant's three banks are listed.
        assertEquals(Arrays.asList("HDFC Bank", "ICICI Bank"), rows(banks.requireView(), R.id.rvAllBanks));
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapRow(activity.findViewById(android.R.id.content), R.id.rvrecommendedoptions, "HDFC Bank", false);
        // The recommended bank opens the bank screen listing only that bank.
        assertEquals(Arrays.asList("HDFC Bank"), rows(shownFragment().requireView(), R.id.rvAllBanks));
    }

    @Test
    public void offerBannerAndSiSummaryComeFromTheMerchantAndChangeOfferOpensTheChoice() throws Exception {
        OfferInfo offer = new OfferInfo("OFF10", "10% off", "On net banking", "INSTANT", new DiscountDetailsOfOffers(50.0));
        // Two offers: the first, with a 50 discount, becomes the banner title, and the choice list
        // shows both.
        harness.config.setOffers(new ArrayList<>(Arrays.asList(offer, new OfferInfo("CB5", "5% cashback", null, "CASHBACK", null))));
        SiDetails si = new SiDetails();
        si.setBillingAmount("500");
        si.setBillingCurrency("INR");
        si.setBillingCycle("MONTHLY");
        si.setBillingInterval(1);
        harness.params.setSiParams(new SiParams());
        harness.params.getSiParams().setSiDetails(si);
        View root = screen();
        // The summary combines currency, amount, interval and cycle: INR 500 every 1 MONTHLY.
        assertEquals("INR 500 every 1 MONTHLY", ((TextView) root.findViewById(R.id.tv_si_summary_title)).getText().toString());
        assertTrue(shown(root.findViewById(R.id.changeOfferOption)));
        assertEquals("10% off", ((TextView) root.findViewById(R.id.tvOfferTitle)).getText().toString());
        tap(root.findViewById(R.id.changeOfferButton));
        Fragment offers = shownFragment();
        assertTrue(offers instanceof NetBankingFragment);
        // The offer choice reuses NetBankingFragment, whose rows are the offer titles in config
        // order.
        assertEquals(Arrays.asList("10% off", "5% cashback"), rows(offers.requireView(), R.id.rvAllBanks));
    }

    @Test
    public void savedOptionsSheetsAndLogoutClearTheStoredToken() throws Exception {
        // A signed-in user with no saved options sees the unlock result and their phone number.
        signIn("user2", new JSONArray());
        View root = screen();
        assertTrue(shown(root.findViewById(R.id.tvUnlockSavedOptionsResult)));
        assertEquals("98765-43210", ((TextView) root.findViewById(R.id.tvGlobalVaultPhoneNumber)).getText().toString());
        tap(root.findViewById(R.id.tvGvUnlockSavedOptionsResultInfo));
        // Each sheet receives the layout to show as its layout argument; the info sheet is closed
        // before the logout sheet opens.
        assertEquals(R.layout.global_vault_info_bottomsheet, sheet().requireArguments().getInt("layout"));
        tap(sheet().requireView().findViewById(R.id.btnGvSheetClose));
        tap(root.findViewById(R.id.tvGlobalVaultPhoneNumber));
        assertEquals(R.layout.global_vault_logout_bottomsheet, sheet().requireArguments().getInt("layout"));
        tap(sheet().requireView().findViewById(R.id.btnGvLogout));
        // Logout removes userToken from the payu_global_vault preferences and hides the vault
        // title and the phone row.
        assertNull(activity.getSharedPreferences("payu_global_vault", Context.MODE_PRIVATE).getString("userToken", null));
        assertFalse(shown(root.findViewById(R.id.rlGlobalVaultTitle)));
        assertFalse(shown(root.findViewById(R.id.phonesettinglayout)));
    }

    private Fragment sheet() {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        // Pending transactions are flushed so a sheet that was just shown can be found by its tag.
        return manager.findFragmentByTag("CheckoutBottomSheet");
    }

    @Test
    public void manageCardsOpensTheSavedCardsOnceWithTheirArguments() throws Exception {
        signIn("user3", savedCards(2));
        // The true flag leads to SavedCardsFragment, holding both saved cards as arguments and
        // with add card hidden, rather than the card screen that a plain tap opens.
        tapRow(screen(), R.id.rv_quick_options, "Visa ending 1111", true);
        SavedCardsFragment saved = (SavedCardsFragment) shownFragment();
        assertTrue(saved.hideAddCard);
        assertEquals(2, saved.requireArguments().getParcelableArrayList("PayUSavedCards").size());
        assertEquals(Arrays.asList("Visa ending 1111", "Visa ending 1112"), rows(saved.requireView(), R.id.rvSavedCards));
        assertFalse(shown(saved.requireView().findViewById(R.id.tvAddCard)));
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().executePendingTransactions();
        // One pop empties the back stack, so the saved cards screen was added only once.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sodexoLoadAndPayPaysWithTheAmountAndTheMerchantGetsTheResult() throws Exception {
        // A Sodexo card with a balance of 100 against the 500 to pay, which opens a load-and-pay
        // sheet.
        signIn("user4", new JSONArray().put(new JSONObject().put("name", "Sodexo 4444").put("type", "SODEXO").put("cardToken", "sod1").put("balance", 100)));
        tapRow(screen(), R.id.rv_quick_options, "Sodexo 4444", false);
        Fragment options = shownFragment();
        options.getChildFragmentManager().executePendingTransactions();
        View sheet = options.getChildFragmentManager().findFragmentByTag("bottomSheetFragment").requireView();
        // The load amount defaults to 500 - 100 = 400.00; lowering it to 399 covers only 499, and
        // the gateway answers Insufficient balance.
        assertEquals("400.00", ((TextView) sheet.findViewById(R.id.etLoadAmount)).getText().toString());
        ((TextView) sheet.findViewById(R.id.etLoadAmount)).setText("399");
        tap(sheet.findViewById(R.id.btnLoadAndPay));
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("failure ") && harness.results.get(0).contains("Insufficient balance"));
        // A failed payment also closes the checkout.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidSodexoLoadSucceedsAndClosesTheCheckout() throws Exception {
        signIn("user5", new JSONArray().put(new JSONObject().put("name", "Sodexo 5555").put("type", "SODEXO").put("cardToken", "sod2").put("balance", 100)));
        tapRow(screen(), R.id.rv_quick_options, "Sodexo 5555", false);
        Fragment options = shownFragment();
        options.getChildFragmentManager().executePendingTransactions();
        // With the default 400.00, balance plus load covers exactly 500 and the payment succeeds.
        tap(options.getChildFragmentManager().findFragmentByTag("bottomSheetFragment").requireView().findViewById(R.id.btnLoadAndPay));
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("success "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaymentWithAWrongHashFailsAtTheServer() throws Exception {
        // The harness signs with this salt, so the gateway rejects the hash; the card's balance of
        // 900 exceeds 500, so the tap leads straight to payment with no load sheet step.
        harness.salt = "notTheMerchantsSalt";
        signIn("user6", new JSONArray().put(new JSONObject().put("name", "Sodexo 6666").put("type", "SODEXO").put("cardToken", "sod3").put("balance", 900)));
        tapRow(screen(), R.id.rv_quick_options, "Sodexo 6666", false);
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).contains("Invalid hash"));
    }

    @Test
    public void anUnknownMerchantKeyClosesTheCheckoutWithTheError() throws Exception {
        // An unknown key is rejected by the gateway; the error is reported to the merchant and the
        // activity finishes.
        harness.params.setKey("unknownKey");
        activity = harness.open();
        waitFor(() -> !harness.results.isEmpty());
        assertEquals("error Invalid merchant key", harness.results.get(0));
        assertTrue(activity.isFinishing());
    }
}
