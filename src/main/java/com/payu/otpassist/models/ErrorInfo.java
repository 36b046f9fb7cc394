/*
 * An error's numeric code and message, held in public fields.
 */
package com.payu.otpassist.models;

public class ErrorInfo {
    public int errorCode;
    public String errorMessage;
}
