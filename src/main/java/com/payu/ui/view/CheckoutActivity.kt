package com.payu.ui.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.VerificationBottomSheet
import com.payu.ui.view.fragments.CheckoutPaymentOptionsFragment
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.Event
import java.lang.ref.WeakReference

/**
 * The checkout's host: shows the payment-options screen and carries out what EmiSharedViewModel
 * asks: the next screen, over the current one or in its place, and the sheets.
 */
class CheckoutActivity : AppCompatActivity(), RoundedCornerBottomSheet.OnBottomSheetListener {

    var viewModel: EmiSharedViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the API layer nothing can be paid, so the screen closes at once.
        if (SdkUiInitializer.apiLayer == null) {
            finish()
            return
        }
        // Set before any screen is shown, so the API layer can reach this checkout.
        current = WeakReference(this)
        setContentView(R.layout.ui_checkout_activity)
        val model = ViewModelProvider(this)[EmiSharedViewModel::class.java]
        viewModel = model
        model.fragmentEvent.observe(this) { (fragment, tag, overCurrent) ->
            supportFragmentManager.beginTransaction().apply {
                // Either way the step goes on the back stack, so Back returns to the screen before
                // it; add keeps that screen underneath.
                if (overCurrent) add(R.id.flCheckoutContainer, fragment, tag) else replace(R.id.flCheckoutContainer, fragment, tag)
            }.addToBackStack(tag).commit()
        }
        // The verification layout gets its own sheet; any other layout is shown plainly and wired
        // in getInflatedView.
        model.showBottomSheet.observe(this) { (layout, _) ->
            if (layout == R.layout.bnpl_bottom_sheet_layout) showVerificationSheet()
            else RoundedCornerBottomSheet.newInstance(layout, this).show(supportFragmentManager, "CheckoutBottomSheet")
        }
        // Only on first creation; after recreation the fragment manager restores the screens.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.flCheckoutContainer, CheckoutPaymentOptionsFragment()).commit()
        }
    }

    /** The saved-options sheets: "logout" logs the user out, any close button closes. */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        view.findViewById<View>(R.id.btnGvLogout)?.setOnClickListener {
            bottomSheet.dismiss()
            viewModel?.onGlobalVaultLogoutClicked()
        }
        view.findViewById<View>(R.id.btnGvSheetClose)?.setOnClickListener { bottomSheet.dismiss() }
    }

    override fun handleBottomSheetClose() {}

    /** The payer's phone, checked with the gateway by the API layer; Proceed goes on to pay. */
    private fun showVerificationSheet() {
        VerificationBottomSheet.PhoneUpiVerificationBuilder(supportFragmentManager, "VerificationBottomSheet").apply {
            savedPhoneNumber = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone.orEmpty()
            isPhoneMode = true
            // The sheet starts unverified.
            verificationState.value = false
            verificationListener = SdkUiInitializer.apiLayer as? BottomSheetVerificationListener
            setProceedClickListener { viewModel?.makePaymentEvent?.value = Event() }
        }.build().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only while it still points here, so a newer checkout is kept.
        if (current?.get() == this) current = null
    }

    companion object {
        /** The checkout showing now, for the API layer to hand it the next step or close it. */
        var current: WeakReference<CheckoutActivity>? = null
    }
}
