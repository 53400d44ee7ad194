/*
 * Shows one Label as a tag: the layout inflates its content into itself, shows the label's name in
 * a title, and lets callers change the background and text colour. The registered label is kept so
 * callers can read it back.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Label;

public class LabelTagLayout extends LinearLayout {
    public LinearLayout mWrapLayout;
    public TextView mTitle;
    public Label mLabel;

    public LabelTagLayout(Context context) {
        this(context,null);
    }

    public LabelTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LabelTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the content here; init must run before any setter,
        // because they all use the views it looks up.
        init(LayoutInflater.from(context).inflate(R.layout.label_tag_layout,this));
    }

    public final void init(View view){
        mTitle=view.findViewById(R.id.title);
        mWrapLayout=view.findViewById(R.id.wrap_layout);
    }

    /**
     * The label must not be null, because its name is read at once.
     */
    public void registerLabel(Label label){
        mLabel=label;
        setTxt(mLabel.getName());
    }

    private void setTxt(String title){
        mTitle.setText(title);
    }

    /**
     * Gives an empty string rather than null when no label has been registered.
     */
    public String getTxt(){
        return mLabel==null?"":mLabel.getName();
    }

    public Label getRegisterLabel(){
        return mLabel;
    }

    public void setBgResource(int bgRes){
        mWrapLayout.setBackgroundResource(bgRes);
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved through the resources first.
     */
    public void setTextColor(int colorRes){
        mTitle.setTextColor(getResources().getColor(colorRes));
    }
}
