package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class CardItem implements Parcelable {

    public CardItem() {
    }

    /**
     * Reads nothing, as writeToParcel writes nothing. New fields must be read here in the order
     * they are written.
     */
    protected CardItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
