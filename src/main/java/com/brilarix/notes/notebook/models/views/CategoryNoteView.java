/*
 * Shows a note's category as a rounded, coloured label inflated from a layout. registerCategory
 * fills the label from a Category, or hides the view when given null. showDefaultPreview shows a
 * gray "uncategorized" label instead and leaves the stored Category unchanged.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.utils.DPUtils;

public class CategoryNoteView extends LinearLayout {
    public TextView mCategoryTxt;
    public GradientDrawable mDrawable;
    public Category mCategory;

    public CategoryNoteView(Context context) {
        this(context, null);
    }

    public CategoryNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views inside this LinearLayout, so
        // initView finds the text view there.
        initView(LayoutInflater.from(context).inflate(R.layout.layout_category_view, this));
    }

    public final void initView(View v) {
        mCategoryTxt = v.findViewById(R.id.txt_category);
        mDrawable = new GradientDrawable();
        // One GradientDrawable stays as the background, so later colour changes only recolour it
        // and keep the 12dp corners.
        mDrawable.setCornerRadius(DPUtils.dipToPx(12f));
        setBackground(mDrawable);
    }


    public void registerCategory(Category category) {
        // A null category hides the view and keeps any previously registered mCategory.
        if (category == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        this.mCategory = category;
        setBgColor(mCategory.getColor());
        setCategoryTxt(mCategory.getName());
    }

    public void showDefaultPreview() {
        setVisibility(View.VISIBLE);
        mDrawable.setColor(NoteApplication.getAppContext().getResources().getColor(R.color.gray_5));
        mCategoryTxt.setText(R.string.uncategorized);
    }

    public Category getCategory() {
        return mCategory;
    }

    private void setBgColor(String bgColor) {
        // The colour must be a decimal ARGB integer string, not a hex string such as "#RRGGBB". A
        // non-numeric value throws NumberFormatException.
        mDrawable.setColor(Integer.parseInt(bgColor));
    }

    private void setCategoryTxt(String name) {
        mCategoryTxt.setText(name);
    }

    public void setCategoryTxtSize(int size) {
        mCategoryTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
