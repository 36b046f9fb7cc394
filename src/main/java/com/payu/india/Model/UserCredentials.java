/*
 * Round-trips through a Parcel without data. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so CREATOR returns a fresh empty UserCredentials, and newArray an
 * array of nulls.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class UserCredentials implements Parcelable {

    public UserCredentials() {
    }

    /**
     * Must read back exactly what writeToParcel writes, in the same order. Both are empty now.
     */
    protected UserCredentials(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserCredentials> CREATOR = new Creator<UserCredentials>() {
        @Override
        public UserCredentials createFromParcel(Parcel in) {
            return new UserCredentials(in);
        }

        @Override
        public UserCredentials[] newArray(int size) {
            return new UserCredentials[size];
        }
    };
}
