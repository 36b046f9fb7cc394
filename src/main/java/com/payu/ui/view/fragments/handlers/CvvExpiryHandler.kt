/*
 * Connects the CVV and expiry inputs of a card form to a CardDetailsViewModel in both directions.
 * bindViews looks up the views and attaches a CardTextWatcher to each field, which reports edits
 * back through onInputChanged. It also registers this handler for focus changes and tooltip-icon
 * clicks. observeViewModel subscribes to the view model's LiveData streams and sends each emitted
 * value to a companion function that changes stroke colors, error text, enabled state, focus,
 * keyboard or tooltips. Every update uses safe calls, so a view missing from the layout, or a
 * value emitted before bindViews runs, leaves the screen unchanged.
 */
package com.payu.ui.view.fragments.handlers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputChangeListener
import com.payu.ui.viewmodel.CardDetailsViewModel

class CvvExpiryHandler(val viewModel: CardDetailsViewModel): InputChangeListener, View.OnFocusChangeListener {

    /**
     * The view fields are filled by bindViews and stay null until then, or when the layout lacks
     * the matching id.
     */
    var cvvField: EditText?= null
    var expiryField: EditText?= null
    var cvvWatcher: CardTextWatcher? = null
    var expiryWatcher: CardTextWatcher? = null
    var cvvErrorView: TextView?= null
    var cvvLabel: TextView?= null
    var expiryErrorView: TextView?= null
    var expiryLabel: TextView?= null
    var cvvLayout: RelativeLayout?= null
    var expiryLayout: RelativeLayout?= null
    var expiryTooltipIcon : ImageView? = null
    var cvvTooltipIcon : ImageView?=null



    /**
     * Both watchers call this method, and the view id decides which view-model setter gets the
     * text; any id other than etCvv or etExpiry is ignored.
     */
    override fun onInputChanged(value: String, viewId: Int) {
        if(viewId == R.id.etCvv){
            viewModel.onCvvChanged(value)
        }else if(viewId == R.id.etExpiry){
            viewModel.onExpiryChanged(value)
        }

    }


    /**
     * The activity must be a LifecycleOwner, or the cast throws ClassCastException. Each lambda
     * passes this handler explicitly because the companion functions hold no instance.
     */
    fun observeViewModel(activity: Activity) {
        val owner = activity as LifecycleOwner
        viewModel.cvvErrorMessage.observe(owner) { showCvvError(activity, this, it) }
        viewModel.expiryErrorMessage.observe(owner) { showExpiryError(activity, this, it) }
        viewModel.disableCvvExpiry.observe(owner) { setFieldsDisabled(this, it) }
        viewModel.requestCvvFocus.observe(owner) { focusCvv(this, it) }
        viewModel.hideCvvKeyboard.observe(owner) { hideCvvKeyboard(this, it) }
        viewModel.cvvFocused.observe(owner) { updateCvvState(activity, this, it) }
        viewModel.expiryFocused.observe(owner) { updateExpiryState(activity, this, it) }
        viewModel.requestExpiryFocus.observe(owner) { focusExpiry(this, it) }
        viewModel.expiryToolTip.observe(owner) { showExpiryTooltip(activity, this, it) }
        viewModel.cvvToolTip.observe(owner) { showCvvTooltip(activity, this, it) }
        viewModel.hideToolTip.observe(owner) { hideTooltip(it) }
    }

