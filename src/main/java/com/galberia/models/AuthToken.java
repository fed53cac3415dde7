package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The session token object of a signed-in user.
 */
public class AuthToken implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
