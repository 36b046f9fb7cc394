/*
 * Gathers view helpers for the checkout screens. The one snackbar, tooltip popup and progress
 * dialog on screen are kept in private fields. Showing a tooltip or dialog dismisses the tracked
 * one first, a new snackbar just takes the field, and each hide dismisses and nulls it. The colour
 * helpers read a colour string and mostly fall back to a colour resource when it is null or
 * unreadable.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.TranslateAnimation
import android.view.animation.CycleInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.ui.R
import com.payu.ui.model.models.ToolTipModel

object ViewUtils {
    /**
     * The last snackbar shown; NetworkManager dismisses it through dismissSnackBar when
     * connectivity returns.
     */
    private var snackbar: Snackbar? = null
    private var toolTip: PopupWindow? = null
    private var progressDialog: Dialog? = null

    /** Heights measured once for the saved-cards list; 0 until then. */
    var savedCardHeight = 0
    var savedCardHeightWithAddCard = 0

    fun showSnackBar(message: String?, icon: Int, activity: Activity?) {
        // Without an activity, or if it has no content view, nothing is shown and the stored
        // snackbar is left as it was.
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        snackbar = Snackbar.make(root, message.orEmpty(), Snackbar.LENGTH_LONG).also {
            // The icon resource goes to the left of the snackbar's text; an icon of 0 means no
            // drawable there.
            it.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            it.show()
        }
    }

    fun dismissSnackBar() {
        snackbar?.dismiss()
        snackbar = null
    }

    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when the context is null, no connectivity service is returned, or there is no
        // active network.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Null for a null string or one Color.parseColor cannot read, so callers can fall back.
     */
    private fun parseColor(color: String?): Int? = try {
        color?.let { Color.parseColor(it) }
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Example: "#FF0000" gives red, while null or "xyz" gives the fallback resource's colour.
     */
    private fun color(context: Context, color: String?, fallback: Int) = parseColor(color) ?: ContextCompat.getColor(context, fallback)

    /** Recolours the stroke of a view's shape background. */
    fun updateStrokeColor(context: Context, view: View?, color: String?, fallback: Int) {
        (view?.background?.mutate() as? GradientDrawable)?.setStroke(
            (context.resources.displayMetrics.density).toInt().coerceAtLeast(1), color(context, color, fallback))
    }

    fun updateStrokeColor(context: Context, view: View?, colorRes: Int) = updateStrokeColor(context, view, null, colorRes)

    /**
     * Uses the same colour resource that AccountDetailsViewModel gives a valid field once it loses
     * focus.
     */
    fun updateStrokeColor(context: Context, view: View?) = updateStrokeColor(context, view, R.color.payu_color_338f9dbd)

    fun updateTextColor(context: Context, textView: TextView?, color: String?, fallback: Int) {
        textView?.setTextColor(color(context, color, fallback))
    }

    fun updateBackgroundColor(context: Context, view: View?, color: String?, fallback: Int) {
        view?.backgroundTintList = ColorStateList.valueOf(color(context, color, fallback))
    }

    fun updateButtonTextColor(button: Button?, color: String?) {
        // Unlike the stroke, text and background helpers, this one has no fallback: an unreadable
        // string leaves the text colour unchanged.
        parseColor(color)?.let { button?.setTextColor(it) }
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        parseColor(color)?.let { progressBar?.indeterminateTintList = ColorStateList.valueOf(it) }
    }

    fun showSoftKeyboard(activity: Activity?) {
        activity?.currentFocus?.let { showSoftKeyboard(it) }
    }

    internal fun showSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(activity: Activity?) = hideSoftKeyboardFromToken(activity, activity?.currentFocus)

    fun hideSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftKeyboardFromToken(activity: Activity?, view: View?) {
        if (activity != null && view != null) hideSoftKeyboard(view)
    }

    fun shakeAnimationInView(view: View?) {
        // Swings the view about its place, up to 10 pixels each way; CycleInterpolator(4f) makes
        // four full swings within the 500 ms.
        view?.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(4f)
        })
    }

    /** The amount the toolbar shows for an option: the order amount plus its additional charge. */
    fun getToolbarAmount(context: Context, additionalCharge: Double?): String? {
        // Null when the merchant amount is missing or not a number, so the caller has nothing to
        // show.
        val amount = Utils.orderAmount() ?: return null
        // Example: amount 100 and charge 2.5 give "102.5", which formatAmount shows as 102.50 with
        // its currency sign; a null charge adds 0.
        return Utils.formatAmount((amount + (additionalCharge ?: 0.0)).toString())
    }

    /** Keeps the overlay as tall as the layout it covers. */
    fun attachViewTreeListener(layout: LinearLayout?, overlay: View?): ViewTreeObserver.OnGlobalLayoutListener? {
        // With no layout there is no listener; the returned listener must be passed to
        // removeViewTreeListener to stop it.
        layout ?: return null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // The overlay's height is set only when it differs from the layout's, so setting
            // layoutParams does not keep triggering further layout passes.
            overlay?.layoutParams?.let { if (it.height != layout.height) { it.height = layout.height; overlay.layoutParams = it } }
        }
        layout.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun removeViewTreeListener(listener: ViewTreeObserver.OnGlobalLayoutListener?, layout: LinearLayout?) {
        if (listener != null) layout?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }

    fun showTextToolTip(activity: Activity, anchor: ImageView?, parent: ViewGroup?, model: ToolTipModel) =
        showToolTip(anchor, TextView(activity).apply { text = model.text })

    fun showImageToolTip(activity: Activity, anchor: ImageView?, parent: ViewGroup?, model: ToolTipModel) =
        showToolTip(anchor, ImageView(activity).apply { model.image?.let { setImageResource(it) } })

    private fun showToolTip(anchor: View?, content: View) {
        // Any tooltip already open is dismissed first, even when the anchor is null and nothing
        // new is shown.
        hideToolTip()
        anchor ?: return
        toolTip = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.showAsDropDown(anchor)
        }
    }

    fun hideToolTip() {
        toolTip?.dismiss()
        toolTip = null
    }

    fun showProgressDialog(context: Context?) {
        context ?: return
        hideProgressDialog()
        progressDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Back does not close it; hideProgressDialog must.
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
