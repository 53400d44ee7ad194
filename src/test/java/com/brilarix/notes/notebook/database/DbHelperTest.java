/*
 * Exercises the notes database through whole note lifecycles: saving, archive, trash, restore from
 * trash, deletion, JSON backup restore, the schema upgrade from version 4, reminder filters,
 * pattern search and tag queries. Each test writes notes through DbHelper and reads them back
 * through its queries. saveNote stores a category and a label before the note that links to them,
 * and assertStored rereads a note by id and checks every field saveNote set. The ids and names
 * helpers turn query results into plain lists so that assertions can compare them.
 */
package com.brilarix.notes.notebook.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.Navigation;
import com.brilarix.notes.notebook.utils.RestoreHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import com.brilarix.notes.notebook.AppTest;

public class DbHelperTest extends AppTest {
    /**
     * Taken again in setUp for each test, because the upgrade test drops the shared instance and
     * opens a new one.
     */
    private DbHelper db;
    /**
     * One day ahead (86_400_000 ms is 24 hours), so the alarm is still pending for the reminder
     * queries. It is fixed once per test instance, so assertStored compares against the exact
     * string saveNote stored.
     */
    private final String alarm = String.valueOf(System.currentTimeMillis() + 86_400_000L);

    @Before
    public void setUp() {
        db = DbHelper.getInstance();
    }

    @Test
    public void freshDatabaseHasItsConfigRow() {
        assertNotNull(db.getConfig());
    }

    @Test
    public void noteIsSavedArchivedTrashedRestoredAndDeleted() {
        Note note = saveNote();
        Long id = note.get_id();
        assertStored(id);

        // Each move is given a fresh read of the note from the database rather than the local
        // object.
        db.archiveNote(db.getNote(id), true);
        assertTrue(ids(db.getNotesArchived()).contains(id));
        assertFalse(ids(db.getNotesActive()).contains(id));

        db.trashNote(db.getNote(id), true);
        assertTrue(ids(db.getNotesTrashed()).contains(id));
        assertFalse(ids(db.getNotesArchived()).contains(id));

        // Untrashing must bring back every field saveNote set, which assertStored checks after the
        // archive and trash round.
        db.trashNote(db.getNote(id), false);
        assertFalse(ids(db.getNotesTrashed()).contains(id));
        assertStored(id);

        // The attachment is taken from the in-memory note first, because getNote returns null once
        // the note is deleted.
        Attachment attachment = note.getAttachmentsList().get(0);
        db.deleteNote(db.getNote(id));
        assertNull(db.getNote(id));
        assertFalse(db.getAllAttachments().contains(attachment));
    }

    @Test
    public void backupJsonRestoresTheNote() {
        Long id = saveNote().get_id();
        Note stored = db.getNote(id);
        // The JSON comes from the stored copy, which carries the assigned id, the label and the
        // category. The note, its label and its category are then all deleted, so the restore has
        // to recreate all three under the same id.
        String json = stored.toJSON();
        db.deleteNote(stored);
        db.deleteLabel(stored.getLabelsList().get(0));
        db.deleteCategory(stored.getCategory());

        RestoreHelper.restoreNoteToJson(json);

        assertStored(id);
    }

    @Test
    public void noteLinkedToTwoLabelsOfOneNameIsRestored() {
        Long id = saveNote().get_id();
        Note stored = db.getNote(id);
        String json = stored.toJSON();
        // After the JSON is taken, a second label also named "home" is created (updateLabel
        // returns its id) and linked to the note. The restore must cope with a note tied to two
        // labels of one name, and "home" must still come first.
        db.addLabelNote(stored, new Label(db.updateLabel("home"), "home", 0, true, 0, 0, 0, 0));

        RestoreHelper.restoreNoteToJson(json);

        assertStored(id);
    }

    @Test
    public void upgradeFromVersionFourTurnsHashtagsIntoLinkedLabels() {
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("Pack #travel");
        // The note is saved with a hashtag only in its content. The database is then marked as
        // version 4, closed, and the singleton cleared, so the next getInstance reopens it and
        // runs the upgrade from 4. The hashtag must come back as the note's only label.
        db.updateNote(note, true);
        db.getWritableDatabase().setVersion(4);
        db.close();
        DbHelper.instance = null;
        db = DbHelper.getInstance();

        assertEquals(Collections.singletonList("#travel"), names(db.getLabelsByNoteId(note.get_id())));
    }

