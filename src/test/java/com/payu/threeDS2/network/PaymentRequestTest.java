/*
 * Runs PaymentService.makePayment and the hash callbacks of three request classes against the 3DS
 * routes, with Recorder as both listener and hash source. A correctly salted payment returns
 * ThreeDsCardDetails and sets a reference id in SdkConfig. A wrong salt, an unenrolled card, a
 * missing card number and a missing hash each come back as an error code and message.
 */
package com.payu.threeDS2.network;

import static org.junit.Assert.*;

import com.payu.paymentparamhelper.PaymentRequestParams;
import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsbase.data.apiResponse.ThreeDsCardDetails;
import com.payu.threedsui.Merchant;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest {
    private GatewayServer server;

    @Before
    public void start() throws Exception {
        server = Recorder.server();
    }

    @After
    public void stop() throws Exception {
        Recorder.stop(server);
    }

    private static Object pay(PaymentRequestParams params, String salt) throws InterruptedException {
        Recorder recorder = new Recorder(salt);
        // Recorder is handed to the service as its listener, so the service's hash request and the
        // final result both go through it.
        new PaymentService(Recorder.HOST, recorder).makePayment(params);
        return recorder.await();
    }

    @Test
    public void initiatesThe3dsPaymentAndGivesTheCardDetails() throws Exception {
        PaymentRequestParams params = Merchant.params("merchantKey", "5200001111111111", "10.00");
        params.setThreeDSVersion("2.1.0");
        ThreeDsCardDetails details = (ThreeDsCardDetails) pay(params, "merchantSalt");
        assertEquals("C", details.threeDSTransStatus);
        assertEquals("2.1.0", details.threeDSVersion);
        assertFalse(details.acsTransID.isEmpty());
        // referenceId is a static field, so it holds whatever the latest payment set.
        assertNotNull(SdkConfig.referenceId);
    }

    @Test
    public void reportsHashBuilderAndGatewayErrors() throws Exception {
        // A wrong salt gives 108, a card the routes do not enrol gives 1, and a null card number
        // gives 101.
        assertEquals("108 Please check hash", pay(Merchant.params("merchantKey", "5200001111111111", "10.00"), "otherSalt"));
        assertEquals("1 Card not enrolled for 3DS2", pay(Merchant.params("merchantKey", "4570001111111111", "10.00"), "merchantSalt"));
        assertEquals("101 Card details cannot be null or empty", pay(Merchant.params("merchantKey", null, "10.00"), "merchantSalt"));
    }

    @Test
    public void eachRequestNeedsItsHash() throws Exception {
        // The recorder has a null salt, so only the direct onHashGenerated calls supply a hash;
        // both an empty map and null count as no hash.
        Recorder recorder = new Recorder(null);
        PaymentRequestParams params = Merchant.params("merchantKey", "5200001111111111", "10.00");
        new PaymentRequest(recorder, new PaymentService(Recorder.HOST, recorder), params).onHashGenerated(new HashMap<>());
        new AuthorizePaymentRequest(recorder, new AuthorizePaymentService(Recorder.HOST, recorder), params).onHashGenerated(null);
        new AuthenticatePaymentRequest(recorder, new AuthenticatePaymentService(Recorder.HOST, recorder), "ref").onHashGenerated(new HashMap<>());
        // Each of the three requests reports exactly one 105 error.
        assertEquals(3, recorder.results.size());
        for (Object result : recorder.results) {
            assertEquals("105 Hash cannot be null", result);
        }
    }
}
