package com.payu.threedsbase.data.apiResponse;

/**
 * Plain response holder with public mutable fields; every field may be null, and the boxed Integer
 * fields stay null rather than zero when never set.
 */
public final class ThreeDsApiResponse {
    public String reference;
    public Integer httpCode;

    public String transactionId;

    public String errorCode;

    public String status;

    public String message;

    public String orderId;

    public String paymentId;

    public Integer retryCount;

    /**
     * Only some fields have getters; the rest are read directly through their public fields.
     */
    public final String getErrorCode() {
        return this.errorCode;
    }

    public final String getPaymentId() {
        return this.paymentId;
    }

    public final void setReference(String str) {
        this.reference = str;
    }

    public final void setTransactionId(String str) {
        this.transactionId = str;
    }

    public final void setErrorCode(String str) {
        this.errorCode = str;
    }

    public final void setStatus(String str) {
        this.status = str;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final void setOrderId(String str) {
        this.orderId = str;
    }

    public final void setPaymentId(String str) {
        this.paymentId = str;
    }

    public final void setRetryCount(Integer num) {
        this.retryCount = num;
    }

    public final void setHttpCode(Integer num) {
        this.httpCode = num;
    }

}
