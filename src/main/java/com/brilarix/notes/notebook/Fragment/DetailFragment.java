/*
 * Edits one note inside MainActivity. It keeps two copies of the note: mNote is the working copy
 * that the UI edits, and mNoteOld is the baseline. Their fields are bound into the title, rich
 * content, category, reminder, location and footer views, and menu, popup and footer clicks are
 * routed to actions. Work done outside the fragment (camera, file picker, sketch, category, tag
 * and lock screens, and permission prompts) comes back through onActivityResult and
 * onRequestPermissionsResult, keyed by the request-code constants. Background parsing and note
 * updates arrive as events on the default EventBus, registered in onCreateView and unregistered in
 * onDestroyView. On exit, saveNote compares mNote with mNoteOld and either starts a NoteSaveTask
 * or pops the back stack through goHome.
 */
package com.brilarix.notes.notebook.Fragment;

import static android.app.Activity.RESULT_OK;
import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.location.LocationAddress;
import com.fenvaro.location.LocationListener;
import com.fenvaro.location.LocationUtils;
import com.brilarix.notes.notebook.CategoryActivity;
import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.NoteInfoActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SketchActivity;
import com.brilarix.notes.notebook.TagActivity;
import com.brilarix.notes.notebook.async.attachment.AttachmentTask;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.SelectColorItemSourceEvent;
import com.brilarix.notes.notebook.async.bus.SwitchFragmentEvent;
import com.brilarix.notes.notebook.async.notes.NoteDeleteTask;
import com.brilarix.notes.notebook.async.notes.NoteSaveTask;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.CategoryNoteView;
import com.brilarix.notes.notebook.models.views.ColorPage;
import com.brilarix.notes.notebook.richtext.RichTextEdit;
import com.brilarix.notes.notebook.richtext.databean.RichTextItem;
import com.brilarix.notes.notebook.richtext.event.RichXmlEvent;
import com.brilarix.notes.notebook.richtext.task.ParseRichXmlTask;
import com.brilarix.notes.notebook.utils.ArraysHelper;
import com.brilarix.notes.notebook.utils.DataHelper;
import com.brilarix.notes.notebook.utils.DateHelper;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.FileHelper;
import com.brilarix.notes.notebook.utils.FileProviderHelper;
import com.brilarix.notes.notebook.utils.IntentHelper;
import com.brilarix.notes.notebook.utils.LabelsHelper;
import com.brilarix.notes.notebook.utils.LocationHelper;
import com.brilarix.notes.notebook.utils.LockHelper;
import com.brilarix.notes.notebook.utils.RemindHelper;
import com.brilarix.notes.notebook.utils.ShareUtil;
import com.brilarix.notes.notebook.utils.SoftInputHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;
import com.brilarix.notes.notebook.utils.date.DateUtil;
import com.brilarix.notes.notebook.utils.date.MediaHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * Implements View.OnClickListener for the attachment popup items wired in bindClick. It implements
 * AttachmentTask.OnAttachingFileListener for picked files processed in the background. It
 * implements RichTextEdit.Interface so the content editor can ask for the title and image
 * attachments and report deletions.
 */
