/*
 * Wraps a result object together with a Handler on the main looper, so a() can be called from any
 * thread while success always runs on the main thread.
 */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class d {
    final io.flutter.plugin.common.l.d result;
    private final Handler mainHandler;

    public d(io.flutter.plugin.common.l.d result) {
        this.result = result;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // Hands the value to the result on the main thread.
    public void a(final Object value) {
        this.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    d.this.result.success(value);
                }
                catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

}
