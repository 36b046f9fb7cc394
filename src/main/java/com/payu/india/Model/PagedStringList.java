/*
 * Holds a titled list of strings with a page number and a page size, as a Parcelable.
 * writeToParcel writes title, page number, entries and page size in that order, and the parcel
 * constructor reads them in that same order, which is not the field declaration order. A new field
 * must go into the same position in both methods.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PagedStringList implements Parcelable {
    private String title;

    private ArrayList<String> entries;
    private int pageNumber;
    private int pageSize;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.pageNumber);
        dest.writeStringList(this.entries);
        dest.writeInt(this.pageSize);
    }

    public static final Creator<PagedStringList> CREATOR = new Creator<PagedStringList>() {
        @Override
        public PagedStringList createFromParcel(Parcel source) {
            return new PagedStringList(source);
        }

        @Override
        public PagedStringList[] newArray(int size) {
            return new PagedStringList[size];
        }
    };

    public PagedStringList() {
    }

    private PagedStringList(Parcel in) {
        this.title = in.readString();
        this.pageNumber = in.readInt();
        this.entries = in.createStringArrayList();
        this.pageSize = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getEntries() {
        return entries;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }

    /**
     * Takes a boxed Integer that is unboxed into the int field, so passing null throws a
     * NullPointerException. setPageNumber below behaves the same way.
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
}
