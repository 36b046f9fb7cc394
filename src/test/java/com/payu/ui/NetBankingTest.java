/*
 * Robolectric tests of the net banking bank list. Before each test the merchant gets four banks
 * and a card mode, some banks get flags, and a phone number is registered with a holder name; the
 * harness is closed after each test. banks() opens the mode and checks the screen type.
 * verificationSheet() goes one step further, to the fourth bank's verification sheet. The tests
 * check listing, selecting and paying, search, the down-bank sheet, offers changing the pay
 * amount, the EMI path into the card form, and phone and UPI verification.
 */
package com.payu.ui;

import static launch.CheckoutHarness.action;
import static launch.CheckoutHarness.rows;
import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentOption;
import com.payu.ui.model.listeners.BottomSheetVerificationListener;
import com.payu.ui.view.customViews.VerificationBottomSheet;
import com.payu.ui.view.fragments.AddCardFragment;
import com.payu.ui.view.fragments.NetBankingFragment;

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

/** The bank list screen from the checkout's start: banks, search, paying, banks down, offers, EMI, verification. */
@RunWith(RobolectricTestRunner.class)
public class NetBankingTest {
    private final CheckoutHarness harness = new CheckoutHarness("merchantKey", "500.00");
    /**
     * Kept as a field so a test can add payment modes to the merchant JSON before opening the
     * checkout, as the EMI test does.
     */
    private JSONObject merchant;

