package com.payu.ui.viewmodel

import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.NetBankingFragment

/**
 * The checkout's state shared by its screens and its host activity: the payment-option lists, the
 * offer, the saved options ("global vault") and the navigation the host carries out.
 */
class EmiSharedViewModel(application: Application) : AndroidViewModel(application), OnFetchPaymentOptionsListener {

    /**
     * elapsedRealtime is monotonic, so screenLoadTime (creation to options arriving) is unaffected
     * by wall-clock changes.
     */
    private val createdAt = SystemClock.elapsedRealtime()
    /** The screen the user is on, for analytics. */
    var currentScreen: String? = null
    var bottomSheetSavedCardOpen = false
    /** The amount the picked option's Pay shows. */
    var amountToPay: Double? = null

    val quickOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val recommendedOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val otherOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    var otherOptionsList: ArrayList<PaymentMode>? = null
    val screenLoadTime = MutableLiveData<Long?>()
    val siSummaryTitle = MutableLiveData<String?>()
    val visibilityEvent = MutableLiveData<Boolean>()
    val showGlobalVaultUnlock = MutableLiveData<Boolean>()
    val globalVaultNoSavedOptions = MutableLiveData<Boolean>()
    val hideGlobalVault = MutableLiveData<Boolean>()
    val showPhoneSetting = MutableLiveData<Boolean>()
    val refreshOtherOptions = MutableLiveData<Boolean>()
    val paymentOptionsUpdate = MutableLiveData<Boolean>()
    val offerAppliedVisible = MutableLiveData<Boolean>()
    val discountActive = MutableLiveData<Boolean>()
    val globalVaultLogout = OneShotLiveData<Boolean>()
    val openManageCards = OneShotLiveData<Boolean>()
    val showLoadAmountSheet = OneShotLiveData<Pair<Boolean, SodexoCardOption?>>()

    /** For the host: a sheet's layout and its data. */
    val showBottomSheet = OneShotLiveData<Pair<Int, Any?>>()

    /** For the host: a screen to show, its tag, and whether it goes over the current one. */
    val fragmentEvent = OneShotLiveData<Triple<Fragment, String?, Boolean>>()

    /**
     * Initially true only if an offer was configured when this model was created.
     */
    val showOffer = MutableLiveData<Boolean>(InternalConfig.offerInfo != null)
    /**
     * These names are all the same LiveData as showOffer, so setting any one sets all of them.
     */
    val offerSectionVisible = showOffer
    val showChangeOfferOption = showOffer
    val changeOfferVisible = showOffer
    @JvmField
    val offerVisible = showOffer

    /**
     * proceedToPaymentEvent and offerEvent are this same instance. Its single pending flag means
     * each event reaches only the first observer notified.
     */
    val makePaymentEvent = OneShotLiveData<Event?>()
    val proceedToPaymentEvent = makePaymentEvent
    val offerEvent = makePaymentEvent

    init {
        // Without an API layer, no options are fetched and none of the lists ever fill.
        SdkUiInitializer.apiLayer?.let { api ->
            api.payUPaymentParams?.siParams?.siDetails?.let {
                // A null currency leaves a leading space, which trim() removes.
                siSummaryTitle.value = "${it.billingCurrency ?: ""} ${it.billingAmount} every ${it.billingInterval} ${it.billingCycle}".trim()
            }
            val userToken = Utils.getGlobalVaultStoredUserToken(application).first
            if (userToken.isNullOrEmpty()) showGlobalVaultUnlock.value = true
            // Results come back through onPaymentOptions or onError on this listener.
            api.fetchPaymentOptions(userToken, this)
        }
    }

