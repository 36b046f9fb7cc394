/*
 * Builds the inputs for computing a payment hash as a map. hashString holds the pipe-joined fields
 * to hash, hashName comes from the hash type, and postSalt, a pipe-prefixed suffix, is added when
 * split details or an explicit salt value exist. buildHashParams chooses the field layout by hash
 * type. buildHashParamsForKey fills a fresh request with only the key before calling it, and
 * buildHashParamsWithSalt builds a key|command| string with no request object.
 */
package com.payu.paymentparamhelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class HashParamBuilder {

    public HashMap<String, String> buildHashParams(PaymentHashType hashType, PaymentRequestParams paymentParams) {
        HashMap<String, String> hashParams = new HashMap<>();
        // A null hashType throws NullPointerException at this switch, and a type with no case here
        // falls through to return an empty map.
        switch (hashType) {
            case PaymentHash:
                // key|txnid|amount|productinfo|firstname|email|udf1..udf5 followed by six empty
                // slots. An unset udf is empty; any other null getter value becomes the text "null".
                String hashString = paymentParams.getKey()
                        + "|" + paymentParams.getTxnId()
                        + "|" + paymentParams.getAmount()
                        + "|" + paymentParams.getProductInfo()
                        + "|" + paymentParams.getFirstName()
                        + "|" + paymentParams.getEmail()
                        + "|" + paymentParams.getUdf1()
                        + "|" + paymentParams.getUdf2()
                        + "|" + paymentParams.getUdf3()
                        + "|" + paymentParams.getUdf4()
                        + "|" + paymentParams.getUdf5()
                        + "||||||";

                hashParams.put("hashString", hashString);
                hashParams.put("hashName", hashType.hashName);
                if (paymentParams.getSplitPaymentDetails() != null){
					hashParams.put("postSalt", "|" + paymentParams.getSplitPaymentDetails());
				}
                return hashParams;
            case AuthorizePaymentHash:
                // The layout is key|txnid|amount|[]|; for key k, txnid t and amount 10 this gives
                // k|t|10|[]|.
                String serverHashString = paymentParams.getKey() + "|" + paymentParams.getTxnId() + "|"
                        + paymentParams.getAmount() + "|" + "[]" + "|";
                hashParams.put("hashString", serverHashString);
                hashParams.put("hashName", hashType.hashName);
                if (paymentParams.getSplitPaymentDetails() != null){
					hashParams.put("postSalt", "|" + paymentParams.getSplitPaymentDetails());
				}
                return hashParams;
            case AuthenticatePaymentHash:
                hashString = paymentParams.getKey()
                        + "|" + paymentParams.getTxnId()
                        + "|" + paymentParams.getAmount()
                        + "|" + paymentParams.getProductInfo()
                        + "|" + paymentParams.getFirstName()
                        + "|" + paymentParams.getEmail()
                        + "|" + paymentParams.getUdf1()
                        + "|" + paymentParams.getUdf2()
                        + "|" + paymentParams.getUdf3()
                        + "|" + paymentParams.getUdf4()
                        + "|" + paymentParams.getUdf5()
                        + "||||||";

                JSONObject json = new JSONObject();
                try {

                    // Without SI params the method returns an empty map with no hashString at all,
                    // and the base string built above is discarded.
                    if (null == paymentParams.getSiParams()) {
                        return new HashMap<>();
                    }
                    // When SI details are null the object stays empty and {} is appended below.
                    // JSONObject.put removes a key when given a null value, so null detail fields
                    // are left out, and remarks is added only when it is non-empty.
                    if (paymentParams.getSiParams().getSiDetails() != null) {
                    json.put("billingAmount", paymentParams.getSiParams().getSiDetails().getBillingAmount());
                    json.put("billingCurrency", paymentParams.getSiParams().getSiDetails().getBillingCurrency());
                    json.put("billingCycle", paymentParams.getSiParams().getSiDetails().getBillingCycle());
                    json.put("billingInterval", paymentParams.getSiParams().getSiDetails().getBillingInterval());
                    json.put("paymentStartDate", paymentParams.getSiParams().getSiDetails().getPaymentStartDate());
                    json.put("paymentEndDate", paymentParams.getSiParams().getSiDetails().getPaymentEndDate());
                    if(paymentParams.getSiParams().getSiDetails().getRemarks() != null && !paymentParams.getSiParams().getSiDetails().getRemarks().isEmpty())
                        json.put("remarks", paymentParams.getSiParams().getSiDetails().getRemarks());
                    }
                } catch (JSONException e) {
                }

                // The JSON text goes after the six empty slots, followed by a closing pipe; a
                // swallowed JSONException leaves only the fields that were put before it.
                hashString += json + "|";


                // The free-trial marker 1| is added only when SI details also exist; otherwise the
                // string ends with the pipe after the JSON.
                if (paymentParams.getSiParams().getSiDetails() != null &&
                        paymentParams.getSiParams().isFreeTrial()) {
                    hashString += "1|";
                }

                hashParams.put("hashString", hashString);
                hashParams.put("hashName", hashType.hashName);
				if (paymentParams.getSplitPaymentDetails() != null){
					hashParams.put("postSalt", "|" + paymentParams.getSplitPaymentDetails());
				}
                return hashParams;
            case BinInfoHash:
                // Example: key k gives k|<hashName>|1|, with the hash type's own name as the
                // middle field and no postSalt.
                hashString = paymentParams.getKey() + "|" + hashType.hashName + "|1|";
                hashParams.put("hashString", hashString);
                hashParams.put("hashName", hashType.hashName);
                return hashParams;
        }
        return hashParams;
    }

    public HashMap<String, String> buildHashParamsForKey(String key, PaymentHashType hashType) {
        // Only the key is set, which suits BinInfoHash, since it reads nothing else; other types
        // get whatever the new object's other getters return.
        PaymentRequestParams paymentRequestParams = new PaymentRequestParams();
        paymentRequestParams.setKey(key);
        return buildHashParams(hashType, paymentRequestParams);
    }

    public HashMap<String, String> buildHashParamsWithSalt(String key, String command, String postSaltValue, PaymentHashType hashType) {
        HashMap<String, String> hashParams = new HashMap<>();
        String hashString = key + "|" + command + "|";
        hashParams.put("hashString", hashString);
        hashParams.put("hashName", hashType.hashName);
        // Example: key k, command c and salt s give hashString k|c| and postSalt |s; a null salt
        // becomes |null.
        hashParams.put("postSalt", "|" + postSaltValue);
        return hashParams;
    }
}
