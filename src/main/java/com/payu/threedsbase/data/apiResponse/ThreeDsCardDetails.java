/*
 * Mutable holder for one card. It keeps entry data (expiry, CVV, name, number), display data
 * (label, hint, code, category, token, logo URL) and the 3DS values, such as CAVV, ECI,
 * transaction ids, statuses and ACS fields. All fields are public Strings that start null. The
 * setters assign without checks or formatting, so whatever text a caller passes is stored as is.
 * Getters exist only for expiry, card number, CVV, label and hint; other fields must be read
 * directly. No field is derived from another, so a caller filling the 3DS values must set each one
 * it needs.
 */
package com.payu.threedsbase.data.apiResponse;

public final class ThreeDsCardDetails {
    /**
     * Kept as the caller's text; no format is enforced here.
     */
    public String expiry;

    public String cvv;

    public String name;

    public String cardNumber;

    public String label;

    public String hint;

    public String code;

    public String category;

    public String token;

    public String logoUrl;

    // The 3DS values from the payment reply.
    public String cavv;
    public String eci;
    public String threeDSTransID;
    public String threeDSTransStatus;
    public String threeDSVersion;
    public String threeDSTransStatusReason;
    public String threeDSServerTransID;
    public String acsSignedContent;
    public String acsReferenceNumber;
    public String acsTransID;

    public final String getExpiry() {
        return this.expiry;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final String getCvv() {
        return this.cvv;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getHint() {
        return this.hint;
    }

    public final void setExpiry(String str) {
        this.expiry = str;
    }

    public final void setCardNumber(String str) {
        this.cardNumber = str;
    }

    public final void setCvv(String str) {
        this.cvv = str;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final void setHint(String str) {
        this.hint = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setLogoUrl(String str) {
        this.logoUrl = str;
    }

    public final void setCavv(String str) {
        this.cavv = str;
    }

    public final void setEci(String str) {
        this.eci = str;
    }

    public final void setThreeDSTransID(String str) {
        this.threeDSTransID = str;
    }

    public final void setThreeDSTransStatus(String str) {
        this.threeDSTransStatus = str;
    }

    public final void setThreeDSVersion(String str) {
        this.threeDSVersion = str;
    }

    public final void setThreeDSTransStatusReason(String str) {
        this.threeDSTransStatusReason = str;
    }

    public final void setThreeDSServerTransID(String str) {
        this.threeDSServerTransID = str;
    }

    public final void setAcsSignedContent(String str) {
        this.acsSignedContent = str;
    }

    public final void setAcsReferenceNumber(String str) {
        this.acsReferenceNumber = str;
    }

    public final void setAcsTransID(String str) {
        this.acsTransID = str;
    }
}