    @Test
    public void notesWithoutAReminderAreLeftOutOfReminderLists() {
        Long reminded = saveNote().get_id();
        // This note has no alarm, so both reminder queries must leave it out while the reminded
        // note from saveNote is found.
        Note plain = note(101L, "Plain", "Body*n*");
        db.updateNote(plain, true);

        assertTrue(ids(db.getNotesWithReminderNotFired()).contains(reminded));
        assertFalse(ids(db.getNotesWithReminderNotFired()).contains(plain.get_id()));
        assertFalse(ids(db.getNotesWithReminder(false, true)).contains(plain.get_id()));
    }

    @Test
    public void searchInTheChecklistViewFindsChecklists() {
        Note list = note(102L, "Milk list", "[ ] milk*n*");
        list.setChecklist(true);
        // updateCategory returns the stored category, which the checklist note is linked to before
        // it is saved.
        list.setCategory(db.updateCategory(new Category(7L, "Home", null, "-65536", 1L, true)));
        db.updateNote(list, true);
        Note plain = note(103L, "Milk", "Body*n*");
        db.updateNote(plain, true);
        // The search result depends on the navigation status. With this status the plain note is
        // left out, although its title also contains "Milk".
        Navigation.setCurrentStatus(2);

        List<Long> found = ids(db.getNotesByPattern("Milk"));
        assertTrue(found.contains(list.get_id()));
        assertFalse(found.contains(plain.get_id()));
    }

    @Test
    public void notesByTagLeaveOutTrashedOnesAndNeedBothTags() {
        // Trashed, yet it carries "#trip" in its title, so the first query shows that trashed
        // notes are excluded.
        Note trashed = note(104L, "Old #trip", "Body*n*");
        trashed.setTrashed(true);
        db.updateNote(trashed, true);
        Note one = note(105L, "Plan", "Pack #trip*n*");
        db.updateNote(one, true);
        Note both = note(106L, "Plan #home", "Pack #trip*n*");
        db.updateNote(both, true);

        // Sorted because the query's order isn't under test. "one" has the tag only in its content
        // and "both" has it in its content with "#home" in its title, so tags are found in both
        // places.
        assertEquals(Arrays.asList(one.get_id(), both.get_id()), ids(db.getNotesByTag("#trip", null, false)).stream().sorted().collect(Collectors.toList()));
        // Given a second tag and the flag set, only the note carrying both tags is returned.
        assertEquals(Collections.singletonList(both.get_id()), ids(db.getNotesByTag("#trip", "#home", true)));
    }

    /**
     * Builds an unsaved note with a fixed creation value; callers save it themselves.
     */
    private static Note note(long creation, String title, String content) {
        Note note = new Note();
        note.setCreation(creation);
        note.setTitle(title);
        note.setContent(content);
        return note;
    }

    /**
     * The category and the label are stored before the note links to them. Labels are linked only
     * after updateNote, when the note object carries the id that the callers read.
     */
    private Note saveNote() {
        Category category = new Category(7L, "Work", null, "-65536", 1L, true);
        db.updateCategory(category);
        db.updateLabel("home");
        Note note = new Note();
        note.setTitle("Title");
        note.setContent("Body*n*");
        note.setCategory(category);
        note.setAlarm(alarm);
        note.setLatitude(45.5);
        note.addAttachment(new Attachment(Uri.parse("file:///files/a.jpg"), "image/jpeg"));
        db.updateNote(note, true);
        db.updateNoteLabels(note, Collections.singletonList(db.getLabelByName("home")));
        return note;
    }

    /**
     * Checks every value saveNote set. The latitude delta is 0, so the stored double must match
     * exactly.
     */
    private void assertStored(Long id) {
        Note note = db.getNote(id);
        assertEquals("Title", note.getTitle());
        assertEquals("Body*n*", note.getContent());
        assertEquals(alarm, note.getAlarm());
        assertEquals(45.5, note.getLatitude(), 0);
        assertEquals("Work", note.getCategory().getName());
        List<Label> labels = note.getLabelsList();
        assertEquals("home", labels.get(0).getName());
        Attachment attachment = note.getAttachmentsList().get(0);
        assertEquals("file:///files/a.jpg", attachment.getUri().toString());
        assertEquals("image/jpeg", attachment.getMime_type());
    }

    private static List<Long> ids(List<Note> notes) {
        return notes.stream().map(Note::get_id).collect(Collectors.toList());
    }

    private static List<String> names(List<Label> labels) {
        return labels.stream().map(Label::getName).collect(Collectors.toList());
    }
}
