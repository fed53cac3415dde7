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

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("card_number")
    private String cardNumber;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("selected_day")
    private String selectedDay;

    @SerializedName("selected_month")
    private String selectedMonth;

    @SerializedName("selected_year")
    private String selectedYear;

    /**
     * The Graph profile's fields; a birthday "MM/DD/YYYY" also gives the selected day, month and year.
     */
    public DatePickerHelper(String email, String firstName, String lastName, String facebookId, String accessToken,
                            String cardNumber, String birthday) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.facebookId = facebookId;
        this.accessToken = accessToken;
        this.cardNumber = cardNumber;
        this.birthday = birthday;
        String[] parts = birthday == null ? new String[0] : birthday.split("/");
        if (parts.length == 3) {
            selectedMonth = parts[0];
            selectedDay = parts[1];
            selectedYear = parts[2];
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBirthday() {
        return birthday;
    }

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
