/*
 * Robolectric tests build each request model through its builder and read the JSON it produces.
 * They check key names, nesting, constants added by the model, and that unset optional fields are
 * left out rather than written as null.
 */
package com.payu.india.Model;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RequestJsonTest {

    @Test
    public void simpleRequestsBuildTheirBodies() throws Exception {
        JSONObject card = new SavedCardRequest.CardRequestBuilder().setCardNumber("4111").setCategory("CC").build().toJson();
        assertEquals("4111", card.getString("cardNumber"));
        // Unset fields are absent from the card body; cardTokenType appears once set, as the int
        // 2.
        assertFalse(card.has("cardTokenType"));
        assertFalse(card.has("vpa"));
        JSONObject token = new SavedCardRequest.CardRequestBuilder().setCardToken("t").setCardTokenType(2).build().toJson();
        assertEquals(2, token.getInt("cardTokenType"));

        JSONObject nested = new PaymentOptionsRequest.PaymentOptionsBuilder().setPaymentType("upi").setOptionKey("collect").setOptionValue("x").build().toJson();
        // With an option value, the body nests paymentOptions, then upi, then collect. Without
        // one, upi maps straight to the option key.
        assertEquals("x", nested.getJSONObject("paymentOptions").getJSONObject("upi").getString("collect"));
        JSONObject flat = new PaymentOptionsRequest.PaymentOptionsBuilder().setPaymentType("upi").setOptionKey("collect").build().toJson();
        assertEquals("collect", flat.getJSONObject("paymentOptions").getString("upi"));

        assertEquals("9999999999", new MobileNumberRequest.MobileNumberRequestBuilder().setMobile("9999999999").build().toJson().getString("mobile"));

        JSONObject device = new JSONObject(new DeviceIdRequest.DeviceIdRequestBuilder().setPaymentId("p").setGoogleAdId("g").build().toJson());
        // The payment id is written under mihpayid, the channel SDK appears without any setter
        // call, and the ad id goes inside a nested deviceInfo object.
        assertEquals("p", device.getString("mihpayid"));
        assertEquals("SDK", device.getString("channel"));
        assertEquals("g", device.getJSONObject("deviceInfo").getString("gaId"));
    }

    @Test
    public void offerRequestsBuildTheirBodies() throws Exception {
        JSONObject offer = new JSONObject(new OfferRequest.OfferRequestBuilder().setAmount("100")
                .setOfferKeys(Arrays.asList("o1")).setPaymentDetail(new SavedCardRequest.CardRequestBuilder().setPaymentCode("CC").build())
                .setUserDetail(new UserDetail()).build().toJson());
        // The amount stays the string "100", the nested card request appears as its own object,
        // and an empty UserDetail still yields an object. autoApply, never set, is absent.
        assertEquals("100", offer.getString("amount"));
        assertEquals("o1", offer.getJSONArray("offerKeys").getString(0));
        assertEquals("CC", offer.getJSONObject("paymentDetail").getString("paymentCode"));
        assertTrue(offer.get("userDetail") instanceof JSONObject);
        assertFalse(offer.has("autoApply"));

        JSONObject quote = new JSONObject(new OfferQuoteRequest.OfferQuoteRequestBuilder().setTxnAmount(500).setAdditionalCharges(5)
                .setBankCodes(Arrays.asList("HDFC", "ICICI")).setEmiCodes(Arrays.asList("E3")).setSkus(new ArrayList<>(Arrays.asList(new SkuItem())))
                .build().toJson());
        JSONArray banks = quote.getJSONArray("bankCodes");
        // Bank codes keep their order, so ICICI is at index 1; txnAmount reads back as the number
        // 500.
        assertEquals("ICICI", banks.getString(1));
        assertEquals(500, quote.getLong("txnAmount"));
        assertFalse(quote.has("offerKeys"));
        assertEquals("E3", quote.getJSONArray("emiCodes").getString(0));
        // disableOverrideNceConfig is true without any setter call, while offerKeys, never set, is
        // absent.
        assertTrue(quote.getBoolean("disableOverrideNceConfig"));
        assertEquals(1, quote.getJSONArray("skus").length());

        JSONObject bare = new JSONObject(new OfferRequest.OfferRequestBuilder().setAmount("100").build().toJson());
        // With only the amount set, none of the optional nested parts are written.
        assertFalse(bare.has("paymentDetail") || bare.has("userDetail"));
        JSONObject bareQuote = new JSONObject(new OfferQuoteRequest.OfferQuoteRequestBuilder().setTxnAmount(500).build().toJson());
        assertFalse(bareQuote.has("emiCodes") || bareQuote.has("skus"));
    }
}
