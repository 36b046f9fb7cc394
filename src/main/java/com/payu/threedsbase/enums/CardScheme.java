/*
 * Card schemes, matched by exact name against the bin lookup's card type.
 */
package com.payu.threedsbase.enums;

public enum CardScheme {
    VISA, MASTERCARD
}
