package com.payu.threedsbase.data;

import com.payu.threedsbase.enums.CardScheme;

/**
 * The card's scheme and 3DS message version, from which the 3DS SDK makes a transaction.
 */
public class CardDetails {
    private final CardScheme scheme;
    private final String version;

    /**
     * Nothing is checked. ThreeDsSdkManager passes a null scheme when the bin's card type matches
     * no CardScheme.
     */
    public CardDetails(CardScheme scheme, String version) {
        this.scheme = scheme;
        this.version = version;
    }

    public CardScheme scheme() {
        return scheme;
    }

    public String version() {
        return version;
    }
}
