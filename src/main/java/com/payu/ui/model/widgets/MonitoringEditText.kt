/*
 * Wraps the framework's context-menu handling: the paste is performed first and the listener is
 * told afterwards, so it sees the pasted text already in the field.
 */
package com.payu.ui.model.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An edit text that tells its listener when text is pasted into it. */
class MonitoringEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface OnMonitorListener {
        fun onTextPaste()
    }

    /**
     * Only one listener is held; setting another or null replaces it.
     */
    private var listener: OnMonitorListener? = null

    fun setOnMonitorListener(listener: OnMonitorListener?) {
        this.listener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste) listener?.onTextPaste()
        return handled
    }
}
