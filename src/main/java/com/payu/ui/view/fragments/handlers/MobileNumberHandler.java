package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import com.payu.ui.R;

import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.view.CardTextWatcher;
import com.payu.ui.view.fragments.InputChangeListener;
import com.payu.ui.viewmodel.CardDetailsViewModel;
import com.payu.ui.viewmodel.InstallmentViewModel;

public final class MobileNumberHandler implements InputChangeListener, View.OnFocusChangeListener {
    public final CardDetailsViewModel viewModel;

    public TextView label;

    public ProgressBar progressBar;

    public EditText mobileEditText;

    public CardTextWatcher mobileNumberWatcher;

    public MobileNumberHandler(CardDetailsViewModel cardDetailsViewModel) {
        this.viewModel = cardDetailsViewModel;
    }


    public final void observeState(Context context) {
        this.viewModel.mobileNumberLoading.observe((LifecycleOwner) context, this::updateProgress);
        this.viewModel.mobileNumberLabel.observe((LifecycleOwner) context, this::updateLabel);
    }

    @Override
    public void onInputChanged(String number, int fieldId) {
        CardDetailsViewModel cardDetailsViewModel = viewModel;
        InstallmentViewModel installmentViewModel = null;
        if( cardDetailsViewModel instanceof InstallmentViewModel )
            installmentViewModel = (InstallmentViewModel) cardDetailsViewModel;

        if (installmentViewModel != null) {
            installmentViewModel.mobileNumber = number;
            installmentViewModel.onMobileNumberChanged(number);
        }
    }

    private void updateProgress(Boolean isLoading) {
        if (progressBar == null) {
            return;
        }
        if (isLoading) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    private void updateLabel(String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    public final void bindViews(View view) {
        label = view.findViewById(R.id.tvMobileNumberLabel);
        progressBar = view.findViewById(R.id.pbMobileNumber);
        mobileEditText = view.findViewById(R.id.etMobileNumber);
        TextView errorText = view.findViewById(R.id.tvMobileNumberError);
        if (mobileEditText != null) {
            mobileEditText.setText(SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams() != null ? SdkUiInitializer.INSTANCE.getApiLayer().getPayUPaymentParams().getPhone() : null);
        }
        this.mobileNumberWatcher = new CardTextWatcher(mobileEditText, 6, '\u0000', this);
        if (mobileEditText != null) {
            mobileEditText.addTextChangedListener(mobileNumberWatcher);
        }

        View focusView = mobileEditText;
        if (focusView != null) {
        focusView.requestFocus();
         }
        if (mobileEditText != null) {
            Editable editable = mobileEditText.getText();
            if (editable != null) {
                String mobileNumber = editable.toString();
                if (mobileNumber != null) {
                    viewModel.onMobileNumberFocusChanged(true, mobileNumber);
                }
            }
        }
        if (focusView != null) {
            ViewUtils.INSTANCE.showSoftKeyboard$one_payu_ui_sdk_android_release(focusView);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        CardDetailsViewModel cardDetailsViewModel = this.viewModel;
        EditText editText = this.mobileEditText;
        cardDetailsViewModel.onMobileNumberFocusChanged(hasFocus, editText == null ? "" : String.valueOf(editText.getText()));
    }

}
