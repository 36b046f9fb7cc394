/*
 * Checks PaymentRequestParams in a fixed order and builds the form-encoded payment body. Either
 * way it returns a PostData instead of throwing. The key is checked first, then the four card
 * fields, then the remaining required fields in insertion order, so only the first failure is
 * reported. Optional fields are added after the checks.
 */
package com.payu.paymentparamhelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the payment params and encodes them as the gateway's payment post data, for the given
 * payment mode. Errors: 102 without the merchant key, 101 without the card details, 103 without
 * another required field (named in the message).
 */
public class PaymentPostParamsBuilder {
    private final PaymentRequestParams params;
    private final String paymentMode;

    public PaymentPostParamsBuilder(PaymentRequestParams params, String paymentMode) {
        this.params = params;
        this.paymentMode = paymentMode;
    }

    public PostData getPaymentPostParams() {
        if (isEmpty(params.getKey())) {
            return new PostData("ERROR", 102, "Merchant key cannot be null or empty");
        }
        if (isEmpty(params.getCardNumber()) || isEmpty(params.getExpiryMonth()) || isEmpty(params.getExpiryYear())
                || isEmpty(params.getCvv())) {
            return new PostData("ERROR", 101, "Card details cannot be null or empty");
        }
        // LinkedHashMap keeps insertion order, which fixes both which missing field is named first
        // and the field order of the body.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("key", params.getKey());
        fields.put("txnid", params.getTxnId());
        fields.put("amount", params.getAmount());
        fields.put("productinfo", params.getProductInfo());
        fields.put("firstname", params.getFirstName());
        fields.put("email", params.getEmail());
        fields.put("hash", params.getHash());
        // key passes again here, since it was checked above. If txnid is set but amount and email
        // are missing, the result is 103 "amount cannot be null or empty".
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (isEmpty(field.getValue())) {
                return new PostData("ERROR", 103, field.getKey() + " cannot be null or empty");
            }
        }
        fields.put("udf1", params.getUdf1());
        fields.put("udf2", params.getUdf2());
        fields.put("udf3", params.getUdf3());
        fields.put("udf4", params.getUdf4());
        fields.put("udf5", params.getUdf5());
        fields.put("splitRequest", params.getSplitPaymentDetails());
        fields.put("pg", paymentMode);
        // pg and bankcode both carry paymentMode.
        fields.put("bankcode", paymentMode);
        fields.put("ccnum", params.getCardNumber());
        fields.put("ccexpmon", params.getExpiryMonth());
        fields.put("ccexpyr", params.getExpiryYear());
        fields.put("ccvv", params.getCvv());
        fields.put("threeDSVersion", params.getThreeDSVersion());

        StringBuilder post = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null optional fields are left out, but an empty udf stays in as "udf1=". With key K,
            // txnid T and udf1 unset, the body starts "key=K&txnid=T&" and contains "udf1=". The
            // first pair gets no leading "&".
            if (field.getValue() != null) {
                post.append(post.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(encode(field.getValue()));
            }
        }
        return new PostData("SUCCESS", 0, post.toString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
