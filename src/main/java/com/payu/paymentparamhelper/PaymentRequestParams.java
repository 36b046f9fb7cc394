/*
 * A plain mutable holder of one payment's values, read through getters by
 * PaymentPostParamsBuilder. Only the udf fields start non-null. The setters accept null or empty
 * values without checks and leave validation to the builder.
 */
package com.payu.paymentparamhelper;

/**
 * The merchant's payment params, from which the hash strings and the payment post data are built.
 */
public class PaymentRequestParams {
    /**
     * Required by the builder: null or empty gives error 102.
     */
    private String key;
    /**
     * txnId, amount, productInfo, firstName and email must be non-empty. Otherwise the builder
     * returns 103 naming the first missing one, e.g. "txnid cannot be null or empty".
     */
    private String txnId;
    private String amount;
    private String productInfo;
    private String firstName;
    private String email;
    private String phone;
    // An unset udf is empty, as the gateway hashes a field it is not sent.
    private String udf1 = "";
    private String udf2 = "";
    private String udf3 = "";
    private String udf4 = "";
    private String udf5 = "";
    /**
     * Sent as splitRequest only when non-null; its content is not checked.
     */
    private String splitPaymentDetails;
    private String cardBin;
    /**
     * Computed by the merchant and sent as the hash field; the builder requires it.
     */
    private String hash;
    private SiParams siParams;
    /**
     * cardNumber, expiryMonth, expiryYear and cvv must all be non-empty. Otherwise the builder
     * returns 101 after the key check, before any other field is checked.
     */
    private String cardNumber;
    private String expiryMonth;
    private String expiryYear;
    private String cvv;
    /**
     * Sent as threeDSVersion only when non-null.
     */
    private String threeDSVersion;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    /**
     * A string, sent URL-encoded exactly as given, e.g. "10.00"; no numeric check is made.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUdf1() {
        return udf1;
    }

    /**
     * Setting null drops udf1 from the post data, while an empty string keeps it as "udf1=".
     */
    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public String getSplitPaymentDetails() {
        return splitPaymentDetails;
    }

    public void setSplitPaymentDetails(String splitPaymentDetails) {
        this.splitPaymentDetails = splitPaymentDetails;
    }

    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public SiParams getSiParams() {
        return siParams;
    }

    public void setSiParams(SiParams siParams) {
        this.siParams = siParams;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        // Stored as given; the builder URL-encodes it into ccnum.
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getThreeDSVersion() {
        return threeDSVersion;
    }

    public void setThreeDSVersion(String threeDSVersion) {
        this.threeDSVersion = threeDSVersion;
    }
}
