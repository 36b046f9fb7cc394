/*
 * Turns a generated hash into a form POST that authorizes a payment and forwards the outcome to a
 * ResultListener. onHashGenerated builds the body from the hash and the payment parameters, picks
 * the production or test address from the host config, and sends it through ApiClient with
 * AuthorizePaymentCallback, which logs each result and passes it on unchanged.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentHashType
import com.payu.paymentparamhelper.PaymentRequestParams
import com.payu.threeDS2.interfaces.listeners.ApiResponseListener
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.payu.threedsbase.interfaces.listeners.HashListener
import com.payu.threeDS2.utils.ApiLogger
import com.payu.threeDS2.utils.PostParamsHelper
import io.ktor.http.HttpMethod
import java.util.HashMap

class AuthorizePaymentRequest(
    private val listener: ResultListener,
    private val session: AuthorizePaymentService,
    private val paymentParams: Any?
) : HashListener {
	
	override fun onHashGenerated(hashMap: HashMap<String, String>?) {
		val authHash = PaymentHashType.AuthorizePaymentHash
		if (hashMap != null && hashMap[authHash.hashName].isNullOrEmpty().not()) {
			// paymentParams must be a PaymentRequestParams; anything else, null included, makes
			// this cast throw.
			val postData = PostParamsHelper.getPostParams(
				authHash.hashName,
				hashMap[authHash.hashName],
				paymentParams as PaymentRequestParams
			)
			val apiRequestBody = ApiRequestBody().apply {
				url = if (session.host.getConfig().isProduction())
					"https://secure.paygate.example/AuthorizeTransaction.php"
				else "https://test.paygate.example/AuthorizeTransaction.php"
				body = postData
			}
			val apiClient = ApiClient()
			apiClient.sendRequest(HttpMethod.Post, apiRequestBody, AuthorizePaymentCallback(session, listener))
		} else {
			listener.onError(105, "Hash cannot be null")
		}
	}
	
	/*
	Callback class to handle API response
	 */
	class AuthorizePaymentCallback(private val session: AuthorizePaymentService, private val listener: ResultListener) : ApiResponseListener {
		override fun onApiError(responseCode: Int, errorMessage: String, responseTime: Long) {
			ApiLogger.logApiCall(session.host.activity, "Authorize Payment API", "Error $errorMessage", responseTime)
			listener.onError(responseCode, errorMessage)
		}
		
		/**
		 * No status field is checked here: ApiClient only calls this for a 200 reply whose body is
		 * valid JSON, and that body string is forwarded as is.
		 */
		override fun onApiSuccess(response: Any, responseTime: Long) {
			ApiLogger.logApiCall(session.host.activity, "Authorize Payment API", "", responseTime)
			listener.onSuccess(response)
		}
	}
}
