package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel

/** State of the bank-account mandate form for the option in "paymentModel". */
class AccountDetailsViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    val paymentModel = data["paymentModel"] as PaymentModel?
    val applicationContext: Context? = application
    var selectedVerificationMode: String? = null
    var isAccountHolderNameValid = false
    var isIfscValid = false

    val bankImageDetails = MutableLiveData<ImageDetails?>()
    val showSoftKeyboard = MutableLiveData<Boolean>()
    val accountNumberStrokeColor = MutableLiveData<Any>()
    val accountHolderNameStrokeColor = MutableLiveData<Any>()
    val ifscStrokeColor = MutableLiveData<Any>()
    val accountTypeStrokeColor = MutableLiveData<Any>()
    val verificationModeStrokeColor = MutableLiveData<Any>()
    val showAccountTypeBottomSheet = MutableLiveData<Int>()
    val showVerificationModeBottomSheet = MutableLiveData<Int>()
    val isPayButtonEnabled = MutableLiveData<Boolean>()
    val shouldDismissBottomSheet = MutableLiveData<Boolean>()
    val isConsentTextVisible = MutableLiveData<Boolean>()
    val showAccountNumberMinLengthError = MutableLiveData<Boolean>()
    val isIfscLoading = MutableLiveData<Boolean>()
    val isVerificationModeVisible = MutableLiveData<Boolean>()
    val ifscErrorMessage = MutableLiveData<String?>()
    val ifscDetailsMessage = MutableLiveData<String?>()
    val accountNumberLabelText = MutableLiveData<String?>()
    val siSummaryTitleText = MutableLiveData<String?>()
    val verificationModeText = MutableLiveData<String?>()

    fun onAccountTypeSelected(accountType: String?) {}
    fun onVerificationModeSelected(mode: String) {
        selectedVerificationMode = mode
    }
    fun closeBottomSheet() {
        shouldDismissBottomSheet.value = true
    }
    fun setAccountTypeFocus(hasFocus: Boolean) {}
    fun setVerificationModeFocus(hasFocus: Boolean) {}
    fun setAccountNumberFocus(hasFocus: Boolean) {}
    fun onAccountNumberChanged(accountNumber: String?, hasFocus: Boolean) {}
    fun onIfscChanged(ifsc: String) {}
    fun onAccountHolderNameChanged(name: String?) {}
    fun updatePayButtonState() {}
    fun onPayClicked(accountHolderName: String, accountNumber: String, ifsc: String, accountType: String?) {}
}
