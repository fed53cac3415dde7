package com.galberia.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Turns the server's dates into the texts and times the screens use.
 */
public class DateFormatter {

    /** The server's timestamps: ISO 8601 with the zone, e.g. 2026-12-31T23:59:59Z. */
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    protected Context context;

    public DateFormatter(Context context) {
        this.context = context;
    }

    /**
     * The server timestamp in this phone's time zone, written in the given pattern.
     */
    public String toLocalTime(Context context, String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).format(new SimpleDateFormat(SERVER_PATTERN).parse(date));
    }

    // for gift
    /** The forms a server timestamp comes in, the fullest first, then the profile forms' dates (dateFormat5). */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", SERVER_PATTERN,
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy"};

    /**
     * The pattern that reads the whole of the given timestamp, e.g. yyyy-MM-dd'T'HH:mm:ssXXX for
     * 2026-12-31T23:59:59Z; the server's usual pattern when none does.
     */
    public String getPattern(String date) {
        if (date != null) {
            for (String pattern : SERVER_PATTERNS) {
                ParsePosition position = new ParsePosition(0);
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                if (format.parse(date, position) != null && position.getIndex() == date.length()) {
                    return pattern;
                }
            }
        }
        return SERVER_PATTERN;
    }

    /**
     * The server timestamp in this phone's time zone, written in the given pattern; read in the
     * pattern getPattern finds for it. A timestamp that can't be read comes back unchanged.
     */
    public String convertDate(Context context, String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(getPattern(date)).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
