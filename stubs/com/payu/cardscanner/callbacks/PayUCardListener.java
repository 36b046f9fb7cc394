package com.payu.cardscanner.callbacks;

/**
 * Stand-in for the card-scanner add-on's callback (see com.payu.cardscanner.PayU); the checkout
 * implements none of its members.
 */
public interface PayUCardListener {
}
