/*
 * Tests the backup page end to end: a backup zips notes, rich text, attachments and colour data
 * into a dated archive in the public backup folder, and a restore picked through the system picker
 * rebuilds them after a simulated reinstall. Every test starts from the setup method, which points
 * Robolectric's per-test external storage and media provider back at the folders the app fixed
 * when it started. The field `main` is shared by the helpers, so every page is opened from one
 * main screen until freshInstall drops it. Lower-level tests then call ZipHelper and RestoreHelper
 * directly to pin the zip layout, the unzip stop rule and how JSON files are sorted on restore.
 */
package com.brilarix.notes.notebook.settings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.BackupHelper;
import com.brilarix.notes.notebook.utils.ColorHelper;
import com.brilarix.notes.notebook.utils.RestoreHelper;
import com.brilarix.notes.notebook.utils.RestoreTask;
import com.brilarix.notes.notebook.utils.StorageHelper;
import com.brilarix.notes.notebook.utils.ZipHelper;

import media.MediaDownloads;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Back up and restore from the settings' backup page, on SDK 35 through Downloads and the system picker, then their rules. */
public class BackupTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * The phone's media provider and its file picker. A phone keeps its public folders for the
     * life of the process, as StorageHelper does; Robolectric gives each test new ones, so they
     * are pointed back at those the app took, and each test starts without backups.
     */
    @Before
    public void downloadsAndPicker() throws IOException {
        // Taking the third parent of the backup folder makes that folder sit under the new storage
        // root again. Deleting it afterwards clears archives left by earlier tests, which the
        // duplicate-name check would otherwise trip over.
        ShadowEnvironment.setExternalStoragePublicDirectory(StorageHelper.BACKUP_FILEPATH.getParentFile().getParentFile().getParentFile().toPath());
        FileUtils.deleteDirectory(StorageHelper.BACKUP_FILEPATH);
        // A new media provider for every test means the first row inserted into Downloads always
        // gets id 1, which the restore test relies on.
        Robolectric.setupContentProvider(MediaDownloads.class, MediaStore.AUTHORITY);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        // A query for this exact intent (openable, any type) now finds an activity, so the restore
        // row has a picker to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), picker);
    }

    @Test
    public void backUpWritesEveryNoteUnderTheDatedNameAndShowsTheTime() throws Exception {
        Note trip = trip();
        Activity settings = backupPage();
        Dialog dialog = nameDialog(settings);
        String name = text(dialog.findViewById(R.id.file_name_input));
        // The dialog is prefilled with the name built from the current time, so the test rebuilds
        // it the same way instead of hard-coding a day.
        assertEquals(BackupHelper.getDefaultBackupFileName(System.currentTimeMillis()), name);
        dialog.findViewById(R.id.confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must be open before the background work runs; Ui.settle then lets
        // the export finish.
        assertTrue(progress.isShowing());
        Ui.settle();
        // After the export the progress text is a whole percentage with no leading zero, and the
        // dialog has closed.
        assertTrue(text(progress.findViewById(R.id.progress_tv)).matches("[1-9][0-9]*%"));
        assertFalse(progress.isShowing());
        assertEquals("Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(text(settings.findViewById(R.id.last_update_file_tv)).startsWith("Last backup: "));

        // The archive is named after the dialog text plus the app's extension, and every entry
        // sits under a folder of that name, so the prefix is stripped before the lookups below.
        Map<String, String> zip = entries(new File(StorageHelper.BACKUP_FILEPATH, name + ".NutsNote"), name + "/");
        DbHelper db = DbHelper.getInstance();
        for (Note note : db.getAllNotes(false)) assertTrue(zip.containsKey(note.get_id() + ".json"));
        Note saved = new Note();
        // A note's entry is its id plus ".json", and it holds enough to rebuild category, labels
        // and colour item.
        saved.buildFromJson(zip.get(trip.get_id() + ".json"));
        assertEquals("Travel", saved.getCategory().getName());
        assertEquals("#work", saved.getLabelsList().get(0).getName());
        assertEquals(trip.getColorItemId(), saved.getColorItemId());
        // The attachment is stored under attachment/ with its bytes unchanged, which is the
        // four-letter text written in trip().
        assertEquals("jpeg", zip.get("attachment/photo.jpg"));
        // Every plain file in the app's files folder goes under rich_text/, and each colour table,
        // colour source and file in the private colour folder goes under color/, kept at its
        // relative path.
        for (File xml : app.getFilesDir().listFiles(File::isFile)) assertTrue(zip.containsKey("rich_text/" + xml.getName()));
        for (ColorTable table : db.getAllColorTables()) assertTrue(zip.containsKey("color/" + table.getTabId() + ".json"));
        for (ColorItemSource source : db.getColorItemSources()) assertTrue(zip.containsKey("color/" + source.getItemId() + ".json"));
        File colors = new File(ColorHelper.PRIVATE_COLOR_FILE_PATH);
        for (File file : FileUtils.listFiles(colors, null, true)) assertTrue(zip.containsKey("color/" + colors.toPath().relativize(file.toPath())));
        assertTrue(zip.containsKey("color/sys_config.json"));

        dialog = nameDialog(settings);
        Ui.click(dialog.findViewById(R.id.confirm));
        // Confirming the same name a second time is refused with a toast, and the dialog stays
        // open so the name can be changed.
        assertEquals("A backup with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        settings.finish();
        // A newly opened page still shows the last backup time, so it is read back from stored
        // state and not only set on the first page.
        assertTrue(text(backupPage().findViewById(R.id.last_update_file_tv)).startsWith("Last backup: "));
    }

    @Test
    public void restoreBringsTheBackupIntoAFreshInstall() throws Exception {
        Note trip = trip();
        DbHelper db = DbHelper.getInstance();
        // The counts and file names are taken before the backup, so after the wipe they can be
        // compared with what the restore brings back.
        int tables = db.getAllColorTables().size();
        int sources = db.getColorItemSources().size();
        Set<String> richText = plainFiles();
        Activity settings = backupPage();
        Ui.click(nameDialog(settings).findViewById(R.id.confirm));
        freshInstall(settings);

        settings = backupPage();
        // After the reinstall the list is empty, so any note shown later can only come from the
        // restore.
        assertEquals(0, notesShown());
        // This file is inserted after the backup, so it gets the next id; it is rejected by
        // content, and nothing is restored.
        pick(settings, download("list.txt"));
        assertTrue(ShadowToast.showedToast("This is not a backup file"));
        assertEquals(0, notesShown());
        // The backup was the first file put in Downloads.
        pick(settings, ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1));
        assertEquals("Completed", ShadowToast.getTextOfLatestToast());
        // Four is every note that existed when the backup was made, the trip included.
        assertEquals(4, notesShown());

        // freshInstall closed the old helper and cleared its instance, so a new one is fetched to
        // read the restored database.
        db = DbHelper.getInstance();
        Note back = db.getNote(trip.get_id());
        assertEquals("Trip", back.getTitle());
        assertEquals("Travel", back.getCategory().getName());
        assertEquals("#work", db.getLabelsByNoteId(trip.get_id()).get(0).getName());
        // The restored attachment's URI points at a real file holding the original bytes.
        assertEquals("jpeg", FileUtils.readFileToString(new File(back.getAttachmentsList().get(0).getUri().getPath()), UTF_8));
        assertEquals(trip.getColorItemId(), back.getColorItemId());
        assertEquals(tables, db.getAllColorTables().size());
        assertEquals(sources, db.getColorItemSources().size());
        assertEquals(richText, plainFiles());
    }

    @Test
    public void backupOfMoreThanAHundredFilesShowsItsProgress() throws Exception {
        // One hundred extra rich-text files push the archive past a hundred files, the case where
        // progress is reported in steps.
        for (int i = 0; i < 100; i++) FileUtils.write(new File(app.getFilesDir(), i + ".xml"), "order", UTF_8);
        nameDialog(backupPage()).findViewById(R.id.confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.settle();
        assertTrue(text(progress.findViewById(R.id.progress_tv)).matches("[1-9][0-9]*%"));
        assertEquals("Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedBackupReportsNoSuccess() throws Exception {
        Activity settings = backupPage();
        Dialog dialog = nameDialog(settings);
        // A staging folder left behind makes the export fail.
        new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH, text(dialog.findViewById(R.id.file_name_input))).mkdirs();
        Ui.click(dialog.findViewById(R.id.confirm));
        // No toast at all, neither the completion one nor an error, and the last-backup line stays
        // hidden.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(settings.findViewById(R.id.last_update_file_tv).isShown());
    }

    @Test
    public void backupNameIsDatedAndAnEmptyNameIsRefused() throws Exception {
        // GregorianCalendar counts months from zero, so the month argument 2 shows as 03 in the
        // name; the hour does not appear.
        assertEquals("NutsNote_backup20240301", BackupHelper.getDefaultBackupFileName(new GregorianCalendar(2024, 2, 1, 12, 0).getTimeInMillis()));
        Dialog dialog = nameDialog(backupPage());
        ((TextView) dialog.findViewById(R.id.file_name_input)).setText("");
        Ui.click(dialog.findViewById(R.id.confirm));
        assertTrue(dialog.isShowing());
        // The latest dialog is still the name dialog, so no progress dialog was opened for the
        // empty name.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void zipRootsEntriesAtTheFolderSkipsHiddenFilesAndUnzipsBack() throws IOException {
        File folder = new File(app.getCacheDir(), "notes");
        FileUtils.write(new File(folder, "1.json"), "note", UTF_8);
        FileUtils.write(new File(folder, "rich_text/1.xml"), "order", UTF_8);
        FileUtils.write(new File(folder, ".hidden"), "hidden", UTF_8);
        File zip = ZipHelper.zipDir(folder);
        // The archive is written beside the folder, with the folder's name plus ".zip".
        assertEquals(new File(app.getCacheDir(), "notes.zip"), zip);
        // Entries keep the folder name as their root and include directory entries with a trailing
        // slash, while the dot file is left out.
        assertEquals(Set.of("notes/", "notes/1.json", "notes/rich_text/", "notes/rich_text/1.xml"), entries(zip, "").keySet());

        FileUtils.deleteDirectory(folder);
        // Unzipping recreates the folder beside the archive and returns it.
        assertEquals(folder, ZipHelper.unZipDir(zip));
        assertEquals("order", FileUtils.readFileToString(new File(folder, "rich_text/1.xml"), UTF_8));
    }

    @Test
    public void unzipStopsAtAnEntryOutsideItsFolder() throws IOException {
        File zip = new File(app.getCacheDir(), "in/notes.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The escaping entry comes first, so stopping there also means the later, harmless
            // notes/ entry is never made, which the second assertion checks.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.putNextEntry(new ZipEntry("notes/"));
        }
        ZipHelper.unZipDir(zip);
        assertFalse(new File(app.getCacheDir(), "outside.txt").exists());
        assertFalse(new File(zip.getParentFile(), "notes").exists());
    }

    @Test
    public void restoreTellsJsonKindsApartByContentAndConfigByName() throws IOException {
        Note note = new Note();
        // The title holds words that appear in colour JSON, so a note is still recognised as a
        // note even when those words show up in its text.
        note.setTitle("tabNameCN itemNoteBg");
        note.setContent("text");
        note.setCreation(42L);
        restoreJson("42.json", note.toJSON());
        restoreJson("7.json", new ColorTable(7, "cn", "en", "ja", "ko", 9, 1, new ArrayList<>()).toJSON());
        restoreJson("77.json", new ColorItemSource(77, 1, 1, "#ffffff", "#000000").toJSON());
        restoreJson("sys_config.json", new Config(5, 5, 1, 1).toJSON());
        // other.json holds a valid config but is not treated as one: the version below stays 5
        // from sys_config.json, though 6 would have been restored later.
        restoreJson("other.json", new Config(6, 6, 1, 1).toJSON());

        DbHelper db = DbHelper.getInstance();
        assertEquals("tabNameCN itemNoteBg", db.getNote(42L).getTitle());
        assertTrue(db.getAllColorTables().stream().anyMatch(table -> table.getTabId() == 7));
        assertEquals("#000000", db.getColorItemSource(77).getItemNoteBg());
        assertEquals(5, db.getConfig().getColorVersion());
    }

    @Test
    public void restoreOfAFewBytesCopiesThem() throws IOException {
        File backup = new File(app.getCacheDir(), "tiny");
        FileUtils.write(new File(backup, "attachment/a.jpg"), "jpeg", UTF_8);
        // A folder holding only one small attachment still restores: restoreData returns true and
        // copies the file into the attachment folder. The progress callback is ignored here.
        assertTrue(RestoreHelper.restoreData(backup, percent -> { }, new RestoreTask(app, backup)));
        assertEquals("jpeg", FileUtils.readFileToString(new File(StorageHelper.getAttachmentDir(), "a.jpg"), UTF_8));
    }

    /** A note with a category, a label, a photo and a colour, beside the sample notes. */
    private Note trip() throws IOException {
        DbHelper db = DbHelper.getInstance();
        // The category is saved through the database so the note points at a stored row.
        Category travel = db.updateCategory(new Category(11L, "Travel", "", "-16776961", 0, true));
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        FileUtils.write(photo, "jpeg", UTF_8);
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("Pack #work*n*");
        note.setCategory(travel);
        note.addAttachment(new Attachment(Uri.fromFile(photo), "image/jpeg"));
        // The last colour item is used, and its table id is set as the note's tab so the pair
        // stays consistent.
        ColorItem colour = db.getColorItems().get(db.getColorItems().size() - 1);
        note.setTabId(colour.getTableId());
        note.setColorItem(colour);
        db.updateNote(note, true);
        // The label row has to exist before getLabelByName can return it for linking to the saved
        // note.
        db.updateLabel("#work");
        db.addLabelsNote(note, Collections.singletonList(db.getLabelByName("#work")));
        return note;
    }

    /** The settings' backup page, reached from the main screen. */
    private Activity backupPage() throws Exception {
        // The main screen is created once and reused, so every page and list check in a test
        // shares it.
        if (main == null) main = Ui.main();
        Ui.click(main.findViewById(R.id.settings));
        Activity settings = Ui.follow(main);
        // The backup page opens inside the settings activity, which is why that activity is
        // returned.
        Ui.click(settings.findViewById(R.id.backup_lay));
        return settings;
    }

    private static Dialog nameDialog(Activity settings) {
        Ui.click(settings.findViewById(R.id.backup_ly));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps restore and hands back the file picked in the system picker, as the phone does. */
    private static void pick(Activity settings, Uri file) {
        Ui.click(settings.findViewById(R.id.restore_ly));
        // The restore row must start the picker for a result; the test answers it as if a file had
        // been chosen, then lets the restore run.
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        Ui.settle();
    }

    /** Another app's file in Downloads. */
    private Uri download(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        // The file is written through the content resolver, so it lands in the fake Downloads
        // provider and not in the app's folders.
        Uri uri = app.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write("Milk".getBytes(UTF_8));
        }
        return uri;
    }

    /** Uninstalls the app and installs it again: its database, files and preferences go; Downloads stay. */
    private void freshInstall(Activity settings) throws IOException {
        // The activities are finished and their pending work settled before the database is
        // closed, so nothing is still using it.
        settings.finish();
        main.finish();
        main = null;
        Ui.settle();
        DbHelper.getInstance().close();
        // Clearing the shared instance makes the next getInstance open a new, empty database.
        DbHelper.instance = null;
        app.deleteDatabase("fenvaro-notes");
        FileUtils.cleanDirectory(app.getFilesDir());
        FileUtils.cleanDirectory(app.getExternalFilesDir(null));
        FileUtils.deleteDirectory(new File(ColorHelper.PRIVATE_COLOR_FILE_PATH));
        // The public backup folder is not touched, so the archive survives the reinstall.
        NoteApplication.getPrefs().edit().clear().commit();
    }

    private Set<String> plainFiles() {
        Set<String> names = new HashSet<>();
        for (File file : app.getFilesDir().listFiles(File::isFile)) names.add(file.getName());
        return names;
    }

    private int notesShown() {
        return ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    private void restoreJson(String name, String json) throws IOException {
        File file = new File(app.getCacheDir(), name);
        FileUtils.write(file, json, UTF_8);
        RestoreHelper.restoreJsonFile(file);
    }

    /** The archive's entries below root, with their text. */
    private static Map<String, String> entries(File zip, String root) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                // The root prefix is cut by length only, so callers pass the exact root; directory
                // entries map to empty text.
                entries.put(entry.getName().substring(root.length()), new String(file.getInputStream(entry).readAllBytes(), UTF_8));
            }
        }
        return entries;
    }

    private static String text(Object view) {
        // Accepts Object so the result of findViewById can be passed without a cast.
        return ((TextView) view).getText().toString();
    }
}
