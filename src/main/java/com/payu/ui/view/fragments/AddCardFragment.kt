/*
 * Runs a card entry screen: it inflates the layout, wires the inputs, buttons and switches to
 * itself, and passes typed text, focus, clicks and switch changes to an AddCardViewModel. It then
 * redraws the views from that view model's LiveData, all registered in observeViewModels. The
 * arguments read in onCreate choose the mode: the plain card form, a GlobalVault field that has
 * the saved last four digits appended, a label that turns on name on card, or an EMI form whose
 * extra parts bindHandlers builds around one InstallmentViewModel. Offer state is shared through
 * an activity-scoped EmiSharedViewModel. Paying goes through submitPayment, which either validates
 * a selected offer first, with the answer arriving in onValidateOfferResponse, or asks the view
 * model to pay.
 */
package com.payu.ui.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.cardscanner.PayU
import com.payu.cardscanner.callbacks.PayUCardListener
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.handlers.CardNumberHandler
import com.payu.ui.view.fragments.handlers.CvvExpiryHandler
import com.payu.ui.view.fragments.handlers.EmiOptionHandler
import com.payu.ui.view.fragments.handlers.MobileNumberHandler
import com.payu.ui.view.fragments.handlers.OfferHandler
import com.payu.ui.view.fragments.handlers.PanInputHandler
import com.payu.ui.view.fragments.handlers.VerifyErrorHandler
import com.payu.ui.viewmodel.AddCardViewModel
import com.payu.ui.viewmodel.EmiSharedViewModel
import com.payu.ui.viewmodel.InstallmentViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Serves as the listener for its own views, for the bottom sheet, for the card field's paste
 * monitor, for offer validation and for OfferHandler's change-offer callback. Most input therefore
 * lands in one of the override methods below, and each of them routes by view id.
 */
