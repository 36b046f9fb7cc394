/*
 * Carries a label, a value and an optional timestamp in milliseconds as a Parcelable. The
 * timestamp is a boxed Long so that its absence can survive a round trip. Field order in
 * writeToParcel and the private parcel constructor must match.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelValuePair implements Parcelable {
    private String label;
    private String value;
    private Long timestampMillis;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.value);
        // writeValue is used instead of writeLong because writeLong cannot take null. writeValue
        // stores a type tag, and readValue uses it to return either null or the Long.
        dest.writeValue(this.timestampMillis);
    }

    public static final Creator<LabelValuePair> CREATOR = new Creator<LabelValuePair>() {
        @Override
        public LabelValuePair createFromParcel(Parcel source) {
            return new LabelValuePair(source);
        }

        @Override
        public LabelValuePair[] newArray(int size) {
            return new LabelValuePair[size];
        }
    };

    public LabelValuePair() {
    }

    /**
     * Private, so an instance is built from a parcel only through CREATOR.
     */
    private LabelValuePair(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
        this.timestampMillis = (Long) in.readValue(Long.class.getClassLoader());
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public Long getTimestampMillis() {
        return timestampMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestampMillis(Long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }
}
