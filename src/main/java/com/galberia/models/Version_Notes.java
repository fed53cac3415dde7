package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.VersionNotesRequest;
import com.google.gson.annotations.SerializedName;

/**
 * What the server says of the newest app version: its note, whether it must be installed, and how
 * to tell the user ("popup" or a notification).
 */
public class Version_Notes {

    @SerializedName("version_note")
    private String versionNote;

    @SerializedName("force_upgrade")
    private boolean forceUpgrade;

    @SerializedName("notification_style")
    private String notificationStyle;

    public static VersionNotesRequest<Version_Notes> getServerVersion(Context context, Response.Listener<Version_Notes> listener,
                                                                      Response.ErrorListener errorListener) {
        VersionNotesRequest<Version_Notes> request = new VersionNotesRequest<Version_Notes>(context, Version_Notes.class,
                listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        VolleyQueue.getQueue().add(request);
        return request;
    }

    public String getVersionNote() {
        return versionNote;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public String getNotificationStyle() {
        return notificationStyle;
    }
}
