/*
 * Stores the notes app's data in one SQLite database and reads it back: notes, their attachments,
 * categories, labels and the links between labels and notes, color tables, color items and their
 * sources, and a config row. A static instance is created on first request and then shared. The
 * schema is built from SQL scripts in the app's assets, and upgrades run the numbered scripts plus
 * a label migration. Note queries go through getNotes, which adds a category join, the caller's
 * WHERE text and the user's sort preference, and then getNotesBySql, which maps each row and runs
 * further lookups for attachments, labels and colors. Most writes use insertWithOnConflict with
 * CONFLICT_REPLACE, so one method both inserts and overwrites by key. The db field is shared
 * state: onUpgrade and several write methods assign it, and getDatabase falls back to it when
 * opening fails.
 */
package com.brilarix.notes.notebook.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.async.search.Search;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.databean.Tag;
import com.brilarix.notes.notebook.models.databean.base.BaseAttachment;
import com.brilarix.notes.notebook.utils.AssetUtils;
import com.brilarix.notes.notebook.utils.LabelsHelper;
import com.brilarix.notes.notebook.utils.Navigation;
import com.brilarix.notes.notebook.utils.TagsHelper;
import com.brilarix.notes.notebook.utils.date.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DbHelper extends SQLiteOpenHelper {
    public static final String TAG = "[" + DbHelper.class.getSimpleName() + "]";

    /**
     * Passed to SQLiteOpenHelper; onUpgrade runs every asset script whose number is above the
     * stored version and at most this value.
     */
    public static final int DATABASE_VERSION = 8;

    public static final String SQL_DIR = "sql";

    /**
     * The only script onCreate runs, so a fresh install gets its whole schema from this file and
     * never runs the upgrade scripts or upgradeLabel.
     */
    public static final String CREATE_QUERY = "create.sql";
    public static final String UPGRADE_5 = "upgrade-5.sql";

    /**
     * onUpgrade reads a version from each asset name by stripping this prefix and the suffix
     * below, for example "upgrade-7.sql" gives 7.
     */
    public static final String UPGRADE_QUERY_PREFIX = "upgrade-";
    public static final String UPGRADE_QUERY_SUFFIX = ".sql";

    public static final String TABLE_NOTES = "notes";
    public static final String KEY_CREATION = "creation";
    /**
     * A note's key is its creation timestamp: getNote, deleteNote, setReminderFired and the
     * labels_notes rows all match on this column.
     */
    public static final String KEY_ID = KEY_CREATION;
    public static final String KEY_LAST_MODIFICATION = "last_modification";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_ARCHIVED = "archived";
    public static final String KEY_TRASHED = "trashed";
    public static final String KEY_CATEGORY = "category_id";
    public static final String KEY_REMINDER = "alarm";
    public static final String KEY_RECURRENCE_RULE = "recurrence_rule";
    public static final String KEY_REMINDER_FIRED = "reminder_fired";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LOCKED = "locked";
    public static final String KEY_CHECKLIST = "checklist";
    public static final String KEY_TABLE_ID = "table_id";
    public static final String KEY_COLOR_TABLE_ID = "color_table_id";
    public static final String KEY_COLOR_ITEM_ID = "color_item_id";


    public static final String TABLE_CATEGORY = "categories";
    /**
     * Same column name as KEY_CATEGORY, which lets the notes queries join categories with
     * USING(category_id).
     */
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_NAME = "name";
    public static final String KEY_CATEGORY_DESCRIPTION = "description";
    public static final String KEY_CATEGORY_COLOR = "color";
    public static final String KEY_CATEGORY_UPDATE_TIME = "category_update_time";
    /**
     * Stored inverted: updateCategory writes 0 for a visible category, and every reader treats 0
     * as visible.
     */
    public static final String KEY_CATEGORY_NAVIGATION_VISIBLE = "category_navigation_visible";

    public static final String TABLE_ATTACHMENTS = "attachments";
    public static final String KEY_ATTACHMENT_ID = "attachment_id";
    public static final String KEY_ATTACHMENT_NOTE_ID = "note_id";
    public static final String KEY_ATTACHMENT_URI = "uri";
    public static final String KEY_ATTACHMENT_NAME = "name";
    public static final String KEY_ATTACHMENT_SIZE = "size";
    public static final String KEY_ATTACHMENT_LENGTH = "length";
    public static final String KEY_ATTACHMENT_MIME_TYPE = "mime_type";
    public static final String KEY_DOWNLOADED = "downloaded";

    public static final String TABLE_LABELS = "labels";
    public static final String KEY_LABEL_ID = "label_id";
    public static final String KEY_LABEL_NAME = "label_name";
    public static final String KEY_LABEL_UPDATE_TIME = "label_update_time";
    /**
     * Stored inverted like the category flag: updateLabel(Label) writes 0 when visible, and
     * getLabels maps 0 to visible.
     */
    public static final String KEY_LABEL_NAVIGATION_VISIBLE = "label_navigation_visible";

    /**
     * Join table between labels and notes; its note_id holds the note's creation value, not a
     * separate note id.
     */
    public static final String TABLE_LABELS_NOTES = "labels_notes";
    public static final String KEY_LABELS_NOTES_LABEL_ID = "label_id";
    public static final String KEY_LABELS_NOTES_NOTE_ID = "note_id";

    /**
     * Config table: getConfig reads only the first row, and updateConfig overwrites every row
     * without inserting one.
     */
    public static final String TABLE_CONFIG = "sys_config";
    /**
     * Also used as the version column of color_tables and color_items by the color methods.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_COLOR_VERSION = "color_version";
    public static final String KEY_COLOR_SUPPORT_VERSION = "color_support_version";
    public static final String KEY_COLOR_INIT = "color_init";
    public static final String KEY_WELCOME_PAGE = "welcome_page";

    public static final String TABLE_COLOR_TABLES = "color_tables";
    public static final String TABLE_COLOR_ITEMS = "color_items";
    public static final String KEY_TABLE_NAME_CN = "table_name_cn";
    public static final String KEY_TABLE_NAME_EN = "table_name_en";
    public static final String KEY_TABLE_NAME_JA = "table_name_ja";
    public static final String KEY_TABLE_NAME_KO = "table_name_ko";
    public static final String KEY_SORT = "sort";

    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_ITEM_ABB_IMG = "item_abb_img";
    public static final String KEY_ITEM_SOURCE = "item_source";

    public static final String TABLE_COLOR_ITEM_SOURCE = "color_item_source";
    public static final String KEY_ITEM_NOTE_TYPE = "item_note_type";
    public static final String KEY_ITEM_LIST_TYPE = "item_list_type";
    public static final String KEY_ITEM_LIST_BG = "item_list_bg";
    public static final String KEY_ITEM_NOTE_BG = "item_note_bg";

    /**
     * Shared helper: created lazily by the getInstance overloads and replaced when
     * getInstance(true) is called.
     */
    public static DbHelper instance;
    /**
     * Holds the "sorting_column" preference that getNotes and getNotesByLabel read on every query.
     */
    public final SharedPreferences prefs;
    public final Context mContext;
    /**
     * Last database handle seen; onUpgrade and several write methods assign it, and getDatabase
     * returns it when opening the database throws IllegalStateException.
     */
    public SQLiteDatabase db;

    public static synchronized DbHelper getInstance() {
        // Uses the application context, so callers without a Context still share the same
        // instance.
        return getInstance(NoteApplication.getAppContext());
    }

    /**
     * Only the first caller's context is kept; later calls return the existing helper and ignore
     * the context they pass.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * With reset true a new helper is always built, even when one exists. It keeps the previous
     * helper's context when there is one, and otherwise takes the application context.
     */
    public static synchronized DbHelper getInstance(boolean reset) {
        if (instance == null || reset) {
            Context context = NoteApplication.getAppContext();
            if (instance != null && instance.mContext != null) {
                context = instance.mContext;
            }
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * The database file is not opened here; SQLiteOpenHelper opens it on the first
     * getReadableDatabase or getWritableDatabase call, which triggers onCreate or onUpgrade as
     * needed.
     */
    public DbHelper(Context context) {
        super(context, "fenvaro-notes", null, DATABASE_VERSION);
        this.mContext = context;
        // Preferences are opened with MODE_MULTI_PROCESS so the sorting preference is read again
        // from storage when other processes change it.
        this.prefs = this.mContext.getSharedPreferences("com.fenvaro.note_preferences", Context.MODE_MULTI_PROCESS);
    }

    public SQLiteDatabase getDatabase() {
        return getDatabase(false);
    }

    /**
     * writable selects the writable database, otherwise the readable one. If opening throws
     * IllegalStateException, the last value stored in the db field is returned instead. That field
     * stays null until onUpgrade or a write method assigns it.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        // Seeded with the field so the catch below has something to return. During onUpgrade,
        // SQLiteOpenHelper throws IllegalStateException for a recursive getWritableDatabase call,
        // and this fallback then returns the handle that onUpgrade stored.
        SQLiteDatabase database = db;
        try {
            if (writable)
                database = getWritableDatabase();
            else
                database = getReadableDatabase();
        } catch (IllegalStateException e) {
            // Falls back to the last known database
        }

        return database;
    }
    @Override
    public void onOpen(SQLiteDatabase db) {

        // Runs on every open, before the base class hook, so the database always works in
        // rollback-journal mode rather than write-ahead logging.
        db.disableWriteAheadLogging();
        super.onOpen(db);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            execSqlFile(CREATE_QUERY, db);
        } catch (IOException exception) {
            // The IOException is wrapped in an unchecked exception because onCreate cannot throw
            // checked exceptions. The open call then fails instead of leaving a database without
            // tables.
            throw new RuntimeException("Database creation failed: " + exception.getMessage(), exception);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored before any script runs so that upgradeLabel, which reaches the database through
        // getDatabase, gets this handle from the fallback.
        this.db = db;

        try {
            // Scripts run in the order AssetUtils.list returns the names; no sort is applied here.
            // Files without the prefix, such as the create script, are skipped.
            for (String file : AssetUtils.list(SQL_DIR, mContext.getAssets())) {
                if (file.startsWith(UPGRADE_QUERY_PREFIX)) {
                    // The number sits between the prefix and the suffix. For "upgrade-6.sql" (13
                    // characters), substring(8, 9) is "6". A name whose middle is not a number
                    // throws NumberFormatException, which the IOException catch does not handle.
                    int v = Integer.parseInt(file.substring(UPGRADE_QUERY_PREFIX.length(), file.length()
                            - UPGRADE_QUERY_SUFFIX.length()));

                    // Only steps inside the upgrade range run. From 4 to 8 the scripts numbered 5,
                    // 6, 7 and 8 run, and 4 and lower are skipped because the stored schema
                    // already has them.
                    if (v > oldVersion && v <= newVersion) {
                        execSqlFile(file, db);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Database creation failed: " + e.getMessage(), e);
        }

        // The label migration runs when the upgrade crosses version 5, after the scripts for that
        // step have run.
        if (oldVersion < 5 && newVersion >= 5) {
            upgradeLabel();
        }
    }


    /**
     * Restore a deleted note
     */
    public Note restoreNote(Note note, boolean forceModificationDate) {
        // Writes always go through the writable handle, which is also stored in the shared field.
        db = getDatabase(true);

        String content = note.getContent();


        db.beginTransaction();


        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, note.getTitle());
        values.put(KEY_CONTENT, content);
        // The creation time is the note's key. A note without one gets the current time, and that
        // value becomes its id.
        values.put(KEY_CREATION, note.getCreation() != null ? note.getCreation() : Calendar.getInstance().getTimeInMillis());
        // The stored modification time is kept unless the note has none or forceModificationDate
        // is true; in both of those cases it becomes now.
        values.put(KEY_LAST_MODIFICATION, note.getLastModification() != null && !forceModificationDate ? note.getLastModification() : Calendar.getInstance().getTimeInMillis());
        values.put(KEY_ARCHIVED, note.isArchived());
        values.put(KEY_TRASHED, note.isTrashed());
        // An empty or null alarm string is stored as 0, meaning no reminder; otherwise the string
        // is parsed as epoch milliseconds.
        values.put(KEY_REMINDER, TextUtils.isEmpty(note.getAlarm()) ? 0 : Long.parseLong(note.getAlarm()));
        values.put(KEY_REMINDER_FIRED, note.isReminderFired());
        values.put(KEY_RECURRENCE_RULE, note.getRecurrenceRule());
        values.put(KEY_LATITUDE, note.getLatitude());
        values.put(KEY_LONGITUDE, note.getLongitude());
        values.put(KEY_ADDRESS, note.getAddress());
        // A note without a category stores NULL in the category column.
        values.put(KEY_CATEGORY, note.getCategory() != null ? note.getCategory().getId() : null);
        values.put(KEY_LOCKED, note.isLocked());
        values.put(KEY_CHECKLIST, note.isChecklist());
        values.put(KEY_COLOR_TABLE_ID, note.getTabId());
        values.put(KEY_COLOR_ITEM_ID, note.getColorItemId());


        // CONFLICT_REPLACE makes this an upsert keyed on creation: a note with an existing
        // creation value overwrites its old row.
        db.insertWithOnConflict(TABLE_NOTES, KEY_CREATION, values, SQLiteDatabase.CONFLICT_REPLACE);

        try {
            // Delete the attachments currently stored for the note
            List<Attachment> oldAttachments = getNoteAttachments(note);
            for (BaseAttachment attachment : oldAttachments) {
                db.delete(DbHelper.TABLE_ATTACHMENTS, DbHelper.KEY_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(
                        attachment.getId())});
            }

            // Insert/update attachments
            for (Attachment attachment : note.getAttachmentsList()) {
                // Attachments are linked to the note's id, or to the creation value just chosen
                // when the note has no id yet.
                updateAttachment(note.get_id() != null ? note.get_id() : values.getAsLong(KEY_CREATION), attachment, db);
            }
        } catch (Throwable e) {
            // Attachment errors are ignored
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // The caller's object gets the creation and modification values actually written, so a new
        // note learns the key it was stored under.
        note.setCreation(note.getCreation() != null ? note.getCreation() : values.getAsLong(KEY_CREATION));
        note.setLastModification(values.getAsLong(KEY_LAST_MODIFICATION));

        return note;
    }

    /**
     * Updates note
     */
    public Note updateNote(Note note, boolean forceModificationDate) {
        db = getDatabase(true);

        String content = note.getContent();


        db.beginTransaction();


        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, note.getTitle());
        values.put(KEY_CONTENT, content);
        values.put(KEY_CREATION, note.getCreation() != null ? note.getCreation() : Calendar.getInstance().getTimeInMillis());
        values.put(KEY_LAST_MODIFICATION, note.getLastModification() != null && !forceModificationDate ? note.getLastModification() : Calendar.getInstance().getTimeInMillis());
        values.put(KEY_ARCHIVED, note.isArchived());
        values.put(KEY_TRASHED, note.isTrashed());
        values.put(KEY_REMINDER, TextUtils.isEmpty(note.getAlarm()) ? 0 : Long.parseLong(note.getAlarm()));
        values.put(KEY_REMINDER_FIRED, note.isReminderFired());
        values.put(KEY_RECURRENCE_RULE, note.getRecurrenceRule());
        values.put(KEY_LATITUDE, note.getLatitude());
        values.put(KEY_LONGITUDE, note.getLongitude());
        values.put(KEY_ADDRESS, note.getAddress());
        values.put(KEY_CATEGORY, note.getCategory() != null ? note.getCategory().getId() : null);
        values.put(KEY_LOCKED, note.isLocked());
        values.put(KEY_CHECKLIST, note.isChecklist());
        values.put(KEY_COLOR_TABLE_ID, note.getTabId());
        // Here the color item id comes from the attached ColorItem object, with 0 when there is
        // none. restoreNote instead uses getColorItemId.
        values.put(KEY_COLOR_ITEM_ID, note.getColorItem() != null ? note.getColorItem().getItemId() : 0);

        db.insertWithOnConflict(TABLE_NOTES, KEY_CREATION, values, SQLiteDatabase.CONFLICT_REPLACE);

        try {
            // Old attachments: will proceed to remove old attachments that are not in use anymore
            List<Attachment> oldAttachments = note.getAttachmentsListOld();

            // Insert/update attachments and remove them from the old ones list
            for (Attachment attachment : note.getAttachmentsList()) {
                updateAttachment(note.get_id() != null ? note.get_id() : values.getAsLong(KEY_CREATION), attachment, db);
                // Removal depends on Attachment equality. For example, with old [A, B] and current
                // [B, C], B and C are upserted, old shrinks to [A], and only A is deleted.
                oldAttachments.remove(attachment);
            }

            // Delete old and not anymore used attachments
            for (BaseAttachment attachment : oldAttachments) {
                db.delete(DbHelper.TABLE_ATTACHMENTS, DbHelper.KEY_ATTACHMENT_ID + " = ?", new String[]{String.valueOf(
                        attachment.getId())});
            }
        } catch (Throwable e) {
            // Attachment errors are ignored
        }

        // The commit comes after the swallowed attachment errors, so a partial attachment update
        // is committed together with the note row.
        db.setTransactionSuccessful();
        db.endTransaction();

        note.setCreation(note.getCreation() != null ? note.getCreation() : values.getAsLong(KEY_CREATION));
        note.setLastModification(values.getAsLong(KEY_LAST_MODIFICATION));

        return note;
    }


    private void execSqlFile(String sqlFile, SQLiteDatabase db) throws SQLException,
            IOException {
        // SqlParser splits the asset file into statements, and each one runs separately. A
        // statement that throws is skipped and the rest still run; only read errors (IOException)
        // leave this method.
        for (String command : SqlParser.parseSqlFile(SQL_DIR + "/" + sqlFile, mContext.getAssets())) {
            try {
                db.execSQL(command);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds or updates a note attachment
     */
    public Attachment updateAttachment(long noteId, Attachment attachment, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // A missing id is replaced with the current time in milliseconds. The attachment object is
        // not given that id, and it is returned exactly as passed.
        values.put(KEY_ATTACHMENT_ID, attachment.getId() != null ? attachment.getId() : Calendar.getInstance().getTimeInMillis());
        values.put(KEY_ATTACHMENT_NOTE_ID, noteId);
        // The URI is stored as its string form; getAttachments parses it back with Uri.parse.
        values.put(KEY_ATTACHMENT_URI, attachment.getUri().toString());
        values.put(KEY_ATTACHMENT_MIME_TYPE, attachment.getMime_type());
        values.put(KEY_ATTACHMENT_NAME, attachment.getName());
        values.put(KEY_ATTACHMENT_SIZE, attachment.getSize());
        values.put(KEY_ATTACHMENT_LENGTH, attachment.getLength());

        // Keyed on attachment_id, so writing an attachment with an existing id overwrites its row,
        // including which note it belongs to.
        db.insertWithOnConflict(TABLE_ATTACHMENTS, KEY_ATTACHMENT_ID, values, SQLiteDatabase.CONFLICT_REPLACE);

        return attachment;
    }

    /**
     * Retrieves a single note by its id
     */
    public Note getNote(long id) {
        // The id is put directly into the WHERE text. The first match is returned, or null when no
        // note has this creation value.
        List<Note> notes = getNotes(" WHERE " + KEY_CREATION + " = " + id, true, null);
        return !notes.isEmpty() ? notes.get(0) : null;
    }

    public List<Note> getAllNotes(Boolean activeNotesFilter) {
        // Only an explicit TRUE applies the current navigation filter; null and false both return
        // every note, including archived and trashed ones.
        if (Boolean.TRUE.equals(activeNotesFilter)) {
            // Each navigation status picks its own query. 0 gives active notes, 1 future reminders
            // that are not trashed, 2 checklists that are not trashed, 3 archived, 4 trashed, 5
            // the current category and 6 the current label; any other value gives all notes.
            switch (Navigation.getNavigationStatus()) {
                case 0:
                    return getNotesActive();
                case 1:
                    return getNotesWithReminder(true, false);
                case 2:
                    return getChecklists(false);
                case 3:
                    return getNotesArchived();
                case 4:
                    return getNotesTrashed();
                case 5:
                    return getNotesByCategory(Navigation.getCategory(), false);
                case 6:
                    return getNotesByLabel(Navigation.getTag(), null, false);
                default:
                    return getNotes("", true, null);
            }
        } else {
            return getNotes("", true, null);
        }
    }

    public List<Note> getNotesActive() {
        // IS NOT 1 rather than = 0 so that rows with NULL flags still count as not archived and
        // not trashed.
        return getNotes(" WHERE " + KEY_ARCHIVED + " IS NOT 1 AND " + KEY_TRASHED + " IS NOT 1 ", true, null);
    }

    public List<Note> getNotesArchived() {
        return getNotes(" WHERE " + KEY_ARCHIVED + " = 1 AND " + KEY_TRASHED + " IS NOT 1 ", true, null);
    }

    public List<Note> getNotesTrashed() {
        return getNotes(" WHERE " + KEY_TRASHED + " = 1 ", true, null);
    }

    public List<Note> getNotesWithLocation() {
        // Notes with a NULL or zero longitude are treated as having no location.
        return getNotes(" WHERE " + KEY_LONGITUDE + " IS NOT NULL AND " + KEY_LONGITUDE + " != 0 ", true, null);
    }

    /**
     * Retrieves the notes matching the supplied condition
     */
    public List<Note> getNotes(String whereCondition, boolean order, String[] whereArgs) {
        // The sort column comes from preferences and defaults to last modification time. Its value
        // is put into the SQL unchanged unless it is title or alarm.
        String column = prefs.getString("sorting_column", KEY_LAST_MODIFICATION);
        // Title and alarm sort ascending and every other column descending, so the newest
        // modification comes first by default. When order is false there is no ORDER BY at all.
        String sort = order ? !KEY_TITLE.equals(column) && !KEY_REMINDER.equals(column) ? " DESC " : " ASC " : "";
        // Title sorting uses title concatenated with content, so notes with the same title are
        // ordered by their content.
        column = KEY_TITLE.equals(column) ? KEY_TITLE + "||" + KEY_CONTENT : column;
        // An alarm of 0 means no reminder and is sorted as Long.MAX_VALUE. With ascending order,
        // reminders at 1000 and 5000 come first, followed by notes without one.
        column = KEY_REMINDER.equals(column) ? "CASE WHEN " + KEY_REMINDER + " != 0 THEN " + KEY_REMINDER + " ELSE "
                + Long.MAX_VALUE + " END" : column;

        // The order of the selected columns is a contract with getNotesBySql, which reads them by
        // index 0 to 21. whereCondition is added as raw text, so it must be empty or start with
        // WHERE, and whereArgs bind any ? placeholders in it.
        String query = "SELECT "
                + KEY_CREATION + ","
                + KEY_LAST_MODIFICATION + ","
                + KEY_TITLE + ","
                + KEY_CONTENT + ","
                + KEY_ARCHIVED + ","
                + KEY_TRASHED + ","
                + KEY_REMINDER + ","
                + KEY_REMINDER_FIRED + ","
                + KEY_RECURRENCE_RULE + ","
                + KEY_LATITUDE + ","
                + KEY_LONGITUDE + ","
                + KEY_ADDRESS + ","
                + KEY_LOCKED + ","
                + KEY_CHECKLIST + ","
                + KEY_COLOR_TABLE_ID + ","
                + KEY_COLOR_ITEM_ID + ","
                + KEY_CATEGORY + ","
                + KEY_CATEGORY_NAME + ","
                + KEY_CATEGORY_DESCRIPTION + ","
                + KEY_CATEGORY_COLOR + ","
                + KEY_CATEGORY_UPDATE_TIME + ","
                + KEY_CATEGORY_NAVIGATION_VISIBLE
                + " FROM " + TABLE_NOTES
                + " LEFT JOIN " + TABLE_CATEGORY
                + " USING(" + KEY_CATEGORY + ") " + whereCondition + (order ? " ORDER BY " + column
                + " COLLATE NOCASE " + sort : "");

        return getNotesBySql(query, whereArgs);

    }

    /**
     * Runs a notes query and maps every row to a note
     */
    private List<Note> getNotesBySql(String query, String[] whereArgs) {
        List<Note> notes = new ArrayList<>();
        // The cursor is closed by try-with-resources even when mapping a row throws.
        try (Cursor cursor = getDatabase().rawQuery(query, whereArgs)) {
            if (cursor.moveToFirst()) {
                do {
                    Note note = new Note();

                    // Index 0 is creation, which becomes the note's key.
                    note.setCreation(cursor.getLong(0));
                    note.setLastModification(cursor.getLong(1));
                    note.setTitle(cursor.getString(2));
                    note.setContent(cursor.getString(3));
                    // Flags are read as strings and compared with "1", so a NULL or 0 column gives
                    // false.
                    note.setArchived("1".equals(cursor.getString(4)));
                    note.setTrashed("1".equals(cursor.getString(5)));
                    note.setAlarm(cursor.getLong(6));
                    note.setReminderFired(cursor.getInt(7));
                    note.setRecurrenceRule(cursor.getString(8));
                    note.setLatitude(cursor.getString(9));
                    note.setLongitude(cursor.getString(10));
                    note.setAddress(cursor.getString(11));
                    note.setLocked("1".equals(cursor.getString(12)));
                    note.setChecklist("1".equals(cursor.getString(13)));
                    note.setTabId(cursor.getLong(14));
                    long colorItemID = cursor.getLong(15);
                    // For every row, four more queries follow: color item, color item source,
                    // attachments and labels. A long list costs several round trips per note.
                    note.setColorItem(getColorItem(colorItemID));
                    note.setColorItemSource(getColorItemSource(colorItemID));
                    long categoryId = cursor.getLong(16);
                    // A category id of 0 leaves the note without a category. Otherwise columns 17
                    // to 21 come from the joined categories row, and a visibility value of 0 means
                    // shown.
                    if (categoryId != 0) {
                        note.setCategory(new Category(categoryId, cursor.getString(17),
                                cursor.getString(18), cursor.getString(19), cursor.getLong(20),
                                cursor.getInt(21) == 0));
                    }

                    // Attachments are found through get_id, while labels are found through the
                    // creation value that the labels_notes table stores.
                    note.setAttachmentsList(getNoteAttachments(note));
                    note.setLabelsList(getLabelsByNoteId(note.getCreation()));

                    // An alarm that DateUtil.isFuture does not report as future is cleared only on
                    // the returned object; the stored row keeps its value.
                    if (!DateUtil.isFuture(note.getAlarm())) {
                        note.setAlarm(0L);
                    }
                    notes.add(note);

                } while (cursor.moveToNext());
            }
        }

        return notes;
    }

    /**
     * Sets notes as archived or unarchived
     */
    public void archiveNote(Note note, boolean archive) {
        // Saved through updateNote, which rewrites the whole row and its attachments but keeps the
        // modification time because force is false.
        note.setArchived(archive);
        updateNote(note, false);
    }

    /**
     * Sets notes selection as trashed or not trashed
     */
    public void trashNote(Note note, boolean trash) {
        // Like archiveNote, this only changes the flag in memory and then saves the full note
        // through updateNote.
        note.setTrashed(trash);
        updateNote(note, false);
    }

    public boolean deleteNote(Note note) {
        return deleteNote(note, false);
    }

    public boolean deleteNote(Note note, boolean toTrash) {
        // The id is unboxed from get_id; a note without an id throws NullPointerException here.
        return deleteNote(note.get_id(), toTrash);
    }

    /**
     * Deletes note
     */
    public boolean deleteNote(long noteId, boolean toTrash) {
        // The note row is always removed, whatever toTrash says; toTrash only decides whether its
        // attachment rows are kept. The method returns true in every case.
        SQLiteDatabase database = getDatabase(true);
        // 先彻底删除笔记
        database.delete(TABLE_NOTES, KEY_CREATION + " = ?", new String[]{String.valueOf(noteId)});
        if (!toTrash) {
            // Delete all attachments
            database.delete(TABLE_ATTACHMENTS, KEY_ATTACHMENT_NOTE_ID + " = ?", new String[]{String
                    .valueOf(noteId)});
        }
        return true;
    }

    /**
     * Empties trash deleting definitively all trashed notes
     */
    public void emptyTrash() {
        // Each trashed note is deleted with its attachments, one pair of deletes per note and with
        // no surrounding transaction.
        for (Note note : getNotesTrashed()) {
            deleteNote(note);
        }
    }

    /**
     * Retrieves the notes of the current navigation whose title or content contains the pattern
     */
    public List<Note> getNotesByPattern(String pattern) {
        // Read once so that every part of the selection below uses the same view.
        int currentNavigation = Navigation.getNavigationStatus();

        // The pattern must not be null. Quotes are doubled and \, % and _ are backslash-escaped to
        // match ESCAPE '\\' below. For example, 50%_a'b becomes 50\%\_a''b.
        pattern = escapeSql(pattern);


        // Navigation codes: 4 shows trash only, 3 archived, 5 the current category, 2
        // checklists. Any other view shows notes that are not trashed.
        String selection = " WHERE " + KEY_TRASHED + (currentNavigation == 4 ? " IS 1" : " IS NOT 1")
                + (currentNavigation == 3 ? " AND " + KEY_ARCHIVED + " IS 1" : "")
                + (currentNavigation == 5 ? " AND " + KEY_CATEGORY + " = " + Navigation.getCategory() : "")
                + (currentNavigation == 2 ? " AND " + KEY_CHECKLIST + " = 1 " : "")

                + (Navigation.checkNavigation(1) ? " AND " + KEY_REMINDER + " > 0" : "")

                + " AND ( ( " + KEY_LOCKED + " IS NOT 1 AND ("
                + KEY_TITLE + " LIKE '%" + pattern + "%' ESCAPE '\\' " + " OR "
                + KEY_CONTENT + " LIKE '%" + pattern + "%' ESCAPE '\\' " + ")) OR ( "
                + KEY_LOCKED + " = 1 AND "
                + KEY_TITLE + " LIKE '%" + pattern + "%' ESCAPE '\\' " + "))";

        return getNotes(selection, true, null);
    }

    /**
     * Retrieves the notes of the current search filter whose title or content contains the pattern
     */
    public List<Note> getNotesBySearch(String pattern) {
        // Unlike getNotesByPattern, this selection does not filter out trashed or archived notes;
        // only the category and reminder filters apply.
        int currentSearchFilter = Search.getCurrentSearchState();

        pattern = escapeSql(pattern);

        // Search state 3 restricts matches to Search.getCategoryId() and state 1 to notes with a
        // reminder; every other state searches all notes.
        String selection = " WHERE "
                + (currentSearchFilter == 3 ? KEY_CATEGORY + " = " + Search.getCategoryId()
                + " AND " : "")
                + (currentSearchFilter == 1 ? KEY_REMINDER + " > 0 AND " : "")
                + " ( ( " + KEY_LOCKED + " IS NOT 1 AND ("
                + KEY_TITLE + " LIKE '%" + pattern + "%' ESCAPE '\\' " + " OR "
                + KEY_CONTENT + " LIKE '%" + pattern + "%' ESCAPE '\\' " + ")) OR ( "
                + KEY_LOCKED + " = 1 AND "
                + KEY_TITLE + " LIKE '%" + pattern + "%' ESCAPE '\\' " + "))";

        return getNotes(selection, true, null);
    }

    /**
     * Quotes are doubled first, then backslashes, and only after that are % and _ escaped, so the
     * backslashes added for them are not doubled again. For example, a\b_ becomes a\\b\_. A null
     * string throws NullPointerException at the second replace.
     */
    public static String escapeSql(String string) {
        return StringUtils.replace(string, "'", "''")
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
    }

    public List<Note> getNotesWithReminder(boolean active, boolean includeArchived) {
        // When active is true, only alarms at or after the current time match; otherwise any
        // positive alarm does. includeArchived false excludes trashed notes, while archived ones
        // still match.
        return getNotes(" WHERE " + KEY_REMINDER + (active ? " >= " + Calendar.getInstance().getTimeInMillis() : " > 0")
                + (!includeArchived ? " AND " + KEY_TRASHED + " IS NOT 1" : ""), true, null);
    }

    public List<Note> getNotesWithReminder(boolean active, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return getNotesWithReminder(active, true);
        }
        // The pattern is bound as a parameter and not escaped, so % and _ typed by the user act as
        // LIKE wildcards. An empty pattern returns every reminder, trashed ones included.
        return getNotes(" WHERE " + KEY_REMINDER + (active ? " >= " + Calendar.getInstance().getTimeInMillis() : " > 0")
                + " AND (" + KEY_TITLE + " LIKE ? OR " + KEY_CONTENT + " LIKE ?)", true, new String[]{"%" + pattern + "%", "%" + pattern
        + "%"});
    }

    public List<Note> getNotesWithReminderNotFired() {
        // Used to find reminders that still need to fire: positive alarm, not yet fired, and
        // neither archived nor trashed.
        return getNotes(" WHERE " + KEY_REMINDER + " > 0 AND " + KEY_REMINDER_FIRED + " IS NOT 1 AND "
                + KEY_ARCHIVED + " IS NOT 1 AND " + KEY_TRASHED + " IS NOT 1", true, null);
    }

    public List<Note> getNotesWithLock(boolean locked) {
        // With locked false, rows with NULL in the locked column are included along with explicit
        // 0.
        return getNotes(" WHERE " + KEY_LOCKED + (locked ? " = 1 " : " IS NOT 1 "), true, null);
    }

    public List<Note> getTodayReminders() {
        // Both sides of the date comparison are in UTC, since the alarm is divided from
        // milliseconds to seconds and 'now' is UTC. An alarm of 86400000 gives 1970-01-02. No
        // ordering is applied.
        return getNotes(" WHERE DATE(" + KEY_REMINDER + "/1000, 'unixepoch') = DATE('now') AND "
                + KEY_TRASHED + " IS NOT 1", false, null);
    }

    public ArrayList<Attachment> getNoteAttachments(Note note) {
        // The id is put directly into the SQL text. A note with a null id produces "= null", which
        // matches no row in SQL.
        return getAttachments(" WHERE " + KEY_ATTACHMENT_NOTE_ID + " = " + note.get_id());
    }

    /**
     * Returns a list containing checklists
     */
    public List<Note> getChecklists(boolean includeArchived) {
        // includeArchived false excludes trashed checklists; archived ones are still returned.
        return getNotes(" WHERE " + KEY_CHECKLIST + " = 1 " +
                (!includeArchived ? "AND " + KEY_TRASHED + " IS NOT 1 " : ""), true, null);
    }

    /**
     * Returns the checklists whose title or content contains the supplied pattern
     */
    public List<Note> getChecklists(String pattern) {
        // An empty pattern returns every checklist, including trashed ones. A non-empty pattern is
        // bound unescaped, trashed notes are not filtered, and results come back unsorted.
        if (TextUtils.isEmpty(pattern)) {
            return getChecklists(true);
        }
        String selectQuery = " WHERE "
                + KEY_CHECKLIST + " = 1 AND (" + KEY_CONTENT + " LIKE ? OR " + KEY_TITLE + " LIKE ? )";
        return getNotes(selectQuery, false, new String[]{"%" + pattern + "%", "%" + pattern
        + "%"});
    }

    /**
     * Returns all locked notes
     */
    public List<Note> getMasked() {
        // Returned unsorted, because order is false.
        String selectQuery = " WHERE " + KEY_LOCKED + " = 1";
        return getNotes(selectQuery, false, null);
    }

    /**
     * Returns a list containing all the notes of supplied category
     */
    public List<Note> getNotesByCategory(Long category, boolean includeArchived) {
        try {
            // The category is put into the text as is, so a null Long gives "= null" and no
            // matches. A NumberFormatException on this path falls back to the navigation-filtered
            // note list.
            return getNotes(" WHERE " + KEY_CATEGORY + " = " + category + (includeArchived ? "" : " AND "
                    + KEY_TRASHED + " IS NOT 1"), true, null);
        } catch (NumberFormatException e) {
            return getAllNotes(true);
        }
    }

    /**
     * Returns a list containing all the notes of supplied category and matching supplied patterns on title and/or content
     */
    public List<Note> getNotesByCategory(Long category, String pattern) {
        // An empty pattern delegates with includeArchived true, so trashed notes in the category
        // are included. With a pattern, trashed notes are not filtered either.
        if (TextUtils.isEmpty(pattern)) {
            return getNotesByCategory(category, true);
        }
        try {
            return getNotes(" WHERE " + KEY_CATEGORY + " = " + category
                    + " AND (" + KEY_CONTENT + " LIKE ? OR " + KEY_TITLE + " LIKE ? )", true, new String[]{"%" + pattern + "%", "%" + pattern
            + "%"});
        } catch (NumberFormatException e) {
            return getAllNotes(true);
        }
    }

    public List<Tag> getTags(boolean includeArchived) {
        return getTags(null, includeArchived);
    }

    /**
     * Returns the list of tags found in the notes
     */
    public List<Tag> getTags(Note onlyNote, boolean includeArchived) {
        // The map counts notes per tag text. Each note adds at most one per tag because only the
        // key set of its tags is walked.
        List<Tag> tags = new ArrayList<>();
        Map<String, Integer> tagsMap = new HashMap<>();

        // Rows are first narrowed in SQL to those whose title or content contains '#'. TagsHelper
        // then does the actual extraction. onlyNote limits the scan to that note's row, matched by
        // get_id.
        for (Note note : getNotes(" WHERE "
                + (onlyNote != null ? KEY_CREATION + " = " + onlyNote.get_id() + " AND " : "")
                + (!includeArchived ? KEY_TRASHED + " IS NOT 1 AND " : "")
                + "("
                + KEY_CONTENT + " LIKE '%#%' OR "
                + KEY_TITLE + " LIKE '%#%' "
                + ")", true, null)) {
            // Extracts tags
            for (String key : TagsHelper.retrieveTags(note).keySet()) {
                // Worked count: if two notes contain #work, the first one puts 1 and the second
                // raises it to 2.
                tagsMap.put(key, tagsMap.get(key) == null ? 1 : tagsMap.get(key) + 1);
            }
        }

        for (Map.Entry<String, Integer> entry : tagsMap.entrySet()) {
            tags.add(new Tag(entry.getKey(), entry.getValue()));
        }

        // Sorted alphabetically without regard to case, whatever the order of the map.
        Collections.sort(tags, (lhs, rhs) -> lhs.getText().compareToIgnoreCase(rhs.getText()));

        return tags;
    }

    /**
     * Return a list of notes associated with supplied tag
     */
    public List<Note> getNotesByTag(String tag1, String tag2, boolean includeArchived) {
        // With no tag at all, an empty immutable list is returned and the database is not queried.
        if (TextUtils.isEmpty(tag1) && TextUtils.isEmpty(tag2)) {
            return Collections.emptyList();
        }

        String selectQuery;
        String[] whereArgs;
        // When either tag is empty only tag1 is bound, so a single tag has to be passed as tag1.
        // Matching is by substring, so "#work" also matches notes containing "#workout".
        if (TextUtils.isEmpty(tag1) || TextUtils.isEmpty(tag2)) {
            selectQuery = " WHERE "
                    + (!includeArchived ? KEY_TRASHED + " IS NOT 1 AND " : "")
                    + "(" + KEY_CONTENT + " LIKE ? OR " + KEY_TITLE + " LIKE ?) ";
            whereArgs = new String[]{"%" + tag1 + "%", "%" + tag1 + "%"};
        } else {
            // With two tags, each must appear in the title or the content of the same note.
            selectQuery = " WHERE "
                    + (!includeArchived ? KEY_TRASHED + " IS NOT 1 AND " : "")
                    + "(" + KEY_CONTENT + " LIKE ? OR " + KEY_TITLE + " LIKE ?) " + " AND "
                    + "(" + KEY_CONTENT + " LIKE ? OR " + KEY_TITLE + " LIKE ?) ";
            whereArgs = new String[]{"%" + tag1 + "%", "%" + tag1 + "%", "%" + tag2 + "%", "%" + tag2 + "%"};
        }

        // Unsorted, because order is false.
        return getNotes(selectQuery, false, whereArgs);
    }

    /**
     * Return a list of notes with locking protection enabled
     */
    public List<Note> getNotesByLock() {
        // Same selection as getMasked: locked notes, unsorted.
        String selectQuery = " WHERE " + KEY_LOCKED + " = 1";
        return getNotes(selectQuery, false, null);
    }

    /**
     * Return a list of checklists that still have unchecked items
     */
    public List<Note> getNotesByUncompleteChecklist() {
        // SQLite LIKE has no bracket classes, so '[ ] ' is matched as literal text anywhere in
        // checklist content.
        String selectQuery = " WHERE " + KEY_CHECKLIST + " = 1 "
                + "AND " + KEY_CONTENT + " LIKE '%[ ] %'";
        return getNotes(selectQuery, true, null);
    }


    public ArrayList<Attachment> getAllAttachments() {
        return getAttachments("");
    }

    /**
     * whereCondition is added as raw text; an empty string returns every attachment row. Column
     * order matches the constructor indices used below.
     */
    public ArrayList<Attachment> getAttachments(String whereCondition) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        String query = "SELECT "
                + KEY_ATTACHMENT_ID + ","
                + KEY_ATTACHMENT_URI + ","
                + KEY_ATTACHMENT_NAME + ","
                + KEY_ATTACHMENT_SIZE + ","
                + KEY_ATTACHMENT_LENGTH + ","
                + KEY_ATTACHMENT_MIME_TYPE
                + " FROM " + TABLE_ATTACHMENTS
                + whereCondition;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // Size and length are read as int, and the URI string is parsed back into a
                    // Uri.
                    attachments.add(new Attachment(cursor.getLong(0),
                            Uri.parse(cursor.getString(1)),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getString(5)));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachments;
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The join uses only non-trashed notes, and COUNT(creation) counts only matched rows,
            // so a category with no live notes gets 0 instead of 1. Results are ordered by update
            // time, newest first.
            cursor = getDatabase().rawQuery("SELECT " + KEY_CATEGORY_ID + ","
                    + KEY_CATEGORY_NAME + ","
                    + KEY_CATEGORY_DESCRIPTION + ","
                    + KEY_CATEGORY_COLOR + ","
                    + " COUNT(" + KEY_CREATION + ") count,"
                    + KEY_CATEGORY_UPDATE_TIME + ","
                    + KEY_CATEGORY_NAVIGATION_VISIBLE
                    + " FROM " + TABLE_CATEGORY
                    + " LEFT JOIN ( SELECT " + KEY_CREATION + ", " + KEY_CATEGORY_ID
                    + " FROM " + TABLE_NOTES + " WHERE " + KEY_TRASHED + " IS NOT 1"
                    + ") USING(" + KEY_CATEGORY_ID + ") "
                    + " GROUP BY " + KEY_CATEGORY_ID + ","
                    + KEY_CATEGORY_NAME + ","
                    + KEY_CATEGORY_DESCRIPTION + ","
                    + KEY_CATEGORY_COLOR
                    + " ORDER BY " + KEY_CATEGORY_UPDATE_TIME + " DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    // The count comes at index 4 here, between the color and the update time,
                    // unlike the other category readers.
                    categories.add(new Category(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getLong(5),
                            cursor.getInt(6) == 0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categories;
    }

    public List<Category> updateCategorys(List<Category> categorys) {
        List<Category> updated = new ArrayList<>();
        // Each category is written separately with no shared transaction, and the returned list
        // has the same order as the input.
        for (Category category : categorys) {
            updated.add(updateCategory(category));
        }
        return updated;
    }

    public Category updateCategory(Category category) {
        ContentValues values = new ContentValues();
        // A category without an id gets the current time as its key. The object is returned
        // unchanged, so the caller does not see that id.
        values.put(KEY_CATEGORY_ID, category.getId() != null ? category.getId() : Calendar.getInstance().getTimeInMillis());
        values.put(KEY_CATEGORY_NAME, category.getName());
        values.put(KEY_CATEGORY_DESCRIPTION, category.getDescription());
        values.put(KEY_CATEGORY_COLOR, category.getColor());
        values.put(KEY_CATEGORY_UPDATE_TIME, category.getLastUpdate());
        values.put(KEY_CATEGORY_NAVIGATION_VISIBLE, category.isNavigationVisible() ? 0 : 1);


        // CONFLICT_REPLACE makes this an upsert: an existing id has its whole row overwritten.
        getDatabase(true).insertWithOnConflict(TABLE_CATEGORY, KEY_CATEGORY_ID, values, SQLiteDatabase.CONFLICT_REPLACE);


        return category;
    }

    public long deleteCategory(Category category) {
        SQLiteDatabase database = getDatabase(true);

        ContentValues values = new ContentValues();
        // Notes in the deleted category get their category column overwritten with this value
        // before the category row itself is removed.
        values.put(KEY_CATEGORY_ID, "");

        // Categories mass-notes update
        database.update(TABLE_NOTES, values, DbHelper.KEY_CATEGORY + " = ?", new String[]{String.valueOf(category.getId())});
        // Returns the number of category rows deleted, which is 0 when the id is not present.
        return database.delete(TABLE_CATEGORY, KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(category.getId())});
    }

    public Category getCategory(Long id) {
        // The id is put directly into the SQL. A null id gives "= null", which matches nothing, so
        // null is returned.
        String categoryQuery = "SELECT " + KEY_CATEGORY_ID
                + "," + KEY_CATEGORY_NAME
                + "," + KEY_CATEGORY_DESCRIPTION
                + "," + KEY_CATEGORY_COLOR
                + "," + KEY_CATEGORY_UPDATE_TIME
                + "," + KEY_CATEGORY_NAVIGATION_VISIBLE
                + " FROM " + TABLE_CATEGORY + " WHERE " + KEY_CATEGORY_ID + " = " + id;
        Category category = null;
        try (Cursor cursor = getDatabase().rawQuery(categoryQuery, null)) {
            if (cursor.moveToFirst()) {
                category = new Category(cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getLong(4), cursor.getInt(5) == 0);
            }
        }
        return category;
    }

    public Category getCategoryByName(String name) {
        String categoryQuery = "SELECT " + KEY_CATEGORY_ID
                + "," + KEY_CATEGORY_NAME
                + "," + KEY_CATEGORY_DESCRIPTION
                + "," + KEY_CATEGORY_COLOR
                + "," + KEY_CATEGORY_UPDATE_TIME
                + "," + KEY_CATEGORY_NAVIGATION_VISIBLE
                + " FROM " + TABLE_CATEGORY
                + " WHERE " + KEY_CATEGORY_NAME + " = ?";
        Category category = null;
        // The name is bound as a parameter. When several categories share it, only the first row
        // returned is used.
        try (Cursor cursor = getDatabase().rawQuery(categoryQuery, new String[]{name})) {
            if (cursor.moveToFirst()) {
                category = new Category(cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getLong(4), cursor.getInt(5) == 0);
            }
        }
        return category;
    }

    public int getCategorizedCount(Category category) {
        // Counts every note in the category, trashed ones included, unlike the counts in
        // getCategories.
        String selectQuery = "SELECT COUNT(*)"
                + " FROM " + DbHelper.TABLE_NOTES
                + " WHERE " + DbHelper.KEY_CATEGORY + " = " + category.getId();
        int count = 0;
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        return count;
    }

    public void setReminderFired(long noteId, boolean fired) {
        ContentValues values = new ContentValues();
        values.put(KEY_REMINDER_FIRED, fired);
        // Only the fired flag changes; the note's other columns and its modification time are left
        // alone.
        getDatabase(true).update(TABLE_NOTES, values, KEY_CREATION + " = ?",
                new String[]{String.valueOf(noteId)});
    }

    /**
     * Returns all labels with their note counts
     */
    public List<Label> getLabels() {
        // Every label appears once, including labels with no notes, because of the LEFT JOIN. The
        // sums add the 0/1 trashed and archived flags of linked notes. getLabels turns these into
        // an active count, for example 5 notes with 2 trashed gives 3.
        String selectQuery = "SELECT  l.label_id,l.label_name,l.label_update_time,l.label_navigation_visible, count(n.creation) note_count, sum(n.trashed) note_trashed_count, sum(n.archived) note_archived_count "
                + "  FROM " + TABLE_LABELS + " l LEFT JOIN "
                + "(select * from notes n, labels_notes ln where n.creation = ln.note_id)" + " n ON  l.label_id = n.label_id GROUP BY l.label_id ORDER BY L.label_update_time DESC";

        return getLabels(selectQuery, null);
    }

    public List<Label> getLabelsByNoteId(long id) {

        // Selects the ids of labels linked to the given note; the outer query uses it as a filter.
        String label_note_query = "SELECT " + KEY_LABELS_NOTES_LABEL_ID + " FROM " + TABLE_LABELS_NOTES + " WHERE " + KEY_LABELS_NOTES_NOTE_ID + " == ?";

        // Inner joins return only labels carrying this note. The counts still cover every note
        // linked to each of those labels, not just this one.
        String selectQuery = "SELECT l." + KEY_LABEL_ID + ",l." + KEY_LABEL_NAME + ",l." + KEY_LABEL_UPDATE_TIME + ",l." + KEY_LABEL_NAVIGATION_VISIBLE + ", count(n." + KEY_CREATION + ") note_count, sum(n." +
                 KEY_TRASHED + ") note_trashed_count, sum(n." + KEY_ARCHIVED + ") note_archived_count "
                + "FROM " + TABLE_LABELS + " l, "
                + TABLE_NOTES + " n, "
                + "(select * from labels_notes where " + KEY_LABELS_NOTES_LABEL_ID + " in (" + label_note_query + ") ) ln " +
                "WHERE l." + KEY_LABEL_ID + " == ln." + KEY_LABELS_NOTES_LABEL_ID + " AND n." + KEY_CREATION + " == ln." + KEY_LABELS_NOTES_NOTE_ID + " " +
                "GROUP BY l." + KEY_LABEL_ID + " ORDER BY l." + KEY_LABEL_UPDATE_TIME + " DESC ";

        return getLabels(selectQuery, new String[]{String.valueOf(id)});
    }

    public Label getLabelByName(String name) {
        // The name is bound twice: once to limit the joined rows and once in the outer WHERE. The
        // first match is returned, or null when no label has that name.
        String selectQuery = "SELECT  l.label_id,l.label_name,l.label_update_time,l.label_navigation_visible, count(n.creation) note_count, sum(n.trashed) note_trashed_count, sum(n.archived) note_archived_count "
                + "  FROM " + TABLE_LABELS + " l LEFT JOIN "
                + "(select * from notes n left join labels_notes ln, (select * from labels where label_name = ?) l " +
                "where n.creation = ln.note_id and ln.label_id = l.label_id" + " ) n" +
                " WHERE  l." + KEY_LABEL_NAME + " = ? GROUP BY l.label_id ORDER BY L.label_update_time DESC";
        List<Label> labels = getLabels(selectQuery, new String[]{name, name});
        return labels.isEmpty() ? null : labels.get(0);
    }

    /**
     * Expects columns in this order: id, name, update time, visibility, note count, trashed sum
     * and archived sum, as produced by the three label queries above.
     */
    private List<Label> getLabels(String query, String[] whereArgs) {

        List<Label> labels = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery(query, whereArgs)) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    long labelUpdateTime = cursor.getLong(2);
                    boolean labelIsVisible = cursor.getInt(3) == 0;
                    int noteCount = cursor.getInt(4);
                    int noteTrashedCount = cursor.getInt(5);
                    int noteArchivedCount = cursor.getInt(6);
                    labels.add(new Label(id, name, labelUpdateTime, labelIsVisible,
                            noteCount, noteTrashedCount, noteArchivedCount, noteCount - noteTrashedCount));
                } while (cursor.moveToNext());
            }
        }
        return labels;
    }

    public long updateLabel(String name) {
        SQLiteDatabase database = getDatabase(true);
        ContentValues values = new ContentValues();
        values.put(KEY_LABEL_NAME, name);
        // New labels created from a name get -1 as their update time and no explicit id. The value
        // returned is the new row id, or -1 if the insert failed.
        values.put(KEY_LABEL_UPDATE_TIME, -1);
        return database.insertWithOnConflict(TABLE_LABELS, KEY_LABEL_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long updateLabels(List<Label> labels) {
        int i = 0;
        for (Label label : labels) {
            // Returns the sum of the values returned by updateLabel(Label), one per label.
            i += updateLabel(label);
        }
        return i;
    }

    public long updateLabel(Label label) {
        SQLiteDatabase database = getDatabase(true);
        ContentValues values = new ContentValues();
        values.put(KEY_LABEL_ID, label.getId());
        values.put(KEY_LABEL_NAME, label.getName());
        values.put(KEY_LABEL_UPDATE_TIME, label.getLastUpdate());
        // Replaces the row with this id, writing visibility inverted so that 0 means shown.
        values.put(KEY_LABEL_NAVIGATION_VISIBLE, label.isNavigationVisible() ? 0 : 1);
        return database.insertWithOnConflict(TABLE_LABELS, KEY_LABEL_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean updateNoteLabels(Note current, List<Label> oldLabels) {
        // LabelsHelper compares the note's current labels with oldLabels: first holds the labels
        // to link and second the links to remove. Removals run before additions, and the method
        // returns true in every case.
        Pair<List<Label>, List<Label>> workingLabels = LabelsHelper.addOrRemoveLabelToNote(current, oldLabels, true);

        List<Label> addLabels = workingLabels.first;
        List<Label> removeLabels = workingLabels.second;

        deleteLabelsNote(current, removeLabels);
        addLabelsNote(current, addLabels);

        return true;
    }

    public void deleteLabelsNote(Note current, List<Label> removeLabels) {
        for (Label label : removeLabels) {
            deleteLabelNote(current, label);
        }
    }

    public void deleteLabelNote(Note note, Label label) {
        // The note is identified by its creation value, which is what labels_notes stores as
        // note_id.
        long noteId = note.getCreation();
        long labelId = label.getId();
        SQLiteDatabase db = this.getDatabase();
        db.delete(TABLE_LABELS_NOTES, KEY_LABELS_NOTES_NOTE_ID + " = ? AND " +
                        KEY_LABELS_NOTES_LABEL_ID + " = ?",
                new String[]{String.valueOf(noteId), String.valueOf(labelId)});
    }


    public void deleteLabel(Label label) {
        long labelId = label.getId();
        SQLiteDatabase db = getDatabase();
        // Removes the label row and then every link to it, so no note keeps a reference to the
        // deleted label.
        db.delete(TABLE_LABELS, KEY_LABEL_ID + " = ? ",
                new String[]{String.valueOf(labelId)});
        db.delete(TABLE_LABELS_NOTES, KEY_LABELS_NOTES_LABEL_ID + " = ? ",
                new String[]{String.valueOf(labelId)});
    }

    public void addLabelsNote(Note note, List<Label> addLabels) {
        for (Label label : addLabels) {
            addLabelNote(note, label);
        }
    }

    public void addLabelNote(Note note, Label label) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LABELS_NOTES_LABEL_ID, label.getId());
        values.put(KEY_LABELS_NOTES_NOTE_ID, note.getCreation());
        // CONFLICT_REPLACE means adding an existing link overwrites it rather than failing.
        db.insertWithOnConflict(TABLE_LABELS_NOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Migration from hashtags to labels, run by onUpgrade when crossing version 5. Every tag found
     * in notes becomes a label row. Then each label is linked to the notes whose title or content
     * contains its name, found with the same substring LIKE match as getNotesByTag, trashed ones
     * included.
     */
    public void upgradeLabel() {
        List<Tag> tags = getTags(true);
        int size = tags.size();
        for (int i = 0; i < size; i++) {
            updateLabel(tags.get(i).getText());
        }
        List<Label> labels = getLabels();
        int labels_size = labels.size();
        for (int i = 0; i < labels_size; i++) {
            Label oldLabel = labels.get(i);
            List<Note> notes = getNotesByTag(oldLabel.getName(), null, true);
            if (notes == null) return;
            int notes_size = notes.size();
            for (int j = 0; j < notes_size; j++) {
                // Links are written with the note's creation value, the key the label queries join
                // on.
                insertNoteLabel(String.valueOf(notes.get(j).getCreation()), String.valueOf(oldLabel.getId()));
            }
        }


    }

    public boolean labelExist(String labelName) {
        String selectQuery = "SELECT " + KEY_LABEL_ID + " FROM " + TABLE_LABELS
                + " WHERE " + KEY_LABEL_NAME + " = ? ";
        // The result only says whether at least one label row has this exact name.
        Cursor cursor = getDatabase().rawQuery(selectQuery, new String[]{labelName});
        try {
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public List<Note> getNotesByLabel(String label, String pattern, boolean includeArchived) {
        // Uses the same sorting preference as getNotes, but the title and alarm column remapping
        // is not applied here.
        String column = prefs.getString("sorting_column", KEY_LAST_MODIFICATION);

        String sort = !KEY_TITLE.equals(column) && !KEY_REMINDER.equals(column) ? " DESC " : " ASC ";

        // Same column order as getNotes so getNotesBySql can map the rows. When includeArchived is
        // true, neither the WHERE clause nor the ORDER BY is added, so trashed notes are included
        // and the order is unspecified.
        String query = "SELECT "
                + KEY_CREATION + ","
                + KEY_LAST_MODIFICATION + ","
                + KEY_TITLE + ","
                + KEY_CONTENT + ","
                + KEY_ARCHIVED + ","
                + KEY_TRASHED + ","
                + KEY_REMINDER + ","
                + KEY_REMINDER_FIRED + ","
                + KEY_RECURRENCE_RULE + ","
                + KEY_LATITUDE + ","
                + KEY_LONGITUDE + ","
                + KEY_ADDRESS + ","
                + KEY_LOCKED + ","
                + KEY_CHECKLIST + ","
                + KEY_COLOR_TABLE_ID + ","
                + KEY_COLOR_ITEM_ID + ","
                + KEY_CATEGORY + ","
                + KEY_CATEGORY_NAME + ","
                + KEY_CATEGORY_DESCRIPTION + ","
                + KEY_CATEGORY_COLOR + ","
                + KEY_CATEGORY_UPDATE_TIME + ","
                + KEY_CATEGORY_NAVIGATION_VISIBLE
                + " FROM  "
                + "(SELECT n.* "
                + "FROM " + TABLE_LABELS + " l, "
                + TABLE_NOTES + " n, " +
                TABLE_LABELS_NOTES + " ln " +
                "WHERE l." + KEY_LABEL_NAME + " = ? " +
                "AND l." + KEY_LABEL_ID + " = ln." + KEY_LABELS_NOTES_LABEL_ID + " " +
                "AND ln." + KEY_LABELS_NOTES_NOTE_ID + " = n." + KEY_CREATION + " and (n." + KEY_CONTENT + " like ? or n." + KEY_TITLE + " like ?)) notes  "
                + "LEFT JOIN "
                + TABLE_CATEGORY
                + " USING(" + KEY_CATEGORY + ") "
                + (includeArchived ? "" : " WHERE "
                + KEY_TRASHED + " IS NOT 1 ORDER BY "
                + column + " COLLATE NOCASE "
                + sort);


        // A null pattern becomes "%%", which matches any non-null title or content. A given
        // pattern is wrapped in % and not escaped.
        if (pattern == null) {
            pattern = "%%";
        } else {
            pattern = "%" + pattern + "%";
        }

        // The arguments bind in placeholder order: label name first, then the pattern for content
        // and for title.
        return getNotesBySql(query, new String[]{label, pattern, pattern});
    }

    private void insertNoteLabel(String noteId, String labelId) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LABELS_NOTES_NOTE_ID, noteId);
        values.put(KEY_LABELS_NOTES_LABEL_ID, labelId);
        // A plain insert with string ids, called only from upgradeLabel. SQLiteDatabase.insert
        // returns -1 instead of throwing when a row is rejected.
        db.insert(TABLE_LABELS_NOTES, null, values);

    }

    public void updateColorTables(List<ColorTable> colorTables) {
        // Each table is written in its own transaction through updateColorTable; no transaction
        // covers the whole list.
        for (ColorTable colorTable : colorTables) {
            updateColorTable(colorTable);
        }
    }

    public long updateColorTable(ColorTable colorTable) {
        long i;
        db = getDatabase();
        // Single-row upsert keyed on table_id, wrapped in a transaction and returning the row id
        // or -1.
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(KEY_TABLE_ID, colorTable.getTabId());
        values.put(KEY_TABLE_NAME_CN, colorTable.getTabNameCN());
        values.put(KEY_TABLE_NAME_EN, colorTable.getTabNameEN());
        values.put(KEY_TABLE_NAME_JA, colorTable.getTabNameJA());
        values.put(KEY_TABLE_NAME_KO, colorTable.getTabNameKO());
        values.put(KEY_SORT, colorTable.getSort());
        values.put(KEY_VERSION, colorTable.getVersion());
        i = db.insertWithOnConflict(TABLE_COLOR_TABLES, KEY_TABLE_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }


    public int removeColorTable(ColorTable colorTable) {
        int i;
        db = getDatabase();
        // Deletes the table row and all of its items in one transaction, using
        // removeColorItem(long) as a nested transaction. The result adds both counts, for example
        // 1 table and 6 items gives 7.
        db.beginTransaction();
        i = db.delete(TABLE_COLOR_TABLES, KEY_TABLE_ID + "= ?", new String[]{String.valueOf(colorTable.getTabId())});
        i += removeColorItem(colorTable.getTabId());
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }

    public List<ColorTable> getAllColorTables() {

        List<ColorTable> colorTables = new ArrayList<>();
        String selectQuery = "SELECT " + KEY_TABLE_ID + "," + KEY_TABLE_NAME_CN + "," + KEY_TABLE_NAME_EN + "," + KEY_TABLE_NAME_JA + "," + KEY_TABLE_NAME_KO + "," + KEY_SORT + "," + KEY_VERSION
                + " FROM " + TABLE_COLOR_TABLES + " ORDER BY " + KEY_SORT;
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    String cn = cursor.getString(1);
                    String en = cursor.getString(2);
                    String ja = cursor.getString(3);
                    String ko = cursor.getString(4);
                    int sort = cursor.getInt(5);
                    long version = cursor.getLong(6);
                    List<ColorItem> colorItems = getColorItems(id);

                    colorTables.add(new ColorTable(id, cn, en, ja, ko, sort, version, colorItems));
                } while (cursor.moveToNext());
            }
        }

        return colorTables;
    }

    public List<ColorItem> getColorItems() {
        // Every color item across all tables, in no particular order.
        String selectQuery = "SELECT " + KEY_ITEM_ID + "," + KEY_TABLE_ID + "," + KEY_ITEM_ABB_IMG + "," + KEY_ITEM_SOURCE + "," + KEY_DOWNLOADED + "," + KEY_SORT + "," + KEY_VERSION
                + " FROM " + TABLE_COLOR_ITEMS;
        return getColorItems(selectQuery, null);
    }

    public List<ColorItem> getColorItems(long colorTableId) {
        String selectQuery = "SELECT " + KEY_ITEM_ID + "," + KEY_TABLE_ID + "," + KEY_ITEM_ABB_IMG + "," + KEY_ITEM_SOURCE + "," + KEY_DOWNLOADED + "," + KEY_SORT + "," + KEY_VERSION
                + " FROM " + TABLE_COLOR_ITEMS + " WHERE " + KEY_TABLE_ID + " = ?";
        return getColorItems(selectQuery, new String[]{String.valueOf(colorTableId)});

    }

    /**
     * Column order must match the indices read below: item id, table id, image, source, downloaded
     * flag, sort and version.
     */
    private List<ColorItem> getColorItems(String query, String[] whereArgs) {
        List<ColorItem> colorItems = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery(query, whereArgs)) {
            if (cursor.moveToFirst()) {
                do {
                    long item_id = cursor.getLong(0);
                    long table_id = cursor.getLong(1);
                    String abb_img = cursor.getString(2);
                    String item_source = cursor.getString(3);
                    int downloaded = cursor.getInt(4);
                    int sort = cursor.getInt(5);
                    long version = cursor.getLong(6);
                    colorItems.add(new ColorItem(item_id, table_id, abb_img, item_source, downloaded, sort, version));
                } while (cursor.moveToNext());
            }
        }
        return colorItems;
    }

    /**
     * Called for every note row read; returns null when no item has this id.
     */
    public ColorItem getColorItem(long itemId) {
        String selectQuery = "SELECT " + KEY_ITEM_ID + "," + KEY_TABLE_ID + ","
                + KEY_ITEM_ABB_IMG + "," + KEY_ITEM_SOURCE + ","
                + KEY_DOWNLOADED + "," + KEY_SORT + "," + KEY_VERSION
                + " FROM " + TABLE_COLOR_ITEMS + " WHERE " + KEY_ITEM_ID + " = ?";
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(itemId)})) {
            if (cursor.moveToFirst()) {
                long item_id = cursor.getLong(0);
                long table_id = cursor.getLong(1);
                String abb_img = cursor.getString(2);
                String item_source = cursor.getString(3);
                int downloaded = cursor.getInt(4);
                int sort = cursor.getInt(5);
                long version = cursor.getLong(6);

                return new ColorItem(item_id, table_id, abb_img, item_source, downloaded, sort, version);
            }
        }
        return null;
    }


    public void updateColorItems(List<ColorItem> colorItems) {
        // Each item is written in its own transaction through updateColorItem.
        for (ColorItem colorItem : colorItems) {
            updateColorItem(colorItem);
        }

    }

    public long updateColorItem(ColorItem colorItem) {
        long i;
        db = getDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(KEY_ITEM_ID, colorItem.getItemId());
        values.put(KEY_TABLE_ID, colorItem.getTableId());
        values.put(KEY_ITEM_ABB_IMG, colorItem.getItemAbbImg());
        values.put(KEY_ITEM_SOURCE, colorItem.getItemSource());
        values.put(KEY_DOWNLOADED, colorItem.isDownloaded());
        values.put(KEY_SORT, colorItem.getSort());
        values.put(KEY_VERSION, colorItem.getVersion());
        // Upsert keyed on item_id, so re-saving an item overwrites its table link, image and
        // version.
        i = db.insertWithOnConflict(TABLE_COLOR_ITEMS, KEY_ITEM_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }


    public int removeColorItem(ColorItem colorItem) {
        db = getDatabase();
        // Single-row delete with no transaction; returns the number of rows removed.
        return db.delete(TABLE_COLOR_ITEMS, KEY_ITEM_ID + " = ?", new String[]{String.valueOf(colorItem.getItemId())});
    }

    public int removeColorItem(long colorTableId) {
        int i;
        db = getDatabase();
        db.beginTransaction();
        // Removes every item belonging to the table and returns how many there were.
        i = db.delete(TABLE_COLOR_ITEMS, KEY_TABLE_ID + " = ? ", new String[]{String.valueOf(colorTableId)});
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }

    public int removeItemSource(ColorItemSource colorItemSource) {
        int i;
        db = getDatabase();
        db.beginTransaction();
        // Sources are keyed on item_id, the same key as their color item.
        i = db.delete(TABLE_COLOR_ITEM_SOURCE, KEY_ITEM_ID + " = ? ", new String[]{String.valueOf(colorItemSource.getItemId())});
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }

    public int removeItemSource(long colorItemSourceId) {
        db = getDatabase();
        return db.delete(TABLE_COLOR_ITEM_SOURCE, KEY_ITEM_ID + " = ? ", new String[]{String.valueOf(colorItemSourceId)});
    }

    /**
     * Reads every source row, mapped in column order: item id, note type, list type, list
     * background, note background.
     */
    public List<ColorItemSource> getColorItemSources() {

        List<ColorItemSource> colorItemSources = new ArrayList<>();
        String selectQuery = "SELECT " + KEY_ITEM_ID + "," + KEY_ITEM_NOTE_TYPE + "," + KEY_ITEM_LIST_TYPE
                + "," + KEY_ITEM_LIST_BG + "," + KEY_ITEM_NOTE_BG + " FROM " + TABLE_COLOR_ITEM_SOURCE;
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    long item_id = cursor.getLong(0);
                    int noteType = cursor.getInt(1);
                    int listType = cursor.getInt(2);
                    String listBg = cursor.getString(3);
                    String noteBg = cursor.getString(4);
                    colorItemSources.add(new ColorItemSource(item_id, noteType,
                            listType,
                            listBg,
                            noteBg));
                } while (cursor.moveToNext());
            }
        }
        return colorItemSources;
    }

    /**
     * Looked up by the color item's id; getNotesBySql passes each note's color item id here.
     * Returns null when that item has no source row.
     */
    public ColorItemSource getColorItemSource(long itemId) {
        String selectQuery = "SELECT " + KEY_ITEM_ID + "," + KEY_ITEM_NOTE_TYPE + "," + KEY_ITEM_LIST_TYPE
                + "," + KEY_ITEM_LIST_BG + "," + KEY_ITEM_NOTE_BG + " FROM " + TABLE_COLOR_ITEM_SOURCE + " WHERE " + KEY_ITEM_ID + " = ? ";
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(itemId)})) {
            if (cursor.moveToFirst()) {
                long item_id = cursor.getLong(0);
                int noteType = cursor.getInt(1);
                int listType = cursor.getInt(2);
                String listBg = cursor.getString(3);
                String noteBg = cursor.getString(4);
                return new ColorItemSource(item_id, noteType,
                        listType,
                        listBg,
                        noteBg);
            }
        }
        return null;
    }

    public long updateColorItemSource(ColorItemSource colorItemSource) {
        long i;
        db = getDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(KEY_ITEM_ID, colorItemSource.getItemId());
        values.put(KEY_ITEM_NOTE_TYPE, colorItemSource.getItemNoteType());
        values.put(KEY_ITEM_LIST_TYPE, colorItemSource.getItemListType());
        values.put(KEY_ITEM_LIST_BG, colorItemSource.getItemListBg());
        values.put(KEY_ITEM_NOTE_BG, colorItemSource.getItemNoteBg());
        // Upsert keyed on item_id, so each color item has at most one source row.
        i = db.insertWithOnConflict(TABLE_COLOR_ITEM_SOURCE, KEY_ITEM_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.setTransactionSuccessful();
        db.endTransaction();
        return i;
    }

    public Config getConfig() {
        String selectQuery = "SELECT "
                + KEY_COLOR_VERSION + ","
                + KEY_COLOR_SUPPORT_VERSION + ","
                + KEY_COLOR_INIT + ","
                + KEY_WELCOME_PAGE
                + " FROM " + TABLE_CONFIG;

        // Only the first row is read. null is returned when the config table is empty.
        try (Cursor cursor = getDatabase().rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                long colorVersion = cursor.getLong(0);
                long colorSupportVersion = cursor.getLong(1);
                int colorInit = cursor.getInt(2);
                int welcomePage = cursor.getInt(3);
                return new Config(colorVersion,
                        colorSupportVersion, colorInit, welcomePage);
            }
        }
        return null;
    }

    public long updateConfig(Config config) {
        db = getDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COLOR_VERSION, config.getColorVersion());
        values.put(KEY_COLOR_SUPPORT_VERSION, config.getColorSupportVersion());
        values.put(KEY_COLOR_INIT, config.getColorInit());
        values.put(KEY_WELCOME_PAGE, config.getWelcomePage());
        // A null WHERE updates every row and returns how many changed. On an empty table nothing
        // is inserted and 0 is returned.
        return db.update(TABLE_CONFIG, values, null, null);
    }

    @Override
    public String getDatabaseName() {
        // Returns the same name the constructor passes to SQLiteOpenHelper.
        return "fenvaro-notes";
    }


}