    /**
     * These functions reach views only through the handler argument, so one handler's views are
     * never touched by another handler's emissions.
     */
    companion object {

        /**
         * True gives the CVV box the configured primary color, passing the default color resource
         * along in case the config or its color is null, and hides the error. False only resets
         * the stroke and leaves any error text showing.
         */
        private fun updateCvvState(activity: Activity, handler: CvvExpiryHandler, isValid: Boolean) {
            if (isValid) {
                ViewUtils.updateStrokeColor(
                    activity,
                    handler.cvvLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
                handler.cvvErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout)
            }
        }

        /**
         * A null message clears the error state. Any string, including an empty one, switches the
         * stroke to the error color and shows the text.
         */
        private fun showCvvError(activity: Activity, handler: CvvExpiryHandler, message: String?) {
            if (message == null) {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout)
                handler.cvvErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    activity, handler.cvvLayout, R.color.payu_color_de350b
                )
                handler.cvvErrorView?.visibility = View.VISIBLE
                handler.cvvErrorView?.text = message
            }
        }

        /**
         * False emissions are ignored, so this never takes focus away.
         */
        private fun focusExpiry(handler: CvvExpiryHandler, shouldFocus: Boolean) {
            if (shouldFocus) handler.expiryField?.requestFocus()
        }

        /**
         * This mirrors updateCvvState for the expiry box, with the same fallback color resource.
         */
        private fun updateExpiryState(activity: Activity, handler: CvvExpiryHandler, isValid: Boolean) {
            if (isValid) {
                ViewUtils.updateStrokeColor(
                    activity,
                    handler.expiryLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
                handler.expiryErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
            }
        }

        /**
         * This mirrors showExpiryError's CVV counterpart: null hides the error, and any string
         * shows it with the error stroke.
         */
        private fun showExpiryError(activity: Activity, handler: CvvExpiryHandler, message: String?) {
            if (message == null) {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
                handler.expiryErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    activity, handler.expiryLayout, R.color.payu_color_de350b
                )
                handler.expiryErrorView?.visibility = View.VISIBLE
                handler.expiryErrorView?.text = message
            }
        }

        // A true value disables and dims both fields
        private fun setFieldsDisabled(handler: CvvExpiryHandler, disabled: Boolean) {
            handler.cvvField?.isEnabled = !disabled
            handler.expiryField?.isEnabled = !disabled
            // Only the disabled branch swaps the background drawable; the enabled branch restores
            // alpha alone.
            if (disabled) {
                handler.cvvLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                handler.expiryLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                handler.cvvField?.alpha = 0.5f
                handler.expiryField?.alpha = 0.5f
                handler.cvvLabel?.alpha = 0.5f
                handler.expiryLabel?.alpha = 0.5f
            } else {
                handler.cvvField?.alpha = 1.0f
                handler.expiryField?.alpha = 1.0f
                handler.cvvLabel?.alpha = 1.0f
                handler.expiryLabel?.alpha = 1.0f
            }
        }

        /**
         * The keyboard is hidden before focus is cleared. If the field held focus, clearFocus
         * fires onFocusChange with false, which reaches the view model again.
         */
        private fun hideCvvKeyboard(handler: CvvExpiryHandler, shouldHide: Boolean) {
            if (shouldHide) {
                handler.cvvField?.let { ViewUtils.hideSoftKeyboard(it) }
                handler.cvvField?.clearFocus()
            }
        }


        private fun focusCvv(handler: CvvExpiryHandler, shouldFocus: Boolean) {
            if (shouldFocus) handler.cvvField?.requestFocus()
        }


        /**
         * A null model leaves any open tooltip in place, because closing goes only through
         * hideTooltip. Expiry uses a text tooltip, CVV an image one.
         */
        private fun showExpiryTooltip(activity: Activity, handler: CvvExpiryHandler, model: ToolTipModel?) {
            if (model != null) {
                ViewUtils.showTextToolTip(activity, handler.expiryTooltipIcon, null, model)
            }
        }

        /**
         * A click does not show the tooltip directly. The view model decides and answers through
         * expiryToolTip.
         */
        private fun onExpiryInfoClick(handler: CvvExpiryHandler, view: View) {
            handler.viewModel.onExpiryToolTipClicked()
        }


        /**
         * This closes whichever tooltip ViewUtils has open and needs no handler.
         */
        private fun hideTooltip(shouldHide: Boolean) {
            if (shouldHide) {
                ViewUtils.hideToolTip()
            }
        }

        private fun showCvvTooltip(activity: Activity, handler: CvvExpiryHandler, model: ToolTipModel?) {
            if (model != null) {
                ViewUtils.showImageToolTip(activity, handler.cvvTooltipIcon, null, model)
            }
        }

        /**
         * As with expiry, the answer returns through cvvToolTip.
         */
        private fun onCvvInfoClick(handler: CvvExpiryHandler, view: View) {
            handler.viewModel.onCvvToolTipClicked()
        }



    }

    /**
     * These two values are the group size and separator given to the expiry watcher only.
     */
    val groupSize = 3
    val separator = '/'

    fun bindViews(root: View){
        expiryField = root.findViewById(R.id.etExpiry)
        cvvField = root.findViewById(R.id.etCvv)
        cvvLayout = root.findViewById(R.id.rlCvv)
        expiryLayout = root.findViewById(R.id.rlExpiry)
        cvvErrorView = root.findViewById(R.id.tvErrorCvv)
        expiryErrorView = root.findViewById(R.id.tvErrorExpiry)
        cvvLabel = root.findViewById(R.id.tvCvv)
        expiryLabel = root.findViewById(R.id.tvExpiry)
        expiryTooltipIcon = root.findViewById(R.id.ivToolTipExpiry)
        cvvTooltipIcon = root.findViewById(R.id.ivToolTipCvv)
        // A watcher is built only for a field that was found.
        cvvField?.let {
            // the CVV has no separator
            cvvWatcher = CardTextWatcher(it, 6, '\u0000', this@CvvExpiryHandler)
        }
        expiryField?.let {
            expiryWatcher = CardTextWatcher(it, groupSize, separator, this@CvvExpiryHandler)
        }

        // The same handler listens to both watchers, so onInputChanged tells the fields apart by
        // view id.
        expiryField?.addTextChangedListener(expiryWatcher)
        cvvField?.addTextChangedListener(cvvWatcher)
        expiryField?.onFocusChangeListener = this
        cvvField?.onFocusChangeListener = this
        expiryTooltipIcon?.setOnClickListener { onExpiryInfoClick(this, it) }
        cvvTooltipIcon?.setOnClickListener { onCvvInfoClick(this, it) }
    }

    /**
     * A focus change in either field reaches both view-model calls with only the flag, not which
     * view changed.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel.onFocusChanged(hasFocus)
        viewModel.updateFocusState(hasFocus)
    }
}
