/*
 * Looks up card details for a card bin. It validates the bin and merchant key, asks the caller's
 * ResultListener for a hash, and on receiving it posts the lookup and turns the JSON reply into a
 * ThreeDsApiResponse. requestBinInfo starts a 10-second timer and calls generateHash through a
 * TimeoutCallback that wraps BinInfoHashListener. BinInfoHashListener builds the form body and
 * sends it via ApiClient, and BinInfoCallback, run on the main thread, logs every outcome and
 * reports success or an error code to the same listener.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentHashType
import com.payu.paymentparamhelper.HashParamBuilder
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threeDS2.config.SdkConfig
import com.payu.threedsbase.data.apiResponse.ThreeDsApiResponse
import com.payu.threedsbase.data.apiRequest.CardBinRequest
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.payu.threedsbase.interfaces.listeners.HashListener
import com.payu.threeDS2.interfaces.listeners.ApiResponseListener
import com.payu.threeDS2.utils.ApiLogger
import com.payu.threeDS2.utils.PostParamsHelper
import com.payu.threeDS2.utils.TimeoutTask
import com.payu.threeDS2.utils.TimeoutCallback
import com.payu.threedsbase.data.ValidationResult
import io.ktor.http.HttpMethod
import org.json.JSONObject
import java.util.Timer
import kotlin.jvm.internal.Ref

class BinInfoRequest(private val host: Host) {
    fun requestBinInfo(request: Any, listener: ResultListener) {
        val prm = PaymentRequestParams()
        // Throws ClassCastException unless request is a CardBinRequest.
        val cardBinRequest: CardBinRequest = request as CardBinRequest
        prm.setCardBin(cardBinRequest.getCardBin())
        prm.key = SdkConfig.merchantKey

        // Because of the else-if, only the first failing check is recorded: an empty bin gives 101
        // even when the merchant key is empty too.
        val validationData = ValidationResult()
        if (prm.cardBin.isNullOrEmpty()) {
            ApiLogger.logValidationError(host.activity, "Bin Info API", "Bin Info Validation Card details cannot be null or empty")
            validationData.setErrorCode(101)
            validationData.setErrorMessage("Card details cannot be null or empty")
        } else if (prm.key.isNullOrEmpty()) {
            ApiLogger.logValidationError(host.activity, "Bin Info API", "Bin Info Validation Merchant key cannot be null or empty")
            validationData.setErrorCode(102)
            validationData.setErrorMessage("Merchant key cannot be null or empty")
        }

        // Each failing branch sets both the code and the message, so this is true exactly when a
        // check failed, and no hash is requested then.
        if (validationData.getErrorCode() != null && validationData.getErrorMessage() != null) {
            listener.onError(validationData.getErrorCode(), validationData.getErrorMessage())
        } else {
            val binInfoListener = BinInfoHashListener(listener, this, prm)
            val hashMap =
                HashParamBuilder().buildHashParamsForKey(prm.key, PaymentHashType.BinInfoHash)

            // These two holders are passed to both the TimeoutTask and the TimeoutCallback, which
            // gives the timer and the hash answer shared state.
            val isCallbackExecuted = Ref.ObjectRef<Any?>()
            val timeoutTask = Ref.ObjectRef<Any?>()

            // Reports a timeout if the hash does not arrive within 10 seconds
            Timer().schedule(
                TimeoutTask(
                    isCallbackExecuted,
                    timeoutTask,
                    listener
                ), 10000
            )
            listener.generateHash(
                hashMap,
                TimeoutCallback(isCallbackExecuted, binInfoListener, timeoutTask)
            )
        }
    }

	/**
	 * Receives the generated hash and sends the Bin Info request with it.
	 */
    class BinInfoHashListener(
        private val listener: ResultListener,
        private val binInfoRequest: BinInfoRequest,
        private val prm: PaymentRequestParams
    ) : HashListener {
        override fun onHashGenerated(hashMap: HashMap<String, String>?) {
            val hash = hashMap?.get(PaymentHashType.BinInfoHash.hashName)
            // A null map, a missing entry and an empty string all end in error 105 without any
            // network call.
            if (hash != null && hash.isEmpty().not()) {
                val postData =
                    PostParamsHelper.getPostParams(PaymentHashType.BinInfoHash.hashName, hash, prm)
                val apiRequestBody = ApiRequestBody().apply {
                    // ApiClient keeps this address's path and query, swapping only scheme, host
                    // and port when the gateway.url system property is set.
                    url = if (binInfoRequest.host.getConfig().isProduction()) {
                        "https://info.paygate.example/merchant/postservice.php?form=2"
                    } else {
                        "https://apitest.paygate.example/merchant/postservice.php?form=2"
                    }
                    body = postData
                }

				val apiClient = ApiClient()
                apiClient.sendRequest(
                    HttpMethod.Post,
                    apiRequestBody,
                    BinInfoCallback(binInfoRequest, listener)
                )

            } else {
                listener.onError(105, "Hash cannot be null")
            }
        }

		/**
		 * Handles the Bin Info API response and passes the result on to the listener.
		 */
        class BinInfoCallback(
            private val binInfoRequest: BinInfoRequest,
            private val listener: ResultListener
        ) : ApiResponseListener {
			/**
			 * Logs the error and passes its code and message on to the listener.
			 */
            override fun onApiError(responseCode: Int, errorMessage: String, responseTime: Long) {
                // responseCode is whatever ApiClient produced: 1 for a transport failure or a
                // missing body or address, 504 for a gateway timeout, and 500 for other server
                // errors and for non-200 or non-JSON replies.
                ApiLogger.logApiCall(binInfoRequest.host.activity, "Bin Info API", "Error $errorMessage", responseTime)

                listener.onError(responseCode, errorMessage)
            }

            override fun onApiSuccess(response: Any, responseTime: Long) {
                val jsonObject = JSONObject(response.toString())
                // getInt requires a status field; any value other than 1 takes the error branch at
                // the end.
                val status = jsonObject.getInt("status")

                if (status == 1) {
                    // Inside data, bins_data must exist, and card_type, is_domestic, issuing_bank,
                    // bin and category are read with getString, so a missing one throws
                    // JSONException; the opt reads give an empty string or 0 when absent.
                    val binData: ThreeDsApiResponse? = if (jsonObject.has("data")) {
                        val data = jsonObject.getJSONObject("data")
                        val binsData = data.getJSONObject("bins_data")

                        ThreeDsApiResponse().apply {
                            setCardType(binsData.getString("card_type"))
                            setIsDomestic(binsData.getString("is_domestic"))
                            setIsAtmPinCard(binsData.optString("is_atmpin_card"))
                            setIssuingBank(binsData.getString("issuing_bank"))
                            setBin(binsData.getString("bin"))
                            setCategory(binsData.getString("category"))
                            setIsOtpOnTheFly(binsData.optInt("is_otp_on_the_fly"))
                            setIsSiSupported(binsData.optInt("is_si_supported"))
                            setMessageVersion(binsData.optString("messageVersion"))
                        }
                    } else null

                    // binData is null only when the reply has no data field, since the apply block
                    // always yields an object.
                    if (binData != null) {
                        ApiLogger.logApiCall(
                            binInfoRequest.host.activity,
                            "Bin Info API",
                            "",
                            responseTime
                        )

                        listener.onSuccess(binData)
                    } else {
                        ApiLogger.logApiCall(
                            binInfoRequest.host.activity,
                            "Bin Info API",
                            "Something went wrong, please try again",
                            responseTime
                        )

                        listener.onError(1, "Something went wrong, please try again")
                    }
                } else {
                    // optString returns an empty string for a missing msg, so the generic message
                    // is used both then and when msg is empty. For example, status 0 with msg
                    // "Invalid bin" reports error 1 with "Invalid bin", and status 0 with no msg
                    // reports error 1 with the generic text.
                    ApiLogger.logApiCall(
                        binInfoRequest.host.activity,
                        "Bin Info API",
						"Error ${jsonObject.optString("msg")
							.isNullOrEmpty().let { if (it) "Something went wrong, please try again" else jsonObject.optString("msg") }}",
                        responseTime
                    )

                    listener.onError(
                        1,
						jsonObject.optString("msg").let { if (it.isNullOrEmpty()) "Something went wrong, please try again" else jsonObject.optString("msg") })
                }
            }
        }
    }
}
