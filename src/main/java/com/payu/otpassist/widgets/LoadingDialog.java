/*
 * Shows a full-screen loading dialog whose layout holds an animated vector loader, which starts as
 * soon as the dialog is built. The back key can dismiss it, but a touch outside cannot.
 */
package com.payu.otpassist.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import com.payu.otpassist.R;

import com.payu.otpassist.utils.LoaderAnimationCallback;

public final class LoadingDialog extends Dialog {
    public final Activity activity;
    public View contentView;
    public AppCompatImageView loaderView;

    public LoadingDialog(Context context, View view) {
        super(context, R.style.Theme_AppCompat_Light_NoActionBar);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException during construction.
        this.activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.payu_prog_dialog_otpassist, null, false);

        if (contentView != null) {
            setContentView(contentView);
            View loaderImage = contentView.findViewById(R.id.upi_payu_loader);
            // If the layout's loader view is missing or is not an AppCompatImageView, loaderView
            // stays null and no animation is set up.
            setLoaderView(loaderImage instanceof AppCompatImageView ? (AppCompatImageView) loaderImage : null);
            AppCompatImageView loaderView = getLoaderView();
            if (loaderView != null) {
                AnimatedVectorDrawableCompat vectorDrawableCompat = AnimatedVectorDrawableCompat.create(activity, R.drawable.payu_loader);
                loaderView.setImageDrawable(vectorDrawableCompat);
                if (vectorDrawableCompat != null) {
                    // The callback is registered before start is called, so it receives events
                    // from the animation's very first run.
                    vectorDrawableCompat.registerAnimationCallback(new LoaderAnimationCallback(vectorDrawableCompat));
                    vectorDrawableCompat.start();
                }
            }
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public final AppCompatImageView getLoaderView() {
        return this.loaderView;
    }

    public final void setLoaderView(AppCompatImageView appCompatImageView) {
        this.loaderView = appCompatImageView;
    }
}
