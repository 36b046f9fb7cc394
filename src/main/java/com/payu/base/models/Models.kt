package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** Parcels a Serializable model whole, so that subclasses keep their own type. */
class SerialCreator<T> : Parcelable.Creator<T> {
    /**
     * newArray cannot create a generic array, so an Object array is cast. Only T should be stored
     * in it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = source.readSerializable() as T
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = arrayOfNulls<Any>(size) as Array<T?>
}

/**
 * Writes the whole object as one Serializable, so a model needs no parcel code of its own. Every
 * field it holds must be Serializable too.
 */
abstract class SerialParcelable : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)
}

enum class PaymentType { CARD, NB, UPI, WALLET, EMI, SODEXO }

enum class PaymentState { Default, INTENT, VPAEligibility, MobileEligibility }

enum class CardScheme { VISA, MAST, AMEX, RUPAY, MAES, DINR, JCB, SODEXO }

enum class CardType { CC, DC }

/** One payment option of a mode: a bank, a wallet, a card; otherParams holds its gateway codes. */
open class PaymentOption : SerialParcelable() {
    var bankName: String = ""
    var paymentType: PaymentType? = null
    var optionList: ArrayList<PaymentOption>? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var isBankDown: Boolean = false
    /**
     * In options loaded by CheckoutApiLayer this is a map with string keys: bankCode, plus top =
     * true for top banks. makePayment sends its other string values as form fields.
     */
    var otherParams: Any? = null

    /**
     * Each parcelled class needs its own CREATOR. SerialCreator gives back whatever subclass was
     * written.
     */
    companion object {
        @JvmField
        val CREATOR = SerialCreator<PaymentOption>()
    }
}

class EMIOption : PaymentOption() {
    var isBankOption: Boolean = false
    var months: Int = 0
}

class UPIOption : PaymentOption() {
    var vpa: String? = null
}

class CardBinInfo : Serializable {
    var cardScheme: CardScheme? = null
    var cardCategory: String? = null
    var cardType: CardType? = null
}

open class CardOption : PaymentOption() {
    var cardNumber: String = ""
    var expiryMonth: String = ""
    var expiryYear: String = ""
    var cvv: String = ""
    var nameOnCard: String? = null
    var shouldSaveCard: Boolean = false
    var cardBinInfo: CardBinInfo? = null
}

open class SavedCardOption : CardOption() {
    var cardToken: String? = null
}

class SodexoCardOption : SavedCardOption() {
    var balance: Double? = null
    var loadAmount: String? = null
}

/** A row of the checkout screen: a payment mode and its options. */
class PaymentMode(var name: String, var type: PaymentType, var optionDetail: ArrayList<PaymentOption> = ArrayList()) : SerialParcelable() {
    companion object {
        @JvmField
        val CREATOR = SerialCreator<PaymentMode>()
    }
}

class PaymentFlowState : Serializable {
    var paymentState: PaymentState? = null
}

class PaymentModel(var paymentOption: PaymentOption? = null, var paymentFlowState: PaymentFlowState? = null) : SerialParcelable() {
    companion object {
        @JvmField
        val CREATOR = SerialCreator<PaymentModel>()
    }
}

class DiscountDetailsOfOffers(var discount: Double? = null) : Serializable

class OfferInfo(
    var offerKey: String = "",
    var title: String? = null,
    var description: String? = null,
    var offerType: String? = null,
    var discountDetailsOfOffers: DiscountDetailsOfOffers? = null
) : SerialParcelable() {
    companion object {
        @JvmField
        val CREATOR = SerialCreator<OfferInfo>()
    }
}

/**
 * isValid stays null when the gateway's reply had no isValid field or could not be read.
 */
class ValidateOfferInfo(var isValid: Boolean? = null, var validateofferDetails: List<OfferInfo?>? = null)

/** An image ready to show: a drawable resource. */
class ImageDetails(val drawable: Int)

class ImageParam(val paymentOption: PaymentOption?, val isSearch: Boolean, val defaultDrawable: Int)

/** What the checkout holds for the whole session: the offer in use. */
object InternalConfig {
    /**
     * Set to the merchant's first offer on Checkout.open. Both offer validation and makePayment
     * read it, so one offer applies to the whole session.
     */
    var offerInfo: OfferInfo? = null
}

/** The merchant's look and rules: colours, notes per mode, the modes allowed, the offers and the gateway's address. */
class CheckoutConfig {
    var primaryColor: String? = null
    var baseTextColor: String? = null
    var customNoteDetails: HashMap<PaymentType, String>? = null
    /**
     * Type names such as "NB". Null lets every mode through.
     */
    var enforcedPaymentModes: Array<String>? = null
    var offers: ArrayList<OfferInfo>? = null
    var gatewayUrl: String? = null
}
