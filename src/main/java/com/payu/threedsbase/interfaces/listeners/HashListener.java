package com.payu.threedsbase.interfaces.listeners;

/**
 * Receives the merchant's hash for one request; being a RequestListener, it is what the merchant
 * answers when the hash request is forwarded to it.
 */
public interface HashListener extends RequestListener {
}
