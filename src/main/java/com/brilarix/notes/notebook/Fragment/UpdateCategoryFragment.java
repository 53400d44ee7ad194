/*
 * Edits or deletes one category, passed in the fragment arguments, inside CategoryActivity. The
 * name field and colour preview start from the category. Picking a colour only updates the pending
 * mColor, and submitting copies the name and colour into the category and starts an
 * UpdateCategoryTask. Deleting asks for confirmation first, then starts the same task in delete
 * mode. The fragment is registered on EventBus only while resumed, and onEvent closes the screen
 * when a NotesUpdatedEvent arrives, unless its source is 10.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvaro.colorpicker.dialog.ColorPickerDialog;
import com.fenvaro.colorpicker.theme.Theme;
import com.fenvaro.colorpicker.theme.ThemeBuilder;
import com.brilarix.notes.notebook.CategoryActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.category.UpdateCategoryTask;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.SoftInputHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class UpdateCategoryFragment extends Fragment
        implements View.OnClickListener {
    /**
     * Held weakly, and checked with isAlive before use in onEvent.
     */
    public WeakReference<CategoryActivity> mWeakReference;
    public Category mCategory;
    /**
     * Pending colour as a decimal integer string. It is parsed with Integer.parseInt and written
     * back as String.valueOf(color), and stays apart from mCategory until submit.
     */
    public String mColor;

    public EditText mEdit;
    public ImageView mRoundView;
    public TextView mSubmit;
    public TextView mDelete;

    public static UpdateCategoryFragment newInstance(String action, Category category) {
        UpdateCategoryFragment fragment = new UpdateCategoryFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setRetainInstance(false);
    }

    public final void init() {
        mWeakReference = new WeakReference<>((CategoryActivity) getActivity());
        Bundle bundle = getArguments();
        bundle.getString("action");

        mCategory = bundle.getParcelable("category");
        // A missing category argument would make this throw, so the fragment needs newInstance
        // arguments.
        mColor = mCategory.getColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while paused
        // are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = initUi(inflater, container);
        initAction();
        return v;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fab_update_category_layout, container, false);
        mEdit = v.findViewById(R.id.et_category_input);
        mEdit.setText(mCategory.getName());
        mRoundView = v.findViewById(R.id.iv_category_choose_color);
        // The stored colour must be a decimal integer string, or parseInt throws.
        mRoundView.setColorFilter(Integer.parseInt(mCategory.getColor()));
        mSubmit = v.findViewById(R.id.tv_category_submit);
        mDelete = v.findViewById(R.id.tv_delete);
        return v;
    }

    public final void initAction() {
        mRoundView.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action, so the dialogs and closing do not leave it
        // open.
        SoftInputHelper.hideSoftInput(mEdit);
        switch (v.getId()) {
            case R.id.iv_category_choose_color: {
                showColorChoice();
                break;
            }
            case R.id.tv_category_submit: {
                updateCategory();
                break;
            }
            case R.id.tv_delete: {
                deleteCategory();
                break;
            }
        }
    }

    public final void updateCategory() {
        String name = mEdit.getText().toString().trim();
        // Nothing is saved when the trimmed name is empty, or when both the name and colour are
        // unchanged. For example, typing " Work " over the name "Work" with the same colour just
        // closes the screen.
        if (TextUtils.isEmpty(name)
                || (TextUtils.equals(name, mCategory.getName())
                && TextUtils.equals(mColor, mCategory.getColor()))) {
            CategoryActivity activity = mWeakReference.get();
            activity.onBackPressed();
            return;
        }
        // Mutates the category object from the arguments in place. The screen is not closed here;
        // onEvent does that when a NotesUpdatedEvent arrives.
        mCategory.setColor(mColor);
        mCategory.setName(name);
        new UpdateCategoryTask(UpdateCategoryTask.CATEGORY_FLAG.UPDATE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCategory);
    }

    public final void deleteCategory() {
        int count = mCategory.getCount();
        DialogUtil.systemCustomDialog(getActivity(),
                getString(R.string.delete_the_category),
                count > 0 ? getString(R.string.delete_category_and_all_notes) : null,
                getString(R.string.delete),
                null,
                "",
                new DialogUtil.SystemDialogClick() {
                    @Override
                    public void neutralButton(DialogInterface dialog, int which) {
                        new UpdateCategoryTask(UpdateCategoryTask.CATEGORY_FLAG.DELETE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCategory);
                    }

                    @Override
                    public void negativeButton(DialogInterface dialog, int which) {

                    }
                });
    }

    public final void showColorChoice() {
        ThemeBuilder themeBuilder = new ThemeBuilder();
        themeBuilder.buildBackground(getResources().getColor(R.color.bg_color));
        themeBuilder.buildTitleColor(getResources().getColor(R.color.tab_textColor_normal));
        themeBuilder.buildBtnTxtColor(getResources().getColor(R.color.tab_textColor_normal));
        Theme theme = themeBuilder.create();

        // The picker opens on the pending colour, so a second visit shows the last pick rather
        // than the saved colour.
        ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), Integer.parseInt(mColor), theme);
        dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, String hexVal) {
                // Only the preview and mColor change; the category keeps its old colour until
                // submit.
                mRoundView.setColorFilter(color);
                mColor = String.valueOf(color);
            }

            @Override
            public void onDeleteItem() {

            }
        });
        dialog.setAlphaSliderVisible(true);
        dialog.setHexValueEnabled(true);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed view hierarchy is not kept alive by the
        // fragment.
        mEdit = null;
        mRoundView = null;
        mSubmit = null;
        mDelete = null;
    }

    /**
     * Called by EventBus for NotesUpdatedEvent while the fragment is resumed. Source 10 is
     * ignored, source 13 also shows a toast, and every other source just closes the screen.
     */
    public void onEvent(NotesUpdatedEvent event) {
        Activity activity = mWeakReference.get();
        if (!isAlive(activity)) {
            return;
        }

        int stateSource = event.getStateSource();
        switch (stateSource) {
            case 10:
                return;
            case 13:
                Toast.makeText(activity, R.string.delete_the_category_tips, Toast.LENGTH_SHORT).show();
                break;
        }
        activity.onBackPressed();
    }

    public final boolean isAlive(Activity activity) {
        return null != activity && !activity.isFinishing();
    }
}
