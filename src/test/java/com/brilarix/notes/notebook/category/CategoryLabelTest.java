/*
 * Drives the notes app through Robolectric to check categories and labels end to end. They are
 * created, picked, renamed, recoloured, hidden, reordered and deleted from the editor's pickers,
 * the manager screen and the drawer lists, and each result is read back from both the views and
 * DbHelper. Every test starts from the two notes setUp writes and reaches screens through the
 * private helpers at the bottom, which tap views, follow the activity each tap starts and hand
 * picker results back to the main screen by hand. The order matters: a picker's result is
 * delivered with returnResult before the editor is left with Ui.back, and note contents are
 * checked in the database only after that. restart finishes the main screen and opens a new one,
 * so later checks read stored data rather than views already on screen.
 */
package com.brilarix.notes.notebook.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.ManagerActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.TagActivity;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.Fragment.DetailFragment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.RoundView;
import com.brilarix.notes.notebook.utils.DataHelper;
import com.brilarix.notes.notebook.utils.LabelsHelper;
import com.fenvaro.colorpicker.dialog.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Categories, labels, the manager screen and the drawer lists, driven from the main screen. */
public class CategoryLabelTest extends AppTest {
    /**
     * Shared DbHelper instance, taken in setUp and used both to seed data and to check what the
     * screens saved.
     */
    private DbHelper db;

    @Before
    public void setUp() {
        db = DbHelper.getInstance();
        // Each test writes the two notes it works on.
        for (String title : new String[]{"Groceries", "Trip plan"}) {
            Note note = new Note();
            // Gives each note its own creation stamp from its first letter: 'G' is 71, so
            // Groceries gets 71000, and 'T' is 84, so Trip plan gets 84000.
            note.setCreation(title.charAt(0) * 1000L);
            note.setTitle(title);
            note.setContent("Some text");
            db.updateNote(note, true);
        }
    }

    @Test
    public void categoryIsCreatedWithItsColourAndShownInDrawerAndManager() throws Exception {
        MainActivity main = Ui.main();
        Ui.click(row(main, "Trip plan"));
        Activity picker = categoryPicker(main);
        Ui.click(picker.findViewById(R.id.create_category_button));
        ((EditText) picker.findViewById(R.id.edit)).setText("Work");
        Ui.click(picker.findViewById(R.id.round_view));
        // pickColour returns the dialog, and the visibility of the first slider's parent shows
        // that the colour sliders are on screen while the value is typed.
        assertEquals(View.VISIBLE, ((View) pickColour("#80336699").mSliders[0].getParent()).getVisibility());
        Ui.click(picker.findViewById(R.id.mg_new_category_submit));
        // The new category is expected as the first row of the picker's list right after
        // submitting.
        assertEquals("Work", text(categoryList(picker).getChildAt(0), R.id.name));

        // Finishing and reopening the main screen makes the drawer and manager rebuild from stored
        // categories, so the colour checked below has to have been saved with its alpha byte 0x80.
        main = restart(main);
        View row = drawerCategories(main).getChildAt(0);
        assertEquals("Work", text(row, R.id.category_title));
        assertEquals(0x80336699, ((RoundView) row.findViewById(R.id.category_circle)).mPaint.getColor());
        Activity manager = manager(main, R.id.category_list_hint);
        View item = managerList(manager).getChildAt(0);
        assertEquals("Work", text(item, R.id.manager_item_title));
        assertEquals(0x80336699, ((RoundView) item.findViewById(R.id.category_color)).mPaint.getColor());
    }

