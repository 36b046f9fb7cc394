/*
 * Plain holder for one 3DS API reply. It carries transaction, order and payment ids, the HTTP
 * code, status, error code, message and retry count, and the card attributes from a bin lookup.
 * Every field is public and mutable, and each setter only assigns its argument, so a caller may
 * fill it either way. Nothing validates or defaults a value, so any field left unset stays null.
 * Only the error code, payment id and message version have getters; other fields are read
 * directly. The flag-like card attributes mix String and Integer types, so check a field's type
 * before comparing it.
 */
package com.payu.threedsbase.data.apiResponse;

public final class ThreeDsApiResponse {
    public String reference;
    /**
     * Boxed Integer rather than int, so an unset code is null instead of 0.
     */
    public Integer httpCode;

    public String transactionId;

    public String errorCode;

    public String status;

    public String message;

    public String orderId;

    public String paymentId;

    public Integer retryCount;

    // The card's details from the Bin Info API.
    public String cardType;
    public String isDomestic;
    public String isAtmPinCard;
    public String issuingBank;
    public String bin;
    public String category;
    public Integer isOtpOnTheFly;
    public Integer isSiSupported;
    public String messageVersion;

    public final String getErrorCode() {
        return this.errorCode;
    }

    public final String getPaymentId() {
        return this.paymentId;
    }

    public final String getMessageVersion() {
        return this.messageVersion;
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

    public final void setCardType(String str) {
        this.cardType = str;
    }

    public final void setIsDomestic(String str) {
        this.isDomestic = str;
    }

    public final void setIsAtmPinCard(String str) {
        this.isAtmPinCard = str;
    }

    public final void setIssuingBank(String str) {
        this.issuingBank = str;
    }

    public final void setBin(String str) {
        this.bin = str;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final void setIsOtpOnTheFly(Integer num) {
        this.isOtpOnTheFly = num;
    }

    public final void setIsSiSupported(Integer num) {
        this.isSiSupported = num;
    }

    public final void setMessageVersion(String str) {
        this.messageVersion = str;
    }
}
