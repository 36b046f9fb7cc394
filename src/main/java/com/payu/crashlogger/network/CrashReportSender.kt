/*
 * Posts a JSON report over HTTPS and parses the reply as JSON. Setup and writing share one try
 * block, and the connection is kept for reading only when that block finishes, so any failure
 * there leaves it null and an empty JSON object is returned. A non-200 status returns the report
 * passed in rather than a reply.
 */
package com.payu.crashlogger.network

import com.payu.crashlogger.CrashLogger
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object CrashReportSender {

    fun post(
        url: String,
        report: JSONObject?,
        timeout: Int,
        sentryKey: String
    ): JSONObject? {
        var response: JSONObject? = JSONObject()
        var connection: HttpsURLConnection? = null
        val body = report?.toString()

        try {
            val urlConnection = URL(url).openConnection() as HttpsURLConnection
            urlConnection.doOutput = true
            urlConnection.requestMethod = "POST"
            // A timeout of -1 leaves the connection's default connect timeout in place.
            if (timeout != -1) {
                urlConnection.connectTimeout = timeout
            }
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            urlConnection.setRequestProperty(
                "X-Sentry-Auth",
                "Sentry sentry_version=7,sentry_client=com.payu.crashlogger/1.1.3,sentry_key=$sentryKey"
            )
            // The length counts UTF-8 bytes, matching what is written, not characters.
            if (body != null) {
                urlConnection.setRequestProperty("Content-Length", body.toByteArray(Charsets.UTF_8).size.toString())
            }
            body?.let {
                urlConnection.outputStream.write(it.toByteArray(Charsets.UTF_8))
            }
            connection = urlConnection
        } catch (ex: Exception) {
            CrashLogger.log("Ex ${ex.message}")
        }

        connection?.let {
            CrashLogger.log("Http Call to Server")
            if (it.responseCode != HttpsURLConnection.HTTP_OK) {
                CrashLogger.log("Error ")
                return report
            }

            val inputStream = BufferedInputStream(it.inputStream)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val builder = StringBuilder()
            // Lines are joined without their line breaks before parsing; a reply that is not JSON
            // makes the JSONObject constructor throw, and that is not caught here.
            reader.forEachLine { line -> builder.append(line) }

            val resultString = builder.toString()
            response = JSONObject(resultString)
            CrashLogger.log("Data $resultString")
            CrashLogger.log("response $response")
            CrashLogger.log("Http Response ${it.responseCode}")
        } ?: CrashLogger.log("Http null")

        return response
    }
}
