/*
 * Wraps a single mobile number and turns it into a JSON object under a mobile key. The builder
 * collects the number, and the built request keeps it in a final field, so it cannot change after
 * build.
 */
package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberRequest {
    private final String mobile;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // If setMobile was never called, the number is null; put then leaves the key out, and
            // the result is an empty object.
            jsonObject.put("mobile", this.mobile);

        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }

        return jsonObject;
    }

    private MobileNumberRequest(MobileNumberRequestBuilder mobileNumberRequestBuilder) {
        this.mobile = mobileNumberRequestBuilder.mobile;
    }

    public static class MobileNumberRequestBuilder {
        private String mobile;

        public MobileNumberRequest build() {
            return new MobileNumberRequest(this);
        }

        public MobileNumberRequestBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }
    }

}
