package com.payu.ui.model.utils

import android.os.SystemClock

/** Lets one tap through per interval, so a double tap does not act twice. */
object MultipleClickHandler {
    /**
     * 0 means no tap yet. One value shared by every caller, so a tap anywhere blocks taps
     * everywhere for the interval.
     */
    private var lastClickTime = 0L

    fun isSafeOnClickListener(interval: Long = 1000L): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Uses elapsedRealtime, so a wall-clock change cannot block taps; a tap exactly one
        // interval later passes.
        if (lastClickTime != 0L && now - lastClickTime in 0 until interval) return false
        lastClickTime = now
        return true
    }
}
