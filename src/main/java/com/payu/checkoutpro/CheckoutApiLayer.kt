/*
 * Talks to the payment gateway for the checkout screens: it loads the option lists, validates the
 * session's offer, checks a phone number or UPI id and sends the payment. Every request goes
 * through send, which runs it on one background thread and posts the reply text, or null, back to
 * the main thread. Option lists are parsed by modes and option. They are kept first by each
 * option's state and then by the merchant's enforced modes. A load failure and the payment's
 * outcome both reach the merchant's resultListener. After the payment's reply, the current
 * CheckoutActivity is finished. Image requests are answered at once with local drawables.
 */
package com.payu.checkoutpro

import android.os.Handler
import android.os.Looper
import android.view.View
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardOption
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.ValidateOfferInfo
import com.payu.checkoutpro.handlers.PaymentFilters
import com.payu.india.Model.OfferRequest
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.PaymentStateInfo
import com.payu.india.Model.SavedCardRequest
import com.payu.india.Model.UserDetail
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.ui.R
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.customViews.VerificationBottomSheet
import com.payu.ui.view.CheckoutActivity
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The checkout's backend: loads the payment options from the gateway at config.gatewayUrl, keeps
 * those PaymentFilters allows, validates offers and sends payments, whose result goes to the
 * merchant's listener before the checkout closes.
 */
