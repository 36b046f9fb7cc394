/*
 * A result listener used by the network tests. It records every callback in arrival order and,
 * when given a salt, signs each hash request at once with SHA-512 over hashString + salt +
 * postSalt. The static server and stop methods start the 3DS routes keyed to merchantKey and
 * merchantSalt, point gateway.url at them, set SdkConfig.merchantKey and later clear the property;
 * tests call them from @Before and @After.
 */
package com.payu.threeDS2.network;

import com.payu.threedsbase.interfaces.listeners.HashListener;
import com.payu.threedsbase.interfaces.listeners.ResultListener;
import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsui.Merchant;

import gateway.GatewayServer;
import gateway.ThreeDsRoutes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A request's listener in tests: answers hash requests with the salt (none when null), notes results. */
class Recorder implements ResultListener {
    static final Host HOST = new Host(null, new SdkConfig("primary", "secondary", "https://3ds.example/", 30, false));
    /**
     * Errors are stored as "code message" strings and successes as the result object, so tests can
     * compare either.
     */
    final List<Object> results = new ArrayList<>();
    /**
     * Holds the listener from the latest generateHash call, so a test can answer late or with its
     * own map.
     */
    HashListener hashListener;
    private final String salt;

    Recorder(String salt) {
        this.salt = salt;
    }

    static GatewayServer server() throws Exception {
        GatewayServer server = new ThreeDsRoutes("merchantKey", "merchantSalt").addTo(new GatewayServer()).start(false);
        System.setProperty("gateway.url", server.url("/"));
        SdkConfig.merchantKey = "merchantKey";
        return server;
    }

    static void stop(GatewayServer server) throws Exception {
        System.clearProperty("gateway.url");
        server.stop();
    }

    Object await() throws InterruptedException {
        Merchant.idleUntil(() -> !results.isEmpty(), 15000);
        // Returns only the first result, or null if nothing arrived within 15 s.
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public void onSuccess(Object result) {
        results.add(result);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        results.add(errorCode + " " + errorMessage);
    }

    @Override
    public void generateHash(HashMap<String, String> hashParams, HashListener hashListener) {
        // The listener is stored before signing, so it can still be reached when there is no salt
        // and no answer is given.
        this.hashListener = hashListener;
        if (salt != null) {
            HashMap<String, String> hash = new HashMap<>();
            // A missing postSalt counts as empty. For example, "K|getBinInfo|1|" with salt
            // merchantSalt is hashed as "K|getBinInfo|1|merchantSalt".
            String postSalt = hashParams.get("postSalt") == null ? "" : hashParams.get("postSalt");
            // The hash is keyed by hashName, the name under which the request looks up its hash.
            hash.put(hashParams.get("hashName"), ThreeDsRoutes.sha512(hashParams.get("hashString") + salt + postSalt));
            hashListener.onHashGenerated(hash);
        }
    }
}
