package com.payu.threeDS2.utils

import com.payu.threedsbase.interfaces.listeners.HashListener
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Hands the merchant's hash to [delegate] and cancels the time-out, unless the time-out came
 * first; then the late hash is dropped.
 */
class TimeoutCallback(
    private val isCallbackExecuted: Ref.ObjectRef<Any?>,
    private val delegate: HashListener,
    private val timeoutTask: Ref.ObjectRef<Any?>
) : HashListener {
    override fun onHashGenerated(hashMap: HashMap<String, String>?) {
        // This is the same lock and flag as TimeoutTask. Whichever of the hash or the time-out
        // sets the flag first wins, and the other returns.
        synchronized(isCallbackExecuted) {
            if (isCallbackExecuted.element != null) return
            isCallbackExecuted.element = true
        }
        (timeoutTask.element as TimerTask?)?.cancel()
        delegate.onHashGenerated(hashMap)
    }
}
