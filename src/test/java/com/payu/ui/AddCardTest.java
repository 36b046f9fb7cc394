/*
 * Exercises the card payment screens through CheckoutHarness. Each test opens CheckoutActivity
 * against a local gateway serving one merchant, reaches a screen by tapping list rows, then types
 * into fields and checks formatting, validation, the Pay button state, sheets and the outcome the
 * merchant receives. The setup builds the merchant with card, Sodexo and EMI modes and registers
 * it with the harness routes. Tests that need offers or a signed-in user add them before opening.
 * harness.results collects the outcome strings that result() waits for, and shownFragment reads
 * the fragment in flCheckoutContainer after pending transactions are flushed.
 */
package com.payu.ui;

import static launch.CheckoutHarness.rows;
import static launch.CheckoutHarness.sheet;
import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.text;
import static launch.CheckoutHarness.type;
import static launch.CheckoutHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.CardScheme;
import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.ui.view.CheckoutActivity;
import com.payu.ui.view.fragments.AddCardFragment;
import com.payu.ui.view.fragments.NetBankingFragment;
import com.payu.ui.view.fragments.SavedCardsFragment;
import com.payu.ui.view.fragments.handlers.MobileNumberHandler;
import com.payu.ui.viewmodel.CardDetailsViewModel;
import com.payu.ui.viewmodel.InstallmentViewModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.Collections;

import gateway.GatewayServer;
import launch.CheckoutHarness;

