/*
 * Drives the offer strip on the card details screen. bindViews finds the title, details, container
 * and change-offer button by id and routes button clicks to OfferCallback. observeOffers lets the
 * EmiSharedViewModel's offerVisible flag show or hide the container. Call bindViews before the
 * first value arrives, because null checks skip updates to views that are not bound yet. When the
 * strip is shown, its texts come from InternalConfig's OfferInfo at that moment and become null if
 * no offer info is set.
 */
package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PaymentOption;
import com.payu.ui.R;
import com.payu.ui.viewmodel.CardDetailsViewModel;
import com.payu.ui.viewmodel.EmiSharedViewModel;

import java.util.ArrayList;

public final class OfferHandler {
    public interface OfferCallback {
        void onChangeOfferClicked();
    }

    public final OfferCallback callback;

    public TextView offerTitle;

    public TextView offerDetails;

    public RelativeLayout offerContainer;

    public TextView changeOfferButton;

    public OfferHandler(OfferCallback offerCallback, CardDetailsViewModel cardDetailsViewModel) {
        this.callback = offerCallback;
    }

    // INITIALIZATION METHOD
    public final void bindViews(View view) {
        offerTitle = view.findViewById(R.id.tvOfferTitle);
        offerDetails = view.findViewById(R.id.tvOfferDetails);
        offerContainer = view.findViewById(R.id.changeOfferOption);
        changeOfferButton = view.findViewById(R.id.changeOfferButton);

        if (changeOfferButton != null) {
            changeOfferButton.setOnClickListener(v -> handleChangeOfferClick());
        }
    }

    public final void observeOffers(EmiSharedViewModel emiViewModel, ArrayList<PaymentOption> emiOptionsList, Context context) {
        // The context must be a LifecycleOwner, such as an activity, or the cast throws
        // ClassCastException; observation ends when that owner is destroyed.
        emiViewModel.offerVisible.observe((LifecycleOwner) context, this::updateVisibility);
    }

    private void updateVisibility(Boolean isVisible) {
        // The posted Boolean is unboxed here, so it must be true or false, not null.
        if (isVisible) {
            if (offerContainer != null) {
                offerContainer.setVisibility(View.VISIBLE);
            }

            if (offerTitle != null) {
                OfferInfo offerInfo = InternalConfig.INSTANCE.getOfferInfo();
                offerTitle.setText(offerInfo != null ? offerInfo.getTitle() : null);
            }

            if (offerDetails != null) {
                OfferInfo offerInfo = InternalConfig.INSTANCE.getOfferInfo();
                offerDetails.setText(offerInfo != null ? offerInfo.getDescription() : null);
            }
        } else {
            // Hiding leaves the title and details texts as they were; both are rewritten on the
            // next show.
            if (offerContainer != null) {
                offerContainer.setVisibility(View.GONE);
            }
        }
    }

    private void handleChangeOfferClick() {
        callback.onChangeOfferClicked();
    }
}
