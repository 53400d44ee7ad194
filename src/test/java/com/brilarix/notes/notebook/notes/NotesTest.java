/*
 * Drives MainActivity under Robolectric as a user would, through the floating buttons, the
 * editor's options menu and more-menu popup, the drawer and the note list. It then checks the list
 * rows, the action bar title and what DbHelper stored. Each test starts from a freshly launched
 * activity, and restart tears it down and launches again so a later check reads only what was
 * persisted. The helpers fall in two groups: moves, which end by letting Ui settle pending work,
 * and readers of the screens and database. Stored notes are found by title, so each test keeps its
 * titles distinct.
 */
package com.brilarix.notes.notebook.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.Fragment.DetailFragment;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.NoteInfoActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.async.bus.NavigationOpenEvent;
import com.brilarix.notes.notebook.checklistview.models.CheckListView;
import com.brilarix.notes.notebook.checklistview.models.CheckListViewItem;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The note jobs as a user runs them from the main screen: write, edit, checklists, archive, trash, the list. */
public class NotesTest extends AppTest {
    /**
     * Kept so restart can run the lifecycle down to destroy before the next launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        launch();
    }

    @Test
    public void newNoteIsSavedOnBackAndListedFirst() {
        // titles() reads the adapter's data, so this count also covers rows not laid out on
        // screen.
        int before = titles().size();
        fab(R.id.fab_note);
        title().setText("Shopping");
        ((EditText) block(0)).setText("Milk and bread");
        // Back from the editor is what saves the note; nothing else in this test saves it.
        back();

        assertEquals(before + 1, titles().size());
        assertRow("Shopping", "Milk and bread");
        // After a restart the row comes from the database, not from the adapter that was just
        // edited.
        restart();
        assertRow("Shopping", "Milk and bread");
        // The body is stored as its single text block followed by the "*n*" block separator.
        assertEquals("Milk and bread*n*", stored("Shopping").getContent());
    }

    @Test
    public void blankTitleGetsTheDefaultAndAnEmptyNewNoteIsDropped() {
        int before = titles().size();
        fab(R.id.fab_note);
        // A new note left empty is not saved, so the list keeps its size.
        back();
        assertEquals(before, titles().size());

        fab(R.id.fab_note);
        ((EditText) block(0)).setText("Milk");
        back();
        // Body text alone is enough to keep the note, and the blank title is listed as "No title".
        assertRow("No title", "Milk");
    }

    @Test
    public void editedNoteIsSavedAndAnUnchangedOneIsNot() {
        write("Shopping", "Milk");
        open(0);
        ((EditText) block(0)).setText("Milk and eggs");
        back();
        assertRow("Shopping", "Milk and eggs");

        // Opening and leaving the note without a change must close the editor and leave the stored
        // last-modification time as it was.
        long modified = stored("Shopping").getLastModification();
        open(0);
        back();
        assertNull(detail());
        assertEquals(modified, (long) stored("Shopping").getLastModification());
    }

    @Test
    public void discardConfirmedPutsTheOldTextBack() {
        write("Shopping", "Milk");
        open(0);
        ((EditText) block(0)).setText("Cheese");
        // Discard asks for confirmation, answered here with OK.
        popup(R.id.detail_footer_discard);
        Ui.answer("OK");

        assertNull(detail());
        // Reopening after a restart shows the stored text, so the discarded edit never reached the
        // database.
        restart();
        open(0);
        assertEquals("Milk", ((EditText) block(0)).getText().toString());
    }

    @Test
    public void checklistNoteAddsTicksAndMovesCheckedItemsDown() {
        // Behavior 1 moves checked items below unchecked ones, which is why ticking Milk puts it
        // at index 1.
        NoteApplication.getPrefs().edit().putInt("settings_checked_items_behavior", 1).apply();
        fab(R.id.fab_checklist);
        title().setText("Groceries");
        CheckListView list = (CheckListView) block(0);
        list.getChildAt(0).setText("Milk");
        // Enter in the first item adds the second item, which then receives "Eggs".
        press(list.getChildAt(0).getEditText(), KeyEvent.KEYCODE_ENTER);
        list.getChildAt(1).setText("Eggs");
        tick(list.getChildAt(0));
        assertEquals("Milk", list.getChildAt(1).getText());
        back();

        // The row preview shows the unchecked item with ◻ and the checked one with ✓, in list
        // order. The stored text keeps "[ ]" and "[x]" lines instead.
        assertRow("Groceries", "\u25FB Eggs \u2713 Milk");
        assertEquals("[ ] Eggs\n[x] Milk*n*", stored("Groceries").getContent());
        restart();
        open(0);
        list = (CheckListView) block(0);
        // The order and the ticks survive a restart: Eggs unchecked first, Milk checked second.
        assertFalse(list.getChildAt(0).isChecked());
        assertTrue(list.getChildAt(1).isChecked());
    }

    @Test
    public void checklistMenuTurnsTheParagraphIntoAChecklistAndBack() {
        // Checked items stay in the list only with "move checked down"; the default deletes them.
        NoteApplication.getPrefs().edit().putInt("settings_checked_items_behavior", 1).apply();
        fab(R.id.fab_note);
        ((EditText) block(0)).setText("Milk\nEggs");
        // Turns the two text lines into two checklist items.
        menu(R.id.menu_check);
        CheckListView list = (CheckListView) block(0);
        assertEquals("Eggs", list.getChildAt(1).getText());

        tick(list.getChildAt(0));
        menu(R.id.menu_check);
        // Turning a checklist back into text opens a dialog. Clearing keep_checked drops ticked
        // items, and its negative button, labelled OK, confirms, leaving only "Eggs".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.keep_checked)).setChecked(false);
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Eggs", ((EditText) block(0)).getText().toString());

        // Deleting every item turns the checklist back into text.
        menu(R.id.menu_check);
        // The checklist made from "Eggs" has one item. Emptying it and pressing delete leaves no
        // items, so the block becomes text again.
        CheckListViewItem item = ((CheckListView) block(0)).getChildAt(0);
        item.setText("");
        press(item.getEditText(), KeyEvent.KEYCODE_DEL);
        assertTrue(block(0) instanceof EditText);
    }

    @Test
    public void timestampGoesInAtTheCursorOrIntoTheFocusedItem() throws Exception {
        fab(R.id.fab_note);
        EditText text = (EditText) block(0);
        text.setText("Milk bread");
        // With the cursor after "Milk", the stamp goes in with spaces, giving "Milk " + stamp + "
        // bread". substring(5, length - 7) cuts off those 5 and 7 characters to leave the stamp.
        text.setSelection(4);
        popup(R.id.detail_footer_timestamp);
        String typed = text.getText().toString();
        assertTrue(typed.startsWith("Milk ") && typed.endsWith("  bread"));
        assertStamp(typed.substring(5, typed.length() - 7));

        text.setText("Milk\nEggs");
        menu(R.id.menu_check);
        CheckListViewItem eggs = ((CheckListView) block(0)).getChildAt(1);
        // With the second item focused and its cursor at the end of "Eggs", the stamp lands in
        // that item only. substring(5) skips "Eggs " and trim drops the trailing space.
        eggs.requestFocus();
        eggs.getEditText().setSelection(4);
        popup(R.id.detail_footer_timestamp);
        assertEquals("Milk", ((CheckListView) block(0)).getChildAt(0).getText());
        assertStamp(eggs.getText().substring(5).trim());
    }

    @Test
    public void archivedNoteMovesToTheArchiveAndBack() {
        write("Shopping", "Milk");
        open(0);
        // Drawer rows go by index, as in the names array of drawerFiltersSetTheListAndTheTitle: 0
        // Notes, 3 Archive, 4 Trash.
        popup(R.id.detail_footer_archive);
        assertFalse(titles().contains("Shopping"));
        drawer(3);
        assertEquals(Collections.singletonList("Shopping"), titles());

        open(0);
        // Taking the note out of the archive empties the archive list and sets the stored archived
        // flag back to false.
        popup(R.id.detail_footer_pop_out_archive);
        assertTrue(titles().isEmpty());
        drawer(0);
        assertTrue(titles().contains("Shopping"));
        assertFalse(stored("Shopping").isArchived());
    }

    @Test
    public void trashedNoteIsRestoredOrDeletedForever() {
        write("Shopping", "Milk");
        open(0);
        popup(R.id.detail_attachment_menu_trash);
        assertFalse(titles().contains("Shopping"));
        drawer(4);
        assertEquals(Collections.singletonList("Shopping"), titles());
        open(0);
        // In the trash, this popup item restores the note to the main list.
        popup(R.id.detail_footer_pop_out_trash);
        drawer(0);
        assertTrue(titles().contains("Shopping"));

        open(0);
        popup(R.id.detail_attachment_menu_trash);
        drawer(4);
        open(0);
        // Trashing a note that is already in the trash asks for confirmation, then deletes it from
        // the database, not just from the list.
        popup(R.id.detail_attachment_menu_trash);
        Ui.answer("OK");
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(titles().isEmpty());
        assertNull(stored("Shopping"));
    }

    @Test
    public void drawerFiltersSetTheListAndTheTitle() {
        fab(R.id.fab_checklist);
        title().setText("Todo");
        ((CheckListView) block(0)).getChildAt(0).setText("Milk");
        back();
        write("Call", "Mum");
        // The reminder is written straight to the database a day ahead, so Call counts as a
        // reminder note.
        remind("Call");

        String[] names = {"Notes", "Reminders", "Checklists", "Archive", "Trash"};
        for (int i = 0; i < names.length; i++) {
            drawer(i);
            assertEquals(names[i], main.getSupportActionBar().getTitle());
            List<String> titles = titles();
            assertEquals(i == 0 || i == 2, titles.contains("Todo"));
            assertEquals(i == 0 || i == 1, titles.contains("Call"));
        }
    }

    @Test
    public void openingTheDrawerIsReportedOnce() {
        // From here on the bus records events, including any subscriber that throws.
        Bus bus = listen();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Ui.settle();
        assertEquals(Collections.singletonList("drawer opened"), bus.got);
    }

    @Test
    public void aNoteOpenedAsTheDrawerClosesLeavesTheListBehindItWorking() {
        Bus bus = listen();
        ListView menu = main.findViewById(R.id.menu_list_view);
        // Picks the Reminders row (position 1), then opens a note while the drawer is still
        // closing.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Ui.settle();
        open(0);
        Ui.pass(500);
        // For 500 ms after the note opens the bus gets nothing: no drawer-open report and no
        // subscriber failure.
        assertEquals(Collections.emptyList(), bus.got);
        back();
        // Leaving the editor returns to the Reminders list with its title intact.
        assertEquals("Reminders", main.getSupportActionBar().getTitle());
    }

    @Test
    public void listMenuTogglesExpandedAndCompactRows() {
        write("Shopping", "Milk");
        menu(R.id.menu_list);
        // Expanded rows show up to 6 content lines, and the choice outlives a restart. The
        // expanded-view item returns to compact rows of 2 lines.
        assertEquals(6, content(0).getMaxLines());
        restart();
        assertEquals(6, content(0).getMaxLines());
        menu(R.id.menu_expanded_view);
        assertEquals(2, content(0).getMaxLines());
    }

    @Test
    public void aRowWithNoReminderAndNoAttachmentListShowsNeither() {
        write("Shopping", "Milk");
        menu(R.id.menu_list);
        NoteAdapter adapter = (NoteAdapter) list().getAdapter();
        Note note = adapter.getItem(0);
        // An alarm of "0" and a null attachment list are the empty cases. Rebinding the row
        // directly through the adapter must hide both the reminder icon and the image.
        note.setAlarm("0");
        note.setAttachmentsList(null);
        View row = list().getChildAt(0);
        adapter.onBindViewHolder((NoteAdapter.NoteViewHolder) list().getChildViewHolder(row), 0);
        assertEquals(View.GONE, row.findViewById(R.id.reminder_icon_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void sortItemsOrderTheListAndPickTheTimeLabel() {
        write("Milk", "1");
        write("Bread", "2");
        // Notes are listed newest first, so row 1 is Milk. Editing it makes Milk the most recently
        // updated note, while Bread stays the most recently created.
        open(1);
        ((EditText) block(0)).setText("3");
        back();
        remind("Milk");

        menu(R.id.menu_sort_by);
        // For each sorting item, by its index in the sorting_items array, this gives the expected
        // first title and the word the row's time label starts with.
        String[][] firstAndLabel = {{"Milk", "Updated"}, {"Bread", "Created"}, {"Milk", "Reminder"}, {"Bread", "Updated"}};
        for (int i = 0; i < firstAndLabel.length; i++) {
            menu(main.getResources().getStringArray(R.array.sorting_items)[i]);
            assertEquals(firstAndLabel[i][0], text(0, R.id.note_title));
            assertTrue(text(0, R.id.note_time).startsWith(firstAndLabel[i][1] + " "));
        }
    }

    @Test
    public void noteInfoShowsDatesCategoryLabelsCountsAndAttachments() {
        write("Shopping", "Milk and bread");
        // The category, attachment and label are written straight through DbHelper, and the
        // restart makes the screens read them back from the database.
        Note note = stored("Shopping");
        DbHelper db = DbHelper.getInstance();
        Category category = new Category(7L, "Home", null, "-65536", 1L, true);
        db.updateCategory(category);
        note.setCategory(category);
        note.addAttachment(new Attachment(Uri.parse("file:///files/a.jpg"), "image/jpeg"));
        db.updateNote(note, false);
        db.updateLabel("errands");
        db.updateNoteLabels(note, Collections.singletonList(db.getLabelByName("errands")));
        restart();

        open(0);
        popup(R.id.detail_footer_info);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NoteInfoActivity info = Robolectric.buildActivity(NoteInfoActivity.class, intent).setup().get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        assertEquals(format.format(new Date(note.getCreation())), info(info, R.id.note_info_create_time));
        assertEquals(format.format(new Date(note.getLastModification())), info(info, R.id.note_info_last_update_time));
        assertEquals("Home", ((TextView) info.findViewById(R.id.category_note_view).findViewById(R.id.txt_category)).getText().toString());
        assertEquals("errands;", info(info, R.id.note_info_tag));
        // The 22 characters are "Shopping" (8) plus "Milk and bread" (14), which also make 4
        // words. There is one picture, and the video row is hidden because no video is attached.
        assertEquals("22", info(info, R.id.note_info_char));
        assertEquals("4", info(info, R.id.note_info_words));
        assertEquals("1", info(info, R.id.note_info_picture));
        assertEquals(View.GONE, info.findViewById(R.id.note_info_video).getVisibility());
    }

    @Test
    public void shareSendsTheTitleAndTextThroughTheChooser() {
        fab(R.id.fab_note);
        title().setText("Shopping");
        ((EditText) block(0)).setText("Milk and bread");
        popup(R.id.detail_footer_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shopping", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title, a newline, then the body.
        assertEquals("Shopping\nMilk and bread", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The user's moves.

    private void launch() {
        // setup() takes the activity through create, start and resume before the main looper is
        // settled.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main = controller.get();
        Ui.settle();
    }

    private void restart() {
        // A full teardown, so the next launch carries no in-memory state from this activity.
        controller.pause().stop().destroy();
        launch();
    }

    private static Bus listen() {
        // This EventBus delivers to public methods named onEvent by their parameter type, which is
        // why Bus and its handlers are public.
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        return bus;
    }

    /** Collects what the bus reports: the drawer opening, and a subscriber that failed on an event. */
    public static class Bus {
        /**
         * Entries are kept in order of arrival; tests compare the list to the exact one they
         * expect.
         */
        public final List<String> got = new ArrayList<>();

