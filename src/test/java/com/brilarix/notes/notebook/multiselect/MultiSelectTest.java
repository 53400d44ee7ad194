/*
 * Robolectric tests that drive the multi-select screen the way a user does and then check the
 * database, toasts, dialogs and alarms. Each test starts from two stored notes. open()
 * long-presses a row in the main list and builds the multi-select activity from the intent that
 * press started. Footer taps that open a covering screen go through screen() or turned(), which
 * store the request; handBack() returns that screen's result and resumes the multi-select screen,
 * so it must follow one of them. The last tests call NoteHelper.mergeNotes directly, and run
 * NoteUpdateTask while a Codes subscriber on the EventBus records what it posts.
 */
package com.brilarix.notes.notebook.multiselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.MultipleChoiceNoteActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.notes.NoteUpdateTask;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LockHelper;
import com.brilarix.notes.notebook.utils.NoteHelper;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The multi-select screen, opened by a long press on a note in the main list: its jobs as a user runs them, then its rules. */
public class MultiSelectTest extends AppTest {
    /**
     * Used to save the lock password, to find the external files folder for attachments and to
     * find the latest popup window.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the first open() and reused by later opens in the same test, so a drawer choice
     * such as archive or trash stays in effect between opens.
     */
    private MainActivity main;
    /**
     * Drives the multi-select activity's lifecycle: screen() and turned() pause it, and handBack()
     * resumes it.
     */
    private ActivityController<MultipleChoiceNoteActivity> controller;
    /**
     * Replaced on every open(), so each open begins a new selection.
     */
    private MultipleChoiceNoteActivity multi;

    /**
     * Runs before every test. Milk gets the earlier creation time because note() adds a minute for
     * each note it stores.
     */
    @Before
    public void notes() {
        // A phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        note("Milk", "two litres");
        note("Bread", "rye");
    }

    @Test
    public void selectAndUnselectNotesAllAndNoneWithTheCount() throws Exception {
        // open() selects the pressed note, so the count starts at 1. Sharing is offered only while
        // exactly one note is selected; once two are selected it hides and merge shows instead.
        open("Milk");
        assertEquals("Selected(1)", count());
        assertTrue(row("Milk").isSelected());
        assertEquals(View.VISIBLE, multi.findViewById(R.id.footer_note_share).getVisibility());

        Ui.click(row("Bread"));
        assertEquals("Selected(2)", count());
        assertEquals(View.GONE, multi.findViewById(R.id.footer_note_share).getVisibility());
        assertEquals(View.VISIBLE, multi.findViewById(R.id.footer_note_merge).getVisibility());
        Ui.click(row("Milk"));
        assertEquals("Selected(1)", count());
        assertFalse(row("Milk").isSelected());

        // The adapter's item count is taken as the expected total, so select-all must select every
        // row. A second tap on the same control clears the selection to 0.
        int all = ((RecyclerView) multi.findViewById(R.id.list)).getAdapter().getItemCount();
        tap(R.id.all_select);
        assertEquals("Selected(" + all + ")", count());
        assertTrue(row("Milk").isSelected());
        tap(R.id.all_select);
        assertEquals("Selected(0)", count());
        assertFalse(row("Bread").isSelected());
    }

    @Test
    public void moveNotesToACategoryAndToNone() throws Exception {
        // The category is stored before the picker opens, so it is the picker's first child.
        DbHelper.getInstance().updateCategory(new Category(7L, "Home", null, "-65536", 1L, true));
        open("Milk");
        Ui.click(row("Bread"));
        Activity category = screen(R.id.footer_note_category);
        RecyclerView list = category.findViewById(R.id.category_list);
        Ui.click(list.getChildAt(0));
        // One result applies the category to every selected note, then the screen shows one toast
        // and closes.
        handBack(category);
        assertEquals("Notes updated", ShadowToast.getTextOfLatestToast());
        assertTrue(multi.isFinishing());
        assertEquals("Home", stored("Milk").getCategory().getName());
        assertEquals("Home", stored("Bread").getCategory().getName());

        // This time only Milk is selected, so choosing no category clears Milk and leaves Bread in
        // Home.
        open("Milk");
        category = screen(R.id.footer_note_category);
        Ui.click(category.findViewById(R.id.activity_create_select_category_layout_no_category_layout));
        handBack(category);
        assertNull(stored("Milk").getCategory());
        assertEquals("Home", stored("Bread").getCategory().getName());
    }

