/*
 * Adapts a Flutter activity-result callback to the a interface. onActivityResult reads the
 * activity from the weak reference in field a, forwards it with the codes and intent to a(...),
 * and returns false.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

import kotlin.NotImplementedError;

public class c implements a, PluginRegistry.ActivityResultListener {

    /**
     * Set by e.a before registration and held weakly, so this listener does not keep the activity
     * alive.
     */
    public WeakReference<Activity> a;

    @Override
    public void a(Activity activity, int requestCode, int resultCode, Intent data) {
        throw new NotImplementedError("An operation is not implemented: Override");
    }

    public final WeakReference<Activity> b() {
        return this.a;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // get() yields null once the activity has been collected, and that null is passed on as
        // is.
        this.a(this.b().get(), requestCode, resultCode, data);
        return false;
    }
}
