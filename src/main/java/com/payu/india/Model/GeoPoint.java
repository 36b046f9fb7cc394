/*
 * Holds an address with latitude and longitude as a Parcelable, so it can be passed in Intents or
 * Bundles. writeToParcel and the protected parcel constructor handle address, latitude and
 * longitude in the same order. DetailedGeoPoint calls that constructor before it reads its own
 * extra fields.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {
    private String address;
    private double latitude;
    private double longitude;

    public GeoPoint() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Protected so subclasses can chain to it; reading stops after longitude, leaving the parcel
     * positioned for the subclass's own fields.
     */
    protected GeoPoint(Parcel in) {
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Rebuilds only a plain GeoPoint, which is why a subclass needs its own CREATOR to restore its
     * extra fields.
     */
    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel source) {
            return new GeoPoint(source);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
