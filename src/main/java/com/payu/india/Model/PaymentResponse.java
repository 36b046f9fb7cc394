package com.payu.india.Model;

/**
 * What the On*Listener callbacks receive; no member of it is read yet.
 */
public class PaymentResponse {
}
