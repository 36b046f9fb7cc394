/*
 * Holds the wallet or UPI-collect screen's state as LiveData fields and moves it through one
 * cycle. Each input change through updateInput clears any earlier verification and turns Pay off.
 * verifyPhoneNumber asks the API layer to check the input and turns Pay on only when the check
 * succeeds. makePayment then hands the option to the API layer. The phone-number hint picker is
 * raised through hintPickerInProgress and is not raised again until onPhoneNumberSelected clears
 * that flag.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

/** State of the wallet / UPI-collect screen for the option in "paymentModel". */
class WalletViewModel(application: Application, data: Map<String, Any?>) : AndroidViewModel(application) {

    /**
     * A missing key gives null, which leaves paymentType null and puts the screen in its non-UPI
     * mode. A value of any other type makes the cast throw ClassCastException during construction.
     */
    var paymentOption: PaymentOption? = (data["paymentModel"] as PaymentModel?)?.paymentOption
    @JvmField
    var paymentType: PaymentType? = paymentOption?.paymentType
    var hintPickerShown = false
    var hintPickerInProgress = false
    var offerList = ArrayList<String>()
    var updatedOfferList = ArrayList<String>()

    /**
     * Fields without an initial value stay unset until one of the methods below writes them.
     * walletName starts from the option's bank name.
     */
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
    val showHintPicker = OneShotLiveData<Boolean>()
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

    /** What the phone field holds now. */
    private var input = ""
    /**
     * This must stay above init. Kotlin runs property initializers and init blocks in source
     * order, and init already reaches this pattern through updateInput and isValidInput, so a
     * pattern declared below init would not be set yet. Example: "name.k@bank" has a 6-character
     * part before the @ and a 4-letter handle, so it matches.
     */
    private val upiPattern = Regex("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}")

    init {
        // a UPI id is text; the field starts with the payer's phone number
        if (paymentType == PaymentType.UPI) phoneInputType.value = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        phoneLabelText.value = application.getString(if (paymentType == PaymentType.UPI) R.string.payu_upi_id else R.string.payu_registered_mobile_number)
        // If the API layer, its params or the phone is missing, the field starts empty, and
        // updateInput marks empty input as invalid.
        updateInput(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone.orEmpty())
    }

    /** A number picked from the phone's hints, without its country code. */
    fun onPhoneNumberSelected(phone: String) {
        hintPickerInProgress = false
        // Keeps only the digits, then the last ten of them. For example, "+91 98765 43210" becomes
        // "919876543210" and then "9876543210". An input with fewer than ten digits is kept whole.
        phoneNumber.value = phone.filter { it.isDigit() }.takeLast(10)
    }

    /** The gateway checks the number or UPI id: the verified mark and the holder's name, or the error. */
    fun verifyPhoneNumber(phone: String) {
        // The Verify button gives way to the progress indicator until the API layer calls back.
        verifyVisible.value = false
        verifyProgressVisible.value = true
        SdkUiInitializer.apiLayer?.verifyPaymentDetails(phone) { verified, text ->
            verifyProgressVisible.value = false
            // On success, Verify stays hidden, the verified image shows and Pay turns on. On
            // failure, Verify returns, the text is shaken and Pay stays off. Either way, the text
            // colour is one of two colour resource ids, not a resolved colour.
            verifyVisible.value = !verified
            verifiedImageVisible.value = verified
            verifiedText.value = text
            verifiedTextColor.value = if (verified) R.color.payu_color_36b37e else R.color.payu_color_de350b
            verifiedTextVisible.value = true
            shakeVerifiedText.value = !verified
            payButtonEnabled.value = verified
        }
    }

    /** An empty field offers the phone's numbers once. */
    fun onPhoneFocusChanged(hasFocus: Boolean) {
        // Only an empty field with no picker request pending raises the event. The flag stays set
        // until a number is picked, so focusing the field again in the meantime raises nothing.
        if (hasFocus && input.isEmpty() && !hintPickerInProgress) {
            hintPickerInProgress = true
            showHintPicker.value = true
        }
    }

    /** A new input must be verified again before Pay. */
    fun updateInput(input: String) {
        this.input = input
        // Verify is enabled only when isValidInput passes. For example, "9876543210" passes on
        // both screen types, while "98765" is all digits but only five long, so it fails even on
        // UPI. An empty string skips the digit branch and then fails the pattern. "name@bank"
        // passes only when paymentType is UPI. The earlier verification marks and Pay are cleared
        // in every case.
        verifyEnabled.value = isValidInput(input)
        verifyVisible.value = true
        verifiedImageVisible.value = false
        verifiedTextVisible.value = false
        payButtonEnabled.value = false
    }

    /** Ten digits are a phone number; on UPI anything else must be a UPI id. */
    private fun isValidInput(input: String) =
        if (input.isNotEmpty() && input.all { it.isDigit() }) input.length == 10 else paymentType == PaymentType.UPI && upiPattern.matches(input)

    fun onUpiInputChanged(input: String, previous: String?) {}

    fun makePayment(input: String) {
        // Without a payment option nothing is sent. The typed text becomes the VPA only when the
        // option is a UPIOption; any other option is passed on unchanged.
        paymentOption?.let {
            (it as? UPIOption)?.vpa = input
            SdkUiInitializer.apiLayer?.makePayment(it)
        }
    }
}
