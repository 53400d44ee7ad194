/*
 * Runs search from the main screen's search item and reads the results off the results list, as a
 * user sees them. Before each test every stored note is deleted and four are stored: a garden note
 * under the label home, two notes with reminders one and two hours ahead, and a checklist in the
 * Work category; one test adds a locked diary. Helpers type one letter at a time, settling after
 * each, and read the sorted titles of the laid-out rows. A result tap is turned into onNewIntent
 * on the running main screen.
 */
package com.brilarix.notes.notebook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LockHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search as a user runs it from the main screen's search item: typing, the scopes, opening a result. */
public class SearchTest extends AppTest {
    private final DbHelper db = DbHelper.getInstance();
    private MainActivity main;
    /**
     * Set by open(); every helper reads this screen.
     */
    private Activity search;

    @Before
    public void notes() {
        // Only the notes below: the sample notes go, once a slow first start has restored them.
        Ui.settle();
        for (Note note : db.getAllNotes(true)) db.deleteNote(note);
        Category work = new Category(5L, "Work", "", String.valueOf(0xFF2196F3), 1L, true);
        db.updateCategory(work);
        Note garden = note("Garden", "water the roses");
        db.updateLabel("home");
        db.addLabelNote(garden, db.getLabelByName("home"));
        Note dentist = new Note(), shed = new Note(), seeds = new Note();
        // Reminders one and two hours ahead stay in the future for the whole test.
        dentist.setAlarm(System.currentTimeMillis() + 3_600_000L);
        note(dentist, "Dentist", "call at nine");
        shed.setAlarm(System.currentTimeMillis() + 7_200_000L);
        note(shed, "Shed", "fix the door");
        seeds.setChecklist(true);
        seeds.setCategory(work);
        // "roses" appears in both the garden and the checklist texts, so the category and label
        // scopes show that they narrow the results.
        note(seeds, "Seeds", "[ ] roses [ ] tulips");
    }

