package com.payu.threedsbase.enums;

/**
 * The steps of the 3DS flow.
 */
public enum ThreeDsFlow {
    /**
     * ChallengeFlow starts no gateway request in ThreeDsSdk.start, because the outside SDK runs
     * it.
     */
    BinInfo, InitiatePayment, AuthorizePayment, AuthenticatePayment, ChallengeFlow
}
