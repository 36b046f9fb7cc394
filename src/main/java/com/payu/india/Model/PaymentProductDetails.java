package com.payu.india.Model;

/**
 * A payment product the gateway offers (label: its name, value: its code, e.g. "NB"), as
 * PaymentFilters matches it against the merchant's allowed codes.
 */
public class PaymentProductDetails extends LabelValuePair {
}
