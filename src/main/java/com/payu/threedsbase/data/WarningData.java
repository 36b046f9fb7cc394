package com.payu.threedsbase.data;

import com.payu.threedsbase.enums.WarningSeverity;

/**
 * A security warning that the 3DS SDK raised about the device.
 */
public class WarningData {
    public final String id;
    public final String message;
    /**
     * WarningMapper builds this from the 3DS SDK's severity by matching constant names.
     */
    public final WarningSeverity severity;

    public WarningData(String id, String message, WarningSeverity severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }
}
