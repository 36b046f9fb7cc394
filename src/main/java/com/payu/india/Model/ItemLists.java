/*
 * Groups two LineItem lists, primary and secondary, and parcels them for passing between Android
 * components. writeToParcel writes primary and then secondary as typed lists, and the protected
 * constructor reads them back in that order using LineItem.CREATOR.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemLists implements Parcelable {
    private ArrayList<LineItem> primaryItems;
    private ArrayList<LineItem> secondaryItems;

    public ItemLists() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: swapping these writes without swapping the reads would exchange the two
        // lists on the receiving side.
        dest.writeTypedList(primaryItems);
        dest.writeTypedList(secondaryItems);
    }

    protected ItemLists(Parcel in) {
        // A list that was null when written comes back null here, not as an empty list.
        primaryItems = in.createTypedArrayList(LineItem.CREATOR);
        secondaryItems = in.createTypedArrayList(LineItem.CREATOR);
    }

    public static final Creator<ItemLists> CREATOR = new Creator<ItemLists>() {
        @Override
        public ItemLists createFromParcel(Parcel in) {
            return new ItemLists(in);
        }

        @Override
        public ItemLists[] newArray(int size) {
            return new ItemLists[size];
        }
    };

    public ArrayList<LineItem> getPrimaryItems() {
        return primaryItems;
    }

    public ArrayList<LineItem> getSecondaryItems() {
        return secondaryItems;
    }

    public void setPrimaryItems(ArrayList<LineItem> primaryItems) {
        this.primaryItems = primaryItems;
    }

    public void setSecondaryItems(ArrayList<LineItem> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }
}
