/*
 * Checks the pipe-joined hash strings that HashParamBuilder builds for each hash type, and the
 * separate postSalt value that goes after the salt. A shared fixture fills key, transaction id,
 * amount, product info, first name, email and udf1, so each expected string can be read field by
 * field. The second test shows that the authenticate hash gives an empty map without
 * standing-instruction data, and that it grows once SiParams and their details are added.
 */
package com.payu.paymentparamhelper;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HashParamBuilderTest {
    private final HashParamBuilder builder = new HashParamBuilder();

    /**
     * Builds fresh params on each call, so split or SI details set in one test cannot leak into
     * another.
     */
    private static PaymentRequestParams params() {
        PaymentRequestParams params = new PaymentRequestParams();
        params.setKey("K");
        params.setTxnId("T");
        params.setAmount("10");
        params.setProductInfo("P");
        params.setFirstName("F");
        params.setEmail("E");
        params.setUdf1("u1");
        return params;
    }

    @Test
    public void buildsHashStringForEachType() {
        HashMap<String, String> payment = builder.buildHashParams(PaymentHashType.PaymentHash, params());
        // u1 is followed by ten pipes for the empty fields, so the salt is appended straight after
        // the last pipe.
        assertEquals("K|T|10|P|F|E|u1||||||||||", payment.get("hashString"));
        assertEquals(PaymentHashType.PaymentHash.hashName, payment.get("hashName"));
        // The payment hash has no postSalt entry at all; Recorder and Merchant read a missing
        // postSalt as empty.
        assertFalse(payment.containsKey("postSalt"));

        PaymentRequestParams split = params();
        split.setSplitPaymentDetails("{\"type\":\"absolute\"}");
        HashMap<String, String> authorize = builder.buildHashParams(PaymentHashType.AuthorizePaymentHash, split);
        // With split details set, the hash string carries "[]" and the split JSON moves into
        // postSalt behind a leading pipe, so the signed text becomes K|T|10|[]| + salt +
        // |{"type":"absolute"}.
        assertEquals("K|T|10|[]|", authorize.get("hashString"));
        assertEquals("|{\"type\":\"absolute\"}", authorize.get("postSalt"));

        HashMap<String, String> bin = builder.buildHashParamsForKey("K", PaymentHashType.BinInfoHash);
        // The BIN hash is built from the key alone plus the fixed command getBinInfo and the value
        // 1.
        assertEquals("K|getBinInfo|1|", bin.get("hashString"));
        assertEquals("getBinInfo", bin.get("hashName"));

        // The command goes into the hash string, while the last string argument lands in postSalt
        // as "|d".
        HashMap<String, String> salted = builder.buildHashParamsWithSalt("K", "cmd", "d", PaymentHashType.AuthenticatePaymentHash);
        assertEquals("K|cmd|", salted.get("hashString"));
        assertEquals("|d", salted.get("postSalt"));
    }

    @Test
    public void standingInstructionHashAddsTermsAndFreeTrial() {
        assertTrue(builder.buildHashParams(PaymentHashType.AuthenticatePaymentHash, params()).isEmpty());

        PaymentRequestParams params = params();
        SiParams si = new SiParams();
        params.setSiParams(si);
        // An empty SiParams serialises to {} and is appended after the standard fields with a
        // trailing pipe.
        assertEquals("K|T|10|P|F|E|u1||||||||||{}|",
                builder.buildHashParams(PaymentHashType.AuthenticatePaymentHash, params).get("hashString"));

        SiDetails details = new SiDetails();
        details.setBillingAmount("10");
        details.setBillingCycle("MONTHLY");
        details.setRemarks("");
        si.setSiDetails(details);
        si.setFreeTrial(true);
        String hash = builder.buildHashParams(PaymentHashType.AuthenticatePaymentHash, params).get("hashString");
        assertTrue(hash, hash.contains("\"billingAmount\":\"10\""));
        // Empty remarks are left out of the serialised details rather than written as an empty
        // value.
        assertFalse(hash.contains("remarks"));
        // The free-trial flag adds a 1 field after the JSON, giving the ending }|1|.
        assertTrue(hash.endsWith("}|1|"));
    }
}
