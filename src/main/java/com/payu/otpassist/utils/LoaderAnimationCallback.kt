package com.payu.otpassist.utils

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/** Starts the loader again each time its animation ends, so it turns for as long as it shows. */
class LoaderAnimationCallback(private val loader: AnimatedVectorDrawableCompat) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        // Restarting here loops the animation until this callback is unregistered.
        loader.start()
    }
}
