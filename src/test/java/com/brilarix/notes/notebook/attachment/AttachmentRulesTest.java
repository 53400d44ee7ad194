/*
 * Four checks run against a real application and database. MIME types collapse to an image, audio,
 * video or generic file kind. New attachment files get time-based names in the app's external
 * files folder. Copying is refused while storage is unmounted. A note's blocks survive export and
 * parsing in order.
 */
package com.brilarix.notes.notebook.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.richtext.RichTextEdit;
import com.brilarix.notes.notebook.richtext.databean.RichTextItem;
import com.brilarix.notes.notebook.richtext.databean.RichTextXml.rich_type;
import com.brilarix.notes.notebook.richtext.task.ParseRichXmlTask;
import com.brilarix.notes.notebook.richtext.utils.RichTextHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the attachment jobs rest on: the kinds of type, the file names and the block order file. */
public class AttachmentRulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void typesFoldIntoTheEditorsKindsAndAnUnknownOneIsAFile() {
        // Each family folds to one type the editor knows: a PNG becomes image/jpeg, MPEG audio
        // becomes audio/amr and 3GPP video becomes video/mp4.
        assertEquals("image/jpeg", StorageHelper.getMimeTypeInternal(app, "image/png"));
        assertEquals("audio/amr", StorageHelper.getMimeTypeInternal(app, "audio/mpeg"));
        assertEquals("video/mp4", StorageHelper.getMimeTypeInternal(app, "video/3gpp"));
        assertEquals("file/*", StorageHelper.getMimeTypeInternal(app, "application/pdf"));
        assertEquals("file/*", StorageHelper.getMimeTypeInternal(app, (String) null));
        assertEquals("image/jpeg", StorageHelper.getMimeTypeInternal(app, Uri.parse("file:///sdcard/a.png")));
        assertEquals("file/*", StorageHelper.getMimeTypeInternal(app, Uri.parse("file:///sdcard/a.qqq")));
    }

    @Test
    public void attachmentFilesAreNamedByTheirTimeInTheAppsStorage() {
        // Storage is mounted first, since the unmounted case below returns null instead of a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = StorageHelper.createNewAttachmentFile(app, ".png");
        assertEquals(app.getExternalFilesDir(null), file.getParentFile());
        // The name is eight digits, an underscore, six digits, an underscore and three digits,
        // then the given extension; the message shows the name on failure.
        assertTrue(file.getName(), file.getName().matches("\\d{8}_\\d{6}_\\d{3}\\.png"));
    }

    @Test
    public void attachmentIsNotCopiedWhileStorageIsUnmounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(StorageHelper.createAttachmentFromAttachment(app, new Attachment(Uri.parse("file:///sdcard/a.jpg"), "a.jpg", "image/jpeg")));
    }

    @Test
    public void blockOrderFileGivesBackEachBlockInOrderWithItsTextAndAttachment() {
        Attachment file = new Attachment(Uri.parse("file:///sdcard/a.pdf"), "a.pdf", "file/*");
        Note note = new Note();
        note.addAttachment(file);
        // Saving first gives the note the id under which exportRichXml files the order.
        note = DbHelper.getInstance().updateNote(note, true);

        // The editor is built on a context wrapped in the app's main theme, as inside an activity.
        RichTextEdit editor = new RichTextEdit(new ContextThemeWrapper(app, R.style.MainActiviyTheme));
        // Repeated and empty texts are included to show that neither is merged nor dropped.
        editor.bindRichXml(Arrays.asList(text("one"), attachment(file), text("two"), text("one"), text("")));
        note.setContent(editor.getContent());
        RichTextHelper.exportRichXml(note.get_id(), note.getContent(), editor);

        List<rich_type> types = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        // doInBackground is called directly, so parsing runs on the test thread and returns its
        // items at once.
        for (RichTextItem item : new ParseRichXmlTask().doInBackground(note)) {
            types.add(item.getType());
            // An attachment block is compared by its file name, a text block by its text.
            texts.add(item.getType() == rich_type.type_attachment ? item.getAttachment().getName() : item.getEditText());
        }
        assertEquals(Arrays.asList(rich_type.type_edit, rich_type.type_attachment, rich_type.type_edit,
                rich_type.type_edit, rich_type.type_edit), types);
        assertEquals(Arrays.asList("one", "a.pdf", "two", "one", ""), texts);
    }

    private static RichTextItem text(String text) {
        RichTextItem item = new RichTextItem();
        item.setType(rich_type.type_edit);
        item.setEditText(text);
        return item;
    }

    private static RichTextItem attachment(Attachment attachment) {
        RichTextItem item = new RichTextItem();
        item.setType(rich_type.type_attachment);
        item.setAttachment(attachment);
        return item;
    }
}
