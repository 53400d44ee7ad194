/*
 * A search bar that inflates a layout with an edit field and a clear button, and passes queries to
 * a registered SearchListener. Queries reach the listener in two ways: each text change made while
 * the field has focus sends the trimmed text, and the keyboard's search action sends the raw text.
 * The clear button shows only while the field holds text. The hint can be rebuilt from Search's
 * current state. setEditMessageHint clears focus before emptying the field, so the hasFocus check
 * in afterTextChangedEx skips a search for that change.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.search.Search;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.base.BaseCategory;
import com.brilarix.notes.notebook.utils.DPUtils;
import com.brilarix.notes.notebook.utils.SoftInputHelper;

public class SearchNoteView extends LinearLayout implements View.OnClickListener {

    public EditText mEditSearchView;
    public View mClearView;
    public SearchListener searchListener;

    public SearchNoteView(Context context) {
        this(context, null);
    }

    public SearchNoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchNoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this bar. initView must
        // run before initAction, because initAction sets listeners on the views that initView
        // finds.
        initView(LayoutInflater.from(context).inflate(R.layout.include_search_note, this));
        initAction();
    }

    public final void initView(View view) {
        mEditSearchView = view.findViewById(R.id.edt_message);
        mClearView = view.findViewById(R.id.ivRight);
    }

    public final void initAction() {
        // A tap anywhere on the bar, not only on the field, focuses the field and raises the
        // keyboard.
        setOnClickListener(view -> requestEditFocus());
        mClearView.setOnClickListener(this);
        mEditSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                beforeTextChangedEx(charSequence, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                onTextChangedEx(charSequence, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                afterTextChangedEx(editable);
            }
        });
        mEditSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, but only the search action sends a
                // query. Returning false keeps the default handling of the action.
                SoftInputHelper.hideSoftInput(mEditSearchView);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This text is not trimmed, unlike the text sent from afterTextChangedEx.
                    String searchQuery = textView.getText().toString();
                    searchAction(searchQuery);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivRight) {
            clearTxtAction();
        }
    }

    public final void clearTxtAction() {
        // Focus is requested before the text is emptied, so the change passes the hasFocus check
        // in afterTextChangedEx and the listener receives an empty query.
        mEditSearchView.requestFocus();
        mEditSearchView.setText("");
        mClearView.setVisibility(View.GONE);
    }

    public final void beforeTextChangedEx(CharSequence charSequence, int start, int count, int after) {

    }

    public final void onTextChangedEx(CharSequence charSequence, int start, int before, int count) {

    }

    public final void afterTextChangedEx(Editable editable) {
        // For example, "ab" shows the clear button and "" hides it. "  " shows it too, yet the
        // query sent is "" after trimming.
        int visibility = editable.toString().isEmpty() ? View.GONE : View.VISIBLE;
        mClearView.setVisibility(visibility);
        // Only changes made while the field is focused trigger a search, so text set
        // programmatically on an unfocused field sends nothing.
        if (mEditSearchView.hasFocus()) {
            searchAction(editable.toString().trim());
            mEditSearchView.requestFocus();
        }
    }

    public final void searchAction(String query) {
        // With no listener set, the query is dropped.
        if (searchListener != null)
            searchListener.searchAction(query);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The focus listener goes to the edit field, not to the bar. The null check skips calls
        // made before initView has found the field.
        if (mEditSearchView != null)
            mEditSearchView.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setSearchLayoutWidth(int width) {
        // LayoutParams here is LinearLayout.LayoutParams. The width argument is in dp and is
        // converted to px. If no params exist yet, new ones with wrap-content height are created.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(DPUtils.dipToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = DPUtils.dipToPx(width);
        }
        setLayoutParams(layoutParams);
    }

    public void requestEditFocus() {
        mEditSearchView.requestFocus();
        SoftInputHelper.showSoftInput(mEditSearchView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The field takes focus and the keyboard opens as soon as the bar is attached.
        requestEditFocus();
    }

    public void setEditMessageHint(String msg, boolean buildHint) {
        // When buildHint is true, msg is ignored and replaced by the template filled with the
        // current scope's name.
        if (buildHint) {
            String hint = buildEditMessageHint();
            msg = String.format(getResources().getString(R.string.hint_search_template), hint);
        }
        mEditSearchView.clearFocus();
        mEditSearchView.setHint(msg);
        mEditSearchView.setText("");
    }

    public void bindEditMessageHint() {
        SoftInputHelper.hideSoftInput(mEditSearchView);
        // msg is passed as null because buildHint set to true replaces it.
        setEditMessageHint(null, true);
    }

    public final String buildEditMessageHint() {
        String hint = "";
        // State codes 0 to 4 each map to a scope name. Any other value, or a null category or
        // label, leaves the hint empty.
        switch (Search.getCurrentSearchState()) {
            case 0:
                hint = getResources().getString(R.string.cpb_all);
                break;
            case 1:
                hint = getResources().getString(R.string.mg_reminders);
                break;
            case 2:
                hint = getResources().getString(R.string.mg_checklists);
                break;
            case 3:
                BaseCategory category = Search.getCategory();
                hint = category != null ? category.getName() : "";
                break;
            case 4:
                Label label = Search.getLabel();
                hint = label != null ? label.getName() : "";
                break;
        }
        return hint;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public interface SearchListener {
        void searchAction(String query);
    }
}
