/*
 * Robolectric tests that drive the mandate account form reached through net banking. Before each
 * test the merchant route gets a net banking mode with two banks, and the params get monthly SI
 * details for 500; after each test the harness is closed. form() reaches the form by selecting the
 * first bank and pressing its pay action. fill() completes every field in order so that the pay
 * button turns on. The tests build on these to check paying, validation on blur, the offline
 * message and offer handling.
 */
package com.payu.ui;

import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.tapRow;
import static launch.CheckoutHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.OfferInfo;
import com.payu.paymentparamhelper.SiDetails;
import com.payu.paymentparamhelper.SiParams;
import com.payu.ui.view.fragments.AddNetBankingDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import launch.CheckoutHarness;

/** The bank-account mandate form, which a net banking payment with standing instructions opens. */
@RunWith(RobolectricTestRunner.class)
public class MandateTest {
    private final CheckoutHarness harness = new CheckoutHarness("merchantKey", "500.00");

    @Before
    public void merchant() throws Exception {
        harness.routes.merchant("merchantKey", CheckoutHarness.merchant(harness.salt, "NB:Net Banking,HDFC Bank=HDFB,ICICI Bank=ICIC", ""));
        SiDetails si = new SiDetails();
        si.setBillingAmount("500");
        si.setBillingCycle("MONTHLY");
        si.setBillingInterval(1);
        harness.params.setSiParams(new SiParams());
        harness.params.getSiParams().setSiDetails(si);
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /**
     * The first tapRow with false only selects the bank row. The second, with true, presses its
     * pay action, which here opens the form instead of paying.
     */
    private View form() throws Exception {
        View banks = harness.openMode("Net Banking").requireView();
        tapRow(banks, R.id.rvAllBanks, "HDFC Bank", false);
        tapRow(banks, R.id.rvAllBanks, "HDFC Bank", true);
        assertTrue(harness.screen() instanceof AddNetBankingDetailsFragment);
        return harness.screen().requireView();
    }

    /**
     * Focus is taken before the text is set, so the field that held focus loses it; the blur
     * checks in the validation test depend on this. The field is returned so callers can read what
     * its input filters kept.
     */
    private static EditText type(View view, int id, String text) {
        EditText field = view.findViewById(id);
        field.requestFocus();
        field.setText(text);
        return field;
    }

    private View fill() throws Exception {
        View view = form();
        type(view, R.id.et_account_number, "123456789012");
        type(view, R.id.et_account_holder_name, "Asha Rao");
        // The code is typed in lower case and the field shows it upper-cased.
        assertEquals("HDFC0001234", type(view, R.id.etIfsc, "hdfc0001234").getText().toString());
        // Tapping the account type opens a tagged bottom sheet. Checking its first radio writes
        // Savings into the field and closes the sheet, as the next two asserts show.
        tap(view.findViewById(R.id.et_account_type));
        RadioGroup types = harness.sheet("AccountType_Bottom_Sheet_Tag").findViewById(R.id.rg_account_type);
        types.check(types.getChildAt(0).getId());
        assertEquals("Savings", ((TextView) view.findViewById(R.id.et_account_type)).getText().toString());
        assertNull(harness.sheet("AccountType_Bottom_Sheet_Tag"));
        // With the account type set but no verification mode chosen, pay is still off. Picking net
        // banking verification below is the last step that turns it on.
        assertFalse(view.findViewById(R.id.btnPay).isEnabled());
        tap(view.findViewById(R.id.et_verification_mode));
        tap(harness.sheet("VerificationMode_Bottom_Sheet_Tag").findViewById(R.id.rb_net_banking));
        return view;
    }

    @Test
    public void aMandatePaymentOpensTheAccountFormWhichPaysOnceAllIsValid() throws Exception {
        View view = fill();
        assertTrue(view.findViewById(R.id.btnPay).isEnabled());
        tap(view.findViewById(R.id.btnPay));
        // The payment completes asynchronously, so the test polls until the harness records a
        // result.
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("success ") && harness.results.get(0).contains("\"bankcode\":\"HDFB\""));
    }

    @Test
    public void ifscIsCappedInUpperCaseAndAnInvalidOneOrShortAccountShowsItsErrorOnBlur() throws Exception {
        View view = form();
        // Twelve characters are typed but the field keeps only the first eleven.
        assertEquals("HDFC0001234", type(view, R.id.etIfsc, "hdfc00012345").getText().toString());
        type(view, R.id.etIfsc, "HDFC123");
        assertFalse(shown(view.findViewById(R.id.tvIfscError)));
        // Typing here moves focus off the IFSC field, so its error shows now. This field's own
        // min-length error stays hidden while it still has focus.
        type(view, R.id.et_account_number, "12345678");
        assertEquals("Invalid IFSC code", ((TextView) view.findViewById(R.id.tvIfscError)).getText().toString());
        assertTrue(shown(view.findViewById(R.id.tvIfscError)));
        assertFalse(shown(view.findViewById(R.id.tvAccountNumberMinLengthError)));
        // Refocusing IFSC blurs the eight-digit account number, which raises its error, and the
        // valid code hides the IFSC error.
        type(view, R.id.etIfsc, "HDFC0001234");
        assertFalse(shown(view.findViewById(R.id.tvIfscError)));
        assertTrue(shown(view.findViewById(R.id.tvAccountNumberMinLengthError)));
    }

    @Test
    public void offlinePayShowsTheNoInternetMessage() throws Exception {
        View view = fill();
        // Clearing the shadowed active network makes the device look offline, so pay shows a
        // snackbar and records no result.
        shadowOf((ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(view.findViewById(R.id.btnPay));
        TextView message = harness.controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet connection", message.getText().toString());
        assertTrue(harness.results.isEmpty());
    }

    @Test
    public void theFormBackFromTheOfferListOpensOneSheetPerTap() throws Exception {
        harness.config.setOffers(new ArrayList<>(Arrays.asList(new OfferInfo("CB5", "5% cashback", null, "CASHBACK", new DiscountDetailsOfOffers(25.0)))));
        tap(form().findViewById(R.id.changeOfferButton));
        assertFalse(harness.screen() instanceof AddNetBankingDetailsFragment);
        // Popping the back stack returns to the form, and its view is fetched again through
        // harness.screen() rather than reused.
        harness.controller.get().getSupportFragmentManager().popBackStackImmediate();
        tap(harness.screen().requireView().findViewById(R.id.et_account_type));
        assertEquals(1, harness.controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "AccountType_Bottom_Sheet_Tag".equals(fragment.getTag())).count());
    }

    @Test
    public void aCashbackOfferLeavesTheMandateAmount() throws Exception {
        harness.config.setOffers(new ArrayList<>(Arrays.asList(new OfferInfo("CB5", "5% cashback", null, "CASHBACK", new DiscountDetailsOfOffers(25.0)))));
        form();
        // The 25.0 cashback is not taken off, so the view model still asks for the full 500.0.
        assertEquals(500.0, harness.controller.get().getViewModel().getAmountToPay(), 0.001);
    }
}
