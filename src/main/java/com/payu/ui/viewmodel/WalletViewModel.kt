package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer

/** State of the wallet / UPI-collect screen for the option in "paymentModel". */
class WalletViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    var paymentOption: PaymentOption? = (data["paymentModel"] as PaymentModel?)?.paymentOption
    @JvmField
    var paymentType: PaymentType? = paymentOption?.paymentType
    var hintPickerShown = false
    var hintPickerInProgress = false
    var offerList = ArrayList<String>()
    var updatedOfferList = ArrayList<String>()

    val phoneNumberText = MutableLiveData<String?>()
    val walletName = MutableLiveData<String?>(paymentOption?.bankName)
    val footerWalletName = MutableLiveData<String?>()
    val phoneLabelText = MutableLiveData<String?>()
    val verifiedText = MutableLiveData<String?>()
    val phoneNumber = MutableLiveData<String?>()
    val consentText = MutableLiveData<String?>()
    val siSummaryTitle = MutableLiveData<String?>()
    val footerVisible = MutableLiveData<Boolean>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val verifyEnabled = MutableLiveData<Boolean>()
    val verifyProgressVisible = MutableLiveData<Boolean>()
    val verifiedImageVisible = MutableLiveData<Boolean>()
    val verifyVisible = MutableLiveData<Boolean>()
    val showHintPicker = MutableLiveData<Boolean>()
    val verifiedTextVisible = MutableLiveData<Boolean>()
    val gpayMessageVisible = MutableLiveData<Boolean>()
    val consentVisible = MutableLiveData<Boolean>()
    val shakeVerifiedText = MutableLiveData<Boolean>()
    val offerListVisible = MutableLiveData<Boolean>()
    val paymentOptionError = MutableLiveData<Boolean>()
    val hideKeyboard = MutableLiveData<Boolean>()
    val phoneInputType = MutableLiveData<Int>()
    val phoneMaxLength = MutableLiveData<Int>()
    val phoneCursorPosition = MutableLiveData<Int>()
    val verifiedTextColor = MutableLiveData<Int>()
    val consentTextColor = MutableLiveData<Int>()
    val walletImageDetails = MutableLiveData<ImageDetails?>()
    val phoneStrokeColor = MutableLiveData<Any>()

    fun onPhoneNumberSelected(phone: String) {
        phoneNumber.value = phone
    }

    fun verifyPhoneNumber(phone: String) {}
    fun onPhoneFocusChanged(hasFocus: Boolean) {}
    fun updateInput(input: String) {}
    fun onUpiInputChanged(input: String, previous: String?) {}

    fun makePayment(input: String) {
        paymentOption?.let { SdkUiInitializer.apiLayer?.makePayment(it) }
    }
}
