package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One store of the business.
 */
public class BusinessLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("location_id")
    private int locationId;

    @SerializedName("name")
    private String name;

    private boolean selected;

    public int getLocationId() {
        return locationId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
