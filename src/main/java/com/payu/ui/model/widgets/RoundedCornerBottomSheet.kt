/*
 * Created through newInstance, which stores the layout resource in the arguments. onCreateView
 * inflates that layout, onViewCreated hands the view and the sheet to the listener for wiring, and
 * onDismiss reports the close to it.
 */
package com.payu.ui.model.widgets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet showing one layout; its listener wires the inflated views. */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet)
        fun handleBottomSheetClose()
    }

    /**
     * Held only in memory, not in the arguments, so a sheet the system recreates has no listener
     * and its views stay unwired.
     */
    private var listener: OnBottomSheetListener? = null

    fun setListener(listener: OnBottomSheetListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt(LAYOUT), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listener?.getInflatedView(view, this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.handleBottomSheetClose()
    }

    companion object {
        private const val LAYOUT = "layout"

        @JvmOverloads
        fun newInstance(layout: Int, listener: OnBottomSheetListener? = null) = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt(LAYOUT, layout) }
            setListener(listener)
        }
    }
}
