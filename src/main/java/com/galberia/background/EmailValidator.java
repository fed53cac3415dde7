package com.galberia.background;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

/**
 * The checks the forms run before they send anything: empty fields, email addresses and names.
 */
public class EmailValidator {

    /**
     * True when any of the fields holds only blanks.
     */
    public boolean hasEmptyField(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().toString().trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Letters, blanks, apostrophes, dots and hyphens: "Anne-Marie O'Neil" passes, "R2D2" fails.
     */
    public static boolean isValidName(String name) {
        return name != null && name.trim().matches("[\\p{L} .'-]+");
    }
}
