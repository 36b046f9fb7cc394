/*
 * Carries nothing through a Parcel. No bytes are written or read, so CREATOR rebuilds each
 * parcelled SplitInfo as a new empty instance, and arrays come back with null slots.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the payment models; it carries no fields of its own yet.
 */
public class SplitInfo implements Parcelable {

    public SplitInfo() {
    }

    /**
     * Kept in step with writeToParcel. Added fields need matching reads here, in write order.
     */
    protected SplitInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SplitInfo> CREATOR = new Creator<SplitInfo>() {
        @Override
        public SplitInfo createFromParcel(Parcel in) {
            return new SplitInfo(in);
        }

        @Override
        public SplitInfo[] newArray(int size) {
            return new SplitInfo[size];
        }
    };
}
