package com.payu.payuanalytics.analytics.model

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.content.TextContent
import io.ktor.http.ContentType

/** One upload of a queue's events, as a JSON array. */
class AnalyticsUploadModel(private val analytics: g) {
    private var batch: List<String> = emptyList()

    fun buildRequest(builder: HttpRequestBuilder, endpoint: String): HttpRequestBuilder {
        // The batch is a copy taken now, so events queued during the upload stay for the next one.
        batch = analytics.queued()
        builder.url(endpoint)
        builder.body = TextContent(batch.joinToString(",", "[", "]"), ContentType.Application.Json)
        return builder
    }

    /**
     * Only this batch's count is removed, so later events survive.
     */
    fun send(response: HttpResponse) = analytics.uploaded(batch.size)

    /** The upload failed: its events stay queued. */
    fun cleanup() = analytics.uploaded(0)
}
