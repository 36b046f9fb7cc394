/*
 * Groups a list of primary items and a list of saved cards into one Parcelable value. Both lists
 * are written as typed lists and rebuilt through each element class's CREATOR, primary items first
 * and secondary items second.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemGroups implements Parcelable {
    private ArrayList<PrimaryItem> primaryItems;
    private ArrayList<SavedCard> secondaryItems;

    public ItemGroups() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null, so an unset group comes back
        // as null, not as an empty list.
        dest.writeTypedList(this.primaryItems);
        dest.writeTypedList(this.secondaryItems);
    }

    protected ItemGroups(Parcel in) {
        this.primaryItems = in.createTypedArrayList(PrimaryItem.CREATOR);
        this.secondaryItems = in.createTypedArrayList(SavedCard.CREATOR);
    }

    public static final Creator<ItemGroups> CREATOR = new Creator<ItemGroups>() {
        @Override
        public ItemGroups createFromParcel(Parcel source) {
            return new ItemGroups(source);
        }

        @Override
        public ItemGroups[] newArray(int size) {
            return new ItemGroups[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
