/*
 * Uploads one analytics payload as an HTTP POST and hands the response back to the payload. The
 * payload builds the request and then receives the response through send; any exception or other
 * throwable during the upload makes it call cleanup instead, so nothing is thrown out of push.
 */
package com.payu.payuanalytics.analytics.network

import com.payu.payuanalytics.analytics.model.AnalyticsUploadModel
import io.ktor.client.HttpClient
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging
import io.ktor.client.features.logging.DEFAULT
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

class UploadTask(
    val payload: AnalyticsUploadModel,
    val endpoint: String,
    private val loggingEnabled: Boolean
) {

    // Logs in chunks of at most 4000 characters.
    fun logLong(msg: String) {
        if (loggingEnabled) {
            // For example, a 9000-character message logs 4000, then 4000, then 1000 characters
            // through recursion, each with the same prefix.
            if (msg.length > 4000) {
                Logger.DEFAULT.log("KMM LOG FINAL" + msg.substring(0, 4000))
                logLong(msg.substring(4000))
            } else {
                Logger.DEFAULT.log("KMM LOG FINAL$msg")
            }
        }
    }

    suspend fun push() {
        try {
            logLong(endpoint)
            // A new client is built for every push and is closed once its call has ended.
            val client = HttpClient {
                install(Logging) {
                    logger = Logger.DEFAULT
                    level = LogLevel.ALL
                }
            }

            val req = payload.buildRequest(HttpRequestBuilder(), endpoint)
            // Set after buildRequest, so the method is POST whatever the payload set.
            req.method = HttpMethod.Post

            val rsp = try { client.request<HttpResponse>(req) } finally { client.close() }

            payload.send(rsp)
        } catch (e: Exception) {
            payload.cleanup()
        } catch (e: Throwable) {
            payload.cleanup()
        }
    }
}
