package com.payu.threeDS2.config;

/**
 * The merchant's 3DS settings: the keys and the 3DS server the SDK is set up with, and whether the
 * production addresses are used. The static fields are shared by every request of the session.
 */
public class SdkConfig {
    public static String merchantKey;
    public static String referenceId;
    public static boolean isAuthOnlyMode;

    private final String primaryKey;
    private final String secondaryKey;
    private final String serverUrl;
    private final int timeout;
    private final boolean production;

    /**
     * Missing values are accepted here; validate is where they are rejected.
     */
    public SdkConfig(String primaryKey, String secondaryKey, String serverUrl, int timeout, boolean production) {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.serverUrl = serverUrl;
        this.timeout = timeout;
        this.production = production;
    }

    /** Throws IllegalArgumentException when a key or the server URL is missing. */
    public void validate() {
        // timeout is not checked, so a zero or negative value passes.
        if (isEmpty(primaryKey) || isEmpty(secondaryKey) || isEmpty(serverUrl)) {
            throw new IllegalArgumentException("Primary key, secondary key and server URL are required");
        }
    }

    private static boolean isEmpty(String value) {
        // An empty string counts as missing, but a blank one such as " " does not.
        return value == null || value.isEmpty();
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isProduction() {
        return production;
    }
}
