/*
 * Helpers for the payment flow: parsing and encoding form data, choosing the status address, and
 * turning reply strings into model classes with org.json.
 */
package com.payu.otpassist.utils

import com.payu.otpassist.models.ApiEndpoint
import com.payu.otpassist.models.LogLevel
import com.payu.otpassist.models.PaymentInitResponse
import com.payu.otpassist.models.ResendOtpResponse
import com.payu.otpassist.models.SubmitOtpResponse
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder

object PayUOtpUtils {
    fun cleanUrl(url: String): String = url.trim()

    /** The fields of form data such as "a=1&b=2", decoded. */
    fun parseParams(data: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        for (pair in data.split("&")) {
            // Pairs with no '=' or an empty name are skipped, so "a=1&=2&b" keeps only a. A
            // repeated name keeps its last value.
            val at = pair.indexOf('=')
            if (at > 0) params[pair.substring(0, at)] = URLDecoder.decode(pair.substring(at + 1), "UTF-8")
        }
        return params
    }

    /**
     * HashMap has no fixed order, so the fields may come out in any order. Values are URL-encoded
     * but keys are not.
     */
    fun buildRequestBody(params: HashMap<String, String>): String =
        params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

    /**
     * The transaction-status address: the setting payu.otpassist.statusUrl, else the gateway's
     * production or test address.
     */
    fun buildUrl(isProduction: Boolean, logLevel: LogLevel, endpoint: ApiEndpoint): String =
        System.getProperty("payu.otpassist.statusUrl")
            ?: ((if (isProduction) "https://info.paygate.example/" else "https://test.paygate.example/") + endpoint.name.lowercase())

    /**
     * Malformed JSON throws JSONException instead of giving null.
     */
    fun parseInitResponse(response: String?): PaymentInitResponse? = PaymentInitResponse(JSONObject(response))

    fun parseSubmitResponse(response: String?) = SubmitOtpResponse(JSONObject(response))

    fun parseResendResponse(response: String?) = ResendOtpResponse(JSONObject(response))
}

/**
 * isNull is true both for a missing key and for JSON null, so both give null here and in number
 * and flag.
 */
internal fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)

internal fun JSONObject.number(name: String): Int? = if (isNull(name)) null else getInt(name)

internal fun JSONObject.flag(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)
