package com.payu.threedsbase.data;

/**
 * The first failed check of a request's input; both stay null when every check passes.
 */
public class ValidationResult {
    /**
     * Integer rather than int, so null can mean that no check failed. The setter takes an int.
     */
    private Integer errorCode;
    private String errorMessage;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
