package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.payuanalytics.analytics.manager.ContextProvider
import com.payu.ui.R
import com.payu.ui.model.models.ToolTipModel

/** State of the card fields bound by the card screen's handlers, checked by the same rules as the add-card screen. */
open class CardDetailsViewModel : ViewModel() {
    /**
     * The card field's label text, set once at creation and never changed here.
     */
    val cardNumberLabel = MutableLiveData<String?>()
    val cardOfferMessage = MutableLiveData<String?>()
    val cvvErrorMessage = MutableLiveData<String?>()
    val expiryErrorMessage = MutableLiveData<String?>()
    val emiTenureHint = MutableLiveData<String?>()
    val emiTenureText = MutableLiveData<String?>()
    val emiTenurePlaceholder = MutableLiveData<String?>()
    val emiInfoMessage = MutableLiveData<String?>()
    val cardNumberError = MutableLiveData<String?>()
    val cardScheme = MutableLiveData<CardScheme?>()
    val selectedEmiOption = MutableLiveData<EMIOption?>()
    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<ToolTipModel?>()
    val emiTenureList = MutableLiveData<ArrayList<*>?>()
    /** The sheet the tenure field asks its screen to show, once. */
    val layoutToShow: MutableLiveData<Int> = OneShotLiveData()
    val isEmiTenureFocused = MutableLiveData<Boolean>()
    val disableCardNumberInput = MutableLiveData<Boolean>()
    val isCardNumberFocused = MutableLiveData<Boolean>()
    val resetCardNumberBackground = MutableLiveData<Boolean>()
    val disableCvvExpiry = MutableLiveData<Boolean>()
    val requestCvvFocus = MutableLiveData<Boolean>()
    val hideCvvKeyboard = MutableLiveData<Boolean>()
    val cvvFocused = MutableLiveData<Boolean>()
    val expiryFocused = MutableLiveData<Boolean>()
    val requestExpiryFocus = MutableLiveData<Boolean>()
    val hideToolTip = MutableLiveData<Boolean>()
    val disableEmiTenure = MutableLiveData<Boolean>()
    val showEmiTenureHint = MutableLiveData<Boolean>()
    val showEmiStateText = MutableLiveData<Boolean>()
    @JvmField
    val mobileNumberLoading = MutableLiveData<Boolean>()
    @JvmField
    val mobileNumberLabel = MutableLiveData<String>()
    @JvmField
    val verifyErrorMessage = MutableLiveData<String>()
    @JvmField
    val panInputDisabled = MutableLiveData<Boolean>()
    @JvmField
    val panErrorMessage = MutableLiveData<String?>()
    @JvmField
    val panBorderColor = MutableLiveData<Int>()

    /**
     * These hold the last text the handlers received. The card number is stored without spaces,
     * and every check reads these fields rather than the LiveData.
     */
    private var cardNumber = ""
    private var cvv = ""
    private var expiry = ""
    private var toolTipShown = false

    init {
        // With no context available, string() yields an empty string, so the label may start
        // blank.
        cardNumberLabel.value = string(R.string.payu_card_number)
    }

    /**
     * Every message in this class comes through here and is empty when ContextProvider has no
     * context.
     */
    private fun string(id: Int) = ContextProvider.context?.getString(id).orEmpty()

    /**
     * A null result clears the error the field shows.
     */
    private fun error(wrong: Boolean, id: Int) = if (wrong) string(id) else null

