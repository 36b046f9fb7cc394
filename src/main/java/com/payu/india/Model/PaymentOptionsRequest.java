/*
 * Builds a JSON request that names one payment option inside a paymentOptions object. The builder
 * gathers a payment type, an option key and an optional option value, and toJson picks one of two
 * shapes depending on whether the value was set. For example, type A, key k and value v give
 * {"paymentOptions":{"A":{"k":"v"}}}, while without a value they give
 * {"paymentOptions":{"A":"k"}}.
 */
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsRequest {
    private final String paymentType;
    private final String optionKey;
    private final String optionValue;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentOptions = new JSONObject();

        try {
            // With a value the key becomes a nested object, otherwise the key itself is the value
            if (optionValue != null) {
                JSONObject option = new JSONObject();
                option.put(optionKey, optionValue);
                paymentOptions.put(paymentType, option);
            } else {
                paymentOptions.put(paymentType, optionKey);
            }
            // Any JSONException is swallowed, so the returned object may lack paymentOptions
            // entirely. put throws when the name is null, so a missing payment type, or a missing
            // key when a value is set, ends in that empty result.
            jsonObject.put("paymentOptions", paymentOptions);

        } catch (JSONException e) {
        }
        return jsonObject;
    }

    private PaymentOptionsRequest(PaymentOptionsBuilder paymentOptionsBuilder) {
        this.paymentType = paymentOptionsBuilder.paymentType;
        this.optionKey = paymentOptionsBuilder.optionKey;
        this.optionValue = paymentOptionsBuilder.optionValue;
    }

    public static class PaymentOptionsBuilder {

        /**
         * Explicit null defaults matter: a null optionValue is what selects the flat shape in
         * toJson.
         */
        private String paymentType = null;
        private String optionKey = null;
        private String optionValue = null;

        public PaymentOptionsRequest build() {
            return new PaymentOptionsRequest(this);
        }

        public PaymentOptionsBuilder setPaymentType(String paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public PaymentOptionsBuilder setOptionKey(String optionKey) {
            this.optionKey = optionKey;
            return this;
        }

        public PaymentOptionsBuilder setOptionValue(String optionValue) {
            this.optionValue = optionValue;
            return this;
        }
    }
}
