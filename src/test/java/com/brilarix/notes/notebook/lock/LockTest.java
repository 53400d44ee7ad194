/*
 * Runs the password lock from each place it is used: the settings lock page, the note editor, the
 * note list, the launcher and a reminder notification. It also covers the rules in LockHelper and
 * NoteRemoveLockTask directly. Screens reach LockActivity by starting it for a result. follow
 * takes that request from the asking screen, keeps it in the request field and launches the lock
 * screen from its intent. handBack then checks that the lock screen is finishing and delivers its
 * result code and data to the asker under the same intent, so every handBack needs a follow or
 * lockScreen before it. The Events subscriber records lock events, note updates and subscriber
 * failures from the bus as strings for the assertions.
 */
package com.brilarix.notes.notebook.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;

import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.async.bus.LockEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.notes.NoteRemoveLockTask;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LockHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The password lock: its jobs from the settings' lock page, the editor, the list and the launcher, then its rules. */
public class LockTest extends AppTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by follow and read by handBack. Each follow replaces it, so it always refers to the most
     * recent lock screen.
     */
    private IntentForResult request;

    @Test
    public void setPasswordFromTheLockPage() throws Exception {
        Activity settings = lockPage();
        Activity lock = lockScreen(settings, R.id.setting_pin_lock_open);
        type(lock, R.id.create_edit_password, "1234");
        // OK stays disabled until the confirmation field has text; a mismatched confirmation gives
        // a toast and keeps the screen open.
        assertFalse(lock.findViewById(R.id.okBtn).isEnabled());
        type(lock, R.id.create_edit_password_again, "1243");
        tap(lock, R.id.okBtn);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

        type(lock, R.id.create_edit_password_again, "1234");
        tap(lock, R.id.okBtn);
        type(lock, R.id.encrypt_password_edit1, "Pet?");
        type(lock, R.id.encrypt_password_edit2, "cat");
        // The question step likewise keeps its button disabled until the confirming answer is
        // typed, and a different answer is refused.
        assertFalse(lock.findViewById(R.id.encrypt_ok_button3).isEnabled());
        type(lock, R.id.encrypt_password_edit3, "dog");
        tap(lock, R.id.encrypt_ok_button3);
        assertEquals("The two answers do not match", ShadowToast.getTextOfLatestToast());
        type(lock, R.id.encrypt_password_edit3, "cat");
        tap(lock, R.id.encrypt_ok_button3);
        handBack(settings, lock);

        // Back on settings the switch is on, and reopening the lock page shows the change-password
        // entry.
        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_pin_lock_open)).isChecked());
        assertTrue(lockPage().findViewById(R.id.lock_change_layout).isShown());
        assertEquals("1234", LockHelper.getPassword());
        assertEquals("Pet?", LockHelper.getEncryptTitle());
        assertEquals("cat", LockHelper.getEncrypt());
    }

    @Test
    public void lockANoteFromTheEditorSettingThePasswordFirst() throws Exception {
        Note note = note("Diary", false);
        MainActivity main = main();
        row(main, "Diary").performClick();
        Ui.settle();
        shadowOf(main).clickMenuItem(R.id.menu_camera);
        Ui.settle();
        // The lock entry is in the popup the editor's menu opens. Since no password exists yet,
        // confirming the dialog that follows leads to the password setup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.arrow_back_lock).performClick();
        Ui.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_day_night_window).performClick();
        Ui.settle();
        Activity lock = follow(main);
        type(lock, R.id.create_edit_password, "1234");
        type(lock, R.id.create_edit_password_again, "1234");
        tap(lock, R.id.okBtn);
        type(lock, R.id.encrypt_password_edit1, "Pet?");
        type(lock, R.id.encrypt_password_edit2, "cat");
        type(lock, R.id.encrypt_password_edit3, "cat");
        tap(lock, R.id.encrypt_ok_button3);
        handBack(main, lock);
        // Going back saves the note with its lock flag.
        main.onBackPressed();
        Ui.settle();

        assertTrue(DbHelper.getInstance().getNote(note.get_id()).isLocked());
        main.finish();
        // On a new list screen the locked note's text is blank and its lock icon shows.
        View row = row(main(), "Diary");
        assertEquals("", ((TextView) row.findViewById(R.id.note_content)).getText().toString());
        assertTrue(row.findViewById(R.id.ic_lock).isShown());
    }

    @Test
    public void openALockedNoteWithItsPassword() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        note("Diary", true);
        MainActivity main = main();
        row(main, "Diary").performClick();
        Ui.settle();
        Activity lock = follow(main);
        // The lock screen is titled with the note's title.
        assertEquals("Diary", ((AppCompatActivity) lock).getSupportActionBar().getTitle());
        // A wrong password gives a toast and leaves the lock screen open; the right one closes it,
        // and after handBack the editor shows the note.
        type(lock, R.id.decode_edit_password, "9999");
        tap(lock, R.id.decodeOkBtn);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        type(lock, R.id.decode_edit_password, "1234");
        tap(lock, R.id.decodeOkBtn);
        handBack(main, lock);
        assertEquals("Diary", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void changeThePassword() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Activity settings = lockPage();
        Activity lock = lockScreen(settings, R.id.lock_change_layout);
        // The old password must be confirmed before the new one can be typed twice. A mismatch
        // keeps "1234".
        type(lock, R.id.decode_edit_password, "1234");
        tap(lock, R.id.decodeOkBtn);
        type(lock, R.id.ed_passwd1, "5678");
        type(lock, R.id.ed_passwd2, "5687");
        tap(lock, R.id.mg_change_ok);
        assertEquals("The password does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", LockHelper.getPassword());

        type(lock, R.id.ed_passwd2, "5678");
        tap(lock, R.id.mg_change_ok);
        // A match sets RESULT_OK and saves the new password; the result is read directly, with no
        // handBack.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("5678", LockHelper.getPassword());
    }

    @Test
    public void removeThePasswordAndNotesOpenWithoutIt() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        note("Diary", true);
        // The list screen is created while the note is still locked and is checked again after the
        // password is removed.
        MainActivity main = main();
        Activity settings = lockPage();
        Activity lock = lockScreen(settings, R.id.setting_pin_lock_open);
        // A wrong password leaves the lock in place; the right one turns it off, and after
        // handBack the settings switch is off and the change entry hidden.
        type(lock, R.id.mg_close_password, "9999");
        tap(lock, R.id.mg_close_ok);
        assertEquals("The password does not match", ShadowToast.getTextOfLatestToast());
        assertTrue(LockHelper.hasLock());

        type(lock, R.id.mg_close_password, "1234");
        tap(lock, R.id.mg_close_ok);
        handBack(settings, lock);
        assertEquals("Password lock turned off", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) settings.findViewById(R.id.setting_pin_lock_open)).isChecked());
        assertFalse(settings.findViewById(R.id.lock_change_layout).isShown());

        View row = row(main, "Diary");
        // The list row no longer shows the lock icon, and tapping it opens the editor without
        // asking for the lock screen.
        assertFalse(row.findViewById(R.id.ic_lock).isShown());
        row.performClick();
        Ui.settle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Diary", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void launchLockAsksForThePasswordBeforeTheMainScreen() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Activity settings = lockPage();
        // The launch lock can be turned on only after the current password is entered.
        Activity lock = lockScreen(settings, R.id.setting_call_on_lock_open);
        type(lock, R.id.mg_call_on_password, "1234");
        tap(lock, R.id.mg_call_on_ok);
        handBack(settings, lock);
        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_call_on_lock_open)).isChecked());

        // Launching as the home screen does: the privacy checkbox is ticked and start pressed, and
        // the next screen must be the lock screen's verification layout.
        Activity splash = Ui.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        Activity gate = Ui.launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(gate instanceof LockActivity);
        View verify = gate.findViewById(R.id.lay_verity_passwd);
        assertTrue(verify.isShown());
        ((EditText) verify.findViewById(R.id.mg_call_on_password)).setText("1234");
        // The correct password passes the gate to MainActivity.
        verify.findViewById(R.id.mg_call_on_ok).performClick();
        Ui.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordShowsTheQuestionAndTheAnswerUnlocksEveryNote() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        note("Diary", true);
        note("Bank", true);
        MainActivity main = main();
        row(main, "Diary").performClick();
        Ui.settle();
        Activity lock = follow(main);
        // The forgotten-password path shows the stored question. A wrong answer gives a toast and
        // keeps the lock.
        tap(lock, R.id.decodeForgetPasswordBtn);
        assertEquals("Pet?", ((TextView) lock.findViewById(R.id.encrypt_set_text_view)).getText().toString());
        type(lock, R.id.encrypt_password_edit, "dog");
        tap(lock, R.id.encrypt_ok_button);
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertTrue(LockHelper.hasLock());

        type(lock, R.id.encrypt_password_edit, "cat");
        // The right answer turns the lock off, opens the note, and unlocks both notes, so no
        // locked notes remain.
        tap(lock, R.id.encrypt_ok_button);
        assertEquals("Password lock turned off", ShadowToast.getTextOfLatestToast());
        handBack(main, lock);
        assertEquals("Diary", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
        assertFalse(LockHelper.hasLock());
        assertTrue(DbHelper.getInstance().getNotesByLock().isEmpty());
    }

    @Test
    public void aLockedNoteFromItsNotificationAsksForThePasswordOnceThoughTheScreenTurns() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Note diary = note("Diary", true);
        // The intent a reminder notification sends, carrying the locked note.
        Intent tap = new Intent(app, MainActivity.class).setAction("action_notification_click").putExtra("note", diary);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        Ui.settle();
        assertEquals(LockActivity.class.getName(), shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Recreated as on a screen turn: the new instance must not start the lock screen a second
        // time.
        main.recreate();
        Ui.settle();
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void forgotPasswordForANoteOpenedOverAnotherKeepsTheListBehindWorking() throws Exception {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Note diary = note("Diary", true);
        note("Bank", false);
        MainActivity main = main();
        row(main, "Bank").performClick();
        Ui.settle();
        // Registered before the notification intent, so a subscriber throwing while the recovery
        // runs shows up as a "failed" entry.
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The diary's reminder is tapped while the bank note is open; the running screen takes it.
        main.onNewIntent(new Intent(app, MainActivity.class).setAction("action_notification_click").putExtra("note", diary));
        Ui.settle();
        Activity lock = follow(main);
        tap(lock, R.id.decodeForgetPasswordBtn);
        type(lock, R.id.encrypt_password_edit, "cat");
        tap(lock, R.id.encrypt_ok_button);
        handBack(main, lock);
        assertEquals("Diary", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
        // The diary opens over the bank note, and no subscriber failed on the events the recovery
        // posted.
        assertFalse(events.got.stream().anyMatch(got -> got.startsWith("failed")));
    }

    @Test
    public void savingAPasswordSetsTheLockAndAnEmptyOneSavesNothing() {
        // An empty password stores nothing, not even the answer given with it. A real password
        // sets the lock but leaves the launch lock off.
        LockHelper.savePassword(app, "Pet?", "", "cat");
        assertFalse(LockHelper.hasLock());
        assertEquals("", LockHelper.getEncrypt());

        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        assertTrue(LockHelper.hasLock());
        assertFalse(LockHelper.hasCallOnLock());
    }

    @Test
    public void clearingThePasswordDropsAnswerAndLaunchLockAndEveryNoteLock() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        // The launch lock is opened before the note is saved and closed after it, showing that
        // closing it keeps the password lock.
        LockHelper.openCallOnPassword();
        Note note = note("Diary", true);
        LockHelper.closeCallOnPassword();
        assertFalse(LockHelper.hasCallOnLock());
        assertTrue(LockHelper.hasLock());

        LockHelper.openCallOnPassword();
        // Clearing drops the password lock, the launch lock, the answer and every note's lock
        // flag, but keeps the question, and it posts a lock event with the clear state.
        LockHelper.clearPassword();
        assertFalse(LockHelper.hasLock());
        assertFalse(LockHelper.hasCallOnLock());
        assertEquals("", LockHelper.getEncrypt());
        assertEquals("Pet?", LockHelper.getEncryptTitle());
        assertFalse(DbHelper.getInstance().getNote(note.get_id()).isLocked());
        assertTrue(events.got.contains("lock event_lock_clear"));
    }

    @Test
    public void removeLockTaskUnlocksEveryNoteThenClearsThePassword() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        note("Diary", true);
        note("Bank", true);

        // Run on the thread pool; Ui.settle lets it finish before the checks.
        new NoteRemoveLockTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Ui.settle();
        assertTrue(DbHelper.getInstance().getNotesByLock().isEmpty());
        assertFalse(LockHelper.hasLock());
        // The task must post a note-update event whose source prints as 11.
        assertTrue(events.got.contains("notes 11"));
    }

    /** Collects what the app posts on the bus. */
    public static class Events {
        public final List<String> got = new ArrayList<>();

        public void onEvent(LockEvent event) {
            got.add("lock " + event.getState());
        }

        public void onEvent(NotesUpdatedEvent event) {
            got.add("notes " + event.getStateSource());
        }

        public void onEvent(SubscriberExceptionEvent event) {
            got.add("failed " + event.causingEvent.getClass().getSimpleName() + ": " + event.throwable);
        }
    }

    /**
     * nanoTime gives each note its own creation value. The note returned by updateNote is the
     * stored one, whose id the tests read.
     */
    private Note note(String title, boolean locked) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent("secret text*n*");
        note.setCreation(System.nanoTime());
        note.setLocked(locked);
        return DbHelper.getInstance().updateNote(note, true);
    }

    private MainActivity main() throws Exception {
        return (MainActivity) Ui.launch(new Intent(app, MainActivity.class));
    }

    /** The settings' lock page, reached from the settings list. */
    private Activity lockPage() throws Exception {
        Activity settings = Ui.launch(new Intent(app, SettingActivity.class));
        tap(settings, R.id.lock_lay);
        return settings;
    }

    /** Taps a control that opens the lock screen and starts it. */
    private Activity lockScreen(Activity from, int control) throws Exception {
        // The lock screen is taken from the start request the tap produced.
        tap(from, control);
        return follow(from);
    }

    private Activity follow(Activity from) throws Exception {
        // Pops the next activity started for a result, so each lock screen request is consumed
        // once.
        request = shadowOf(from).getNextStartedActivityForResult();
        return Ui.launch(request.intent);
    }

    /** Gives the lock screen's result back to the screen that asked for it, as the phone does. */
    private void handBack(Activity to, Activity lock) {
        // A lock screen still open would have no result to hand back, so the test stops here.
        assertTrue(lock.isFinishing());
        shadowOf(to).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        Ui.settle();
    }

    /**
     * Matches the exact title among the rows currently laid out, and fails with the title when
     * none matches.
     */
    private View row(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.note_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * setText fires the field's text watchers, so the enabled state of the lock screen's buttons
     * follows what is typed this way.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void tap(Activity activity, int view) {
        Ui.click(activity.findViewById(view));
    }
}
