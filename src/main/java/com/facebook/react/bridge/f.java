/*
 * Base for classes that need the host activity. The constructor takes the activity from an e
 * context and insists on a FlutterFragmentActivity. onActivityResult passes each result, with that
 * activity, to every a in its list and then returns false.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;

public class f implements PluginRegistry.ActivityResultListener {
    private final ArrayList<a> listeners = new ArrayList<>();

    protected final Activity a;

    protected final e context;

    protected f(e context) {
        this.a = context.b();
        this.context = context;
        // Both fields are assigned before this check, and construction fails with
        // IllegalStateException for any other activity type; that is why a() can cast without
        // checking.
        if (!(this.a instanceof FlutterFragmentActivity))
            throw new IllegalStateException("Ensure that your Main Activity is subclassed by FlutterFragmentActivity");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners run in insertion order, each with the activity captured at construction.
        for (a listener : listeners) {
            listener.a(this.a, requestCode, resultCode, data);
        }
        return false;
    }

    public FlutterFragmentActivity a() {
        return (FlutterFragmentActivity) this.a;
    }

    protected e b() {
        return this.context;
    }
}