class CheckoutApiLayer(params: PaymentRequestParams, config: CheckoutConfig, private val resultListener: CheckoutResultListener) : BaseApiLayer(),
    BottomSheetVerificationListener {

    /**
     * A single client is shared by every request of this layer.
     */
    private val client = OkHttpClient()
    /**
     * One thread runs the requests one at a time, in the order they were sent, so their replies
     * are posted back in that order too.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Replies are handed back on the UI thread, where listeners may update views.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * The base class's fields are filled here so that the fetch, offer, payment and verify
     * requests can read the merchant's key, amount and gatewayUrl.
     */
    init {
        payUPaymentParams = params
        this.config = config
    }

    /**
     * A trailing "/" on gatewayUrl is trimmed so that the path's leading slash is not doubled.
     * With no gatewayUrl the URL is only the path, the request builder rejects it inside send's
     * try, and the reply is null.
     */
    private fun url(path: String) = config?.gatewayUrl.orEmpty().trimEnd('/') + path

    /** Sends the request off the main thread; the reply's text, or null on failure, comes back on it. */
    private fun send(path: String, body: RequestBody, onReply: (String?) -> Unit) {
        // The network call runs off the main thread, which Android does not allow to open
        // connections.
        worker.execute {
            val reply = try {
                // A non-2xx status gives null, the same as a failed call. `use` closes the
                // response once its body has been read as text.
                client.newCall(Request.Builder().url(url(path)).post(body).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
            } catch (e: Exception) {
                // Every failure, whether a bad URL or an I/O error, becomes null, so callers see
                // one case and cannot tell the causes apart.
                null
            }
            main.post { onReply(reply) }
        }
    }

    /** A reply's JSON object, or null when there is no reply or it is not one. */
    private fun json(reply: String?) = runCatching { JSONObject(reply!!) }.getOrNull()

    /**
     * Posts key and amount, plus user_token when one is given. If the reply is missing, is not
     * JSON or has "error", the screen gets onError and the merchant gets "error" with the same
     * message. Otherwise the three lists are built from the reply.
     */
    override fun fetchPaymentOptions(userToken: String?, listener: OnFetchPaymentOptionsListener) {
        val params = payUPaymentParams
        val form = FormBody.Builder().add("key", params?.key.orEmpty()).add("amount", params?.amount.orEmpty())
        userToken?.let { form.add("user_token", it) }
        send("/checkout/paymentOptions", form.build()) { reply ->
            val json = json(reply)
            if (json == null || json.has("error")) {
                // The gateway's own error text is used when there is JSON. With no JSON, the fixed
                // message is used.
                val message = json?.optString("error") ?: "Payment options could not be loaded"
                listener.onError(message)
                resultListener.onResult("error", message)
            } else {
                // Parsed once and kept, because the same list also feeds the top-bank list below.
                val otherOptions = modes(json.optJSONArray("paymentModes"))
                // Collects the net-banking options whose otherParams has "top" = true; option()
                // sets that flag only when the JSON's "top" is true. For example, an NB mode with
                // options A (top) and B gives [A]. The cast holds because option() always sets
                // otherParams to a HashMap.
                Utils.topBankList = ArrayList(otherOptions.filter { it.type == PaymentType.NB }.flatMap { it.optionDetail }.filter { (it.otherParams as Map<*, *>)["top"] == true })
                // Quick and recommended options pass through the same state and enforced-mode
                // filters as the other options.
                listener.onPaymentOptions(modes(json.optJSONArray("quickOptions")), modes(json.optJSONArray("recommended")), otherOptions)
            }
        }
    }

    /** The modes of a reply that the merchant's enforced modes and the allowed option states let through. */
    private fun modes(array: JSONArray?): ArrayList<PaymentMode> {
        // A null or missing array gives no iterations and an empty list.
        val modes = ArrayList<PaymentMode>()
        for (i in 0 until (array?.length() ?: 0)) {
            val mode = array!!.getJSONObject(i)
            // "type" must be present and spelled exactly as a PaymentType name, such as "NB".
            // Otherwise getString or valueOf throws.
            val type = PaymentType.valueOf(mode.getString("type"))
            val options = mode.optJSONArray("options") ?: JSONArray()
            val allowed = ArrayList<PaymentOption>()
            for (j in 0 until options.length()) {
                // An option without "state" counts as "Default". PaymentFilters alone decides
                // which states may be shown.
                val state = PaymentStateInfo().apply { setState(options.getJSONObject(j).optString("state", "Default")) }
                if (PaymentFilters.isAllowedState(state)) allowed.add(option(type, options.getJSONObject(j)))
            }
            // A mode left with no allowed option is dropped rather than shown empty.
            if (allowed.isNotEmpty()) modes.add(PaymentMode(mode.getString("name"), type, allowed))
        }
        // The modes are mirrored as label/value pairs, value being the type name, because that is
        // the form PaymentFilters checks against the merchant's codes.
        val products = ArrayList(modes.map { PaymentProductDetails().apply { label = it.name; value = it.type.name } })
        // This filter runs only when the merchant set enforcedPaymentModes. Otherwise every parsed
        // mode is kept.
        config?.enforcedPaymentModes?.let { PaymentFilters.filterProducts(products, it) }
        val kept = products.map { it.value }
        // Modes are matched by type name, so two modes of the same type are kept or dropped
        // together.
        return ArrayList(modes.filter { it.type.name in kept })
    }

    /**
     * Builds the model subclass for one JSON option, recursing into its "options".
     */
    private fun option(type: PaymentType, json: JSONObject): PaymentOption {
        val token = json.optString("cardToken")
        // The branches are tried in order. A SODEXO or CARD entry without "cardToken" falls
        // through to a plain PaymentOption, so only saved cards become CardOption here.
        val option = when {
            // optDouble gives NaN when "balance" is missing.
            type == PaymentType.SODEXO && token.isNotEmpty() -> SodexoCardOption().apply { cardToken = token; balance = json.optDouble("balance") }
            type == PaymentType.CARD && token.isNotEmpty() -> SavedCardOption().apply { cardToken = token }
            type == PaymentType.EMI -> EMIOption().apply { isBankOption = json.optBoolean("bankOption"); months = json.optInt("months") }
            type == PaymentType.UPI -> UPIOption()
            else -> PaymentOption()
        }
        option.bankName = json.getString("name")
        option.paymentType = type
        // A missing charge is stored as 0.0, not null.
        option.additionalCharge = json.optDouble("additionalCharge", 0.0)
        option.isBankDown = json.optBoolean("down")
        // otherParams always starts as a map holding "bankCode", set to "" when "code" is missing.
        // makePayment sends it as bankcode and skips it when it is empty.
        option.otherParams = hashMapOf<String, Any?>("bankCode" to json.optString("code"))
        // The "top" key is added only when it is true, so its absence means the option is not a
        // top bank.
        if (json.optBoolean("top")) (option.otherParams as HashMap<String, Any?>)["top"] = true
        // Sub-options keep the parent's type, for example an EMI bank's tenures.
        json.optJSONArray("options")?.let { sub -> option.optionList = ArrayList((0 until sub.length()).map { option(type, sub.getJSONObject(it)) }) }
        if (option is CardOption) option.cardNumber = json.optString("cardNumber")
        return option
    }

    override fun updatePaymentState(paymentModel: PaymentModel, toolbarAmount: String?) {
        // Stays local and makes no request. If no CheckoutActivity is current, nothing happens.
        CheckoutActivity.current?.get()?.viewModel?.onPaymentStateUpdated(paymentModel)
    }

    override fun validateOfferDetails(category: String, cardNumber: String?, bankCode: String?, userToken: String?, listener: OnValidateOfferListener) {
        // This is the offer that Checkout.open stored, the merchant's first configured one. With
        // none, the request carries an empty list of offer keys.
        val offer = InternalConfig.offerInfo
        val request = OfferRequest.OfferRequestBuilder().setAmount(payUPaymentParams?.amount)
            .setOfferKeys(listOfNotNull(offer?.offerKey))
            .setPaymentDetail(SavedCardRequest.CardRequestBuilder().setCategory(category).setCardNumber(cardNumber).setPaymentCode(bankCode).build())
            .setUserDetail(UserDetail()).build()
        val body = request.toJson().toRequestBody("application/json".toMediaType())
        // The merchant key goes in the query string, because the body is JSON.
        send("/checkout/validateOffer?key=" + payUPaymentParams?.key.orEmpty(), body) { reply ->
            val json = json(reply)
            val offers = json?.optJSONArray("offers")
            // The listener is always called. With no reply or no "isValid", isValid is null, and a
            // missing "offers" array gives an empty list.
            listener.onValidateOfferResponse(ValidateOfferInfo(
                if (json?.has("isValid") == true) json.getBoolean("isValid") else null,
                (0 until (offers?.length() ?: 0)).map { OfferInfo(offers!!.getJSONObject(it).optString("offerKey"), offerType = offers.getJSONObject(it).optString("offerType")) }))
        }
    }

    override fun makePayment(paymentOption: PaymentOption) {
        // With no params set, an empty PaymentRequestParams is used, so every one of its fields
        // below is skipped as empty.
        val params = payUPaymentParams ?: PaymentRequestParams()
        val form = FormBody.Builder()
        // Null and empty values are left out of the form entirely instead of being sent blank.
        fun add(name: String, value: String?) {
            if (!value.isNullOrEmpty()) form.add(name, value)
        }
        add("key", params.key); add("txnid", params.txnId); add("amount", params.amount); add("productinfo", params.productInfo)
        add("firstname", params.firstName); add("email", params.email); add("phone", params.phone)
        add("udf1", params.udf1); add("udf2", params.udf2); add("udf3", params.udf3); add("udf4", params.udf4); add("udf5", params.udf5)
        add("hash", params.hash)
        add("pg", paymentOption.paymentType?.name)
        // The bank code that option() stored. A non-String or missing value is not sent.
        add("bankcode", (paymentOption.otherParams as? Map<*, *>)?.get("bankCode") as? String)
        // The same session offer that validateOfferDetails checked.
        add("offer_key", InternalConfig.offerInfo?.offerKey)
        (paymentOption.otherParams as? Map<*, *>)?.forEach { (name, value) -> if (name != "bankCode" && value is String) add(name.toString(), value) }
        // A saved card sends its token, plus load_amount when it is a Sodexo card. A UPI option
        // sends its vpa.
        when (paymentOption) {
            is SavedCardOption -> {
                add("store_card_token", paymentOption.cardToken)
                add("load_amount", (paymentOption as? SodexoCardOption)?.loadAmount)
            }
            is UPIOption -> add("vpa", paymentOption.vpa)
            else -> {}
        }
        // Raw card fields go only with a newly entered card, never with a saved one. Spaces are
        // stripped from the number, so "1234 5678" is sent as "12345678".
        if (paymentOption is CardOption && paymentOption !is SavedCardOption) {
            add("ccnum", paymentOption.cardNumber.replace(" ", "")); add("ccexpmon", paymentOption.expiryMonth)
            add("ccexpyr", paymentOption.expiryYear); add("ccvv", paymentOption.cvv); add("ccname", paymentOption.nameOnCard)
            // store_card is sent only when the user asked to save the card.
            if (paymentOption.shouldSaveCard) add("store_card", "1")
        }
        // The status is the reply JSON's "status", or "failure" when that field is missing. It is
        // "error" when there is no reply or the reply is not JSON. The raw reply text goes to the
        // merchant as it is.
        send("/checkout/payment", form.build()) { reply ->
            val status = json(reply)?.optString("status", "failure") ?: "error"
            resultListener.onResult(status, reply ?: "The payment could not be sent")
            // The checkout is closed only after the merchant's listener has run.
            CheckoutActivity.current?.get()?.finish()
        }
    }

    override fun verifyPaymentDetails(phoneOrVpa: String, onResult: (verified: Boolean, nameOrError: String) -> Unit) {
        // An all-digit input is sent as "phone" and anything else as "vpa". An empty string is
        // all-digit, so it is sent as "phone".
        val form = FormBody.Builder().add("key", payUPaymentParams?.key.orEmpty()).add(if (phoneOrVpa.all { it.isDigit() }) "phone" else "vpa", phoneOrVpa)
        send("/checkout/verify", form.build()) { reply ->
            val json = json(reply)
            // Verified only when "status" is true. The holder's name is passed on, or else the
            // gateway's error or a fixed message naming the input.
            if (json?.optBoolean("status") == true) onResult(true, json.optString("name")) else onResult(false, json?.optString("error") ?: "$phoneOrVpa could not be verified")
        }
    }

    /** The verification sheet's Verify: a phone number is shown verified, a UPI id with its holder's name. */
    override fun onClick(view: View, builder: VerificationBottomSheet.PhoneUpiVerificationBuilder) {
        // The phone or UPI id is read from the sheet, with "" when unset. On failure, the text is
        // shown as the error.
        verifyPaymentDetails((if (builder.isPhoneMode) builder.savedPhoneNumber else builder.upiId).orEmpty()) { verified, text ->
            builder.onResult(VerificationResult(verified, if (verified && !builder.isPhoneMode) text else "", if (verified) null else text))
        }
    }

    /**
     * Answers synchronously on the caller's thread with the caller's own default drawable.
     */
    override fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener) {
        listener.onImageGenerated(ImageDetails(imageParam.defaultDrawable))
    }

    /**
     * The URL is not fetched; the card placeholder is always returned.
     */
    override fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener) {
        listener.onImageGenerated(ImageDetails(R.drawable.payu_cards_placeholder))
    }
}
