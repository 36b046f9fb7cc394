/*
 * Wires the bank-down bottom sheet once the sheet hands over its inflated view. The close icon is
 * looked up in that view and dismisses the same dialog on click. handleBottomSheetClose is empty,
 * so closing adds no further step.
 */
package com.payu.ui.view.customViews;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import com.payu.ui.R;

import com.payu.ui.model.widgets.RoundedCornerBottomSheet;

public final class BankDownBottomSheetListener implements RoundedCornerBottomSheet.OnBottomSheetListener {
    public ImageView closeButton;
    public final Fragment fragment;

    public final String bankName;

    public BankDownBottomSheetListener(Fragment fragment, String bankName) {
        this.fragment = fragment;
        this.bankName = bankName;
    }

    @Override
    public void getInflatedView(View view, final RoundedCornerBottomSheet dialog) {
        closeButton = view.findViewById(R.id.ivBankDownClose);
        closeButton.setOnClickListener(v -> dialog.dismiss());
    }
    @Override
    public void handleBottomSheetClose() {
    }
}
