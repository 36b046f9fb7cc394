package com.payu.threeDS2.utils

import com.payu.paymentparamhelper.PaymentRequestParams
import java.net.URLEncoder

/**
 * Builds the form body of a gateway web-service call: the key and the command (the hash name),
 * "var1=1" and the card bin as var2 for a bin lookup, the transaction id and amount where set,
 * and the hash.
 */
object PostParamsHelper {
    fun getPostParams(hashName: String, hash: String?, params: PaymentRequestParams): String {
        // linkedMapOf keeps insertion order, so the body's fields always come in this order.
        val fields = linkedMapOf("key" to params.key, "command" to hashName)
        if (params.cardBin != null) {
            fields["var1"] = "1"
            fields["var2"] = params.cardBin
        }
        fields["txnid"] = params.txnId
        fields["amount"] = params.amount
        fields["hash"] = hash
        // Null fields are dropped rather than sent empty. Values are URL-encoded as UTF-8 but keys
        // are not, e.g. "amount=10.00".
        return fields.filterValues { it != null }.entries
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
    }
}
