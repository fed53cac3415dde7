package com.galberia.contentprovider;

import android.content.Context;

/**
 * The names of the admin provider: the URI of the server URL, under the app's own authority, and
 * the columns of the row a query answers.
 */
public class AdminUrlHelper {

    /** The row's id and the server URL in base64, under the name an update sends it by. */
    public static String[] columns = {"_id", "CONTENT_SERVER"};

    private final Context context;

    public AdminUrlHelper(Context context) {
        this.context = context;
    }

    public String getAdminUrl() {
        return "content://" + context.getPackageName() + ".admin/server_url";
    }
}
