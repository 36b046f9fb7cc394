/*
 * Shows a wallet payment screen with a phone number field, a verify action, a pay button, offer
 * details and a consent line. onCreateView inflates the layout and binds the views. It then gets
 * an activity-scoped EmiSharedViewModel and a fragment-scoped WalletViewModel, and registers
 * observers that pass each LiveData value to a companion helper, which updates one part of the
 * screen. Clicks and focus changes flow back into the view models. The pay button either pays at
 * once or first validates a selected offer through the API layer, with payment then continuing in
 * onValidateOfferResponse. An observed flag starts the phone hint picker, and onActivityResult
 * hands the chosen number back to WalletViewModel.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.WalletViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The fragment is itself the click, focus and offer-validation listener, so one instance is set on
 * the verify, pay and change-offer views and the phone field, and is passed to
 * validateOfferDetails.
 */
class WalletFragment : Fragment(),
    View.OnClickListener,
    View.OnFocusChangeListener,
    OnValidateOfferListener {

    /**
     * Set in onCreateView only while the activity is neither finishing nor destroyed, so it can
     * stay null; most uses are safe calls, but updateOffersList forces it non-null.
     */
    @JvmField var viewModel: WalletViewModel? = null
    private var walletNameView: TextView? = null
    private var phoneLabel: TextView? = null
    private var verifyNumberView: TextView? = null
    private var verifiedTextView: TextView? = null
    private var footerWalletNameView: TextView? = null
    private var payButton: Button? = null
    @JvmField var phoneNumberLayout: RelativeLayout? = null
    private var footerLayout: LinearLayout? = null
    private var walletImage: ImageView? = null
    @JvmField var phoneEditText: EditText? = null
    private var verifyProgressBar: ProgressBar? = null
    private var verifiedImage: ImageView? = null
    private var siSummaryTitleLayout: RelativeLayout? = null
    private var siSummaryTitleView: TextView? = null
    private var changeOfferButton: TextView? = null
    private var offerTitleView: TextView? = null
    private var offerDetailsView: TextView? = null
    private var paymentViewModel: EmiSharedViewModel? = null
    private var changeOfferLayout: RelativeLayout? = null
    private var offerAppliedView: TextView? = null
    private var gpayMessageLayout: RelativeLayout? = null
    /**
     * Passed to startIntentSenderForResult and matched in onActivityResult, so only the hint
     * picker's result is handled there.
     */
    private val hintRequestCode = 1000
    private var offersRecyclerView: RecyclerView? = null
    @JvmField var previousPhoneText: String? = ""
    /**
     * elapsedRealtime of the last accepted pay click; starting at 0 lets the first click pass
     * unless the device booted under a second earlier.
     */
    private var lastClickTime: Long = 0
    private var consentText: TextView? = null
    /**
     * Assigned only in updateOfferAppliedVisibility when the applied flag is true; while it is
     * null the pay click treats the offer as unavailable.
     */
    private var bankCode: String? = null
    /**
     * Filled from the view model in onCreateView for the first HorizontalAdapter; updateOffersList
     * later builds its adapter from updatedOfferList instead.
     */
    private var offerList: ArrayList<String> = arrayListOf()
    /**
     * Read from the arguments in onCreate and handed to the view model factory through the extras
     * map; every read of its fields is optional-chained.
     */
    private var paymentModel: PaymentModel? = null

    /**
     * Reads both view models, so it must run after they are assigned in onCreateView; observers
     * that cast with as Boolean or as Int expect a non-null value of that type.
     */
    private fun observeViewModel() {
        // Every observer here uses viewLifecycleOwner, so it is bound to the current view only and a
        // recreated view does not add to the observers of the one before it.
        viewModel?.phoneNumberText?.observe(viewLifecycleOwner) { value ->
            setPhoneNumberText(
                this,
                value
            )
        }
        viewModel?.walletName?.observe(viewLifecycleOwner) { value -> setWalletName(this, value) }
        viewModel?.footerWalletName?.observe(viewLifecycleOwner) { value -> setFooterWalletName(this, value) }
        viewModel?.phoneLabelText?.observe(viewLifecycleOwner) { value -> setPhoneLabel(this, value) }
        viewModel?.footerVisible?.observe(viewLifecycleOwner) { value: Any? ->
            setFooterVisible(this, value as Boolean)
        }
        viewModel?.walletImageDetails?.observe(
            viewLifecycleOwner
        ) { value -> setWalletImage(this, value) }
        viewModel?.phoneInputType?.observe(viewLifecycleOwner) { value: Any? -> setPhoneInputType(this, value as Int) }
        // Besides enabling the pay button, this switches the offer label between its applied and
        // plain text and background.
        viewModel?.payButtonEnabled?.observe(viewLifecycleOwner) { value: Any? -> updateOfferButtonState(this, value as Boolean) }
        viewModel?.verifyEnabled?.observe(viewLifecycleOwner) { value: Any? -> setVerifyEnabled(this, value as Boolean) }
        viewModel?.verifyProgressVisible?.observe(viewLifecycleOwner) { value: Any? -> setProgressVisible(this, value as Boolean) }
        viewModel?.verifiedImageVisible?.observe(viewLifecycleOwner) { value: Any? -> setVerifiedImageVisible(this, value as Boolean) }
        viewModel?.verifyVisible?.observe(viewLifecycleOwner) { value: Any? -> setVerifyVisible(this, value as Boolean) }
        // The posted value may be a String or an Int; updatePhoneStroke chooses the stroke source
        // by that type.
        viewModel?.phoneStrokeColor?.observe(viewLifecycleOwner) { value: Any? -> updatePhoneStroke(this, value) }
        // A true value starts the hint picker only if one is not already showing.
        viewModel?.showHintPicker?.observe(viewLifecycleOwner) { value: Any? -> showHintPickerIfNeeded(this, value as Boolean) }
        viewModel?.verifiedText?.observe(viewLifecycleOwner) { value -> setVerifiedText(this, value) }
        viewModel?.verifiedTextColor?.observe(viewLifecycleOwner) { value: Any? -> setVerifiedTextColor(this, value as Int) }
        viewModel?.hideKeyboard?.observe(viewLifecycleOwner) { value: Any? -> toggleKeyboard(this, value as Boolean) }
        viewModel?.verifiedTextVisible?.observe(viewLifecycleOwner) { value: Any? -> setVerifiedTextVisible(this, value as Boolean) }
        viewModel?.gpayMessageVisible?.observe(viewLifecycleOwner) { value: Any? -> setGpayMessageVisible(this, value as Boolean) }
        viewModel?.phoneNumber?.observe(viewLifecycleOwner) { value -> setPhoneNumber(this, value) }
        viewModel?.phoneMaxLength?.observe(viewLifecycleOwner) { value: Any? -> setPhoneMaxLength(this, value as Int) }
        viewModel?.consentVisible?.observe(viewLifecycleOwner) { value: Any? -> setConsentVisible(this, value as Boolean) }
        viewModel?.consentText?.observe(viewLifecycleOwner) { value -> setConsentText(this, value) }
        viewModel?.consentTextColor?.observe(viewLifecycleOwner) { value: Any? ->
            setConsentTextColor(
                this,
                value as Int
            )
        }
        viewModel?.siSummaryTitle?.observe(viewLifecycleOwner) { value ->
            showSiSummaryTitle(
                this,
                value
            )
        }
        viewModel?.shakeVerifiedText?.observe(viewLifecycleOwner) { value: Any? -> shakeVerifiedText(this, value as Boolean) }
        viewModel?.offerListVisible?.observe(viewLifecycleOwner) { value: Any? -> updateOffersList(this, value as Boolean) }
        // Negative positions are ignored by setPhoneCursor, so the view model can post -1 to leave
        // the cursor alone.
        viewModel?.phoneCursorPosition?.observe(viewLifecycleOwner) { value: Any? -> setPhoneCursor(this, value as Int) }
        // The value is forced to non-null here, so a null posted to showOffer throws
        // instead of hiding the layout.
        paymentViewModel?.showOffer?.observe(viewLifecycleOwner) { value: Any? ->
            updateOfferDetails(
                this,
                (value as Boolean?)!!
            )
        }
        // Any non-null event pays with the current phone text; the event's content is not read.
        paymentViewModel?.makePaymentEvent?.observe(viewLifecycleOwner) { value -> onMakePaymentEvent(this, value) }
        paymentViewModel?.offerAppliedVisible?.observe(viewLifecycleOwner) { value: Any? ->
            updateOfferAppliedVisibility(this, value as Boolean)
        }
        // Each emission shows the error snackbar while the activity is alive, whatever the posted
        // value.
        viewModel?.paymentOptionError?.observe(viewLifecycleOwner) { value: Any? ->
            showPaymentOptionError(this, value as Boolean)
        }
    }

    /**
     * Needs an attached context; the NetworkManager receiver is registered with the application
     * context, so it does not hold this fragment's activity.
     */
    private fun showNoInternetSnackBar() {
        NetworkManager.registerReceiver(context!!.applicationContext)
        ViewUtils.showSnackBar(
            context!!.resources.getString(R.string.payu_no_internet_connection),
            R.drawable.payu_no_internet,
            activity
        )
    }

    private fun showHintPicker() {
        // The picker is started only while hintPickerShown is false. The flag is set once it is
        // launched and cleared in onActivityResult, so only then can another showHintPicker event
        // open it again.
        if (viewModel != null && !viewModel!!.hintPickerShown) {
            // Nothing happens while the fragment is detached.
            context?.let {
                val hintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()

                val credentialsClient = Credentials.getClient(
                    it,
                    CredentialsOptions.Builder()
                        .forceEnableSaveDialog()
                        .build()
                )

                val intent = credentialsClient.getHintPickerIntent(hintRequest)
                try {
                    // Started from the fragment rather than the activity, so the result comes back
                    // to this fragment's onActivityResult with hintRequestCode.
                    startIntentSenderForResult(
                        intent.intentSender,
                        hintRequestCode,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                    // Set only after the launch succeeds, so a SendIntentException leaves the flag
                    // false and a later event can try again.
                    viewModel?.hintPickerShown = true
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == hintRequestCode) {
            // Cleared for every result of this request, whether a number was chosen or not.
            viewModel?.hintPickerShown = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)

                // A credential whose id is empty is dropped and nothing else happens.
                if (credential != null && credential.id.isNotEmpty()) {
                    viewModel?.onPhoneNumberSelected(credential.id)
                }
            } else {
                // On cancel or missing data, the in-progress flag is cleared and false is posted
                // to hideKeyboard, which toggleKeyboard turns into showing the soft keyboard.
                viewModel?.hintPickerInProgress = false
                viewModel?.hideKeyboard?.value = false
            }
        }
    }

    /**
     * Dispatches on view id; clicks on any other view are ignored.
     */
    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.tvVerifyNumber -> {

                phoneNumberLayout?.requestFocus()

                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                    // Verification runs only when the internet check passes, and it uses the text
                    // currently in the field, not a cached number.
                    viewModel?.verifyPhoneNumber(phoneEditText?.text.toString())
                } else {
                    showNoInternetSnackBar()
                }
            }

            R.id.btnPay -> {
                // Debounces at 1000 ms, and only accepted clicks update lastClickTime: clicks at
                // 5000 and 5600 leave a gap of 600, so the second is dropped; a click at 6100 is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }

                lastClickTime = SystemClock.elapsedRealtime()

                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                    // The analytics event is logged before the offer check, so it is recorded even
                    // when validation later stops the payment.
                    viewModel?.let {
                        val paymentOption = it.paymentOption
                        activity?.let { activity ->
                            if (paymentOption != null && !activity.isFinishing) {
                                AnalyticsUtils.logMakePaymentEvent(
                                    activity.applicationContext,
                                    paymentOption,
                                    "L3 " + paymentOption.paymentType,
                                    "New VPA"
                                )
                            }
                        }
                    }

                    if (Utils.isOfferSelected()) {
                        // True only when bankCode and the payment type are both non-null and
                        // Utils.isOfferAvailable returns true; the == true comparison turns a null
                        // result into false.
                        val offerAvailable =
                            bankCode != null &&
                                paymentModel?.paymentOption?.paymentType?.let { paymentType ->
                                    bankCode?.let { bankCode ->
                                        Utils.isOfferAvailable(bankCode, paymentType)
                                    }
                                } == true

                        // For UPI or an unavailable offer, the shared model is told validation
                        // failed and no payment starts here.
                        if (!offerAvailable || paymentModel?.paymentOption?.paymentType == PaymentType.UPI) {
                            paymentViewModel?.onOfferValidated(false)
                        } else {
                            // If no category matches the payment type, or the API layer is absent,
                            // the click returns and nothing further happens.
                            val category =
                                Utils.getCategoryForOffer(
                                    paymentModel?.paymentOption?.paymentType?.name
                                ) ?: return
                            val apiLayer = SdkUiInitializer.apiLayer ?: return
                            // The fragment is passed as the listener, so payment continues in
                            // onValidateOfferResponse once the result arrives.
                            apiLayer.validateOfferDetails(category, null, bankCode, null, this)
                        }

                    } else {
                        // With no offer selected, payment starts directly with the current phone
                        // text.
                        viewModel?.makePayment(phoneEditText?.text.toString())
                    }
                } else {
                    showNoInternetSnackBar()
                }
            }

            R.id.changeOfferButton -> {
                // MultipleClickHandler decides whether this tap goes through, so rapid repeat taps
                // do not reach the shared model.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    paymentViewModel?.onChangeOfferClicked()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, which relies on paymentModel for the amount update, the view
        // model extras and the screen name.
        arguments?.let {
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    /**
     * The order matters: views are bound and listeners set, the shared view model is fetched,
     * amounts are updated, WalletViewModel is created, and only then are observers registered and
     * the offers list set up.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)

        walletNameView = view.findViewById(R.id.tvWalletName)
        phoneLabel = view.findViewById(R.id.tvPhoneNumberLabel)
        verifyNumberView = view.findViewById(R.id.tvVerifyNumber)
        verifiedTextView = view.findViewById(R.id.tvVerifiedText)
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView)
        footerWalletNameView = view.findViewById(R.id.tvFooterWalletName)
        payButton = view.findViewById(R.id.btnPay)
        footerLayout = view.findViewById(R.id.llWalletFooter)
        walletImage = view.findViewById(R.id.ivWallet)
        val saveWalletSwitch = view.findViewById<SwitchCompat>(R.id.switchSaveWallet)
        verifyProgressBar = view.findViewById(R.id.pbVerify)
        verifiedImage = view.findViewById(R.id.ivVerified)
        phoneNumberLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneEditText = view.findViewById(R.id.etPhone)
        // Prefills the field from the payment params; a null phone leaves the field empty.
        phoneEditText?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        siSummaryTitleView = view.findViewById(R.id.tv_si_summary_title)
        val verifyNumberLayout = view.findViewById<RelativeLayout>(R.id.rlVerifyNumber)
        siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitleView = view.findViewById(R.id.tvOfferTitle)
        offerDetailsView = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        changeOfferButton?.setOnClickListener(this)
        phoneEditText?.onFocusChangeListener = this
        verifyNumberView?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessageLayout = view.findViewById(R.id.rlGpayMessage)
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        phoneEditText?.addTextChangedListener(InputTextWatcher(this))
        consentText = view.findViewById(R.id.tv_consent_text)

        // The shared model is scoped to the activity, so the same instance is shared with other
        // fragments of that activity; without an activity the view cannot be built and this
        // throws.
        activity?.let {
            paymentViewModel = ViewModelProvider(it).get(
                EmiSharedViewModel::class.java
            )
        } ?: throw Exception("Invalid Activity")

        if (InternalConfig.offerInfo?.discountDetailsOfOffers?.discount != null &&
                        InternalConfig.offerInfo?.offerType != "CASHBACK"
                ) {
                        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(
                                InternalConfig.offerInfo?.discountDetailsOfOffers?.discount!!
                        )
                        paymentViewModel?.updateAmountDetails(amount, paymentModel?.paymentOption?.additionalCharge, paymentModel?.paymentOption?.gst, isOfferApplied = true)
                    } else {
                        // Without a discount, only the option's additional charge and GST are
                        // passed, leaving the other parameters at their defaults.
                        paymentViewModel?.updateAmountDetails(additionalCharge = paymentModel?.paymentOption?.additionalCharge, gst = paymentModel?.paymentOption?.gst)
                    }

        val extras: MutableMap<String, Any?> = HashMap()
        extras["paymentModel"] = paymentModel
        // If the activity is finishing or destroyed, viewModel stays null and every viewModel?.
        // call below, including its observers, is skipped.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            viewModel = ViewModelProvider(
                this,
                ViewModelFactory(it.application, extras)
            ).get<WalletViewModel>(WalletViewModel::class.java)
        }
        paymentViewModel?.setScreenName("L3 " + paymentModel?.paymentOption?.paymentType)
        phoneEditText?.requestFocus()
        // Sent directly as well as through the focus listener, so the view model gets the focused
        // state even when requestFocus does not change focus.
        viewModel?.onPhoneFocusChanged(true)
        observeViewModel()

        // The list starts hidden with the initial offerList; updateOffersList shows it later with
        // a new adapter.
        viewModel?.let {
            offerList = it.offerList

            offersRecyclerView = view.findViewById(R.id.list)
            offersRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            offersRecyclerView?.adapter = HorizontalAdapter(offerList, it)
            offersRecyclerView?.visibility = View.GONE
        }

        return view
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Only the phone field has this listener, but the id check keeps other views from changing
        // the view model's focus state.
        if (view?.id == R.id.etPhone) {
            viewModel?.onPhoneFocusChanged(hasFocus)
        }
    }

    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        // A null response or isValid true pays; isValid false reports the failure to the shared
        // model; a response with isValid null does nothing.
        if (validateOfferInfo == null || (validateOfferInfo.isValid == true)) {
            viewModel?.makePayment(phoneEditText?.text.toString())
        } else {
            validateOfferInfo.isValid?.let {
                paymentViewModel?.onOfferValidated(it)
            }
        }
    }

    /**
     * Each helper takes the fragment explicitly and applies one observed value to its views.
     */
    companion object {
        private fun setPhoneNumber(
            fragment: WalletFragment,
            phoneNumber: String?,
        ) {
            fragment.phoneEditText?.setText(phoneNumber)
            // Puts the cursor after the last character; a null number throws at the length read.
            fragment.phoneEditText?.setSelection(phoneNumber!!.length)
        }

        private fun setPhoneNumberText(
            fragment: WalletFragment,
            phoneNumberText: String?,
        ) {
            // Unlike setPhoneNumber, this leaves the cursor where setText puts it.
            fragment.phoneEditText?.setText(phoneNumberText)
        }

        private fun setWalletName(
            fragment: WalletFragment,
            walletName: String?,
        ) {
            fragment.walletNameView?.text = walletName
        }

        private fun setFooterWalletName(
            fragment: WalletFragment,
            title: String?,
        ) {
            fragment.footerWalletNameView?.text = title
        }

        private fun setPhoneLabel(
            fragment: WalletFragment,
            phoneLabelText: String?,
        ) {
            fragment.phoneLabel?.text = phoneLabelText
        }

        private fun showPaymentOptionError(
            fragment: WalletFragment,
            showError: Boolean,
        ) {
            // A destroyed activity stops here, and the finishing check below also skips the
            // snackbar while the activity is closing.
            if (fragment.activity != null && fragment.activity!!.isDestroyed) return

            if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                ViewUtils.showSnackBar(
                    fragment.getString(R.string.payment_option_error_message),
                    R.drawable.payu_emi,
                    fragment.activity
                )
            }
        }

        private fun setWalletImage(
            fragment: WalletFragment,
            imageDetails: ImageDetails?,
        ) {
            ImageViewUtils.setImage(fragment.walletImage, imageDetails)
        }

        private fun setPhoneInputType(
            fragment: WalletFragment,
            inputType: Int?,
        ) {
            // Expects a non-null input type; null throws.
            fragment.phoneEditText?.inputType = inputType!!
        }

        private fun setVerifyEnabled(
            fragment: WalletFragment,
            enable: Boolean,
        ) {
            if (enable) {
                fragment.verifyNumberView?.isEnabled = true
                // Enabled text takes the configured primary color, falling back to
                // R.color.one_payu_colorPrimary; disabled text takes a fixed color resource.
                ViewUtils.updateTextColor(
                    fragment.requireContext(),
                    fragment.verifyNumberView,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            } else {
                fragment.verifyNumberView?.isEnabled = false
                fragment.verifyNumberView?.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.payu_color_8f9dbd))
            }
        }

        private fun setProgressVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.verifyProgressBar?.visibility = View.VISIBLE
                // Without a configured primary color, the bar is shown with its default tint.
                if (SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) return
                ViewUtils.changeProgressBarColor(
                    fragment.verifyProgressBar,
                    SdkUiInitializer.apiLayer?.config?.primaryColor
                )
            } else {
                fragment.verifyProgressBar?.visibility = View.GONE
            }
        }

        private fun setVerifiedImageVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.verifiedImage?.visibility = View.VISIBLE
            } else {
                fragment.verifiedImage?.visibility = View.GONE
            }
        }

        private fun setVerifyVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.verifyNumberView?.visibility = View.VISIBLE
            } else {
                fragment.verifyNumberView?.visibility = View.GONE
            }
        }

        private fun updatePhoneStroke(
            fragment: WalletFragment,
            color: Any?,
        ) {
            // For a String, the configured primary color is used and the string's own value is not
            // read; otherwise the value must be an Int, passed to the other updateStrokeColor
            // overload.
            if (color is String) {
                ViewUtils.updateStrokeColor(
                    fragment.requireActivity(),
                    fragment.phoneNumberLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            } else {
                ViewUtils.updateStrokeColor(fragment.requireContext(), fragment.phoneNumberLayout, color as Int)
            }

        }

        private fun showHintPickerIfNeeded(
            fragment: WalletFragment,
            showHintPicker: Boolean,
        ) {
            if (showHintPicker) {
                fragment.showHintPicker()
            }
        }

        private fun setVerifiedText(
            fragment: WalletFragment,
            msg: String?,
        ) {
            fragment.verifiedTextView?.text = msg
        }

        private fun setVerifiedTextColor(
            fragment: WalletFragment,
            value: Int?,
        ) {
            // value is a color resource id resolved through ContextCompat.getColor; a null id or a
            // detached fragment throws.
            fragment.verifiedTextView?.setTextColor(ContextCompat.getColor(fragment.context!!, value!!))
        }

        private fun toggleKeyboard(
            fragment: WalletFragment,
            hide: Boolean,
        ) {
            if (hide) {
                // Hides the keyboard using the phone field; a false value shows it instead.
                ViewUtils.hideSoftKeyboardFromToken(fragment.activity, fragment.phoneEditText)
            } else {
                ViewUtils.showSoftKeyboard(fragment.activity)
            }
        }

        private fun setVerifiedTextVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.verifiedTextView?.visibility = View.VISIBLE
            } else {
                fragment.verifiedTextView?.visibility = View.GONE
            }
        }

        private fun setGpayMessageVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.gpayMessageLayout?.visibility = View.VISIBLE
            } else {
                fragment.gpayMessageLayout?.visibility = View.GONE
            }
        }

        private fun setPhoneMaxLength(
            fragment: WalletFragment,
            maxLength: Int?,
        ) {
            // Replaces every existing filter with one length limit: with 10, an eleventh character
            // is rejected.
            fragment.phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength!!))
        }

        private fun setFooterVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.footerLayout?.visibility = View.VISIBLE
            } else {
                fragment.footerLayout?.visibility = View.GONE
            }
        }

        private fun setPhoneCursor(
            fragment: WalletFragment,
            cursorPosition: Int?,
        ) {
            // Expects a non-null position; a negative value leaves the selection unchanged.
            if (cursorPosition!! >= 0) {
                fragment.phoneEditText?.setSelection(cursorPosition)
            }
        }

        private fun showSiSummaryTitle(
            fragment: WalletFragment,
            message: String?,
        ) {
            // A null or empty message leaves the layout as it was; nothing here hides it once
            // shown.
            if (!message.isNullOrEmpty()) {
                fragment.siSummaryTitleLayout?.visibility = View.VISIBLE
                fragment.siSummaryTitleView?.text = message
            }
        }

        private fun setConsentVisible(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                fragment.consentText?.visibility = View.VISIBLE
            } else {
                fragment.consentText?.visibility = View.GONE
            }
        }

        private fun setConsentText(
            fragment: WalletFragment,
            text: String?,
        ) {
            // Empty text hides the consent line even if consentVisible made it visible; whichever
            // emission comes last wins.
            if (text.isNullOrEmpty()) {
                fragment.consentText?.visibility = View.GONE
            } else {
                fragment.consentText?.visibility = View.VISIBLE
                fragment.consentText?.text = text
            }
        }

        private fun setConsentTextColor(
            fragment: WalletFragment,
            resId: Int?,
        ) {
            // resId is a color resource id; a null id or a detached fragment throws.
            fragment.consentText?.setTextColor(ContextCompat.getColor(fragment.context!!, resId!!))
        }

        private fun shakeVerifiedText(
            fragment: WalletFragment,
            shake: Boolean,
        ) {
            if (shake) {
                ViewUtils.shakeAnimationInView(fragment.verifiedTextView)
            }
        }

        private fun updateOffersList(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            if (visible) {
                // A new adapter is built from updatedOfferList each time the list is shown;
                // viewModel must be non-null here.
                fragment.offersRecyclerView?.adapter = HorizontalAdapter(fragment.viewModel!!.updatedOfferList, fragment.viewModel!!)
                fragment.offersRecyclerView?.visibility = View.VISIBLE
            } else {
                fragment.offersRecyclerView?.visibility = View.GONE
            }
        }

        private fun updateOfferDetails(
            fragment: WalletFragment,
            visible: Boolean,
        ) {
            with(fragment) {
                if (visible) {
                    changeOfferLayout?.visibility = View.VISIBLE

                    // Title and description are read from InternalConfig.offerInfo at the moment
                    // the layout is shown.
                    offerTitleView?.text = InternalConfig.offerInfo?.title
                    offerDetailsView?.text = InternalConfig.offerInfo?.description
                } else {
                    changeOfferLayout?.visibility = View.GONE
                }
            }
        }

        private fun updateOfferAppliedVisibility(
            fragment: WalletFragment,
            apply: Boolean?,
        ) {
            with(fragment) {
                if (apply!!) {
                    // Stores the bank code from the option's otherParams, which the pay click
                    // later uses to check offer availability.
                    bankCode = Utils.getValueFromPaymentOption("bankCode", paymentModel?.paymentOption?.otherParams as? HashMap<String, Any>).toString()
                    // The label shows only when an offer is selected and available for this bank
                    // code and payment type; a null payment type hides it.
                    if (Utils.isOfferSelected() && paymentModel?.paymentOption?.paymentType?.let { Utils.isOfferAvailable(bankCode!!, it) } == true) {
                        offerAppliedView?.visibility = View.VISIBLE
                    } else {
                        offerAppliedView?.visibility = View.GONE
                    }
                } else {
                    offerAppliedView?.visibility = View.GONE
                }
            }
        }

        private fun updateOfferButtonState(
            fragment: WalletFragment,
            enabled: Boolean,
        ) {
            with(fragment) {
                // The pay button state drives the offer label too: an enabled button shows the
                // applied text and background, a disabled one the plain offer text.
                if (enabled) {
                    ViewUtils.enableView(payButton)
                } else {
                    ViewUtils.disableView(payButton)
                }

                if (enabled) {
                    offerAppliedView?.text = context?.getString(R.string.payu_offer_applied)
                    offerAppliedView?.background = resources.getDrawable(R.drawable.payu_rounded_corner_image_36b37e)
                } else {
                    offerAppliedView?.text = context?.getString(R.string.payu_offer)
                    offerAppliedView?.background = resources.getDrawable(R.drawable.payu_rounded_corner_image_black)
                }
            }
        }

        private fun onMakePaymentEvent(
            fragment: WalletFragment,
            event: Event?,
        ) {
            // A null event is ignored; any other event pays with the phone field's current text.
            fragment.takeIf {
                event != null
            }?.let {
                fragment.viewModel?.makePayment(fragment.phoneEditText?.text.toString())
            }
        }
    }
}
