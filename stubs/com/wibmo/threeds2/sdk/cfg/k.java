package com.wibmo.threeds2.sdk.cfg;

/** Stand-in for the outside 3DS SDK (not served here): a warning's severity. */
public enum k {
    LOW, MEDIUM, HIGH
}
