/*
 * Describes a saved card or VPA as a JSON object, with a builder that collects the fields and a
 * private constructor that copies them. toJson writes each string field under a fixed key, and
 * because put with a null value drops the key, unset fields are left out. The token type is a
 * primitive int with no null state, so it is added only when a card token is present.
 */
package com.payu.india.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCardRequest {
    private String cardHash;
    private String cardMask;
    private String paymentCode;
    private String category;
    private String vpa;
    private String cardNumber;
    private String cardToken;
    /**
     * A primitive int, so an unset token type is 0, not absent.
     */
    private int cardTokenType;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cardHash", this.cardHash);
            jsonObject.put("cardMask", this.cardMask);
            jsonObject.put("paymentCode", this.paymentCode);
            jsonObject.put("category", this.category);
            jsonObject.put("vpa", this.vpa);
            jsonObject.put("cardNumber", this.cardNumber);
            jsonObject.put("cardToken", this.cardToken);
            // cardTokenType defaults to 0, so without this check a request with no token would
            // still carry cardTokenType 0. With token t and type 2, the JSON gets cardToken t and
            // cardTokenType 2; with no token, neither key appears.
            if(cardToken != null){
                jsonObject.put("cardTokenType", this.cardTokenType);
            }

        } catch (JSONException e) {
            // The exception is only logged, and keys put before it remain in the returned object.
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }

        return jsonObject;
    }

    private SavedCardRequest(CardRequestBuilder cardRequestBuilder) {
        this.cardHash = cardRequestBuilder.cardHash;
        this.cardMask = cardRequestBuilder.cardMask;
        this.paymentCode = cardRequestBuilder.paymentCode;
        this.category = cardRequestBuilder.category;
        this.vpa = cardRequestBuilder.vpa;
        this.cardNumber = cardRequestBuilder.cardNumber;
        this.cardToken = cardRequestBuilder.cardToken;
        this.cardTokenType = cardRequestBuilder.cardTokenType;
    }

    public static class CardRequestBuilder {
        private String cardHash;
        private String cardMask;
        private String paymentCode;
        private String category;
        private String vpa;
        private String cardNumber;
        private String cardToken;
        private int cardTokenType;

        public SavedCardRequest build() {
            return new SavedCardRequest(this);
        }

        public CardRequestBuilder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public CardRequestBuilder setCardToken(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        /**
         * The type reaches the JSON only when setCardToken has also been given a non-null value.
         */
        public CardRequestBuilder setCardTokenType(int cardTokenType) {
            this.cardTokenType = cardTokenType;
            return this;
        }

        public CardRequestBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public CardRequestBuilder setPaymentCode(String paymentCode) {
            this.paymentCode = paymentCode;
            return this;
        }

        public CardRequestBuilder setVpa(String vpa) {
            this.vpa = vpa;
            return this;
        }
    }
}
