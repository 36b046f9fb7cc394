/*
 * Turns a transaction's request JSON into device-data parameters. Unlike an EMV 3DS SDK, which
 * sends sdkEncData as a JWE, this stub only base64url-encodes plain JSON and uses a fixed
 * reference number.
 */
package com.wibmo.threeds2.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the outside 3DS SDK (not served here): the device-data parameters (pArq) of a
 * transaction, made from its authentication request parameters at the given time.
 */
public class k {
    private static final String APP_ID = UUID.randomUUID().toString();

    public final String sdkAppID = APP_ID;
    public final String sdkEncData;
    public final EphemPubKey sdkEphemPubKey;
    public final String sdkTransID;
    public final String sdkReferenceNumber = "3DS-SDK-STAND-IN";

    private k(JSONObject params, Date date) throws JSONException {
        JSONObject key = params.getJSONObject("sdkEphemPubKey");
        sdkEphemPubKey = new EphemPubKey(key.getString("crv"), key.getString("kty"), key.getString("x"), key.getString("y"));
        sdkTransID = params.getString("sdkTransID");
        String deviceData = params.getJSONObject("deviceData").put("timestamp", date.getTime()).toString();
        sdkEncData = Base64.getUrlEncoder().withoutPadding().encodeToString(deviceData.getBytes(StandardCharsets.UTF_8));
    }

    public static k b(JSONObject params, Date date) {
        try {
            return new k(params, date);
        } catch (JSONException e) {
            throw new com.wibmo.threeds2.sdk.error.d(e.getMessage());
        }
    }

    public static class EphemPubKey {
        public final String crv;
        public final String kty;
        public final String x;
        public final String y;

        EphemPubKey(String crv, String kty, String x, String y) {
            this.crv = crv;
            this.kty = kty;
            this.x = x;
            this.y = y;
        }
    }
}
