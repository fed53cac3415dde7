package com.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Stand-in for a small dialog library's button listener (not served): the button closes the
 * dialog and the screen that showed it.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public DialogButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
