/*
 * Checks three note rules without any screen: Note.isChanged against copies made by the Note copy
 * constructor, ChecklistManager turning an EditText's marked lines into a CheckListView and back,
 * and the word and character counters. Each test builds its notes through the note helper, which
 * sets only a title and content.
 */
package com.brilarix.notes.notebook.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;
import android.widget.EditText;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.checklistview.models.CheckListView;
import com.brilarix.notes.notebook.checklistview.models.ChecklistManager;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.count.DefaultWordCounter;
import com.brilarix.notes.notebook.utils.count.IdeogramsWordCounter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the note jobs rest on: what counts as a change, the checklist text, the counts. */
public class NoteRulesTest extends AppTest {

    @Test
    public void isChangedCountsTheTextAndTheArchivedTrashedAndLockedFlags() {
        // A fresh copy compares unchanged. Each later copy differs from the old note in one field
        // only, so each assertTrue pins that single field as a change.
        Note old = note("Shopping", "Milk*n*");
        assertFalse(new Note(old).isChanged(old));

        Note edited = new Note(old);
        edited.setContent("Eggs*n*");
        assertTrue(edited.isChanged(old));
        Note archived = new Note(old);
        archived.setArchived(true);
        assertTrue(archived.isChanged(old));
        Note trashed = new Note(old);
        trashed.setTrashed(true);
        assertTrue(trashed.isChanged(old));
        Note locked = new Note(old);
        locked.setLocked(true);
        assertTrue(locked.isChanged(old));
    }

    @Test
    public void checklistTextMarksEachLineCheckedOrNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EditText text = new EditText(context);
        text.setText("[x] Milk\n[ ] Eggs\nBread");
        ChecklistManager manager = new ChecklistManager(context, Pair.create((v, focus) -> { }, text));

        CheckListView list = (CheckListView) manager.convert(text);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(0).isChecked());
        assertEquals("Milk", list.getChildAt(0).getText());
        assertFalse(list.getChildAt(2).isChecked());
        // The unmarked "Bread" line becomes an unchecked item, so reading the list back writes "[
        // ] " before it.
        assertEquals("[x] Milk\n[ ] Eggs\n[ ] Bread", list.getText());

        // With checked items not kept and marks hidden, converting back drops the checked "Milk"
        // and every mark, leaving "Eggs\nBread".
        manager.keepChecked(false);
        manager.showCheckMarks(false);
        assertEquals("Eggs\nBread", ((EditText) manager.convert(list)).getText().toString());
    }

    @Test
    public void countsLeaveOutTheBlockSeparatorsAndCheckMarks() {
        Note note = note("Shopping", "Milk and bread*n*Eggs*n*");
        // Five words: "Shopping" from the title and four from the body, with none from the "*n*"
        // separators. The 27 characters are the title's 8 plus 19: "Milk and bread" and "Eggs"
        // with one character between them.
        assertEquals(5, new DefaultWordCounter().countWords(note));
        assertEquals(27, new DefaultWordCounter().countChars(note));

        note.setChecklist(true);
        note.setContent("[x] Milk\n[ ] Eggs*n*");
        // Check marks are left out. The 3 words are Shopping, Milk and Eggs, and the 17 characters
        // are 8 plus "Milk", one between and "Eggs".
        assertEquals(3, new DefaultWordCounter().countWords(note));
        assertEquals(17, new DefaultWordCounter().countChars(note));

        Note ideograms = note("笔记", "记事*n*");
        // Each of the four ideograms counts as one word and as one character.
        assertEquals(4, new IdeogramsWordCounter().countWords(ideograms));
        assertEquals(4, new IdeogramsWordCounter().countChars(ideograms));
    }

    private static Note note(String title, String content) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        return note;
    }
}
