package com.galberia.background;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns the server's JSON into models.
 */
public class MessageFormatter {

    public static User parseUser(String json) {
        return new Gson().fromJson(json, User.class);
    }

    /** The user's check-ins, a JSON array. */
    public static ArrayList<CheckinDetails> parseCheckins(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<CheckinDetails>>() {
        }.getType());
    }

    /** Users, a JSON array. */
    public static ArrayList<User> parseUsers(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    /**
     * Marks the signed-in user's favourite stores among the card's locations.
     */
    public static ArrayList<BusinessLocation> updateBusinessLocation(ArrayList<BusinessLocation> locations) {
        User user = GalberiaApplication.getInstance().getCurrentUser();
        java.util.List<String> favourites = user == null ? null : user.getFavouriteLocations();
        for (BusinessLocation location : locations) {
            location.setSelected(favourites != null && favourites.contains(String.valueOf(location.getLocationId())));
        }
        return locations;
    }
}
