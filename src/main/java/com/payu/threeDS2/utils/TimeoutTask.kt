package com.payu.threeDS2.utils

import android.os.Handler
import android.os.Looper
import com.payu.threedsbase.interfaces.listeners.ResultListener
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Reports error 105 on the main thread when the merchant's hash has not arrived by the time this
 * task runs; it keeps itself in [timeoutTask] so that TimeoutCallback can cancel it.
 */
class TimeoutTask(
    private val isCallbackExecuted: Ref.ObjectRef<Any?>,
    timeoutTask: Ref.ObjectRef<Any?>,
    private val listener: ResultListener
) : TimerTask() {
    init {
        // Stored at construction, so TimeoutCallback can reach and cancel this task through the
        // shared reference.
        timeoutTask.element = this
    }

    override fun run() {
        synchronized(isCallbackExecuted) {
            if (isCallbackExecuted.element != null) return
            isCallbackExecuted.element = true
        }
        // A TimerTask runs on the Timer's thread. Posting to the main looper delivers onError on
        // the main thread.
        Handler(Looper.getMainLooper()).post { listener.onError(105, "Hash not received in time") }
    }
}