    override fun onPaymentOptions(quickOptions: ArrayList<PaymentMode>, recommendedOptions: ArrayList<PaymentMode>, otherOptions: ArrayList<PaymentMode>) {
        screenLoadTime.value = SystemClock.elapsedRealtime() - createdAt
        this.quickOptions.value = quickOptions
        // Only with a stored token is an empty quick-options list reported as the vault having no
        // saved options.
        if (!Utils.getGlobalVaultStoredUserToken(getApplication()).first.isNullOrEmpty()) {
            globalVaultNoSavedOptions.value = quickOptions.isEmpty()
        }
        this.recommendedOptions.value = recommendedOptions
        // The same list object, kept for direct reads outside LiveData.
        otherOptionsList = otherOptions
        this.otherOptions.value = otherOptions
        // Sent after all three lists are set, so an observer sees them all updated.
        paymentOptionsUpdate.value = true
    }

    /** No options: the checkout screen closes (the API layer has told the merchant). */
    override fun onError(message: String) {
        otherOptions.value = null
    }

    fun setScreenName(name: String) {
        currentScreen = name
    }

    fun setFlowName(name: String) = setScreenName(name)
    fun updateScreenName(name: String) = setScreenName(name)
    fun setSourceLabel(name: String) = setScreenName(name)

    /** Opens the screen of a tapped mode: cards to the add-card screen, a Sodexo card to load & pay, the rest to their lists. */
    fun onPaymentModeClicked(mode: PaymentMode) {
        // Only the first option decides. An empty list gives null and falls through to the type
        // checks.
        val option = mode.optionDetail.firstOrNull()
        when {
            option is SodexoCardOption -> {
                // With no order amount, any balance counts as enough.
                val amount = Utils.orderAmount() ?: 0.0
                // A null balance counts as zero. A balance equal to the amount pays directly.
                if ((option.balance ?: 0.0) < amount) showLoadAmountSheet.value = Pair(true, option)
                else SdkUiInitializer.apiLayer?.makePayment(option)
            }
            mode.type == PaymentType.CARD || mode.type == PaymentType.SODEXO ->
                openAddCard(option, if (option is SavedCardOption) "GlobalVault" else if (mode.type == PaymentType.SODEXO) "Sodexo" else "Cards")
            else -> showEmiOptions(mode.optionDetail, mode.type)
        }
    }

    fun openAddCard(option: PaymentOption?, initiatedFrom: String) {
        val fragment = AddCardFragment()
        fragment.arguments = Bundle().apply {
            putString("initiated_from", initiatedFrom)
            putParcelable("paymentOption", option)
        }
        showFragment(fragment, "AddCardFragment")
    }

    /** The API layer's next step for an option: an EMI bank's tenures go to the card screen. */
    fun onPaymentStateUpdated(paymentModel: PaymentModel) = openAddCard(paymentModel.paymentOption, PaymentType.EMI.name)

    fun showEmiOptions(options: ArrayList<PaymentOption>?, paymentType: PaymentType) {
        val fragment = NetBankingFragment()
        fragment.arguments = Bundle().apply {
            // These are the keys NetBankingViewModel reads from its data.
            putParcelableArrayList("allBanksList", options)
            putSerializable("paymentType", paymentType)
            // Default makes NetBankingViewModel.isL3 false.
            putSerializable("paymentState", PaymentState.Default)
        }
        showFragment(fragment, "NetBankingFragment")
    }

    fun showFragment(fragment: Fragment, tag: String?) {
        // false replaces the current screen, while addFragment's true stacks on top.
        fragmentEvent.value = Triple(fragment, tag, false)
    }

    fun addFragment(fragment: Fragment, tag: String) {
        fragmentEvent.value = Triple(fragment, tag, true)
    }

    fun onManageCardsClicked() {
        openManageCards.value = true
    }

    fun onGlobalVaultLogoutClicked() {
        globalVaultLogout.value = true
    }

    fun logoutGlobalVault() {
        // The token is cleared before the lists are reset, so the next onPaymentOptions no longer
        // reports vault emptiness.
        Utils.clearGlobalVaultUserToken(getApplication())
        hideGlobalVault.value = true
        showPhoneSetting.value = false
        quickOptions.value = null
        refreshOtherOptions.value = true
    }

