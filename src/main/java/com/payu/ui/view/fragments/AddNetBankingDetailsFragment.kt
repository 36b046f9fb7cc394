/*
 * Renders a form that collects a bank account number, account holder name, IFSC code, account type
 * and verification mode, and submits them through AccountDetailsViewModel when the pay button is
 * pressed. The fragment listens for text, focus and click events on its fields and forwards them
 * to that view model. The view model answers through LiveData, which observeViewModel maps one to
 * one onto small render helpers for stroke colours, visibility, labels and messages. Account type
 * and verification mode are picked in RoundedCornerBottomSheet instances whose inflated views come
 * back through getInflatedView, where the sheet's tag decides which radio wiring applies. An
 * activity-scoped EmiSharedViewModel receives the amount details, minus any non-cashback offer
 * discount, and drives the offer section. View fields are bound in onCreateView before any
 * listener or observer is attached, and the view models exist only when the activity was alive at
 * that point.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.AccountDetailsViewModel
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Acts as its own focus, click, text and bottom-sheet listener, so one instance of each callback
 * serves every field it is registered on. onFocusChange and onClick tell the fields apart by view
 * id, while afterTextChanged goes by which field currently has focus.
 */
internal class AddNetBankingDetailsFragment : Fragment(), View.OnFocusChangeListener,
    View.OnClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, TextWatcher {

    /**
     * Read from the "paymentModel" argument in onCreate and handed to the view model factory in
     * onCreateView; it is also the source of the additional charge, GST and payment type sent to
     * the shared view model.
     */
    private var paymentModel: PaymentModel? = null
    /**
     * Scoped to this fragment and created only in onCreateView when the activity is alive; while
     * it is null every forwarded event and every observer registration on it is skipped.
     */
    private var viewModel: AccountDetailsViewModel? = null
    /**
     * Text of the radio button last picked in the account-type sheet; passed unchanged to
     * onPayClicked, so it stays null until a selection is made.
     */
    private var selectedAccountType: String?= null
    /**
     * Scoped to the activity, so it is shared with anything else in the same activity that obtains
     * EmiSharedViewModel; it receives the amount details and the change-offer click.
     */
    private var sharedViewModel: EmiSharedViewModel? = null
    private var accountTypeEditText: EditText? = null
    /**
     * Holds only the most recently shown sheet, because showBottomSheet overwrites it;
     * dismissBottomSheet acts on that one.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var accountNumberEditText: EditText? = null
    private var accountHolderNameEditText: EditText? = null
    private var ifscEditText: EditText? = null
    /**
     * Shared by showIfscError and showIfscMessage, so whichever observer fires last decides its
     * text, colour and visibility.
     */
    private var ifscErrorView: TextView? = null
    private var ifscProgressBar: ProgressBar? = null
    /**
     * View id of the checked account-type radio button, kept so that reopening the account-type
     * sheet shows the earlier choice already checked.
     */
    private var checkedAccountTypeId: Int? = null
    private var bankImageView: ImageView? = null
    private var accountNumberLayout: RelativeLayout? = null
    private var payButton: Button? = null
    private var consentTextView: TextView? = null
    private var accountNumberMinLengthErrorView: TextView? = null
    private var accountHolderNameLayout: RelativeLayout? = null
    private var ifscLayout: RelativeLayout? = null
    private var accountTypeLayout: RelativeLayout? = null
    private var accountNumberLabel: TextView? = null
    private var verificationModeLayout: RelativeLayout? = null
    private var verificationModeEditText: EditText? = null
    private var verificationModeContainer: LinearLayout? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryTitleLayout: RelativeLayout? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var changeOfferButton: TextView? = null
    private var changeOfferLayout: RelativeLayout? = null

    /**
     * Maps each view model LiveData onto one render helper, so the view model never touches views
     * directly. Must run after the view fields are bound; with a null viewModel none of its
     * observers are registered and only the shared one remains.
     */
    private fun observeViewModel() {
        viewModel?.bankImageDetails?.observe(viewLifecycleOwner) { bankImage ->
            setBankImage(bankImage)
        }

        viewModel?.showSoftKeyboard?.observe(viewLifecycleOwner) { isKeyboardOpen ->
            setSoftKeyboardVisible(isKeyboardOpen)
        }

        viewModel?.accountNumberStrokeColor?.observe(viewLifecycleOwner) { strokeColor ->
            applyAccountNumberStroke(strokeColor)
        }

        viewModel?.showVerificationModeBottomSheet?.observe(viewLifecycleOwner) { bottomSheetLayoutId ->
            showVerificationModeSheet(bottomSheetLayoutId)
        }

        viewModel?.showAccountTypeBottomSheet?.observe(viewLifecycleOwner) { bottomSheetLayoutId ->
            showAccountTypeSheet(bottomSheetLayoutId)
        }

        viewModel?.isPayButtonEnabled?.observe(viewLifecycleOwner) { isEnabled ->
            setPayButtonEnabled(isEnabled)
        }

        viewModel?.shouldDismissBottomSheet?.observe(viewLifecycleOwner) { shouldDismiss ->
            dismissBottomSheet(shouldDismiss)
        }

        viewModel?.isConsentTextVisible?.observe(viewLifecycleOwner) { isConsentVisible ->
            setConsentTextVisible(isConsentVisible)
        }

        viewModel?.showAccountNumberMinLengthError?.observe(viewLifecycleOwner) { showMinLengthError ->
            setMinLengthErrorVisible(showMinLengthError)
        }

        viewModel?.accountHolderNameStrokeColor?.observe(viewLifecycleOwner) { strokeColor ->
            applyAccountHolderStroke(strokeColor)
        }

        viewModel?.ifscStrokeColor?.observe(viewLifecycleOwner) { strokeColor ->
            applyIfscStroke(strokeColor)
        }

        viewModel?.accountTypeStrokeColor?.observe(viewLifecycleOwner) { strokeColor ->
            applyAccountTypeStroke(strokeColor)
        }

        viewModel?.verificationModeStrokeColor?.observe(viewLifecycleOwner) { strokeColor ->
            applyVerificationModeStroke(strokeColor)
        }

        viewModel?.isIfscLoading?.observe(viewLifecycleOwner) { isLoading ->
            setIfscLoadingVisible(isLoading)
        }

        viewModel?.ifscErrorMessage?.observe(viewLifecycleOwner) { errorMessage ->
            showIfscError(errorMessage)
        }

        viewModel?.ifscDetailsMessage?.observe(viewLifecycleOwner) { infoMessage ->
            showIfscMessage(infoMessage)
        }

        viewModel?.accountNumberLabelText?.observe(viewLifecycleOwner) { label ->
            setAccountNumberLabel(label)
        }

        viewModel?.siSummaryTitleText?.observe(viewLifecycleOwner) { title ->
            showSiSummaryTitle(title)
        }

        viewModel?.verificationModeText?.observe(viewLifecycleOwner) { verificationMode ->
            setVerificationModeText(verificationMode)
        }

        viewModel?.isVerificationModeVisible?.observe(viewLifecycleOwner) { isVisible ->
            setVerificationModeVisible(isVisible)
        }

        // Like the ones above, this observer is bound to viewLifecycleOwner, so a recreated view
        // does not add to the observers of the one before it.
        sharedViewModel?.showOffer?.observe(viewLifecycleOwner) { showOfferSection ->
            updateOfferVisibility(showOfferSection)
        }
    }

    private fun setBankImage(bankImage: ImageDetails?) =
        ImageViewUtils.setImage(bankImageView, bankImage)

    /**
     * Both branches hand the host activity, which may be null, to ViewUtils.
     */
    private fun setSoftKeyboardVisible(isKeyboardOpen: Boolean) {
        if (isKeyboardOpen) {
            ViewUtils.showSoftKeyboard(activity)
        } else {
            ViewUtils.hideSoftKeyboard(activity)
        }
    }

    /**
     * The value is either a String or an Int colour resource id. The String branch ignores the
     * string and re-reads the configured primary colour, falling back to
     * R.color.one_payu_colorPrimary. Any non-String value must be an Int, or the cast throws.
     */
    private fun applyAccountNumberStroke(strokeColor: Any?) {
        if(strokeColor is String) {
            ViewUtils.updateStrokeColor(requireActivity(), accountNumberLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountNumberLayout, strokeColor as Int)
        }
    }

    /**
     * Same String-or-Int contract as applyAccountNumberStroke, applied to the IFSC layout;
     * onFocusChange posts either the configured primary colour string or an Int colour resource.
     */
    private fun applyIfscStroke(strokeColor: Any?) {
        if(strokeColor is String) {
            ViewUtils.updateStrokeColor(requireActivity(), ifscLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), ifscLayout, strokeColor as Int)
        }
    }

    /**
     * Same String-or-Int contract as applyAccountNumberStroke, applied to the verification mode
     * layout.
     */
    private fun applyVerificationModeStroke(strokeColor: Any?) {
        if(strokeColor is String) {
            ViewUtils.updateStrokeColor(requireActivity(), verificationModeLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), verificationModeLayout, strokeColor as Int)
        }
    }

    /**
     * Same String-or-Int contract as applyAccountNumberStroke, applied to the account type layout.
     */
    private fun applyAccountTypeStroke(strokeColor: Any?) {
        if(strokeColor is String) {
            ViewUtils.updateStrokeColor(requireActivity(), accountTypeLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountTypeLayout, strokeColor as Int)
        }
    }

    /**
     * Same contract again. For example, when the holder name gains focus with a primary colour
     * configured, onFocusChange posts that string and the String branch re-reads it; with none
     * configured it posts R.color.one_payu_colorPrimary and the Int branch uses it.
     */
    private fun applyAccountHolderStroke(strokeColor: Any?) {
        if(strokeColor is String) {
            ViewUtils.updateStrokeColor(requireActivity(), accountHolderNameLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountHolderNameLayout, strokeColor as Int)
        }
    }

    /**
     * The button starts disabled in onCreateView; after that only this observer enables or
     * disables it.
     */
    private fun setPayButtonEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
        }
    }

    /**
     * A false value is simply ignored; only the sheet stored in bottomSheet is dismissed.
     */
    private fun dismissBottomSheet(shouldDismiss: Boolean) {
        if (shouldDismiss) {
            bottomSheet?.dismiss()
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden consent text takes no room in the layout.
     */
    private fun setConsentTextVisible(isVisible: Boolean) {
        if (isVisible) {
            consentTextView?.visibility = View.VISIBLE
        } else {
            consentTextView?.visibility = View.GONE
        }
    }

    /**
     * Same GONE handling for the account number length error.
     */
    private fun setMinLengthErrorVisible(shouldShowError: Boolean) {
        if (shouldShowError) {
            accountNumberMinLengthErrorView?.visibility = View.VISIBLE
        } else {
            accountNumberMinLengthErrorView?.visibility = View.GONE
        }
    }

    /**
     * The tint is applied each time loading starts, and only when a primary colour is configured;
     * otherwise the progress bar keeps the colour from its layout.
     */
    private fun setIfscLoadingVisible(isLoading: Boolean) {
        if (isLoading) {
            ifscProgressBar?.visibility = View.VISIBLE
            val ifscProgressColor = SdkUiInitializer.getApiLayer()?.config?.primaryColor
            if (!ifscProgressColor.isNullOrEmpty()) {
                ViewUtils.changeProgressBarColor(ifscProgressBar, ifscProgressColor)
            }
        } else {
            ifscProgressBar?.visibility = View.GONE
        }
    }

    private fun showIfscError(errorMessage: String?) {
        // A null message hides the view. Any other message is shown in R.color.payu_color_de350b.
        if (errorMessage != null) {
            ifscErrorView?.text = errorMessage
            ifscErrorView?.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.payu_color_de350b
                )
            )
            ifscErrorView?.visibility = View.VISIBLE
        } else {
            ifscErrorView?.visibility = View.GONE
        }
    }

    private fun showIfscMessage(infoMessage: String?) {
        // Info messages reuse the error view, coloured with the configured primary colour or
        // R.color.payu_color_0065ff.
        ifscErrorView?.text = infoMessage
        ViewUtils.updateTextColor(requireContext(), ifscErrorView, SdkUiInitializer.getApiLayer()?.config?.primaryColor, R.color.payu_color_0065ff)
        // Made visible even for a null message, which leaves the view shown with no text.
        ifscErrorView?.visibility = View.VISIBLE
    }

    private fun setAccountNumberLabel(label: String?) =
        accountNumberLabel?.setText(label)

    /**
     * Only ever reveals the title: a null or empty title leaves the layout's visibility and text
     * as they were, so once shown it stays shown.
     */
    private fun showSiSummaryTitle(title: String?) {
        if (!title.isNullOrEmpty()) {
            siSummaryTitleLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = title
        }
    }

    private fun setVerificationModeText(verificationMode: String?) =
        verificationModeEditText?.setText(verificationMode)

    private fun setVerificationModeVisible(isVisible: Boolean) {
        if (isVisible) {
            verificationModeContainer?.visibility = View.VISIBLE
        } else {
            verificationModeContainer?.visibility = View.GONE
        }
    }

    /**
     * The tag chosen here is the one getInflatedView compares to pick the verification-mode
     * wiring.
     */
    private fun showVerificationModeSheet(bottomSheetType: Int) {
        showBottomSheet(bottomSheetType, "VerificationMode_Bottom_Sheet_Tag")
    }

    /**
     * getInflatedView treats any tag other than the verification-mode one as the account-type
     * sheet.
     */
    private fun showAccountTypeSheet(bottomSheetType: Int) {
        showBottomSheet(bottomSheetType, "AccountType_Bottom_Sheet_Tag")
    }

    /**
     * Title and description are read from InternalConfig.offerInfo at the moment the flag turns
     * true, so later changes to offerInfo appear only on the next true value.
     */
    private fun updateOfferVisibility(isOfferAvailable: Boolean) {
        if (isOfferAvailable) {
            changeOfferLayout?.visibility = View.VISIBLE
            offerTitle?.text = InternalConfig.offerInfo?.title
            offerDetails?.text = InternalConfig.offerInfo?.description
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Forwards only the field that has focus, checked in the order account number, IFSC, holder
     * name. Text set from code into an unfocused field, such as the account type picked in the
     * sheet, skips all three branches. The pay button state is recomputed after every edit of any
     * watched field. The three text fields must already be bound, or the non-null assertions
     * throw.
     */
    private fun afterTextChanged() {
        if (accountNumberEditText!!.hasFocus()) {
            viewModel?.onAccountNumberChanged(accountNumberEditText?.text?.toString(), accountNumberEditText!!.hasFocus())
        } else if (ifscEditText!!.hasFocus()) {
            viewModel?.onIfscChanged(ifscEditText?.text.toString())
        } else if (accountHolderNameEditText!!.hasFocus()) {
            viewModel?.onAccountHolderNameChanged(accountHolderNameEditText?.text?.toString())
        }

        viewModel?.updatePayButtonState()
    }

    /**
     * Called by the sheet when it closes; asks the window to keep the soft keyboard hidden.
     */
    override fun handleBottomSheetClose() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Wires up a sheet's inflated layout. The tag given in showBottomSheet picks the branch, and
     * each branch sets the view model's focus flag for the field that opened the sheet and clears
     * the other.
     */
    override fun getInflatedView(bottomSheetView: View, bottomSheet: RoundedCornerBottomSheet) {
        if (bottomSheet.tag == "VerificationMode_Bottom_Sheet_Tag") {
            viewModel?.setAccountTypeFocus(false)
            viewModel?.setVerificationModeFocus(true)
            val netBankingRadioButton: RadioButton = bottomSheetView.findViewById(R.id.rb_net_banking)
            val debitCardRadioButton: RadioButton = bottomSheetView.findViewById(R.id.rb_debit_card)

            // Nothing is pre-checked while no mode has been chosen; "NET_BANKING" checks the net
            // banking button, and any other non-empty value checks debit card.
            if(!TextUtils.isEmpty(viewModel?.selectedVerificationMode)) {
                if (viewModel?.selectedVerificationMode == "NET_BANKING") {
                    netBankingRadioButton.isChecked = true
                    debitCardRadioButton.isChecked = false
                } else {
                    debitCardRadioButton.isChecked = true
                    netBankingRadioButton.isChecked = false
                }
            }

            // Click listeners rather than a checked-change listener, so tapping the already
            // checked option still reports the choice to the view model.
            netBankingRadioButton.setOnClickListener {
                viewModel?.onVerificationModeSelected("NET_BANKING")
            }

            debitCardRadioButton.setOnClickListener {
                viewModel?.onVerificationModeSelected("DEBIT_CARD")
            }
        } else {
            viewModel?.setVerificationModeFocus(false)
            viewModel?.setAccountTypeFocus(true)
            // The earlier choice is restored before the listener below is attached, so the restore
            // does not re-report the selection or close the sheet.
            checkedAccountTypeId?.let {
                val rgAccountTypes: RadioGroup? = bottomSheetView.findViewById(R.id.rg_account_type)
                rgAccountTypes?.check(checkedAccountTypeId!!)
            }
            val rgAccountTypes: RadioGroup? = bottomSheetView.findViewById(R.id.rg_account_type)
            // Runs only when the checked id changes. It records the id and the button text,
            // informs the view model, and copies the text into the account type field, which fires
            // afterTextChanged and so updatePayButtonState. It then asks the view model to close
            // the sheet.
            rgAccountTypes?.setOnCheckedChangeListener { group, checkedId ->
                checkedAccountTypeId = checkedId
                selectedAccountType = group.findViewById<RadioButton>(checkedId)?.text?.toString()
                viewModel?.onAccountTypeSelected(selectedAccountType)
                accountTypeEditText?.setText(selectedAccountType)
                viewModel?.closeBottomSheet()
            }
        }

        // Looked up in either sheet; when found, a tap asks the view model to close the sheet
        // rather than dismissing it directly.
        val ivCloseIcon: ImageView? = bottomSheetView.findViewById(R.id.ivCloseIcon)
        ivCloseIcon?.setOnClickListener {
            viewModel?.closeBottomSheet()
        }
    }

    /**
     * Does nothing when the activity is null, finishing or destroyed. Otherwise the new sheet
     * replaces the stored reference and this fragment registers as its listener, which is how
     * getInflatedView and handleBottomSheetClose get called.
     */
    private fun showBottomSheet(bottomSheetType : Int, tag : String) {
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            bottomSheet = RoundedCornerBottomSheet.newInstance(bottomSheetType)
            bottomSheet?.also {
                it.show(activity.supportFragmentManager, tag)
            }
            bottomSheet?.setListener(this)
        }
    }

    /**
     * Clicks on the account type and verification mode fields open their sheets by posting a
     * layout id to the view model's LiveData, which the observers turn into showBottomSheet calls.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.et_account_type -> {
                // Focus moves to the surrounding layout before the sheet opens, so a text field
                // that held focus can run its losing-focus handling in onFocusChange.
                accountTypeLayout?.requestFocus()
                viewModel?.showSoftKeyboard?.value = false
                viewModel?.apply {
                    showSoftKeyboard.value = false
                    showAccountTypeBottomSheet.value = R.layout.account_type_bottom_sheet_layout
                }
            }

            R.id.et_verification_mode -> {
                verificationModeLayout?.requestFocus()
                viewModel?.showSoftKeyboard?.value = false
                viewModel?.apply {
                        showSoftKeyboard.value = false
                        showVerificationModeBottomSheet.value = R.layout.mode_of_verification_type_bottom_sheet_layout
                }
            }
            R.id.btnPay -> {
                // Without a connection nothing is submitted: a network receiver is registered on
                // the application context and a no-internet snackbar is shown. With one, any
                // earlier snackbar is dismissed and the field texts plus selectedAccountType go to
                // onPayClicked.
                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()

                    viewModel?.onPayClicked(accountHolderNameEditText?.text.toString(),
                        accountNumberEditText?.text.toString(), ifscEditText?.text.toString(),
                        selectedAccountType)
                } else {
                    NetworkManager.registerReceiver(context!!.applicationContext)
                    ViewUtils.showSnackBar(
                        resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet, activity
                    )
                }
            }
            R.id.changeOfferButton -> {
                sharedViewModel?.onChangeOfferClicked()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // NOP
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // NOP
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged()
    }

    /**
     * Every focus change first clears the account type and verification mode focus flags, which
     * are set true only in getInflatedView; then the field that gained or lost focus is handled by
     * id.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel?.setAccountTypeFocus(false)
        viewModel?.setVerificationModeFocus(false)
        when (v?.id) {
            R.id.et_account_number -> {
                // The current text is passed together with the new focus state, so the account
                // number is handled both on gaining and on losing focus.
                viewModel?.setAccountNumberFocus(hasFocus)
                viewModel?.onAccountNumberChanged(
                    accountNumberEditText?.text?.toString(),
                    hasFocus
                )
            }
            R.id.et_account_holder_name -> {
                viewModel?.apply {
                    if (hasFocus) {
                        showSoftKeyboard.value = true
                        // With a configured primary colour the string itself is posted, and
                        // applyAccountHolderStroke answers by re-reading that colour; otherwise
                        // the Int resource one_payu_colorPrimary is posted. On losing focus the
                        // stroke becomes payu_color_338f9dbd for a valid name and
                        // payu_color_de350b for an invalid one.
                        val ahColor = SdkUiInitializer.getApiLayer()?.config?.primaryColor
                        if (ahColor.isNullOrEmpty()) {
                            accountHolderNameStrokeColor.value = R.color.one_payu_colorPrimary
                        } else {
                            accountHolderNameStrokeColor.value = ahColor
                        }
                    } else {
                        showSoftKeyboard.value = false
                        if (isAccountHolderNameValid) {
                            accountHolderNameStrokeColor.value = R.color.payu_color_338f9dbd
                        } else {
                            accountHolderNameStrokeColor.value = R.color.payu_color_de350b
                        }
                    }
                }

            }
            R.id.etIfsc -> {
                viewModel?.apply {
                    if (hasFocus) {
                        // Gaining focus clears the error only while the code is invalid, and the
                        // null message hides the view through showIfscError. Losing focus while
                        // invalid posts the invalid-IFSC string and the payu_color_de350b stroke,
                        // which stay until the field is focused again.
                        if (!isIfscValid) {
                            ifscErrorMessage.value = null
                        }
                        val ifscColor = SdkUiInitializer.getApiLayer()?.config?.primaryColor
                        if (ifscColor.isNullOrEmpty()) {
                            ifscStrokeColor.value = R.color.one_payu_colorPrimary
                        } else {
                            ifscStrokeColor.value = ifscColor
                        }
                    } else {
                        if (isIfscValid) {
                            ifscStrokeColor.value = R.color.payu_color_338f9dbd
                        } else {
                            ifscErrorMessage.value = viewModel?.applicationContext?.getString(R.string.payu_invalid_ifsc_code)
                            ifscStrokeColor.value = R.color.payu_color_de350b
                        }
                    }
                }
            }
        }
    }

    /**
     * Only reads the payment model here; the view models are created in onCreateView, which first
     * checks that the activity is alive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View? = inflater.inflate(R.layout.add_net_banking_details_layout, container, false)

        accountNumberEditText = view?.findViewById(R.id.et_account_number)
        accountHolderNameEditText = view?.findViewById(R.id.et_account_holder_name)
        ifscEditText = view?.findViewById(R.id.etIfsc)
        // AllCaps runs first, then the length cap: typing "abcd" stores "ABCD", and pasting 14
        // characters keeps only the first 11.
        ifscEditText?.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(11))
        ifscErrorView = view?.findViewById(R.id.tvIfscError)
        ifscProgressBar = view?.findViewById(R.id.pbfetchIfsc)
        accountTypeEditText = view?.findViewById(R.id.et_account_type)
        bankImageView = view?.findViewById(R.id.iv_bank_image)
        accountNumberLayout = view?.findViewById(R.id.rlAccountNumber)
        payButton = view?.findViewById(R.id.btnPay)
        consentTextView = view?.findViewById(R.id.tv_consent_text)
        accountNumberMinLengthErrorView = view?.findViewById(R.id.tvAccountNumberMinLengthError)
        accountHolderNameLayout = view?.findViewById(R.id.rlAccountHolderName)
        ifscLayout = view?.findViewById(R.id.rlIfsc)
        accountTypeLayout = view?.findViewById(R.id.rlAccountType)
        accountNumberLabel = view?.findViewById(R.id.tvAccountNumberLabel)
        verificationModeLayout = view?.findViewById(R.id.rlVerificationMode)
        verificationModeContainer = view?.findViewById(R.id.llVerificationMode)
        verificationModeEditText = view?.findViewById(R.id.et_verification_mode)
        siSummaryTitle = view?.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view?.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view?.findViewById(R.id.tvOfferTitle)
        offerDetails = view?.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view?.findViewById(R.id.changeOfferButton)
        changeOfferLayout = view?.findViewById(R.id.changeOfferOption)
        changeOfferButton?.setOnClickListener(this)

        // Disabled until the isPayButtonEnabled observer reports true.
        ViewUtils.disableView(payButton)
        accountNumberEditText?.onFocusChangeListener = this
        accountHolderNameEditText?.onFocusChangeListener = this
        ifscEditText?.onFocusChangeListener = this
        accountTypeEditText?.setOnClickListener(this)
        verificationModeEditText?.setOnClickListener(this)
        accountNumberEditText?.addTextChangedListener(this)
        accountHolderNameEditText?.addTextChangedListener(this)
        ifscEditText?.addTextChangedListener(this)
        // The account type field is watched too, so text copied in from the sheet triggers
        // updatePayButtonState even though it matches none of the focus branches.
        accountTypeEditText?.addTextChangedListener(this)
        payButton?.setOnClickListener(this)
        // Background uses the configured primary colour, with one_payu_colorPrimary as the
        // fallback resource; text colour comes from baseTextColor.
        ViewUtils.updateBackgroundColor(requireContext(), payButton, SdkUiInitializer.getApiLayer()?.config?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.getApiLayer()?.config?.baseTextColor)

        // The factory receives the payment model under the "paymentModel" key.
        val map: HashMap<String, Any?> = HashMap()
        map["paymentModel"] = paymentModel
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val factory = ViewModelFactory(activity.application, map)
            // Keyed to this fragment, so it lives as long as the fragment does; the shared model
            // below is keyed to the activity instead.
            viewModel = ViewModelProvider(this, factory).get(AccountDetailsViewModel::class.java)

            val sharedModel = ViewModelProvider(activity).get(EmiSharedViewModel::class.java)
            if(sharedModel != null) {
                sharedViewModel = sharedModel
            } else {
                throw Exception("Invalid Activity")
            }

            // The discount is subtracted from the configured amount only when a discount exists
            // and the offer type is not "CASHBACK". An amount of 1000 with a discount of 100
            // passes 900.0, while a cashback offer or no discount passes null. In both cases
            // charge, GST and the isEnachPayment result come from the payment model.
            InternalConfig.offerInfo?.discountDetailsOfOffers?.discount?.takeIf { InternalConfig.offerInfo?.offerType != "CASHBACK" }?.let {
                val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()?.minus(
                    InternalConfig.offerInfo?.discountDetailsOfOffers?.discount!!)
                sharedViewModel?.updateAmountDetails(amount,paymentModel?.paymentOption?.additionalCharge,
                    paymentModel?.paymentOption?.gst, Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType))
            } ?: kotlin.run {
                sharedViewModel?.updateAmountDetails(null,paymentModel?.paymentOption?.additionalCharge,
                    paymentModel?.paymentOption?.gst, Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType))
            }
        }

        // Observers are registered only after the view fields are bound, because the render
        // helpers write to those fields.
        observeViewModel()
        accountNumberEditText?.requestFocus()
        // The flag is also set directly, because onFocusChange only runs when focus actually
        // moves.
        viewModel?.setAccountNumberFocus(true)
        return view
    }

    companion object

}
