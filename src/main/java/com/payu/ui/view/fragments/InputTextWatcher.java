package com.payu.ui.view.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.payu.base.models.PaymentType;
import com.payu.ui.R;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.WalletViewModel;

/**
 * Watches the phone field; fragment.phone holds the text from before the edit.
 */
public final class InputTextWatcher implements TextWatcher {
    public final WalletFragment fragment;

    public InputTextWatcher(WalletFragment walletFragment) {

        this.fragment = walletFragment;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Snapshot the pre-edit text so afterTextChanged can compare old and new.
        this.fragment.phone = String.valueOf(charSequence);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        WalletViewModel viewModel = this.fragment.viewModel;
        if (viewModel != null) {
            viewModel.updateInput(String.valueOf(editable));
        }
        WalletFragment walletFragment = this.fragment;
        // The UPI-only path resets the border and passes both new and previous input.
        if ((walletFragment.viewModel == null ? null : walletFragment.viewModel.paymentType) == PaymentType.UPI) {
            RelativeLayout relativeLayout = this.fragment.phoneNumberLayout;
            if (relativeLayout != null) {
                relativeLayout.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext);
            }
            ViewUtils viewUtils = ViewUtils.INSTANCE;
            viewUtils.updateStrokeColor(this.fragment.requireContext(), this.fragment.phoneNumberLayout, R.color.payu_color_338f9dbd);
            WalletViewModel upiViewModel = this.fragment.viewModel;
            if (upiViewModel != null) {
                upiViewModel.onUpiInputChanged(String.valueOf(editable), this.fragment.phone);
            }
        }
        String text = String.valueOf(editable);
        // a single character was appended: keep the cursor at the end
        if (text.length() != 0 && text.subSequence(0, text.length() - 1).toString().equals(this.fragment.phone)) {
            EditText editText = this.fragment.phoneEditText;
            if (editText != null) {
                editText.setSelection(text.length());
            }
        }
    }
}
