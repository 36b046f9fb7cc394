package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.SdkUiInitializer
import java.util.Locale

object Utils {
    /** Where the saved-options ("global vault") user's token and phone number are kept. */
    const val GLOBAL_VAULT_PREFS = "payu_global_vault"

    /** The net banking options shown first, three a row. */
    var topBankList: ArrayList<PaymentOption>? = null

    /** The order amount in the merchant's payment params. */
    fun orderAmount(): Double? = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

    /**
     * first is the user token, second the phone number; either is null when not stored.
     */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> {
        val prefs = context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE)
        return Pair(prefs.getString("userToken", null), prefs.getString("phone", null))
    }

    /**
     * Clears the whole file, token and phone alike; apply writes in the background.
     */
    fun clearGlobalVaultUserToken(context: Context) {
        context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun getPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState) = PaymentModel(paymentOption, paymentFlowState)

    /** A net banking payment with standing-instruction params is an e-mandate (eNACH). */
    fun isEnachPayment(paymentType: PaymentType?) =
        paymentType == PaymentType.NB && SdkUiInitializer.apiLayer?.payUPaymentParams?.siParams != null

    fun getValueFromPaymentOption(key: String, otherParams: Map<String, Any?>?): Any? = otherParams?.get(key)

    /**
     * An otherParams that is not a map gives null, so that option matches no bank code.
     */
    private fun bankCode(option: PaymentOption) = getValueFromPaymentOption("bankCode", option.otherParams as? Map<String, Any?>)

    /**
     * A null list counts as not available.
     */
    fun isPaymentTypeAvailable(options: ArrayList<PaymentOption>?, paymentType: PaymentType) =
        options?.any { it.paymentType == paymentType } == true

    fun isPaymentOptionAvailable(options: ArrayList<PaymentOption>?, bankCode: String) =
        options?.any { bankCode(it) == bankCode } == true

    fun isOfferSelected() = InternalConfig.offerInfo != null

    /** Whether the selected offer may apply here; the server decides when it validates the offer. */
    fun isOfferAvailable(bankCode: String, paymentType: PaymentType) = isOfferSelected()

    /** The UPI apps (intent options): every UPI option but the collect ones. */
    fun getIntentAppsList(options: ArrayList<PaymentOption>) =
        ArrayList(options.filter { bankCode(it) != "UPI" && bankCode(it) != "TEZOMNI" })

    /**
     * Null when there is no list or no UPIOption whose bank code is "UPI".
     */
    fun getUpiCollectPaymentOption(options: ArrayList<PaymentOption>?): PaymentOption? =
        options?.firstOrNull { it is UPIOption && bankCode(it) == "UPI" }

    /**
     * Locale.ENGLISH keeps a dot as the decimal mark. Example: "1234.5" gives "₹1234.50";
     * non-numeric text comes back unchanged, null as "".
     */
    fun formatAmount(amount: String?): String =
        amount?.toDoubleOrNull()?.let { "\u20B9" + String.format(Locale.ENGLISH, "%.2f", it) } ?: amount.orEmpty()

    /** The offer category of a card type or payment type, as the offer service names it. */
    fun getCategoryForOffer(type: String?): String? = when (type) {
        "CC" -> "creditcard"
        "DC" -> "debitcard"
        PaymentType.NB.name -> "netbanking"
        PaymentType.UPI.name -> "upi"
        PaymentType.WALLET.name -> "wallet"
        PaymentType.EMI.name -> "emi"
        else -> null
    }

    /**
     * Checks for an optional SDK by loading its class, without linking to it at compile time.
     */
    fun isSdkAvailable(className: String) = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    fun getCustomeNoteDetails(paymentType: PaymentType, customNotes: Map<PaymentType, String>?) = customNotes?.get(paymentType)

    /**
     * Letters, spaces and dots only, after trimming; null or blank fails.
     */
    fun isValidNameOnCard(name: String?) = !name.isNullOrBlank() && name.trim().all { it.isLetter() || it == ' ' || it == '.' }

    fun isValidNumberFormat(text: String) = text.isNotEmpty() && text.all { it.isDigit() }

    /**
     * Exactly 16 digits; no check-digit test is made.
     */
    fun isValidBajajcardNumber(cardNumber: String) = cardNumber.length == 16 && isValidNumberFormat(cardNumber)

    /**
     * Whole string only: five capitals, four digits, one capital; lower case fails.
     */
    fun isValidPanNumber(pan: String) = Regex("[A-Z]{5}[0-9]{4}[A-Z]").matches(pan)
}
