package com.wibmo.threeds2.sdk;

import com.wibmo.threeds2.sdk.cfg.k;

/** Stand-in for the outside 3DS SDK (not served here): a security warning (id, message, severity). */
public class Warning {
    private final String id;
    private final String message;
    private final k severity;

    public Warning(String id, String message, k severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }

    public String a() {
        return id;
    }

    public String b() {
        return message;
    }

    public k c() {
        return severity;
    }
}
