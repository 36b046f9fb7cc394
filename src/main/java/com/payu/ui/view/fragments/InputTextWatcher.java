/*
 * Keeps the wallet phone field in step with WalletViewModel. Before each edit the old text is
 * saved on the fragment. After the edit the new text goes to updateInput. When the payment type is
 * UPI, the field border is reset to the default drawable and stroke colour, and onUpiInputChanged
 * receives both the new and the old text. Last, the cursor is moved to the end when the edit only
 * appended text.
 */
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
 * Watches the phone field; fragment.previousPhoneText holds the text from before the edit.
 */
public final class InputTextWatcher implements TextWatcher {
    public final WalletFragment fragment;

    public InputTextWatcher(WalletFragment walletFragment) {

        this.fragment = walletFragment;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Must run before afterTextChanged so the comparisons there see the pre-edit text;
        // String.valueOf turns a null sequence into the text "null".
        this.fragment.previousPhoneText = String.valueOf(s);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        WalletViewModel viewModel = this.fragment.viewModel;
        if (viewModel != null) {
            viewModel.updateInput(String.valueOf(editable));
        }
        WalletFragment walletFragment = this.fragment;
        // A null view model counts as not UPI, so the border reset and the UPI callback are both
        // skipped.
        if ((walletFragment.viewModel == null ? null : walletFragment.viewModel.paymentType) == PaymentType.UPI) {
            RelativeLayout relativeLayout = this.fragment.phoneNumberLayout;
            if (relativeLayout != null) {
                relativeLayout.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext);
            }
            ViewUtils viewUtils = ViewUtils.INSTANCE;
            viewUtils.updateStrokeColor(this.fragment.requireContext(), this.fragment.phoneNumberLayout, R.color.payu_color_338f9dbd);
            WalletViewModel upiViewModel = this.fragment.viewModel;
            if (upiViewModel != null) {
                upiViewModel.onUpiInputChanged(String.valueOf(editable), this.fragment.previousPhoneText);
            }
        }
        // Example: old "98765", new "987654"; dropping the last character gives "98765", which
        // matches, so the cursor moves to 6. A paste or an insert in the middle fails the check
        // and the cursor stays where it is.
        String text = String.valueOf(editable);
        // a single character was appended: keep the cursor at the end
        if (text.length() != 0 && text.subSequence(0, text.length() - 1).toString().equals(this.fragment.previousPhoneText)) {
            EditText editText = this.fragment.phoneEditText;
            if (editText != null) {
                editText.setSelection(text.length());
            }
        }
    }
}
