/*
 * Checks the note colour themes: the bundled import on first start, picking an item in the editor,
 * downloading a missing item, applying a newer server version when the main screen starts, parsing
 * versioned XML and drawing each background type. All file checks are made under the folder at
 * ColorHelper.PRIVATE_COLOR_FILE_PATH. The network tests start ColorServer, a local HttpServer
 * whose REQUESTS list records every requested path in order. Helpers open a note, open the colour
 * page dialog and read its cells, ticks and background colours. The version tests write the config
 * file themselves through due, which returns ColorHelper's decision.
 */
package com.brilarix.notes.notebook.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.ColorBackgroundView;
import com.brilarix.notes.notebook.utils.ColorHelper;
import com.brilarix.notes.notebook.utils.ColorXmlHelper;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.ColorServer;

public class ColorThemeTest extends AppTest {
    /**
     * Robolectric's application, used for system services, strings and the package's launch
     * intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Root of the colour files that the assertions look into.
     */
    private final File color = new File(ColorHelper.PRIVATE_COLOR_FILE_PATH);

    @Test
    public void firstStartImportsTheBundledThemes() throws Exception {
        // Starts the app from its launch intent; the privacy box has to be ticked before the start
        // button leads on to MainActivity.
        Activity splash = Ui.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        assertTrue(Ui.follow(splash) instanceof MainActivity);

        List<ColorTable> tables = DbHelper.getInstance().getAllColorTables();
        assertEquals("Colours", tables.get(0).getTabNameEN());
        assertEquals("Pictures", tables.get(1).getTabNameEN());
        // ids sorts, so the order of the item ids from the database does not matter.
        assertEquals(Arrays.asList(11L, 12L, 13L, 21L, 22L), ids(DbHelper.getInstance().getColorItems()));
        // Item 13 is imported without its source, which is why the download test below fetches it.
        assertFalse(DbHelper.getInstance().getColorItem(13).isDownloaded());
        assertNull(DbHelper.getInstance().getColorItemSource(13));
        for (long id : new long[]{11, 12, 21, 22}) {
            assertTrue(DbHelper.getInstance().getColorItem(id).isDownloaded());
            assertNotNull(DbHelper.getInstance().getColorItemSource(id));
            assertTrue(new File(color, "abb/" + id + ".png").isFile());
        }
        assertTrue(new File(color, "item_source/12/gradient.xml").isFile());
        assertTrue(new File(color, "item_source/21/tile.png").isFile());
        assertTrue(new File(color, "item_source/22/picture.png").isFile());
        // The import leaves no color_init entry behind and marks colorInit in the config instead.
        assertFalse(new File(color, "color_init").exists());
        assertTrue(DbHelper.getInstance().getConfig().isColorInit());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ja")
    public void pickedItemIsSavedToTheNoteAndKeptAfterARestart() throws Exception {
        MainActivity main = Ui.main();
        long noteId = openFirstNote(main);
        Dialog page = openPicker(main);
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertEquals("カラー", tabs.getTabAt(0).getText().toString());
        assertEquals("画像", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, cell(page, 2).findViewById(R.id.color_item_downloader).getVisibility());
        // The tick is the drawable of color_item_root, which is null until the cell is picked.
        assertNull(tick(page, 0));

        Ui.click(cell(page, 0).findViewById(R.id.color_item_img));
        assertNotNull(tick(page, 0));
        // Picking item 11 paints the editor background with its colour at once and stores 11 in
        // the note.
        assertEquals(0xFFFFF59D, colour(main.findViewById(R.id.color_background_view)));
        assertEquals(11, DbHelper.getInstance().getNote(noteId).getColorItemId());
        page.findViewById(R.id.close_tab).performClick();
        Ui.back(main);
        // The colour page is closed and the editor left before the list row shows the same colour.
        assertEquals(0xFFFFF59D, colour(row(main, noteId).findViewById(R.id.color_view)));

        main.finish();
        main = Ui.main();
        assertEquals(0xFFFFF59D, colour(row(main, noteId).findViewById(R.id.color_view)));
        openNote(main, noteId);
        assertEquals(0xFFFFF59D, colour(main.findViewById(R.id.color_background_view)));
        assertNotNull(tick(openPicker(main), 0));
    }

    @Test
    public void itemNotOnTheDeviceIsDownloadedWhenPickedAndNotOffline() throws Exception {
        MainActivity main = Ui.main();
        long noteId = openFirstNote(main);
        Dialog page = openPicker(main);
        HttpServer server = ColorServer.start();
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Keeps the active network so that it can be put back after the offline attempt.
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network, picking the missing item shows the network error and sends
            // no request, and the note keeps colour item 0.
            shadowOf(cm).setActiveNetworkInfo(null);
            Ui.click(cell(page, 2).findViewById(R.id.color_item_img));
            assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, cell(page, 2).findViewById(R.id.color_item_downloader).getVisibility());
            assertEquals(0, DbHelper.getInstance().getNote(noteId).getColorItemId());
            assertTrue(ColorServer.REQUESTS.isEmpty());

            shadowOf(cm).setActiveNetworkInfo(network);
            // Clicks without Ui.click so that the progress view can be checked before Ui.settle
            // lets the download finish.
            cell(page, 2).findViewById(R.id.color_item_img).performClick();
            assertEquals(View.VISIBLE, cell(page, 2).findViewById(R.id.color_item_downloading_progress).getVisibility());
            Ui.settle();
            // Exactly one request is made, for item 13's zip, and afterwards the cell shows
            // neither the progress nor the download mark.
            assertEquals(Arrays.asList("color_item_sources/13.zip"), ColorServer.REQUESTS);
            assertEquals(View.GONE, cell(page, 2).findViewById(R.id.color_item_downloading_progress).getVisibility());
            assertEquals(View.GONE, cell(page, 2).findViewById(R.id.color_item_downloader).getVisibility());
            assertNotNull(tick(page, 2));
            assertEquals(0xFFFFAB91, colour(main.findViewById(R.id.color_background_view)));
            assertEquals(13, DbHelper.getInstance().getNote(noteId).getColorItemId());
            assertTrue(DbHelper.getInstance().getColorItem(13).isDownloaded());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, also when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void pickerLeavesAMissingThumbnailsPathFreeForItsFile() throws Exception {
        File abb = new File(color, "abb/11.png");
        // Removes item 11's thumbnail first, and opening the picker must not create anything at
        // that path.
        assertTrue(abb.delete());
        MainActivity main = Ui.main();
        openFirstNote(main);
        openPicker(main);
        assertFalse(abb.exists());
    }

    @Test
    public void mainScreenStartAppliesANewerServerVersionOnce() throws Exception {
        Note note = DbHelper.getInstance().getNotesActive().get(0);
        // Gives the note item 21, which the version 2 update removes, so its row falls back to the
        // rounded_gray_stroke drawable.
        note.setColorItem(DbHelper.getInstance().getColorItem(21));
        DbHelper.getInstance().updateNote(note, false);
        HttpServer server = ColorServer.start();
        try {
            MainActivity main = Ui.main();
            // Starting the main screen fetches the config and then the version 2 zip, in that
            // order.
            assertEquals(Arrays.asList("config/color_config.xml", "2.zip"), ColorServer.REQUESTS);
            assertEquals(2, DbHelper.getInstance().getConfig().getColorVersion());
            List<ColorTable> tables = DbHelper.getInstance().getAllColorTables();
            assertEquals(Arrays.asList(1L, 3L), Arrays.asList(tables.get(0).getTabId(), tables.get(1).getTabId()));
            assertEquals(Arrays.asList(11L, 13L, 31L), ids(DbHelper.getInstance().getColorItems()));
            assertTrue(new File(color, "abb/31.png").isFile());
            for (long removed : new long[]{12, 21, 22}) {
                assertNull(DbHelper.getInstance().getColorItemSource(removed));
                assertFalse(new File(color, "abb/" + removed + ".png").exists());
                assertFalse(new File(color, "item_source/" + removed).exists());
            }
            // The downloaded zip is deleted once it has been applied.
            assertFalse(new File(color, "2.zip").exists());
            assertEquals(R.drawable.rounded_gray_stroke, shadowOf(row(main, note.getCreation())
                    .findViewById(R.id.color_view).getBackground()).getCreatedFromResId());

            main.finish();
            ColorServer.REQUESTS.clear();
            Ui.main();
            // Because the stored version is already 2, the second start fetches only the config
            // and no zip.
            assertEquals(Arrays.asList("config/color_config.xml"), ColorServer.REQUESTS);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onlyANewerVersionWithTheSameSupportVersionIsDue() throws Exception {
        // No update is due before any server config has been written.
        assertFalse(ColorHelper.needUpdateColorVersion());
        assertTrue(due(2, 0));
        Config local = DbHelper.getInstance().getConfig();
        local.setColorVersion(2);
        DbHelper.getInstance().updateConfig(local);
        // With the local version set to 2, server version 2 and older version 1 are not due.
        // Version 3 with support version 1 is refused, and only version 3 with support version 0
        // is due.
        assertFalse(due(2, 0));
        assertFalse(due(1, 0));
        assertFalse(due(3, 1));
        assertTrue(due(3, 0));
    }

    @Test
    public void versionDecidesWhatAZipAddsAndRemoves() throws Exception {
        // Writes a version 3 config before the XML files are parsed.
        due(3, 0);
        File dir = new File(color, "3");
        FileUtils.writeStringToFile(new File(dir, "color_tables.xml"), "<tables>" + table(7, 3) + table(8, 0)
                + table(9, 2) + "</tables>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "color_items.xml"), "<items>" + item(70, 3) + item(80, 0)
                + item(90, 2) + "</items>", StandardCharsets.UTF_8);

        // Each call parses the folder again, so added and removed come from separate parses of the
        // same files.
        List<ColorTable> added = ColorXmlHelper.parseXmlTablesFile(dir, false).first;
        List<ColorTable> removed = ColorXmlHelper.parseXmlTablesFile(dir, false).second;
        assertEquals(1, added.size());
        assertEquals(7, added.get(0).getTabId());
        assertEquals(1, removed.size());
        // With the config at 3, table 7 (version 3) is added, table 8 (version 0) is removed and
        // table 9 (version 2) is in neither list; items 70, 80 and 90 follow the same split.
        assertEquals(8, removed.get(0).getTabId());
        // Passing true returns every entry as added, whatever its version.
        assertEquals(3, ColorXmlHelper.parseXmlTablesFile(dir, true).first.size());
        assertEquals(Arrays.asList(70L), ids(ColorXmlHelper.parseXmlItemsFile(dir, false).first));
        assertEquals(Arrays.asList(80L), ids(ColorXmlHelper.parseXmlItemsFile(dir, false).second));
        assertEquals(Arrays.asList(70L, 80L, 90L), ids(ColorXmlHelper.parseXmlItemsFile(dir, true).first));
    }

    @Test
    public void eachBackgroundTypeIsDrawn() throws Exception {
        ColorBackgroundView view = new ColorBackgroundView(app);
        view.bindColor(DbHelper.getInstance().getColorItemSource(11), true);
        // Item 11 is drawn as a plain ColorDrawable.
        assertEquals(0xFFFFF59D, colour(view));

        view.bindColor(DbHelper.getInstance().getColorItemSource(12), true);
        GradientDrawable gradient = (GradientDrawable) view.getBackground();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, gradient.getOrientation());
        // Item 12 becomes a left-to-right GradientDrawable, and its second colour is checked.
        assertEquals(0xFF0288D1, gradient.getColors()[1]);

        view.bindColor(DbHelper.getInstance().getColorItemSource(21), true);
        BitmapDrawable tiled = (BitmapDrawable) view.getBackground();
        // Item 21 is drawn as a bitmap repeated along x; item 22 below is a bitmap with no tile
        // mode.
        assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeX());
        assertEquals(0xFFA5D6A7, tiled.getBitmap().getPixel(0, 0));

        view.bindColor(DbHelper.getInstance().getColorItemSource(22), false);
        BitmapDrawable stretched = (BitmapDrawable) view.getBackground();
        assertNull(stretched.getTileModeX());
        assertEquals(0xFFF48FB1, stretched.getBitmap().getPixel(0, 0));
    }

    @Test
    public void drawingAGradientClosesItsFile() throws Exception {
        new ColorBackgroundView(app).bindColor(DbHelper.getInstance().getColorItemSource(12), true);
        // The canonical path is used because the links under /proc/self/fd point at resolved
        // paths.
        Path gradient = new File(color, "item_source/12/gradient.xml").getCanonicalFile().toPath();
        // Checks each descriptor the process holds open, so the test relies on Linux's /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(gradient, Files.readSymbolicLink(fd.toPath()));
            } catch (IOException gone) {
            }
        }
    }

    /** Writes the server's config file as ColorServerLoadTask does and asks whether an update is due. */
    private boolean due(long version, long supportVersion) throws Exception {
        // Overwrites the config each time, so the last call decides what later parsing and checks
        // see.
        FileUtils.writeStringToFile(new File(color, "config/color_config.xml"), "<config><color_version>" + version
                + "</color_version><color_support_version>" + supportVersion + "</color_support_version></config>",
                StandardCharsets.UTF_8);
        return ColorHelper.needUpdateColorVersion();
    }

    private static String table(long id, long version) {
        // Writes the smallest table entry the parser reads: only an id and a version.
        return "<table><table_id>" + id + "</table_id><version>" + version + "</version></table>";
    }

    private static String item(long id, long version) {
        return "<item><item_id>" + id + "</item_id><version>" + version + "</version></item>";
    }

    private static List<Long> ids(List<ColorItem> items) {
        // Collects item ids and sorts them ascending, since sort(null) uses natural order.
        List<Long> ids = new ArrayList<>();
        for (ColorItem item : items) ids.add(item.getItemId());
        ids.sort(null);
        return ids;
    }

    /** Opens the note of the first list row in the editor and returns its id. */
    private static long openFirstNote(MainActivity main) throws Exception {
        // The note's id here is the creation stamp of the first adapter item.
        long id = ((NoteAdapter) ((RecyclerView) main.findViewById(R.id.list)).getAdapter()).getItem(0).getCreation();
        openNote(main, id);
        return id;
    }

    private static void openNote(MainActivity main, long noteId) throws Exception {
        Ui.click(row(main, noteId));
        // Gives the editor 400 ms to open before anything in it is used.
        Ui.pass(400L);
    }

    /** Taps the editor's colour button and returns the page's dialog. */
    private static Dialog openPicker(MainActivity main) throws Exception {
        Ui.click(main.findViewById(R.id.root_next));
        return ShadowDialog.getLatestDialog();
    }

    private static View cell(Dialog page, int position) {
        // Reads only cells the RecyclerView has laid out, with position being the child index.
        return ((RecyclerView) page.findViewById(R.id.color_item_page_recycler_view)).getChildAt(position);
    }

    private static Object tick(Dialog page, int position) {
        return ((ImageView) cell(page, position).findViewById(R.id.color_item_root)).getDrawable();
    }

    private static View row(MainActivity main, long noteId) {
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps each attached row to its adapter position to compare the note's creation stamp,
            // and fails with an AssertionError when no row matches.
            if (((NoteAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row)).getCreation() == noteId) return row;
        }
        throw new AssertionError("no row for note " + noteId);
    }

    private static int colour(View view) {
        // Fails with ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Calls the shared test helper Ui (package-private in the app's package) by name. */
}
