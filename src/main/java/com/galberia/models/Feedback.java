package com.galberia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a feedback that was created or updated.
 */
public class Feedback {

    @SerializedName("id")
    private String createFeedbackId;

    public String getCreateFeedbackId() {
        return createFeedbackId;
    }
}
