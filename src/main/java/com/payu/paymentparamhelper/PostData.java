package com.payu.paymentparamhelper;

/**
 * What PaymentPostParamsBuilder gives: status "SUCCESS" with the form-encoded post data as result,
 * or "ERROR" with the error code and its message.
 */
public class PostData {
    private final String status;
    /**
     * 0 on success; 101 to 103 on error, as set by PaymentPostParamsBuilder.
     */
    private final int code;
    private final String result;

    public PostData(String status, int code, String result) {
        this.status = status;
        this.code = code;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