public class DetailFragment extends Fragment implements View.OnClickListener,
        AttachmentTask.OnAttachingFileListener, RichTextEdit.Interface {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; each value from 1 to
     * 7 must stay distinct so results are not routed to the wrong case.
     */
    private static final int REQUEST_CODE_CATEGORY = 1;
    private static final int REQUEST_CODE_TAG = 2;
    private static final int REQUEST_CODE_IMAGE = 3;
    private static final int REQUEST_CODE_VIDEO = 4;
    private static final int REQUEST_CODE_FILE = 5;
    private static final int REQUEST_CODE_SKETCH = 6;
    private static final int REQUEST_CODE_LOCK_PASSWORD = 7;
    /**
     * Permission request codes passed to requestPermissions and matched in both
     * onRequestPermissionsResult and permissionRefuseTip.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 101;
    private static final int PERMISSIONS_REQUEST_LOCATION = 102;
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 103;

    /**
     * Time of the last handled options item. onOptionsItemSelected ignores taps within 300 ms of
     * it; for example, a tap at 1 250 ms after one handled at 1 000 ms is passed straight to the
     * superclass.
     */
    public long mLastClickTime = 0L;
    /**
     * mNote holds the edits; mNoteOld is the baseline built from the same "note" argument.
     * saveNote compares them to detect changes, and menuDiscard saves mNoteOld back. Both are
     * written to and read from the instance state.
     */
    public Note mNote, mNoteOld;
    public MainActivity mActivity;
    /**
     * Target Uri for the next camera capture or sketch. It is set before the capture activity
     * starts and read in onActivityResult, and it is saved in the instance state so it is still
     * available if the fragment is recreated before the result arrives.
     */
    public Uri mAttachmentUri;
    /**
     * Set in onCreateOptionsMenu; updateMenu does nothing while it is null.
     */
    public Menu mMenu;
    public EditText mEditTitle;
    public RichTextEdit mContentScrollView;
    public LocationUtils mLocationUtils;
    public CategoryNoteView mCategoryView;
    public LinearLayout mCategoryViewLayout;
    /**
     * Labels chosen in TagActivity. It stays null until tagResult runs, and saveNote treats any
     * non-null value as a change, even when nothing else differs.
     */
    public List<Label> mSelectLabels; //选择的标签
    /**
     * Stamped only on the direct requestPermissions path, not after a rationale dialog;
     * permissionRefuseTip measures how soon a denial followed this stamp.
     */
    public long mStoragePermissionRequestTime;
    public long mLocationPermissionRequestTime;
    /**
     * Set by startRecorder. stopRecorder subtracts it from the current time, so a start at 10 000
     * ms and a stop at 13 500 ms give mRecorderTime = 3 500, stored as the audio attachment's
     * length.
     */
    public long mRecorderStartTime; //音频录制开始时间
    public long mRecorderPermissionRequestTime;
    public long mRecorderTime; //音频录制时间
    /**
     * True between startRecorder and stopRecorder. It is passed to the attachment dialog and makes
     * saveAndExit stop the recording instead of saving.
     */
    public boolean mIsRecording = false;

    /**
     * Created and shown by showAttachmentPopupMenu; onClick dismisses it before handling any item.
     */
    public PopupWindow mAttachmentPopupWindow;
    /**
     * colorPageDialog and colorPage are created lazily on the first tap of the root_next view and
     * reused afterwards. onDestroyView destroys colorPage and clears the reference.
     */
    public Dialog colorPageDialog;
    public ColorPage colorPage;
    public TextView mDetailTime; //底部的编辑时间（创建、修改）
    public LinearLayout mFooterTimeLayout;

    public TextView mLocationTv; //位置text
    public TextView mRemindHintTv; //提醒的时间text
    public LinearLayout mRemindLayout;
    /**
     * Camera or sketch attachment waiting to be inserted. It is set when the result arrives while
     * the editor view is not attached to a window, and the RichXmlEvent handler inserts it after
     * the content is rebuilt.
     */
    public Attachment mAttachmentTemp; //待插入的attachment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retention off, the note state survives recreation only through onSaveInstanceState
        // and restoreNoteAfterChange.
        setRetainInstance(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Announces that a child screen is now showing; goHome posts the matching PARENT event
        // when it leaves.
        EventBus.getDefault().post(new SwitchFragmentEvent(SwitchFragmentEvent.Direction.CHILDREN));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read in restoreNoteAfterChange.
        outState.putParcelable("note", mNote);
        outState.putParcelable("note_old", mNoteOld);
        outState.putParcelable("attachment_uri", mAttachmentUri);
        // The cast holds because mSelectLabels is only ever assigned an ArrayList, either in
        // tagResult or from getParcelableArrayList. A null list is stored as null.
        outState.putParcelableArrayList("select_labels", (ArrayList<? extends Parcelable>) mSelectLabels);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so all views cached in initUI already exist when init binds the
        // note into them.
        super.onActivityCreated(savedInstanceState);
        // The host must be a MainActivity; any other host fails this cast.
        mActivity = (MainActivity) getActivity();
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's navigation button saves and leaves, or only stops an ongoing recording;
        // see saveAndExit.
        mActivity.getToolbar().setNavigationOnClickListener(v -> saveAndExit());
        mActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Restoring must come before init, because init builds new copies from the arguments only
        // for copies that are still null.
        restoreNoteAfterChange(savedInstanceState);
        init();

        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before init starts bindContent, so the RichXmlEvent from that parse cannot be
        // missed; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        View uiView = initUI(inflater, container);
        initAction();
        return uiView;
    }

    public final View initUI(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout and caches every view the other methods touch. Nothing here reads
        // mNote or mActivity except inside click handlers, which run later.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.detail_fragment, container, false);

        mEditTitle = rootView.findViewById(R.id.detail_title);
        mCategoryViewLayout = rootView.findViewById(R.id.detail_category_view_layout);
        mCategoryView = rootView.findViewById(R.id.detail_category_view);
        mContentScrollView = rootView.findViewById(R.id.scroll_content);
        // Hands this fragment to the editor as its RichTextEdit.Interface, so the editor can call
        // getNoteTitle, getAllImages and deleteCallback.
        mContentScrollView.bindInterface(this);

        mFooterTimeLayout = rootView.findViewById(R.id.detail_footer_time_layout);
        mDetailTime = rootView.findViewById(R.id.detail_footer_time);
        mLocationTv = rootView.findViewById(R.id.detail_location);
        mRemindLayout = rootView.findViewById(R.id.detail_remind_layout);
        mRemindHintTv = mRemindLayout.findViewById(R.id.remind_hint);

        // The root_next view toggles a bottom dialog holding a ColorPage. The first tap builds
        // both objects, and each later tap shows the dialog or dismisses it.
        rootView.findViewById(R.id.root_next).setOnClickListener(v -> {
            if (colorPage == null) {
                colorPage = new ColorPage(getContext());
                // The ColorPage listener closes the dialog when it fires.
                colorPage.registerListener(() -> {
                    if (colorPageDialog != null && colorPageDialog.isShowing()) {
                        colorPageDialog.dismiss();
                    }
                });
                // mNote is read at the first tap, by which time init has set it.
                colorPage.bindActivity(mActivity, mNote);
            }

            if (colorPageDialog == null) {
                colorPageDialog = DialogUtil.awakenBottomDialog(mActivity, colorPage);
                Window window = colorPageDialog.getWindow();
                // A dim amount of 0 leaves the screen behind the dialog undimmed.
                window.setDimAmount(0);
            }

            if (colorPageDialog.isShowing()) {
                colorPageDialog.dismiss();
            } else {
                colorPageDialog.show();
            }
        });
        return rootView;
    }

    public final void initAction() {
        // Click handlers read mNote and mActivity at tap time; both are set in onActivityCreated.
        mLocationTv.setOnClickListener(v -> LocationHelper.openMap(mActivity, mNote.getLatitude(), mNote.getLongitude()));
        // A long press on the location asks for confirmation before removing it.
        mLocationTv.setOnLongClickListener(v -> {
            DialogUtil.systemCustomDialog(mActivity,
                    null, getResources().getString(R.string.detail_location_delete_tip),
                    null, getResources().getString(R.string.cancel),
                    getResources().getString(R.string.ok), new DialogUtil.SystemDialogClick() {
                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {}

                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {
                            // The neutralButton callback hides the label, clears the address and
                            // copies the coordinates back from mNoteOld, so the position values
                            // return to the baseline.
                            mLocationTv.setText("");
                            mLocationTv.setVisibility(GONE);
                            mNote.setLongitude(mNoteOld.getLongitude());
                            mNote.setLatitude(mNoteOld.getLatitude());
                            mNote.setAddress(null);
                        }
                    });
            return true;
        });

        mRemindLayout.setOnClickListener(v -> addRemind());
        // A long press on the reminder row offers removal. The neutralButton callback calls
        // removeRemind, and negativeButton does nothing.
        mRemindLayout.setOnLongClickListener(v -> {
            DialogUtil.systemCustomDialog(mActivity,
                    null, getResources().getString(R.string.dialog_remove_reminder),
                    getResources().getString(R.string.remove_this_note_reminder), null,
                    null, new DialogUtil.SystemDialogClick() {
                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {}

                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {
                            removeRemind();
                        }
                    });
            return true;
        });
    }

    public final void restoreNoteAfterChange(Bundle outState) {
        // A fresh start has no bundle, and nothing is restored. Otherwise any of the four values
        // may still come back null.
        if (outState == null) return;
        mNote = outState.getParcelable("note");
        mNoteOld = outState.getParcelable("note_old");
        mAttachmentUri = outState.getParcelable("attachment_uri");
        mSelectLabels = outState.getParcelableArrayList("select_labels");
    }

    public final void init() {
        // Runs first, so a photo request from the shortcut action is launched before the note is
        // bound.
        handleIntents();
        // The fragment must be created with arguments holding "note"; getArguments() returning
        // null would throw here.
        Note argumentNote = getArguments().getParcelable("note");
        // Each copy is built from the argument only when nothing was restored for it, so saved
        // edits survive recreation.
        if (mNote == null) {
            mNote = new Note(argumentNote);
        }
        if (mNoteOld == null) {
            mNoteOld = new Note(argumentNote);
        }
        // Gives the activity the note's colour source; onDestroyView detaches it.
        mActivity.bindColorItemSource(mNote.getColorItemSource());
        updateMenu();
        updateLayout();
    }

    public final void handleIntents() {
        Intent intent = mActivity.getIntent();

        if (IntentHelper.checkAction(intent, "action_fab_take_photo")) {
            takePhotoOrVideo(false);
        }
        // Clearing the action means the photo request fires once, even though init runs again each
        // time the fragment is recreated.
        intent.setAction(null);
    }

    @Override
    public String getNoteTitle() {
        // Returns the trimmed title, or an empty string before initUI has created the field.
        return mEditTitle == null ? "" : mEditTitle.getText().toString().trim();
    }

    public final String getNoteContent() {
        // The editor serialises its current content; saveNote and updateNote copy this into mNote.
        return mContentScrollView.getContent();
    }

    @SuppressLint("SetTextI18n")
    public final void updateLayout() {
        // Binds every part of mNote into the views; called from init once both copies exist.
        if (mNote == null) return;

        bindCategory();
        bindTitle();
        bindContent();
        bindRemind();

        String address = mNote.getAddress();
        // The location label is shown only when the note has a non-empty address.
        if (!TextUtils.isEmpty(address)) {
            mLocationTv.setText(address);
            mLocationTv.setVisibility(VISIBLE);
        } else {
            mLocationTv.setVisibility(GONE);
        }

        // With the auto-location preference on, every bind requests the location again. A
        // successful fix then replaces the note's address and coordinates with the current
        // position.
        if (NoteApplication.getPrefs().getBoolean("pref_auto_location", false)) {
            takeLocationPermission();
        }

        // A null last-modification time hides the footer. Otherwise creation and modification are
        // shown as relative times, joined by a slash.
        if (mNote.getLastModification() == null) {
            mFooterTimeLayout.setVisibility(View.GONE);
        } else {
            mFooterTimeLayout.setVisibility(VISIBLE);
            String creation = getResources().getText(R.string.create_time) +
                    DateHelper.prettyTime(mNote.getCreation(), System.currentTimeMillis());
            String lastModification = getResources().getText(R.string.modification_time) +
                    DateHelper.prettyTime(mNote.getLastModification(), System.currentTimeMillis());
            mDetailTime.setText(creation + "/" + lastModification);
        }

    }

    public final void bindCategory() {
        Category category = mNote.getCategory();
        // The row is hidden for a note with no category, but the category view still receives the
        // null.
        mCategoryViewLayout.setVisibility(category == null ? GONE : VISIBLE);
        mCategoryView.registerCategory(category);
    }

    public final void bindTitle() {
        mEditTitle.setText(mNote.getTitle());
    }

    public final void bindContent() {
        // Parses the note off the main thread. The result comes back as a RichXmlEvent, handled by
        // onEvent(RichXmlEvent), which fills the editor.
        new ParseRichXmlTask().executeOnExecutor(THREAD_POOL_EXECUTOR, mNote);
    }

    //绑定提醒
    public final void bindRemind() {
        // The alarm is kept as a numeric string; null or empty hides the row, and any other value
        // is parsed to a long for the hint text.
        if (TextUtils.isEmpty(mNote.getAlarm())) {
            mRemindLayout.setVisibility(View.GONE);
        } else {
            long alarmTime = Long.parseLong(mNote.getAlarm());
            mRemindLayout.setVisibility(VISIBLE);
            mRemindHintTv.setText(DateHelper.getNoteReminderText(alarmTime));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // The menu is stored so updateMenu can tint the alarm icon. The earlier updateMenu call in
        // init returned early while mMenu was still null.
        inflater.inflate(R.menu.menu_detail_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        updateMenu();
    }

    public void updateMenu() {
        // Either may still be null, depending on whether the menu or the note was set up first.
        if (mMenu == null || mNote == null) return;
        // The icon uses the default menu colour when no alarm string is set and the activated
        // colour otherwise.
        int color = getResources().getColor(R.color.menuDefaultColor);
        //设置了提醒时，图标高亮
        if (!TextUtils.isEmpty(mNote.getAlarm())) {
            color = getResources().getColor(R.color.activated);
        }
        mMenu.findItem(R.id.menu_alarm).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Debounce: taps within 300 ms of the last handled one are not acted on. Math.abs also
        // treats a clock that jumped backwards by under 300 ms as too soon.
        if (Math.abs(System.currentTimeMillis() - mLastClickTime) < 300) {
            return super.onOptionsItemSelected(item);
        }

        mLastClickTime = System.currentTimeMillis();
        switch (item.getItemId()) {
            case R.id.menu_alarm:
                // The anchor view is looked up in the activity so the reminder popup can drop down
                // from the toolbar icon.
                menuAlarm(mActivity.findViewById(R.id.menu_alarm));
                break;
            case R.id.menu_category:
                menuCategory();
                break;
            case R.id.menu_camera:
                SoftInputHelper.hideSoftInput(mActivity);
                showAttachmentPopupMenu(mActivity.findViewById(R.id.menu_camera));
                break;
            case R.id.menu_attach:
                // A note holds at most 20 attachments. The multi-file branch in onActivityResult
                // caps its count against the same number.
                if (mNote.getAttachmentsList().size() >= 20) {
                    Toast.makeText(mActivity, R.string.reach_limit, Toast.LENGTH_SHORT).show();
                } else {
                    SoftInputHelper.hideSoftInput(mActivity);
                    DialogUtil.AttachmentDialog.detailFragmentAttachmentDialog(getActivity(),
                            this::attachmentAction, mIsRecording);
                }
                break;
            case R.id.menu_check:
                toggleCheckList();
                break;
            default:
                break;
        }

        // The alarm tint is refreshed after every handled item, since an action may have changed
        // the reminder.
        updateMenu();
        return super.onOptionsItemSelected(item);
    }

    //添加的attachment类型
    public final void attachmentAction(byte type) {
        // Maps the type byte sent by the attachment dialog: 1 photo, 2 video, 3 file, 4 start or
        // stop audio, 5 sketch. Any other value does nothing.
        switch (type) {
            case 1:
                takePhotoOrVideo(false);
                break;
            case 2:
                takePhotoOrVideo(true);
                break;
            case 3:
                takeFilePermission();
                break;
            case 4:
                if (mIsRecording) {
                    stopRecorder();
                } else {
                    takeRecorderPermission();
                }
                break;
            case 5:
                takeSketch();
                break;
        }
    }

    //拍摄图片或视频
    public final void takePhotoOrVideo(boolean takeVideo) {
        // Returns silently when the device has no camera, no app handles the capture intent, or no
        // file could be created.
        if (!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return;
        }

        String action = takeVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
        Intent captureIntent = new Intent(action);
        if (captureIntent.resolveActivity(mActivity.getPackageManager()) == null) return;

        // The output file is created first, and its content Uri is kept in mAttachmentUri.
        // onActivityResult reads it when the camera returns, because the result intent's data is
        // not used.
        File captureFile = StorageHelper.createNewAttachmentFile(NoteApplication.getAppContext(),
                takeVideo ? ".mp4" : ".jpeg");
        if (captureFile == null) return;
        mAttachmentUri = FileProviderHelper.getUriForFile(captureFile);

        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mAttachmentUri);
        // The request code tells onActivityResult which MIME type to record for the new
        // attachment.
        startActivityForResult(captureIntent, takeVideo ? REQUEST_CODE_VIDEO : REQUEST_CODE_IMAGE);
    }

    //选择文件
    public final void takeFile() {
        // Opens a picker for any openable, local type with multi-select allowed. The result
        // arrives either as ClipData or as a single data Uri under REQUEST_CODE_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_FILE);
        }
    }

    public final void takeFilePermission() {
        // Below Android 13 the file picker opens only once the storage permission is granted.
        // Otherwise the rationale dialog or the system prompt runs first, and takeFile is called
        // from the result. From Android 13 the system never grants it, and the picker needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && PermissionChecker.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the system asks for a rationale, a dialog is shown first. Its neutralButton
            // callback requests the permission without stamping mStoragePermissionRequestTime.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtil.systemCustomDialog(mActivity, getString(R.string.dialog_title),
                        getString(R.string.dialog_message),
                        null, getString(R.string.cancel), getString(R.string.ok),
                        new DialogUtil.SystemDialogClick() {
                            @Override
                            public void negativeButton(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void neutralButton(DialogInterface dialog, int which) {
                                DetailFragment.this.requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                            }
                        });
            } else {
                // Stamped just before the direct request so permissionRefuseTip can see how
                // quickly a denial came back.
                mStoragePermissionRequestTime = System.currentTimeMillis();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            takeFile();
        }
    }

    //向用户申请录制音频权限
    public final void takeRecorderPermission() {
        // Same flow as takeFilePermission, for RECORD_AUDIO: if granted, recording starts at once;
        // otherwise a rationale dialog or a direct request leads on to onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
                DialogUtil.systemCustomDialog(mActivity,
                        getString(R.string.dialog_title), getString(R.string.dialog_recorder_message), null,
                        getString(R.string.cancel), getString(R.string.ok), new DialogUtil.SystemDialogClick() {
                            @Override
                            public void negativeButton(DialogInterface dialog, int which) {}

                            @Override
                            public void neutralButton(DialogInterface dialog, int which) {
                                DetailFragment.this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        PERMISSIONS_REQUEST_RECORD_AUDIO);
                            }
                        });
            } else {
                mRecorderPermissionRequestTime = System.currentTimeMillis();
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        } else {
            startRecorder();
        }
    }

    //开始录制音频
    public final void startRecorder() {
        // Marks the recording state and stamps the start time. It then swaps the toolbar's up icon
        // for a stop icon and starts the editor's recorder, whose stop control calls stopRecorder.
        mIsRecording = true;
        mRecorderStartTime = System.currentTimeMillis();
        mActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_stop_white_24dp);
        mContentScrollView.startRecorder(v -> stopRecorder());
    }

    //结束录制
    public final void stopRecorder() {
        mIsRecording = false;
        // The elapsed milliseconds become the attachment length; for example, 13 500 − 10 000
        // gives 3 500.
        mRecorderTime = System.currentTimeMillis() - mRecorderStartTime;
        Uri fileProvider = FileProviderHelper.getUriForFile(mContentScrollView.stopRecorder());
        // Passing 0 restores the theme's default up indicator.
        mActivity.getSupportActionBar().setHomeAsUpIndicator(0);
        String fileProviderLastPath = fileProvider == null ? null : fileProvider.getLastPathSegment();
        // The recording becomes an "audio/amr" attachment named after the last segment of its Uri,
        // or null when there is no Uri.
        Attachment attachment = new Attachment(fileProvider, fileProviderLastPath, "audio/amr");
        attachment.setLength(mRecorderTime);
        // An attachment without a Uri is dropped before mNote or the editor is touched.
        if (isInvalidAttachment(attachment)) return;
        mNote.addAttachment(attachment);
        mContentScrollView.addAttachmentAudio(attachment, true);
    }

    public final void takeSketch() {
        // Creates an empty PNG target and opens SketchActivity to draw into it. The finished Uri
        // comes back under REQUEST_CODE_SKETCH.
        File imageFile = StorageHelper.createNewAttachmentFile(mActivity, ".png");
        if (imageFile == null) return;
        mAttachmentUri = Uri.fromFile(imageFile);
        if (mAttachmentUri != null) {
            openSketch(null, mAttachmentUri);
        }
    }

    public final void takeLocationPermission() {
        // Only fine location is checked, but both fine and coarse are requested.
        // onRequestPermissionsResult decides on the first result, which is the fine one.
        if (PermissionChecker.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogUtil.systemCustomDialog(mActivity,
                        getString(R.string.dialog_title),
                        getString(R.string.dialog_location_message), null,
                        getString(R.string.cancel),
                        getString(R.string.ok), new DialogUtil.SystemDialogClick() {
                            @Override
                            public void negativeButton(DialogInterface dialog, int which) {}

                            @Override
                            public void neutralButton(DialogInterface dialog, int which) {
                                DetailFragment.this.requestPermissions(new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                            }
                        });
            } else {
                // Stamped only on the direct request path, like the other permission timestamps.
                mLocationPermissionRequestTime = System.currentTimeMillis();
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            requestLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public final void requestLocation() {
        // The helper is built once and reused across requests; onDestroy releases it. Results
        // arrive in mLocationListener.
        if (mLocationUtils == null) {
            mLocationUtils = new LocationUtils(mActivity, mLocationListener);
        }
        // Reached only after the permission check passed or the permission was granted, so the
        // lint warning is suppressed above.
        mLocationUtils.startLocationForceAskPermission();
    }

    /**
     * On success, copies the coordinates and first address line into mNote and shows the address.
     * A null result, null address, null location or empty line leaves the note unchanged. Failure
     * only shows a toast.
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationStart() {
            super.onLocationStart();
        }

        @Override
        public void onLocatedFailed() {
            super.onLocatedFailed();
            Toast.makeText(mActivity, R.string.location_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLocatedSuccess(LocationAddress locationAddress) {
            super.onLocatedSuccess(locationAddress);
            if (locationAddress == null) {
                return;
            }
            Address address = locationAddress.getAddress();
            if (address == null) {
                return;
            }
            // Only the first address line is kept; bindCategory's sibling updateLayout shows it
            // again on the next bind.
            String strAddress = address.getAddressLine(0);
            Location location = locationAddress.getLocation();
            if (location != null && !TextUtils.isEmpty(strAddress)) {
                mNote.setLongitude(location.getLongitude());
                mNote.setLatitude(location.getLatitude());
                mNote.setAddress(strAddress);
                mLocationTv.setText(strAddress);
                mLocationTv.setVisibility(View.VISIBLE);
            }
        }
    };

    public final void addTimestamp() {
        mContentScrollView.addTimestamp();
    }

    @Override
    public void onClick(View view) {
        // The popup closes first, whichever item was tapped.
        if (mAttachmentPopupWindow != null) {
            mAttachmentPopupWindow.dismiss();
        }

        switch (view.getId()) {
            case R.id.arrow_back_lock:
                // If a lock is already set up, the note is simply marked locked. Otherwise the
                // dialog offers LockActivity to create one, and a RESULT_OK under
                // REQUEST_CODE_LOCK_PASSWORD marks the note locked.
                if (LockHelper.hasLock()) {
                    mNote.setLocked(Boolean.TRUE);
                    Toast.makeText(mActivity, R.string.note_locked, Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtil.systemCustomDialog(mActivity, getResources().getString(R.string.dialog_tips),
                            getResources().getString(R.string.hint_lock_mesage), null,
                            getResources().getString(R.string.ok),
                            getResources().getString(R.string.setting),
                            new DialogUtil.SystemDialogClick() {
                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {}
                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {
                            // When showInterstitialAd returns false, LockActivity starts right
                            // away here; otherwise starting it is left to the callback passed in.
                            if (!AdHelper.getInstance().showInterstitialAd(() -> {
                                Intent intent = new Intent(mActivity, LockActivity.class);
                                intent.setAction("LOCK_STATE_ENCRYPT");
                                startActivityForResult(intent, REQUEST_CODE_LOCK_PASSWORD);
                            })) {
                                Intent intent = new Intent(mActivity, LockActivity.class);
                                intent.setAction("LOCK_STATE_ENCRYPT");
                                startActivityForResult(intent, REQUEST_CODE_LOCK_PASSWORD);
                            }
                        }

                    });

                }
                break;
            case R.id.arrow_back_un_lock:
                mNote.setLocked(Boolean.FALSE);
                Toast.makeText(mActivity, R.string.note_not_locked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.detail_footer_info:
                Intent intent = new Intent(mActivity, NoteInfoActivity.class);
                // updateNote copies the unsaved title and content into mNote before the note is
                // handed on. The share path does the same.
                updateNote();
                intent.putExtra("note", mNote);
                startActivity(intent);
                break;
            case R.id.detail_footer_location:
                takeLocationPermission();
                break;
            case R.id.detail_footer_timestamp:
                addTimestamp();
                break;
            case R.id.detail_footer_share:
                updateNote();
                ShareUtil.shareNote(mActivity, mNote);
                break;
            case R.id.detail_attachment_menu_tag:
                menuTag();
                break;
            case R.id.detail_footer_archive:
                menuArchive(true);
                break;
            case R.id.detail_footer_pop_out_archive:
                menuArchive(false);
                break;
            case R.id.detail_attachment_menu_trash:
                // A note already in the trash is deleted for good through NoteDeleteTask after
                // confirmation. Any other note is moved to the trash by menuTrash(true).
                if (mNote.isTrashed()) {
                    DialogUtil.systemCustomDialog(mActivity,
                            null, getResources().getString(R.string.ask_remove_forever),
                            null, getResources().getString(R.string.cancel),
                            getResources().getString(R.string.ok), new DialogUtil.SystemDialogClick() {
                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {}
                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {
                            new NoteDeleteTask().executeOnExecutor(THREAD_POOL_EXECUTOR, mNote);
                        }

                    });
                    return;
                }
                menuTrash(true);
                break;
            case R.id.detail_footer_pop_out_trash:
                menuTrash(false);
                break;
            case R.id.detail_footer_discard:
                // menuDiscard runs only after confirmation, because it throws away the edits and
                // saves the baseline back.
                DialogUtil.systemCustomDialog(mActivity,
                        null, getResources().getString(R.string.ask_close_without_saving),
                        null, getResources().getString(R.string.cancel),
                        getResources().getString(R.string.ok), new DialogUtil.SystemDialogClick() {
                    @Override
                    public void negativeButton(DialogInterface dialog, int which) {}
                    @Override
                    public void neutralButton(DialogInterface dialog, int which) {
                        menuDiscard();
                    }

                });
                break;
            default:
                break;
        }
    }

    public final void menuCategory() {
        // Opens CategoryActivity in selection mode with the current category and note; the chosen
        // category comes back in the result under "category".
        Category category = mNote.getCategory();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(mActivity, CategoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("note", mNote);
        intent.setAction("action_category_activity_new_note_select_category");
        startActivityForResult(intent, REQUEST_CODE_CATEGORY);
    }

    public final void toggleCheckList() {
        // The editor switches the content between checklist and plain form.
        mContentScrollView.toggleCheckList();
    }

    public final void menuAlarm(View v) {
        // With an alarm that DateUtil.isFuture accepts, a popup under the icon offers to change or
        // cancel it. Otherwise the method goes straight to addRemind.
        if (DateUtil.isFuture(mNote.getAlarm())) {
            View popupView = mActivity.getLayoutInflater().inflate(R.layout.remind_popupmenu_view, null);
            final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOutsideTouchable(true);
            window.showAsDropDown(v);

            View.OnClickListener onClickListener = v1 -> {
                // In this dialog removal is wired to negativeButton, while the long-press dialog
                // in initAction wires it to neutralButton; the label strings sit in different
                // argument slots to match.
                if (v1.getId() == R.id.remind_local_canel) {
                    DialogUtil.systemCustomDialog(mActivity,
                            null, getResources().getString(R.string.dialog_remove_reminder),
                            null, getResources().getString(R.string.remove_this_note_reminder),
                            null, new DialogUtil.SystemDialogClick() {
                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {
                            removeRemind();
                            window.dismiss();
                        }

                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {}
                    });
                } else {
                    // The remind_local item closes the popup and reopens reminder selection.
                    addRemind();
                    window.dismiss();
                }
            };

            popupView.findViewById(R.id.remind_local).setOnClickListener(onClickListener);
            popupView.findViewById(R.id.remind_local_canel).setOnClickListener(onClickListener);
        } else {
            addRemind();
        }
    }

    public final void addRemind() {
        List<Note> list = new ArrayList<>();
        list.add(mNote);
        // mNote is passed in a one-element list. The callback refreshes the alarm tint and the
        // reminder row once a time is chosen.
        RemindHelper.addRemind(mActivity, list, RemindHelper.note_type.NOTE_DETAIL, time -> {
            updateMenu();
            bindRemind();
        });
    }

    public final void removeRemind() {
        List<Note> list = new ArrayList<>();
        list.add(mNote);
        // Removal has no callback, so the tint and the row are refreshed immediately after it.
        RemindHelper.removeReminder(NoteApplication.getAppContext(), list);
        updateMenu();
        bindRemind();
    }

    @SuppressLint("RestrictedApi")
    public final void showAttachmentPopupMenu(View v) {
        // A fresh view is inflated and bound on every call, but it is only shown when no popup is
        // open. A tap while the popup is showing dismisses it and drops the reference, so the menu
        // acts as a toggle.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.detail_attachment_pop_up_window, null, false);
        bindClick(view);
        menuDisplay(view);
        if (mAttachmentPopupWindow != null && mAttachmentPopupWindow.isShowing()) {
            mAttachmentPopupWindow.dismiss();
            mAttachmentPopupWindow = null;
        } else {
            mAttachmentPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mAttachmentPopupWindow.setOutsideTouchable(true);
            mAttachmentPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAttachmentPopupWindow.showAsDropDown(v);
        }
    }

    public final void bindClick(View v) {
        // Every item is routed to onClick. Any id added here needs a case in that switch;
        // otherwise the tap only dismisses the popup.
        v.findViewById(R.id.detail_attachment_menu_tag).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_share).setOnClickListener(this);
        v.findViewById(R.id.arrow_back_lock).setOnClickListener(this);
        v.findViewById(R.id.arrow_back_un_lock).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_location).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_timestamp).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_info).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_archive).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_pop_out_archive).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_discard).setOnClickListener(this);
        v.findViewById(R.id.detail_attachment_menu_trash).setOnClickListener(this);
        v.findViewById(R.id.detail_footer_pop_out_trash).setOnClickListener(this);
    }

    public final void menuDisplay(View v) {
        // Lock or unlock is shown according to the locked flag.
        boolean isLocked = mNote.isLocked();
        v.findViewById(R.id.arrow_back_lock).setVisibility(isLocked ? GONE : VISIBLE);
        v.findViewById(R.id.arrow_back_un_lock).setVisibility(isLocked ? VISIBLE : GONE);
        boolean isNewNote = mNote.isNewNote();
        // New notes hide every archive and trash item. For an untrashed note, exactly one of
        // archive or unarchive shows. For a trashed note, the archive items and the trash item
        // keep the visibility set in the layout.
        if (isNewNote) {
            v.findViewById(R.id.detail_footer_archive).setVisibility(GONE);
            v.findViewById(R.id.detail_footer_pop_out_archive).setVisibility(GONE);
            v.findViewById(R.id.detail_attachment_menu_trash).setVisibility(GONE);
            v.findViewById(R.id.detail_footer_pop_out_trash).setVisibility(GONE);
        } else {
            boolean trashed = mNote.isTrashed();
            v.findViewById(R.id.detail_footer_pop_out_trash).setVisibility(trashed ? VISIBLE : GONE);
            if (!trashed) {
                boolean archived = mNote.isArchived();
                v.findViewById(R.id.detail_footer_archive).setVisibility(archived ? GONE : VISIBLE);
                v.findViewById(R.id.detail_footer_pop_out_archive).setVisibility(archived ? VISIBLE : GONE);
            }
        }
    }

    public final void menuTag() {
        // Pushes the current text into mNote before TagActivity receives it. tagResult later reads
        // the selection back from DataHelper, not from the result intent.
        updateNote();
        Intent intent = new Intent(mActivity, TagActivity.class);
        intent.setAction("action_new_note_tag_activity_select");
        intent.putExtra("note", mNote);
        startActivityForResult(intent, REQUEST_CODE_TAG);
    }

    public final void menuArchive(boolean archive) {
        // A note with no database id is never archived; the screen just closes.
        if (mNote.get_id() == null) {
            goHome();
            return;
        }
        mNote.setArchived(archive);
        Toast.makeText(mActivity, archive ? R.string.note_archived : R.string.note_unarchived,
                Toast.LENGTH_SHORT).show();
        // saveNote(false) closes the screen itself only when it finds nothing to save.
        saveNote(false);
    }

    public final void menuDiscard() {
        // Reminder changes are undone first. If the alarm differs from the baseline, the working
        // reminder is removed, and the baseline reminder is scheduled again when there was one. An
        // unparsable baseline alarm falls back to 0.
        if (!TextUtils.equals(mNote.getAlarm(), mNoteOld.getAlarm())) {
            RemindHelper.removeReminder(NoteApplication.getAppContext(), Collections.singletonList(mNote));
            if (!TextUtils.isEmpty(mNoteOld.getAlarm())) {
                long alarmTime = 0;
                try {
                    alarmTime = Long.parseLong(mNoteOld.getAlarm());
                } catch (NumberFormatException ignored) {}
                RemindHelper.addReminder(mActivity, Collections.singletonList(mNoteOld), alarmTime);
            }
        }
        // A new or never-saved note just closes. An existing note is saved back in its baseline
        // form, with false passed where saveNote passes lastModificationUpdatedNeeded().
        if (mNote.isNewNote() || mNoteOld.get_id() == null) {
            goHome();
        } else {
            new NoteSaveTask(mContentScrollView, false).executeOnExecutor(THREAD_POOL_EXECUTOR, mNoteOld);
        }
    }

    public final void menuTrash(boolean trash) {
        // New notes just close; otherwise the trash flag is set, a toast is shown and
        // saveNote(false) runs.
        if (mNote.isNewNote()) {
            goHome();
            return;
        }
        mNote.setTrashed(trash);
        Toast.makeText(mActivity, trash ? R.string.note_trashed : R.string.note_untrashed, Toast.LENGTH_SHORT).show();
        saveNote(false);
    }

    public final boolean lastModificationUpdatedNeeded() {
        // Saves old status
        mNoteOld.setArchived(mNote.isArchived());
        // Because the archive, trash and lock flags are copied onto mNoteOld before the
        // comparison, a change to those flags alone does not count as a difference. This mutates
        // the baseline, so call it only while saving.
        mNoteOld.setTrashed(mNote.isTrashed());
        mNoteOld.setLocked(mNote.isLocked());
        return mNote.isNewNote() || mNote.isChanged(mNoteOld);
    }

    public final void saveNote(boolean isEditMode) {
        // With no note at all, the screen simply closes.
        if (mNote == null) {
            goHome();
            return;
        }

        //更新内容区
        mNote.setTitle(getNoteTitle());
        mNote.setContent(getNoteContent());

        // A new note with no title or content gives discard = true. An opened note whose only
        // change is a tag pick gives isNotChanged = false, because hasLabelChoice is true.
        boolean discard = mNote.isNewNote() && mNote.isEmpty();
        boolean hasLabelChoice = mSelectLabels != null;
        boolean isNotChanged = !mNote.isNewNote() && !mNote.isChanged(mNoteOld) && !hasLabelChoice;

        if (discard || isNotChanged) {
            // When the note is discarded or unchanged, the screen closes unless isEditMode is set;
            // in that case nothing happens.
            if (!isEditMode) goHome();
        } else {
            // Without a label choice here, the note keeps the labels it came with (a merged note's).
            if (hasLabelChoice) mNote.setSelectLabels(mSelectLabels);
            String title = getNoteTitle();
            mNote.setTitle(TextUtils.isEmpty(title) ? "No title" : title);//保存前确保笔记有标题
            //old attachment list compare removed attachments
            mNote.setAttachmentsListOld(mNoteOld.getAttachmentsList());
            // lastModificationUpdatedNeeded runs here, after every field has been set, and it also
            // syncs the status flags into mNoteOld.
            new NoteSaveTask(mContentScrollView, lastModificationUpdatedNeeded())
                    .executeOnExecutor(THREAD_POOL_EXECUTOR, mNote);
        }
    }

    public final void updateNote() {
        // Copies the current title and editor content into mNote without saving it.
        mNote.setTitle(getNoteTitle());
        mNote.setContent(getNoteContent());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; nothing is done.
        if (grantResults.length == 0) return;
        // Only the first result decides each case. When a permission is granted, the action that
        // asked for it runs now.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecorder();
                } else {
                    permissionRefuseTip(mRecorderPermissionRequestTime, PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
                break;
            case PERMISSIONS_REQUEST_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    permissionRefuseTip(mLocationPermissionRequestTime, PERMISSIONS_REQUEST_LOCATION);
                }
                break;
            case PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeFile();
                } else {
                    permissionRefuseTip(mStoragePermissionRequestTime, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                }
                break;
            default:
                break;
        }
    }

    public final void permissionRefuseTip(long permissionRequestTime, int permissionTag) {
        // A tip is shown only for a denial within 500 ms of the stamped request time. For example,
        // a request at 1 000 ms denied at 1 200 ms gives 200, so the tip is shown; a denial at 4
        // 000 ms gives 3 000, so nothing is shown.
        if (Math.abs(System.currentTimeMillis() - permissionRequestTime) > 500) return;
        String title = null, message = null, positive = null, negative = null;
        // An unknown tag leaves every text null, and the dialog is still built with them.
        switch (permissionTag) {
            case PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
                title = getString(R.string.dialog_title);
                message = getString(R.string.dialog_message);
                positive = getString(R.string.ok);
                negative = getString(R.string.cancel);
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                title = getString(R.string.dialog_title);
                message = getString(R.string.dialog_recorder_message);
                positive = getString(R.string.ok);
                negative = getString(R.string.cancel);
                break;
            case PERMISSIONS_REQUEST_LOCATION:
                title = getString(R.string.dialog_title);
                message = getString(R.string.dialog_location_message);
                positive = getString(R.string.ok);
                negative = getString(R.string.cancel);
                break;
            default:
                break;
        }

        DialogUtil.systemCustomDialog(mActivity, title, message,
                null, negative, positive, new DialogUtil.SystemDialogClick() {
            @Override
            public void negativeButton(DialogInterface dialog, int which) {}

            @Override
            public void neutralButton(DialogInterface dialog, int which) {
                // The neutralButton callback opens this app's page in the system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is dropped for every request; mAttachmentUri keeps its
        // value.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CATEGORY:
                if (data != null) {
                    Category category = data.getParcelableExtra("category");
                    mNote.setCategory(category);
                    bindCategory();
                }
                break;
            case REQUEST_CODE_TAG:
                tagResult();
                break;
            // Camera results use the mAttachmentUri set in takePhotoOrVideo; the intent data is
            // not read.
            case REQUEST_CODE_IMAGE:
            case REQUEST_CODE_VIDEO:
                if (mAttachmentUri == null) {
                    return;
                }

                String uriLastPath = mAttachmentUri.getLastPathSegment();
                // The duration call runs for both photos and videos, and the value becomes the
                // attachment length.
                long uriDuration = MediaHelper.getLocalVideoDuration(mAttachmentUri);
                String mimeType = requestCode == REQUEST_CODE_IMAGE ? "image/jpeg" : "video/mp4";
                Attachment attachment = new Attachment(mAttachmentUri, uriLastPath, mimeType);
                attachment.setLength(uriDuration);

                if (isInvalidAttachment(attachment)) return;
                mNote.addAttachment(attachment);
                // If the editor view is not attached yet, for example after the fragment was
                // recreated while the camera was open, the attachment waits in mAttachmentTemp
                // until the RichXmlEvent handler inserts it.
                if (mContentScrollView.isAttachedToWindow()) {
                    mContentScrollView.addAttachment(attachment);
                } else {
                    mAttachmentTemp = attachment; //延迟插入图片
                }
                break;
            case REQUEST_CODE_FILE:
                if (data == null) {
                    return;
                }
                List<Uri> uris = new ArrayList<>();
                // With multi-select, the count is capped so the note stays within 20 attachments.
                // For example, 18 existing attachments and 5 picked give min(5, 2) = 2; with 20 or
                // more existing, the loop does not run.
                if (data.getClipData() != null) {
                    int count = Math.min(
                            data.getClipData().getItemCount(),
                            20 - mNote.getAttachmentsList().size());
                    for (int i = 0; i < count; i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        uris.add(uri);
                    }
                } else {
                    // A single pick arrives as the intent's data Uri.
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    String filename = FileHelper.getNameFromUri(mActivity, uri);
                    try {
                        // The 1 ms sleep before each task keeps the timestamps given to
                        // consecutive AttachmentTasks at least a millisecond apart.
                        Thread.sleep(1L);
                    } catch (Throwable ignored) {}
                    // This fragment is passed as the listener, so onAttachingFileFinished adds
                    // each processed file and onAttachingFileErrorOccurred removes a failed one.
                    new AttachmentTask(this, uri, filename, Calendar.getInstance().getTimeInMillis(), this)
                            .executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
                break;
            case REQUEST_CODE_SKETCH:
                // The sketch Uri is expected in the result extras under "attachment_sketch_uri".
                Uri sketchUri = data.getExtras().getParcelable("attachment_sketch_uri");
                attachment = new Attachment(sketchUri, sketchUri.getLastPathSegment(),
                        "image/png");
                if (isInvalidAttachment(attachment)) return;
                mNote.addAttachment(attachment);
                if (mContentScrollView.isAttachedToWindow()) {
                    mContentScrollView.addAttachment(attachment);
                } else {
                    mAttachmentTemp = attachment; //延迟插入图片
                }
                break;
            case REQUEST_CODE_LOCK_PASSWORD:
                // Reached only after LockActivity returns RESULT_OK.
                mNote.setLocked(Boolean.TRUE);
                break;
        }
    }

    public final void tagResult() {
        // Reads the selection kept in DataHelper and stores it in mSelectLabels for saveNote. It
        // then works out which labels to add to and remove from the note, keeps both lists on
        // mNote as pending changes and shows them in the editor. onDestroy clears the stored
        // selection.
        ArrayList<Label> selectedLabels = new ArrayList<>(DataHelper.getNewNotePageUseSelectedLabel());
        mSelectLabels = selectedLabels;
        Pair<List<Label>, List<Label>> result =
                LabelsHelper.addOrRemoveLabelToNote(mNote, selectedLabels, false);
        List<Label> addLabels = result.first;
        List<Label> removeLabels = result.second;
        mNote.setAddLabelTemp(addLabels);
        mNote.setRemoveLabelTemp(removeLabels);
        mContentScrollView.bindTag(addLabels, removeLabels);
    }

    public void saveAndExit() {
        // While a recording runs, the first tap only stops it, so a second tap is needed to save
        // and leave.
        if (mIsRecording) {
            stopRecorder();
        } else {
            saveNote(false);
        }
    }

    public void onEvent(NotesUpdatedEvent event) {
        // Events arriving after onDestroy has cleared mActivity, or once the fragment is detached,
        // are ignored.
        if (mActivity == null || isDetached()) return;

        // State 3 shows a "deleted" toast and closes, 4 closes, and 10 clears the alarm; every
        // event refreshes the alarm tint afterwards.
        switch (event.getStateSource()) {
            case 3:
                Toast.makeText(mActivity, R.string.note_deleted, Toast.LENGTH_SHORT).show();
                goHome();
                break;
            case 4:
                goHome();
                break;
            case 10:
                clearAlarm();
                break;
        }
        updateMenu();
    }

    public void onEvent(RichXmlEvent event) {
        // Result of bindContent's parse. An empty item list makes the editor bind the note
        // directly. Otherwise the parsed items are shown, and a pending capture in mAttachmentTemp
        // is inserted once, as a new Attachment built from it.
        final List<RichTextItem> richTextItems = event.getRichTextItems();
        if (richTextItems.isEmpty()) {
            mContentScrollView.bindRichNote(mNote);
        } else {
            mContentScrollView.bindRichXml(richTextItems);
            if (mAttachmentTemp != null) {
                mContentScrollView.addAttachment(new Attachment(mAttachmentTemp));
                mAttachmentTemp = null;
            }
        }
    }

    public void onEvent(SelectColorItemSourceEvent event) {
        // Forwards the newly selected colour source to the activity, as init does for the note's
        // own source.
        mActivity.bindColorItemSource(event.getColorItemSource());
    }

    public final void goHome() {
        // Does nothing once onDestroy has cleared mActivity.
        if (mActivity == null) return;

        SoftInputHelper.hideSoftInput(mContentScrollView);
        //Fragment backstack
        mActivity.getFragmentManagerInstance().popBackStack();
        // popBackStack is asynchronous, so the count read right after it still includes this
        // fragment's entry. A count of 1 means this was the only entry, and the PARENT event pairs
        // with the CHILDREN event sent in onAttach.
        if (mActivity.getFragmentManagerInstance().getBackStackEntryCount() == 1) {
            EventBus.getDefault().post(new SwitchFragmentEvent(SwitchFragmentEvent.Direction.PARENT));
        }
    }

    //添加 attachment 到笔记失败
    @Override
    public void onAttachingFileErrorOccurred(Attachment attachment) {
        // The attachment is removed only when the note already holds an equal one; otherwise
        // nothing changes.
        if (mNote.getAttachmentsList().contains(attachment)) {
            mNote.removeAttachment(attachment);
        }
    }

    //添加 attachment 到笔记
    @Override
    public void onAttachingFileFinished(Attachment attachment) {
        // Unlike the camera and sketch results, this path inserts into the editor directly,
        // without checking whether the editor is attached to a window.
        if (isInvalidAttachment(attachment)) return;//防止意外添加空内容
        mNote.addAttachment(attachment);
        mContentScrollView.addAttachment(attachment);
    }

    //启动草图界面
    public final void openSketch(Attachment attachment, Uri uri) {
        Intent intent = new Intent(mActivity, SketchActivity.class);
        Bundle bundle = new Bundle();
        // The same bundle carries the output Uri and, when an existing attachment is edited, its
        // Uri as "base". It serves both as the intent extras and as the options argument of
        // startActivityForResult.
        bundle.putParcelable("output", uri);
        //If it is started from an attachment
        if (attachment != null) {
            bundle.putParcelable("base", attachment.getUri());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SKETCH, bundle);
    }

    public void clearAlarm() {
        // Called for state 10 in onEvent(NotesUpdatedEvent); the reminder row is rebound
        // afterwards from the new value.
        mNote.setAlarm(0L);
        bindRemind();
    }

    //validate Attachment
    public final boolean isInvalidAttachment(Attachment attachment) {
        // True for a null attachment or one without a Uri. The recorder, camera, sketch and file
        // paths all check this before touching mNote.
        if (attachment == null || attachment.getUri() == null) {
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<Attachment> getAllImages() {
        // Collects JPEG, PNG and MP4 attachments, in the note's order, for RichTextEdit; any other
        // MIME type is left out.
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Attachment attachment : mNote.getAttachmentsList()) {
            String mime = attachment.getMime_type();
            if ("image/jpeg".equals(mime) || "image/png".equals(mime)
                    || "video/mp4".equals(mime)) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    @Override
    public void deleteCallback(Attachment attachment) {
        // Called by the editor when an attachment is deleted. It replaces the note's list with one
        // built by ArraysHelper.attachmentRemove.
        mNote.setAttachmentsList(ArraysHelper.attachmentRemove(mNote.getAttachmentsList(), attachment));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the bindColorItemSource call made in init.
        mActivity.detachColorItemSource();
        EventBus.getDefault().unregister(this);
        if (mContentScrollView != null) {
            // Stops any recording or playback still running in the editor before the view
            // reference is dropped.
            mContentScrollView.stopRecorder();
            mContentScrollView.stopPlay();
        }

        // After this point mContentScrollView is null, so anything that touches it must run while
        // the view exists.
        mContentScrollView = null;
        if (colorPage != null) {
            colorPage.onDestroy();
            colorPage = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationUtils != null) {
            // Releases the location helper created in requestLocation, if one was made.
            mLocationUtils.destory();
        }

        // Clearing mActivity makes goHome and onEvent(NotesUpdatedEvent) return early from now on.
        // The label selection that tagResult reads is cleared as well.
        mActivity = null;
        DataHelper.clearNewNotePageUseSelectedLabel();
    }
}
