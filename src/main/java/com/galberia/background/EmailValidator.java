package com.galberia.background;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The checks the forms run before they send anything: empty fields, email addresses, names, phones and dates.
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

    /**
     * True when the anniversary or the birthday is empty, or the anniversary is not before the
     * birthday; both are read in the given pattern.
     */
    public static boolean isValidDate(Context context, String anniversary, String birthday, String pattern) {
        if (TextUtils.isEmpty(anniversary) || TextUtils.isEmpty(birthday)) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return !format.parse(anniversary).before(format.parse(birthday));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Digits with an optional leading plus, and blanks, dots, hyphens or brackets between them:
     * "(555) 010-2030" passes, "555-CALL" fails.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.trim().matches("\\+?[0-9 .()-]+");
    }
}
