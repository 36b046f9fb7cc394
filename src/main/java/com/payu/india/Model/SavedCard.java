/*
 * Parcels as nothing. writeToParcel contributes no bytes and the Parcel constructor reads none, so
 * CREATOR hands back a new, empty SavedCard for each parcelled one.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class SavedCard implements Parcelable {

    public SavedCard() {
    }

    /**
     * Mirrors writeToParcel. Fields added later must be read here in the order they are written.
     */
    protected SavedCard(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SavedCard> CREATOR = new Creator<SavedCard>() {
        @Override
        public SavedCard createFromParcel(Parcel in) {
            return new SavedCard(in);
        }

        @Override
        public SavedCard[] newArray(int size) {
            return new SavedCard[size];
        }
    };
}
