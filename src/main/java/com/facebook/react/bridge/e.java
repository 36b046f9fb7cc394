/*
 * A ContextWrapper over the activity of a Flutter ActivityPluginBinding that registers c listeners
 * with the binding and hands out the activity cast to FragmentActivity.
 */
package com.facebook.react.bridge;

import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.lang.ref.WeakReference;

public class e extends ContextWrapper {
    private final ActivityPluginBinding binding;

    public e(ActivityPluginBinding binding) {
        super(binding.getActivity());
        this.binding = binding;
    }

    public void a(c listener) {
        // The listener gets a weak reference to the current activity before registration, so its
        // onActivityResult can reach that activity later.
        listener.a = new WeakReference<>(this.binding.getActivity());
        this.binding.a(listener);
    }

    public FragmentActivity b() {
        // Throws ClassCastException when the activity is not a FragmentActivity; c() does the same
        // cast.
        return (FragmentActivity) this.binding.getActivity();
    }

    public FragmentActivity c() {
        return (FragmentActivity) this.binding.getActivity();
    }
}
