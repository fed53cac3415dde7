package com.galberia.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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

    // for offers
    /**
     * How far off an offer's end is: none (BLANCK), past, later today, within 24 hours but
     * tomorrow, tomorrow, within a week, or further.
     */
    public enum ExpiryStatus {
        BLANCK, PASSED, TODAY, WITHIN_24HR, TOMORROW, WITHIN_WEEK, FAR
    }

    public ExpiryStatus getExpiryStatus(Context context, String endDate) {
        Date end = parse(endDate);
        if (end == null) {
            return ExpiryStatus.BLANCK;
        }
        Calendar now = Calendar.getInstance();
        long hoursLeft = (end.getTime() - now.getTimeInMillis()) / (60 * 60 * 1000);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(end);
        long daysLeft = Math.round((startOfDay(endDay) - startOfDay(now)) / (24 * 60 * 60 * 1000.0));
        if (end.before(now.getTime())) {
            return ExpiryStatus.PASSED;
        } else if (daysLeft == 0) {
            return ExpiryStatus.TODAY;
        } else if (hoursLeft < 24) {
            return ExpiryStatus.WITHIN_24HR;
        } else if (daysLeft == 1) {
            return ExpiryStatus.TOMORROW;
        } else if (daysLeft <= 7) {
            return ExpiryStatus.WITHIN_WEEK;
        }
        return ExpiryStatus.FAR;
    }

    /**
     * Whether the server timestamp is still to come, e.g. an offer's start.
     */
    public boolean isUpcoming(Context context, String date) {
        Date start = parse(date);
        return start != null && start.after(new Date());
    }

    /**
     * The server timestamp read in the pattern getPattern finds for it; null when there is none or
     * it can't be read.
     */
    public Date parse(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(getPattern(date)).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
