/*
 * Severities that WarningMapper looks up by name. An unknown name throws.
 */
package com.payu.threedsbase.enums;

public enum WarningSeverity {
    LOW, MEDIUM, HIGH
}
