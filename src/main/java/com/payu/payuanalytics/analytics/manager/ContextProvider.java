package com.payu.payuanalytics.analytics.manager;

import android.content.Context;

/**
 * Holds the application context for code that has no view at hand; the SDK's entry sets it.
 */
public final class ContextProvider {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextProvider.context = context.getApplicationContext();
    }
}
