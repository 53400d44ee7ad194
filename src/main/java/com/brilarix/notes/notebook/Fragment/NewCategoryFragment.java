/*
 * Screen for creating a category: the user types a name, optionally picks a color in a color
 * picker dialog, and submits. Submission builds a Category and hands it to UpdateCategoryTask with
 * the ADD flag on a background executor. The result arrives later as a NotesUpdatedEvent on the
 * bus, which the fragment hears between onCreate and onDestroy. Source 10 is ignored, 12 shows a
 * toast, and any other value leaves the screen through a back press.
 */
package com.brilarix.notes.notebook.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvaro.colorpicker.dialog.ColorPickerDialog;
import com.fenvaro.colorpicker.theme.Theme;
import com.fenvaro.colorpicker.theme.ThemeBuilder;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.category.UpdateCategoryTask;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.utils.SoftInputHelper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class NewCategoryFragment extends Fragment implements View.OnClickListener {

    public EditText mEdit;
    public ImageView mRoundView;
    public TextView mSubmit;

    /**
     * ARGB color int. It starts from a resource color in onCreate, is replaced by the picker, and
     * is saved on the category as its decimal string.
     */
    public int selectedColor;

    public NewCategoryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Set before onCreateView so initUI can tint the round view with it.
        selectedColor = getResources().getColor(2131099678);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initUI(inflater, container);
        initAction();
        return view;
    }

    public final View initUI(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_new_category, container, false);
        mEdit = contentView.findViewById(R.id.edit);
        mRoundView = contentView.findViewById(R.id.round_view);
        mRoundView.setColorFilter(selectedColor);
        mSubmit = contentView.findViewById(2131296721);
        // Focuses the name field and opens the keyboard as soon as the view is built.
        mEdit.requestFocus();
        SoftInputHelper.showSoftInput(mEdit);
        return contentView;
    }

    public final void initAction() {
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void afterTextChanged(Editable s) {
                // Only the submit text color reflects emptiness; the view stays clickable, and
                // createNewCategory rejects empty names itself.
                boolean isEmpty = TextUtils.isEmpty(mEdit.getText().toString());
                mSubmit.setTextColor(isEmpty ? getResources().getColor(2131099702) : getResources().getColor(2131099677));
            }
        });
        mRoundView.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296721:
                createNewCategory();
                break;
            case R.id.round_view:
                showColorChoice();
                break;
        }
    }

    public final void showColorChoice() {
        // The keyboard is hidden first so it does not sit over the dialog.
        SoftInputHelper.hideSoftInput(mEdit);
        ThemeBuilder builder = new ThemeBuilder();
        builder.buildBackground(getResources().getColor(2131099707));
        builder.buildTitleColor(getResources().getColor(2131099677));
        builder.buildBtnTxtColor(getResources().getColor(2131099677));
        Theme theme = builder.create();
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), selectedColor, theme);
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, String hexValue) {
                // The picker writes the chosen color into selectedColor and the tint. The alpha
                // slider is shown, so the value can carry partial transparency.
                selectedColor = color;
                mRoundView.setColorFilter(selectedColor);
            }

            @Override
            public void onDeleteItem() {

            }
        });
        colorPickerDialog.setAlphaSliderVisible(true);
        colorPickerDialog.setHexValueEnabled(true);
        colorPickerDialog.show();
    }

    public final void createNewCategory() {
        Category category = new Category();

        // Trimmed, so a name of only spaces counts as empty and nothing is created.
        String categoryName = mEdit.getText().toString().trim();

        // A color of 0, fully transparent black, also aborts.
        if(TextUtils.isEmpty(categoryName) || selectedColor == 0) return;

        category.setId(category.getId() != null ? category.getId() : Calendar.getInstance().getTimeInMillis());
        category.setName(categoryName);
        category.setDescription(null);
        if (selectedColor != 0 || category.getColor() == null) {
            // Stored as String.valueOf of the int, so opaque red 0xFFFF0000 becomes "-65536".
            category.setColor(String.valueOf(selectedColor));
        }
        category.setNavigationVisible(true);

        //  Add new category
        new UpdateCategoryTask(UpdateCategoryTask.CATEGORY_FLAG.ADD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, category);
    }

    public void onEvent(NotesUpdatedEvent event) {
        // Source 10 is ignored before the activity is even checked.
        if (event.getStateSource() == 10) return;

        Activity activity = getActivity();
        if (!isAlive(activity)) return;

        if (event.getStateSource() == 12) {
            // Source 12 only shows a toast and keeps the screen open.
            Toast.makeText(activity, 2131821684, Toast.LENGTH_SHORT).show();
        } else {
            // Any other source leaves the screen once the add has been reported.
            activity.onBackPressed();
        }
    }

    public final boolean isAlive(Activity activity) {
        // A toast or back press needs an activity that is attached and not finishing.
        return null != activity && !activity.isFinishing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
