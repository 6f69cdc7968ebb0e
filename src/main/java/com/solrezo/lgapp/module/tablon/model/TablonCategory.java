/*
 * Holds one category parsed from JSON and passes it between components as a Parcelable. Creation
 * from a parcel goes through the no-arg constructor and sets the three fields in the order
 * writeToParcel writes them.
 */
package com.solrezo.lgapp.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrezo.lgapp.constants.BooleanFlags;

import org.json.JSONObject;

/**
 * Category read from JSON. Its parcel form carries the id, name and icon URL.
 */
public final class TablonCategory implements Parcelable, BooleanFlags {

    int categoryId;
    private String name;
    private String urlIcon;

    public TablonCategory(){}

    /**
     * Keys are read strictly, in the order id, name, urlIcon; the first missing or mistyped key
     * throws, the catch swallows it, and that field and all later ones stay unset. E.g. a JSON
     * object without "name" leaves name and urlIcon null with the id set.
     */
    public TablonCategory(JSONObject json){
        try{
            this.categoryId = json.getInt("id");
            this.name = json.getString("name");
            this.urlIcon = json.getString("urlIcon");
        } catch (Exception e){
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void clearCategoryId() {
        // -1 is distinct from the default 0, which a fresh instance has.
        this.categoryId = -1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(urlIcon);
    }

    public static final Parcelable.Creator<TablonCategory> CREATOR = new Parcelable.Creator() {
        @Override
        public TablonCategory createFromParcel(Parcel source) {
            TablonCategory item = new TablonCategory();
            // Same order as writeToParcel: id, then name, then icon URL.
            item.categoryId = source.readInt();
            item.name = source.readString();
            item.urlIcon = source.readString();
            return item;
        }
        @Override
        public TablonCategory[] newArray(int size) {
            return new TablonCategory[size];
        }
    };
}
