package com.brilarix.notes.notebook.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.GalleryActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.SketchActivity;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.RecorderIngLayout;
import com.brilarix.notes.notebook.models.views.SketchView;
import com.brilarix.notes.notebook.models.views.TouchImageView;
import com.brilarix.notes.notebook.utils.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The attachment jobs of the note editor, run as a user runs them; the camera, the file picker and
 * the sketch screen hand their results back as a phone would.
 */
public class AttachmentTest extends AppTest {
    /**
     * The Robolectric application shared by every helper: its package manager, content resolver
     * and external files directory all belong to this one instance.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // Reports external storage as mounted for the whole test, so storage-state checks made
        // while attaching see media present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = app.getPackageManager();
        // Declares a camera on the device, so a hasSystemFeature check for any camera passes.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        handles(new ComponentName("com.example.camera", "Camera"), camera);
        IntentFilter picker = new IntentFilter(Intent.ACTION_GET_CONTENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            picker.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked MalformedMimeTypeException; wrapping it as an
            // AssertionError fails the setup loudly instead of making every test declare it.
            throw new AssertionError(e);
        }
        handles(new ComponentName("com.example.files", "Picker"), picker);
    }

    @Test
    public void photoAndVideoFromTheAttachDialogShowInlineAndStayAfterARestart() throws Exception {
        // Index 1 is checked because the note's leading text field stays at index 0 and the shot
        // is inserted right after it.
        MainActivity main = newNote("Trip");
        attach(main, R.id.detail_dialog_upload);
        shoot(main, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals("image/jpeg", tag(blocks(main).getChildAt(1)).getMime_type());
        assertTrue(blocks(main).getChildAt(1) instanceof ImageView);

        main = restart(main);
        attach(main, R.id.detail_dialog_download);
        File video = shoot(main, MediaStore.ACTION_VIDEO_CAPTURE);
        // The video row is located by its MIME type rather than by position, since only the set of
        // rows and their saved order are asserted, not where the video lands.
        View badge = rows(main).get(mimes(main).indexOf("video/mp4"));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.videoPlayIcon).getVisibility());
        // "0:02" comes from the 2000 ms duration that shoot registers for video captures.
        assertEquals("0:02", text(badge, R.id.videoTime));
        List<String> order = mimes(main);
        assertEquals(2, order.size());

        main = restart(main);
        // Comparing the order captured before the restart with the order after it proves the block
        // order was stored, not recomputed.
        assertEquals(order, mimes(main));
        assertTrue(video.isFile());
        assertEquals(2, DbHelper.getInstance().getAllAttachments().size());
    }

    @Test
    public void addButtonsPhotoItemTakesAPhotoIntoANewNote() throws Exception {
        // A note started from the list's floating menu, with no title typed, still receives the
        // captured photo.
        MainActivity main = Ui.main();
        Ui.click(main.findViewById(R.id.fab_expand_menu_button));
        Ui.click(main.findViewById(R.id.fab_camera));
        shoot(main, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(Arrays.asList("image/jpeg"), mimes(main));
    }

    @Test
    public void pickedFilesAreCopiedAndShownWithNameAndSizeAnUnknownTypeToo() throws Exception {
        MainActivity main = newNote("Papers");
        attach(main, R.id.detail_dialog_delete);
        pick(main, "report.pdf", "notes.qqq");
        List<String> rows = new ArrayList<>();
        for (View row : rows(main)) {
            Attachment file = tag(row);
            assertEquals("file/*", file.getMime_type());
            // The picked content is copied into the app's external files directory instead of
            // being referenced through the picker's content Uri.
            assertEquals(app.getExternalFilesDir(null), new File(file.getUri().getPath()).getParentFile());
            // pick gives each document 100 bytes per letter of its name; "report.pdf" has 10
            // letters, so its copy holds 1000 bytes.
            assertEquals(file.getName().length() * 100L, new File(file.getUri().getPath()).length());
            assertEquals(Formatter.formatFileSize(app, file.getName().length() * 100L), text(row, R.id.tvSize));
            rows.add(text(row, R.id.tvTitle));
        }
        // The names are compared as sets because the row order of the two picks is not part of
        // this check.
        assertEquals(new HashSet<>(Arrays.asList("report.pdf", "notes.qqq")), new HashSet<>(rows));

        main = restart(main);
        assertEquals(Arrays.asList("file/*", "file/*"), mimes(main));
    }

    @Test
    public void aNoteTakesTwentyAttachmentsThenSaysItIsFull() throws Exception {
        MainActivity main = newNote("Many");
        attach(main, R.id.detail_dialog_delete);
        String[] names = new String[22];
        // Twenty-two names, "f0.txt" to "f21.txt", are picked at once; only twenty rows are kept.
        for (int i = 0; i < names.length; i++) names[i] = "f" + i + ".txt";
        pick(main, names);
        assertEquals(20, rows(main).size());

        main = restart(main);
        // The newest dialog is captured before the menu tap, so an identity comparison afterwards
        // proves no attach dialog opened and only the limit toast appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        Ui.menu(main, R.id.menu_attach);
        assertEquals(app.getString(R.string.reach_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void recordingGivesAnAudioRowThatPlaysAndStops() throws Exception {
        // Granting RECORD_AUDIO up front lets the recorder start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = newNote("Memo");
        attach(main, R.id.detail_dialog_clear);
        // The recorder panel takes the block slot right after the leading text field.
        RecorderIngLayout recorder = (RecorderIngLayout) blocks(main).getChildAt(1);
        // The elapsed-time label reads minutes and two-digit seconds, such as "0:00".
        assertTrue(text(recorder, R.id.recorder_time).matches("\\d+:\\d\\d"));
        Ui.click(recorder.findViewById(R.id.recorder_view));

        // After the recorder view is clicked, the same slot holds the finished audio row.
        View row = blocks(main).getChildAt(1);
        Attachment audio = tag(row);
        assertEquals("audio/amr", audio.getMime_type());
        assertEquals(audio.getUri().getLastPathSegment(), text(row, R.id.tvName));
        assertEquals(DateHelper.formatShortTime(audio.getLength()), text(row, R.id.tvMaxTime));
        // Registers a 3000 ms clip for the row's Uri with ShadowMediaPlayer, so playback has a
        // known length and the progress maximum can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio.getUri()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ImageView play = row.findViewById(R.id.ivPlay);
        Ui.click(play);
        assertEquals(R.drawable.notelist_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(3000, ((ProgressBar) row.findViewById(R.id.pgBar)).getMax());
        // A second click while playing returns the play icon.
        Ui.click(play);
        assertEquals(R.drawable.notelist_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A third click plays again. Letting 3500 ms pass, beyond the 3000 ms clip, reaches
        // completion, which must also restore the play icon.
        Ui.click(play);
        Ui.pass(3500);
        assertEquals(R.drawable.notelist_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        main = restart(main);
        assertEquals(Arrays.asList("audio/amr"), mimes(main));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotBePreparedAttachesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = newNote("Memo");
        attach(main, R.id.detail_dialog_clear);
        RecorderIngLayout recorder = (RecorderIngLayout) blocks(main).getChildAt(1);
        Ui.click(recorder.findViewById(R.id.recorder_view));
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void sketchDrawnWithEveryToolComesBackAsAnInlineImage() throws Exception {
        MainActivity main = newNote("Drawing");
        attach(main, R.id.detail_dialog_open);
        // The sketch row requests SketchActivity for a result. That request is launched by hand,
        // because Robolectric does not start the target itself.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SketchActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity sketch = (Activity) Ui.launch(request.intent);
        SketchView canvas = sketch.findViewById(R.id.sketch_view);

        // tools and panels are paired by index: clicking tools[i] must show panels[i].
        int[] tools = {R.id.paint_roller_view, R.id.paint_mark_view, R.id.paint_pencil_view, R.id.paint_paintbrush_view, R.id.paint_erase_view};
        int[] panels = {R.id.ll_sketch_roller, R.id.ll_sketch_mark, R.id.ll_sketch_pencil, R.id.ll_sketch_custom, R.id.ll_sketch_eraser};
        for (int i = 0; i < tools.length; i++) {
            // The roller is picked, its panel open, when the screen starts.
            if (i > 0) Ui.click(sketch.findViewById(tools[i]));
            assertTrue(sketch.findViewById(panels[i]).isShown());
            if (tools[i] == R.id.paint_paintbrush_view) {
                View brush = sketch.findViewById(R.id.ll_sketch_custom);
                // The brush takes the third colour of its list, checked below against the third
                // entry of mdcolor_500.
                Ui.click(((RecyclerView) brush.findViewById(R.id.rv_sketch_color_list)).getChildAt(2));
                // Three steps right on the size slider and three left on the alpha slider make the
                // brush differ from its defaults. Alpha below 255 is asserted afterwards.
                slide(brush.findViewById(R.id.custom_size_seek), KeyEvent.KEYCODE_DPAD_RIGHT);
                slide(brush.findViewById(R.id.custom_alpha_seek), KeyEvent.KEYCODE_DPAD_LEFT);
            }
            stroke(canvas);
        }
        // Each tool adds one path in order: roller, mark, pencil, paintbrush, eraser. So index 3
        // is the paintbrush stroke, index 1 the mark and index 4 the eraser.
        Paint brush = canvas.paths.get(3).second;
        View custom = sketch.findViewById(R.id.ll_sketch_custom);
        // Only the RGB bits are compared (mask 0xffffff), because the alpha slider changed the
        // paint's alpha byte.
        assertEquals(app.getResources().getIntArray(R.array.mdcolor_500)[2] & 0xffffff, brush.getColor() & 0xffffff);
        assertEquals(Float.parseFloat(text(custom, R.id.custom_seek_size)), brush.getStrokeWidth(), 0);
        assertEquals(Integer.parseInt(text(custom, R.id.custom_alpha_seek_size)), brush.getAlpha());
        assertTrue(brush.getAlpha() < 255);
        assertEquals(89, canvas.paths.get(1).second.getAlpha());
        assertEquals(Color.WHITE, canvas.paths.get(4).second.getColor());

        // Undo drops the last of the five paths and forward restores it, so the count goes 5, 4,
        // 5.
        Ui.click(sketch.findViewById(R.id.undo));
        assertEquals(4, canvas.paths.size());
        Ui.click(sketch.findViewById(R.id.forward));
        assertEquals(5, canvas.paths.size());
        Ui.click(sketch.findViewById(R.id.iv_eraser_all));
        // Clearing everything asks first. The confirming view in that dialog is labelled with the
        // delete string and empties every path.
        View delete = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_day_night_window);
        assertEquals(app.getString(R.string.delete), ((TextView) delete).getText().toString());
        Ui.click(delete);
        assertEquals(0, canvas.paths.size());
        // One stroke is drawn after the clear, so the saved sketch is taken from a non-empty
        // canvas.
        stroke(canvas);

        Ui.click(sketch.findViewById(R.id.sketch_note_save_view));
        assertTrue(sketch.isFinishing());
        Intent result = shadowOf(sketch).getResultIntent();
        Uri png = result.getParcelableExtra("attachment_sketch_uri");
        // The PNG is written to the very Uri that the note editor passed as EXTRA_OUTPUT, so both
        // sides agree on the file.
        assertEquals(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png);
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(png.getPath()).toPath()), 4);
        // A PNG file opens with one non-ASCII byte followed by the ASCII letters "PNG", so bytes 1
        // to 3 identify the format.
        assertEquals("PNG", new String(head, 1, 3));
        // The sketch result is delivered to the note editor by hand, with the sketch's own result
        // code and intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(sketch).getResultCode(), result);
        Ui.settle();
        assertTrue(blocks(main).getChildAt(1) instanceof ImageView);

        main = restart(main);
        assertEquals(Arrays.asList("image/png"), mimes(main));
    }

    @Test
    public void sketchToolKeepsItsSliderWhenTheScreenChangesInPlace() throws Exception {
        MainActivity main = newNote("Drawing");
        attach(main, R.id.detail_dialog_open);
        SketchActivity sketch = (SketchActivity) Ui.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        Ui.click(sketch.findViewById(R.id.paint_mark_view));
        // A resize that crosses no resource boundary reaches the running screen, as on a phone.
        sketch.onConfigurationChanged(new Configuration(sketch.getResources().getConfiguration()));
        Ui.settle();
        View mark = sketch.findViewById(R.id.ll_sketch_mark);
        slide(mark.findViewById(R.id.custom_seek), KeyEvent.KEYCODE_DPAD_LEFT);
        // The mark pen's width must follow the label of the mark slider, which proves the slider
        // still drives the pen after the configuration change.
        assertEquals(Float.parseFloat(text(mark, R.id.custom_seek_size)), sketch.mMarkPen.getStrokeWidth(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSketchTakenAgainHoldsOnlyTheStrokesLeft() throws Exception {
        MainActivity main = newNote("Drawing");
        attach(main, R.id.detail_dialog_open);
        Activity sketch = Ui.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        SketchView canvas = sketch.findViewById(R.id.sketch_view);
        stroke(canvas);
        // Pixel (21, 20) sits on the stroke from (20, 20) to (60, 50) drawn by stroke.
        assertTrue(canvas.getBitmap().getPixel(21, 20) != Color.WHITE);

        Ui.click(sketch.findViewById(R.id.undo));
        // A down and an up at the same point (120, 120) make a single dot. After the undo, the
        // bitmap must hold only that dot, with the earlier stroke's pixel back to white.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 120, 120, 0));
        Bitmap bitmap = canvas.getBitmap();
        assertTrue(bitmap.getPixel(121, 120) != Color.WHITE);
        assertEquals(Color.WHITE, bitmap.getPixel(21, 20));
    }

    @Test
    public void aLayoutNamingAnAttachmentNoLongerStoredStillOpensTheNote() throws Exception {
        // The note is saved with "hello", a file, and " world". Then the whole attachments table
        // is emptied, while the note's stored layout still names the file.
        MainActivity main = splitByAFile("Gone");
        Ui.back(main);
        main.finish();
        Ui.settle();
        DbHelper.getInstance().getDatabase().delete(DbHelper.TABLE_ATTACHMENTS, null, null);

        main = open();
        // Both text blocks load around the missing attachment, and no row is built for it.
        assertEquals("hello", ((EditText) blocks(main).getChildAt(0)).getText().toString());
        assertEquals(" world", ((EditText) blocks(main).getChildAt(1)).getText().toString());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void tappingAPictureOrVideoOpensTheGalleryThatSwipesAndZooms() throws Exception {
        // The second of three attachments is tapped, so the gallery title reads position 2 of 3
        // after the note title.
        MainActivity main = open("Album", image("a.jpeg"), video("b.mp4"), image("c.png"));
        Ui.click(rows(main).get(1));
        GalleryActivity gallery = (GalleryActivity) Ui.follow(main);
        assertEquals("Album  2/3", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());

        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        int w = pager.getWidth();
        long t = 0;
        // A drag from the right edge to x=10 in 30-pixel steps, each 10 ms apart, flips the pager
        // to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
        for (int x = w - 40; x > 10; x -= 30) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 100, 0));
        Ui.pass(1000);
        assertEquals("Album  3/3", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());

        // The fragment for the current page is fetched from the pager's adapter, and its view is
        // the zoomable picture.
        TouchImageView picture = (TouchImageView) ((Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getView();
        // The picture is decoded off the app's task pool; a zoom before it arrives would be reset,
        // and the black placeholder shown until then has no size to zoom.
        Ui.until(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 0);
        // The first double tap zooms to 2.5. The second starts 1000 ms later, so it is read as a
        // new gesture and resets the scale to 1.
        doubleTap(picture, 0);
        assertEquals(2.5f, scale(picture), 0.001f);
        doubleTap(picture, 1000);
        assertEquals(1f, scale(picture), 0.001f);
    }

    @Test
    public void aVideoWhoseFileIsGoneIsLeftOutAndTheRestOfTheNoteShows() throws Exception {
        // gone.mp4 is never written, so the stored video points at a missing file.
        File gone = new File(app.getExternalFilesDir(null), "gone.mp4");
        MainActivity main = open("Clips", attachment(gone, "video/mp4"), file("keep.pdf"));
        assertEquals(Arrays.asList("file/*"), mimes(main));
    }

    @Test
    public void tappingAFileOpensItInAnotherApp() throws Exception {
        MainActivity main = open("Docs", file("report.pdf"));
        Ui.click(rows(main).get(0));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data Uri's authority is the app's package name, and the read-grant flag lets the
        // receiving app open it.
        assertEquals(app.getPackageName(), view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void longPressAsksThenDeletesOnlyThatAttachment() throws Exception {
        Attachment picture = image("a.jpeg");
        MainActivity main = open("Two", picture, file("keep.pdf"));
        View row = rows(main).get(0);
        long t = 0;
        // The press is held past the long-press and tap timeouts before release. No started
        // activity then proves the long press did not also act as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Ui.pass(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 5, 5, 0));
        Ui.settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Confirming the dialog removes only the picture row.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(Arrays.asList("file/*"), mimes(main));

        main = restart(main);
        assertEquals(Arrays.asList("file/*"), mimes(main));
        assertEquals("keep.pdf", DbHelper.getInstance().getAllAttachments().get(0).getName());
        // Deleting the attachment also removes its file from disk.
        assertFalse(new File(picture.getUri().getPath()).exists());
    }

    @Test
    public void blocksSplitAtTheCursorMergeOnBackspaceAndKeepTheirOrder() throws Exception {
        MainActivity main = splitByAFile("Order");
        main = restart(main);
        ViewGroup blocks = blocks(main);
        assertEquals(3, blocks.getChildCount());
        assertEquals("hello", ((EditText) blocks.getChildAt(0)).getText().toString());
        assertEquals("file/*", tag(blocks.getChildAt(1)).getMime_type());
        assertEquals(" world", ((EditText) blocks.getChildAt(2)).getText().toString());

        EditText rest = (EditText) blocks.getChildAt(2);
        // With the cursor at the start of " world", the first backspace removes the file block (3
        // blocks to 2). The second merges the two texts into "hello world" (2 to 1).
        rest.setSelection(0);
        rest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, blocks.getChildCount());
        rest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, blocks.getChildCount());
        assertEquals("hello world", ((EditText) blocks.getChildAt(0)).getText().toString());

        main = restart(main);
        assertEquals(1, blocks(main).getChildCount());
        assertEquals("hello world", ((EditText) blocks(main).getChildAt(0)).getText().toString());
        // Deleting the block also removes the attachment from the database.
        assertTrue(DbHelper.getInstance().getAllAttachments().isEmpty());
    }

    /** A camera that takes the requested shot into the file behind the capture Uri and hands it back. */
    private File shoot(MainActivity main, String action) throws Exception {
        // Takes the editor's pending capture request and asserts its action, so a wrong dialog row
        // fails here.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the app's own provider, named by its package.
        assertEquals(app.getPackageName(), output.getAuthority());
        // The code expects the provider path to be "/root_path" followed by the file's absolute
        // path, so removing that prefix gives the file to write.
        File file = new File(output.getPath().substring("/root_path".length()));
        // A 64x48 JPEG is written even for video captures. The video is then described entirely by
        // the metadata registered below.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            videoFrame(file.getPath());
            // The duration is also registered under the content Uri, so a lookup through either
            // the path or the Uri returns 2000 ms.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, output), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        // The result intent is empty: the shot travels only through the file behind EXTRA_OUTPUT.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        Ui.settle();
        return file;
    }

