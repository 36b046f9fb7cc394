/*
 * Robolectric tests of the UPI entry screen. Before each test the merchant gets a UPI mode and a
 * net banking mode, and both a phone number and a UPI ID are registered to one holder; the harness
 * is closed after each test. upiScreen() opens the UPI mode, checks its header label and taps the
 * header to reach the wallet fragment. The tests cover verifying and paying with an offer dropped,
 * the view model's observers across the offer list, input validation with a failing lookup, and
 * filling an empty phone field from the hint picker.
 */
package com.payu.ui;

import static launch.CheckoutHarness.shown;
import static launch.CheckoutHarness.tap;
import static launch.CheckoutHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.credentials.Credential;
import com.payu.base.models.DiscountDetailsOfOffers;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.ui.view.fragments.WalletFragment;
import com.payu.ui.viewmodel.WalletViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import launch.CheckoutHarness;

/** The UPI screen, reached from the checkout's start through the UPI list's header. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final CheckoutHarness harness = new CheckoutHarness("merchantKey", "500.00");

    @Before
    public void merchant() throws Exception {
        // Registering both the phone and the UPI ID lets verification succeed for either kind of
        // input.
        harness.routes.merchant("merchantKey", CheckoutHarness.merchant(harness.salt, "UPI:UPI,UPI ID=UPI;NB:Net Banking,HDFC Bank=HDFB", ""))
                .account("9876543210", "Asha Rao").account("asha@okhdfc", "Asha Rao");
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /**
     * Also checks the header label before tapping, so a wrong screen fails here rather than in a
     * later lookup.
     */
    private View upiScreen() throws Exception {
        View banks = harness.openMode("UPI").requireView();
        assertEquals("Pay by UPI ID", ((TextView) banks.findViewById(R.id.tvAccessSavedOption)).getText().toString());
        tap(banks.findViewById(R.id.rlHeaderAddNewCard));
        Fragment wallet = harness.screen();
        assertTrue(wallet instanceof WalletFragment);
        return wallet.requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiesThePrefilledNumberAndPaysWithoutAnOfferThatDoesNotApply() throws Exception {
        harness.config.setOffers(new ArrayList<>(Arrays.asList(new OfferInfo("OFF50", "50 off", null, "INSTANT", new DiscountDetailsOfOffers(50.0)))));
        View view = upiScreen();
        assertEquals("UPI ID", text(view, R.id.tvPhoneNumberLabel));
        // The field is prefilled from params with the registered number. Pay stays off until that
        // number is verified.
        assertEquals("9876543210", text(view, R.id.etPhone));
        assertTrue(shown(view.findViewById(R.id.changeOfferOption)));
        assertTrue(shown(view.findViewById(R.id.tvOfferAppliedView)));
        assertFalse(view.findViewById(R.id.btnPay).isEnabled());
        tap(view.findViewById(R.id.tvVerifyNumber));
        waitFor(() -> shown(view.findViewById(R.id.ivVerified)));
        assertEquals("Asha Rao", text(view, R.id.tvVerifiedText));
        tap(view.findViewById(R.id.btnPay));
        // Paying drops the instant offer: InternalConfig.INSTANCE no longer holds it, and the
        // change-offer row is hidden.
        assertNull(InternalConfig.INSTANCE.getOfferInfo());
        assertFalse(shown(view.findViewById(R.id.changeOfferOption)));
        waitFor(() -> !harness.results.isEmpty());
        assertTrue(harness.results.get(0), harness.results.get(0).startsWith("success ") && harness.results.get(0).contains("\"mode\":\"UPI\""));
    }

    @Test
    public void underTheOfferListTheScreenKeepsNoObserversAndGetsThemBack() throws Exception {
        harness.config.setOffers(new ArrayList<>(Arrays.asList(new OfferInfo("OFF50", "50 off", null, "INSTANT", new DiscountDetailsOfOffers(50.0)))));
        View view = upiScreen();
        // Using the screen fragment as owner gives the same WalletViewModel instance the screen
        // observes.
        WalletViewModel model = new ViewModelProvider(harness.screen()).get(WalletViewModel.class);
        // While the offer list covers the screen, the phone text has no observers. Popping back to
        // the screen gives it an observer again.
        tap(view.findViewById(R.id.changeOfferButton));
        assertFalse(harness.screen() instanceof WalletFragment);
        assertFalse(model.getPhoneNumberText().hasObservers());
        harness.controller.get().getSupportFragmentManager().popBackStackImmediate();
        assertTrue(model.getPhoneNumberText().hasObservers());
    }

    @Test
    public void shortNumbersAndMalformedOrUnknownUpiIdsAreRefused() throws Exception {
        View view = upiScreen();
        TextView input = view.findViewById(R.id.etPhone);
        View verify = view.findViewById(R.id.tvVerifyNumber);
        // Five digits and an ID ending at the @ both keep verify off, while a complete UPI ID
        // turns it on.
        input.setText("98765");
        assertFalse(verify.isEnabled());
        input.setText("asha@");
        assertFalse(verify.isEnabled());
        input.setText("asha@okhdfc");
        assertTrue(verify.isEnabled());
        // A well-formed but unregistered ID still runs the lookup. The lookup puts the no-account
        // message in the verified text, hides the tick, keeps verify visible and leaves pay off.
        input.setText("wrong@okaxis");
        tap(verify);
        waitFor(() -> shown(view.findViewById(R.id.tvVerifiedText)));
        assertEquals("No account found for wrong@okaxis", text(view, R.id.tvVerifiedText));
        assertFalse(shown(view.findViewById(R.id.ivVerified)));
        assertTrue(shown(verify));
        assertFalse(view.findViewById(R.id.btnPay).isEnabled());
    }

    @Test
    public void theHintPickerFillsAnEmptyPhoneField() throws Exception {
        // With the phone cleared, opening the screen requests the hint picker. The test reads that
        // request to learn its request code.
        harness.params.setPhone("");
        View view = upiScreen();
        ShadowActivity.IntentSenderRequest hint = shadowOf(harness.controller.get()).getLastIntentSenderRequest();
        assertNotNull(hint);
        // The picked credential carries the number with a leading country prefix.
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876543210").build());
        shadowOf(harness.controller.get()).callOnActivityResult(hint.requestCode, Activity.RESULT_OK, picked);
        // Idling the main looper runs the work posted by the result. The field then holds the ten
        // digits without the prefix, and verify is enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9876543210", text(view, R.id.etPhone));
        assertTrue(view.findViewById(R.id.tvVerifyNumber).isEnabled());
    }
}
