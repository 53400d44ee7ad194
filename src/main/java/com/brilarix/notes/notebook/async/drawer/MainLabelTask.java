/*
 * Builds the drawer's labels section. Labels are read from the database on a worker thread and
 * filtered to those visible in navigation. The main-thread step fills the header count, the
 * adapter and the handlers. An empty label table hides both header and list. A tap switches
 * navigation to that label and records the selection in the adapter, and a long press offers to
 * delete the label. Both steps stop once the fragment is detached or its activity is finishing.
 */
package com.brilarix.notes.notebook.async.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.ManagerActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedEvent;
import com.brilarix.notes.notebook.async.label.DeleteLabelTask;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.adapter.LabelDrawerAdapter;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.views.NonScrollableListView;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.LabelsHelper;
import com.brilarix.notes.notebook.utils.Navigation;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class MainLabelTask extends AsyncTask<Void, Void, List<Label>> {

    public MainActivity mActivity;

    /**
     * The fragment is held weakly, and isAlive checks it before both the load and the UI update.
     */
    public final WeakReference<Fragment> mFragmentWeakReference;

    public NonScrollableListView mNonScrollableListView;

    public LinearLayout mLabelHint;

    public boolean mDbDataEmpty;

    /**
     * fragment.getView() must be non-null here, so the task has to be created after the fragment's
     * view is built.
     */
    public MainLabelTask(Fragment fragment) {
        mActivity = (MainActivity) fragment.getActivity();
        mFragmentWeakReference = new WeakReference<>(fragment);
        View view = fragment.getView();
        mLabelHint = view.findViewById(R.id.label_hint);
        mNonScrollableListView = view.findViewById(R.id.labels_list_view);
    }

    public final boolean isAlive() {
        return mFragmentWeakReference.get() != null && mFragmentWeakReference.get().isAdded()
                && mFragmentWeakReference.get().getActivity() != null && !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    @Override
    public List<Label> doInBackground(Void... voids) {
        // fragment no longer attached to an activity: load nothing
        if (!isAlive()) {
            return Collections.emptyList();
        }

        List<Label> labels = DbHelper.getInstance().getLabels();
        // This flag is taken from the full list before filtering, so it reflects whether any label
        // exists at all.
        mDbDataEmpty = labels.isEmpty();
        List<Label> calculatedList = new ArrayList<>();
        for (Label label : labels) {
            if (label.isNavigationVisible()) {
                calculatedList.add(label);
            }
        }
        return calculatedList;
    }

    @Override
    public void onPostExecute(List<Label> labels) {
        if (!isAlive()) {
            return;
        }

        // With no labels stored, header and list are both hidden and no handlers are attached. If
        // labels exist but none is visible, the header shows (0) over an empty list.
        if (labels.isEmpty() && mDbDataEmpty) {
            mLabelHint.setVisibility(View.GONE);
            mNonScrollableListView.setVisibility(View.GONE);
            return;
        } else {
            mLabelHint.setVisibility(View.VISIBLE);
            mNonScrollableListView.setVisibility(View.VISIBLE);
        }
        TextView hintName = this.mLabelHint.findViewById(R.id.list_hint_text_name);
        TextView hintCount = this.mLabelHint.findViewById(R.id.list_hint_text_count);
        ImageView showAllImage = this.mLabelHint.findViewById(R.id.list_hint_image_manage);
        hintName.setText(R.string.labels);
        hintCount.setText("(" + labels.size() + ")");
        showAllImage.setOnClickListener(v -> {
            if (!AdHelper.getInstance().showInterstitialAd(this::openManagerPageAd)) {
                openManagerPageAd();
            }
        });

        LabelDrawerAdapter adapter = new LabelDrawerAdapter(mActivity, labels);
        this.mNonScrollableListView.setAdapter(adapter);
        this.mNonScrollableListView.justifyListViewHeightBasedOnChildren();
        this.mNonScrollableListView.setOnItemClickListener((parent, view, position, id) -> {
            String labelName = ((Label) this.mNonScrollableListView.getItemAtPosition(position)).getName();
            // Navigation status 6 is keyed by the label's name rather than an id. Only an accepted
            // change updates the adapter's selected position, checks the row, sets the title and
            // posts the event.
            boolean result = Navigation.updateNavigation(6, labelName);
            if (result) {
                adapter.setSelectedPosition(position);
                this.mNonScrollableListView.setItemChecked(position, true);
                Navigation.updateNavigationTitle(labelName);
                EventBus.getDefault().post(new NavigationUpdatedEvent());
            }
        });
        this.mNonScrollableListView.setOnItemLongClickListener((parent, view, position, id) -> {
            Label label = adapter.getItem(position);
            LabelsHelper.dialogDeleteLabel(mActivity, label, new DialogUtil.SystemDialogClick() {
                @Override
                public void neutralButton(DialogInterface dialog, int which) {
                    // Tells the delete task whether the label being deleted is the selected one.
                    // For example, deleting row 2 while row 2 is selected passes true.
                    boolean needUpdate = adapter.getSelectedPosition() == position;
                    // The deletion runs on the thread pool executor, so it does not wait behind
                    // other AsyncTasks on the default serial executor.
                    new DeleteLabelTask(needUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, label);
                }

                @Override
                public void negativeButton(DialogInterface dialog, int which) {

                }
            });
            // Consuming the long press keeps a click from firing as the dialog opens.
            return true;
        });
    }

    public final void openManagerPageAd() {
        Intent intent = new Intent(mActivity, ManagerActivity.class);
        // Action 1 marks the label entry point for ManagerActivity.
        intent.putExtra("action", 1);
        mActivity.startActivity(intent);
    }

}
