package com.wibmo.threeds2.sdk.impl;

import android.app.Activity;

import com.wibmo.threeds2.sdk.Warning;
import com.wibmo.threeds2.sdk.cfg.f;
import com.wibmo.threeds2.sdk.l;
import com.wibmo.threeds2.sdk.m;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the outside 3DS SDK (not served here). Its licence check stays in force: the licence
 * is a signed token whose signature only the SDK's maker can vouch for, so, like a licence server
 * stand-in, this refuses every licence, whatever the date; the message says why.
 */
public class a implements l {
    private final List<Warning> warnings = new ArrayList<>();

    @Override
    public List<Warning> getWarnings() {
        return warnings;
    }

    @Override
    public void a(Activity activity, f config, String locale, Object uiCustomization) {
        if (activity == null || config == null || locale == null) {
            throw new com.wibmo.threeds2.sdk.error.d("Activity, config and locale are required");
        }
        throw new com.wibmo.threeds2.sdk.error.a(refusal(config.licence()));
    }

    private static String refusal(String licence) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(licence.split("\\.")[1]), StandardCharsets.UTF_8);
            OffsetDateTime expiry = OffsetDateTime.parse(new JSONObject(payload).getString("expiryDate"));
            if (expiry.isBefore(OffsetDateTime.now())) {
                return "Licence expired on " + expiry.toLocalDate();
            }
        } catch (Exception e) {
            // Not a licence token: refused below.
        }
        return "Licence not valid";
    }

    @Override
    public m createTransaction(String directoryServerId, String messageVersion) {
        return new m(directoryServerId, messageVersion);
    }
}
