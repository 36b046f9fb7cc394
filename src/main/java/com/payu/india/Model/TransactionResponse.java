/*
 * Collects the outcome of one transaction (ids, status, mode, amounts, product info, card and user
 * data, and several LineItem lists) and parcels it for passing between Android components.
 * writeToParcel and the protected Parcel constructor must stay in lockstep. Their order differs
 * from the field declaration order, so any edit must follow the write method, not the field list.
 * Nested objects use their own Parcelable code: CardInformation, ItemLists and UserCredentials
 * through writeParcelable, and the LineItem and SplitInfo lists through writeTypedList. Setters
 * and getters store and return references without copying.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionResponse implements Parcelable {

    private String paymentId;
    private String bankRefNum;
    private String status;
    private String mode;
    private String udf1;
    private String udf2;

    /**
     * Primitive, so it defaults to false and has no unset state.
     */
    private boolean success;

    private String description;
    private String productInfo;
    private CardInformation cardDetails;
    private UserCredentials userCredentials;
    private ArrayList<LineItem> lineItems;
    private ArrayList<LineItem> taxItems;
    private ArrayList<LineItem> offerItems;
    private ArrayList<LineItem> refundItems;
    private ArrayList<SplitInfo> splitInfos;
    private ItemLists itemLists;

    /**
     * Doubles travel as raw 8-byte values; for example, 499.5 written here reads back as exactly
     * 499.5.
     */
    private double discountAmount;
    private double amount;

    public TransactionResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the format: description follows bankRefNum, and amount precedes
        // discountAmount.
        dest.writeString(paymentId);
        dest.writeString(bankRefNum);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(mode);
        dest.writeDouble(amount);
        dest.writeDouble(discountAmount);
        dest.writeString(productInfo);
        dest.writeString(udf1);
        dest.writeString(udf2);
        dest.writeByte((byte) (success ? 1 : 0));
        // writeParcelable records the object's class name before its fields; a null object writes
        // a null marker and reads back as null.
        dest.writeParcelable(cardDetails, flags);
        dest.writeTypedList(lineItems);
        dest.writeTypedList(taxItems);
        dest.writeTypedList(offerItems);
        dest.writeTypedList(refundItems);
        // itemLists sits between the typed lists and userCredentials, and the constructor reads it
        // from the same slot.
        dest.writeParcelable(itemLists, flags);
        dest.writeParcelable(userCredentials, flags);
        dest.writeTypedList(splitInfos);
    }

    /**
     * Reading any field out of order shifts every later read, so a mismatch corrupts the rest of
     * the object, not just one field.
     */
    protected TransactionResponse(Parcel in) {
        paymentId = in.readString();
        bankRefNum = in.readString();
        description = in.readString();
        status = in.readString();
        mode = in.readString();
        amount = in.readDouble();
        discountAmount = in.readDouble();
        productInfo = in.readString();
        udf1 = in.readString();
        udf2 = in.readString();
        success = in.readByte() != 0;
        // The class loader resolves the class name that writeParcelable wrote ahead of the object.
        cardDetails = in.readParcelable(CardInformation.class.getClassLoader());
        lineItems = in.createTypedArrayList(LineItem.CREATOR);
        taxItems = in.createTypedArrayList(LineItem.CREATOR);
        offerItems = in.createTypedArrayList(LineItem.CREATOR);
        refundItems = in.createTypedArrayList(LineItem.CREATOR);
        itemLists = in.readParcelable(ItemLists.class.getClassLoader());
        userCredentials = in.readParcelable(UserCredentials.class.getClassLoader());
        // splitInfos is written last, so it is read last; SplitInfo must supply the CREATOR used
        // here.
        splitInfos = in.createTypedArrayList(SplitInfo.CREATOR);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };

    public void setCardDetails(CardInformation cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Stores the caller's list itself; later changes to it show in this response and in what gets
     * parcelled.
     */
    public void setLineItems(ArrayList<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setBankRefNum(String bankRefNum) {
        this.bankRefNum = bankRefNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOfferItems(ArrayList<LineItem> offerItems) {
        this.offerItems = offerItems;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public void setTaxItems(ArrayList<LineItem> taxItems) {
        this.taxItems = taxItems;
    }

    public void setSplitInfos(ArrayList<SplitInfo> splitInfos) {
        this.splitInfos = splitInfos;
    }

    public void setItemLists(ItemLists itemLists) {
        this.itemLists = itemLists;
    }

    public ItemLists getItemLists() {
        return itemLists;
    }

    public ArrayList<LineItem> getRefundItems() {
        return refundItems;
    }

    public CardInformation getCardDetails() {
        return cardDetails;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<LineItem> getLineItems() {
        return lineItems;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getBankRefNum() {
        return bankRefNum;
    }

    public String getStatus() {
        return status;
    }

    public String getMode() {
        return mode;
    }

    public ArrayList<LineItem> getOfferItems() {
        return offerItems;
    }

    public String getUdf1() {
        return udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public ArrayList<LineItem> getTaxItems() {
        return taxItems;
    }

    public ArrayList<SplitInfo> getSplitInfos() {
        return splitInfos;
    }

    public void setRefundItems(ArrayList<LineItem> refundItems) {
        this.refundItems = refundItems;
    }

    public void setDescription(String description){
        this.description = description;
    }
}
