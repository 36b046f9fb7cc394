/*
 * Extends a parcelable geographic point with a city name and an accuracy value, so both can travel
 * through Android parcels. The extra fields are appended after whatever the parent writes, and the
 * parcel constructor reads them back from that same position.
 */
package com.payu.india.Model;

import android.os.Parcel;

public class DetailedGeoPoint extends GeoPoint {

    private String city;
    private double accuracy;

    public DetailedGeoPoint() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first because the parcel constructor calls super(in)
        // before reading city and accuracy; swapping these steps would misalign every read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.city);
        dest.writeDouble(this.accuracy);
    }

    protected DetailedGeoPoint(Parcel in) {
        super(in);
        this.city = in.readString();
        this.accuracy = in.readDouble();
    }

    public static final Creator<DetailedGeoPoint> CREATOR = new Creator<DetailedGeoPoint>() {
        @Override
        public DetailedGeoPoint createFromParcel(Parcel source) {
            return new DetailedGeoPoint(source);
        }

        @Override
        public DetailedGeoPoint[] newArray(int size) {
            return new DetailedGeoPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public double getAccuracy() {
        return accuracy;
    }


    public void setCity(String city) {
        this.city = city;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }


}
