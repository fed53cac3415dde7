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

    /** How a check-in at this store is validated: AppConstants.image (a receipt photo) or a bar code. */
    @SerializedName("validation_type")
    private String validationType;

    public int getLocationId() {
        return locationId;
    }

    public String getValidationType() {
        return validationType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // for fav
    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String cityName;

    @SerializedName("state")
    private String state;

    @SerializedName("postal_code")
    private String postalCode;

    @SerializedName("country")
    private String country;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * Miles from the member's last position, as text (e.g. "2.4"); null until a position is known.
     */
    private String distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True when the store is one of the signed-in member's saved favourites.
     */
    public boolean isFav() {
        User user = com.galberia.application.GalberiaApplication.getInstance().getCurrentUser();
        return user != null && user.getFavouriteLocations() != null
                && user.getFavouriteLocations().contains(String.valueOf(locationId));
    }
}
