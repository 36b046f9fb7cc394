/*
 * Builds the JSON body that pairs a payment id with an advertising id, using a builder to gather
 * both values before the request is created. toJson nests the advertising id inside a deviceInfo
 * object and always adds a fixed channel of SDK beside the payment id.
 */
package com.payu.india.Model;

import android.util.Log;

import com.payu.paymentparamhelper.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdRequest extends RequestBase {

    private String paymentId;
    private String googleAdId;

    @Override
    public String toJson() {
        JSONObject requestJsonObject = new JSONObject();
        JSONObject deviceInfoJsonObject = new JSONObject();
        try {
            // A JSONException is only logged, and the partly filled object is still serialized, so
            // a failure here returns JSON without the keys that follow.
            requestJsonObject.put("mihpayid", this.paymentId);
            requestJsonObject.put("channel", "SDK");
            deviceInfoJsonObject.put("gaId", this.googleAdId);
            requestJsonObject.put("deviceInfo", deviceInfoJsonObject);
        } catch (JSONException e) {
            Log.v("DeviceIdRequest", e.getMessage());
        }

        return requestJsonObject.toString();
    }

    private DeviceIdRequest(DeviceIdRequestBuilder deviceIdRequestBuilder) {
        this.paymentId = deviceIdRequestBuilder.paymentId;
        this.googleAdId = deviceIdRequestBuilder.googleAdId;
    }

    /**
     * Setters return the builder for chaining. A field left unset stays null and is then dropped
     * from the JSON, because JSONObject.put with a null value removes the key instead of writing
     * null.
     */
    public static class DeviceIdRequestBuilder {

        private String googleAdId;
        private String paymentId;

        public DeviceIdRequest build() {
            return new DeviceIdRequest(this);
        }

        public DeviceIdRequestBuilder setGoogleAdId(String googleAdId) {
            this.googleAdId = googleAdId;
            return this;
        }

        public DeviceIdRequestBuilder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }
    }

}
