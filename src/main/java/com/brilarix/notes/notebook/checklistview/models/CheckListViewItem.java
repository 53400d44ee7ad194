/*
 * Builds one row from a check box and an inflated edit, and forwards the row's events to the
 * CheckListEventListener it was created with, which for rows made by CheckListView is that list.
 * The initial text and check state are set before any listener is attached, so building a row
 * reports nothing. The check box starts the drag with this row as the local state, which is what
 * the list's drag listener looks for.
 */
package com.brilarix.notes.notebook.checklistview.models;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.checklistview.dragging.ChecklistViewDragShadowBuilder;
import com.brilarix.notes.notebook.checklistview.interfaces.CheckListEventListener;
import com.brilarix.notes.notebook.checklistview.interfaces.EditTextEventListener;

/**
 * One checklist row: a check box and an edit. Enter, delete on an empty row, ticking and text
 * edits are reported to the owning list; a long press on the check box starts dragging the row.
 * A checked row's text is struck through.
 */
public class CheckListViewItem extends LinearLayout implements EditTextEventListener {
    private final CheckBox checkBox;
    private final EditText editText;
    private final CheckListEventListener listener;

    public CheckListViewItem(Context context, CheckListEventListener listener, String text, boolean checked) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        checkBox.setChecked(checked);
        // Inflated without attaching, so the weighted layout params passed to addView below are
        // the ones used.
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.create_edit, this, false);
        // Wrapped plain text, where Enter is an editor action instead of a line break
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Together these let long text wrap over as many lines as it needs, although the input
        // type is single-line.
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(Integer.MAX_VALUE);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setText(text);
        strikeThrough();
        addView(checkBox);
        // Zero width with weight 1 gives the edit all the width the check box leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The strike is updated before the list is told, since the list may move or remove
            // this row.
            strikeThrough();
            listener.onItemChecked(this, isChecked);
        });
        // No clip data is sent; the row itself travels as the local state.
        checkBox.setOnLongClickListener(v -> startDrag(null, new ChecklistViewDragShadowBuilder(this), this, 0));
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter comes on key down and again on key up; the key up is only consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onEditorActionPerformed(this, actionId, event);
            }
            // Consuming every editor action keeps the default focus move of the next action from
            // also running.
            return true;
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Only a delete on an empty edit removes the row, once per key down. Any other key, or
            // a delete with text left, falls through to normal editing.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && editText.length() == 0) {
                onDeletePressed();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for every change, including later calls to setText, so the list hears of
                // each edit.
                listener.onNewLineItemEdited(CheckListViewItem.this);
            }
        });
    }

    private void strikeThrough() {
        int flags = editText.getPaintFlags();
        editText.setPaintFlags(checkBox.isChecked() ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Called for the delete key on this row's empty edit.
     */
    @Override
    public void onDeletePressed() {
        listener.onLineDeleted(this);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Focus goes to the edit, never to the check box.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // requestFocus() reaches this overload, so CheckListView's focus calls put the cursor in
        // the edit.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
