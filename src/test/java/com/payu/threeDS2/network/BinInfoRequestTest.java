/*
 * Checks BinInfoRequest against the 3DS routes that Recorder.server starts. A known BIN comes back
 * as a ThreeDsApiResponse. Bad input, a missing key, an empty hash and a hash that never arrives
 * each give the listener an error code and message. Recorder acts as the listener and signs hash
 * requests with the given salt, so any salt other than merchantSalt gives a hash the routes
 * reject.
 */
package com.payu.threeDS2.network;

import static org.junit.Assert.*;

import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsbase.data.apiRequest.CardBinRequest;
import com.payu.threedsbase.data.apiResponse.ThreeDsApiResponse;

import com.payu.threedsui.Merchant;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BinInfoRequestTest {
    private GatewayServer server;

    @Before
    public void start() throws Exception {
        server = Recorder.server();
    }

    @After
    public void stop() throws Exception {
        Recorder.stop(server);
    }

    private static Object lookUp(String bin, String salt) throws InterruptedException {
        Recorder recorder = new Recorder(salt);
        new BinInfoRequest(Recorder.HOST).requestBinInfo(new CardBinRequest(bin), recorder);
        return recorder.await();
    }

    @Test
    public void looksUpTheBinWithTheMerchantsHash() throws Exception {
        ThreeDsApiResponse response = (ThreeDsApiResponse) lookUp("401200", "merchantSalt");
        assertEquals("VISA", response.cardType);
        assertEquals("401200", response.bin);
        assertEquals("2.2.0", response.getMessageVersion());
        assertEquals(Integer.valueOf(1), response.isSiSupported);

        // An unknown BIN and a hash signed with the wrong salt are both rejected by the routes as
        // code 1, each with its own message.
        assertEquals("1 Invalid bin", lookUp("999999", "merchantSalt"));
        assertEquals("1 Invalid hash", lookUp("401200", "otherSalt"));
    }

    @Test
    public void checksInputAndHash() throws Exception {
        assertEquals("101 Card details cannot be null or empty", lookUp("", "merchantSalt"));
        // SdkConfig.merchantKey is a static field shared by all requests, so it is set back before
        // the next request in this test.
        SdkConfig.merchantKey = null;
        assertEquals("102 Merchant key cannot be null or empty", lookUp("401200", "merchantSalt"));

        SdkConfig.merchantKey = "merchantKey";
        // With a null salt, Recorder keeps the hash listener but never answers, so the test
        // answers itself with an empty map, which the request refuses with code 105.
        Recorder recorder = new Recorder(null);
        new BinInfoRequest(Recorder.HOST).requestBinInfo(new CardBinRequest("401200"), recorder);
        recorder.hashListener.onHashGenerated(new HashMap<>());
        assertEquals("105 Hash cannot be null", recorder.await());
    }

    @Test
    public void timesOutWhenNoHashComesIn10Seconds() throws Exception {
        Recorder recorder = new Recorder(null);
        long start = System.currentTimeMillis();
        new BinInfoRequest(Recorder.HOST).requestBinInfo(new CardBinRequest("401200"), recorder);
        assertEquals("105 Hash not received in time", recorder.await());
        // No hash arrives here, so the request gives up after at least 10 s; Recorder.await polls
        // for up to 15 s, which leaves room for that.
        assertTrue(System.currentTimeMillis() - start >= 10000);

        // A hash that arrives after the timeout must not cause a second result: the looper is
        // idled for one more second and there is still only one entry.
        HashMap<String, String> late = new HashMap<>();
        late.put("getBinInfo", "h");
        recorder.hashListener.onHashGenerated(late);
        Merchant.idleUntil(() -> recorder.results.size() > 1, 1000);
        assertEquals(1, recorder.results.size());
    }
}
