package com.wibmo.threeds2.sdk.cfg;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the outside 3DS SDK (not served here): the set-up config. */
public class f {
    private String licence;
    private final Map<String, String> directoryServerKeys = new HashMap<>();
    private int challengeTimeout;
    private String primaryKey;
    private String secondaryKey;
    private String serverUrl;
    private int timeout;

    public void n(String licence) {
        this.licence = licence;
    }

    public String licence() {
        return licence;
    }

    /** The public key of a directory server, under its id. */
    public void a(String publicKey, String directoryServerId) {
        directoryServerKeys.put(directoryServerId, publicKey);
    }

    public void p(int challengeTimeout) {
        this.challengeTimeout = challengeTimeout;
    }

    public void k(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void l(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public void m(String serverUrl, int timeout) {
        this.serverUrl = serverUrl;
        this.timeout = timeout;
    }
}
