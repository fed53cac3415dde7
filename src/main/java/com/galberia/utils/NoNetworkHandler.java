package com.galberia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galberia.R;

import java.util.WeakHashMap;

/**
 * Shows the "no internet connection" message over a screen, at most one per screen.
 */
public class NoNetworkHandler {

    private static final WeakHashMap<Activity, AlertDialog> dialogs = new WeakHashMap<>();

    public static void show(final Activity activity) {
        AlertDialog dialog = dialogs.get(activity);
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.internet_connection_failed))
                .setPositiveButton(activity.getString(R.string.ok), null).create();
        final AlertDialog shown = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialogs.get(activity) == shown) {
                    dialogs.remove(activity);
                }
            }
        });
        dialogs.put(activity, dialog);
        dialog.show();
    }

    public static void dismiss(Activity activity) {
        AlertDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
