/*
 * Carries a transaction's payment response as a Parcelable, adding bank reference, status, amount,
 * message and verified and refundable flags to the fields of TransactionResponse. The payment id
 * is redirected: setPaymentId and getPaymentId both use this class's own transactionId field
 * rather than the parent. writeToParcel writes the parent's fields first and then these fields,
 * and the Parcel constructor reads them back in the same order, so the two must always change
 * together.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse2 extends TransactionResponse {

    private String transactionId;
    private String status2;
    private Double amount2;
    private String message;
    private String bankRefNum2;
    private boolean verified;
    private boolean refundable;

    public TransactionResponse2() {
    }


    @Override
    public void setPaymentId(String paymentId) {
        this.transactionId = paymentId;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public String getBankRefNum2() {
        return bankRefNum2;
    }


    public boolean isVerified() {
        return verified;
    }


    public Double getAmount2() {
        return amount2;
    }

    public String getStatus2() {
        return status2;
    }

    public String getMessage() {
        return message;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public void setBankRefNum2(String bankRefNum2) {
        this.bankRefNum2 = bankRefNum2;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setAmount(Double amount2) {
        this.amount2 = amount2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel hands off to the
     * protected Parcel constructor below.
     */
    public static final Parcelable.Creator<TransactionResponse2> CREATOR =
            new Parcelable.Creator<TransactionResponse2>() {
                @Override
                public TransactionResponse2 createFromParcel(Parcel in) {
                    return new TransactionResponse2(in);
                }

                @Override
                public TransactionResponse2[] newArray(int size) {
                    return new TransactionResponse2[size];

                }
            };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.transactionId);
        dest.writeString(this.bankRefNum2);
        dest.writeString(this.status2);
        // writeValue records the value's type along with it, so a null amount comes back as null
        // through readValue in the constructor.
        dest.writeValue(this.amount2);
        dest.writeString(this.message);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.verified ? 1 : 0));
        dest.writeByte((byte) (this.refundable ? 1 : 0));
    }

    protected TransactionResponse2(Parcel in) {
        // The parent's fields must be read first because writeToParcel wrote them first; reading
        // in another order would shift every later value.
        super(in);
        this.transactionId = in.readString();
        this.bankRefNum2 = in.readString();
        this.status2 = in.readString();
        this.amount2 = (Double) in.readValue(Double.class.getClassLoader());
        this.message = in.readString();
        this.verified = in.readByte() != 0;
        this.refundable = in.readByte() != 0;
    }


    @Override
    public String getPaymentId() {
        return this.transactionId;
    }
}