    @Test
    public void typingSearchesTitlesAndTextAsEachLetterComes() throws Exception {
        open();
        assertEquals("Search in all notes", field().getHint().toString());
        // "se" hits Seeds by its title and Garden through "roses"; adding "e" leaves only Seeds;
        // "seex" matches nothing and shows the empty view.
        type("se");
        assertEquals(Arrays.asList("Garden", "Seeds"), titles());
        type("e");
        assertEquals(Collections.singletonList("Seeds"), titles());
        type("x");
        assertEquals(Collections.emptyList(), titles());
        assertTrue(search.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void theSearchKeySearchesTheFieldsText() throws Exception {
        open();
        field().clearFocus();
        field().setText("shed");
        Ui.settle();
        // IME_ACTION_SEARCH is the action a keyboard's search key sends.
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
        assertEquals(Collections.singletonList("Shed"), titles());
    }

    @Test
    public void theReminderAndChecklistRowsNarrowTheSearchAndNameTheScope() throws Exception {
        open();
        // A leftover "x" is typed first to show that choosing a scope starts with an empty field.
        type("x");
        Ui.back(search);
        Ui.click(search.findViewById(R.id.btne));
        assertEquals("Search in Reminders", field().getHint().toString());
        assertEquals("", field().getText().toString());
        assertEquals(Arrays.asList("Dentist", "Shed"), titles());
        Ui.click(search.findViewById(R.id.search_note_view));
        // "do" matches Shed through "door" and not Dentist, so the typed text narrows within the
        // reminders.
        type("do");
        assertEquals(Collections.singletonList("Shed"), titles());

        Ui.back(search);
        Ui.click(search.findViewById(R.id.btnf));
        assertEquals("Search in Checklists", field().getHint().toString());
        assertEquals(Collections.singletonList("Seeds"), titles());
    }

    @Test
    public void aCategoryOrLabelChipNarrowsTheSearchAndNamesTheScope() throws Exception {
        open();
        Ui.click(chip(R.id.flexbox_layout_category_note_view, "Work"));
        assertEquals("Search in Work", field().getHint().toString());
        // Work holds only the checklist, though Garden also mentions roses.
        assertEquals(Collections.singletonList("Seeds"), titles());

        Ui.back(search);
        Ui.click(chip(R.id.flexbox_layout_label_note_view, "home"));
        assertEquals("Search in home", field().getHint().toString());
        assertEquals(Collections.singletonList("Garden"), titles());
    }

    @Test
    public void theChipAreasFoldAndUnfoldFromTheirHeaders() throws Exception {
        open();
        // Each row lists the header to tap, the chip area it folds and the triangle icon that
        // turns.
        int[][] areas = {{R.id.layout_category, R.id.flexbox_layout_category_note_view, R.id.btn_category_triangle},
                {R.id.layout_label, R.id.flexbox_layout_label_note_view, R.id.btn_label_triangle}};
        for (int[] area : areas) {
            View chips = search.findViewById(area[1]);
            int height = chips.getHeight();
            assertTrue(height > 0);
            // A tap folds the area to zero height and turns the triangle to 180°; 300 ms lets the
            // animation finish, and a second tap restores the measured height and 0°.
            Ui.click(search.findViewById(area[0]));
            Ui.pass(300);
            assertEquals(0, chips.getHeight());
            assertEquals(180f, search.findViewById(area[2]).getRotation(), 0f);
            Ui.click(search.findViewById(area[0]));
            Ui.pass(300);
            assertEquals(height, chips.getHeight());
            assertEquals(0f, search.findViewById(area[2]).getRotation(), 0f);
        }
    }

    @Test
    public void tappingAResultOpensThatNote() throws Exception {
        open();
        type("shed");
        tapResult(0);
        assertEquals("Shed", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void aLockedResultAsksForThePasswordFirst() throws Exception {
        LockHelper.savePassword(RuntimeEnvironment.getApplication(), "Pet?", "1234", "cat");
        Note diary = new Note();
        diary.setLocked(true);
        note(diary, "Diary", "secret");
        open();
        type("dia");
        tapResult(0);
        // The locked result starts the lock screen for a result instead of opening the note.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity lock = Ui.launch(request.intent);
        assertTrue(lock instanceof LockActivity);
        // The note is not opened before the password is given.
        assertNull(main.findViewById(R.id.detail_title));
        ((EditText) lock.findViewById(R.id.decode_edit_password)).setText("1234");
        Ui.click(lock.findViewById(R.id.decodeOkBtn));
        // The lock screen's result goes back to the main screen by hand, which then opens the
        // note.
        shadowOf(main).receiveResult(request.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        Ui.settle();
        assertEquals("Diary", ((TextView) main.findViewById(R.id.detail_title)).getText().toString());
    }

    /** The main screen, then the search screen from its search item. */
    private void open() throws Exception {
        main = Ui.main();
        Ui.menu(main, R.id.menu_search);
        search = Ui.follow(main);
    }

    private EditText field() {
        return search.findViewById(R.id.edt_message);
    }

    /** Types into the search field one letter at a time. */
    private void type(String letters) {
        for (char letter : letters.toCharArray()) {
            // Appending one letter fires one text change, and settling lets that search finish
            // before the next letter.
            field().append(String.valueOf(letter));
            Ui.settle();
        }
    }

    /** The titles in the results list, sorted. */
    private List<String> titles() {
        // Only laid-out rows are read; sorting makes the comparison independent of the result
        // order.
        RecyclerView list = search.findViewById(R.id.note_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    private View chip(int area, String name) {
        ViewGroup chips = search.findViewById(area);
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            // Label chips and category chips keep their names in views with different ids.
            TextView text = chip.findViewById(area == R.id.flexbox_layout_label_note_view ? R.id.title : R.id.txt_category);
            if (name.equals(text.getText().toString())) return chip;
        }
        throw new AssertionError("no chip " + name);
    }

    /** Taps a result; MainActivity runs as singleTask, so the phone hands the intent to the running one. */
    private void tapResult(int row) {
        Ui.click(((RecyclerView) search.findViewById(R.id.note_list)).getChildAt(row));
        Intent next = shadowOf(search).getNextStartedActivity();
        // The result tap starts an intent with the search-click action, which main then handles.
        assertEquals("action_search_click", next.getAction());
        main.onNewIntent(next);
        Ui.settle();
    }

    private Note note(String title, String text) {
        return note(new Note(), title, text);
    }

    /**
     * Returns the note as stored by updateNote, which the label link in the setup then uses.
     */
    private Note note(Note note, String title, String text) {
        note.setTitle(title);
        note.setContent(text + "*n*");
        note.setCreation(System.nanoTime());
        return db.updateNote(note, true);
    }
}
