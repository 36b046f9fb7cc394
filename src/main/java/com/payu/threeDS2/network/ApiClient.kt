package com.payu.threeDS2.network

import android.os.Handler
import android.os.Looper
import com.payu.threeDS2.interfaces.listeners.ApiResponseListener
import io.ktor.http.HttpMethod
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class ApiClient {
	private var call: Call? = null
	
	private fun isValidJson(strJson: String?): Boolean {
		return try {
			JSONObject(strJson!!)
			true
		} catch (ex: java.lang.Exception) {
			false
		}
	}
	
	/**
	 * With the setting gateway.url (a system property) the request goes to that server, e.g. a
	 * server on this machine, keeping the address's path and query; without it, to [url] as is.
	 */
	private fun address(url: String): String {
		val gateway = System.getProperty("gateway.url")?.toHttpUrl() ?: return url
		return url.toHttpUrl().newBuilder().scheme(gateway.scheme).host(gateway.host).port(gateway.port).build().toString()
	}
	
	/**
	 * Sends the request described by [apiRequestBody] with the given [method] and passes
	 * the result or the error to [callback].
	 */
	fun sendRequest(method: HttpMethod, apiRequestBody: ApiRequestBody, callback: ApiResponseListener) {
		val time = System.currentTimeMillis()
		
		// Checks run before any client is built; each failure reports code 1 through the callback
		// synchronously and returns.
		if (method == HttpMethod.Post && (apiRequestBody.body.isNullOrEmpty())) {
			//Request body missing
			callback.onApiError(1, "Request body missing", System.currentTimeMillis() - time)
			return
		}
		
		if (apiRequestBody.url.isNullOrEmpty()) {
			//"API endpoint path missing"
			callback.onApiError(1, "API endpoint path missing", System.currentTimeMillis() - time)
			return
		}
		
		// A new client is built on every call, with 10 s connect, write and read timeouts.
		val client = OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build()
		
		// Every POST body is sent as form-urlencoded, whatever its content.
		val mediaType = "application/x-www-form-urlencoded".toMediaType()
		val request = Request.Builder().also {
			it.addHeader("accept", "application/json")
			
			if (method == HttpMethod.Post) {
				it.post(apiRequestBody.body!!.toRequestBody(mediaType))
				it.url(address(apiRequestBody.url!!))
			} else {
				//GET: the parameters go into the query string
				var url = ""
				// Keys and values are joined without URL encoding; a null value appears as "null".
				// With no params the URL ends in a bare "?".
				apiRequestBody.queryParams?.forEach { entry ->
					url += entry.key + "=" + entry.value + "&"
				}
				// dropLast removes the trailing "&", e.g. "referenceId=ab&" becomes
				// "referenceId=ab".
				it.url(address(apiRequestBody.url + "?" + url.dropLast(1)))
			}
		}
		
		if (apiRequestBody.headers != null) {
			apiRequestBody.headers?.forEach { entry ->
				request.addHeader(entry.key, entry.value)
			}
		}
		
		call = client.newCall(request.build())
		call?.enqueue(ApiCallback(callback, time, this))
	}
	
	/**
	 * OkHttp [Callback] that passes the response or the failure to [callback] on the main thread.
	 */
	
	class ApiCallback(
		private val callback: ApiResponseListener,
		private val time: Long,
		private val apiClient: ApiClient,
	) : Callback {
		override fun onFailure(call: Call, e: IOException) {
			// Deliver the result on the main thread
			Handler(Looper.getMainLooper()).post {
				callback.onApiError(
					1,
					"Something went wrong, please try again",
					System.currentTimeMillis() - time
				)
			}
		}
		
		override fun onResponse(call: Call, response: Response) {
			// The body is read on the OkHttp thread before posting, since the stream cannot be
			// read later on the main thread.
			val jsonResponse = response.body?.string()
			
			// Deliver the result on the main thread
			Handler(Looper.getMainLooper()).post {
				// 504 keeps its own code; every other 5xx is reported as 500.
				if (response.code == 504) {
					callback.onApiError(
						response.code,
						"Gateway timeout.",
						System.currentTimeMillis() - time
					)
				} else if (response.code >= 500) {
					callback.onApiError(
						500,
						"Something went wrong, please try again",
						System.currentTimeMillis() - time
					)
				} else {
					// Success needs both status 200 and a body that parses as a JSON object; any
					// other case, including 4xx, is reported as 500.
					if (apiClient.isValidJson(jsonResponse) && response.code == 200) {
						callback.onApiSuccess(jsonResponse.orEmpty(), System.currentTimeMillis() - time)
					} else {
						callback.onApiError(
							500,
							"Something went wrong, please try again",
							System.currentTimeMillis() - time
						)
					}
				}
			}
		}
	}
}
