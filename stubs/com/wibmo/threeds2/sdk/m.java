/*
 * Holds one transaction with a fresh P-256 key pair and gives its request parameters with the
 * public key as a JWK. Unlike an EMV 3DS SDK, its device data is only platform, model and OS
 * version.
 */
package com.wibmo.threeds2.sdk;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the outside 3DS SDK (not served here): one 3DS transaction, with a fresh id and its
 * own ephemeral P-256 key pair.
 */
public class m {
    private final String transactionId = UUID.randomUUID().toString();
    private final String directoryServerId;
    private final String messageVersion;
    private final ECPublicKey publicKey;

    public m(String directoryServerId, String messageVersion) {
        this.directoryServerId = directoryServerId;
        this.messageVersion = messageVersion;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            publicKey = (ECPublicKey) generator.generateKeyPair().getPublic();
        } catch (GeneralSecurityException e) {
            throw new com.wibmo.threeds2.sdk.error.d(e.getMessage());
        }
    }

    /** The authentication request parameters: transaction, device and the public key as a JWK. */
    public JSONObject b() {
        try {
            return new JSONObject()
                    .put("sdkTransID", transactionId)
                    .put("messageVersion", messageVersion)
                    .put("directoryServerID", directoryServerId)
                    .put("deviceData", new JSONObject().put("platform", "Android").put("model", Build.MODEL)
                            .put("osVersion", Build.VERSION.RELEASE))
                    .put("sdkEphemPubKey", new JSONObject().put("kty", "EC").put("crv", "P-256")
                            .put("x", coordinate(publicKey.getW().getAffineX()))
                            .put("y", coordinate(publicKey.getW().getAffineY())));
        } catch (JSONException e) {
            throw new com.wibmo.threeds2.sdk.error.d(e.getMessage());
        }
    }

    /** A coordinate as JWK gives it: 32 bytes, big-endian, base64url without padding. */
    private static String coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, fixed, 32 - length, length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(fixed);
    }
}
