/*
 * Building model with coordinates, address, distance and an optional nested store reference,
 * indexed for pinyin sorting by its name. Ids and coordinates are stored as strings and converted
 * on read through Tool.parseInt and Tool.parseDouble, while the int setters write them back as
 * decimal strings.
 */
package com.oblafen.mengma.driver.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblafen.mengma.common.view.PinyinSortInfo;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;

public class OfflineBuildingInfo extends PinyinSortInfo implements Parcelable {
    public String id;
    public String name;
    public String latitude;
    public String longitude;
    public String pid;
    public String addr; // 地址
    public String distance; // 距离
    public Store store;

    /**
     * Inner (non-static) class, so each Store belongs to an enclosing OfflineBuildingInfo.
     * setStoreId creates one when needed.
     */
    public class Store {
        public String id;
    }

    public OfflineBuildingInfo() {
    }

    public OfflineBuildingInfo(String id, String name, String latitude, String longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return Tool.parseInt(id);
    }

    public void setId(int id) {
        this.id = "" + id;
    }

    public double getLatitude() {
        return Tool.parseDouble(latitude);
    }

    public double getLongitude() {
        return Tool.parseDouble(longitude);
    }

    /**
     * Returns 0 when no store is attached; otherwise returns Tool.parseInt of the store's id.
     */
    public int getStoreId() {
        return store != null ? Tool.parseInt(store.id) : 0;
    }

    /**
     * Creates the store lazily, so setStoreId(12) stores "12" and a following getStoreId reads it
     * back.
     */
    public void setStoreId(int store_id) {
        if (store == null) {
            store = new Store();
        }
        store.id = "" + store_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Supplies the name as the index text used by PinyinSortInfo.
     */
    @Override
    public String getIndexName() {
        return name;
    }

    /**
     * Named ArrayList subtype with no added behaviour.
     */
    public static class list extends ArrayList<OfflineBuildingInfo> {
    }

    /**
     * Sets id, name and any store id to empty strings. Coordinates, pid, address and distance are
     * left unchanged.
     */
    public void clear() {
        id = "";
        name = "";
        if (store != null) {
            store.id = "";
        }
    }
}
