/*
 * Holds one transaction's SDK parameters as immutable public fields. Four of them, crv, kty, x and
 * y, make up the ephemeral public key. toString nests those four as one object.
 */
package com.payu.threedsbase.data;

/**
 * The 3DS SDK's authentication request parameters for one transaction.
 */
public class DeviceData implements PArqResponse {
    public final String sdkAppID;
    public final String sdkEncData;
    /**
     * crv, kty, x and y are not separate values on the wire. toString prints them together as
     * sdkEphemPubKey.
     */
    public final String crv;
    public final String kty;
    public final String x;
    public final String y;
    public final String sdkTransID;
    public final String sdkReferenceNumber;

    public DeviceData(String sdkAppID, String sdkEncData, String crv, String kty, String x, String y, String sdkTransID, String sdkReferenceNumber) {
        this.sdkAppID = sdkAppID;
        this.sdkEncData = sdkEncData;
        this.crv = crv;
        this.kty = kty;
        this.x = x;
        this.y = y;
        this.sdkTransID = sdkTransID;
        this.sdkReferenceNumber = sdkReferenceNumber;
    }

    @Override
    public String toString() {
        // Prints every field, and a null field appears as the text null.
        return "DeviceData{sdkAppID=" + sdkAppID + ", sdkEncData=" + sdkEncData + ", sdkEphemPubKey={crv=" + crv + ", kty=" + kty
                + ", x=" + x + ", y=" + y + "}, sdkTransID=" + sdkTransID + ", sdkReferenceNumber=" + sdkReferenceNumber + "}";
    }
}
