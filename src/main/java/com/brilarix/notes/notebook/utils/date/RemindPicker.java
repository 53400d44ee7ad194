/*
 * Lets the user pick a reminder date and then a time through two chained platform dialogs, and
 * reports the choice to OnDateTimeListener. The supplied calendar only seeds the dialogs' initial
 * values. The result is a separate Calendar that starts at the current time, and the chosen fields
 * are written over it.
 */
package com.brilarix.notes.notebook.utils.date;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

public class RemindPicker {

    public static void showDateTimePicker(final Context context, final Calendar calendar, final OnDateTimeListener listener) {
        // If any argument is null, no dialog is shown and the listener is never called.
        if (context != null && calendar != null && listener != null) {
            // Seconds and milliseconds are not set below, so they keep the values from the moment
            // this calendar was created.
            final Calendar defaultCalendar = Calendar.getInstance();

            DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
                TimePickerDialog.OnTimeSetListener onTimeSetListener = (TimePicker picker, int hour, int minute)  -> {
                    // The month from the date dialog is zero-based, as Calendar.set expects, so it
                    // passes through unchanged.
                    defaultCalendar.set(year, month, dayOfMonth, hour, minute);
                    listener.onDateTimeSet(defaultCalendar);
                };
                // The time dialog opens only after a date is confirmed, and the final false
                // selects 12-hour mode.
                new TimePickerDialog(context, onTimeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false
                ).show();
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show();
        }

    }

    public interface OnDateTimeListener {
        void onDateTimeSet(Calendar calendar);
    }
}