/** The card screens from the checkout's start against the gateway stand-in, job by job. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    /**
     * The amount 500.00 is the base of every derived figure below: the 450 after an offer and the
     * EMI monthly amounts.
     */
    private final CheckoutHarness harness = new CheckoutHarness("merchantKey", "500.00");
    private CheckoutActivity activity;
    /**
     * Kept so offer() can add an offers array to this same object after it has been registered
     * with the routes, before the checkout is opened.
     */
    private JSONObject merchant;

    @Before
    public void merchant() throws Exception {
        // Builds the Cards and Sodexo modes that the tests open by those titles; no recommended
        // bank is given.
        merchant = CheckoutHarness.merchant(harness.salt, "CARD:Cards,Card=CC;SODEXO:Sodexo,Sodexo card=SODEXO", "");
        // EMI is appended as raw JSON. Credit Card EMI has one bank with 3 and 6 month tenures,
        // the 6 month one carrying an additional charge of 30. Cardless EMI has one bank whose
        // single 12 month tenure has a 16-digit card pattern.
        merchant.getJSONArray("paymentModes").put(new JSONObject("{name:EMI,type:EMI,options:["
                + "{name:'Credit Card EMI',code:CCEMI,options:[{name:'HDFC Bank',code:HDFC,bankOption:true,options:["
                + "{name:'3 months',code:HDFC3,months:3},{name:'6 months',code:HDFC6,months:6,additionalCharge:30}]}]},"
                + "{name:'Cardless EMI',code:CARDLESS,options:[{name:'Bajaj Finserv',code:BAJAJ,bankOption:true,options:[{name:'12 months',code:BAJAJ12,months:12,cardPattern:'\\\\d{16}'}]}]}]}"));
        harness.routes.merchant("merchantKey", merchant);
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /** Opens the checkout, taps the first row among the options, then each next row in the list it opens. */
    private View open(int list, String... path) throws Exception {
        activity = harness.open();
        View root = activity.findViewById(android.R.id.content);
        // Option rows arrive from the gateway after the activity starts, so taps wait until the
        // list has rows.
        waitFor(() -> !rows(root, R.id.rv_other_options).isEmpty());
        tapRow(root, list, path[0], false);
        // Each deeper level, such as the EMI type and then the bank, is picked from rvAllBanks in
        // the fragment the previous tap opened.
        for (int i = 1; i < path.length; i++) tapRow(shownFragment().requireView(), R.id.rvAllBanks, path[i], false);
        return shownFragment().requireView();
    }

    private AddCardFragment screen() {
        return (AddCardFragment) shownFragment();
    }

    private Fragment shownFragment() {
        // Flushes pending transactions so a fragment committed by the last tap is already in the
        // container when it is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flCheckoutContainer);
    }

    private static void card(View root, String number, String expiry, String cvv) {
        type(root, R.id.et_add_card, number);
        type(root, R.id.etExpiry, expiry);
        type(root, R.id.etCvv, cvv);
    }

    private String result() throws InterruptedException {
        // Blocks until the merchant callback has recorded an outcome, then returns the first one.
        waitFor(() -> !harness.results.isEmpty());
        return harness.results.get(0);
    }

    private static int strokeColor(View view) {
        // Reads the stroke colour through Robolectric's shadow; the cast throws if the background
        // is not a GradientDrawable.
        return shadowOf((GradientDrawable) view.getBackground()).getStrokeColor();
    }

    @Test
    public void typingACardGroupsItFindsItsSchemeAndPayWaitsForEveryValidField() throws Exception {
        View v = open(R.id.rv_other_options, "Cards");
        // This number is regrouped 4-6-5 and detected as AMEX, while the issuer image stays the
        // placeholder.
        type(v, R.id.et_add_card, "378282246310005");
        assertEquals("3782 822463 10005", text(v, R.id.et_add_card));
        assertEquals(CardScheme.AMEX, screen().getViewModel().getCardScheme().getValue());
        assertEquals(R.drawable.payu_cards_placeholder, shadowOf(((android.widget.ImageView) v.findViewById(R.id.iv_issuer_image)).getDrawable()).getCreatedFromResId());
        // A month of 13 is refused and leaves the field empty; 1235 is then formatted as 12/35.
        type(v, R.id.etExpiry, "13");
        assertEquals("", text(v, R.id.etExpiry));
        type(v, R.id.etExpiry, "1235");
        assertEquals("12/35", text(v, R.id.etExpiry));
        ((EditText) v.findViewById(R.id.etExpiry)).getText().delete(2, 3);
        assertEquals("12/35", text(v, R.id.etExpiry));
        // For this AMEX card the CVV takes four digits: three keep Pay disabled, and the fourth
        // enables it.
        type(v, R.id.etCvv, "123");
        assertFalse(v.findViewById(R.id.btnPay).isEnabled());
        type(v, R.id.etCvv, "4");
        assertTrue(v.findViewById(R.id.btnPay).isEnabled());
        ((EditText) v.findViewById(R.id.et_add_card)).setText("");
        // This number is still grouped 4-4-4-4 but fails validation, which shows the invalid-card
        // text and disables Pay again.
        type(v, R.id.et_add_card, "4111111111111112");
        assertEquals("4111 1111 1111 1112", text(v, R.id.et_add_card));
        assertTrue(shown(v.findViewById(R.id.tvOfferText)));
        assertEquals("Invalid card number", text(v, R.id.tvOfferText));
        assertFalse(v.findViewById(R.id.btnPay).isEnabled());
    }

    @Test
    public void payWithSaveCardUncheckedOpensTheNudgeAndSaveCardAndPaySavesTheCard() throws Exception {
        View v = open(R.id.rv_other_options, "Cards");
        card(v, "4111111111111111", "1235", "123");
        // The save switch is shown, and a Pay tap without touching it opens the save-card nudge
        // sheet instead of paying.
        assertTrue(shown(v.findViewById(R.id.switchSaveCard)));
        tap(v.findViewById(R.id.btnPay));
        assertEquals("Save card & pay", text(sheet(activity), R.id.btnSaveCardNudgePayNow));
        tap(sheet(activity).findViewById(R.id.btnSaveCardNudgePayNow));
        String result = result();
        // card_token appears in the result only when the card was saved; the next test checks that
        // it is absent.
        assertTrue(result, result.startsWith("success ") && result.contains("card_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueWithoutSavingPaysWithoutSavingTheCard() throws Exception {
        View v = open(R.id.rv_other_options, "Cards");
        card(v, "5555555555554444", "1235", "123");
        tap(v.findViewById(R.id.btnPay));
        tap(sheet(activity).findViewById(R.id.tvContinueWithoutSaving));
        String result = result();
        assertTrue(result, result.startsWith("success ") && !result.contains("card_token"));
    }

    private void offer(String category) throws Exception {
        // Puts a 50 discount offer in the config and the same key with the given category on the
        // merchant. With creditcard the offer holds for the Visa card used below, and with
        // debitcard it is dropped.
        harness.config.setOffers(new ArrayList<>(Collections.singletonList(new OfferInfo("OFF10", "Rs 50 off", "On credit cards", "INSTANT", new DiscountDetailsOfOffers(50.0)))));
        merchant.put("offers", new JSONArray().put(new JSONObject().put("offerKey", "OFF10").put("offerType", "INSTANT").put("category", category)));
    }

    @Test
    public void aValidOfferIsValidatedThenPaidWith() throws Exception {
        offer("creditcard");
        View v = open(R.id.rv_other_options, "Cards");
        // 500.00 less the offer's 50 gives 450.
        assertEquals(450.0, activity.getViewModel().getAmountToPay(), 0);
        card(v, "4111111111111111", "1235", "123");
        // Toggling the save switch before Pay means no nudge sheet opens, so the tap goes straight
        // to offer validation and payment.
        tap(v.findViewById(R.id.switchSaveCard));
        tap(v.findViewById(R.id.btnPay));
        assertTrue(result().startsWith("success "));
        assertEquals("OFF10", InternalConfig.INSTANCE.getOfferInfo().getOfferKey());
    }

    @Test
    public void anInvalidOfferIsRemovedAndTheAmountUpdated() throws Exception {
        offer("debitcard");
        View v = open(R.id.rv_other_options, "Cards");
        assertTrue(shown(v.findViewById(R.id.changeOfferOption)));
        card(v, "4111111111111111", "1235", "123");
        tap(v.findViewById(R.id.switchSaveCard));
        tap(v.findViewById(R.id.btnPay));
        // The debitcard offer fails validation for this card, so it is cleared, its row hidden and
        // the amount restored to 500.
        waitFor(() -> InternalConfig.INSTANCE.getOfferInfo() == null);
        assertFalse(shown(v.findViewById(R.id.changeOfferOption)));
        assertEquals(500.0, activity.getViewModel().getAmountToPay(), 0);
    }

    @Test
    public void emiSwitchShowsTheTenuresAndThePickedOneIsPaidWith() throws Exception {
        // The path is the EMI row, then the EMI type, then the bank; the screen then reports
        // itself as L4 EMI.
        View v = open(R.id.rv_other_options, "EMI", "Credit Card EMI", "HDFC Bank");
        assertEquals("L4 EMI", activity.getViewModel().getCurrentScreen());
        // The EMI switch stays hidden until a card number has been entered.
        assertFalse(shown(v.findViewById(R.id.rlSwitchEmi)));
        card(v, "5555555555554444", "1235", "123");
        assertTrue(shown(v.findViewById(R.id.rlSwitchEmi)));
        tap(v.findViewById(R.id.switchEmiLayout));
        assertTrue(shown(v.findViewById(R.id.rlEmiInstallment)));
        tap(v.findViewById(R.id.rlEmiInstallment));
        assertEquals("Pay \u20B9500.00", text(sheet(activity), R.id.tvAmount));
        // Monthly amount is amount plus additional charge over months: 500 / 3 = 166.67, and (500
        // + 30) / 6 = 88.33.
        assertEquals(Arrays.asList("3 months: \u20B9166.67 a month", "6 months: \u20B988.33 a month"), rows(sheet(activity), R.id.rvEmiTenures));
        tapRow(sheet(activity), R.id.rvEmiTenures, "6 months: \u20B988.33 a month", false);
        assertEquals("6 months: \u20B988.33 a month", text(v, R.id.tvSelectInstallment));
        // Interest is the tenure's additionalCharge of 30, and the total is 500 + 30 = 530.
        assertEquals("Interest \u20B930.00, total \u20B9530.00", text(v, R.id.tvEmiInterest));
        tap(v.findViewById(R.id.btnPay));
        String result = result();
        // The picked tenure's code HDFC6 is sent as bankcode together with mode EMI.
        assertTrue(result, result.startsWith("success ") && result.contains("\"mode\":\"EMI\"") && result.contains("\"bankcode\":\"HDFC6\""));
    }

    @Test
    public void tooltipsOpenAndCloseAndNoNetworkShowsTheSnackbar() throws Exception {
        View v = open(R.id.rv_other_options, "Cards");
        // Tapping the same icon twice closes its tooltip, and tapping the transparent overlay
        // shown with a tooltip closes it too and hides the overlay.
        tap(v.findViewById(R.id.ivToolTipExpiry));
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("The expiry date is on the front of your card, as MM/YY", ((TextView) tooltip.getContentView()).getText().toString());
        assertTrue(shown(v.findViewById(R.id.transparentView)));
        tap(v.findViewById(R.id.ivToolTipExpiry));
        assertFalse(tooltip.isShowing());
        tap(v.findViewById(R.id.ivToolTipCvv));
        tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        tap(v.findViewById(R.id.transparentView));
        assertFalse(tooltip.isShowing());
        assertFalse(shown(v.findViewById(R.id.transparentView)));
        // With no active network, moving focus away and back to the card number field brings up
        // the snackbar once the main looper runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        v.findViewById(R.id.etExpiry).requestFocus();
        v.findViewById(R.id.et_add_card).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void sodexoAsksForTheNameOnCard() throws Exception {
        View v = open(R.id.rv_other_options, "Sodexo");
        // Sodexo adds a name-on-card field and hides saving. Pay stays disabled after number,
        // expiry and CVV until a name is typed.
        assertTrue(shown(v.findViewById(R.id.etNameOnCard)));
        assertFalse(shown(v.findViewById(R.id.switchSaveCard)));
        card(v, "6375130000000009", "1235", "123");
        assertEquals(CardScheme.SODEXO, screen().getViewModel().getCardScheme().getValue());
        assertFalse(v.findViewById(R.id.btnPay).isEnabled());
        type(v, R.id.etNameOnCard, "Asha Rao");
        assertTrue(v.findViewById(R.id.btnPay).isEnabled());
        tap(v.findViewById(R.id.btnPay));
        String result = result();
        // The payment goes out with mode SODEXO.
        assertTrue(result, result.startsWith("success ") && result.contains("\"mode\":\"SODEXO\""));
    }

    @Test
    public void globalVaultShowsTheSavedCardFieldWithItsLastDigits() throws Exception {
        offer("creditcard");
        // The user token makes the harness serve this saved Visa, which appears as a quick option
        // holding a masked number and a token.
        harness.userToken = "user1";
        harness.routes.savedOptions("user1", new JSONArray().put(new JSONObject().put("name", "Visa ending 1111").put("type", "CARD").put("cardToken", "tok1").put("cardNumber", "XXXXXXXXXXXX1111").put("code", "CC")));
        View v = open(R.id.rv_quick_options, "Visa ending 1111");
        // For a saved card the screen swaps et_add_card for etAddCardGv and shows the stored last
        // four digits apart from it.
        assertTrue(shown(v.findViewById(R.id.etAddCardGv)));
        assertFalse(shown(v.findViewById(R.id.et_add_card)));
        assertEquals("1111", text(v, R.id.last4digitCards));
        // An empty number leaves et_add_card untouched; only expiry and CVV are typed here.
        card(v, "", "1235", "123");
        type(v, R.id.etAddCardGv, "411111111111");
        // Twelve digits group as 4-4-4, and together with expiry and CVV they are enough to enable
        // Pay.
        assertEquals("4111 1111 1111", text(v, R.id.etAddCardGv));
        assertEquals("", text(v, R.id.et_add_card));
        assertTrue(v.findViewById(R.id.btnPay).isEnabled());
        List<String> offerCards = new ArrayList<>();
        // Replaces the offer validation route to capture the card number sent and answer isValid
        // false.
        harness.server.route("/checkout/validateOffer", request -> {
            offerCards.add(new JSONObject(request.getBody().readUtf8()).getJSONObject("paymentDetail").getString("cardNumber"));
            return GatewayServer.json(new JSONObject().put("isValid", false));
        });
        tap(v.findViewById(R.id.btnPay));
        waitFor(() -> !offerCards.isEmpty());
        // The number sent is the twelve typed digits followed by the stored last four.
        assertEquals("4111111111111111", offerCards.get(0));
        // The refused offer does not block the payment itself.
        assertTrue(result().startsWith("success "));
        // The card field that is not in use has no watcher of its own to copy text across.
        ((EditText) v.findViewById(R.id.et_add_card)).setText("5555");
        assertEquals("4111 1111 1111", text(v, R.id.etAddCardGv));
        // A paste moves the cursor of the field pasted into.
        ((EditText) v.findViewById(R.id.etAddCardGv)).setSelection(0);
        // After the paste the cursor sits at the end of the grouped text: 12 digits plus 2 spaces
        // = 14.
        screen().onTextPaste();
        assertEquals(14, ((EditText) v.findViewById(R.id.etAddCardGv)).getSelectionStart());
    }

    @Test
    public void theEmiScreenBindsItsHandlersForABajajCard() throws Exception {
        // An offer with no description or discount details, to show that its title still appears
        // on the EMI screen.
        harness.config.setOffers(new ArrayList<>(Collections.singletonList(new OfferInfo("OFF10", "Rs 50 off", null, "INSTANT", null))));
        View v = open(R.id.rv_other_options, "EMI", "Cardless EMI", "Bajaj Finserv");
        // Using the screen as owner gives back the fragment's own InstallmentViewModel instance.
        InstallmentViewModel vm = new ViewModelProvider(screen()).get(InstallmentViewModel.class);
        assertTrue(shown(v.findViewById(R.id.et_bajaj_card_no)));
        assertFalse(shown(v.findViewById(R.id.et_add_card)));
        // The mobile field arrives prefilled, and the view model holds the same digits.
        assertEquals("9876543210", text(v, R.id.etMobileNumber));
        assertEquals("9876543210", vm.mobileNumber);
        assertEquals("Registered mobile number", text(v, R.id.tvMobileNumberLabel));
        // Fifteen digits are not a valid card here; the sixteenth matches the tenure's 16-digit
        // pattern and makes it valid.
        type(v, R.id.et_bajaj_card_no, "203040000000000");
        assertFalse(vm.isBajajCardValid());
        type(v, R.id.et_bajaj_card_no, "4");
        assertTrue(vm.isBajajCardValid() && vm.getValidityState());
        // The PAN is checked when its field loses focus: nine characters show the error text and
        // the error stroke colour, and refocusing hides the text.
        type(v, R.id.etPan, "ABCDE1234");
        v.findViewById(R.id.etPan).requestFocus();
        v.findViewById(R.id.etMobileNumber).requestFocus();
        assertEquals("Invalid PAN number", text(v, R.id.tvPanError));
        assertEquals(v.getContext().getColor(R.color.payu_color_de350b), strokeColor(v.findViewById(R.id.rlPan)));
        v.findViewById(R.id.etPan).requestFocus();
        assertFalse(shown(v.findViewById(R.id.tvPanError)));
        // The tenth character makes the PAN valid, and the normal stroke colour returns when focus
        // leaves it.
        type(v, R.id.etPan, "F");
        ((EditText) v.findViewById(R.id.etMobileNumber)).setText("98765");
        v.findViewById(R.id.etMobileNumber).requestFocus();
        assertTrue(vm.isPanValid);
        assertEquals(v.getContext().getColor(R.color.payu_color_338f9dbd), strokeColor(v.findViewById(R.id.rlPan)));
        v.findViewById(R.id.etPan).requestFocus();
        assertEquals("Enter a valid 10-digit mobile number", text(v, R.id.tvVerifyError));
        assertTrue(shown(v.findViewById(R.id.layoutVerifyError)));
        // An expiry of 12/20 is reported invalid when focus moves on to the CVV.
        type(v, R.id.etExpiry, "1220");
        v.findViewById(R.id.etCvv).requestFocus();
        assertEquals("Invalid expiry date", text(v, R.id.tvErrorExpiry));
        tap(v.findViewById(R.id.rlEmiInstallment));
        // One tenure with no extra charge: 500 / 12 = 41.67.
        assertEquals(Collections.singletonList("12 months: \u20B941.67 a month"), rows(sheet(activity), R.id.rvEmiTenures));
        assertEquals("Rs 50 off", text(v, R.id.tvOfferTitle));
        // Change offer opens the offer list, hosted in NetBankingFragment.
        tap(v.findViewById(R.id.changeOfferButton));
        assertTrue(shownFragment() instanceof NetBankingFragment);
    }

    @Test
    public void theInstallmentFormPaysOnlyWhileItsBajajCardPanAndMobileHold() throws Exception {
        View v = open(R.id.rv_other_options, "EMI", "Cardless EMI", "Bajaj Finserv");
        View pay = v.findViewById(R.id.btnPay);
        type(v, R.id.et_bajaj_card_no, "203040000000000");
        type(v, R.id.etExpiry, "1230");
        type(v, R.id.etCvv, "123");
        type(v, R.id.etPan, "ABCDE1234F");
        // Pay stays off with a 15-digit card even though expiry, CVV and PAN are filled.
        assertFalse(pay.isEnabled());
        type(v, R.id.et_bajaj_card_no, "1");
        // The sixteenth digit completes the 4-4-4-4 grouping and enables Pay.
        assertEquals("2030 4000 0000 0001", text(v, R.id.et_bajaj_card_no));
        assertTrue(pay.isEnabled());
        ((EditText) v.findViewById(R.id.etMobileNumber)).setText("");
        assertFalse(pay.isEnabled());
        type(v, R.id.etMobileNumber, "9876543210");
        ((EditText) v.findViewById(R.id.etPan)).setText("AB12");
        assertFalse(pay.isEnabled());
        ((EditText) v.findViewById(R.id.etPan)).setText("ABCDE1234F");
        tap(v.findViewById(R.id.switchEmiLayout));
        tap(v.findViewById(R.id.rlEmiInstallment));
        tapRow(sheet(activity), R.id.rvEmiTenures, "12 months: \u20B941.67 a month", false);
        tap(pay);
        // The pattern needs mode and bankcode adjacent and in this order, with the picked tenure
        // code BAJAJ12.
        assertTrue(result(), result().matches("success .*\"mode\":\"EMI\",\"bankcode\":\"BAJAJ12\".*"));
    }

    @Test
    public void theMobileHandlerWorksWithAPlainCardViewModelAndSendsNoNullText() {
        String[] seen = new String[1];
        // The anonymous view model records the number the handler passes on a focus change.
        MobileNumberHandler handler = new MobileNumberHandler(new CardDetailsViewModel() {
            @Override
            public void onMobileNumberFocusChanged(boolean hasFocus, String mobileNumber) {
                seen[0] = mobileNumber;
            }
        });
        handler.bindViews(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.add_card_layout, null));
        // With its edit text removed, a focus loss still reports an empty string, not null.
        handler.mobileEditText = null;
        handler.onFocusChange(null, false);
        assertEquals("", seen[0]);
    }

    @Test
    public void savedCardsListTheirCardsWithAddCardAndMeasureWithoutACachedHeight() throws Exception {
        activity = harness.open();
        SavedCardsFragment saved = new SavedCardsFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelableArrayList("PayUSavedCards", new ArrayList<>(Collections.singletonList(new PaymentMode("Visa ending 1111", PaymentType.CARD, new ArrayList<>()))));
        saved.setArguments(args);
        // A null cached height makes the fragment measure its list, and the measured value is then
        // found in its view model.
        saved.savedCardsHeight = null;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flCheckoutContainer, saved).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Visa ending 1111"), rows(saved.requireView(), R.id.rvSavedCards));
        assertTrue(shown(saved.requireView().findViewById(R.id.tvAddCard)));
        assertNotNull(saved.viewModel.getSavedCardsHeight().getValue());
    }

    @Test
    public void theCameraIconShowsAndOpensTheScanner() throws Exception {
        View v = open(R.id.rv_other_options, "Cards");
        assertTrue(shown(v.findViewById(R.id.iv_camera_image)));
        tap(v.findViewById(R.id.iv_camera_image));
        // Robolectric offers no camera, so the tap ends in this toast instead of opening a
        // scanner.
        assertEquals("Card scanner: no camera on this device", ShadowToast.getTextOfLatestToast());
    }
}
