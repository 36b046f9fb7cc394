package com.payu.payuanalytics.analytics.model

import com.payu.payuanalytics.analytics.network.UploadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * An analytics queue: j records one event's JSON and starts an upload of the queue, unless one is
 * running; the events an upload carries leave the queue when the server takes them, and stay
 * for the next upload when it fails.
 */
open class g {
    private val events = ArrayList<String>()
    /**
     * Allows one upload at a time; only uploaded clears it.
     */
    private var uploading = false

    @Synchronized
    fun j(event: String) {
        events.add(event)
        upload()
    }

    @Synchronized
    fun queued(): List<String> = ArrayList(events)

    /** Ends an upload: its first [sent] events are taken; after a success the rest go next. */
    @Synchronized
    fun uploaded(sent: Int) {
        // Events added during an upload sit after the sent ones, so they remain. For example, if 3
        // are sent while 2 more arrive, those 2 go next.
        events.subList(0, sent).clear()
        uploading = false
        // After a failure, no upload starts until the next j.
        if (sent > 0) upload()
    }

    private fun upload() {
        if (uploading || events.isEmpty()) return
        uploading = true
        // The setting payu.analytics.url points the upload at another server.
        val endpoint = System.getProperty("payu.analytics.url", "https://info.paygate.example/analytics")
        GlobalScope.launch(Dispatchers.IO) { UploadTask(AnalyticsUploadModel(this@g), endpoint, false).push() }
    }
}
