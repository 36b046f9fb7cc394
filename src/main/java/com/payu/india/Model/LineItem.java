package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class LineItem implements Parcelable {

    public LineItem() {
    }

    /**
     * Reads nothing, as writeToParcel writes nothing. New fields must be read here in the order
     * they are written.
     */
    protected LineItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
