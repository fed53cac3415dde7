package com.galberia.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Facebook user kept after a Facebook sign-in: the profile's id, token and email, and the
 * birthday picked for it.
 */
public class DatePickerHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("email")
    private String email;

    @SerializedName("selected_day")
    private String selectedDay;

    @SerializedName("selected_month")
    private String selectedMonth;

    @SerializedName("selected_year")
    private String selectedYear;

    public String getFacebookId() {
        return facebookId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getSelectedDay() {
        return selectedDay;
    }

    public String getSelectedMonth() {
        return selectedMonth;
    }

    public String getSelectedYear() {
        return selectedYear;
    }
}
