/*
 * Turns a generated hash into a GET request for authentication data and reports the outcome to a
 * ResultListener. Hash generation calls onHashGenerated, which builds the key, hash and Date
 * headers, a referenceId query parameter and a production or test address, then hands the request
 * to ApiClient with AuthenticatePaymentCallback. ApiClient calls that callback on the main thread,
 * and on success only for a 200 reply with a JSON body; the callback logs each outcome through
 * ApiLogger before forwarding it.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentHashType
import com.payu.threeDS2.config.SdkConfig
import com.payu.threeDS2.interfaces.listeners.ApiResponseListener
import com.payu.threedsbase.interfaces.listeners.ResultListener
import com.payu.threedsbase.interfaces.listeners.HashListener
import com.payu.threeDS2.utils.ApiLogger
import io.ktor.http.HttpMethod
import java.util.HashMap
import org.json.JSONObject

class AuthenticatePaymentRequest(
    private val listener: ResultListener,
    private val session: AuthenticatePaymentService,
    private val referenceId: Any?
) : HashListener {
	override fun onHashGenerated(hashMap: HashMap<String, String>?) {
		if (hashMap != null && hashMap[PaymentHashType.AuthenticatePaymentHash.hashName].isNullOrEmpty().not()) {
			val apiRequestBody = ApiRequestBody()
			val headers = HashMap<String, String?>().apply {
				put("key", SdkConfig.merchantKey)
				put("hash", hashMap[PaymentHashType.AuthenticatePaymentHash.hashName])
				put("Date", session.date)
			}
			val params = HashMap<String, Any?>().apply {
				// The cast throws for any referenceId that is neither a String nor null; ApiClient
				// joins the map into the query string as referenceId=<value>.
				put("referenceId", referenceId as String?)
			}
			apiRequestBody.queryParams = params
			apiRequestBody.headers = headers
			apiRequestBody.url =
				if (session.host.getConfig().isProduction()) "https://secure.paygate.example/decoupled/AuthData" else "https://test.paygate.example/decoupled/AuthData"
			val apiClient = ApiClient()
			apiClient.sendRequest(HttpMethod.Get, apiRequestBody, AuthenticatePaymentCallback(session, listener))
		} else {
			listener.onError(105, "Hash cannot be null")
		}
	}
	
	/*
	Callback class to handle API response
	 */
	class AuthenticatePaymentCallback(private val session: AuthenticatePaymentService, private val listener: ResultListener) : ApiResponseListener {
		override fun onApiError(responseCode: Int, errorMessage: String, responseTime: Long) {
			ApiLogger.logApiCall(session.host.activity, "Authenticate Payment API", "Error $errorMessage", responseTime)
			listener.onError(responseCode, errorMessage)
		}
		
		override fun onApiSuccess(response: Any, responseTime: Long) {
			JSONObject(response as String).run {
				// The status field must be present, and the comparison is exact, so any value
				// other than FAILURE, including other letter case, is passed on as success with
				// the unparsed response string.
				if (this.getString("status") == "FAILURE") {
					ApiLogger.logApiCall(session.host.activity, "Authenticate Payment API", this.getString("errorMessage"), responseTime)
					listener.onError(1, this.getString("errorMessage"))
				} else {
					ApiLogger.logApiCall(session.host.activity, "Authenticate Payment API", "", responseTime)
					listener.onSuccess(response)
				}
			}
		}
	}
}