        public void onEvent(NavigationOpenEvent event) {
            got.add("drawer opened");
        }

        public void onEvent(SubscriberExceptionEvent event) {
            // The causing event's class and the throwable go into the entry, so a failing
            // subscriber shows in the assertion message.
            got.add(event.causingEvent.getClass().getSimpleName() + " failed: " + event.throwable);
        }
    }

    /**
     * Creates a plain note through the editor and saves it with back, so it lands in row 0.
     */
    private void write(String title, String text) {
        fab(R.id.fab_note);
        title().setText(title);
        ((EditText) block(0)).setText(text);
        back();
    }

    private void fab(int item) {
        // The note and checklist buttons can be reached only after the expand button opens the
        // menu.
        click(main.findViewById(R.id.fab_expand_menu_button));
        click(main.findViewById(item));
    }

    private void open(int row) {
        click(list().getChildAt(row));
    }

    private void back() {
        // Calls onBackPressed directly, then lets posted work finish before the next check.
        main.onBackPressed();
        Ui.settle();
    }

    private void menu(int id) {
        menu(shadowOf(main).getOptionsMenu().findItem(id));
    }

    private void menu(String title) {
        // Works only after the sort item has been opened. It taps every sub-item whose title
        // equals the given one.
        android.view.SubMenu sort = shadowOf(main).getOptionsMenu().findItem(R.id.menu_sort_by).getSubMenu();
        for (int i = 0; i < sort.size(); i++) {
            if (title.contentEquals(sort.getItem(i).getTitle())) menu(sort.getItem(i));
        }
    }

