/*
 * Carries a customer's id, email and phone plus a verified flag, and flattens them into an Android
 * Parcel. writeToParcel and the Parcel constructor handle the fields in the same order: id, email,
 * phone, then the flag as one byte. CREATOR rebuilds instances through that constructor.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerInfo implements Parcelable {

    public String customerId;
    public String customerEmail;
    public String customerPhone;

    private boolean verified;

    /**
     * Reads in the order writeToParcel writes; any non-zero flag byte reads back as verified.
     */
    protected CustomerInfo(Parcel in) {
        customerId = in.readString();
        customerEmail = in.readString();
        customerPhone = in.readString();
        verified = in.readByte() != 0;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerEmail);
        dest.writeString(customerPhone);
        // Written last, so it is also the last value the constructor reads.
        dest.writeByte((byte) (verified ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerInfo> CREATOR = new Creator<CustomerInfo>() {
        @Override
        public CustomerInfo createFromParcel(Parcel in) {
            return new CustomerInfo(in);
        }

        @Override
        public CustomerInfo[] newArray(int size) {
            return new CustomerInfo[size];
        }
    };

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public CustomerInfo() {

    }


}
