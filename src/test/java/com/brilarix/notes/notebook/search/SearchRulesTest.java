/*
 * Calls the database's search queries directly, without the search screen, to pin down their
 * matching rules. Locked notes match by title alone, the reminders query keeps only alarms still
 * to come, and each scoped query matches only inside its scope. Typed text is matched literally,
 * even when it contains pattern or quote characters. Each test stores its own notes through
 * note(), which adds the content marker and gives each note its own creation value.
 */
package com.brilarix.notes.notebook.search;

import static org.junit.Assert.assertEquals;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LockHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The queries the search scopes run (SearchNoteTask picks one per scope) and the escaping of the typed pattern. */
public class SearchRulesTest extends AppTest {
    private final DbHelper db = DbHelper.getInstance();

    @Test
    public void allNotesMatchALockedNoteByItsTitleOnly() {
        // A lock password is saved so the diary can be stored as a locked note.
        LockHelper.savePassword(RuntimeEnvironment.getApplication(), "Pet?", "1234", "cat");
        Note diary = new Note();
        diary.setLocked(true);
        note(diary, "Diary", "secret");

        // The locked body text finds nothing, while "diar" finds the title "Diary", so matching
        // ignores case.
        assertEquals(Collections.emptyList(), titles(db.getNotesBySearch("secret")));
        assertEquals(Collections.singletonList("Diary"), titles(db.getNotesBySearch("diar")));
    }

    @Test
    public void theRemindersScopeKeepsRemindersStillToCome() {
        Note past = new Note(), coming = new Note();
        past.setAlarm(System.currentTimeMillis() - 60_000L);
        note(past, "Call Ann", "done");
        coming.setAlarm(System.currentTimeMillis() + 60_000L);
        note(coming, "Call Bob", "soon");

        // With an empty pattern all coming reminders are listed; "call" also matches the past
        // note's title, yet only the coming one returns.
        assertEquals(Collections.singletonList("Call Bob"), titles(db.getNotesWithReminder(true, "")));
        assertEquals(Collections.singletonList("Call Bob"), titles(db.getNotesWithReminder(true, "call")));
    }

    @Test
    public void theChecklistCategoryAndLabelScopesMatchTheTextWithinThemselves() {
        Category work = new Category(5L, "Work", "", "0", 1L, true);
        db.updateCategory(work);
        db.updateLabel("home");
        // Plan holds "roses" outside every scope, so any scoped query returning it would be
        // leaking.
        note(new Note(), "Plan", "roses");
        Note[] inScope = {new Note(), new Note()};
        for (Note note : inScope) {
            note.setChecklist(true);
            note.setCategory(work);
        }
        note(inScope[0], "Roses", "[ ] buy");
        note(inScope[1], "Tulips", "[ ] plant");
        // Both in-scope notes carry the label; only Roses matches "rose", so each scope is also
        // filtered by text.
        for (Note note : inScope) db.addLabelNote(note, db.getLabelByName("home"));

        List<String> roses = Collections.singletonList("Roses");
        assertEquals(roses, titles(db.getChecklists("rose")));
        assertEquals(roses, titles(db.getNotesByCategory(work.getId(), "rose")));
        assertEquals(roses, titles(db.getNotesByLabel("home", "rose", true)));
    }

    @Test
    public void theTypedTextMatchesItselfEvenWithLikesMarksQuotesAndBackslashes() {
        for (String title : Arrays.asList("50% off", "5000 off", "a_b", "axb", "it's", "C:\\temp", "C:temp")) {
            note(new Note(), title, "text");
        }

        // "0%" has to match the percent sign itself: as a wildcard it would also hit "5000 off".
        // In the same way "a_" must not hit "axb", and "C:\" must not hit "C:temp".
        assertEquals(Collections.singletonList("50% off"), titles(db.getNotesBySearch("0%")));
        assertEquals(Collections.singletonList("a_b"), titles(db.getNotesBySearch("a_")));
        // A lone apostrophe has to match as text and return "it's".
        assertEquals(Collections.singletonList("it's"), titles(db.getNotesBySearch("'")));
        assertEquals(Collections.singletonList("C:\\temp"), titles(db.getNotesBySearch("C:\\")));
    }

    private static List<String> titles(List<Note> notes) {
        // Sorted, so the result is compared regardless of the query's order.
        return notes.stream().map(Note::getTitle).sorted().collect(Collectors.toList());
    }

    private void note(Note note, String title, String text) {
        note.setTitle(title);
        note.setContent(text + "*n*");
        // nanoTime gives notes stored in quick succession different creation values.
        note.setCreation(System.nanoTime());
        db.updateNote(note, true);
    }
}
