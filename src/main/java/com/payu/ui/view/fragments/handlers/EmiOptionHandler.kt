/*
 * Renders the EMI tenure selector row from CardDetailsViewModel LiveData and reports clicks and
 * focus changes back to it. observeViewModel registers companion functions that each take this
 * handler and update its views. Several sources feed two functions, such as emiTenureText, which
 * goes to both setInstallmentHint and setInstallmentText, and both write installmentText.
 * setDimmed is the shared dimming path, reached from both disable observers and from list updates.
 * The view fields and the viewModel field are assigned elsewhere, and observeViewModel uses only
 * its parameter.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CardDetailsViewModel
import java.util.ArrayList

/**
 * The activity is used in setDimmed to check its lifecycle and to resolve strings and colors.
 */
class EmiOptionHandler(val activity: FragmentActivity) :

   View.OnClickListener, View.OnFocusChangeListener {

    var containerLayout: RelativeLayout? = null
    var contentContainer: RelativeLayout? = null
    var hintText: TextView? = null
    var installmentText: TextView? = null
    var amountText: TextView? = null
    var tenureText: TextView? = null
    var stateText: TextView? = null
    var errorText: TextView? = null
    /**
     * Read by onClick and onFocusChange. observeViewModel does not set it, and while it is null
     * those callbacks reach no view model.
     */
    var viewModel: CardDetailsViewModel? = null


    fun observeViewModel(viewModel: CardDetailsViewModel?, context: Context) {
        // A null view model registers nothing. The context must be a LifecycleOwner, or the casts
        // throw.
        viewModel?.disableEmiTenure?.observe((context as LifecycleOwner)) { setFieldsDisabled(this, it)}
        viewModel?.isEmiTenureFocused?.observe((context as LifecycleOwner)) { applyStateColors(context, this, it)}
        viewModel?.emiTenureHint?.observe((context as LifecycleOwner)) { setHintText(this, it)}
        viewModel?.emiTenureText?.observe((context as LifecycleOwner)) { setInstallmentHint(this, it)}
        viewModel?.emiTenurePlaceholder?.observe((context as LifecycleOwner)) { onPlaceholderChanged(this, it)}
        viewModel?.emiTenureList?.observe((context as LifecycleOwner)) { onListChanged(this, it)}
        viewModel?.showEmiTenureHint?.observe((context as LifecycleOwner)) { setLabelVisible(this, it)}

        viewModel?.emiTenureText?.observe((context as LifecycleOwner)) { setInstallmentText(this, it)}
        viewModel?.emiTenureHint?.observe((context as LifecycleOwner)) { setTenureText(this, it)}
        viewModel?.disableEmiTenure?.observe((context as LifecycleOwner)) { setFieldsDisabledAndRefresh(this, it)}
        viewModel?.showEmiStateText?.observe((context as LifecycleOwner)) { setHintVisible(this, it)}
        viewModel?.emiInfoMessage?.observe((context as LifecycleOwner)) { showInfoMessage(this, it)}

    }

    /**
     * Dimming also hides hintText and resets the background. Undimming does not show hintText
     * again; setLabelVisible controls that.
     */
    fun setDimmed(dimmed: Boolean) {
        if (dimmed) {
            installmentText?.alpha = 0.5f
            tenureText?.alpha = 0.5f
            containerLayout?.alpha = 0.5f
            containerLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            hintText?.visibility = View.GONE
        } else {
            installmentText?.alpha = 1.0f
            tenureText?.alpha = 1.0f
            containerLayout?.alpha = 1.0f
            // The placeholder color is applied only while the activity is neither finishing nor
            // destroyed and installmentText still contains the select-installment string.
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (installmentText?.text?.contains(activity.getString(R.string.payu_select_installment)) == true)
                    installmentText?.setTextColor(
                        ContextCompat.getColor(
                            activity, R.color.color_8f9dbd
                        )
                    )
            }
        }
    }
    override fun onClick(v: View?) {
        // Sets layoutToShow to the tenure layout before showSelectedLayout is called.
        containerLayout?.requestFocus()
        viewModel?.layoutToShow?.value = R.layout.layout_emi_tenure
        viewModel?.showSelectedLayout()
    }
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // isEmiTenureFocused is the source that applyStateColors observes.
        viewModel?.isEmiTenureFocused?.value = hasFocus
    }

    companion object {
        /**
         * This has the same body as setFieldsDisabledAndRefresh. Both observe disableEmiTenure, so
         * each change disables and dims twice.
         */
        fun setFieldsDisabled(t: EmiOptionHandler, value: Boolean) {
            t.installmentText?.isEnabled = !value
            t.amountText?.isEnabled = !value
            t.containerLayout?.isEnabled = !value
            t.setDimmed(value)
        }

        fun applyStateColors(
            context: Context,

            t: EmiOptionHandler,
            hasFocus: Boolean
        ) {
            // Gaining focus also darkens the installment and amount text and moves focus to
            // contentContainer. Losing focus resets only the stroke and leaves the text colors
            // unchanged.
            if (hasFocus) {
                ViewUtils.updateStrokeColor(
                    context,
                    t.containerLayout,
                    SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )

                t.installmentText?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.payu_color_0d1b2e
                    )
                )
                t.amountText?.setTextColor(ContextCompat.getColor(context, R.color.payu_color_0d1b2e))

                t.contentContainer?.requestFocus()
            } else {
                ViewUtils.updateStrokeColor(
                    context,
                    t.containerLayout
                )
            }
        }

        fun showInfoMessage(t: EmiOptionHandler, message: String?) {
            // Only null hides the view; an empty string leaves an empty error view visible.
            if (message != null) {
                t.errorText?.text = message
                t.errorText?.visibility = View.VISIBLE

            } else
                t.errorText?.visibility = View.GONE
        }

        fun setInstallmentText(t: EmiOptionHandler, amount: String?) {
            t.installmentText?.text = amount
        }

        /**
         * setTenureText and setHintText both observe emiTenureHint and both write hintText.
         */
        fun setTenureText(t: EmiOptionHandler, months: String?) {
            t.hintText?.text = months
        }

        fun setInstallmentHint(t: EmiOptionHandler, hint: String?) {
            t.installmentText?.text = hint
        }

        fun setFieldsDisabledAndRefresh(t: EmiOptionHandler, readOnly: Boolean) {
            t.installmentText?.isEnabled = !readOnly
            t.amountText?.isEnabled = !readOnly
            t.containerLayout?.isEnabled = !readOnly
            t.setDimmed(readOnly)
        }

        /**
         * This toggles stateText, while setLabelVisible toggles hintText.
         */
        fun setHintVisible(t: EmiOptionHandler, visible: Boolean) {
            if (visible) {
                t.stateText?.visibility = View.VISIBLE
            } else {
                t.stateText?.visibility = View.GONE
            }
        }

        fun onPlaceholderChanged(t: EmiOptionHandler, value: String?) {
            // The value is observed but not shown by this handler.
        }

        fun setHintText(t: EmiOptionHandler, hint: String?) {
            t.hintText?.text = hint
        }

        /**
         * Any list update, including null, undims the fields unless they are disabled.
         */
        fun onListChanged(t: EmiOptionHandler, list: ArrayList<*>?) {
            // A null containerLayout does not compare equal to false, so the fields are undimmed.
            t.setDimmed(t.containerLayout?.isEnabled == false)
        }

        fun setLabelVisible(t: EmiOptionHandler, visible: Boolean) {
            if (visible) {
                t.hintText?.visibility = View.VISIBLE
            } else {
                t.hintText?.visibility = View.GONE
            }
        }

    }
}
