package com.galberia.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galberia.R;

/**
 * A message dialog whose buttons report to a DialogCallback.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onCancel();

        void onConfirm(String title);
    }

    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * With showCancel the dialog also has a Cancel button.
     */
    public void showDialog(final String title, String message, boolean showCancel, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(title);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(activity.getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        builder.show();
    }

    /**
     * A message with an OK button that only closes it.
     */
    public void showMessage(String message) {
        showAlert(message, null);
    }

    public void showAlert(String message, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null).show();
    }

    // for gift
    /**
     * As showDialog, with the texts of its buttons given.
     */
    public void showDialog(final String title, String message, boolean showCancel, String confirmText, String cancelText,
                           final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(title);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        builder.show();
    }
}
