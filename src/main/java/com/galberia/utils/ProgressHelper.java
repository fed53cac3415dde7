package com.galberia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one spinner dialog shown while a request runs.
 */
public class ProgressHelper {

    private static ProgressDialog dialog;

    public static void show(Context context, boolean cancelable, boolean indeterminate) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
