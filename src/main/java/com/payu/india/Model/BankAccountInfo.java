/*
 * Holds an account holder's name, contact, address, pan number and verified and active flags, and
 * carries them between Android components as a Parcelable. writeToParcel writes nine strings, two
 * boolean bytes and then remarks. The private Parcel constructor, reached only through CREATOR,
 * reads them back in exactly that order. The two methods must change together, or every later
 * field is read from the wrong slot.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankAccountInfo extends LabelValuePair{
    private String name;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String panNumber;
    private boolean verified;
    private boolean active;
    private String remarks;

    public BankAccountInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeString(panNumber);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(remarks);
    }

    /**
     * Must mirror writeToParcel field for field; for example, reading email before name would swap
     * the two values.
     */
    private BankAccountInfo(Parcel in) {
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        panNumber = in.readString();
        verified = in.readByte() != 0;
        active = in.readByte() != 0;
        remarks = in.readString();
    }

    public static final Parcelable.Creator<BankAccountInfo> CREATOR = new Parcelable.Creator<BankAccountInfo>() {
        @Override
        public BankAccountInfo createFromParcel(Parcel in) {
            return new BankAccountInfo(in);
        }

        @Override
        public BankAccountInfo[] newArray(int size) {
            return new BankAccountInfo[size];
        }
    };

    public String getPanNumber() {
        return panNumber;
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns 0 because the parcel holds only strings and bytes, not file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Takes a boxed Boolean but stores a primitive, so a null argument throws NullPointerException
     * when it is unboxed.
     */
    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
