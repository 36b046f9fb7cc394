/*
 * Links the PAN input field with the card details view model. observeState maps three view-model
 * streams to the view: input disabled, error message and border colour. onInputChanged and
 * onFocusChange write back only when the view model is an InstallmentViewModel; they store the
 * text, recompute isPanValid, and update the form state or the focus colours. Focus changes set
 * panFocused, panErrorMessage and panBorderColor, and the observers then render them, so view
 * changes pass through the view model rather than being applied directly. The view fields are
 * public and not assigned in this class, and each update skips a view that is still null.
 */
package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.payu.payuanalytics.analytics.manager.ContextProvider;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.view.CardTextWatcher;
import com.payu.ui.view.fragments.InputChangeListener;
import com.payu.ui.viewmodel.CardDetailsViewModel;
import com.payu.ui.viewmodel.InstallmentViewModel;

public final class PanInputHandler implements InputChangeListener, View.OnFocusChangeListener {
    public final CardDetailsViewModel viewModel;

    public RelativeLayout panContainer;

    public EditText panEditText;

    public TextView panError;

    public TextView panLabel;

    public CardTextWatcher panWatcher;

    public PanInputHandler(CardDetailsViewModel cardDetailsViewModel) {
        this.viewModel = cardDetailsViewModel;
    }

    public final void observeState(Context context) {
        CardDetailsViewModel cardDetailsViewModel = viewModel;
        if (cardDetailsViewModel != null) {
            LiveData<Boolean> liveData = cardDetailsViewModel.panInputDisabled;
            if (liveData != null) {
                // Each observer is tied to the context cast to LifecycleOwner; a context that is
                // not one throws ClassCastException.
                liveData.observe((LifecycleOwner) context, this::updateInputState);
            }
        }
        if (cardDetailsViewModel != null) {
            LiveData<String> errorData = cardDetailsViewModel.panErrorMessage;
            if (errorData != null) {
                errorData.observe((LifecycleOwner) context, this::updatePanError);
            }
        }
        if (cardDetailsViewModel != null) {
            LiveData<Integer> colorData = cardDetailsViewModel.panBorderColor;
            if (colorData != null) {
                // The lambda captures context so the colour update can resolve resources.
                colorData.observe((LifecycleOwner) context, (color) -> updateBorderColor(context, color));
            }
        }
    }

    // INPUT MANAGEMENT
    @Override
    public void onInputChanged(String panNumber, int fieldId) {
        CardDetailsViewModel cardDetailsViewModel = viewModel;
        InstallmentViewModel installmentViewModel = null;
        if( cardDetailsViewModel instanceof InstallmentViewModel ) installmentViewModel = (InstallmentViewModel) cardDetailsViewModel;

        // Any other CardDetailsViewModel ignores input here, and focus changes below.
        if (installmentViewModel != null) {
            installmentViewModel.panNumber = panNumber;
            // Empty text is invalid without consulting the validator, e.g. "" gives false; any
            // other text is judged by Utils.isValidPanNumber.
            installmentViewModel.isPanValid = panNumber.length() > 0 && Utils.INSTANCE.isValidPanNumber(panNumber);
            // Runs after panNumber and isPanValid are stored, so the form update sees the new
            // values.
            installmentViewModel.updateFormState(installmentViewModel.formState);
        }

    }

    private void updateBorderColor(Context context, Integer colorRes) {
        // If pan field is focused, user is typing: turn the pan input border with primary color
        if (panEditText != null && panEditText.hasFocus()) {
            // Passes the configured primary colour when an API layer and config exist, else null,
            // together with the one_payu_colorPrimary resource.
            ViewUtils.INSTANCE.updateStrokeColor(
                    context,
                    panContainer,
                    SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null ? SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor() : null,
                    R.color.one_payu_colorPrimary);
        } else {
            // Otherwise the border takes the colour posted by the view model
            ViewUtils.INSTANCE.updateStrokeColor(
                    context,
                    panContainer,
                    colorRes
                   );
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        CardDetailsViewModel cardDetailsViewModel = viewModel;
        InstallmentViewModel installmentViewModel= null;
        if( cardDetailsViewModel instanceof InstallmentViewModel )
            installmentViewModel = (InstallmentViewModel) cardDetailsViewModel;


        if(installmentViewModel != null) {
            // setValue rather than postValue, so this must run on the main thread, where focus
            // callbacks are delivered.
            installmentViewModel.panFocused.setValue(hasFocus);
            // Recomputed from the stored panNumber, so a blur right after typing judges the latest
            // text.
            installmentViewModel.isPanValid = installmentViewModel.panNumber.length() > 0 && Utils.INSTANCE.isValidPanNumber(installmentViewModel.panNumber);
            if (hasFocus) {
                // Gaining focus clears any error and posts the primary colour; because the field
                // has focus, updateBorderColor then uses the configured primary colour.
                installmentViewModel.panErrorMessage.setValue(null);
                installmentViewModel.panBorderColor.setValue(R.color.one_payu_colorPrimary);
            } else {
                // On blur, a valid PAN gets the payu_color_338f9dbd border. An invalid one gets
                // the payu_invalid_pan_number message and the payu_color_de350b border.
                if (installmentViewModel.isPanValid) {
                    installmentViewModel.panBorderColor.setValue(R.color.payu_color_338f9dbd);
                } else {
                    // The message is resolved through the analytics ContextProvider's application
                    // context, not a view context.
                    Context applicationContext = ContextProvider.getContext().getApplicationContext();
                    installmentViewModel.panErrorMessage.setValue(applicationContext.getString(R.string.payu_invalid_pan_number));
                    installmentViewModel.panBorderColor.setValue(R.color.payu_color_de350b);
                }
            }

        }


    }

    private void updateInputState(Boolean isDisabled) {
        if (panEditText != null) {
            // Enabled is the inverse of the flag; disabling also applies the rounded background
            // and dims the field and label to half opacity.
            panEditText.setEnabled(!isDisabled);
        }
        if (isDisabled) {
            if (panContainer != null) {
                panContainer.setBackgroundResource(
                R.drawable.payu_rounded_corner_image_for_edittext
                );
                }
            if (panEditText != null) {
                panEditText.setAlpha(0.5f);
            }
            if (panLabel != null) {
                panLabel.setAlpha(0.5f);
            }
         } else {
            // Re-enabling restores full opacity on the field and label.
            if (panEditText != null) {
                panEditText.setAlpha(1f);
            }
            if (panLabel != null) {
                panLabel.setAlpha(1f);
            }
        }
    }

    private void updatePanError(String errorMessage) {
        // Only null hides the error view; any other value, even an empty one, shows the view with
        // that text.
        if (errorMessage == null) {
            if (panError != null) {
                panError.setVisibility(View.GONE);
            }
        } else {
           if (panError != null) {
                panError.setVisibility(View.VISIBLE);
            }
            if (panError != null) {
                panError.setText(errorMessage);
            }
         }
     }

}
