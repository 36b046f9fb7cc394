/*
 * Sends the card payment request once its hash arrives and turns the reply into ThreeDsCardDetails
 * or an error for a ResultListener. onHashGenerated puts the hash into the payment parameters,
 * lets PaymentPostParamsBuilder build the form body, appends the flow fields and posts it via
 * ApiClient with PaymentCallback. PaymentCallback reads result.postToBank from the JSON reply:
 * without it, it maps error, metaData or a generic message to an error; with it, it stores
 * referenceId in SdkConfig and reports the card details.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentHashType
import com.payu.paymentparamhelper.PaymentPostParamsBuilder
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threeDS2.config.SdkConfig
import com.payu.threedsbase.data.apiResponse.ThreeDsCardDetails
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.payu.threedsbase.interfaces.listeners.HashListener
import com.payu.threeDS2.interfaces.listeners.ApiResponseListener
import com.payu.threeDS2.utils.ApiLogger
import io.ktor.http.HttpMethod
import java.util.HashMap
import org.json.JSONObject

class PaymentRequest(
    private val listener: ResultListener,
    private val session: PaymentService,
    private val paymentParams: Any?
) : HashListener {
    override fun onHashGenerated(hashMap: HashMap<String, String>?) {
        val hashPayment = hashMap?.get(PaymentHashType.PaymentHash.hashName)
        if (hashPayment != null && hashPayment.isEmpty().not()) {
            val prm = paymentParams as PaymentRequestParams
            prm.setHash(hashPayment)

            val postParamsBuilder = PaymentPostParamsBuilder(prm, "CC")
            val postData = postParamsBuilder.getPaymentPostParams()

            // A builder status of ERROR in any letter case is reported with the builder's own code
            // and result text, and nothing is sent.
            if (postData.status.equals("ERROR", ignoreCase = true)) {
                listener.onError(postData.code, postData.result)
            } else {
                val apiRequestBody = ApiRequestBody()
                apiRequestBody.url =
					if (session.host.getConfig().isProduction())
						"https://secure.paygate.example/_payment"
                    else "https://test.paygate.example/_payment"

                // This writes into the shared session, so once auth-only mode is on,
                // session.authOnly stays 2 for later requests on that session; otherwise the
                // session's existing value is sent.
                if (SdkConfig.isAuthOnlyMode) {
                    session.authOnly = "2"
                }

                // postData.result is used as an already encoded form string; the extra fields are
                // joined to it with & and sent as the body of the form POST.
                apiRequestBody.body =
					"${postData.result}&txn_s2s_flow=4&auth_only=${session.authOnly}&termUrl=https://acssimuat.paygate.example/termUrl/DecoupledResponse"

                ApiClient().sendRequest(HttpMethod.Post, apiRequestBody, PaymentCallback(session, listener))
            }
        } else {
            listener.onError(105, "Hash cannot be null")
        }
    }

    class PaymentCallback(private val session: PaymentService, private val listener: ResultListener) : ApiResponseListener {
        override fun onApiError(responseCode: Int, errorMessage: String, responseTime: Long) {
            ApiLogger.logApiCall(session.host.activity, "_Payment API", "Error $errorMessage", responseTime)
            listener.onError(responseCode, errorMessage)
        }

        override fun onApiSuccess(response: Any, responseTime: Long) {
            val responseObject = JSONObject(response.toString()).optJSONObject("result")
            val postToBankObject = responseObject?.optJSONObject("postToBank")
			
            // Without result.postToBank the reply is treated as an error. A non-empty top-level
            // error field takes precedence, then metaData.message, then the generic message, all
            // with code 1 except the hash case.
            if (postToBankObject == null) {
				val error = JSONObject(response.toString()).optString("error")
				if (error.isNullOrEmpty()) {
					val metaData = JSONObject(response.toString()).optJSONObject("metaData")
					if (metaData != null) {
						ApiLogger.logApiCall(session.host.activity, "_Payment API", "Error ${metaData.optString("message")}", responseTime)
                        listener.onError(
                            1,
							metaData.optString("message")
                        )
                    } else {
                        ApiLogger.logApiCall(
                            session.host.activity,
							"_Payment API",
                            "Error ${"Something went wrong, please try again"}",
                            responseTime
                        )
                        listener.onError(
                            1,
                            "Something went wrong, please try again"
                        )
                    }
				} else {
                    // This entry is written for every non-empty error, so an error other than the
                    // one matched below is logged twice, the second time with its message field.
                    ApiLogger.logApiCall(session.host.activity, "_Payment API", "Error ${"Please check hash"}", responseTime)
					// Only this error value becomes code 108; for any other, the top-level message
					// field is forwarded, which is an empty string when absent.
					if (error.equals("EX087")) {
						listener.onError(
                            108,
                            "Please check hash"
                        )
                    } else {
                        ApiLogger.logApiCall(
                            session.host.activity,
							"_Payment API",
							"Error ${JSONObject(response.toString()).optString("message")}",
                            responseTime
                        )
                        listener.onError(
                            1,
							JSONObject(response.toString()).optString("message")
                        )
                    }
                }
            } else {
                val referenceId = postToBankObject.optString("referenceId")
                // SdkConfig.referenceId is shared state and is overwritten by each reply that
                // carries postToBank; it becomes an empty string when referenceId is missing.
                SdkConfig.referenceId = referenceId
                // Each field is read with optString, so a missing one becomes an empty string
                // rather than failing; this path writes no ApiLogger entry.
                listener.onSuccess(
                    ThreeDsCardDetails().apply {
                        setCavv(postToBankObject.optString("cavv"))
                        setEci(postToBankObject.optString("eci"))
                        setThreeDSTransID(postToBankObject.optString("threeDSTransID"))
                        setThreeDSTransStatus(postToBankObject.optString("threeDSTransStatus"))
                        setThreeDSVersion(postToBankObject.optString("threeDSVersion"))
                        setThreeDSTransStatusReason(postToBankObject.optString("threeDSTransStatusReason"))
                        setThreeDSServerTransID(postToBankObject.optString("threeDSServerTransID"))
                        setAcsSignedContent(postToBankObject.optString("acsSignedContent"))
                        setAcsReferenceNumber(postToBankObject.optString("acsReferenceNumber"))
                        setAcsTransID(postToBankObject.optString("acsTransID"))
                    }
                )
            }
        }
    }
}
