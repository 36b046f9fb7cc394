/*
 * Receives its payment model through the data map, and the screen reports each field's text and
 * focus to it. The change handlers update validity flags, and the focus handlers publish stroke
 * colours. Only onVerificationModeSelected calls updatePayButtonState itself, so after other
 * changes the screen must call it. onPayClicked writes the entered account into the option's extra
 * params and sends the option to the API layer.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/** State of the bank-account mandate form for the option in "paymentModel". */
class AccountDetailsViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    /**
     * Null when the map has no "paymentModel" entry; a value of another type makes this cast throw
     * ClassCastException.
     */
    val paymentModel = data["paymentModel"] as PaymentModel?
    val applicationContext: Context? = application
    var selectedVerificationMode: String? = null
    var isAccountHolderNameValid = false
    var isIfscValid = false

    val bankImageDetails = MutableLiveData<ImageDetails?>()
    val showSoftKeyboard = MutableLiveData<Boolean>()
    /**
     * Holds either the string "primary" or a colour resource id, so observers must check the type;
     * see stroke.
     */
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

    private var accountType: String? = null
    private var isAccountNumberValid = false

    init {
        isVerificationModeVisible.value = true
    }

    fun onAccountTypeSelected(accountType: String?) {
        // Does not refresh the Pay button; the caller must call updatePayButtonState.
        this.accountType = accountType
    }

    fun onVerificationModeSelected(mode: String) {
        selectedVerificationMode = mode
        verificationModeText.value = mode
        closeBottomSheet()
        updatePayButtonState()
    }

    fun closeBottomSheet() {
        shouldDismissBottomSheet.value = true
    }

    /** A focused field's stroke is the primary colour; a left one is neutral, or red when invalid. */
    private fun stroke(hasFocus: Boolean, valid: Boolean = true): Any =
        if (hasFocus) "primary" else if (valid) R.color.payu_color_338f9dbd else R.color.payu_color_de350b

    fun setAccountTypeFocus(hasFocus: Boolean) {
        accountTypeStrokeColor.value = stroke(hasFocus)
    }

    fun setVerificationModeFocus(hasFocus: Boolean) {
        verificationModeStrokeColor.value = stroke(hasFocus)
    }

    fun setAccountNumberFocus(hasFocus: Boolean) {
        // Uses the validity from the last onAccountNumberChanged, so the number must be reported
        // before focus leaves for the red stroke to be right.
        accountNumberStrokeColor.value = stroke(hasFocus, isAccountNumberValid)
    }

    /** An account number has 9 to 18 digits; a shorter one shows its error once the field is left. */
    fun onAccountNumberChanged(accountNumber: String?, hasFocus: Boolean) {
        // Example: 8 digits is invalid, 12 digits is valid; spaces or a null number fail.
        isAccountNumberValid = accountNumber.orEmpty().matches(Regex("\\d{9,18}"))
        showAccountNumberMinLengthError.value = !hasFocus && !isAccountNumberValid
    }

    /** An IFSC is 4 letters, a 0 and 6 letters or digits. */
    fun onIfscChanged(ifsc: String) {
        // Only upper case matches: "ABCD0123456" passes, while "abcd0123456" or a fifth character
        // other than 0 fails.
        isIfscValid = ifsc.matches(Regex("[A-Z]{4}0[A-Z0-9]{6}"))
        // An invalid IFSC sets no error here; only a valid one clears the message.
        if (isIfscValid) ifscErrorMessage.value = null
    }

    fun onAccountHolderNameChanged(name: String?) {
        isAccountHolderNameValid = Utils.isValidNameOnCard(name)
    }

    fun updatePayButtonState() {
        // Requires an account type and a verification mode to have been chosen, on top of the
        // three validity flags.
        isPayButtonEnabled.value = isAccountNumberValid && isAccountHolderNameValid && isIfscValid && accountType != null && selectedVerificationMode != null
    }

    /** The mandate payment: the bank's option with the account it is to debit. */
    fun onPayClicked(accountHolderName: String, accountNumber: String, ifsc: String, accountType: String?) {
        // Without a payment option, nothing is sent.
        val option = paymentModel?.paymentOption ?: return
        @Suppress("UNCHECKED_CAST")
        (option.otherParams as? HashMap<String, Any?>)?.putAll(mapOf("beneficiaryName" to accountHolderName, "beneficiaryAccountNumber" to accountNumber,
            "ifscCode" to ifsc, "beneficiaryAccountType" to accountType, "verificationMode" to selectedVerificationMode))
        SdkUiInitializer.apiLayer?.makePayment(option)
    }
}