    private void menu(MenuItem item) {
        // Goes through onMenuItemSelected with the options panel feature, the way a tap on a
        // toolbar item arrives.
        Ui.tap(() -> main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
    }

    /** Taps an item of the editor's more-menu popup. */
    private void popup(int id) {
        // The camera item opens the popup, and the wanted item is then found by id in the latest
        // popup window's content.
        menu(R.id.menu_camera);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private void drawer(int row) {
        ListView menu = main.findViewById(R.id.menu_list_view);
        // The row index serves as both position and id. The looper then runs 500 ms so delayed
        // drawer work finishes before settling.
        menu.performItemClick(menu.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Ui.settle();
    }

    private void tick(CheckListViewItem item) {
        // Clicks the item's first child, which these tests use as its tick box.
        click(((ViewGroup) item).getChildAt(0));
    }

    private void press(View view, int key) {
        // A key down followed by its key up, the way a real key press arrives.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        Ui.settle();
    }

    private void click(View view) {
        Ui.click(view);
    }

    /** Sets a reminder a day ahead; setting one is the reminder screens' job. */
    private static void remind(String title) {
        Note note = stored(title);
        // 86,400,000 ms is 24 hours after now.
        note.setAlarm(String.valueOf(System.currentTimeMillis() + 86_400_000L));
        DbHelper.getInstance().updateNote(note, false);
    }

    // What the screens and the database show.

    private DetailFragment detail() {
        // Returns null once the editor has closed, which several tests assert.
        return (DetailFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_detail");
    }

    private EditText title() {
        return detail().getView().findViewById(R.id.detail_title);
    }

    /** A block of the editor's body: a text, a checklist or an attachment. */
    private View block(int index) {
        // The scroll view's single child holds the blocks in order, so index 0 is the first block
        // of the body.
        return ((ViewGroup) detail().mContentScrollView.getChildAt(0)).getChildAt(index);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.list);
    }

    private List<String> titles() {
        // Built from the adapter's data, so titles come in list order.
        return ((NoteAdapter) list().getAdapter()).getData().stream().map(Note::getTitle).collect(Collectors.toList());
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private TextView content(int row) {
        return list().getChildAt(row).findViewById(R.id.note_content);
    }

    private void assertRow(String title, String content) {
        // Always checks row 0, the first row of the list.
        assertEquals(title, text(0, R.id.note_title));
        assertEquals(content, text(0, R.id.note_content));
    }

    private static String info(NoteInfoActivity info, int row) {
        // Each info row is a layout whose value sits in its tv_item_txt view.
        return ((TextView) info.findViewById(row).findViewById(R.id.tv_item_txt)).getText().toString();
    }

    private static void assertStamp(String stamp) throws Exception {
        // The stamp is parsed in the default locale's short date and time form and must lie within
        // 120,000 ms, two minutes, of now.
        long at = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(stamp).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 120_000);
    }

    private static Note stored(String title) {
        // Returns the first stored note with that title, or null when none matches, as after a
        // delete.
        return DbHelper.getInstance().getAllNotes(false).stream().filter(n -> title.equals(n.getTitle())).findFirst().orElse(null);
    }
}
