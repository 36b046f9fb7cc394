/*
 * Shows or hides the verify error row from the view model's verifyErrorMessage. bindViews looks up
 * the text view and layout, and observeError subscribes with the context cast to LifecycleOwner. A
 * null or empty message hides the row and leaves the old text in place. Any other message shows
 * the row and sets its text. Call bindViews first, since updates to views that are not bound yet
 * are skipped.
 */
package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import com.payu.ui.R;

import com.payu.ui.viewmodel.CardDetailsViewModel;

public final class VerifyErrorHandler {
    public final CardDetailsViewModel viewModel;

    public TextView errorText;

    public LinearLayout errorLayout;

    public VerifyErrorHandler(CardDetailsViewModel cardDetailsViewModel) {
        this.viewModel = cardDetailsViewModel;
    }

    public final void observeError(Context context) {
        this.viewModel.verifyErrorMessage.observe((LifecycleOwner) context, this::showError);
    }

    private void showError(String errorMessage) {
        if (errorMessage == null || errorMessage.length() == 0) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            if (errorText != null) {
                errorText.setText(errorMessage);
            }
        }
    }

    public final void bindViews(View view) {
        errorText = view.findViewById(R.id.tvVerifyError);
        errorLayout = view.findViewById(R.id.layoutVerifyError);
    }
}
