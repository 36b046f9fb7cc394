package com.payu.threedsbase.data.apiRequest;

/**
 * The card bin (the card number's first six digits) whose details the Bin Info API looks up.
 */
public class CardBinRequest {
    private final String cardBin;

    /**
     * Holds fewer digits, or null, when the card number is short or missing.
     */
    public CardBinRequest(String cardBin) {
        this.cardBin = cardBin;
    }

    public String getCardBin() {
        return cardBin;
    }
}
