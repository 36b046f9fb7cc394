/*
 * Parses the gateway's start reply into nested read-only parts: the bank page (template, ACS and
 * issuer addresses, 3DS form fields), the reference and enrolment status, and the transaction
 * status. A missing or JSON-null object leaves its property null, and so does a missing or
 * JSON-null scalar read through text or flag.
 */
package com.payu.otpassist.models

import com.payu.otpassist.utils.flag
import com.payu.otpassist.utils.text
import org.json.JSONObject

/** The gateway's reply to the payment's start. */
class PaymentInitResponse(json: JSONObject) {
    val paymentInfo = json.optJSONObject("paymentInfo")?.let { PaymentInfo(it) }
    val referenceDetails = json.optJSONObject("referenceDetails")?.let { ReferenceDetails(it) }
    val txnStatus = json.optJSONObject("txnStatus")?.let { TxnStatus(it) }

    class PaymentInfo(json: JSONObject) {
        val acsTemplate = json.text("acsTemplate")
        val acsUrl = json.text("acsUrl")
        val issuerUrl = json.text("issuerUrl")
        val acsData = json.optJSONObject("acsData")?.let { AcsData(it) }
    }

    class AcsData(json: JSONObject) {
        val md = json.text("md")
        val paReq = json.text("paReq")
        val termUrl = json.text("termUrl")
    }

    class ReferenceDetails(json: JSONObject) {
        val referenceId = json.text("referenceId")
        val resultStatus = json.text("resultStatus")
        val enrollStatus = json.text("enrollStatus")
    }

    class TxnStatus(json: JSONObject) {
        val title = json.text("title")
        val message = json.text("message")
        /**
         * This is null when the field is absent, so test for true instead of negating it.
         */
        val isSuccess = json.flag("isSuccess")
    }
}
