/*
 * Shows the brush settings panel for one pen type and writes the user's choices straight into that
 * type's Paint, which SketchActivity supplies. The type comes from the fragment arguments, and
 * init() reads it in onCreate and again on configuration changes. onCreateView binds the five
 * panels, sets the seek bar ranges, loads the current Paint into the controls and then attaches
 * listeners. After that, colour-list taps and seek bar drags change mPaint directly.
 * switchToColorSelect can be called later to retarget the same views at another type and Paint.
 */
package com.brilarix.notes.notebook.Fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SketchActivity;
import com.brilarix.notes.notebook.models.adapter.SketchColorAdapter;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.SelectColorRoundView;
import com.brilarix.notes.notebook.utils.DPUtils;
import com.brilarix.notes.notebook.utils.DialogUtil;

/**
 * Each seek bar's progress is an offset: the stroke width equals progress plus that type's *_MIN.
 * Every progress read adds it back, and every progress write subtracts it.
 */
public class SketchColorFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public SeekBar mRollerSeekBar;
    public RecyclerView mRollerRecyclerView;
    public SelectColorRoundView mRollerRoundView;
    public SeekBar mMarkSeekBar;
    public RecyclerView mMarkRecyclerView;
    public SelectColorRoundView mMarkRoundView;
    public SeekBar mPencilSeekBar;
    public RecyclerView mPencilRecyclerView;
    public SelectColorRoundView mPencilRoundView;
    public SeekBar mCustomSizeSeekBar;
    public SeekBar mCustomAlphaSeekBar;
    public RecyclerView mCustomRecyclerView;
    public SelectColorRoundView mCustomRoundView;
    public SeekBar mEraserSeekBar;
    public ImageView mEraserAllView;
    public TextView mRollerSeekBarSize;
    public TextView mMarkSeekBarSize;
    public TextView mPencilSeekBarSize;
    public TextView mCustomSeekBarSize;
    public TextView mCustomAlphaSeekBarSize;

    public ViewGroup mSketchRollerLay;
    public ViewGroup mSketchMarkLay;
    public ViewGroup mSketchPencilLay;
    public ViewGroup mSketchCustomLay;
    public ViewGroup mSketchEraserLay;

    public SketchActivity mActivity;

    /**
     * 1 to 5 select the roller, mark, pencil, custom and eraser panels; any other value shows no
     * panel.
     */
    public int mPenType;
    /**
     * Shared with SketchActivity, so every change made here takes effect in the activity's drawing
     * at once.
     */
    public Paint mPaint;

    /**
     * Pixel bounds set by initProgressSize. The *_MIN values are the offsets, and the *_MAX values
     * are used as seek bar maximums.
     */
    public int ROLLER_MIN;
    public int ROLLER_MAX;
    public int MARK_MIN;
    public int MARK_MAX;
    public int PENCIL_MIN;
    public int PENCIL_MAX;
    public int CUSTOM_MIN;
    public int CUSTOM_MAX;
    public int ERASER_MIN;
    public int ERASER_MAX;

    public static SketchColorFragment newInstance(int type) {
        SketchColorFragment fragment = new SketchColorFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
    }

    /**
     * Without arguments the pen type is unknown, so the fragment asks the activity to go back and
     * skips the size setup.
     */
    public final void init() {
        mActivity = (SketchActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle == null) {
            mActivity.onBackPressed();
            return;
        }
        mPenType = bundle.getInt("type");
        initProgressSize();
    }

    /**
     * Where the max has MIN subtracted, the bar covers exactly MIN up to the named size. For
     * example, if dipToPx gives 1 for 0.5 and 10 for 5.0, the roller bar runs 0..9 and gives
     * widths 1..10.
     */
    public final void initProgressSize() {
        ROLLER_MIN = DPUtils.dipToPx(0.5f);
        ROLLER_MAX = DPUtils.dipToPx(5.0f) - ROLLER_MIN;
        MARK_MIN = DPUtils.dipToPx(5.0f);
        MARK_MAX = DPUtils.dipToPx(20.0f);
        PENCIL_MIN = ROLLER_MIN;
        PENCIL_MAX = MARK_MIN;
        CUSTOM_MIN = ROLLER_MIN;
        CUSTOM_MAX = DPUtils.dipToPx(100.0f);
        ERASER_MIN = MARK_MIN;
        ERASER_MAX = DPUtils.dipToPx(30.0f) - ERASER_MIN;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Paint must be fetched before switchToColorSelect, which reads its width, colour and
        // alpha.
        mPaint = mActivity.getPaintByType(mPenType);
        View v = initView(inflater, container);
        // Maximums must be set before switchToColorSelect calls setProgress, because SeekBar
        // clamps progress to its current max.
        initSeekBar();
        switchToColorSelect(mPenType, mPaint);

        // The eraser panel has no colour list, so only four lists are set up.
        initListView(mRollerRecyclerView);
        initListView(mMarkRecyclerView);
        initListView(mPencilRecyclerView);
        initListView(mCustomRecyclerView);

        initAction();
        return v;
    }

    public final View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.layout_sketch_color, container, false);
        mSketchRollerLay = v.findViewById(R.id.ll_sketch_roller);
        mSketchMarkLay = v.findViewById(R.id.ll_sketch_mark);
        mSketchPencilLay = v.findViewById(R.id.ll_sketch_pencil);
        mSketchCustomLay = v.findViewById(R.id.ll_sketch_custom);
        mSketchEraserLay = v.findViewById(R.id.ll_sketch_eraser);

        mRollerSeekBar = mSketchRollerLay.findViewById(R.id.custom_seek);
        mMarkSeekBar = mSketchMarkLay.findViewById(R.id.custom_seek);
        mPencilSeekBar = mSketchPencilLay.findViewById(R.id.custom_seek);
        mCustomSizeSeekBar = mSketchCustomLay.findViewById(R.id.custom_size_seek);
        mCustomAlphaSeekBar = mSketchCustomLay.findViewById(R.id.custom_alpha_seek);
        mEraserSeekBar = mSketchEraserLay.findViewById(R.id.eraser_size_seek);

        mRollerRecyclerView = mSketchRollerLay.findViewById(R.id.rv_sketch_color_list);
        mMarkRecyclerView = mSketchMarkLay.findViewById(R.id.rv_sketch_color_list);
        mPencilRecyclerView = mSketchPencilLay.findViewById(R.id.rv_sketch_color_list);
        mCustomRecyclerView = mSketchCustomLay.findViewById(R.id.rv_sketch_color_list);

        mRollerRoundView = mSketchRollerLay.findViewById(R.id.custom_select_color);
        mMarkRoundView = mSketchMarkLay.findViewById(R.id.custom_select_color);
        mPencilRoundView = mSketchPencilLay.findViewById(R.id.custom_select_color);
        mCustomRoundView = mSketchCustomLay.findViewById(R.id.custom_size_select_color);

        mRollerSeekBarSize = mSketchRollerLay.findViewById(R.id.custom_seek_size);
        mMarkSeekBarSize = mSketchMarkLay.findViewById(R.id.custom_seek_size);
        mPencilSeekBarSize = mSketchPencilLay.findViewById(R.id.custom_seek_size);
        mCustomSeekBarSize = mSketchCustomLay.findViewById(R.id.custom_seek_size);
        mCustomAlphaSeekBarSize = mSketchCustomLay.findViewById(R.id.custom_alpha_seek_size);

        mEraserAllView = mSketchEraserLay.findViewById(R.id.iv_eraser_all);
        return v;
    }

    public final void initSeekBar() {
        mRollerSeekBar.setMax(ROLLER_MAX);
        mMarkSeekBar.setMax(MARK_MAX);
        mPencilSeekBar.setMax(PENCIL_MAX);
        mCustomSizeSeekBar.setMax(CUSTOM_MAX - CUSTOM_MIN);
        mCustomAlphaSeekBar.setMax(255);
        mEraserSeekBar.setMax(ERASER_MAX);
    }

    /**
     * Each list gets its own adapter over the mdcolor_500 array, shown horizontally with a divider
     * between items.
     */
    public final void initListView(RecyclerView listView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_color_sketch));
        listView.addItemDecoration(dividerItemDecoration);
        listView.setLayoutManager(layoutManager);
        SketchColorAdapter adapter = new SketchColorAdapter(getResources().getIntArray(R.array.mdcolor_500));
        listView.setAdapter(adapter);
        RecyclerViewItemClickSupport.addTo(listView).setOnItemClickListener(((recyclerView, position, v) -> {
            // Paint.setColor replaces the alpha too, so the old alpha is saved and restored. This
            // keeps the custom alpha slider's value when a new colour is picked.
            int color = adapter.getItem(position);
            int oldAlpha = mPaint.getAlpha();
            mPaint.setColor(color);
            mPaint.setAlpha(oldAlpha);

            // Only the preview for the current pen type is refreshed; type 5 has no list and no
            // preview.
            if (mPenType == 1) {
                mRollerRoundView.setColor(mPaint.getColor());
            } else if (mPenType == 2) {
                mMarkRoundView.setColor(mPaint.getColor());
            } else if (mPenType == 3) {
                mPencilRoundView.setColor(mPaint.getColor());
            } else if (mPenType == 4) {
                mCustomRoundView.setColor(mPaint.getColor());
            }
        }));
    }

    public final void initAction() {
        mRollerSeekBar.setOnSeekBarChangeListener(this);
        mMarkSeekBar.setOnSeekBarChangeListener(this);
        mPencilSeekBar.setOnSeekBarChangeListener(this);
        mCustomSizeSeekBar.setOnSeekBarChangeListener(this);
        mCustomAlphaSeekBar.setOnSeekBarChangeListener(this);
        mEraserSeekBar.setOnSeekBarChangeListener(this);
        mEraserAllView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eraser_all:
                // Confirming through the neutral callback clears the whole sketch via the
                // activity; the negative callback does nothing.
                DialogUtil.systemCustomDialog(mActivity, null,
                        getResources().getString(R.string.remove_all_views_tips),
                        null, getResources().getString(R.string.cancel),
                        getResources().getString(R.string.delete),
                        new DialogUtil.SystemDialogClick() {
                            @Override
                            public void neutralButton(DialogInterface dialog, int which) {
                                mActivity.erase();
                            }

                            @Override
                            public void negativeButton(DialogInterface dialog, int which) {
                            }
                        });
                break;
        }
    }

    /**
     * Can be called with a new type and Paint after the view exists, to retarget the same controls
     * without recreating the fragment.
     */
    public void switchToColorSelect(int type, Paint paint) {
        mPenType = type;
        // init() reads the type back from the arguments on a configuration change.
        getArguments().putInt("type", type);
        mPaint = paint;
        updateSketchViewByType(mPenType);

        // Programmatic setProgress calls reach onProgressChanged with fromUser false, which
        // returns early, so loading values here never rewrites the Paint. Each label is read back
        // from the clamped progress. For example, stroke width 12.6 rounds to 13, and with MIN 1
        // the progress is 12 and the label shows 13.
        switch (mPenType) {
            case 1:
                mRollerSeekBar.setProgress(Math.round(mPaint.getStrokeWidth()) - ROLLER_MIN);
                mRollerSeekBarSize.setText(String.valueOf(mRollerSeekBar.getProgress() + ROLLER_MIN));
                mRollerRoundView.setColor(mPaint.getColor());
                break;
            case 2:
                mMarkSeekBar.setProgress(Math.round(mPaint.getStrokeWidth()) - MARK_MIN);
                mMarkSeekBarSize.setText(String.valueOf(mMarkSeekBar.getProgress() + MARK_MIN));
                mMarkRoundView.setColor(mPaint.getColor());
                break;
            case 3:
                mPencilSeekBar.setProgress(Math.round(mPaint.getStrokeWidth()) - PENCIL_MIN);
                mPencilSeekBarSize.setText(String.valueOf(mPencilSeekBar.getProgress() + PENCIL_MIN));
                mPencilRoundView.setColor(mPaint.getColor());
                break;
            case 4:
                mCustomSizeSeekBar.setProgress(Math.round(mPaint.getStrokeWidth()) - CUSTOM_MIN);
                mCustomSeekBarSize.setText(String.valueOf(mCustomSizeSeekBar.getProgress() + CUSTOM_MIN));

                // The alpha thumb's opacity follows the paint alpha, so the thumb previews the
                // current transparency.
                mCustomAlphaSeekBar.getThumb().setAlpha(mPaint.getAlpha());
                mCustomAlphaSeekBar.setProgress(mPaint.getAlpha());
                mCustomAlphaSeekBarSize.setText(String.valueOf(mCustomAlphaSeekBar.getProgress()));
                mCustomRoundView.setColor(mPaint.getColor());
                break;
            case 5:
                // The eraser panel has no size label, so only the progress is set.
                mEraserSeekBar.setProgress(Math.round(mPaint.getStrokeWidth()) - ERASER_MIN);
                break;
        }
    }

    /**
     * Exactly one panel is visible for types 1 to 5, and every other panel is GONE.
     */
    public final void updateSketchViewByType(int type) {
        int rollerVisibility = View.GONE;
        int markVisibility = View.GONE;
        int pencilVisibility = View.GONE;
        int customVisibility = View.GONE;
        int eraserVisibility = View.GONE;

        switch (type) {
            case 1:
                rollerVisibility = View.VISIBLE;
                break;
            case 2:
                markVisibility = View.VISIBLE;
                break;
            case 3:
                pencilVisibility = View.VISIBLE;
                break;
            case 4:
                customVisibility = View.VISIBLE;
                break;
            case 5:
                eraserVisibility = View.VISIBLE;
                break;
        }

        mSketchRollerLay.setVisibility(rollerVisibility);
        mSketchMarkLay.setVisibility(markVisibility);
        mSketchPencilLay.setVisibility(pencilVisibility);
        mSketchCustomLay.setVisibility(customVisibility);
        mSketchEraserLay.setVisibility(eraserVisibility);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips the calls made by setProgress in switchToColorSelect.
        if (!fromUser) {
            return;
        }
        // Dispatch uses the pen type rather than the seek bar, which works because only the
        // current type's panel is visible and its bars are the only ones that can be dragged. For
        // example, eraser progress 5 with ERASER_MIN 10 sets a stroke width of 15.
        switch (mPenType) {
            case 1:
                progress += ROLLER_MIN;
                mRollerSeekBarSize.setText(String.valueOf(progress));
                break;
            case 2:
                progress += MARK_MIN;
                mMarkSeekBarSize.setText(String.valueOf(progress));
                break;
            case 3:
                progress += PENCIL_MIN;
                mPencilSeekBarSize.setText(String.valueOf(progress));
                break;
            case 4:
                // The custom panel has two bars. The alpha bar changes only the paint alpha
                // (0..255) and returns before the stroke width is touched.
                if (seekBar == mCustomAlphaSeekBar) {
                    seekBar.getThumb().setAlpha(progress);
                    mPaint.setAlpha(progress);
                    mCustomAlphaSeekBarSize.setText(String.valueOf(progress));
                    return;
                }
                progress += CUSTOM_MIN;
                mCustomSeekBarSize.setText(String.valueOf(progress));
                break;
            case 5:
                progress += ERASER_MIN;
                break;
        }
        mPaint.setStrokeWidth(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
