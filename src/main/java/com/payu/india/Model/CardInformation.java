/*
 * A Parcelable with no state. writeToParcel adds nothing and the Parcel constructor reads nothing,
 * so an instance comes back from a Parcel as a new empty object. CREATOR is the entry point
 * Android uses to rebuild it.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class CardInformation implements Parcelable {

    public CardInformation() {
    }

    /**
     * Reads nothing, matching writeToParcel. Any field added later must be written and read in the
     * same order in both places.
     */
    protected CardInformation(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardInformation> CREATOR = new Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel in) {
            return new CardInformation(in);
        }

        @Override
        public CardInformation[] newArray(int size) {
            return new CardInformation[size];
        }
    };
}