    @Before
    public void merchant() throws Exception {
        // Net banking lists four banks, the last of which asks for verification, and a semicolon
        // separates it from the card mode.
        merchant = CheckoutHarness.merchant(harness.salt,
                "NB:Net Banking,HDFC Bank=HDFB,ICICI Bank=ICIC,Axis Bank=AXIB,Twid=TWID;CARD:Cards,Card=CC", "");
        // The top flags make the first two banks also appear in the top grid. The down flag on the
        // third makes tapping it open a sheet instead of selecting it.
        CheckoutHarness.option(merchant, "HDFB").put("top", true);
        CheckoutHarness.option(merchant, "ICIC").put("top", true);
        CheckoutHarness.option(merchant, "AXIB").put("down", true);
        // Registers the phone number the verification sheet is prefilled with, so its lookup finds
        // a holder.
        harness.routes.merchant("merchantKey", merchant).account("9876543210", "Asha Rao");
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    private View banks() throws Exception {
        Fragment screen = harness.openMode("Net Banking");
        assertTrue(screen instanceof NetBankingFragment);
        return screen.requireView();
    }

    @Test
    public void listsTheBanksAndTopBanksAndPaysWithTheBankPicked() throws Exception {
        View view = banks();
        // The full list keeps the merchant's order, down bank included. The grid holds only the
        // two flagged banks, in three columns.
        assertEquals(Arrays.asList("HDFC Bank", "ICICI Bank", "Axis Bank", "Twid"), rows(view, R.id.rvAllBanks));
        assertEquals(Arrays.asList("HDFC Bank", "ICICI Bank"), rows(view, R.id.rvTopBanks));
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) view.findViewById(R.id.rvTopBanks)).getLayoutManager()).getSpanCount());
        // Selecting a row shows a pay action with the amount on that row alone; the unselected
        // first row has none. Pressing the action then pays with that bank's code and finishes the
        // activity.
        tapRow(view, R.id.rvAllBanks, "ICICI Bank", false);
        assertNull(action(view, R.id.rvAllBanks, "HDFC Bank"));
        assertEquals("Pay \u20B9500.00", action(view, R.id.rvAllBanks, "ICICI Bank"));
        tapRow(view, R.id.rvAllBanks, "ICICI Bank", true);
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("success ") && harness.results.get(0).contains("\"bankcode\":\"ICIC\""));
        assertTrue(harness.controller.get().isFinishing());
    }

    @Test
    public void aTopBankPaysFromTheGridAndASecondTapUnpicks() throws Exception {
        View view = banks();
        tapRow(view, R.id.rvAllBanks, "HDFC Bank", false);
        // A second tap on the selected row unselects it and leaves it without an action.
        tapRow(view, R.id.rvAllBanks, "HDFC Bank", false);
        assertNull(action(view, R.id.rvAllBanks, "HDFC Bank"));
        // A tile in the top grid selects and pays the same way a list row does.
        tapRow(view, R.id.rvTopBanks, "ICICI Bank", false);
        tapRow(view, R.id.rvTopBanks, "ICICI Bank", true);
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).contains("\"bankcode\":\"ICIC\""));
    }

    @Test
    public void searchFiltersShowsNoResultsAndClearingRestoresTheList() throws Exception {
        View view = banks();
        SearchView search = view.findViewById(R.id.searchView);
        View button = search.findViewById(R.id.search_button);
        // The search button's end margin is set to the negative 12dp dimension.
        assertEquals(button.getResources().getDimensionPixelSize(R.dimen.payu_dimen_minus_12dp), ((LinearLayout.LayoutParams) button.getLayoutParams()).getMarginEnd());
        // The list updates after the query changes, without a submit. The test therefore waits for
        // the filtered rows rather than asserting at once.
        search.setQuery("icici", false);
        waitFor(() -> rows(view, R.id.rvAllBanks).equals(Arrays.asList("ICICI Bank")));
        // A query with no match hides the list and shows the error layout quoting the query. The
        // close button clears the query and brings back all four rows.
        search.setQuery("zzz", false);
        waitFor(() -> shown(view.findViewById(R.id.llSearchError)));
        assertEquals("No results found for \"zzz\"", ((TextView) view.findViewById(R.id.tvSearchErrorText)).getText().toString());
        assertFalse(shown(view.findViewById(R.id.rvAllBanks)));
        tap(search.findViewById(R.id.search_close_btn));
        waitFor(() -> rows(view, R.id.rvAllBanks).size() == 4);
        assertFalse(shown(view.findViewById(R.id.llSearchError)));
        assertTrue(shown(view.findViewById(R.id.rvAllBanks)));
    }

    @Test
    public void aBankThatIsDownShowsItsSheetWhichItsCloseIconDismisses() throws Exception {
        View view = banks();
        // Tapping the down bank opens its sheet and leaves the row unselected; closing the sheet
        // makes no payment.
        tapRow(view, R.id.rvAllBanks, "Axis Bank", false);
        View sheet = harness.sheet("BankDownBottomSheet");
        assertNotNull(sheet);
        assertNull(action(view, R.id.rvAllBanks, "Axis Bank"));
        tap(sheet.findViewById(R.id.ivBankDownClose));
        assertNull(harness.sheet("BankDownBottomSheet"));
        assertTrue(harness.results.isEmpty());
    }

    /**
     * A 25.0 cashback and a 50.0 instant offer. Only the instant one lowers the pay amount, as the
     * two offer tests show.
     */
    private void offers() {
        harness.config.setOffers(new ArrayList<>(Arrays.asList(new OfferInfo("CB5", "5% cashback", null, "CASHBACK", new DiscountDetailsOfOffers(25.0)),
                new OfferInfo("OFF50", "50 off", "On net banking", "INSTANT", new DiscountDetailsOfOffers(50.0)))));
    }

    @Test
    public void pickingAnOfferFromTheListAppliesItsDiscount() throws Exception {
        offers();
        // Opens the checkout's start screen and waits until its other-options list has rows before
        // tapping the change-offer button.
        View root = harness.open().findViewById(android.R.id.content);
        waitFor(() -> !rows(root, R.id.rv_other_options).isEmpty());
        tap(root.findViewById(R.id.changeOfferButton));
        View list = harness.screen().requireView();
        // The offer list reuses the rvAllBanks id for its rows.
        assertEquals(Arrays.asList("5% cashback", "50 off"), rows(list, R.id.rvAllBanks));
        // Picking an offer returns to the options screen, which shows the offer's title.
        tapRow(list, R.id.rvAllBanks, "50 off", false);
        View options = harness.screen().requireView();
        assertEquals("50 off", ((TextView) options.findViewById(R.id.tvOfferTitle)).getText().toString());
        tapRow(options, R.id.rv_other_options, "Net Banking", false);
        View view = harness.screen().requireView();
        assertTrue(shown(view.findViewById(R.id.changeOfferOption)));
        tapRow(view, R.id.rvAllBanks, "HDFC Bank", false);
        // 500.00 minus the 50.0 instant discount gives 450.00.
        assertEquals("Pay \u20B9450.00", action(view, R.id.rvAllBanks, "HDFC Bank"));
    }

    @Test
    public void aCashbackOfferLeavesTheAmount() throws Exception {
        offers();
        View view = banks();
        tapRow(view, R.id.rvAllBanks, "HDFC Bank", false);
        assertEquals("Pay \u20B9500.00", action(view, R.id.rvAllBanks, "HDFC Bank"));
    }

    @Test
    public void aBankEmiOptionOpensItsTenuresAnotherOpensTheEmiOptions() throws Exception {
        // Builds an EMI mode whose credit card option holds one bank marked bankOption, with
        // tenures of 3 and 6 months. The mode is appended to the merchant before the checkout
        // opens.
        JSONArray tenures = new JSONArray().put(new JSONObject().put("name", "3 months").put("code", "HDFC3").put("months", 3))
                .put(new JSONObject().put("name", "6 months").put("code", "HDFC6").put("months", 6));
        JSONObject bank = new JSONObject().put("name", "HDFC Bank").put("code", "HDFCEMI").put("bankOption", true).put("options", tenures);
        JSONObject creditCards = new JSONObject().put("name", "Credit card EMI").put("code", "CCEMI").put("options", new JSONArray().put(bank));
        merchant.getJSONArray("paymentModes").put(new JSONObject().put("name", "EMI").put("type", "EMI").put("options", new JSONArray().put(creditCards)));
        View view = harness.openMode("EMI").requireView();
        tapRow(view, R.id.rvAllBanks, "Credit card EMI", false);
        View banks = harness.screen().requireView();
        assertEquals(Arrays.asList("HDFC Bank"), rows(banks, R.id.rvAllBanks));
        tapRow(banks, R.id.rvAllBanks, "HDFC Bank", false);
        // Picking the bank opens the card form. Its arguments mark it as started from EMI and
        // carry the bank option with both tenures.
        Fragment card = harness.screen();
        assertTrue(card instanceof AddCardFragment);
        assertEquals("EMI", card.requireArguments().getString("initiated_from"));
        PaymentOption option = card.requireArguments().getParcelable("paymentOption");
        assertEquals("HDFC Bank", option.getBankName());
        assertEquals(2, option.getOptionList().size());
    }

    /**
     * Tapping the fourth bank opens a tagged verification sheet prefilled with the registered
     * number. Proceed stays off until a lookup succeeds.
     */
    private View verificationSheet() throws Exception {
        tapRow(banks(), R.id.rvAllBanks, "Twid", false);
        View sheet = harness.sheet("VerificationBottomSheet");
        assertEquals("9876543210", ((TextView) sheet.findViewById(R.id.etPhoneAndUPI)).getText().toString());
        assertFalse(sheet.findViewById(R.id.btnProceedToPay).isEnabled());
        return sheet;
    }

    @Test
    public void aBankAskingForThePhoneVerifiesItAndProceedPays() throws Exception {
        View sheet = verificationSheet();
        tap(sheet.findViewById(R.id.tvVerifyBtn));
        waitFor(() -> sheet.findViewById(R.id.btnProceedToPay).isEnabled());
        // After a successful lookup, the ten digits show as two groups of five joined by a hyphen.
        assertEquals("98765-43210", ((TextView) sheet.findViewById(R.id.tvPhoneAndUPI)).getText().toString());
        tap(sheet.findViewById(R.id.btnProceedToPay));
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("success ") && harness.results.get(0).contains("\"bankcode\":\"TWID\""));
    }

    @Test
    public void aShortOrUnknownPhoneIsNotVerifiedAndProceedStaysOff() throws Exception {
        View sheet = verificationSheet();
        TextView phone = sheet.findViewById(R.id.etPhoneAndUPI);
        // Five digits keep verify off. Ten digits turn it on even for a number with no registered
        // account, and that number's lookup shows the no-account error and leaves proceed off.
        phone.setText("98765");
        assertFalse(sheet.findViewById(R.id.tvVerifyBtn).isEnabled());
        phone.setText("9123456789");
        assertTrue(sheet.findViewById(R.id.tvVerifyBtn).isEnabled());
        tap(sheet.findViewById(R.id.tvVerifyBtn));
        // (the error shows until the field takes focus again, which it does at once here, out of touch mode)
        waitFor(() -> ((TextView) sheet.findViewById(R.id.tvErrorPhoneNumber)).length() > 0);
        assertEquals("No account found for 9123456789", ((TextView) sheet.findViewById(R.id.tvErrorPhoneNumber)).getText().toString());
        assertFalse(sheet.findViewById(R.id.btnProceedToPay).isEnabled());
    }

    @Test
    public void aPresetUpiIdShowsAndMustMatchThePatternBeforeItsHolderIsShown() throws Exception {
        // Registers a UPI ID so its lookup finds a holder.
        harness.routes.account("asha@okhdfc", "Asha Rao");
        banks();
        // The sheet is built by hand with a preset UPI ID after banks() has opened the checkout.
        // Its listener is SdkUiInitializer.apiLayer cast to the verification listener, so verify
        // goes through the same lookups as the bank sheet.
        VerificationBottomSheet.PhoneUpiVerificationBuilder builder =
                new VerificationBottomSheet.PhoneUpiVerificationBuilder(harness.controller.get().getSupportFragmentManager(), "UpiSheet");
        builder.upiId = "asha@okhdfc";
        builder.verificationListener = (BottomSheetVerificationListener) SdkUiInitializer.apiLayer;
        builder.build().show();
        View sheet = harness.sheet("UpiSheet");
        TextView input = sheet.findViewById(R.id.etPhoneAndUPI);
        assertEquals("asha@okhdfc", input.getText().toString());
        assertTrue(sheet.findViewById(R.id.tvVerifyBtn).isEnabled());
        // An ID with nothing after the @ turns verify off. Restoring the full ID and verifying
        // shows the holder name and the ID.
        input.setText("asha@");
        assertFalse(sheet.findViewById(R.id.tvVerifyBtn).isEnabled());
        input.setText("asha@okhdfc");
        tap(sheet.findViewById(R.id.tvVerifyBtn));
        waitFor(() -> sheet.findViewById(R.id.btnProceedToPay).isEnabled());
        assertEquals("Asha Rao", ((TextView) sheet.findViewById(R.id.tvUpiName)).getText().toString());
        assertEquals("asha@okhdfc", ((TextView) sheet.findViewById(R.id.tvPhoneAndUPI)).getText().toString());
    }
}