    /** What the phone's decoder reads from a two-second 64x48 video at that path. */
    private static void videoFrame(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1_000_000 microseconds, the time unit MediaMetadataRetriever
        // uses, which is one second into the clip.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    /** A file picker that hands back the named documents, each of 100 bytes per letter of its name. */
    private void pick(MainActivity main, String... names) throws Exception {
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        ClipData clip = null;
        for (String name : names) {
            Uri uri = Uri.parse("content://com.example.files/document/" + name);
            // Each document streams name.length() * 100 zero bytes; "list.txt" gives 800.
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[name.length() * 100]));
            // The first Uri starts the ClipData and the rest are added as items. All documents
            // arrive as clip data, none through setData.
            if (clip == null) clip = ClipData.newRawUri(null, uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        Ui.settle();
    }

    /**
     * Writes a 40x30 bitmap as PNG bytes, yet the file keeps the given name and is stored with the
     * type "image/jpeg".
     */
    private Attachment image(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return attachment(file, "image/jpeg");
    }

    /**
     * The file holds 64 zero bytes. Its dimensions, duration and frame come only from the
     * registered metadata.
     */
    private Attachment video(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[64]);
        videoFrame(file.getPath());
        return attachment(file, "video/mp4");
    }

    private Attachment file(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[300]);
        return attachment(file, "file/*");
    }

    /**
     * Ids start at 1 and grow with each attachment built in the test, so attachments of one note
     * never share an id.
     */
    private long ids = 1;

    private Attachment attachment(File file, String mime) {
        // The stored length is the file's length at the moment the attachment is built, so the
        // file must be written first.
        return new Attachment(ids++, Uri.fromFile(file), file.getName(), file.length(), 0, mime);
    }

    /** Opens a note stored earlier with these attachments. */
    private MainActivity open(String title, Attachment... attachments) throws Exception {
        Note note = new Note();
        note.setTitle(title);
        for (Attachment attachment : attachments) note.addAttachment(attachment);
        // The note is saved straight through DbHelper, then opened from the list like any stored
        // note.
        DbHelper.getInstance().updateNote(note, true);
        return open();
    }

    /**
     * Taps the first item in the note list, so the intended note must be the one shown first.
     */
    private MainActivity open() throws Exception {
        MainActivity main = Ui.main();
        Ui.click(((RecyclerView) main.findViewById(R.id.list)).getChildAt(0));
        return main;
    }

    /**
     * Opens the floating menu, takes the note entry and types the title; the note is not saved
     * here.
     */
    private MainActivity newNote(String title) throws Exception {
        MainActivity main = Ui.main();
        Ui.click(main.findViewById(R.id.fab_expand_menu_button));
        Ui.click(main.findViewById(R.id.fab_note));
        ((EditText) main.findViewById(R.id.detail_title)).setText(title);
        return main;
    }

    /** A new note whose text "hello world" a file attached at the cursor splits after "hello". */
    private MainActivity splitByAFile(String title) throws Exception {
        MainActivity main = newNote(title);
        EditText first = (EditText) blocks(main).getChildAt(0);
        first.setText("hello world");
        // Offset 5 falls between "hello" and " world", where the picked file is inserted.
        first.setSelection(5);
        attach(main, R.id.detail_dialog_delete);
        pick(main, "list.txt");
        return main;
    }

    /** Back saves the note; the app is closed and started again, and the note opened from the list. */
    private MainActivity restart(MainActivity main) throws Exception {
        Ui.back(main);
        main.finish();
        Ui.settle();
        return open();
    }

    /**
     * Opens the attach dialog from the menu and clicks the row with the given id in the newest
     * dialog.
     */
    private static void attach(MainActivity main, int row) throws Exception {
        Ui.menu(main, R.id.menu_attach);
        Ui.click(ShadowDialog.getLatestDialog().findViewById(row));
    }

    private static ViewGroup blocks(MainActivity main) {
        // The editor's blocks are the children of the first child of scroll_content: text fields
        // and attachment views in the on-screen order.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.scroll_content)).getChildAt(0);
    }

    /**
     * Keeps only blocks tagged with an Attachment, in their on-screen order, so text fields and
     * the recorder panel are skipped.
     */
    private static List<View> rows(MainActivity main) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < blocks(main).getChildCount(); i++) {
            if (blocks(main).getChildAt(i).getTag() instanceof Attachment) rows.add(blocks(main).getChildAt(i));
        }
        return rows;
    }

    private static List<String> mimes(MainActivity main) {
        List<String> mimes = new ArrayList<>();
        for (View row : rows(main)) mimes.add(tag(row).getMime_type());
        return mimes;
    }

    private static Attachment tag(View row) {
        return (Attachment) row.getTag();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A down, a move and an up, 10 ms apart, draw one stroke from (20, 20) to (60, 50).
     */
    private static void stroke(View canvas) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 50, 0));
    }

    /** Moves a seek bar's thumb three steps with the keys, as a user's drag reports it. */
    private static void slide(SeekBar bar, int key) {
        // onKeyDown is called directly, so the bar moves without needing focus.
        for (int i = 0; i < 3; i++) bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /**
     * The second tap starts 150 ms after the first, close enough to count as a double tap.
     */
    private static void doubleTap(View view, long t) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /**
     * Reads the horizontal scale from the view's image matrix; 1 means no zoom.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A phone whose microphone another app holds: the recorder fails to prepare. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // The RuntimeException type argument lets the call compile without a throws clause.
            // Because of erasure, the IOException itself is what leaves prepare.
            BusyMicrophone.<RuntimeException>raise(new IOException("microphone busy"));
        }

        /** MediaRecorder.prepare declares the IOException that the shadow's own signature lacks. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast is erased and never checked, so any Throwable passes through unchanged.
            throw (E) e;
        }
    }

    /** Another app on the phone whose activity answers the filter. */
    private void handles(ComponentName component, IntentFilter filter) {
        // CATEGORY_DEFAULT is added because an activity needs that category to receive implicit
        // intents started with startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The component is added only if absent, and then the filter is attached to it in the
        // shadow package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
