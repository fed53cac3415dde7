package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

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

    // for the store locator
    @SerializedName("phone_number")
    private String phoneNumber;

    /** Free tags of the store, e.g. "Wifi, Uber", that turn on its badges and ride button. */
    @SerializedName("store_tags")
    private String storeTags;

    @SerializedName("location_extra")
    private LocationExtra locationExtra;

    /**
     * The store's opening hours, one entry a day.
     */
    public static class LocationExtra implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("store_timings")
        private ArrayList<StoreTiming> arrStoreTiming = new ArrayList<StoreTiming>();

        public ArrayList<StoreTiming> getArrStoreTiming() {
            return arrStoreTiming;
        }
    }

    /**
     * One day's hours: the end time is written with its dash (e.g. "- 9 PM").
     */
    public static class StoreTiming implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("day")
        private String day;

        @SerializedName("start_time")
        private String startTime;

        @SerializedName("end_time")
        private String endTime;

        public String getDay() {
            return day;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStoreTags() {
        return storeTags;
    }

    public LocationExtra getLocationExtra() {
        return locationExtra;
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
