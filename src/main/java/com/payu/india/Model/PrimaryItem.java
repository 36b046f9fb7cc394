/*
 * Holds no state across parcelling. writeToParcel writes no bytes and the Parcel constructor
 * consumes none, so unparcelling through CREATOR always yields a fresh empty PrimaryItem.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class PrimaryItem implements Parcelable {

    public PrimaryItem() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. Both are empty now.
     */
    protected PrimaryItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrimaryItem> CREATOR = new Creator<PrimaryItem>() {
        @Override
        public PrimaryItem createFromParcel(Parcel in) {
            return new PrimaryItem(in);
        }

        @Override
        public PrimaryItem[] newArray(int size) {
            return new PrimaryItem[size];
        }
    };
}
