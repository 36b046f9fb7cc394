/*
 * Runs on each global layout pass of the saved-cards screen, pushes a saved-cards height to
 * SavedCardsViewModel, then calls onLayoutMeasured. The hideAddCard flag chooses between two
 * heights cached in ViewUtils. A positive cached height wins. Otherwise the measured height of
 * savedCardsLayout is used, which is null when that layout is absent. Nothing happens while the
 * fragment has no context.
 */
package com.payu.ui.view.fragments;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.SavedCardsViewModel;

public final class SavedCardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SavedCardsFragment fragment;

    @Override
    public void onGlobalLayout() {
        if(fragment.getContext()!=null) {
            // Records this listener on the fragment on every pass that has a context.
            fragment.layoutListener = this;
            if(fragment.hideAddCard){
                if (ViewUtils.INSTANCE.getSavedCardHeight() > 0) {
                    SavedCardsViewModel viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setSavedCardsHeight(ViewUtils.INSTANCE.getSavedCardHeight());
                    }
                } else {
                    SavedCardsViewModel viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        // In this branch the measured height is read fresh on every pass, unlike
                        // the other branch, which caches it on the fragment.
                        viewModel.setSavedCardsHeight(fragment.savedCardsLayout == null ? null : Integer.valueOf(fragment.savedCardsLayout.getMeasuredHeight()));
                    }
                }
            }else{
                if (ViewUtils.INSTANCE.getSavedCardHeightWithAddCard() > 0) {
                    SavedCardsViewModel viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setSavedCardsHeight(ViewUtils.INSTANCE.getSavedCardHeightWithAddCard());
                    }
                } else {
                    // The measured height is cached once; later passes reuse it unless it is zero or unknown.
                    if (fragment.savedCardsHeight == null || fragment.savedCardsHeight == 0) {
                        fragment.savedCardsHeight = fragment.savedCardsLayout == null ? null : Integer.valueOf(fragment.savedCardsLayout.getMeasuredHeight());
                    }
                    SavedCardsViewModel viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setSavedCardsHeight(fragment.savedCardsHeight);
                    }
                }
            }
            // Called in every branch after the height is pushed, even when the view model is null.
            fragment.onLayoutMeasured();
        }
    }

    public SavedCardLayoutListener(SavedCardsFragment fragment) {
        this.fragment = fragment;
    }
}
