package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile (a sign-in service that can't be had here): the one
 * Facebook profile this stand-in signs in as, and the current profile, or none.
 */
public class Profile {

    public static final String ID = "10204";
    public static final String NAME = "Fiona Banks";
    public static final String FIRST_NAME = "Fiona";
    public static final String LAST_NAME = "Banks";
    public static final String EMAIL = "fiona.banks@example.com";
    /** MM/DD/YYYY, as the Graph API gives it. */
    public static final String BIRTHDAY = "04/12/1990";

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }
}
