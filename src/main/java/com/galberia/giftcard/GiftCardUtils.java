/*
 * Helpers for the gift-card screens: JSON validity checks, modal alert dialogs, matching an email
 * against the signed-in user, a per-user passcode lockout check backed by stored preferences, and
 * amount formatting.
 */
package com.galberia.giftcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.background.PreferenceStore;
import com.galberia.models.User;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardUtils {

    public static String passcodeInvalidCountKey = "SHARED_PREF_PASSCODE_INVALID_COUNT";
    public static String passcodeInvalidTimeKey = "SHARED_PREF_PASSCODE_INVALID_TIME";
    public static String fromGiftCardKey = "KEY_FROM_GIFTCARD";

    /**
     * Accepts text that parses as either a JSON object or a JSON array; a bare scalar such as 5
     * returns false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException jsonObjectException) {
            try {
                new JSONArray(json);
            } catch (JSONException jsonArrayException) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pressing OK dismisses the dialog and then finishes the activity.
     */
    public static void showErrorDialog(final Activity activity, String message) {
        showAlertDialog(activity, activity.getResources().getString(R.string.str_Error), message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                activity.finish();
            }
        });
    }

    /**
     * show alert dialog
     *
     * @param activity
     */
    public static void showAlertDialog(final Activity activity, String title, String message,
                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // A null listener is replaced by one that only dismisses the dialog.
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        // Consuming every key event, Back included, together with setCancelable(false) means the
        // OK button is the only way to close the dialog.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), onClickListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Check if current user email id is the same as the given email id
     *
     * @param emailId
     */
    public static boolean isCurrentUserEmail(String emailId) {
        boolean isSameEmail = false;
        User currentUser = GalberiaApplication.getInstance().getCurrentUser();
        String userEmail = "";
        if (currentUser != null) {
            userEmail = currentUser.getEmailId();
            // An account whose primary email contains the configured Facebook domain is compared
            // by its secondary email instead; the match ignores case, and with no current user the
            // stored value stays empty.
            if (userEmail.contains(GalberiaApplication.getInstance().getString(R.string.facebook_email_domain))) {
                userEmail = currentUser.getSecondaryEmail();
            }
        }

        if (userEmail.equalsIgnoreCase(emailId)) {
            isSameEmail = true;
        }
        return isSameEmail;
    }

    /**
     * Checking to device blocked for enter passcode
     *
     * @return true if device blocked, else false
     */
    public static boolean isPasscodeBlocked(Activity activity) {
        PreferenceStore preference = GalberiaApplication.getInstance().getPreferences();
        int blockingTime = GalberiaApplication.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.blocking_time_in_minute);
        int blockingAttempt = GalberiaApplication.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.blocking_attempt);
        int totalDiff;
        // Times are whole minutes since the epoch, and both stored values are keyed by user id, so
        // a current user must be set.
        int currentTime = (int) (new Date().getTime() / 60000);
        int invalidAttempt = preference.getInt(passcodeInvalidCountKey + "_"
                + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        int previousTime = preference.getInt(passcodeInvalidTimeKey + "_"
                + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        // Blocking applies only within blockingTime minutes of the recorded failure. Example:
        // failure at minute 1000, now 1003, window 5: if attempts have reached the limit, a dialog
        // reports 2 minutes left and true is returned; below the limit, false is returned with the
        // counters untouched.
        if (previousTime != 0) {
            totalDiff = currentTime - previousTime;
            if (totalDiff < blockingTime) {
                if (invalidAttempt >= blockingAttempt) {
                    new DialogHelper(activity).showAlert(activity.getString(R.string.str_blocking_msg,
                            blockingTime - totalDiff), activity.getString(R.string.str_passcode_title));
                    return true;
                } else {
                    return false;
                }
            }
        }
        // With no recorded failure, or once the window has passed, both the failure time and the
        // count are reset to 0 before reporting not blocked.
        preference.put(passcodeInvalidTimeKey + "_"
                + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        preference.put(passcodeInvalidCountKey + "_"
                + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        return false;
    }

    public static String formatAmount(float amount) {
        // Two decimals with a US dot separator; a whole amount drops its ".00", so 12.0 gives "12"
        // while 12.5 stays "12.50".
        String balance = String.format(Locale.US, "%.2f", amount);
        if (balance.contains(".00")) {
            balance = balance.replace(".00", "");
        }
        return balance;
    }
}