    fun updateBottomSheetState(openBSSavedCardFragment: Boolean) {
        bottomSheetSavedCardOpen = openBSSavedCardFragment
    }

    /** "Change offer" opens the offer choice: the merchant's offers listed. */
    fun onChangeOfferClicked() {
        val fragment = NetBankingFragment()
        fragment.arguments = Bundle().apply {
            // Passing only offersList puts NetBankingViewModel into its offer-list mode.
            putParcelableArrayList("offersList", SdkUiInitializer.apiLayer?.config?.offers)
        }
        showFragment(fragment, "OffersFragment")
    }

    fun showChangeOffer() = onChangeOfferClicked()
    fun changeOffer() = onChangeOfferClicked()

    /** An offer the server refused, or that does not apply, is dropped and the payment goes on without it. */
    fun onOfferValidated(isValid: Boolean) {
        if (!isValid) {
            // The offer is cleared before the payment event fires, so the payment proceeds without
            // it. A valid offer changes nothing here.
            InternalConfig.offerInfo = null
            showOffer.value = false
            makePaymentEvent.value = Event()
        }
    }

    /**
     * false drops the offer and pays; true does nothing.
     */
    fun setOfferApplied(isApplied: Boolean) = onOfferValidated(isApplied)

    /** An offer picked from the offer list becomes the checkout's offer. */
    fun onOfferSelected(offer: OfferInfo) {
        InternalConfig.offerInfo = offer
        showOffer.value = true
    }

    fun loadAndPay(option: SodexoCardOption) {
        SdkUiInitializer.apiLayer?.makePayment(option)
    }

    // The card and bank/wallet screens' amount and selection updates.
    /** What the option picked costs: the order amount (or [amount], less a discount) plus its charges. */
    fun updateAmountDetails(amount: Double? = null, additionalCharge: Double? = null, gst: Double? = null, isEnach: Boolean = false, isOfferApplied: Boolean = false) {
        // For example, 1000 + 20 charge + 3.6 GST gives 1023.6. With no amount and no order
        // amount, the result is null.
        amountToPay = (amount ?: Utils.orderAmount())?.plus((additionalCharge ?: 0.0) + (gst ?: 0.0))
        offerAppliedVisible.value = isOfferApplied
    }
    /** On the card screen: the offer's discounted price while it holds, else the order amount. */
    fun updateOfferAmounts(discountedPrice: Double? = null, originalAmount: Double? = null, discountAmount: Double? = null, hasOffer: Boolean = false) {
        val amount = originalAmount ?: Utils.orderAmount()
        // With an offer but no discounted price, it falls back to the plain amount.
        amountToPay = if (hasOffer) discountedPrice ?: amount else amount
    }
    fun applyOfferState(hasOffer: Boolean) {}
    fun applyOffer(amount: Double?, additionalCharge: Double?, gst: Double?, isEnach: Boolean, isSelected: Boolean) =
        updateAmountDetails(amount, additionalCharge, gst, isEnach, isSelected)

    /**
     * Passes no amount or charges, so the order amount is shown and the offer marker is hidden.
     */
    fun updateItemState(isEnach: Boolean, hasOffer: Boolean) = updateAmountDetails(isEnach = isEnach)

    /** A bank that asks for the payer's phone first gets the verification sheet, whose Proceed pays. */
    fun showBottomSheet(triggerSILogic: Boolean) {
        // false shows no sheet.
        if (triggerSILogic) showBottomSheet.value = Pair(R.layout.bnpl_bottom_sheet_layout, null)
    }

    /** Goes on to the payment, unless a sheet must be passed first. */
    fun validateAndOpen(isSILogicNeeded: Boolean) {
        // true sends nothing here.
        if (!isSILogicNeeded) makePaymentEvent.value = Event()
    }
}
