package com.payu.threedsbase.interfaces.listeners;

import java.util.HashMap;

/**
 * Takes the answer to a request forwarded to the merchant: the hash the merchant generated, under
 * the hash name it was asked for.
 */
public interface RequestListener {
    /**
     * The map's keys are hash names, each mapped to the hash the merchant generated.
     */
    void onHashGenerated(HashMap<String, String> hashMap);
}
