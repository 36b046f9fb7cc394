/*
 * Describes a customer's name, contact details, address, saved cards and status, and ships them
 * through an Android Parcel. writeToParcel and the protected Parcel constructor walk one shared
 * order: ten strings, the active byte, the typed card list, a three-state verified byte, then
 * remarks. Unlike active, verified is a boxed Boolean, so an unset value survives a round trip as
 * null instead of turning false. The setters and getters only store and return fields and check
 * nothing.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomerProfile extends LabelValuePair {
    private String firstName;
    private String lastName;
    private String city;
    private String state;
    private String postalCode;
    private String phone;
    private String email;
    private String address;
    private String district;
    private String country;
    private boolean active;
    /**
     * Parcelled with writeTypedList, so CardItem must be Parcelable with a CREATOR; a null list is
     * written as a null marker and reads back as null, not empty.
     */
    private ArrayList<CardItem> savedCards;
    /**
     * Null means never set, and the three-state byte keeps that distinct from false across a
     * parcel.
     */
    private Boolean verified;
    private String remarks;


    protected CustomerProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
        district = in.readString();
        country = in.readString();
        active = in.readByte() != 0;
        // The card list has to be read here, between active and verified, because that is where
        // writeToParcel puts it.
        savedCards = in.createTypedArrayList(CardItem.CREATOR);
        // Decodes the byte written by writeToParcel: 0 gives null, 1 gives true, and 2 or any
        // other value gives false.
        byte tmpVerified = in.readByte();
        verified = tmpVerified == 0 ? null : tmpVerified == 1;
        remarks = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeString(country);
        dest.writeByte((byte) (active ? 1 : 0));
        // Each CardItem is written inline through its own writeToParcel, and the reader rebuilds
        // them with CardItem.CREATOR.
        dest.writeTypedList(savedCards);
        // 0 = not set, 1 = true, 2 = false
        dest.writeByte((byte) (verified == null ? 0 : verified ? 1 : 2));
        dest.writeString(remarks);
    }

    public static final Parcelable.Creator<CustomerProfile> CREATOR = new Parcelable.Creator<CustomerProfile>() {
        @Override
        public CustomerProfile createFromParcel(Parcel in) {
            return new CustomerProfile(in);
        }

        @Override
        public CustomerProfile[] newArray(int size) {
            return new CustomerProfile[size];
        }
    };

    public CustomerProfile() {

    }


    public void setCity(String city) {
        this.city = city;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this profile.
     */
    public void setSavedCards(ArrayList<CardItem> savedCards) {
        this.savedCards = savedCards;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }


    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountry() {
        return country;
    }


    //Getters of Customer Profile
    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns null when verified was never set; unboxing that result into a boolean throws
     * NullPointerException.
     */
    public Boolean getVerified() {
        return verified;
    }

    public String getState() {
        return state;
    }


    //Setters of Customer Profile
    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

}
