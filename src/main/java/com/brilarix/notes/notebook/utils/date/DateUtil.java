/*
 * Tells whether a millisecond timestamp, given as a Long or as a numeric string, is later than the
 * current time.
 */
package com.brilarix.notes.notebook.utils.date;

import java.util.Calendar;

public class DateUtil {
    public static boolean isFuture(Long date) {
        if (date == null) {
            return false;
        }

        long now = Calendar.getInstance().getTimeInMillis();

        return date > now;

    }

    /**
     * A null or non-numeric string makes parseLong throw NumberFormatException, which yields
     * false, the same as a null Long.
     */
    public static boolean isFuture(String date) {
        try {
            long dateLong = Long.parseLong(date);
            return isFuture(dateLong);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
