/*
 * A filter entry: ids, name, category alias and, when built from JSON, the FilterModal of layers
 * that says how to draw it. The JSON constructor reads fid, name, an optional fcid and the layers
 * array, turning each blend string into a DMBlendMode with valueOf. Parceling carries id, fid,
 * name, fcid and categoryAlias but not filterModal, so a Filter that goes through a Bundle or
 * Intent comes back with a null filterModal.
 */
package com.zenronix.android.filtermania2;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenronix.andgfxlib.DMBlendMode;
import com.zenronix.andgfxlib.FilterModal;
import com.zenronix.andgfxlib.LayerModal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Parcelable {
    /**
     * id is set only through setId and the parcel; fid and fcid come from the JSON or the setters.
     */
    private long id, fid, fcid;
    private String name, categoryAlias;
    private FilterModal filterModal;

    public Filter() {

    }

    /**
     * Leaves filterModal null and fcid 0.
     */
    public Filter(String name, long fid) {
        this.name = name;
        this.fid = fid;
    }

    /**
     * fcid is 0 when the filter has none; layers without "alpha" get a null alpha file.
     */
    public Filter(JSONObject jFilter) throws JSONException {
        // fid, name and layers are required: getLong, getString and getJSONArray throw
        // JSONException when the key is missing.
        this.fid = jFilter.getLong("fid");
        this.name = jFilter.getString("name");
        this.fcid = jFilter.optLong("fcid");

        List<LayerModal> layers = new ArrayList<LayerModal>();
        JSONArray jLayers = jFilter.getJSONArray("layers");
        for (int i = 0; i < jLayers.length(); i++) {
            JSONObject jLayer = jLayers.getJSONObject(i);
            LayerModal layer = new LayerModal();
            layer.setRGBFile(jLayer.getString("rgb"));
            // isNull is true for a missing key and for an explicit JSON null alike, so both give a
            // null alpha file.
            layer.setAlphaFile(jLayer.isNull("alpha") ? null : jLayer.getString("alpha"));
            // An unknown blend name throws IllegalArgumentException, which is unchecked and not a
            // JSONException, so callers catching only JSONException do not see it.
            layer.setBlendMode(DMBlendMode.valueOf(jLayer.getString("blend")));
            layers.add(layer);
        }
        // The modal takes the filter's name; its category stays null.
        filterModal = new FilterModal();
        filterModal.name = name;
        filterModal.setLayers(layers);
    }

    /**
     * Reads in the same order writeToParcel writes (id, fid, name, fcid, categoryAlias); a change
     * to one must be made in both.
     */
    public Filter(Parcel source) {
        id = source.readLong();
        fid = source.readLong();
        name = source.readString();
        fcid = source.readLong();
        categoryAlias = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fid);
        dest.writeString(name);
        dest.writeLong(fcid);
        dest.writeString(categoryAlias);
    }

    /**
     * Parcelable needs this creator so that lists of filters can be put in a Bundle, as the
     * selector fragments do.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {

        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }

    };

    public void setId(long id) {
        this.id = id;
    }
    public long getFid() {
        return fid;
    }
    public void setFid(long fid) {
        this.fid = fid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getFcid() {
        return fcid;
    }
    public void setFcid(long fcid) {
        this.fcid = fcid;
    }
    public String getCategoryAlias() {
        return categoryAlias;
    }
    public void setCategoryAlias(String categoryAlias) {
        this.categoryAlias = categoryAlias;
    }
    public FilterModal getFilterModal() {
        return filterModal;
    }
    public void setFilterModal(FilterModal filterModal) {
        this.filterModal = filterModal;
    }
}
