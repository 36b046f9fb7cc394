/*
 * Builds the JSON body for an offer request from an amount string, optional offer keys, payment
 * and user detail objects, and an auto-apply flag. Values are set on OfferRequestBuilder and
 * copied by build() into a request that has no setters. toJson then emits only the parts that are
 * present, and keeps whatever it has built if a JSON error occurs.
 */
package com.payu.india.Model;

import android.util.Log;

import com.payu.paymentparamhelper.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OfferRequest extends ApiRequest {

    private String amount;
    private List<String> offerKeys;
    private SavedCardRequest paymentDetail;
    private UserDetail userDetail;
    private boolean autoApply;

    /**
     * Private, so requests come only from OfferRequestBuilder.build(); the offer key list is
     * shared with the builder, not copied.
     */
    private OfferRequest(OfferRequestBuilder offerRequestBuilder) {
        this.amount = offerRequestBuilder.amount;
        this.offerKeys = offerRequestBuilder.offerKeys;
        this.paymentDetail = offerRequestBuilder.paymentDetail;
        this.userDetail = offerRequestBuilder.userDetail;
        this.autoApply = offerRequestBuilder.autoApply;
    }

    public static class OfferRequestBuilder {
        private String amount;
        private List<String> offerKeys;
        private SavedCardRequest paymentDetail;
        private UserDetail userDetail;
        private boolean autoApply;

        public OfferRequestBuilder() {
        }

        public OfferRequestBuilder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public OfferRequestBuilder setOfferKeys(List<String> offerKeys) {
            this.offerKeys = offerKeys;
            return this;
        }

        public OfferRequestBuilder setPaymentDetail(SavedCardRequest paymentDetail) {
            this.paymentDetail = paymentDetail;
            return this;
        }

        public OfferRequestBuilder setUserDetail(UserDetail userDetail) {
            this.userDetail = userDetail;
            return this;
        }

        public OfferRequestBuilder setAutoApply(boolean autoApply) {
            this.autoApply = autoApply;
            return this;
        }

        public OfferRequest build() {
            return new OfferRequest(this);
        }
    }

    @Override
    public String toJson() {
        JSONObject body_json = new JSONObject();
        try {
            // A null amount leaves the key out, because org.json's put removes a key that is
            // mapped to null.
            body_json.put("amount", this.amount);
            // Unlike OfferQuoteRequest, this omits an empty key list as well as a null one.
            if (this.offerKeys != null && !this.offerKeys.isEmpty()) {
                JSONArray offer_keys = new JSONArray();
                for (String offerKey : this.offerKeys) {
                    offer_keys.put(offerKey);
                }
                body_json.put("offerKeys", offer_keys);
            }
            if (this.paymentDetail != null) {
                // Nested details are embedded as whatever their own toJson() returns.
                body_json.put("paymentDetail", this.paymentDetail.toJson());
            }
            if (this.userDetail != null) {
                body_json.put("userDetail", this.userDetail.toJson());
            }
            // Written only when true, so false and unset both leave the key absent.
            if (autoApply) {
                body_json.put("autoApply", this.autoApply);
            }
        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }

        return body_json.toString();
    }
}