    @Test
    public void categoryIsRenamedRecolouredAndDeletedLeavingItsNotesUncategorised() throws Exception {
        MainActivity main = Ui.main();
        Note note = categorise(main, "Work");
        Activity manager = manager(main, R.id.category_list_hint);
        Ui.click(managerList(manager).getChildAt(0).findViewById(R.id.manager_item_edit));
        Activity edit = Ui.follow(manager);
        ((EditText) edit.findViewById(R.id.et_category_input)).setText("Office");
        Ui.click(edit.findViewById(R.id.iv_category_choose_color));
        pickColour("#FF0000FF");
        Ui.click(edit.findViewById(R.id.tv_category_submit));
        assertTrue(edit.isFinishing());
        assertEquals("Office", text(managerList(manager).getChildAt(0), R.id.manager_item_title));
        // Colours are stored as the decimal text of the signed ARGB int, so 0xFF0000FF is expected
        // as "-16776961".
        assertEquals(String.valueOf(0xFF0000FF), db.getCategories().get(0).getColor());

        main = restart(main);
        ListView drawer = drawerCategories(main);
        assertEquals("Office", text(drawer.getChildAt(0), R.id.category_title));
        // Calls the drawer's long-click listener directly with position 0 and id 0, which opens
        // the category editor that Ui.follow then picks up.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getChildAt(0), 0, 0);
        edit = Ui.follow(main);
        Ui.click(edit.findViewById(R.id.tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is read from the dialog's decor view before its positive button is
        // pressed.
        assertEquals(main.getString(R.string.delete_category_and_all_notes), text(confirm.getWindow().getDecorView(), R.id.dialog_content));
        Ui.click(confirm.findViewById(R.id.dialog_positive));
        assertTrue(db.getCategories().isEmpty());
        // The note itself survives the deletion and is left with a null category, and its list row
        // hides the category chip.
        assertNull(db.getNote(note.get_id()).getCategory());
        assertEquals(View.GONE, row(main, "Trip plan").findViewById(R.id.category_note_view).getVisibility());
    }

    @Test
    public void noteCategoryIsPickedInTheEditorAndPickedAgainToRemoveIt() throws Exception {
        MainActivity main = Ui.main();
        Note note = categorise(main, "Work");
        assertEquals("Work", text(row(main, "Trip plan"), R.id.category_note_view));

        main = restart(main);
        assertEquals("Work", text(row(main, "Trip plan"), R.id.category_note_view));
        Ui.click(row(main, "Trip plan"));
        Activity picker = categoryPicker(main);
        assertEquals("Work", text(picker.findViewById(R.id.category_note_view), R.id.txt_category));
        // Tapping the category that is already picked is what clears it; the result then reaches
        // the editor through returnResult.
        Ui.click(categoryList(picker).getChildAt(0));
        returnResult(main, picker);
        assertEquals(View.GONE, main.findViewById(R.id.detail_category_view_layout).getVisibility());
        // Leaving the editor comes before the database check, since the stored category is read
        // only after Ui.back.
        Ui.back(main);
        assertNull(db.getNote(note.get_id()).getCategory());
        assertEquals(View.GONE, row(main, "Trip plan").findViewById(R.id.category_note_view).getVisibility());
    }

    @Test
    public void labelIsCreatedFromTheLabelPicker() throws Exception {
        MainActivity main = Ui.main();
        Ui.click(row(main, "Trip plan"));
        Activity picker = labelPicker(main);
        // The surrounding spaces in " trip " are expected to be dropped and a "#" put in front,
        // giving "#trip" both on the chip and in the database.
        newLabel(picker, " trip ");
        assertEquals("#trip", text(chips(picker).getChildAt(0), R.id.title));
        assertEquals(Collections.singletonList("#trip"), names(db.getLabels()));
    }

    @Test
    public void pickedLabelsAreWrittenIntoTheNoteTextAndLinked() throws Exception {
        MainActivity main = Ui.main();
        Ui.click(row(main, "Trip plan"));
        Activity picker = labelPicker(main);
        newLabel(picker, "work");
        newLabel(picker, "home");
        // Chips follow creation order here, so child 0 is work and child 1 is home.
        Ui.click(chips(picker).getChildAt(0));
        Ui.click(chips(picker).getChildAt(1));
        submit(main, picker);
        Note note = note("Trip plan");
        assertTrue(note.getContent().contains("#work") && note.getContent().contains("#home"));
        // Linked labels are sorted before comparing because the order getLabelsByNoteId returns is
        // not what is being tested.
        assertEquals(Arrays.asList("#home", "#work"), names(db.getLabelsByNoteId(note.get_id())).stream().sorted().collect(Collectors.toList()));

        Ui.click(row(main, "Trip plan"));
        picker = labelPicker(main);
        // The counter shows the two labels already linked when the picker reopens.
        assertEquals("2", text(picker.getWindow().getDecorView(), R.id.select_tag_number));
        // Tapping chip 0 (work) again unselects it, so after submitting only #home stays in the
        // text and in the links.
        Ui.click(chips(picker).getChildAt(0));
        submit(main, picker);
        note = db.getNote(note.get_id());
        assertFalse(note.getContent().contains("#work"));
        assertTrue(note.getContent().contains("#home"));
        assertEquals(Collections.singletonList("#home"), names(db.getLabelsByNoteId(note.get_id())));
    }

    @Test
    public void managerReordersHidesAndDeletesLabelsAndKeepsThat() throws Exception {
        MainActivity main = Ui.main();
        Ui.click(row(main, "Trip plan"));
        Activity picker = labelPicker(main);
        // Makes labels a, b and c, and links only the third chip (c) to the note, so deleting c
        // later also has to rewrite the note text.
        for (String name : new String[]{"a", "b", "c"}) newLabel(picker, name);
        Ui.click(chips(picker).getChildAt(2));
        submit(main, picker);
        Activity manager = manager(main, R.id.label_hint);
        RecyclerView list = managerList(manager);
        // The results below match manager rows a, b, c before the drag: moving row 0 past row 2
        // gives b, c, a. Row 0 (#b) is then hidden, and row 1's edit button leads to deleting #c,
        // which leaves #b, #a.
        drag(list, 0, 2);
        Ui.click(list.getChildAt(0).findViewById(R.id.manager_item_visible));
        Ui.click(list.getChildAt(1).findViewById(R.id.manager_item_edit));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertFalse(note("Trip plan").getContent().contains("#c"));
        Ui.back(manager);

        assertEquals(Arrays.asList("#b", "#a"), names(db.getLabels()));
        assertFalse(db.getLabels().get(0).isNavigationVisible());
        main = restart(main);
        // The drawer lists one label, because #b is hidden and #c is gone.
        assertEquals(1, drawerLabels(main).getCount());
        assertEquals("#a", text(drawerLabels(main).getChildAt(0), R.id.labels_txt));
    }

    @Test
    public void drawerListsCountsFiltersAndDeletesALabel() throws Exception {
        MainActivity main = Ui.main();
        categorise(main, "Work");
        Ui.click(row(main, "Groceries"));
        Activity picker = labelPicker(main);
        newLabel(picker, "trip");
        Ui.click(chips(picker).getChildAt(0));
        submit(main, picker);

        ListView categories = drawerCategories(main), labels = drawerLabels(main);
        assertEquals("1", text(categories.getChildAt(0), R.id.category_count));
        assertEquals("1", text(labels.getChildAt(0), R.id.labels_count));
        // Tapping the label filters the note list, and the 500 ms pass lets the filter and title
        // change happen before they are read.
        labels.performItemClick(labels.getChildAt(0), 0, 0);
        Ui.pass(500);
        assertEquals("#trip", String.valueOf(main.getSupportActionBar().getTitle()));
        // Only Groceries carries #trip, while the category filter below finds only Trip plan,
        // which categorise put in Work.
        assertEquals(1, notes(main).getAdapter().getItemCount());
        assertEquals("Groceries", text(notes(main).getChildAt(0), R.id.note_title));
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Ui.pass(500);
        assertEquals("Work", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals(1, notes(main).getAdapter().getItemCount());

        // Long-pressing a drawer label asks for confirmation, and the positive button deletes the
        // label everywhere.
        labels.getOnItemLongClickListener().onItemLongClick(labels, labels.getChildAt(0), 0, 0);
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertTrue(db.getLabels().isEmpty());
        // With no labels left, the label header of the drawer is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.label_hint).getVisibility());
        assertFalse(db.getAllNotes(false).stream().anyMatch(n -> n.getContent().contains("#trip")));
    }

    @Test
    public void existingNamesAreRefusedWithTheMessageAndNothingIsSaved() throws Exception {
        // Seeds a category and a label directly through DbHelper so that the add screens meet
        // names that already exist.
        db.updateCategory(new Category(1L, "Work", null, "-65536", 1L, true));
        db.updateLabel("#work");
        MainActivity main = Ui.main();
        Activity categories = manager(main, R.id.category_list_hint);
        Ui.menu(categories, R.id.manager_add_new);
        Activity add = Ui.follow(categories);
        ((EditText) add.findViewById(R.id.edit)).setText(" Work ");
        Ui.click(add.findViewById(R.id.mg_new_category_submit));
        assertEquals(main.getString(R.string.fenvaro_note_music_eq_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        Ui.back(categories);
        assertEquals(1, db.getCategories().size());

        Activity labels = manager(main, R.id.label_hint);
        Ui.menu(labels, R.id.manager_add_new);
        add = Ui.follow(labels);
        ((EditText) add.findViewById(R.id.edit_tag_name)).setText("work");
        // Clears earlier toasts so that the message read next can only come from this second
        // submit.
        ShadowToast.reset();
        Ui.click(add.findViewById(R.id.mg_new_tag_submit));
        assertEquals(main.getString(R.string.fenvaro_note_music_eq_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, db.getLabels().size());
    }

    @Test
    public void managerSavesChangesMadeAfterItWasStoppedAndShownAgain() throws Exception {
        db.updateCategory(new Category(1L, "Work", null, "-65536", 1L, true));
        MainActivity main = Ui.main();
        // Builds the manager with a controller so that its lifecycle can be stopped and restarted
        // by hand.
        ActivityController<ManagerActivity> manager = managerController(main, R.id.category_list_hint);
        manager.pause().stop();
        Ui.settle();
        manager.restart().start().resume();
        // The visibility toggle happens only after the stop and restart, and leaving the manager
        // must still save it.
        Ui.click(managerList(manager.get()).getChildAt(0).findViewById(R.id.manager_item_visible));
        Ui.back(manager.get());
        assertFalse(db.getCategories().get(0).isNavigationVisible());
        // A hidden category drops out of the drawer list, which leaves it with no rows.
        assertEquals(0, drawerCategories(main).getCount());
    }

    @Test
    public void newLabelPageIsShownOnceAfterTheScreenTurns() throws Exception {
        db.updateLabel("#work");
        MainActivity main = Ui.main();
        Activity labels = manager(main, R.id.label_hint);
        Ui.menu(labels, R.id.manager_add_new);
        // Builds the add-label screen from the intent the manager started, so that recreate can
        // imitate a screen turn.
        ActivityController<TagActivity> add = Robolectric.buildActivity(TagActivity.class,
                shadowOf(labels).getNextStartedActivity()).setup();
        add.recreate();
        Ui.settle();
        // After recreation the content container must hold exactly one page, not a second copy.
        assertEquals(1, ((ViewGroup) add.get().findViewById(R.id.activity_tag_content)).getChildCount());
    }

    @Test
    public void countsLeaveOutTrashedNotes() throws Exception {
        db.updateCategory(new Category(1L, "Work", null, "-65536", 1L, true));
        db.updateLabel("#work");
        for (String title : new String[]{"Groceries", "Trip plan"}) {
            Note note = note(title);
            note.setCategory(db.getCategory(1L));
            db.updateNote(note, false);
            // Puts both notes in category 1 and links both to #work before Groceries is trashed,
            // so every count below starts from two.
            db.addLabelNote(note, db.getLabelByName("#work"));
        }
        db.trashNote(note("Groceries"), true);
        MainActivity main = Ui.main();
        assertEquals("1", text(drawerCategories(main).getChildAt(0), R.id.category_count));
        assertEquals("1", text(drawerLabels(main).getChildAt(0), R.id.labels_count));
        // The manager's row hint is expected in the form "1 notes".
        assertEquals("1 notes", text(managerList(manager(main, R.id.category_list_hint)).getChildAt(0), R.id.manager_item_hint));
    }

    @Test
    public void labelTextIsAddedAfterTheLastSegmentAndRemovedFromTitleAndContent() {
        Label work = new Label(1, "#work", 0, true, 0, 0, 0, 0), home = new Label(2, "#home", 0, true, 0, 0, 0, 0);
        Note note = new Note();
        note.setTitle("Plan #work");
        note.setContent("a*n*b #work");
        // The pair holds the labels to add first and the labels to remove second.
        LabelsHelper.noteUpdateLabels(note, Pair.create(Collections.singletonList(home), Collections.singletonList(work)));
        assertEquals("Plan", note.getTitle());
        // Traced: "#work" and the space before it leave the title, giving "Plan". In the content,
        // "a*n*b #work" loses " #work", and "\n#home*n*" is appended, giving "a*n*b\n#home*n*".
        assertEquals("a*n*b\n#home*n*", note.getContent());
    }

    @Test
    public void labelChoicePassedBackAsTheSameListIsKept() {
        Label work = new Label(1, "#work", 0, true, 0, 0, 0, 0), home = new Label(2, "#home", 0, true, 0, 0, 0, 0);
        DataHelper.setNewNotePageUseSelectedLabel(new ArrayList<>(Collections.singletonList(work)));
        List<Label> chosen = DataHelper.getNewNotePageUseSelectedLabel();
        chosen.add(home);
        // The list handed back is the one the getter returned and then changed in place. Expecting
        // work then home means the setter has to keep the contents even when it is given its own
        // list.
        DataHelper.setNewNotePageUseSelectedLabel(chosen);
        assertEquals(Arrays.asList(work, home), DataHelper.getNewNotePageUseSelectedLabel());
    }

    // Screens and steps

    private static MainActivity restart(MainActivity main) throws Exception {
        // Finishes the current screen before Ui.main opens a new one, so callers must use the
        // returned activity from then on.
        main.finish();
        return Ui.main();
    }

    private Note note(String title) {
        // Looks among notes that are not trashed; get throws NoSuchElementException when no note
        // has the title.
        return db.getAllNotes(false).stream().filter(n -> title.equals(n.getTitle())).findFirst().get();
    }

    private static RecyclerView notes(MainActivity main) {
        return main.findViewById(R.id.list);
    }

    /**
     * Searches only the rows the RecyclerView has laid out, and fails the test with an
     * AssertionError when the title is not among them.
     */
    private static View row(MainActivity main, String title) {
        RecyclerView list = notes(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.note_title))) return list.getChildAt(i);
        }
        throw new AssertionError(title + " is not listed");
    }

    /** Opens "Trip plan", creates the category in the editor's picker, picks it and goes back to the list. */
    private Note categorise(MainActivity main, String name) throws Exception {
        Ui.click(row(main, "Trip plan"));
        Activity picker = categoryPicker(main);
        Ui.click(picker.findViewById(R.id.create_category_button));
        ((EditText) picker.findViewById(R.id.edit)).setText(name);
        Ui.click(picker.findViewById(R.id.mg_new_category_submit));
        Ui.click(categoryList(picker).getChildAt(0));
        returnResult(main, picker);
        // Checks the editor's category chip after the result is delivered and before leaving,
        // since Ui.back is what returns to the list.
        assertEquals(name, text(main.findViewById(R.id.detail_category_view), R.id.txt_category));
        Ui.back(main);
        return note("Trip plan");
    }

    private static Activity categoryPicker(MainActivity main) throws Exception {
        // Lets 400 ms pass after the row tap opened the editor before its menu is used.
        Ui.pass(400);
        Ui.menu(main, R.id.menu_category);
        return Ui.follow(main);
    }

    private static RecyclerView categoryList(Activity picker) {
        return picker.findViewById(R.id.category_list);
    }

    private static Activity labelPicker(MainActivity main) throws Exception {
        Ui.pass(400);
        // The menu_camera item opens the editor's attachment popup, and the tag entry in that
        // popup starts the label picker.
        Ui.menu(main, R.id.menu_camera);
        // The editor fragment is found by the tag "fragment_detail" so that its popup window field
        // can be reached.
        DetailFragment editor = (DetailFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_detail");
        Ui.click(editor.mAttachmentPopupWindow.getContentView().findViewById(R.id.detail_attachment_menu_tag));
        return Ui.follow(main);
    }

    private static void newLabel(Activity picker, String name) {
        // Opens the add form inside the picker, types the name and submits it, so the new chip
        // appears in the same picker.
        Ui.click(picker.findViewById(R.id.add_new_tag));
        ((EditText) picker.findViewById(R.id.edit_tag_name)).setText(name);
        Ui.click(picker.findViewById(R.id.mg_new_tag_submit));
    }

    private static ViewGroup chips(Activity picker) {
        return picker.findViewById(R.id.labels);
    }

    /** Submits the label picker and saves the note. */
    private static void submit(MainActivity main, Activity picker) {
        Ui.click(picker.findViewById(R.id.btn_submit_lay));
        // The picker's result has to be delivered before Ui.back leaves the editor, or the label
        // choice would not be in place when the list is shown.
        returnResult(main, picker);
        Ui.back(main);
    }

    /** Types the colour into the open colour dialog's hex field and taps OK. */
    private static ColorPickerDialog pickColour(String hex) {
        ColorPickerDialog colours = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        colours.mHex.setText(hex);
        // Takes the second child of the seventh child of the hex field's parent as the OK button,
        // so this depends on the order of the dialog's layout.
        Ui.click(((ViewGroup) ((ViewGroup) colours.mHex.getParent()).getChildAt(6)).getChildAt(1));
        return colours;
    }

    private static void returnResult(MainActivity main, Activity picker) {
        // Hands the picker's result code and data to main under the intent main started for a
        // result. getNextStartedActivityForResult takes that intent from Robolectric's queue, so
        // each call uses up one started activity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs pending work so that main has handled the result before anything is checked.
        Ui.settle();
    }

    private static ListView drawerCategories(MainActivity main) {
        return main.findViewById(R.id.category_list_view);
    }

    private static ListView drawerLabels(MainActivity main) {
        return main.findViewById(R.id.labels_list_view);
    }

    /** Opens the manager from the "manage" link of a drawer list header. */
    private static Activity manager(MainActivity main, int header) throws Exception {
        Ui.click(main.findViewById(header).findViewById(R.id.list_hint_image_manage));
        return Ui.follow(main);
    }

    private static ActivityController<ManagerActivity> managerController(MainActivity main, int header) {
        // Same tap as manager, but the started intent goes to a controller so that callers can
        // drive pause, stop and restart.
        Ui.click(main.findViewById(header).findViewById(R.id.list_hint_image_manage));
        ActivityController<ManagerActivity> manager = Robolectric.buildActivity(ManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Ui.settle();
        return manager;
    }

    private static RecyclerView managerList(Activity manager) {
        return manager.findViewById(R.id.list_view);
    }

    /** Long-presses a row and drags it down over another one, as a finger does. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        // Starts from the centre of the dragged row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Ends 5 px below the middle of the target row. With 100 px rows and the target's top at
        // 200, end is 200 + 50 + 5 = 255.
        float end = list.getChildAt(to).getTop() + row.getHeight() / 2f + 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holds the press 100 ms past the long-press timeout so that the drag begins before any
        // move.
        Ui.pass(ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 10; i++) {
            // Moves in ten equal steps, 20 ms apart. From y 50 to 255, the first step lands at
            // 70.5.
            touch(list, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10);
            Ui.pass(20);
        }
        touch(list, MotionEvent.ACTION_UP, x, end);
        // Gives the drop a second to finish before the rows are read again.
        Ui.pass(1000);
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses the current uptime as both down time and event time, with no meta state; the event
        // is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // When the id names a container rather than a TextView, the text comes from its first
        // child, which then has to be a TextView or the cast fails.
        return String.valueOf(view instanceof TextView ? ((TextView) view).getText()
                : ((TextView) ((ViewGroup) view).getChildAt(0)).getText());
    }

    private static List<String> names(List<Label> labels) {
        // Keeps the order of the given list, so callers sort when the order is not what they test.
        return labels.stream().map(Label::getName).collect(Collectors.toList());
    }
}
