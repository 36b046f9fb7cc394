package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.ui.model.models.ToolTipModel

/** State of the card fields bound by the card screens' handlers. */
open class CardDetailsViewModel : ViewModel() {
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
    val layoutToShow = MutableLiveData<Int>()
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

    fun onCardNumberChanged(cardNumber: String) {}
    fun onCardNumberFocusChanged(hasFocus: Boolean) {}
    fun onCvvChanged(cvv: String) {}
    fun onExpiryChanged(expiry: String) {}
    fun onExpiryToolTipClicked() {}
    fun onCvvToolTipClicked() {}
    fun onFocusChanged(hasFocus: Boolean) {}
    fun updateFocusState(hasFocus: Boolean) {}
    fun showSelectedLayout() {}
    open fun onMobileNumberFocusChanged(hasFocus: Boolean, mobileNumber: String) {}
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

    fun updateValidity(state: Boolean) {}
    fun updateFormState(state: Boolean) {}
    fun onMobileNumberChanged(mobileNumber: String) {}
}

/** The saved-cards list's measured height. */
class SavedCardsViewModel : ViewModel() {
    val savedCardsHeight = MutableLiveData<Int?>()

    fun setSavedCardsHeight(height: Int?) {
        savedCardsHeight.value = height
    }
}