    fun onCardNumberChanged(cardNumber: String) {
        // Spaces are removed so that the on-screen grouping does not count towards length or Luhn.
        // For example, "4111 1111 1111 1111" is checked as 16 digits.
        this.cardNumber = cardNumber.replace(" ", "")
        cardScheme.value = CardRules.scheme(this.cardNumber)
        // While typing, a Luhn or length error appears only once the number reaches its scheme's
        // maximum, such as 16 digits for Visa. Shorter input clears the error.
        cardNumberError.value = error(CardRules.numberError(this.cardNumber, false), R.string.payu_invalid_card_number)
    }

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        isCardNumberFocused.value = hasFocus
        // Leaving the field flags any non-empty invalid number of any length. Focus never clears
        // the error here.
        if (!hasFocus && CardRules.numberError(cardNumber, true)) cardNumberError.value = string(R.string.payu_invalid_card_number)
    }

    fun onCvvChanged(cvv: String) {
        this.cvv = cvv
        // Typing only clears the CVV error. The error itself is set on leaving the field, in
        // onFocusChanged.
        if (CardRules.isValidCvv(cvv, cardScheme.value)) cvvErrorMessage.value = null
    }

    fun onExpiryChanged(expiry: String) {
        this.expiry = expiry
        // The expiry is judged only at exactly five characters ("MM/YY"). Any other length clears
        // the error.
        expiryErrorMessage.value = error(expiry.length == 5 && !CardRules.isValidExpiry(expiry), R.string.payu_invalid_expiry)
    }

    fun onExpiryToolTipClicked() = toggleToolTip(expiryToolTip, ToolTipModel(text = string(R.string.payu_expiry_tooltip)))

    fun onCvvToolTipClicked() = toggleToolTip(cvvToolTip, ToolTipModel(image = R.drawable.payu_cards_placeholder))

    private fun toggleToolTip(toolTip: MutableLiveData<ToolTipModel?>, model: ToolTipModel) {
        // One flag serves both tooltips, so the clicks alternate between show and hide whichever
        // icon is tapped.
        toolTipShown = !toolTipShown
        if (toolTipShown) toolTip.value = model else hideToolTip.value = true
    }

    /** Leaving the CVV or expiry field shows what is wrong with either. */
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) return
        // Empty fields never get an error when left.
        if (cvv.isNotEmpty() && !CardRules.isValidCvv(cvv, cardScheme.value)) cvvErrorMessage.value = string(R.string.payu_invalid_cvv)
        if (expiry.isNotEmpty() && !CardRules.isValidExpiry(expiry)) expiryErrorMessage.value = string(R.string.payu_invalid_expiry)
    }

    /** A valid CVV or expiry takes the primary colour. */
    fun updateFocusState(hasFocus: Boolean) {
        // These only ever set true.
        if (CardRules.isValidCvv(cvv, cardScheme.value)) cvvFocused.value = true
        if (CardRules.isValidExpiry(expiry)) expiryFocused.value = true
    }

    /** The tenure field becomes the active one while its sheet is shown. */
    fun showSelectedLayout() {
        isEmiTenureFocused.value = true
    }

    /** Leaving the mobile number field shows the verification error of a number that is not 10 digits. */
    open fun onMobileNumberFocusChanged(hasFocus: Boolean, mobileNumber: String) {
        mobileNumberLabel.value = string(R.string.payu_registered_mobile_number)
        // An empty string clears the error. A valid number is exactly 10 digits.
        if (!hasFocus) verifyErrorMessage.value = if (CardRules.isValidMobile(mobileNumber)) "" else string(R.string.payu_invalid_mobile_number)
    }
}

/** The card fields of an installment (EMI) flow: Bajaj card, mobile number and PAN. */
class InstallmentViewModel : CardDetailsViewModel() {
    var isBajajCardValid = false
    var validityState = false
    @JvmField
    var mobileNumber: String = ""
    @JvmField
    var panNumber: String = ""
    @JvmField
    var isPanValid = false
    @JvmField
    var formState = false
    @JvmField
    val panFocused = MutableLiveData<Boolean>()
    /** The card's and the form's validity, posted at each check so the screen's Pay follows both. */
    val validity = MutableLiveData<Pair<Boolean, Boolean>>()

    /** The Bajaj card's number decides the card's validity. */
    fun updateValidity(state: Boolean) {
        // isBajajCardValid must be set before this call, since it alone decides the first half of
        // the pair.
        validityState = isBajajCardValid
        // The first value is the card's validity and the second is the form's.
        validity.value = validityState to formState
    }

    /** The form holds when the PAN and the mobile number are valid. */
    fun updateFormState(state: Boolean) {
        // Recomputed from the stored isPanValid and mobileNumber, so both must be up to date
        // first.
        formState = isPanValid && CardRules.isValidMobile(mobileNumber)
        validity.value = validityState to formState
    }

    fun onMobileNumberChanged(mobileNumber: String) {
        // Typing clears the verification error that leaving the field may have shown.
        verifyErrorMessage.value = ""
        updateFormState(formState)
    }
}

/** The saved-cards list's measured height. */
class SavedCardsViewModel : ViewModel() {
    val savedCardsHeight = MutableLiveData<Int?>()

    fun setSavedCardsHeight(height: Int?) {
        savedCardsHeight.value = height
    }
}
