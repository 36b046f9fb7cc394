package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel

/** State of the add-card screen; its input handling belongs to the card screens. */
class AddCardViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    var labelForUI: String = ""
    var cardOption: CardOption? = CardOption()
    var saveCardOption: CardOption? = CardOption()
    var currentCardOption: CardOption? = cardOption
    var isValidName = false
    var saveCardChecked = false
    var bankDown = false
    var isCardNumberFocused = false
    var isExpiryFocused = false
    var isCVVFocused = false
    var isBankError: Boolean? = false
    var keepFocus: Boolean? = false
    var cardNumberSeparator: String = " "

    val customNote = MutableLiveData<String?>()
    val bottomSheetRes = MutableLiveData<Int>()
    val nameOnCardVisible = MutableLiveData<Boolean>()
    val gvCardVisible = MutableLiveData<Boolean>()
    val hideKeyboardEvent = MutableLiveData<Boolean>()
    val saveCardNudge = MutableLiveData<Boolean>()
    val overlayVisible = MutableLiveData<Boolean>()
    val hideToolTipEvent = MutableLiveData<Boolean>()
    val emiTenuresVisible = MutableLiveData<Boolean>()
    val nameOnCardActive = MutableLiveData<Boolean>()
    val dismissSheet = MutableLiveData<Boolean>()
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

    fun handleCardNumber(cardNumber: String?) {}
    fun handleExpiry(expiry: String?) {}
    fun handleCvv(cvv: String?) {}
    fun handleMobileNumber(mobileNumber: String?) {}
    fun handleNameOnCard() {}
    fun submitCardDetails() {}
    fun toggleExpiryTooltip() {}
    fun toggleCvvTooltip() {}
    fun showEmi() {}
    fun refreshCardDetails() {}

    fun closeBottomSheet() {
        dismissSheet.value = true
    }

    fun makePayment() {
        currentCardOption?.let { SdkUiInitializer.apiLayer?.makePayment(it) }
    }
}
