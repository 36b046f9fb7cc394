package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.Utils

/**
 * State of the add-card screen: the card typed (scheme, lengths, errors, Pay), the save-card
 * nudge, the EMI tenures of the option the screen was opened for, the tooltips and the payment.
 */
class AddCardViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    /** The option the screen was opened for: a card mode's option, an EMI bank with its tenures or a saved card. */
    private val option = data["paymentOption"] as? PaymentOption
    /**
     * A copy; empty when the option has no tenures, which keeps the EMI switch hidden.
     */
    private val tenures = ArrayList(option?.optionList.orEmpty())
    private var tenure: PaymentOption? = null
    /**
     * The expiry as typed: month is its first two characters, year "20" plus its last two once
     * five are typed.
     */
    private var expiry = ""

    /** The screen's source; only the plain card screen offers to save the card. */
    var labelForUI: String = ""
        set(value) {
            field = value
            // Setting the label shows or hides the save-card switch.
            saveCardSwitchVisible.value = value == "Cards"
        }
    var cardOption: CardOption? = CardOption().apply { cardBinInfo = CardBinInfo() }
    var saveCardOption: CardOption? = CardOption()
    /**
     * The card makePayment pays with; it starts as the typed card.
     */
    var currentCardOption: CardOption? = cardOption
    var isValidName = false
    var saveCardChecked = false
    var bankDown = false
    var isCardNumberFocused = false
        set(value) {
            field = value
            // Leaving the field checks with numberError(..., true); while typing only the false
            // check runs. The active state changes only while no error shows, so an error's look
            // stays.
            if (!value && CardRules.numberError(cardOption?.cardNumber.orEmpty(), true)) cardErrorMessage.value = string(R.string.payu_invalid_card_number)
            if (cardErrorMessage.value == null) cardNumberActive.value = value
        }
    var isExpiryFocused = false
        set(value) {
            field = value
            // An empty expiry is not flagged on leaving.
            if (!value && expiry.isNotEmpty() && !CardRules.isValidExpiry(expiry)) expiryError.value = string(R.string.payu_invalid_expiry)
            else expiryActive.value = value
        }
    var isCVVFocused = false
        set(value) {
            field = value
            // An empty CVV is not flagged on leaving.
            if (!value && cardOption?.cvv.orEmpty().isNotEmpty() && !validCvv()) cvvError.value = string(R.string.payu_invalid_cvv)
            else cvvActive.value = value
        }
    /** On the installment form, its Bajaj card's and its PAN and mobile number's validity, which stand for the card number's rule. */
    private var installmentValidity: Pair<Boolean, Boolean>? = null
    var isBankError: Boolean? = false
    var keepFocus: Boolean? = false
    /**
     * Removed from the typed number before any check.
     */
    var cardNumberSeparator: String = " "

    val customNote = MutableLiveData<String?>()
    val bottomSheetRes = OneShotLiveData<Int>()
    val nameOnCardVisible = MutableLiveData<Boolean>()
    val gvCardVisible = MutableLiveData<Boolean>()
    val hideKeyboardEvent = OneShotLiveData<Boolean>()
    val saveCardNudge = MutableLiveData<Boolean>()
    val overlayVisible = MutableLiveData<Boolean>()
    val hideToolTipEvent = MutableLiveData<Boolean>()
    val emiTenuresVisible = MutableLiveData<Boolean>()
    val nameOnCardActive = MutableLiveData<Boolean>()
    val dismissSheet = OneShotLiveData<Boolean>()
    val cardScheme = MutableLiveData<CardScheme?>()
    val amount = MutableLiveData<Double?>()
    val discountAmount = MutableLiveData<Double?>()
    val cardMaxLength = MutableLiveData<Int>()
    val cvvMaxLength = MutableLiveData<Int>()
    val gvMaxLength = MutableLiveData<Int>()
    val offerTextColor = MutableLiveData<Int>()
    val emiTenures = MutableLiveData<ArrayList<PaymentOption>?>()
    val cardErrorMessage = MutableLiveData<String?>()
    val cardNumberMessage = MutableLiveData<String?>()
    val expiryError = MutableLiveData<String?>()
    val cvvError = MutableLiveData<String?>()
    val cardNumberLabel = MutableLiveData<String?>()
    val installmentTitle = MutableLiveData<String?>()
    val emiInterestText = MutableLiveData<String?>()
    val cardCategoryText = MutableLiveData<String?>()
    val bankStatus = MutableLiveData<Boolean?>()
    val expiryTooltip = MutableLiveData<ToolTipModel?>()
    val cvvTooltip = MutableLiveData<ToolTipModel?>()
    val cardTypeLive = MutableLiveData<CardType?>()
    val infoText = MutableLiveData<Any?>()
    val paymentOptionError = MutableLiveData<Any?>()
    val cardNumberActive = MutableLiveData<Boolean>()
    val expiryActive = MutableLiveData<Boolean>()
    val cvvActive = MutableLiveData<Boolean>()
    val payEnabled = MutableLiveData<Boolean>()
    val expiryCleared = MutableLiveData<Boolean>()
    val emiInterestVisible = MutableLiveData<Boolean>()
    val submitRequested = MutableLiveData<Boolean>()
    val consentVisible = MutableLiveData<Boolean>()
    val progressVisible = MutableLiveData<Boolean>()
    val cardNumberFocused = MutableLiveData<Boolean>()
    val hideKeyboardRequest = MutableLiveData<Boolean>()
    val focusCvvRequest = MutableLiveData<Boolean>()
    val offerSelected = MutableLiveData<Boolean>()
    val switchEmiVisible = MutableLiveData<Boolean>()
    val saveCardSwitchVisible = MutableLiveData<Boolean>()

    init {
        cardNumberLabel.value = string(R.string.payu_card_number)
        amount.value = Utils.orderAmount()
        discountAmount.value = InternalConfig.offerInfo?.discountDetailsOfOffers?.discount
        // A card mode's option code says credit or debit card, which picks the offer's category.
        cardTypeLive.value = CardType.values().firstOrNull { it.name == (option?.otherParams as? Map<*, *>)?.get("bankCode") }
        // The offer shows only when one is selected and the option is a credit or debit card mode.
        offerSelected.value = Utils.isOfferSelected() && cardTypeLive.value != null
        // Runs once on an empty number so the scheme, lengths and Pay start set.
        handleCardNumber("")
    }

    private fun string(id: Int, vararg args: Any) = getApplication<Application>().getString(id, *args)

    private fun validCvv() = CardRules.isValidCvv(cardOption?.cvv.orEmpty(), cardScheme.value)

    fun handleCardNumber(cardNumber: String?) {
        // Example: "4111 1111" becomes "41111111".
        val digits = cardNumber.orEmpty().replace(cardNumberSeparator, "")
        cardOption?.cardNumber = digits
        val scheme = CardRules.scheme(digits)
        // Lengths change only with the scheme, or on the first call while none is set.
        if (scheme != cardScheme.value || cardMaxLength.value == null) {
            cardScheme.value = scheme
            cardMaxLength.value = CardRules.groupedLength(CardRules.maxLength(scheme), scheme)
            // gv field: the scheme's digit limit less four, grouped with no scheme.
            gvMaxLength.value = CardRules.groupedLength(CardRules.maxLength(scheme) - 4, null)
            cvvMaxLength.value = CardRules.cvvLength(scheme)
        }
        // The installment form judges its own card, so no number error shows there.
        val error = if (installmentValidity == null && CardRules.numberError(digits, false)) string(R.string.payu_invalid_card_number) else null
        // Set only on change, so observers are not woken for the same value.
        if (error != cardErrorMessage.value) cardErrorMessage.value = error
        val valid = installmentValidity?.first ?: CardRules.isValidNumber(digits)
        // The EMI switch follows the number's validity, only for options with tenures.
        if (tenures.isNotEmpty() && valid != switchEmiVisible.value) switchEmiVisible.value = valid
        updatePay()
    }

    fun handleExpiry(expiry: String?) {
        this.expiry = expiry.orEmpty()
        cardOption?.expiryMonth = this.expiry.take(2)
        cardOption?.expiryYear = if (this.expiry.length == 5) "20" + this.expiry.takeLast(2) else ""
        // Flagged only once complete; a partial expiry clears the error.
        val error = if (this.expiry.length == 5 && !CardRules.isValidExpiry(this.expiry)) string(R.string.payu_invalid_expiry) else null
        if (error != expiryError.value) expiryError.value = error
        // Asks to focus the CVV on every change while the expiry is valid and no CVV is typed.
        if (CardRules.isValidExpiry(this.expiry) && cardOption?.cvv.isNullOrEmpty()) focusCvvRequest.value = true
        updatePay()
    }

    fun handleCvv(cvv: String?) {
        cardOption?.cvv = cvv.orEmpty()
        // A valid CVV clears its error and hides the keyboard; an invalid one sets no error until
        // the field is left.
        if (validCvv()) {
            if (cvvError.value != null) cvvError.value = null
            hideKeyboardRequest.value = true
        }
        updatePay()
    }

    /** The mobile number is checked by the installment form, which hands its validity to [handleInstallmentCard]. */
    fun handleMobileNumber(mobileNumber: String?) {}

    fun handleInstallmentCard(cardNumber: String?, cardValid: Boolean, formValid: Boolean) {
        // From now on this validity replaces the number's own rules; nothing here clears it.
        installmentValidity = cardValid to formValid
        handleCardNumber(cardNumber)
    }

    fun handleNameOnCard() = updatePay()

    /** Pay needs a valid number (on the installment form, its card, PAN and mobile number), expiry and CVV, and a valid name where the name is asked for. */
    private fun updatePay() {
        val card = cardOption ?: return
        val numberValid = installmentValidity?.let { it.first && it.second } ?: CardRules.isValidNumber(card.cardNumber)
        payEnabled.value = numberValid && CardRules.isValidExpiry(expiry) && validCvv() &&
            (nameOnCardVisible.value != true || isValidName)
    }

    /** Pay with "save card" left unchecked: the nudge sheet offers to save the card first. */
    fun submitCardDetails() {
        // The nudge is reset before its sheet is requested.
        saveCardNudge.value = false
        bottomSheetRes.value = R.layout.save_card_nudge_bottomsheet
    }

    fun toggleExpiryTooltip() = toggleTooltip(expiryTooltip, ToolTipModel(text = string(R.string.payu_expiry_tooltip)))

    fun toggleCvvTooltip() = toggleTooltip(cvvTooltip, ToolTipModel(image = R.drawable.payu_cards_placeholder))

    private fun toggleTooltip(tooltip: MutableLiveData<ToolTipModel?>, model: ToolTipModel) {
        // The overlay flag is shared, so a tap on either icon closes whichever tooltip is open.
        if (overlayVisible.value == true) {
            overlayVisible.value = false
            hideToolTipEvent.value = true
        } else {
            tooltip.value = model
            overlayVisible.value = true
        }
    }

    /** The tenure sheet lists the EMI bank's tenures. */
    fun showEmi() {
        hideKeyboardEvent.value = true
        emiTenures.value = tenures
    }

    /** A tenure as the sheet and the installment row show it: its name and the amount a month. */
    fun tenureLabel(option: PaymentOption): String {
        val months = (option as? EMIOption)?.months ?: 0
        // Without an order amount only the name shows. Example: 12000 with charge 300 over 6
        // months gives "₹2050.00" a month.
        val total = (amount.value ?: return option.bankName) + (option.additionalCharge ?: 0.0)
        return if (months > 0) string(R.string.payu_emi_per_month, option.bankName, Utils.formatAmount((total / months).toString())) else option.bankName
    }

    /** The tenure picked in the sheet; the card is paid in it. */
    fun selectTenure(option: PaymentOption) {
        tenure = option
        installmentTitle.value = tenureLabel(option)
        val charge = option.additionalCharge ?: 0.0
        // Set even for charge 0; the text is then hidden.
        emiInterestText.value = string(R.string.payu_emi_interest, Utils.formatAmount(charge.toString()), Utils.formatAmount(((amount.value ?: 0.0) + charge).toString()))
        emiInterestVisible.value = charge > 0
        // Clears the request Pay made for a tenure; paying needs another makePayment.
        submitRequested.value = false
        closeBottomSheet()
    }

    fun refreshCardDetails() = handleCardNumber(cardOption?.cardNumber)

    fun closeBottomSheet() {
        dismissSheet.value = true
    }

    /** Pays with the card; with EMI switched on it needs a tenure first, and the sheet asks for one. */
    fun makePayment() {
        val card = currentCardOption ?: return
        val emi = emiTenuresVisible.value == true
        // EMI without a tenure opens the tenure sheet instead of paying.
        if (emi && tenure == null) {
            submitRequested.value = true
            bottomSheetRes.value = R.layout.layout_emi_tenure
            showEmi()
            return
        }
        // A "Sodexo" label pays as SODEXO.
        card.paymentType = if (emi) PaymentType.EMI else if (labelForUI == "Sodexo") PaymentType.SODEXO else PaymentType.CARD
        // EMI sends the tenure's params; otherwise the option's, or none when the option is itself
        // an EMI bank.
        card.otherParams = if (emi) tenure?.otherParams else option?.otherParams.takeIf { option?.paymentType != PaymentType.EMI }
        SdkUiInitializer.apiLayer?.makePayment(card)
    }
}