    @Test
    public void addAndRemoveLabels() throws Exception {
        // The label exists before the picker opens, so it is the only child and tapping it toggles
        // it.
        DbHelper.getInstance().updateLabel("#shop");
        open("Milk");
        Ui.click(row("Bread"));
        Activity tags = screen(R.id.footer_note_label);
        Ui.click(((ViewGroup) tags.findViewById(R.id.labels)).getChildAt(0));
        Ui.click(tags.findViewById(R.id.btn_submit_lay));
        handBack(tags);
        assertEquals("Notes updated", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(multi.isFinishing());
        for (String title : new String[]{"Milk", "Bread"}) {
            // The label is written into the note's text as well as into the label table; labels()
            // checks the table.
            assertTrue(stored(title).getContent(), stored(title).getContent().contains("#shop"));
            assertEquals(Collections.singletonList("#shop"), labels(title));
        }

        // Milk already carries the label, so the same tap now clears it. Bread was not selected
        // and keeps it.
        open("Milk");
        tags = screen(R.id.footer_note_label);
        Ui.click(((ViewGroup) tags.findViewById(R.id.labels)).getChildAt(0));
        Ui.click(tags.findViewById(R.id.btn_submit_lay));
        handBack(tags);
        assertFalse(stored("Milk").getContent().contains("#shop"));
        assertTrue(labels("Milk").isEmpty());
        assertEquals(Collections.singletonList("#shop"), labels("Bread"));
    }

    @Test
    public void categoryAndLabelPickersKeepTheSelectionWhenTheScreenTurns() throws Exception {
        DbHelper.getInstance().updateCategory(new Category(7L, "Home", null, "-65536", 1L, true));
        DbHelper.getInstance().updateLabel("#shop");
        // Milk carries the label beforehand. After the picker is recreated, submitting without a
        // tap keeps the label, which shows that the pre-checked state survives recreation.
        DbHelper.getInstance().updateNoteLabels(stored("Milk"), Collections.singletonList(DbHelper.getInstance().getLabelByName("#shop")));
        open("Milk");
        Activity category = turned(R.id.footer_note_category);
        Ui.click(((RecyclerView) category.findViewById(R.id.category_list)).getChildAt(0));
        handBack(category);
        assertEquals("Home", stored("Milk").getCategory().getName());

        open("Milk");
        Activity tags = turned(R.id.footer_note_label);
        Ui.click(tags.findViewById(R.id.btn_submit_lay));
        handBack(tags);
        assertEquals(Collections.singletonList("#shop"), labels("Milk"));
    }

    @Test
    public void setOneReminderOnTheNotes() throws Exception {
        open("Milk");
        Ui.click(row("Bread"));
        tap(R.id.footer_note_remind);
        // The date is two days ahead and the time is 9:30. Because Calendar.getInstance() keeps
        // the current seconds, alarms are compared in whole minutes.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        Ui.click(date.getButton(Dialog.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        Ui.click(time.getButton(Dialog.BUTTON_POSITIVE));

        assertEquals("Notes updated", ShadowToast.getTextOfLatestToast());
        assertTrue(multi.isFinishing());
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        long minute = at.getTimeInMillis() / 60_000;
        assertEquals(minute, Long.parseLong(stored("Milk").getAlarm()) / 60_000);
        assertEquals(minute, Long.parseLong(stored("Bread").getAlarm()) / 60_000);
        // One alarm is scheduled for each selected note, so two in all.
        assertEquals(2, shadowOf((AlarmManager) multi.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void shareExactlyOneNoteThroughTheChooser() throws Exception {
        open("Milk");
        tap(R.id.footer_note_share);
        Intent chooser = shadowOf(multi).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // note() stored the content with the suffix "*n*", yet the shared text is only the title,
        // a newline and the text before that suffix.
        assertEquals("Milk\ntwo litres", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mergeKeepingTheOriginalsOpensTheMergedNoteWithTheirTextAttachmentsAndLabels() throws Exception {
        attach("Milk", "milk.jpg", "#shop");
        attach("Bread", "bread.jpg", "#bake");
        open("Milk");
        Ui.click(row("Bread"));
        tap(R.id.footer_note_merge);
        Ui.answer("Merge, keep originals");
        assertTrue(multi.isFinishing());
        // With the originals kept, the merged note opens in the main screen's detail view. Ui.back
        // returns to the list.
        assertEquals("Milk", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
        Ui.back(main);

        List<Note> milks = DbHelper.getInstance().getAllNotes(false).stream().filter(n -> "Milk".equals(n.getTitle())).collect(Collectors.toList());
        assertEquals(2, milks.size());
        assertNotNull(stored("Bread"));
        // The original Milk has one attachment and the merged note has two, so the attachment
        // count tells the two Milk notes apart.
        Note merged = milks.stream().filter(n -> n.getAttachmentsList().size() != 1).findFirst().get();
        assertEquals(2, merged.getAttachmentsList().size());
        // The names are sorted so the check does not depend on the order the labels are returned
        // in.
        assertEquals(Arrays.asList("#bake", "#shop"), merged.getLabelsList().stream().map(Label::getName).sorted().collect(Collectors.toList()));
    }

    @Test
    public void mergeDeletingTheOriginalsLeavesOnlyTheMergedNote() throws Exception {
        open("Milk");
        Ui.click(row("Bread"));
        tap(R.id.footer_note_merge);
        Ui.answer("Merge, delete originals");
        Ui.back(main);
        // Deleting the originals leaves the merged note as the only Milk, and Bread is gone.
        assertEquals(1, titles().stream().filter("Milk"::equals).count());
        assertFalse(titles().contains("Bread"));
    }

    @Test
    public void archiveUnarchiveAndTrashFromTheMoreMenu() throws Exception {
        open("Milk");
        Ui.click(row("Bread"));
        more("Archive");
        assertEquals("Note archived", ShadowToast.getTextOfLatestToast());
        assertTrue(multi.isFinishing());
        // stored() still finds archived notes, which shows that getAllNotes(false) includes them.
        assertTrue(stored("Milk").isArchived() && stored("Bread").isArchived());

        // Switches the main list to the archive so that open("Milk") can find the archived row.
        drawer(3);
        open("Milk");
        more("Unarchive");
        assertEquals("Note unarchived", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("Milk").isArchived());
        assertTrue(stored("Bread").isArchived());

        open("Bread");
        more("Move to trash");
        assertEquals("Moved to trash", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("Bread").isTrashed());
    }

    @Test
    public void trashListRestoresOrDeletesForeverAfterConfirming() throws Exception {
        // The notes are trashed straight in the database before the main screen is built, so the
        // trash list already holds them.
        for (String title : new String[]{"Milk", "Bread"}) {
            Note note = stored(title);
            note.setTrashed(true);
            DbHelper.getInstance().updateNote(note, false);
        }
        main = Ui.main();
        drawer(4);
        open("Milk");
        tap(R.id.footer_archive_withdraw);
        assertEquals("Note restored", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("Milk").isTrashed());

        open("Bread");
        tap(R.id.footer_archive_delete);
        // Cancel leaves the note in place. Only the second confirmation, answered with Delete,
        // removes it, and then stored() returns null.
        Ui.answer("Cancel");
        assertNotNull(stored("Bread"));
        tap(R.id.footer_archive_delete);
        Ui.answer("Delete");
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(multi.isFinishing());
        assertNull(stored("Bread"));
    }

    @Test
    public void aLockedNoteAsksForThePasswordBeforeTheAction() throws Exception {
        // A saved password lets a locked note demand unlocking.
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Note bread = stored("Bread");
        bread.setLocked(true);
        DbHelper.getInstance().updateNote(bread, false);
        open("Milk");
        Ui.click(row("Bread"));
        // Because Bread is locked, the reminder tap opens the unlock screen instead of the date
        // dialog, so no dialog exists yet.
        Activity lock = screen(R.id.footer_note_remind);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Unlock selected notes", ((AppCompatActivity) lock).getSupportActionBar().getTitle());
        ((EditText) lock.findViewById(R.id.decode_edit_password)).setText("1234");
        Ui.click(lock.findViewById(R.id.decodeOkBtn));
        handBack(lock);
        // After the right password is handed back, the delayed reminder action continues and shows
        // the date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    // The update task's codes and NoteHelper.mergeNotes come last.

    @Test
    public void mergedNoteTakesTitleArchiveAndCategoryFromTheFirstAndJoinsTheText() {
        Note milk = stored("Milk");
        milk.setArchived(true);
        milk.setCategory(new Category(7L, "Home", null, "-65536", 1L, true));
        // Passing false keeps the attachments shared, as the later attachment test shows. Archive
        // state and category come from the first note even though Bread has neither.
        Note merged = NoteHelper.mergeNotes(Arrays.asList(milk, stored("Bread")), false);
        assertEquals("Milk", merged.getTitle());
        assertTrue(merged.isArchived());
        assertEquals("Home", merged.getCategory().getName());
        // Traced: Milk's title becomes the title and its text follows two newlines. A blank line,
        // a dashed separator and a blank line come next, then Bread's title, a blank line and
        // "rye". The "*n*" suffix appears nowhere.
        assertEquals("\n\ntwo litres\n\n----------------------\n\nBread\n\nrye", merged.getContent());
    }

    @Test
    public void mergedNoteIsLockedIfAnyIsAndKeepsTheFirstReminderAndPlace() {
        LockHelper.savePassword(app, "Pet?", "1234", "cat");
        Note milk = stored("Milk");
        Note bread = stored("Bread");
        bread.setLocked(true);
        bread.setAlarm("1800000000000");
        bread.setRecurrenceRule("FREQ=DAILY");
        bread.setLatitude(45.0);
        // Eggs is stored, but its alarm and place are set only on the object in memory, and
        // mergeNotes works on those objects.
        Note eggs = note("Eggs", "six");
        eggs.setAlarm("1900000000000");
        eggs.setLatitude(46.0);
        eggs.setLongitude(7.0);
        // Milk has no alarm or place, so each value comes from the first note that has one. Bread
        // supplies the lock, the alarm 1800000000000, the recurrence and latitude 45. Only Eggs
        // has a longitude, so 7 comes from Eggs even though Eggs' alarm and latitude lose to
        // Bread's.
        Note merged = NoteHelper.mergeNotes(Arrays.asList(milk, bread, eggs), false);
        assertTrue(merged.isLocked());
        assertEquals("1800000000000", merged.getAlarm());
        assertEquals("FREQ=DAILY", merged.getRecurrenceRule());
        assertEquals(45.0, merged.getLatitude(), 0);
        assertEquals(7.0, merged.getLongitude(), 0);
    }

    @Test
    public void mergeCopiesTheAttachmentsOnlyWhenTheOriginalsStayAndGathersTheLabels() throws Exception {
        attach("Milk", "milk.jpg", "#shop");
        attach("Bread", "bread.jpg", "#bake");
        List<Note> notes = Arrays.asList(stored("Milk"), stored("Bread"));
        Note shared = NoteHelper.mergeNotes(notes, false);
        // With false, the merged note points at the original attachment file instead of a copy.
        assertEquals(notes.get(0).getAttachmentsList().get(0).getUri(), shared.getAttachmentsList().get(0).getUri());
        // Labels are gathered in note order, Milk's first and then Bread's.
        assertEquals(Arrays.asList("#shop", "#bake"), shared.getSelectLabels().stream().map(Label::getName).collect(Collectors.toList()));

        // Copies made in a row each get a file and an id of their own.
        for (int round = 0; round < 5; round++) {
            // With true, every call makes new files, so each round checks for fresh URIs, distinct
            // ids and a file that exists on disk.
            List<Attachment> copies = NoteHelper.mergeNotes(notes, true).getAttachmentsList();
            assertFalse(copies.get(0).getUri().equals(notes.get(0).getAttachmentsList().get(0).getUri()));
            assertFalse(copies.get(0).getUri().equals(copies.get(1).getUri()));
            assertFalse(copies.get(0).getId().equals(copies.get(1).getId()));
            assertTrue(new File(copies.get(1).getUri().getPath()).exists());
        }
    }

    @Test
    public void updateTaskPassesItsCodeOnAndOnlyRemindersAndEditsStampTheNote() throws Exception {
        // Registered with the default bus, so every event NoteUpdateTask posts during this test is
        // recorded.
        Codes codes = new Codes();
        EventBus.getDefault().register(codes);
        open("Milk");
        for (int code : new int[]{10, 7, 8, 1, 5}) {
            Note milk = stored("Milk");
            // The stamp is reset to 1000 before each run, so any change can only come from the
            // task just run.
            milk.setLastModification(1000L);
            DbHelper.getInstance().updateNote(milk, false);
            new NoteUpdateTask(code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, milk);
            Ui.settle();
            // Of the codes tried, only 1 and 5 rewrite the last-modification time.
            assertEquals(code == 1 || code == 5, stored("Milk").getLastModification() != 1000L);
            // An alarm that fires (10) leaves the screen open; the screen's own codes close it.
            assertEquals(code != 10, multi.isFinishing());
        }
        // Codes arrive in the order the tasks ran, each read from the event's state source.
        assertEquals(Arrays.asList(10, 7, 8, 1, 5), codes.got);
    }

    /** Collects the codes the update task posts. */
    public static class Codes {
        public final List<Integer> got = new ArrayList<>();

        public void onEvent(NotesUpdatedEvent event) {
            got.add(event.getStateSource());
        }
    }

    // The user's moves and what the screens and the database show.

    private long created = 1_700_000_000_000L;

    private Note note(String title, String text) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(text + "*n*");
        // The creation time is the note's key.
        note.setCreation(created += 60_000);
        // Passing true stores the note as new, and the stored note is returned for tests that keep
        // working on it.
        return DbHelper.getInstance().updateNote(note, true);
    }

    private static Note stored(String title) {
        // Finds the first note with the title, including archived and trashed ones. It returns
        // null once the note is deleted, which the tests use as proof of deletion.
        return DbHelper.getInstance().getAllNotes(false).stream().filter(n -> title.equals(n.getTitle())).findFirst().orElse(null);
    }

    private static List<String> labels(String title) {
        // Reads the note's labels from the label table by the note's id, not from its text.
        return DbHelper.getInstance().getLabelsByNoteId(stored(title).get_id()).stream().map(Label::getName).collect(Collectors.toList());
    }

    private List<String> titles() {
        return DbHelper.getInstance().getAllNotes(false).stream().map(Note::getTitle).collect(Collectors.toList());
    }

    /** Taps an item of the footer's "more" menu. */
    private void more(String item) {
        // The menu is a popup whose items are found by title, so renaming an item makes this throw
        // instead of tapping the wrong one.
        tap(R.id.footer_note_more);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
                Ui.settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Picks a row of the main screen's drawer: 3 is the archive, 4 the trash. */
    private void drawer(int row) {
        ListView menu = main.findViewById(R.id.menu_list_view);
        // In the tests, row 3 shows the archive and row 4 the trash, so the list open() searches
        // changes with it.
        menu.performItemClick(menu.getChildAt(row), row, row);
        Ui.pass(500);
    }

    private void attach(String title, String file, String label) throws Exception {
        File path = new File(app.getExternalFilesDir(null), file);
        // Ten zero bytes give the file the size recorded on the attachment.
        Files.write(path.toPath(), new byte[10]);
        Note note = stored(title);
        note.addAttachment(new Attachment(created++, Uri.fromFile(path), file, 10, 0, "image/jpeg"));
        DbHelper db = DbHelper.getInstance();
        db.updateNote(note, false);
        db.updateLabel(label);
        // Creates the label if needed and sets it as the note's only label.
        db.updateNoteLabels(note, Collections.singletonList(db.getLabelByName(label)));
    }

    /** Long-presses the note in the main list: the multi-select screen opens with it selected. */
    private void open(String title) throws Exception {
        // Only rows the list has laid out are searched, so the note must be visible near the top
        // or this throws.
        if (main == null) main = Ui.main();
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.note_title)).getText().toString())) {
                row.performLongClick();
                Ui.settle();
                // The long press only records a started intent. The activity is built from that
                // intent and set up, which creates, starts and resumes it.
                controller = Robolectric.buildActivity(MultipleChoiceNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
                multi = controller.get();
                Ui.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The note's row, scrolled into view as a user scrolls to it. */
    private View row(String title) {
        RecyclerView list = multi.findViewById(R.id.list);
        List<Note> notes = ((NoteAdapter) list.getAdapter()).getData();
        // The position comes from the adapter's data, so notes whose rows are not laid out yet are
        // still found.
        int position = notes.indexOf(notes.stream().filter(n -> title.equals(n.getTitle())).findFirst().get());
        // Scrolling first makes sure a view holder exists for the position. Without it,
        // findViewHolderForAdapterPosition may return null.
        list.scrollToPosition(position);
        Ui.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String count() {
        return ((TextView) multi.findViewById(R.id.multiple_choice_text)).getText().toString();
    }

    /** Taps a control of the screen. */
    private void tap(int id) {
        Ui.click(multi.findViewById(id));
    }

    /**
     * Set by screen() or turned() and read by handBack(), which fails without it.
     */
    private IntentForResult request;

    /** Taps a footer control that opens another screen, which covers this one. */
    private Activity screen(int id) throws Exception {
        tap(id);
        request = shadowOf(multi).getNextStartedActivityForResult();
        // Pausing mimics the covering screen hiding this one. handBack() resumes it.
        controller.pause();
        return Ui.launch(request.intent);
    }

    /** As screen(), and the covering screen is turned, so it is made again from its saved state. */
    private Activity turned(int id) throws Exception {
        tap(id);
        request = shadowOf(multi).getNextStartedActivityForResult();
        controller.pause();
        // The covering activity is built by the class named in the intent, so any picker works
        // here.
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> covering = Robolectric.buildActivity(type, request.intent).setup();
        Ui.settle();
        // Recreation makes the covering screen pass through a save and restore of its state.
        covering.recreate();
        Ui.settle();
        return covering.get();
    }

    /** The covering screen has closed: its result comes back and this screen shows again. */
    private void handBack(Activity from) {
        // The covering screen must have finished, or no result would come back.
        assertTrue(from.isFinishing());
        // Delivers the result against the stored request, so the multi-select screen handles it as
        // if the covering screen had returned.
        shadowOf(multi).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controller.resume();
        Ui.settle();
    }
}
