/*
 * Loads all labels in the background and finds which ones the selected notes already carry. It
 * then builds one clickable tag view per label in the fragment's flex layout. Two lists are kept
 * in step: mPreSelectedLabels holds label positions, and mSelectedLabels holds the Label objects
 * and drives the count shown on screen. Both the background step and the UI step first check that
 * the weakly held fragment is still usable.
 */
package com.brilarix.notes.notebook.async.tag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.brilarix.notes.notebook.Fragment.SelectTagFragment;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.LabelTagLayout;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SelectTagTask extends AsyncTask<Void,Void,List<Label>> implements View.OnClickListener{

    public WeakReference<SelectTagFragment> mFragmentWeakReference;

    public List<Note> mSelectedNote;
    public List<Label> mSelectedLabels;
    public List<Integer> mPreSelectedLabels;
    public FlexboxLayout mFlexboxLayout;
    public TextView mSelectCount;

    public SelectTagTask(SelectTagFragment fragment, List<Note> selectedNote,
                         List<Label> selectedLabels,String keyword){
        mFragmentWeakReference = new WeakReference<>(fragment);
        mSelectedNote = selectedNote;
        // The caller's list is kept by reference, not copied, so selections made here change the
        // caller's list.
        mSelectedLabels = selectedLabels;

        // The views are looked up here, so the fragment must already have its view when the task
        // is built.
        View view = fragment.getView();

        mFlexboxLayout = view.findViewById(R.id.labels);
        mSelectCount = view.findViewById(R.id.select_tag_number);
    }

    /**
     * True only while the fragment exists and is added, and its activity exists and is not
     * finishing.
     */
    public final boolean isAlive(){
        return mFragmentWeakReference.get() != null
                && mFragmentWeakReference.get().isAdded()
                && mFragmentWeakReference.get().getActivity() != null && !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    @Override
    public List<Label> doInBackground(Void... params) {
        if(!isAlive())
            return Collections.emptyList();

        List<Label> labels = LabelsHelper.getLabels();

        // With no labels, mPreSelectedLabels stays unset; onPostExecute then shows the empty state
        // and creates no clickable views.
        if(labels.isEmpty())
            return Collections.emptyList();

        mPreSelectedLabels = LabelsHelper.getPreselectedTagsArray(mSelectedNote,labels);

        return labels;
    }

    @Override
    public void onPostExecute(List<Label> labels){
        super.onPostExecute(labels);

        if(!isAlive()){
            return;
        }

        if(labels.isEmpty()){
            mFragmentWeakReference.get().emptyLabel();
        }else{
            int count = labels.size();

            for(int i = 0;i < count;i ++){
                // 把数据绑定到视图上，保存索引，以便后续处理时能快速找到对应的控件
                LabelTagLayout tagLayout = new LabelTagLayout(mFragmentWeakReference.get().getContext());
                // The tag holds the label's position, the same index that mPreSelectedLabels
                // stores.
                tagLayout.setTag(i);
                tagLayout.registerLabel(labels.get(i));
                tagLayout.setBgResource(R.drawable.selector_bg_op_10);
                tagLayout.setOnClickListener(this);
                selectLabel(tagLayout,mPreSelectedLabels.contains(i));

                mFlexboxLayout.addView(tagLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(!(v instanceof LabelTagLayout))
            return;

        toggleLabelItem((LabelTagLayout)v);
    }

    public final void toggleLabelItem(LabelTagLayout tagLayout){
        // Kept boxed so that remove deletes this value rather than the element at that position:
        // with [0,2] and index 2, remove leaves [0], while an int 2 would be out of range.
        Integer index = (Integer) tagLayout.getTag();
        boolean isSelected = mPreSelectedLabels.contains(index);
        if(isSelected)
            mPreSelectedLabels.remove(index);
        else
            mPreSelectedLabels.add(index);

        selectLabel(tagLayout,!isSelected);
    }

    public final void selectLabel(LabelTagLayout tagLayout,boolean checked){
        tagLayout.setSelected(checked);
        tagLayout.setTextColor(checked ? R.color.black : R.color.secondary_text);

        Label label = tagLayout.getRegisterLabel();

        if(checked){
            // Guards against duplicates, since the caller's list may already hold preselected
            // labels.
            if(!mSelectedLabels.contains(label))
                mSelectedLabels.add(label);
        }else
            mSelectedLabels.remove(label);

        mSelectCount.setText(String.valueOf(mSelectedLabels.size()));
    }
}
