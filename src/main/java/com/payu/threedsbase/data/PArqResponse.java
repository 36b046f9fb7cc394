package com.payu.threedsbase.data;

/**
 * The device details that the 3DS SDK gives for a transaction (see DeviceData).
 */
public interface PArqResponse {
}
