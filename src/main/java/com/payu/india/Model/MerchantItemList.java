/*
 * Holds a merchant name, a currency and a list of line items as a Parcelable, so the whole list
 * can be handed between Android components. Both serialization paths handle name, currency and
 * items in that order. The items are rebuilt through LineItem's CREATOR. Of the three fields, only
 * the items have a getter here.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MerchantItemList implements Parcelable {
    private String merchantName;
    private String currency;
    private ArrayList<LineItem> items;


    protected MerchantItemList(Parcel in) {
        this.merchantName = in.readString();
        this.currency = in.readString();
        this.items = in.createTypedArrayList(LineItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.merchantName);
        dest.writeString(this.currency);
        dest.writeTypedList(this.items);
    }

    public static final Creator<MerchantItemList> CREATOR = new Creator<MerchantItemList>() {
        @Override
        public MerchantItemList createFromParcel(Parcel source) {
            return new MerchantItemList(source);
        }

        @Override
        public MerchantItemList[] newArray(int size) {
            return new MerchantItemList[size];
        }
    };

    /**
     * Returns the stored list reference itself, so a caller that changes it also changes this
     * object's items.
     */
    public ArrayList<LineItem> getItems() {
        return items;
    }

    public MerchantItemList() {
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setItems(ArrayList<LineItem> items) {
        this.items = items;
    }
}
