/*
 * Exercises note reminders through the screens and the reminder helper, checking both what the
 * screens show and which alarms are pending. Before each test two notes are stored, once the app's
 * start-up work has settled. Tests then set, change, fire or remove a reminder through the alarm
 * menu item, its popup or the reminder row, answering the date picker and then the time picker.
 * Alarms are read from the alarm-manager shadows of the application and of the given activities,
 * cancelled ones skipped. Trigger times are compared to the minute because the pickers set no
 * seconds.
 */
package com.brilarix.notes.notebook.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.receiver.AlarmReceiver;
import com.brilarix.notes.notebook.utils.ParcelableUtil;
import com.brilarix.notes.notebook.utils.RemindHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReminderTest extends AppTest {
    /**
     * The application context serves the helper calls and its alarm manager is searched by every
     * live() call.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores the notes these tests use, once the app's own start-up work is done. */
    @Before
    public void storeNotes() throws Exception {
        Ui.settle();
        // Creation times start a minute back and step by a second, so Dentist gets now minus 59 s
        // and Groceries now minus 58 s, two distinct values.
        long creation = System.currentTimeMillis() - 60000;
        for (String title : new String[]{"Dentist", "Groceries"}) {
            Note note = new Note();
            note.setCreation(creation += 1000);
            note.setTitle(title);
            // Content ends with the *n* marker; a fired notification shows the text with the
            // marker stripped.
            note.setContent(title + " body*n*");
            // New notes are stored with true here, while remind() and the past-alarm setup update
            // stored notes with false.
            DbHelper.getInstance().updateNote(note, true);
        }
    }

    @Test
    public void alarmItemSetsAReminderShownInTheEditorAndListWithAnExactAlarm() throws Exception {
        MainActivity main = Ui.main();
        open(main, "Groceries");
        // With no reminder yet, the alarm item goes straight to the date picker.
        Ui.menu(main, R.id.menu_alarm);
        // Tomorrow at 9:30, so the time is surely in the future.
        Calendar at = day(1, 9, 30);
        pick(at);

        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_remind_layout).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.remind_hint)).getText().toString().contains("9:30"));
        List<ScheduledAlarm> alarms = live(main);
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Compared in whole minutes, so 9:30:00.000 and any trigger up to 9:30:59.999 give the
        // same quotient.
        assertEquals(at.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm has to be an exact wake-up alarm whose immutable pending intent targets
        // AlarmReceiver.
        assertTrue(shadowOf(alarm.operation).isImmutable());

        Ui.back(main);
        // The list chip shows month and day zero-padded; Calendar months count from 0, so 7 March
        // gives month 2 + 1 and the chip "03-07".
        String chip = String.format("%02d-%02d", at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(chip, ((TextView) row(main, "Groceries").findViewById(R.id.reminder_date)).getText().toString());
        // A fresh main screen reloads from the database, which shows the reminder was stored and
        // not only drawn.
        MainActivity again = Ui.main();
        assertEquals(chip, ((TextView) row(again, "Groceries").findViewById(R.id.reminder_date)).getText().toString());
        open(again, "Groceries");
        assertEquals(View.VISIBLE, again.findViewById(R.id.detail_remind_layout).getVisibility());
    }

    @Test
    public void firedReminderNotifiesClearsItselfAndItsNotificationOpensTheNote() throws Exception {
        // The reminder is stored before the main screen starts, so the screen loads the note with
        // it.
        remind("Dentist", day(1, 8, 0));
        MainActivity main = Ui.main();
        open(main, "Dentist");
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_remind_layout).getVisibility());

        // Sending the pending intent fires the reminder as the alarm would.
        live(main).get(0).operation.send();
        Ui.settle();
        // Firing hides the reminder row, posts a notification with the title and the marker-free
        // text on an existing channel, and clears the stored alarm.
        assertEquals(View.GONE, main.findViewById(R.id.detail_remind_layout).getVisibility());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dentist", shadowOf(notification).getContentTitle().toString());
        assertEquals(note("Dentist").getContent().replace("*n*", ""), shadowOf(notification).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertNull(note("Dentist").getAlarm());

        Ui.back(main);
        // The notification's tap intent carries the note-click action; launching it opens that
        // note, now without a reminder.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("action_notification_click", tap.getAction());
        MainActivity opened = (MainActivity) Ui.launch(tap);
        assertEquals("Dentist", ((TextView) opened.findViewById(R.id.detail_title)).getText().toString());
        assertEquals(View.GONE, opened.findViewById(R.id.detail_remind_layout).getVisibility());
    }

    @Test
    public void alarmItemPopupChangesThenRemovesTheReminder() throws Exception {
        remind("Dentist", day(2, 8, 0));
        MainActivity main = Ui.main();
        open(main, "Dentist");
        Ui.menu(main, R.id.menu_alarm);
        // With a reminder set, the alarm item opens a popup; its change entry reopens the pickers.
        Ui.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remind_local));
        Calendar changed = day(3, 18, 45);
        pick(changed);
        assertEquals(changed.getTimeInMillis() / 60000, live(main).get(0).getTriggerAtMs() / 60000);
        // Changing the time leaves one live alarm: the old one is cancelled, not kept beside the
        // new one.
        assertEquals(1, live(main).size());
        Ui.back(main);

        open(main, "Dentist");
        Ui.menu(main, R.id.menu_alarm);
        // The popup's cancel entry asks for confirmation before the reminder goes.
        Ui.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.remind_local_canel));
        Ui.answer("Remove reminder");
        assertEquals(View.GONE, main.findViewById(R.id.detail_remind_layout).getVisibility());
        assertTrue(live(main).isEmpty());
        Ui.back(main);
        assertNull(note("Dentist").getAlarm());
        // Back in the list, the row hides its reminder icon.
        assertEquals(View.GONE, row(main, "Dentist").findViewById(R.id.reminder_icon_layout).getVisibility());
    }

    @Test
    public void reminderRowTapChangesAndLongPressRemovesTheReminder() throws Exception {
        remind("Dentist", day(2, 8, 0));
        MainActivity main = Ui.main();
        open(main, "Dentist");
        // Tapping the reminder row reopens the pickers; a long press asks to remove the reminder
        // instead.
        Ui.click(main.findViewById(R.id.detail_remind_layout));
        Calendar changed = day(4, 7, 15);
        pick(changed);
        assertEquals(1, live(main).size());
        assertEquals(changed.getTimeInMillis() / 60000, live(main).get(0).getTriggerAtMs() / 60000);

        main.findViewById(R.id.detail_remind_layout).performLongClick();
        Ui.answer("Remove reminder");
        assertEquals(View.GONE, main.findViewById(R.id.detail_remind_layout).getVisibility());
        assertTrue(live(main).isEmpty());
        Ui.back(main);
        assertNull(note("Dentist").getAlarm());
    }

    @Test
    public void drawerRemindersFilterListsOnlyNotesWithAComingReminder() throws Exception {
        remind("Dentist", day(1, 9, 0));
        // Groceries gets yesterday's time written straight to the database with no alarm, so only
        // the filter's time rule can keep it out.
        Note past = note("Groceries");
        past.setAlarm(day(-1, 9, 0).getTimeInMillis());
        DbHelper.getInstance().updateNote(past, false);

        MainActivity main = Ui.main();
        ListView menu = main.findViewById(R.id.menu_list_view);
        // Position 1 of the drawer menu is the filter under test; the row view is built from the
        // adapter so the click has a view to pass.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // 500 ms lets the filtered list load.
        Ui.pass(500);
        assertEquals(Collections.singletonList("Dentist"), titles(main));
        // A fresh main screen still shows only the coming reminder.
        assertEquals(Collections.singletonList("Dentist"), titles(Ui.main()));
    }

    @Test
    public void pastOrPresentTimesAreRefused() throws Exception {
        MainActivity main = Ui.main();
        open(main, "Dentist");
        Ui.menu(main, R.id.menu_alarm);
        // A date yesterday is refused, so the reminder row stays hidden.
        pick(day(-1, 9, 30));
        assertEquals(View.GONE, main.findViewById(R.id.detail_remind_layout).getVisibility());

        Note dentist = note("Dentist");
        // A time of now has passed by the time the helper checks it, so the note gets no alarm and
        // nothing is scheduled.
        RemindHelper.addReminder(app, Collections.singletonList(dentist), System.currentTimeMillis());
        assertNull(dentist.getAlarm());
        assertTrue(live(main).isEmpty());
    }

    @Test
    public void eachNotesAlarmCarriesThatNoteInItsExtra() {
        List<Note> notes = Arrays.asList(note("Dentist"), note("Groceries"));
        // Both notes go to the helper in one call, which has to give each note an alarm of its
        // own.
        RemindHelper.addReminder(app, notes, day(1, 9, 0).getTimeInMillis());
        Set<Long> carried = new HashSet<>();
        for (ScheduledAlarm alarm : live()) {
            byte[] extra = shadowOf(alarm.operation).getSavedIntent().getByteArrayExtra("note");
            // Each alarm's note extra is a marshalled Note; unmarshalling all of them has to yield
            // both ids, so no alarm carries the wrong note.
            carried.add(ParcelableUtil.unmarshall(extra, Note.CREATOR).get_id());
        }
        assertEquals(new HashSet<>(Arrays.asList(notes.get(0).get_id(), notes.get(1).get_id())), carried);
    }

    /** Gives the stored note a reminder and its alarm, as an earlier session would have. */
    private void remind(String title, Calendar at) {
        Note note = note(title);
        RemindHelper.addReminder(app, Collections.singletonList(note), at.getTimeInMillis());
        // The helper set the alarm time on this note object; updating the note stores that time,
        // as the earlier session would have.
        DbHelper.getInstance().updateNote(note, false);
    }

    /**
     * Returns the first stored note whose title matches exactly, and fails the test if none does.
     */
    private static Note note(String title) {
        for (Note note : DbHelper.getInstance().getAllNotes(false)) {
            if (title.equals(note.getTitle())) return note;
        }
        throw new AssertionError("no note " + title);
    }

    /** A time the given days from today, at hour:minute. */
    private static Calendar day(int days, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // The days are added first so add() handles month and year rollover (day(1, …) on 31
        // January gives 1 February); then the time is set and seconds and milliseconds are zeroed.
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** Answers the date picker, then the time picker, as a user does. */
    private static void pick(Calendar at) throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        Ui.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the date opens the time picker, which is then the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        Ui.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }
    /** Alarms still pending, in the managers of the application and the given activities. */
    private List<ScheduledAlarm> live(Activity... activities) {
        // Each given activity is searched as well as the application, so an alarm set through
        // either context is found.
        List<Context> contexts = new ArrayList<>(Arrays.asList(activities));
        contexts.add(app);
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (Context context : contexts) {
            for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                // Cancelled intents are skipped, so a removed or replaced reminder no longer
                // counts.
                if (!shadowOf(alarm.operation).isCanceled()) alarms.add(alarm);
            }
        }
        return alarms;
    }

    private static void open(MainActivity main, String title) throws Exception {
        Ui.click(row(main, title));
    }

    /**
     * Searches only the rows currently laid out as children; contentEquals compares the shown
     * CharSequence with the title directly.
     */
    private static View row(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.note_title)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Titles of the laid-out rows in screen order, not sorted.
     */
    private static List<String> titles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText().toString());
        }
        return titles;
    }
}
