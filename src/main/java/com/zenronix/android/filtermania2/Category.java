/*
 * Models one filter category that can be built from a JSON object, built from explicit values, or
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order, so a field added to one must be added to the
 * other at the same position. The other fields are plain getters and setters. The alias returned
 * by toString also names the category's package, icon and preview files and URLs in HelperFiles
 * and HelperUrl.
 */
package com.zenronix.android.filtermania2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    private String alias;
    private String name;
    /**
     * fcid comes from the JSON "fcid" key. id is separate and is set only through setId or by
     * unparcelling, so it stays 0 for categories built by the other constructors.
     */
    private long fcid, id;
    private boolean isLocal, blackList;
    private ArrayList<Filter> mFilters;

    /**
     * Stored as a primitive but exposed as a boxed Long, so it reads as 0 until setLength is
     * called.
     */
    private long length;


    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    private boolean free;

    private boolean available;





    private boolean bought;

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Leaves id at 0, the filter list null and blackList false; bought is explicitly reset to
     * false.
     */
    public Category(long fcid, String alias, String name, boolean isLocal, boolean available, boolean free) {
        this.fcid = fcid;
        this.alias = alias;
        this.name = name;
        this.isLocal = isLocal;
        this.available = available;
        this.free = free;
        bought = false;
    }

    /**
     * The keys "fcid", "alias", "name" and "free" are required; a missing or mistyped key throws
     * JSONException. id, length, blackList and bought keep their defaults, and the filter list
     * stays null.
     */
    public Category(JSONObject jCategory, boolean isLocal, boolean isAvailable) throws JSONException {
        this.fcid = jCategory.getLong("fcid");
        this.alias = jCategory.getString("alias");
        this.name = jCategory.getString("name");
        this.free = jCategory.getBoolean("free");
        this.isLocal = isLocal;
        available = isAvailable;

    }

    /**
     * Leaves every field at its Java default, so alias and name are null and getmFilters returns
     * null until setmFilters is called.
     */
    public Category() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fcid);
        dest.writeString(alias);
        dest.writeString(name);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeList(mFilters);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeLong(length);
        dest.writeByte((byte) (blackList ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeByte((byte) (bought ? 1 : 0));
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }

    };
    /**
     * Fields are read in exactly the order writeToParcel wrote them. Reordering either side shifts
     * every later value into the wrong field.
     */
    public Category(Parcel source) {
        id = source.readLong();
        fcid = source.readLong();
        alias = source.readString();
        name = source.readString();
        isLocal = source.readByte() != 0;
        // A fresh list is always created before readList fills it, so an unparcelled category
        // never has a null filter list.
        mFilters = new ArrayList<Filter>();
        source.readList(mFilters, Filter.class.getClassLoader());
        available = source.readByte() != 0;
        length = source.readLong();
        blackList = source.readByte() != 0;
        free = source.readByte() != 0;
        bought = source.readByte() != 0;
    }

    public long getFcid() {
        return fcid;
    }
    public void setFcid(long fcid) {
        this.fcid = fcid;
    }
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Override
    public String toString() {
        return this.alias;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public boolean isLocal() {
        return isLocal;
    }
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
    /**
     * Returns the field itself, not a copy, so callers that modify the list also change this
     * category.
     */
    public ArrayList<Filter> getmFilters() {
        return mFilters;
    }
    public void setmFilters(ArrayList<Filter> mFilters) {
        this.mFilters = mFilters;
    }

    public boolean isAvailable() {
        return available;
    }
    public void setAvailable(boolean available) {
        this.available = available;
    }
    public Long getLength() {
        return length;
    }
    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setLength(Long length) {
        this.length = length;
    }
    public boolean isBlackList() {
        return blackList;
    }
    public void setBlackList(boolean blackList) {
        this.blackList = blackList;
    }
}
