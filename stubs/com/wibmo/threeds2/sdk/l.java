package com.wibmo.threeds2.sdk;

import android.app.Activity;

import com.wibmo.threeds2.sdk.cfg.f;

import java.util.List;

/** Stand-in for the outside 3DS SDK (not served here): the SDK service. */
public interface l {
    /** The security warnings about this device. */
    List<Warning> getWarnings();

    /** Sets the SDK up with the config; throws error.a when the licence is refused. */
    void a(Activity activity, f config, String locale, Object uiCustomization);

    m createTransaction(String directoryServerId, String messageVersion);
}
