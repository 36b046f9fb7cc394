/*
 * Builds the JSON body of an offer quote request from a transaction amount, additional charges,
 * offer keys, bank and EMI codes and SKU items. Callers fill an OfferQuoteRequestBuilder with
 * chained setters and call build(), which copies each builder field into a request that has no
 * setters. toJson then serialises those fields, leaving out any list that is null and always
 * adding disableOverrideNceConfig as true.
 */
package com.payu.india.Model;

import com.payu.paymentparamhelper.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OfferQuoteRequest extends ApiRequest {

    private long txnAmount;
    private long additionalCharges;
    private List<String> offerKeys;
    private boolean autoApplyOffer;
    private List<String> bankCodes;
    private List<String> emiCodes;
    private ArrayList<SkuItem> skus;

    /**
     * Private, so instances come only from the builder; the lists are the builder's own objects,
     * not copies.
     */
    private OfferQuoteRequest(OfferQuoteRequestBuilder offerQuoteRequestBuilder) {
        this.txnAmount = offerQuoteRequestBuilder.txnAmount;
        this.additionalCharges = offerQuoteRequestBuilder.additionalCharges;
        this.offerKeys = offerQuoteRequestBuilder.offerKeys;
        this.autoApplyOffer = offerQuoteRequestBuilder.autoApplyOffer;
        this.bankCodes = offerQuoteRequestBuilder.bankCodes;
        this.emiCodes = offerQuoteRequestBuilder.emiCodes;
        this.skus = offerQuoteRequestBuilder.skus;
    }

    /**
     * Fields start at Java defaults: amounts 0, autoApplyOffer false and lists null. Unset lists
     * are dropped from the JSON, while unset amounts are still sent as 0.
     */
    public static class OfferQuoteRequestBuilder {
        private long txnAmount;
        private long additionalCharges;
        private List<String> offerKeys;
        private boolean autoApplyOffer;
        private List<String> bankCodes;
        private List<String> emiCodes;
        private ArrayList<SkuItem> skus;

        public OfferQuoteRequestBuilder() {
        }

        public OfferQuoteRequestBuilder setTxnAmount(long txnAmount) {
            this.txnAmount = txnAmount;
            return this;
        }

        public OfferQuoteRequestBuilder setAdditionalCharges(long additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public OfferQuoteRequestBuilder setOfferKeys(List<String> offerKeys) {
            this.offerKeys = offerKeys;
            return this;
        }

        public OfferQuoteRequestBuilder setAutoApplyOffer(boolean autoApplyOffer) {
            this.autoApplyOffer = autoApplyOffer;
            return this;
        }

        public OfferQuoteRequestBuilder setBankCodes(List<String> bankCodes) {
            this.bankCodes = bankCodes;
            return this;
        }

        public OfferQuoteRequestBuilder setEmiCodes(List<String> emiCodes) {
            this.emiCodes = emiCodes;
            return this;
        }

        public OfferQuoteRequestBuilder setSkus(ArrayList<SkuItem> skus) {
            this.skus = skus;
            return this;
        }

        /**
         * Each call creates a new request, but requests built from one builder share its list
         * objects.
         */
        public OfferQuoteRequest build() {
            return new OfferQuoteRequest(this);
        }
    }

    @Override
    public String toJson() {
        JSONObject body_json = new JSONObject();
        try {
            // Amounts go out as JSON numbers; for example, setTxnAmount(1500) produces
            // "txnAmount":1500.
            body_json.put("txnAmount", this.txnAmount);
            JSONArray offer_keys = new JSONArray();
            body_json.put("additionalCharges", this.additionalCharges);
            // A null list omits the key, while an empty list still sends an empty array.
            if (this.offerKeys != null) {
                for (String offerKey : this.offerKeys) {
                    offer_keys.put(offerKey);
                }
                body_json.put("offerKeys", offer_keys);
            }
            body_json.put("autoApplyOffer", this.autoApplyOffer);
            // Sent as a JSON array like the other lists; a null list leaves the key out.
            body_json.put("bankCodes", this.bankCodes == null ? null : new JSONArray(this.bankCodes));
            JSONArray emi_codes = new JSONArray();
            if (this.emiCodes != null) {
                for (String emiCode : this.emiCodes) {
                    emi_codes.put(emiCode);
                }
                body_json.put("emiCodes", emi_codes);
            }
            // Always sent as true; no builder setter controls this key.
            body_json.put("disableOverrideNceConfig",true);

            JSONArray sku_items = new JSONArray();
            // Whatever each SkuItem's toJson() returns becomes one element of the skus array, in
            // list order.
            if (this.skus != null) {
                for (SkuItem skuItem : this.skus) {
                    sku_items.put(skuItem.toJson());
                }
                body_json.put("skus", sku_items);
            }
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }

        return body_json.toString();
    }
}
