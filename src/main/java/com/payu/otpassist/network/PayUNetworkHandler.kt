/*
 * Builds one OkHttp call per PayUNetworkData and sends it asynchronously on a shared client. Each
 * reply or failure is posted to its listener on the main thread. Every call is kept so cancel can
 * stop them all, and a cancelled call's failure is not reported.
 */
package com.payu.otpassist.network

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Sends requests and hands each reply to its listener on the main thread. */
class PayUNetworkHandler {
    private val calls = ArrayList<Call>()

    fun executeApi(data: PayUNetworkData, listener: PayUAsyncTaskResponse) {
        // A null url throws here, before any call is queued.
        val builder = Request.Builder().url(data.url!!)
        data.headers?.forEach { (name, value) -> builder.header(name, value) }
        if (!data.cookiesList.isNullOrEmpty()) builder.header("Cookie", data.cookiesList!!)
        // A null request sends an empty body, and a null or unparsable contentType sends no media
        // type. A body is always passed, so OkHttp throws for a method that forbids one, such as
        // GET.
        builder.method(data.requestType ?: "POST", (data.request ?: "").toRequestBody(data.contentType?.toMediaTypeOrNull()))
        // The derived client shares the base client's connection pool and threads, and applies
        // this call's own time-out to the whole call.
        val call = client.newBuilder().callTimeout(data.timeOut, TimeUnit.SECONDS).build().newCall(builder.build())
        synchronized(calls) { calls.add(call) }
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if reading the body throws.
                val body = response.use { it.body?.string() }
                reply(listener, data.type, body, response.headers, response.code)
            }

            override fun onFailure(call: Call, e: IOException) {
                // A failure reports code 0, with the exception message as the body.
                if (!call.isCanceled()) reply(listener, data.type, e.message, headersOf(), 0)
            }
        })
    }

    /** Drops the replies of the calls still running. */
    fun cancel() {
        synchronized(calls) { calls.forEach { it.cancel() } }
    }

    private fun reply(listener: PayUAsyncTaskResponse, type: String?, body: String?, headers: Headers, code: Int) {
        // OkHttp calls back on its own thread, so the listener call is moved to the main thread.
        Handler(Looper.getMainLooper()).post { listener.onPayUAsyncTaskResponse(type, body, headers, code) }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
