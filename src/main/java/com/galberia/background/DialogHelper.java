package com.galberia.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.utils.AppUtils;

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
        showDialog(title, message, showCancel, null, null, callback);
    }

    /**
     * A message with an OK button that only closes it.
     */
    public void showMessage(String message) {
        showAlert(message, null);
    }

    public void showAlert(String message, String title) {
        AppUtils.showAlert(activity, title, message);
    }

    // for home
    /**
     * As the dialog above, with the buttons' own words; an empty word keeps the default one.
     */
    public void showDialog(final String title, String message, boolean showCancel, String positiveText, String negativeText,
                           final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(positiveText) ? activity.getString(R.string.ok) : positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onConfirm(title);
                            }
                        });
        if (showCancel) {
            builder.setNegativeButton(TextUtils.isEmpty(negativeText) ? activity.getString(R.string.str_Cancel) : negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onCancel();
                        }
                    });
        }
        builder.show();
    }
}
