/*
 * Completes the collapse of AddCardFragment's collapsible section. When the hide animation ends,
 * it marks the layout as not shown and removes it from layout. The flag is cleared before the null
 * check, so it turns false even when the layout view is absent.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public final class HideLayoutAnimationListener implements Animation.AnimationListener {

    public final AddCardFragment fragment;

    public HideLayoutAnimationListener(AddCardFragment addCardFragment) {
        this.fragment = addCardFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AddCardFragment addCardFragment = fragment;
        addCardFragment.isLayoutShown = false;
        LinearLayout linearLayout = addCardFragment.collapsibleLayout;
        if (linearLayout != null) {
            // GONE frees the layout space rather than just hiding it.
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
