package com.payu.threedsbase.data;

import com.payu.threedsbase.enums.CardScheme;

/**
 * What the view model needs to fetch the device details: the card the transaction is made for.
 */
public class DeviceInitParams extends CardDetails {
    /**
     * Has the same fields as CardDetails. ThreeDsSdk.fetchDeviceDetails takes it as this type.
     */
    public DeviceInitParams(CardScheme scheme, String version) {
        super(scheme, version);
    }
}
