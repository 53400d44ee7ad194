/*
 * Turns epoch-millisecond timestamps into display strings: fixed-pattern dates through four shared
 * formatters, relative phrases through PrettyTime, and locale-aware date-times through Android
 * DateUtils. The shared SimpleDateFormat instances are not thread-safe, so each use locks on the
 * formatter it touches. The relative and locale-aware helpers read the application context from
 * NoteApplication.
 */
package com.brilarix.notes.notebook.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class DateHelper {

    /**
     * These patterns use the default locale and time zone in effect when the class loads.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat MM_DD = new SimpleDateFormat("MM-dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat MM_DD_HH_MM = new SimpleDateFormat("MM-dd HH:mm");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");

    public static String format_MM_DD(String date) {
        // Parses the string as decimal milliseconds; a non-numeric string throws
        // NumberFormatException.
        return format_MM_DD(Long.parseLong(date));
    }

    public static String format_MM_DD(long date) {
        synchronized (MM_DD) {
            return MM_DD.format(date);
        }
    }

    public static String formatYearTime(long date) {
        synchronized (YYYY_MM_DD_HH_MM_SS) {
            return YYYY_MM_DD_HH_MM_SS.format(date);
        }
    }

    public static String format_MM_DD_HH_MM(long date) {
        synchronized (MM_DD_HH_MM) {
            return MM_DD_HH_MM.format(date);
        }
    }

    public static String format_YYYYMMDD(long date) {
        synchronized (YYYYMMDD) {
            return YYYYMMDD.format(date);
        }
    }

    public static String prettyTime(Long date) {
        return prettyTime(date, null);
    }

    public static String prettyTime(Long date, Long alternative) {
        if (date == null && alternative == null) {
            return "";
        }

        // When both are given, date wins; alternative is only the fallback for a null date.
        date = date == null ? alternative : date;

        Date dateTime = new Date(date);
        PrettyTime prettyTime = new PrettyTime();
        // The phrase, such as "3 minutes ago", follows the locale of the app's current resource
        // configuration.
        prettyTime.setLocale(NoteApplication.getAppContext().getResources().getConfiguration().locale);
        return prettyTime.format(dateTime);
    }

    public static String getDateTimeShort(Long dateTime) {
        Context context = NoteApplication.getAppContext();

        if (dateTime == null) {
            return "";
        } else {
            // Joins two formatter calls with a space: abbreviated weekday and date first, then the
            // time alone.
            return DateUtils.formatDateTime(context, dateTime, DateUtils.FORMAT_ABBREV_MONTH |
                    DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_WEEKDAY) +
                    " " +
                    DateUtils.formatDateTime(context,
                            dateTime, DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public static String formatShortTime(long duration) {
        // Converts milliseconds to "m:ss" without wrapping into hours: 125000 gives 125 s, then 2
        // min 5 s, so "2:05"; 3700000 gives "61:40".
        long seconds = (duration / 1000);
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.valueOf(minutes) +
                ':' +
                String.format(Locale.ENGLISH, "%02d", seconds);
    }

    public static String getNoteReminderText(long dateTime) {
        Context context = NoteApplication.getAppContext();

        // Prefixes the reminder_set_on string, plus one space, to the getDateTimeShort text.
        return context.getString(R.string.reminder_set_on) + ' ' + getDateTimeShort(dateTime);
    }

}
