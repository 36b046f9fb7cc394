/*
 * Binds the card number entry of a card form to a CardDetailsViewModel. bindViews looks up the
 * views and attaches formatting watchers, and observeLiveData subscribes companion functions that
 * each receive this handler and update its views. Typed input flows back through onInputChanged:
 * regular input goes to the view model, while the Bajaj field is validated here and the result
 * stored on an InstallmentViewModel. Focus changes go to the view model and return as LiveData
 * that repaints the border. The view fields stay null until bindViews runs, and the safe calls
 * skip them until then.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.InputChangeListener
import com.payu.ui.viewmodel.CardDetailsViewModel
import com.payu.ui.viewmodel.InstallmentViewModel

/**
 * Serves as the text-change listener for both watchers and as the focus listener of the regular
 * card input.
 */
open class CardNumberHandler(val viewModel: CardDetailsViewModel) : InputChangeListener ,

    View.OnFocusChangeListener{

    var cardLabel: TextView? = null
    var cardNumberInput: MonitoringEditText? = null
    var bajajCardNumberInput: EditText? = null
    var cardNumberContainer: RelativeLayout? = null
    var issuerImage: ImageView? = null
    var offerText: TextView? = null
    var cardTextWatcher: CardTextWatcher? = null
    var bajajTextWatcher: CardTextWatcher? = null
    var cameraIcon: ImageView? = null
    /**
     * Written by setEmiOption and passed to the image request in showCardScheme.
     */
    var paymentOption: PaymentOption? = null
    val groupSize = 5
    val groupSeparator = " "

     fun observeLiveData(context: Context) {
        // The context is cast to LifecycleOwner, so it must be one or the cast throws
        // ClassCastException; every observer is tied to that owner's lifecycle.
        viewModel.cardNumberLabel.observe((context as LifecycleOwner)) { setLabelText(this, it)}
        viewModel.cardNumberError.observe(context) { updateErrorMessage(this, context, it)}
        viewModel.cardScheme.observe(context) { showCardScheme(this, it)}
        viewModel.disableCardNumberInput.observe(context) { setInputsDisabled(this, it)}
        viewModel.isCardNumberFocused.observe(context) { applyFocusStroke(context, this, it)}
        viewModel.resetCardNumberBackground.observe(context) { resetBorder(this, it)}
        viewModel.selectedEmiOption.observe(context) { setEmiOption(this, it)}
        viewModel.cardOfferMessage.observe(context) { showOfferMessage(this, context, it)}
    }

    override fun onInputChanged(input: String, fieldId: Int) {
        // Regular input is forwarded unchanged. The Bajaj branch casts the view model, so that
        // field must only be used with an InstallmentViewModel.
        if (fieldId == R.id.et_add_card)
            viewModel.onCardNumberChanged(input)
        else if (fieldId == R.id.et_bajaj_card_no){
            (viewModel as InstallmentViewModel).cardNumberError.value = null
            // Removes the whitespace the watcher inserts, e.g. "1234 5678" becomes "12345678".
            val cardNumber = input.replace("\\s".toRegex(), "")
            // An empty number is invalid without consulting Utils. The result is stored on the
            // view model, and updateValidity is then re-run with its current validityState.
            val isvalid: Boolean =
                (cardNumber.isNotEmpty() && Utils.isValidBajajcardNumber(cardNumber))
            (viewModel as InstallmentViewModel).isBajajCardValid = isvalid
            (viewModel as InstallmentViewModel).updateValidity((viewModel as InstallmentViewModel).validityState)
        }

    }

     fun focusCardInput(editText: View?) {
        editText?.requestFocus()
        // Only the regular input reports focus to the view model, and it reports even when
        // requestFocus fails, for example on a GONE view.
        if (editText != null && editText.id == R.id.et_add_card) {
            viewModel.onCardNumberFocusChanged(true)
        }
        editText?.let { ViewUtils.showSoftKeyboard(it) }
    }
    fun bindViews(view: View, isInstallmentView: Boolean = false) {
        cardLabel = view.findViewById(R.id.tvCardNumberLabel)
        cardNumberInput = view.findViewById(R.id.et_add_card)
        cardNumberContainer = view.findViewById(R.id.rlCardNumber)
        issuerImage = view.findViewById(R.id.iv_issuer_image)
        offerText = view.findViewById(R.id.tvOfferText)
        cameraIcon = view.findViewById(R.id.iv_camera_image)
        bajajCardNumberInput = view.findViewById(R.id.et_bajaj_card_no)
        // In installment mode the Bajaj field replaces the regular one and the issuer logo is
        // hidden. Otherwise the visibilities are left as the layout sets them.
        if (isInstallmentView) {
            bajajCardNumberInput?.visibility = View.VISIBLE
            cardNumberInput?.visibility = View.GONE

            issuerImage?.visibility = View.GONE
        }

        // Each watcher groups digits in fours (groupSize, 5, counts the separator), separated by
        // the first character of groupSeparator, and reports changes to this handler.
        cardNumberInput?.let {
            cardTextWatcher =
                CardTextWatcher(
                    editText = it,
                    groupSize,
                    groupSeparator.toCharArray()[0],
                    listener = this
                )
        }
        bajajCardNumberInput?.let {
            bajajTextWatcher =
                CardTextWatcher(
                    editText = it,
                    groupSize,
                    groupSeparator.toCharArray()[0],
                    listener = this
                )
        }

        // A missing view leaves its watcher null, and that input gets no watcher.
        cardNumberInput?.addTextChangedListener(cardTextWatcher)
        bajajCardNumberInput?.addTextChangedListener(bajajTextWatcher)
        // Both inputs are asked for focus in turn. A GONE view cannot take focus, so in
        // installment mode the Bajaj field ends up focused with the keyboard shown.
        focusCardInput(cardNumberInput)
        focusCardInput(bajajCardNumberInput)
        // This is set after the initial focus calls, so the first focus is reported through
        // focusCardInput. Only the regular input gets this listener, so focus changes on the Bajaj
        // field are not reported here.
        cardNumberInput?.onFocusChangeListener = this
    }


    override fun onFocusChange(view: View?, isFocused: Boolean) {
        viewModel.onCardNumberFocusChanged(isFocused)
    }

    companion object {


        /**
         * offerText is shared by errors and offer messages, so a null error also hides any offer
         * text. A non-null error, even an empty one, paints both the border and the text in the
         * error color.
         */
        fun updateErrorMessage(
            cardNumberHandler: CardNumberHandler,
            context: Context,
            error: String?
        ) {
            if (error == null) {
                // With no error, the border follows focus: the configured primary color (with
                // R.color.one_payu_colorPrimary passed alongside) while focused, and the default
                // stroke otherwise.
                if (cardNumberHandler.cardNumberInput?.hasFocus() == true) {
                    ViewUtils.updateStrokeColor(
                        context,
                        cardNumberHandler.cardNumberContainer,
                        SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(
                        context, cardNumberHandler.cardNumberContainer
                    )
                }
                cardNumberHandler.offerText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    context,
                    cardNumberHandler.cardNumberContainer,
                    R.color.payu_color_de350b
                )
                cardNumberHandler.offerText?.text = error
                cardNumberHandler.offerText?.visibility = View.VISIBLE
                cardNumberHandler.offerText?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.payu_color_de350b
                    )
                )
            }
        }

        /**
         * The scheme is only tested for null; the logo requested is for paymentOption, which may
         * still be null. The image arrives through the listener. If getApiLayer returns null, no
         * request is made and the current image stays.
         */
        fun showCardScheme(cardNumberHandler: CardNumberHandler, cardScheme: CardScheme?) {
            if (cardScheme != null) {
                val imageParam = ImageParam(
                    cardNumberHandler.paymentOption,
                    true,
                    R.drawable.payu_cards_placeholder
                )
                SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(imageParam,
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails) {
                            ImageViewUtils.setImage(cardNumberHandler.issuerImage, imageDetails)
                        }
                    })
            } else {
                cardNumberHandler.issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
            }
        }

        /**
         * Read-only mode also clears the text, resets the background and hides offerText.
         * Switching back restores only the enabled state and the alpha.
         */
        fun setInputsDisabled(cardNumberHandler: CardNumberHandler, isReadOnly: Boolean) {
            cardNumberHandler.cardNumberInput?.isEnabled = !isReadOnly
            cardNumberHandler.cameraIcon?.isEnabled = !isReadOnly

            // Example: true gives alpha 0.5 on the input, issuer image, label and camera icon;
            // false gives 1.0.
            val alpha = if (isReadOnly) {

                cardNumberHandler.cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                cardNumberHandler.offerText?.visibility = View.GONE
                cardNumberHandler.cardNumberInput?.setText(null)
                0.5f
            } else {
                1.0f
            }

            cardNumberHandler.cardNumberInput?.alpha = alpha
            cardNumberHandler.issuerImage?.alpha = alpha
            cardNumberHandler.cardLabel?.alpha = alpha
            cardNumberHandler.cameraIcon?.alpha = alpha
        }

        fun resetBorder(cardNumberHandler: CardNumberHandler, shouldReset: Boolean) {
            if (shouldReset) {
                cardNumberHandler.cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            }
        }

        /**
         * Unlike updateErrorMessage, an empty string hides the text here. A message resets the
         * background and is shown in a color resource different from the error's.
         */
        fun showOfferMessage(cardNumberHandler: CardNumberHandler, context: Context, message: String?) {
            if (message.isNullOrEmpty()) {
                cardNumberHandler.offerText?.visibility = View.GONE
            } else {
                cardNumberHandler.cardNumberContainer?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                cardNumberHandler.offerText?.text = message
                cardNumberHandler.offerText?.visibility = View.VISIBLE
                cardNumberHandler.offerText?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.payu_color_36b37e
                    )

                )
            }
        }

        fun setEmiOption(cardNumberHandler: CardNumberHandler, emiOption: EMIOption?) {
            // This compiles because EMIOption is a PaymentOption. The new value takes effect at
            // the next showCardScheme call; the logo currently shown is not changed.
            cardNumberHandler.paymentOption = emiOption
        }

        /**
         * This ignores cardNumberError, so whichever of this and updateErrorMessage runs last
         * decides the border color.
         */
        fun applyFocusStroke(
            context: Context,
            cardNumberHandler: CardNumberHandler,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                ViewUtils.updateStrokeColor(
                    context,
                    cardNumberHandler.cardNumberContainer,
                    SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            } else {
                ViewUtils.updateStrokeColor(
                    context,
                    cardNumberHandler.cardNumberContainer
                )
            }
        }
        fun setLabelText(cardNumberHandler: CardNumberHandler, label: String?) {
            cardNumberHandler.cardLabel?.text = label
        }

    }
}