class AddCardFragment : Fragment(), InputChangeListener, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
    RoundedCornerBottomSheet.OnBottomSheetListener,
    MonitoringEditText.OnMonitorListener, OnValidateOfferListener, OfferHandler.OfferCallback {
    /**
     * Read from the arguments in onCreate. When it is a SavedCardOption, its card number feeds
     * tvLast4Digits. When it is non-null, it goes to the view model factory under the key
     * "paymentOption", and bindHandlers checks its bank name.
     */
    var paymentOption: PaymentOption? = null
    var cardNumberEditText: MonitoringEditText? = null
    var bajajCardNumberEditText: EditText? = null
    var saveCardCheckBox: CheckBox? = null
    var expiryEditText: EditText? = null
    var cvvEditText: EditText? = null
    var nameOnCardEditText:EditText? = null
    var emiSwitch:SwitchCompat? = null
    var cvvTooltipIcon: ImageView? = null
    var expiryTooltipIcon: ImageView? = null
    var payButton: Button? = null
    var issuerImage: ImageView? = null
    var mobileNumberEditText: EditText? = null
    var gvIssuerImage: ImageView? = null
    var expiryErrorText: TextView? = null
    var cvvErrorText: TextView? = null
    var offerText: TextView? = null
    /**
     * Scoped to this fragment and created in onCreateView before the watchers and observers, which
     * all rely on it being set; attachTextWatchers dereferences it with !!.
     */
    var viewModel: AddCardViewModel? = null
    /**
     * Taken from the activity's ViewModelProvider, so its offer state is shared with the
     * activity's other fragments and outlives this one.
     */
    var emiViewModel:EmiSharedViewModel? = null

    /**
     * All six watchers are created together in attachTextWatchers, and reading any of them earlier
     * throws UninitializedPropertyAccessException. bindHandlers reads bajajCardNumberWatcher, so
     * it must run after attachTextWatchers.
     */
    lateinit var cardNumberWatcher: CardTextWatcher
    lateinit var expiryWatcher: CardTextWatcher
    lateinit var cvvWatcher: CardTextWatcher
    lateinit var nameOnCardWatcher: CardTextWatcher
    lateinit var mobileNumberWatcher: CardTextWatcher
    lateinit var bajajCardNumberWatcher: CardTextWatcher

    /**
     * Set by showOverlay and removed both when overlayVisible turns false and in onDestroy; it
     * stays null until an overlay has been shown.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var cardNumberContainer: RelativeLayout? = null
    var cvvContainer: RelativeLayout? = null
    var expiryContainer: RelativeLayout? = null
    var nameOnCardContainer:RelativeLayout? = null
    var transparentView: View? = null
    var addCardLayout: LinearLayout? = null
    var scrollViewAddCard: NestedScrollView? = null
    var scrollViewActivity: NestedScrollView? = null
    var consentText: TextView? = null
    var amountText: TextView? = null
    var addNewCardText:TextView? = null
    var saveCardSwitchContainer: RelativeLayout? = null

    // BottomSheet
    var bottomSheet: RoundedCornerBottomSheet? = null
    /**
     * Holds the latest list from the view model's emiTenures LiveData. getInflatedView fills a
     * tenure list only when this is non-empty.
     */
    var emiTenures: ArrayList<PaymentOption>? = null
    var emiTenuresAdapter: EmiTenuresAdapter? = null
    /**
     * Mirrors the view model's offerSelected LiveData. submitPayment reads it to choose between
     * marking the offer not applied and validating it.
     */
    var isOfferSelected: Boolean = false
    var emiInstallmentLayout:RelativeLayout? = null
    var emiInterestText:TextView? = null
    var emiTenuresLayout:RelativeLayout? = null
    var rlCardNumbergv:RelativeLayout? = null
    var switchEmiContainer:RelativeLayout? = null
    var gvCardNumberEditText: MonitoringEditText? = null
    var savedCardNudgeIcon:ImageView? = null
    var saveCardNudgeButton: Button? = null
    var continueWithoutSavingText: TextView? = null
    /**
     * Set from the saveCardNudge LiveData. When true, the save-card sheet's main button becomes a
     * back button and its continue-without-saving text is hidden.
     */
    var isNudgeMode = false
    var tvLast4Digits: TextView? = null
    var changeOfferButton:TextView? = null
    var offerTitle:TextView? = null
    var offerDescription:TextView? = null
    var changeOfferOption:RelativeLayout? = null
    var tvSelectInstallment:TextView? = null
    var totalAmountText:TextView? = null
    /**
     * Last values seen from the amount and discountAmount LiveData, both starting at 0.0. They are
     * reused when the offer amounts are recomputed on discountActive changes.
     */
    var orderAmount:Double? = 0.0
    var discountAmount:Double? = 0.0
    var cameraIcon:ImageView? = null
    var siSummaryLayout:RelativeLayout? = null
    var siSummaryTitle:TextView? = null
    var llNameOnCard:LinearLayout? = null
    var tvCardNumberLabel:TextView? = null
    /**
     * True while the name-on-card fade-out is running, so a further false value does not start a
     * second fade-out. It is reset when the animation ends.
     */
    var isHiding:Boolean = false
    @JvmField var cardLogoImage: ImageView? = null
    @JvmField var isLayoutShown: Boolean = false
    @JvmField var collapsibleLayout: LinearLayout? = null
    /**
     * All three are set only in bindHandlers, that is in EMI mode, and mobileNumberHandler only
     * for the matched bank. While they are null, the ?. calls in onInputChanged and onFocusChange
     * skip them.
     */
    var cardNumberHandler: CardNumberHandler? = null
    var cvvExpiryHandler: CvvExpiryHandler? = null
    var mobileNumberHandler: MobileNumberHandler? = null


    /**
     * Overwritten from the initiated_from argument in onCreate. The code compares it with
     * "GlobalVault", "Sodexo" and PaymentType.EMI.name; any other value gives the plain card form.
     */
    var initiatedFrom: String = "Cards"


    /* ─────────────── ANDROID AND LIFECYCLE METHODS ────────────── */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.add_card_layout, container, false
        )
        consentText = view.findViewById(R.id.tv_consent_text)

        cardNumberEditText = view.findViewById(R.id.et_add_card)

        bajajCardNumberEditText = view.findViewById(R.id.et_bajaj_card_no)
        cardNumberContainer = view.findViewById(R.id.rlCardNumber)
        cvvContainer = view.findViewById(R.id.rlCvv)
        expiryEditText = view.findViewById(R.id.etExpiry)
        nameOnCardEditText = view.findViewById(R.id.etNameOnCard)
        expiryContainer = view.findViewById(R.id.rlExpiry)
        saveCardCheckBox = view.findViewById(R.id.switchSaveCard)
        emiSwitch = view.findViewById(R.id.switchEmiLayout)
        cvvEditText = view.findViewById(R.id.etCvv)
        cvvTooltipIcon = view.findViewById(R.id.ivToolTipCvv)
        issuerImage = view.findViewById(R.id.iv_issuer_image)
        cardLogoImage = issuerImage

        cameraIcon=view.findViewById(R.id.iv_camera_image)
        cameraIcon?.setOnClickListener(this)
        expiryTooltipIcon = view.findViewById(R.id.ivToolTipExpiry)
        payButton = view.findViewById(R.id.btnPay)

        expiryErrorText = view.findViewById(R.id.tvErrorExpiry)
        cvvErrorText = view.findViewById(R.id.tvErrorCvv)
        offerText = view.findViewById(R.id.tvOfferText)
        addNewCardText = view.findViewById(R.id.tvAddNewCard)
        transparentView = view.findViewById(R.id.transparentView)

        addCardLayout = view.findViewById(R.id.llAddCard)
        scrollViewAddCard = view.findViewById(R.id.scrollViewAddCard)
        // Looked up in the host activity, not in this fragment's view, so it can be null.
        // showOverlay blocks its touches along with the fragment's own scroll view.
        scrollViewActivity = activity?.findViewById(R.id.scrollViewActivity)
        emiInstallmentLayout = view.findViewById(R.id.rlEmiInstallment)
        emiTenuresLayout = view.findViewById(R.id.rlEmiTenuresLayout)

        tvCardNumberLabel = view.findViewById(R.id.tvCardNumberLabel)

        val tvMobileNumberLabel = view.findViewById<TextView>(R.id.tvMobileNumberLabel)
        val rlMobileNumber = view.findViewById<RelativeLayout>(R.id.rlMobileNumber)
        val llCvvExpiry = view.findViewById<LinearLayout>(R.id.llCvvExpiry)
        val tvMobileNumberError = view.findViewById<TextView>(R.id.tvMobileNumberError)
        mobileNumberEditText = view.findViewById<EditText>(R.id.etMobileNumber)
        // Prefills the mobile field from the payment params' phone; a null phone leaves the field
        // empty.
        mobileNumberEditText?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        llNameOnCard = view.findViewById(R.id.llNameOnCard)
        val pbMobileNumber = view.findViewById<ProgressBar>(R.id.pbMobileNumber)
        val ivEmiIcon = view.findViewById<ImageView>(R.id.ivEmiIcon)
        val tvFooterEmiName = view.findViewById<TextView>(R.id.tvFooterEmiName)

        siSummaryTitle=view.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout=view.findViewById(R.id.siSummary)

        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDescription = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        totalAmountText=view.findViewById(R.id.tvTotalAmountDisplay)
        saveCardSwitchContainer=view.findViewById(R.id.rlSwitchSaveCard)

        tvSelectInstallment = view.findViewById(R.id.tvSelectInstallment)
        emiInterestText = view.findViewById(R.id.tvEmiInterest)

        // This fragment is the click, focus and checked-change listener for these views. onClick,
        // onFocusChange and onCheckedChanged tell them apart by id, so a view wired here also
        // needs a branch there.
        changeOfferButton?.setOnClickListener(this)
        transparentView?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        expiryTooltipIcon?.setOnClickListener(this)
        cvvTooltipIcon?.setOnClickListener(this)
        cardNumberEditText?.onFocusChangeListener = this
        mobileNumberEditText?.onFocusChangeListener = this
        bajajCardNumberEditText?.onFocusChangeListener = this
        cardNumberEditText?.setOnMonitorListener(this)
        expiryEditText?.onFocusChangeListener = this
        cvvEditText?.onFocusChangeListener = this
        nameOnCardEditText?.onFocusChangeListener = this
        saveCardCheckBox?.setOnCheckedChangeListener(this)
        emiSwitch?.setOnCheckedChangeListener(this)
        emiInstallmentLayout?.setOnClickListener(this)
        nameOnCardContainer = view.findViewById(R.id.rlNameOnCard)
        // Colours the pay button with the configured primary colour, with one_payu_colorPrimary as
        // the fallback, and applies the configured text colour.
        ViewUtils.updateBackgroundColor(requireContext(),payButton,SdkUiInitializer.apiLayer?.config?.primaryColor,R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        gvCardNumberEditText= view.findViewById(R.id.etAddCardGv)
        tvLast4Digits = view.findViewById(R.id.last4digitCards)
        // tvLast4Digits shows the last four digits of the saved card's (masked) number when
        // paymentOption is a SavedCardOption, otherwise it is cleared to null text. That text is
        // later appended to the gift card input in onInputChanged.
        tvLast4Digits?.text = (paymentOption as? SavedCardOption)?.cardNumber?.takeLast(4)
        rlCardNumbergv= view.findViewById(R.id.rlCardNumbergv)
        gvIssuerImage=view.findViewById(R.id.iv_issuer_image_gv)
        gvCardNumberEditText?.onFocusChangeListener = this
        gvCardNumberEditText?.setOnMonitorListener(this)
        switchEmiContainer=view.findViewById(R.id.rlSwitchEmi)
        savedCardNudgeIcon=view.findViewById(R.id.ivSavedCardNudge)
        savedCardNudgeIcon?.setOnClickListener(this)

        // Hides the camera icon when Utils.isSdkAvailable reports the scanner class missing;
        // onClick checks again before opening the scanner.
        if(!Utils.isSdkAvailable("com.payu.cardscanner.PayU")){
            cameraIcon?.visibility=View.GONE
        }
        // Runs only when paymentOption is non-null: it builds an ImageParam with the cards
        // placeholder and shows the fetched image in gvIssuerImage.
        paymentOption?.let { ImageParam(it, true, R.drawable.payu_cards_placeholder) }?.let { imageParam ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, object : OnFetchImageListener {
                override fun onImageGenerated(result: ImageDetails) {
                    ImageViewUtils.setImage(gvIssuerImage, result)
                }
            })
        }
        ViewUtils.updateBackgroundColor(requireContext(),payButton,SdkUiInitializer.apiLayer?.config?.primaryColor,R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        // The last-four label is made visible only in GlobalVault mode; in other modes it keeps
        // the visibility set by the layout.
        if (initiatedFrom == "GlobalVault") {
            tvLast4Digits?.visibility = View.VISIBLE
        }
        // Throws when the fragment has no activity, because the shared EMI view model is scoped to
        // that activity.
        val initialActivity = activity
            ?: throw Exception("Invalid Activity")
        emiViewModel = ViewModelProvider(initialActivity).get(EmiSharedViewModel::class.java)
        // The factory gets the payment option under "paymentOption" only when it is non-null;
        // otherwise it gets an empty map.
        val data = HashMap<String, Any>()
        paymentOption?.let { data["paymentOption"] = it }
        viewModel = ViewModelProvider(
            this, ViewModelFactory(requireActivity().application, data)
        ).get(AddCardViewModel::class.java)
        // Both card fields are asked for focus, and the gift card field asks last.
        requestInputFocus(cardNumberEditText)
        requestInputFocus(gvCardNumberEditText)
        // labelForUI is set from initiatedFrom, then one of three branches picks the custom note.
        // One label turns on name on card with its own note type. "GlobalVault" shows the
        // GlobalVault card field with the CARD note. Every other label hides that field and uses
        // the CARD note.
        viewModel?.let { viewModelNotNull ->
            viewModelNotNull.labelForUI = initiatedFrom
            if (viewModelNotNull.labelForUI.isNotEmpty() && viewModelNotNull.labelForUI == "Sodexo") {
                viewModelNotNull.nameOnCardVisible.value = true
                viewModelNotNull.customNote.value = Utils.getCustomeNoteDetails(PaymentType.SODEXO, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
            } else if (viewModelNotNull.labelForUI.isNotEmpty() && viewModelNotNull.labelForUI == "GlobalVault") {
                viewModelNotNull.gvCardVisible.value = true
                viewModelNotNull.customNote.value = Utils.getCustomeNoteDetails(PaymentType.CARD, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
            } else {
                viewModelNotNull.gvCardVisible.value = false
                viewModelNotNull.customNote.value = Utils.getCustomeNoteDetails(PaymentType.CARD, SdkUiInitializer.apiLayer?.config?.customNoteDetails)

            }
        }
        // Defaults before any input: cardOption starts unsaved and saveCardOption starts saved.
        // onClick later copies the checkbox state into cardOption.
        viewModel?.cardOption?.shouldSaveCard = false
        viewModel?.saveCardOption?.shouldSaveCard = true
        // For example, the EMI mode gives "L4 EMI" and the default mode gives "L3 Cards".
        if (initiatedFrom == PaymentType.EMI.name) {
            emiViewModel?.setSourceLabel("L4 $initiatedFrom")
        } else {
            emiViewModel?.setSourceLabel("L3 $initiatedFrom")
        }
        // Only one card field gets the card-number watcher: GlobalVault mode uses
        // gvCardNumberEditText and every other mode uses the regular field.
        if (initiatedFrom == "GlobalVault") {
            attachTextWatchers(gvCardNumberEditText)
        } else
            attachTextWatchers(cardNumberEditText)
        // observeViewModels and bindHandlers both come after attachTextWatchers. bindHandlers
        // removes bajajCardNumberWatcher, which exists only once attachTextWatchers has run.
        observeViewModels()
        // The EMI handlers are built only when initiatedFrom equals PaymentType.EMI.name.
        if (initiatedFrom == PaymentType.EMI.name) bindHandlers(view)
        return view
    }

    /**
     * The EMI screen's parts, each bound to this screen's views and one InstallmentViewModel. A
     * Bajaj EMI card is typed in its own field, with the mobile number and PAN.
     */
    fun bindHandlers(view: View) {
        // Scoped to this fragment, so every handler built below shares this one instance.
        val installmentViewModel = ViewModelProvider(this)[InstallmentViewModel::class.java]
        // The flag is true only when the option's bank name contains the checked name, ignoring
        // case. A null option or a null bank name gives false.
        val bajaj = paymentOption?.bankName?.contains("Bajaj", true) == true
        if (bajaj) {
            // In that case the regular card container is hidden and the mobile label, mobile row
            // and PAN row are shown. Each of those ids must exist in the layout, since
            // findViewById's result is used without a null check.
            cardNumberContainer?.visibility = View.GONE
            for (id in intArrayOf(R.id.tvMobileNumberLabel, R.id.rlMobileNumber, R.id.llPan)) view.findViewById<View>(id).visibility = View.VISIBLE
            // Set before binding, so the prefilled number this screen's watcher hands on reaches it.
            mobileNumberHandler = MobileNumberHandler(installmentViewModel)
            mobileNumberHandler?.bindViews(view)
            mobileNumberHandler?.observeState(requireActivity())
            // Inside apply, this is the PanInputHandler, not the fragment. So the PAN watcher
            // reports to the handler, and the handler is the PAN field's focus listener.
            PanInputHandler(installmentViewModel).apply {
                panContainer = view.findViewById(R.id.rlPan)
                panEditText = view.findViewById(R.id.etPan)
                panError = view.findViewById(R.id.tvPanError)
                panWatcher = CardTextWatcher(panEditText, 6, '\u0000', this)
                panEditText.addTextChangedListener(panWatcher)
                panEditText.onFocusChangeListener = this
                observeState(requireActivity())
            }
            // The form's own checks stand for the card number's rule: Pay follows the Bajaj number, the PAN and the mobile number.
            installmentViewModel.validity.observe(viewLifecycleOwner) { (card, form) ->
                viewModel?.handleInstallmentCard(bajajCardNumberEditText?.text?.toString(), card, form)
            }
        }
        // Both of these handlers are built for every EMI screen; CardNumberHandler receives the
        // flag above so it can tell the two cases apart.
        cardNumberHandler = CardNumberHandler(installmentViewModel).apply { bindViews(view, bajaj); observeLiveData(requireActivity()) }
        cvvExpiryHandler = CvvExpiryHandler(installmentViewModel).apply { bindViews(view); observeViewModel(requireActivity()) }
        // A field keeps one watcher, this screen's, which hands its input on to the handlers; the
        // Bajaj field keeps the handler's, which groups its digits and checks them by the Bajaj rule.
        cardNumberEditText?.removeTextChangedListener(cardNumberHandler?.cardTextWatcher)
        bajajCardNumberEditText?.removeTextChangedListener(bajajCardNumberWatcher)
        // These removals read the handlers' own watcher fields, so they must follow the handler
        // construction above. A null handler makes the argument null.
        expiryEditText?.removeTextChangedListener(cvvExpiryHandler?.expiryWatcher)
        cvvEditText?.removeTextChangedListener(cvvExpiryHandler?.cvvWatcher)
        mobileNumberEditText?.removeTextChangedListener(mobileNumberHandler?.mobileNumberWatcher)
        // Inside apply, this is the EmiOptionHandler. It replaces the fragment as the click and
        // focus listener of emiInstallmentLayout, so in EMI mode the fragment's rlEmiInstallment
        // branch in onClick is no longer reached from that layout.
        EmiOptionHandler(requireActivity()).apply {
            containerLayout = emiTenuresLayout
            contentContainer = emiInstallmentLayout
            installmentText = tvSelectInstallment
            amountText = totalAmountText
            viewModel = installmentViewModel
            observeViewModel(installmentViewModel, requireActivity())
            emiInstallmentLayout?.setOnClickListener(this)
            emiInstallmentLayout?.onFocusChangeListener = this
        }
        // emiViewModel!! relies on onCreateView having set it earlier. emiTenures falls back to an
        // empty list when no tenures have been observed yet.
        OfferHandler(this, installmentViewModel).apply { bindViews(view); observeOffers(emiViewModel!!, emiTenures ?: ArrayList(), requireActivity()) }
        VerifyErrorHandler(installmentViewModel).apply { bindViews(view); observeError(requireActivity()) }
        // A layout id coming from the installment view model opens its sheet through the same
        // bottomSheetRes path as the fragment's own sheets.
        installmentViewModel.layoutToShow.observe(viewLifecycleOwner) {
            viewModel?.bottomSheetRes?.value = it
            viewModel?.showEmi()
        }
    }

    /**
     * Same effect as the change-offer button in onClick, but reached through OfferHandler's
     * callback.
     */
    override fun onChangeOfferClicked() {
        emiViewModel?.changeOffer()
    }


    /**
     * Hides the soft keyboard whenever the fragment pauses, so it does not stay up over the next
     * screen.
     */
    override fun onPause() {
        super.onPause()
        ViewUtils.hideSoftKeyboard(activity)
    }

    /**
     * Called by every CardTextWatcher that has this fragment as its listener; the id of the edited
     * field picks the view model method.
     */
    override fun onInputChanged(text: String?, id: Int) {
        when (id) {
            R.id.et_add_card -> {
                viewModel?.handleCardNumber(text)
            }
            R.id.etExpiry -> {
                viewModel?.handleExpiry(text)
            }
            R.id.etCvv -> {
                viewModel?.handleCvv(text)
            }
            R.id.etNameOnCard -> {
                // The name's validity is computed here and stored first, because handleNameOnCard
                // is called right after with no argument.
                viewModel?.let {
                    it.isValidName = Utils.isValidNameOnCard(text)
                    it.handleNameOnCard()
                }
            }
            R.id.etMobileNumber -> {
                viewModel?.handleMobileNumber(text)
                mobileNumberHandler?.onInputChanged(text.orEmpty(), id)
            }

            // The GlobalVault field holds only the leading digits, and the last four shown in
            // tvLast4Digits are appended before validation. For example, a typed "411111111111"
            // with the label "1111" is validated as "4111111111111111".
            R.id.etAddCardGv -> {
                viewModel?.handleCardNumber(text + tvLast4Digits?.text)
            }
        }
        // Runs after the switch for every id. Both EMI handlers see every change, with null turned
        // into an empty string, and each picks out its own fields.
        cardNumberHandler?.onInputChanged(text.orEmpty(), id)
        cvvExpiryHandler?.onInputChanged(text.orEmpty(), id)

    }

    override fun onClick(view: View?) {
        // MultipleClickHandler decides whether this click counts; when it does not, the click is
        // dropped with no other effect.
        val isSafeClick = MultipleClickHandler.isSafeOnClickListener()
        if (isSafeClick) {
            Log.d(TAG, "onClick called")
            when (view?.id) {
                R.id.btnPay -> {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // Copies the checkbox into cardOption before either path runs;
                    // saveCardCheckBox!! throws if the layout has no switchSaveCard view.
                    viewModel?.cardOption?.shouldSaveCard = saveCardCheckBox!!.isChecked

                    // Save card option is shown but left unchecked
                    if (saveCardSwitchContainer?.visibility == View.VISIBLE &&
                        saveCardCheckBox?.visibility == View.VISIBLE &&
                        saveCardCheckBox?.isChecked == false) {
                        // When the save-card switch is visible and unchecked, submitCardDetails
                        // runs instead of submitPayment. A hidden or checked switch falls through
                        // to submitPayment.
                        viewModel?.submitCardDetails()
                        return
                    }

                    submitPayment()
                }

                // Raises the hide-keyboard event, turns nudge mode on so the sheet shows a back
                // button (see setupSaveCardNudge), and opens the save-card nudge sheet through
                // bottomSheetRes.
                R.id.ivSavedCardNudge ->{
                    viewModel?.hideKeyboardEvent?.value=true
                    viewModel?.saveCardNudge?.value=true
                    viewModel?.bottomSheetRes?.value=R.layout.save_card_nudge_bottomsheet
                }

                R.id.ivToolTipExpiry -> {
                    viewModel?.toggleExpiryTooltip()

                }

                R.id.ivToolTipCvv -> {
                    viewModel?.toggleCvvTooltip()

                }

                // A tap on the transparent overlay closes the overlay and raises the event that
                // hides the open tooltip.
                R.id.transparentView -> {
                    viewModel?.overlayVisible?.value = false
                    viewModel?.hideToolTipEvent?.value = true
                }

                R.id.changeOfferButton -> {
                    emiViewModel?.changeOffer()
                }

                R.id.iv_camera_image -> {
                    // The scanner opens only when its class is available, which matches the camera
                    // icon being hidden otherwise.
                    if (Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
                        PayU.openScanner(requireContext(), object : PayUCardListener {})
                    }
                }
                R.id.rlEmiInstallment -> {
                    // In touch mode, requestFocus fails on a view that is not focusable in touch
                    // mode. The layout is made focusable just long enough to take focus from the
                    // active field, which fires that field's focus-loss handling, and then made
                    // unfocusable again.
                    emiInstallmentLayout?.isFocusableInTouchMode = true
                    emiInstallmentLayout?.requestFocus()
                    emiInstallmentLayout?.isFocusableInTouchMode = false
                    viewModel?.bottomSheetRes?.value = R.layout.layout_emi_tenure
                    viewModel?.showEmi()
                }
            }
        }
    }
    /**
     * The save-card switch updates the heading and shows a snack bar for each state. The EMI
     * switch shows or hides the tenure layout.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchSaveCard -> {
                if (!isChecked) {
                    addNewCardText?.text = resources.getString(R.string.payu_enter_card_details)
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_not_be_saved), R.drawable.payu_cards_placeholder, activity)
                } else {
                    addNewCardText?.text = resources.getString(R.string.payu_add_new_card)
                    ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_be_saved), R.drawable.payu_cards_placeholder, activity)
                }
                // The choice is written to both saveCardOption and currentCardOption; cardOption
                // gets the checkbox state only when Pay is pressed.
                viewModel?.saveCardOption?.shouldSaveCard=isChecked
                viewModel?.currentCardOption?.shouldSaveCard=isChecked
            }

            R.id.switchEmiLayout->{
                viewModel?.emiTenuresVisible?.value = isChecked
                // saveCardChecked is set from the EMI switch here, not from the save-card switch.
                viewModel?.saveCardChecked = isChecked
            }
        }
    }

    /**
     * Runs before onCreateView, so the mode and the payment option are known when the views are
     * built. initiatedFrom keeps "Cards" when the argument is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            if (it.get("initiated_from") != null)
                initiatedFrom = it.getString("initiated_from").toString()

            paymentOption = it.getParcelable("paymentOption")

        }

    }

    /**
     * Focus gain and loss are both routed here. The view model receives the new state for the
     * card, expiry, CVV and name fields, while the mobile and second card fields go to the EMI
     * handlers.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.et_add_card, R.id.etAddCardGv -> {
                // Both card fields check connectivity on every focus change, in either direction.
                // When offline, they register the network receiver and show a no-internet snack
                // bar.
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        resources.getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, activity)
                }
                viewModel?.isCardNumberFocused = hasFocus
            }

            R.id.etExpiry -> {
                viewModel?.isExpiryFocused = hasFocus
            }

            R.id.etCvv -> {
                viewModel?.isCVVFocused = hasFocus
            }
            R.id.etNameOnCard -> {
                viewModel?.nameOnCardActive?.value = hasFocus
            }
            // These handlers exist only in EMI mode, so outside it these focus changes are
            // ignored.
            R.id.etMobileNumber -> mobileNumberHandler?.onFocusChange(view, hasFocus)
            R.id.et_bajaj_card_no -> cardNumberHandler?.onFocusChange(view, hasFocus)
        }
    }

    /**
     * When offline, it registers the network receiver, shows a snack bar and returns without
     * paying or validating.
     */
    fun submitPayment() {
        if (!ViewUtils.isInternetAvailable(requireContext())) {
            NetworkManager.registerReceiver(requireContext().applicationContext)
            ViewUtils.showSnackBar(
                resources.getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, activity)
            return
        }
        ViewUtils.dismissSnackBar()
        // The trimmed name text is stored in cardOption before any payment path; a missing name
        // field gives the string "null".
        viewModel?.cardOption?.nameOnCard = nameOnCardEditText?.text.toString().trim()
        // With an offer selected globally but offerSelected false here, the offer is marked not
        // applied and no payment call is made here. With both true, the offer is validated and
        // payment waits for onValidateOfferResponse. With no offer selected, it pays directly.
        if (Utils.isOfferSelected()) {
            if (!isOfferSelected) {
                emiViewModel?.setOfferApplied(false)
            } else {
                // The number the view model validated, from the field in use without the card
                // watcher's spaces: "4111 1111 1111 1111" gives "4111111111111111", and the gift
                // card field comes with its last four digits appended (onInputChanged).
                val cardNumber = viewModel?.cardOption?.cardNumber.orEmpty()
                val cardType=viewModel?.cardOption?.cardBinInfo?.cardType?.name
                // When getCategoryForOffer gives null, neither validation nor payment starts from
                // here.
                val cardCategory = Utils.getCategoryForOffer(cardType)
                cardCategory?.let { it ->
                    SdkUiInitializer.apiLayer?.validateOfferDetails(
                        it, cardNumber, null, null, this
                    )
                }
            }
        } else {
            viewModel?.makePayment()
        }
    }
    /**
     * The touch listeners return true, which consumes every touch, so neither scroll view scrolls
     * while the overlay shows. overlayVisible false clears them.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showOverlay() {
        layoutListener = ViewUtils.attachViewTreeListener(addCardLayout, transparentView)
        transparentView?.visibility = View.VISIBLE
        scrollViewAddCard?.setOnTouchListener { _, _ -> true }
        scrollViewActivity?.setOnTouchListener { _, _ -> true }

    }
    /**
     * Sets isCardNumberFocused to true whatever view is passed, even a null one; onCreateView
     * calls it for both card fields.
     */
    fun requestInputFocus(editText: View?) {
        editText?.requestFocus()
        viewModel?.isCardNumberFocused = true
        editText?.let {
            ViewUtils.showSoftKeyboard(it)
        }
    }

    /**
     * The bottom sheet calls this with its inflated view. Any view missing from that sheet is
     * null, and the ?. calls skip it.
     */
    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        view.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener {
            viewModel?.closeBottomSheet()
        }
        amountText = view.findViewById(R.id.tvAmount)
        // The amount string is parsed to a Double and turned back into text before formatting, so
        // "1500" reaches formatAmount as "1500.0".
        amountText?.text = context?.getString(
            R.string.pay_amount,
            Utils.formatAmount(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull().toString())
        )
        if (!emiTenures.isNullOrEmpty()) {
            val rvEmiTenures: RecyclerView? = view.findViewById(R.id.rvEmiTenures)
            rvEmiTenures?.layoutManager = LinearLayoutManager(context)
            // The adapter is created once with the view model and reused later, with setList
            // giving it the latest tenures, then attached to this sheet's list.
            if (emiTenuresAdapter == null) {
                emiTenuresAdapter =
                    EmiTenuresAdapter(context, emiTenures, this@AddCardFragment.viewModel)
            } else emiTenuresAdapter?.setList(emiTenures)
            rvEmiTenures?.adapter = emiTenuresAdapter
        }
        // Runs for every sheet; in sheets without the nudge views, both lookups are null and
        // nothing is wired.
        setupSaveCardNudge(view)
    }

    fun setupSaveCardNudge(view: View) {
        saveCardNudgeButton = view.findViewById(R.id.btnSaveCardNudgePayNow)
        continueWithoutSavingText = view.findViewById(R.id.tvContinueWithoutSaving)
        // In nudge mode, opened from the nudge icon, the button only closes the sheet and the
        // continue-without-saving option is hidden.
        if (isNudgeMode) {
            saveCardNudgeButton?.text = resources.getString(R.string.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            saveCardNudgeButton?.setOnClickListener {
                viewModel?.closeBottomSheet()
            }
        } else {
            // Otherwise the button saves the card, dismisses the sheet and pays.
            saveCardNudgeButton?.text = resources.getString(R.string.payu_save_card_and_pay)
            saveCardNudgeButton?.setOnClickListener {
                viewModel?.let {
                    it.currentCardOption?.shouldSaveCard = true
                    it.dismissSheet.value = true
                }
                submitPayment()
            }
            // Continue-without-saving closes the sheet and pays, leaving currentCardOption's save
            // flag as it was.
            continueWithoutSavingText?.setOnClickListener {
                viewModel?.closeBottomSheet()
                submitPayment()
            }
        }
    }

    /**
     * cardGroupSize, expiryGroupSize and expirySeparator are passed to CardTextWatcher in
     * attachTextWatchers. animationDuration is the name-on-card fade time in milliseconds.
     */
    companion object {

        const val TAG = "AddCardFragment"
        const val cardGroupSize = 5
        const val expiryGroupSize = 3
        const val expirySeparator = '/'
        const val animationDuration = 500L
    }

    /**
     * Registers every observer against viewLifecycleOwner, so they stop when the view is
     * destroyed; onCreateView calls it once. Several observers write into viewModel.cardOption
     * (scheme, category, type) besides redrawing views.
     */
    fun observeViewModels() {

        // A non-null scheme is stored in the bin info and the issuer image is fetched for the
        // updated option; null falls back to the placeholder image.
        viewModel?.cardScheme?.observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel?.cardOption?.cardBinInfo?.cardScheme = it
                val imageParam = ImageParam(viewModel?.cardOption, true, R.drawable.payu_cards_placeholder)
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, ImageFetchListener(this))
            } else {
                issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
            }
        }

        viewModel?.amount?.observe(viewLifecycleOwner){
            orderAmount=it
        }

        // With a non-cashback discount, the discounted price is the params amount minus the
        // discount: for example "1000" minus 100 gives 900.0. orderAmount is whatever the amount
        // observer stored last, 0.0 before it has emitted.
        viewModel?.discountAmount?.observe(viewLifecycleOwner){
            discountAmount=it
            if (InternalConfig.offerInfo?.discountDetailsOfOffers?.discount != null && InternalConfig.offerInfo?.offerType != "CASHBACK")
            {
                val discountedPrice=SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.offerInfo?.discountDetailsOfOffers?.discount!!)
                emiViewModel?.updateOfferAmounts(
                    discountedPrice = discountedPrice,
                    originalAmount = orderAmount,
                    discountAmount = it,
                    hasOffer = true
                )
            } else{
                emiViewModel?.updateOfferAmounts(
                    originalAmount = orderAmount,
                    discountAmount = it,
                    hasOffer = false
                )
            }
        }

        // A LengthFilter only limits new edits, so text already longer than max is cut here. With
        // max 19 and a 22-character text, the first 19 characters are kept and the cursor goes to
        // 19. The !! throws when the field is missing.
        viewModel?.cardMaxLength?.observe(viewLifecycleOwner) { max ->
            cardNumberEditText?.filters = arrayOf(InputFilter.LengthFilter(max))
            if (max > 0 && cardNumberEditText?.text?.length!! >= max) {
                val trimmed = cardNumberEditText?.text?.toString()?.substring(0, max)
                cardNumberEditText?.setText(trimmed)
                cardNumberEditText?.setSelection(max)
            }
        }

        viewModel?.cvvMaxLength?.observe(viewLifecycleOwner) { max ->
            cvvEditText?.filters = arrayOf(InputFilter.LengthFilter(max))
        }

        viewModel?.emiTenures?.observe(viewLifecycleOwner) { tenures ->
            emiTenures = tenures
        }

        // An error turns the card border red and shows the message in offerText. Null restores the
        // border, using the primary colour when the field has focus, and resets offerText to the
        // hidden offer string in green.
        viewModel?.cardErrorMessage?.observe(viewLifecycleOwner) { errorMessage ->
            if (errorMessage != null) {
                ViewUtils.updateStrokeColor(
                    requireContext(), cardNumberContainer, R.color.payu_color_de350b
                )
                offerText?.text = errorMessage
                offerText?.visibility = View.VISIBLE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.payu_color_de350b
                    )
                )
            } else {
                if (cardNumberEditText?.hasFocus() == true) {
                    ViewUtils.updateStrokeColor(
                        requireActivity(), cardNumberContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(requireContext(), cardNumberContainer)
                }
                offerText?.text =resources.getString(R.string.payu_offer_s)
                offerText?.visibility = View.GONE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.payu_color_36b37e
                    )
                )
            }
        }

        // A non-empty message is shown in green under the card field; an empty or null one hides
        // offerText.
        viewModel?.cardNumberMessage?.observe(viewLifecycleOwner){
            if(!it.isNullOrEmpty()){
                cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                offerText?.text = it
                offerText?.visibility = View.VISIBLE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.payu_color_36b37e
                    )
                )
            } else
                offerText?.visibility = View.GONE
             // Runs on every emission. The card field takes focus again only when keepFocus is
             // exactly false, so true and null both leave focus where it is.
             if(cardNumberEditText != null && viewModel?.keepFocus==false)
                 cardNumberEditText?.requestFocus()
        }

        // Only a non-empty note shows the summary; an empty note leaves it as it was.
        viewModel?.customNote?.observe(viewLifecycleOwner){
            if(!it.isNullOrEmpty()) {
                siSummaryLayout?.visibility = View.VISIBLE
                siSummaryTitle?.text = it
            }
        }

        // The expiry and CVV error observers follow the same pattern: an error gives a red border
        // and visible text, and null restores the border and hides the text.
        viewModel?.expiryError?.observe(viewLifecycleOwner){
            if(it != null){
                ViewUtils.updateStrokeColor(requireContext(), expiryContainer, R.color.payu_color_de350b)
                expiryErrorText?.visibility = View.VISIBLE
                expiryErrorText?.text = it
            }else{
                ViewUtils.updateStrokeColor(requireContext(), expiryContainer)
                expiryErrorText?.visibility = View.GONE
            }
        }

        viewModel?.cvvError?.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                ViewUtils.updateStrokeColor(
                    requireContext(), cvvContainer, R.color.payu_color_de350b
                )
                cvvErrorText?.visibility = View.VISIBLE
                cvvErrorText?.text = error
            } else {
                ViewUtils.updateStrokeColor(requireContext(), cvvContainer)
                cvvErrorText?.visibility = View.GONE
            }
        }

        // bankDown is stored for every non-null value. The bank-down message shows only when the
        // value is true and isBankError is true; a later false value does not clear it here, and
        // isBankError!! throws when null.
        viewModel?.bankStatus?.observe(viewLifecycleOwner){
            if (it != null) {
                viewModel?.bankDown = it

                if(it && viewModel?.isBankError!!) {
                    cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_red)
                    offerText?.text = resources.getString(R.string.payu_bankdown)
                    offerText?.visibility = View.VISIBLE
                    offerText?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.payu_color_de350b
                        )
                    )
                }
            }
        }
        // These four observers draw the active field's border in the primary colour and reset it
        // otherwise. The expiry and CVV versions also hide their error text when active.
        viewModel?.cardNumberActive?.observe(viewLifecycleOwner ) { isActive ->
            if (isActive) {
                ViewUtils.updateStrokeColor(
                    requireContext(), cardNumberContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            } else {
                ViewUtils.updateStrokeColor(requireContext(), cardNumberContainer)
            }
        }
        viewModel?.nameOnCardActive?.observe(viewLifecycleOwner ) { isActive ->
            if (isActive) {
                ViewUtils.updateStrokeColor(
                    requireContext(), nameOnCardContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            } else {
                ViewUtils.updateStrokeColor(requireContext(), nameOnCardContainer)
            }
        }
        viewModel?.expiryActive?.observe(viewLifecycleOwner){ isActive ->
            if (isActive) {
                ViewUtils.updateStrokeColor(
                    requireContext(), expiryContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                expiryErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(requireContext(), expiryContainer)
            }
        }

        viewModel?.cvvActive?.observe(viewLifecycleOwner){ isActive ->
            if (isActive) {
                ViewUtils.updateStrokeColor(
                    requireContext(), cvvContainer, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                cvvErrorText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(requireContext(), cvvContainer)
            }
        }

        viewModel?.payEnabled?.observe(viewLifecycleOwner){ enabled ->
            if (enabled) {
                ViewUtils.enableView(payButton)
            } else {
                ViewUtils.disableView(payButton)
            }
        }

        viewModel?.expiryCleared?.observe(viewLifecycleOwner) { cleared ->
            if (cleared) {
                expiryEditText?.text?.clear()
            }
        }

        viewModel?.offerTextColor?.observe(viewLifecycleOwner) { color ->
            offerText?.setTextColor(ContextCompat.getColor(requireContext(), color))
        }

        // true shows the overlay through showOverlay. false undoes each of its steps: it removes
        // the layout listener, hides the view and clears both touch blockers.
        viewModel?.overlayVisible?.observe(viewLifecycleOwner) { visible ->
            if (visible) {
                showOverlay()
            } else {
                ViewUtils.removeViewTreeListener(layoutListener, addCardLayout)
                transparentView?.visibility = View.GONE
                scrollViewAddCard?.setOnTouchListener(null)
                scrollViewActivity?.setOnTouchListener(null)
            }
        }

        viewModel?.expiryTooltip?.observe(viewLifecycleOwner) { expiry ->
            if (expiry != null) {
                ViewUtils.showTextToolTip(
                    requireActivity(),
                    expiryTooltipIcon,
                    null,
                    expiry
                )
            }
        }

        viewModel?.cvvTooltip?.observe(viewLifecycleOwner) { cvv->
            if (cvv != null) {
                ViewUtils.showImageToolTip(
                    requireActivity(),
                    cvvTooltipIcon,
                    null,
                    cvv
                )
            }
        }

        viewModel?.hideToolTipEvent?.observe(viewLifecycleOwner) { consumed->
            if (consumed) {
                ViewUtils.hideToolTip()
            }
        }

        viewModel?.cardNumberLabel?.observe(viewLifecycleOwner) { label ->
            tvCardNumberLabel?.text= label
        }

        // Each emission creates and shows a new sheet, but only while the activity exists and is
        // neither finishing nor destroyed. This fragment is then set as the sheet's
        // OnBottomSheetListener.
        viewModel?.bottomSheetRes?.observe(viewLifecycleOwner) { type->
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                bottomSheet = RoundedCornerBottomSheet.newInstance(type)
                bottomSheet?.show(requireActivity().supportFragmentManager, bottomSheet?.tag)
                bottomSheet?.setListener(this@AddCardFragment)
            }
        }

        // Dismisses only the most recently created sheet, since bottomSheet is replaced on each
        // bottomSheetRes emission.
        viewModel?.dismissSheet?.observe(viewLifecycleOwner){ dismiss ->
            if (dismiss) {
                bottomSheet?.dismiss()
            }
        }

        viewModel?.installmentTitle?.observe(viewLifecycleOwner) { text ->
            tvSelectInstallment?.text = text
        }

        viewModel?.infoText?.observe(viewLifecycleOwner) {
        }

        viewModel?.emiInterestVisible?.observe(viewLifecycleOwner) { visible ->
            emiInterestText?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        viewModel?.emiInterestText?.observe(viewLifecycleOwner) { text ->
            emiInterestText?.text = text
        }

        // true outlines the installment layout in the primary colour and darkens its two texts;
        // false only resets the outline, not the text colours.
        viewModel?.submitRequested?.observe(viewLifecycleOwner) {
            if (it) {
                ViewUtils.updateStrokeColor(requireContext(), emiInstallmentLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
                if (context != null) {
                    tvSelectInstallment?.setTextColor(ContextCompat.getColor(requireContext(), R.color.payu_color_0d1b2e))
                    totalAmountText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.payu_color_0d1b2e))
                }
            } else {
                ViewUtils.updateStrokeColor(requireContext(), emiInstallmentLayout)
            }
        }

        viewModel?.hideKeyboardEvent?.observe(viewLifecycleOwner) { consumed ->
            if (consumed) {
                ViewUtils.hideSoftKeyboard(activity)
            }
        }

        // The bin info is created when missing, so the category and type can be stored before any
        // scheme lookup has filled it.
        viewModel?.cardCategoryText?.observe(viewLifecycleOwner) { category ->
            if (category != null) {
                if (viewModel?.cardOption?.cardBinInfo == null) {
                    viewModel?.cardOption?.cardBinInfo = CardBinInfo()
                }
                viewModel?.cardOption?.cardBinInfo?.cardCategory = category
            }
        }

        viewModel?.cardTypeLive?.observe(viewLifecycleOwner) { type->
            if (type != null) {
                if (viewModel?.cardOption?.cardBinInfo == null) {
                    viewModel?.cardOption?.cardBinInfo = CardBinInfo()
                }
                viewModel?.cardOption?.cardBinInfo?.cardType = type
            }
        }
        viewModel?.consentVisible?.observe(viewLifecycleOwner) { visible ->
            if (visible) {
                consentText?.visibility = View.VISIBLE
            } else {
                consentText?.visibility = View.GONE
            }
        }

        // The view becomes visible first and then fades in. Hiding fades it out and sets GONE only
        // when the animation ends, and only if it is visible and not already fading.
        viewModel?.nameOnCardVisible?.observe(viewLifecycleOwner ) { visible ->
            if (visible) {
                llNameOnCard?.visibility = View.VISIBLE
                val fadeIn: Animation = AlphaAnimation(0f, 1f).apply {
                    interpolator = DecelerateInterpolator()
                    duration = animationDuration
                }
                llNameOnCard?.animation = fadeIn
            } else if (llNameOnCard?.visibility == View.VISIBLE && !isHiding) {
                isHiding = true
                val fadeOut: Animation = AlphaAnimation(1f, 0f).apply {
                    interpolator = AccelerateInterpolator()
                    duration=animationDuration
                }
                llNameOnCard?.animation = fadeOut
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        llNameOnCard?.visibility = View.GONE
                        isHiding = false
                    }
                })
            }
        }

        viewModel?.progressVisible?.observe(viewLifecycleOwner ) { show ->
            if (show) {
                ViewUtils.showProgressDialog(context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        viewModel?.cardNumberFocused?.observe(viewLifecycleOwner ) { focused ->
            if (focused) {
                cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            }
        }

        // Both observers use cvvEditText!!, which throws if the layout has no etCvv view.
        viewModel?.hideKeyboardRequest?.observe(viewLifecycleOwner ) { hide ->
            if (hide) {
                ViewUtils.hideSoftKeyboard(activity)
                cvvEditText!!.clearFocus()
            }
        }

        viewModel?.focusCvvRequest?.observe(viewLifecycleOwner ) { focus ->
            if (focus) {
                cvvEditText!!.requestFocus()
            }
        }

        // The title and description are read from InternalConfig.offerInfo at the moment the offer
        // row becomes visible.
        emiViewModel?.offerVisible?.observe(viewLifecycleOwner) { visible->
            if (visible) {
                changeOfferOption?.visibility = View.VISIBLE
                offerTitle?.text = InternalConfig.offerInfo?.title
                offerDescription?.text = InternalConfig.offerInfo?.description
            } else {
                changeOfferOption?.visibility = View.GONE
            }
        }

        // Any non-null offer event starts the payment through the card view model.
        emiViewModel?.offerEvent?.observe(viewLifecycleOwner) { offer->
            if (offer!=null) {
                viewModel?.makePayment()
            }
        }

        // When active, the discounted price is amount minus discount, for example 1000 − 150 =
        // 850.0, and it is null when either value is missing. hasOffer needs discount details and
        // a type other than "CASHBACK".
        emiViewModel?.discountActive?.observe(viewLifecycleOwner) { update ->
                if (update) {
                    val discountedPrice = InternalConfig.offerInfo?.discountDetailsOfOffers?.discount?.let { discount ->
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.let { it.toDouble() - discount.toDouble() }
                    }
                    emiViewModel?.updateOfferAmounts(
                        discountedPrice = discountedPrice,
                        originalAmount = orderAmount,
                        discountAmount = discountAmount,
                        hasOffer = (InternalConfig.offerInfo?.offerType != "CASHBACK"
                                && InternalConfig.offerInfo?.discountDetailsOfOffers != null)
                    )
                } else {
                    emiViewModel?.applyOfferState(
                        hasOffer = (InternalConfig.offerInfo?.discountDetailsOfOffers != null
                                && InternalConfig.offerInfo?.offerType != "CASHBACK")
                    )
                }
                // Re-evaluate the entered card once its BIN details are known
                if (viewModel?.cardOption?.cardBinInfo != null) {
                    viewModel?.refreshCardDetails()
                }
        }

        viewModel?.offerSelected?.observe(viewLifecycleOwner) {
            isOfferSelected = it
        }

        // Same trimming as the regular card field: the GlobalVault text is cut to length and the
        // cursor moved to its end.
        viewModel?.gvMaxLength?.observe(viewLifecycleOwner) { length ->
            gvCardNumberEditText?.filters = arrayOf(InputFilter.LengthFilter(length))
            if (length > 0 && gvCardNumberEditText?.text?.length!! >= length) {
                val trimmedText = gvCardNumberEditText?.text?.toString()?.substring(0, length)
                gvCardNumberEditText?.setText(trimmedText)
                gvCardNumberEditText?.setSelection(length)
            }
        }

        // Showing the GlobalVault field hides the regular card container and field; hiding it does
        // not bring them back.
        viewModel?.gvCardVisible?.observe(viewLifecycleOwner ){ visible ->
            if (visible) {
                rlCardNumbergv?.visibility=View.VISIBLE
                cardNumberContainer?.visibility=View.GONE
                cardNumberEditText?.visibility=View.GONE
            } else {
                rlCardNumbergv?.visibility=View.GONE
            }
        }

        viewModel?.switchEmiVisible?.observe(viewLifecycleOwner){
            if(it){
                switchEmiContainer?.visibility=View.VISIBLE
            } else {
                switchEmiContainer?.visibility=View.GONE
            }
            // The EMI switch is reset to unchecked on every emission. setChecked calls the
            // listener only when the state actually changes, and onCheckedChanged then hides the
            // tenure layout.
            emiSwitch?.isChecked=false
        }

        viewModel?.paymentOptionError?.observe(viewLifecycleOwner){
            // The snack bar is shown only while the activity exists and is neither destroyed nor
            // finishing.
            if(activity!=null && ! requireActivity().isDestroyed && activity!=null && !requireActivity().isFinishing)
            ViewUtils.showSnackBar(getString(R.string.payment_option_error_message),R.drawable.payu_emi, activity)
        }

        viewModel?.emiTenuresVisible?.observe(viewLifecycleOwner){
            if(it){
                emiTenuresLayout?.visibility = View.VISIBLE
            }
            else emiTenuresLayout?.visibility = View.GONE
        }
        viewModel?.saveCardSwitchVisible?.observe(viewLifecycleOwner){
            if(it){
                saveCardSwitchContainer?.visibility=View.VISIBLE
            } else
                saveCardSwitchContainer?.visibility=View.GONE
        }

        viewModel?.saveCardNudge?.observe(viewLifecycleOwner){
            isNudgeMode=it
        }
    }

    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        // A response whose isValid is false marks the offer not applied and updates amounts with
        // hasOffer false. A non-null response with a null isValid does nothing. A null response or
        // isValid true goes on to pay.
        if (validateOfferInfo != null && validateOfferInfo.isValid != true) {
            val valid = validateOfferInfo.isValid
            if (valid != null) {
                emiViewModel?.setOfferApplied(valid)
                emiViewModel?.updateOfferAmounts(
                    hasOffer = (valid &&
                            validateOfferInfo.validateofferDetails?.get(0)?.offerType != "CASHBACK")
                )
            }
        } else {
            viewModel?.makePayment()
        }
    }

    override fun onTextPaste() {
        // After a paste the cursor is moved to the end of the card text in use, or to 0 when the
        // text is null.
        val field = if (initiatedFrom == "GlobalVault") gvCardNumberEditText else cardNumberEditText
        field?.setSelection(field.text?.length ?: 0)
    }

    override fun handleBottomSheetClose() {

    }

    /**
     * Removes the overlay's layout listener if one is still attached; layoutListener is null when
     * no overlay was shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.removeViewTreeListener(layoutListener, addCardLayout)
    }

    // The card number watcher serves the card number field in use: the regular or the gift card one
    fun attachTextWatchers(editText: MonitoringEditText?) {
        // cardNumberWatcher is attached to the given field only, which groups digits in blocks of
        // cardGroupSize using the first character of the view model's cardNumberSeparator.
        // viewModel must already be set when this runs, because of the !! here; onCreateView calls
        // it only after the view model is obtained.
        cardNumberWatcher = CardTextWatcher(editText, cardGroupSize, viewModel!!.cardNumberSeparator[0], this)
        expiryWatcher = CardTextWatcher(expiryEditText, expiryGroupSize, expirySeparator, this)
        cvvWatcher = CardTextWatcher(cvvEditText, 6, '\u0000', this)
        nameOnCardWatcher = CardTextWatcher(nameOnCardEditText, 6, '\u0000', this)
        mobileNumberWatcher = CardTextWatcher(mobileNumberEditText, 6, '\u0000', this)
        bajajCardNumberWatcher = CardTextWatcher(bajajCardNumberEditText, 6, '\u0000', this)
        // Only the field passed in receives cardNumberWatcher; the other card field gets no
        // card-number watcher from here.
        editText?.addTextChangedListener(cardNumberWatcher)
        expiryEditText?.addTextChangedListener(expiryWatcher)
        cvvEditText?.addTextChangedListener(cvvWatcher)
        nameOnCardEditText?.addTextChangedListener(nameOnCardWatcher)
        mobileNumberEditText?.addTextChangedListener(mobileNumberWatcher)
        bajajCardNumberEditText?.addTextChangedListener(bajajCardNumberWatcher)
    }
}
