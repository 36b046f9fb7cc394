/*
 * Drives 3DS payments end to end through Merchant and ThreeDsSdkManager against a local
 * GatewayServer that ThreeDsRoutes sets up with one merchant key and salt. Before each test the
 * server is started and its URL is published in the gateway.url system property; after it, the
 * property is cleared and the server stopped. Each test calls pay, which builds request params and
 * starts a Merchant. await then returns a one-line outcome: success or failure with the gateway
 * body, fallback, or error with its code and message. The fallback flag decides whether a step
 * that cannot go on yields fallback or ends the flow with an error.
 */
package com.payu.threedsui;

import static org.junit.Assert.*;

import com.payu.paymentparamhelper.PaymentRequestParams;
import com.payu.threeDS2.utils.ThreeDsSdkHelper;
import com.payu.threedsbase.enums.ThreeDsFlow;

import gateway.GatewayServer;
import gateway.ThreeDsRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The flow from its start, ThreeDsSdkManager, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDsFlowTest {
    private GatewayServer server;

    @Before
    public void start() throws Exception {
        // The routes accept one merchant, key merchantKey with salt merchantSalt; a request signed
        // with any other salt gets error 1 Invalid hash, as binStepFallsBackOrEnds shows.
        server = new ThreeDsRoutes("merchantKey", "merchantSalt").addTo(new GatewayServer()).start(false);
        System.setProperty("gateway.url", server.url("/"));
    }

    @After
    public void stop() throws Exception {
        // Cleared so this test's server URL does not carry over into later tests run in the same
        // JVM.
        System.clearProperty("gateway.url");
        server.stop();
    }

    /**
     * Only the salt and the fallback flag vary; the key in the params is always merchantKey, so
     * passing a salt other than merchantSalt makes the hash mismatch.
     */
    private static Merchant pay(String card, String amount, String salt, boolean fallback) {
        return new Merchant(salt).start(Merchant.params("merchantKey", card, amount), fallback);
    }

    @Test
    public void frictionlessCardIsAuthorized() throws Exception {
        Merchant merchant = pay("4012001111111111", "10.00", "merchantSalt", false);
        // The second await supplies the assertion message; statusCode E000 marks the authorized
        // payment.
        assertTrue(merchant.await(), merchant.await().startsWith("success {\"metaData\":{\"statusCode\":\"E000\""));
        // The first three events are the hash requests in call order: BIN info, payment, then
        // authorization. Reordering the flow fails this check.
        assertEquals(Arrays.asList("hash getBinInfo", "hash payment_hash", "hash authorize_payment_hash"), merchant.events.subList(0, 3));
        assertEquals("2.2.0", merchant.viewModel.getBinInfoResult().getValue().messageVersion);
        // The message version from the BIN step, 2.2.0, also ends up in the SDK's payment params.
        assertEquals("2.2.0", ThreeDsSdkManager.instance.sdk().paymentParams().getThreeDSVersion());
        assertFalse(merchant.viewModel.isLoading.getValue());
    }

    @Test
    public void declinedAuthorizationIsAPaymentFailure() throws Exception {
        // Same card as the authorized case, but this amount gets E003 and surfaces as failure, not
        // error.
        assertTrue(pay("4012001111111111", "200000.00", "merchantSalt", false).await().startsWith("failure {\"metaData\":{\"statusCode\":\"E003\""));
    }

    @Test
    public void binStepFallsBackOrEnds() throws Exception {
        // Each case runs with fallback on and then off: an unsupported card (error 106) and a
        // wrong salt (error 1) both become fallback when it is allowed.
        assertEquals("fallback", pay("4570001111111111", "10.00", "merchantSalt", true).await());
        assertEquals("error 106 Card is not supported on 3DS2.0 flow", pay("4570001111111111", "10.00", "merchantSalt", false).await());
        assertEquals("fallback", pay("4012001111111111", "10.00", "otherSalt", true).await());
        assertEquals("error 1 Invalid hash", pay("4012001111111111", "10.00", "otherSalt", false).await());
    }

    @Test
    public void challengeNeedsTheSdkWhoseLicenceIsRefused() throws Exception {
        // This card goes to a challenge (threeDSTransStatus C); the SDK refuses its licence, so
        // the flow ends in error and no SDK instance is kept.
        Merchant merchant = pay("5200001111111111", "10.00", "merchantSalt", false);
        assertEquals("error 1 Licence expired on 2021-09-07", merchant.await());
        assertEquals("C", merchant.viewModel.getChallengeResponse().getValue().threeDSTransStatus);
        assertNull(ThreeDsSdkHelper.INSTANCE.getSdkInstance());

        // With fallback on, the flow stops before device details are set; proceedTo
        // AuthenticatePayment resumes it, and the same Merchant's await then returns the new
        // outcome.
        merchant = pay("5200001111111111", "10.00", "merchantSalt", true);
        assertEquals("fallback", merchant.await());
        assertNull(merchant.viewModel.getDeviceDetailsResult().getValue());
        merchant.viewModel.proceedTo(ThreeDsFlow.AuthenticatePayment);
        assertTrue(merchant.await().startsWith("success {\"status\":\"SUCCESS\""));
    }

    @Test
    public void refusedAuthenticationEndsWithAnError() throws Exception {
        // Without fallback this card's authentication is refused at once; with fallback the second
        // card first yields fallback and fails only once AuthenticatePayment runs.
        assertEquals("error 1 Transaction failed", pay("4000001111111111", "10.00", "merchantSalt", false).await());
        Merchant merchant = pay("5300001111111111", "10.00", "merchantSalt", true);
        assertEquals("fallback", merchant.await());
        merchant.viewModel.proceedTo(ThreeDsFlow.AuthenticatePayment);
        assertEquals("error 1 Authentication failed", merchant.await());
    }
}
