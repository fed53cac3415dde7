package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A notification for the user: a news item, unread while it has no read time.
 */
public class UserNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("read_at")
    private String readAt;

    public String getReadAt() {
        return readAt;
    }
}
