/*
 * Drawing screen where the user draws on a SketchView with one of five pens, each picked by a
 * toolbar icon, and the result is saved as a PNG for the caller. onCreate finds the views, wires
 * the clicks, builds the pens, binds the undo, redo and save icons to the SketchView, and selects
 * the roller pen. Choosing a pen shifts the other icons and opens or updates a SketchColorFragment
 * kept under the tag "fragment_color_select". Tapping the pen that is already selected toggles
 * that fragment's visibility. mShowColorSelectFragmentFlag and mResetActivity carry this state
 * from one call to the next.
 */
package com.brilarix.notes.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilarix.notes.notebook.Fragment.SketchColorFragment;
import com.brilarix.notes.notebook.models.views.SketchView;
import com.brilarix.notes.notebook.utils.DPUtils;
import com.brilarix.notes.notebook.utils.StatusBarUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SketchActivity extends BaseActivity implements View.OnClickListener {

    public Paint mRollerPen;
    public Paint mMarkPen;
    public Paint mPencilPen;
    public Paint mBrushPen;
    public Paint mEraserPen;
    public boolean mShowColorSelectFragmentFlag = false;
    public FragmentManager mFragmentManager;

    /**
     * True when the activity is rebuilt from saved state; the next switchToColorSelect then
     * replaces the restored color fragment with a new one and resets this flag.
     */
    public boolean mResetActivity;
    public ViewGroup mSketchHintLay;
    public SketchView mSketchView;
    /**
     * Indexes 0 to 4 are roller, mark, pencil, brush and eraser, matching modes 1 to 5 in onClick
     * and getPaintByType.
     */
    public ImageView[] mPaintViews;
    public ImageView mUndoView;
    public ImageView mForwardView;
    public ImageView mSaveView;
    public ImageView mBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mResetActivity = savedInstanceState.getBoolean("RESET", false);
        }
        setContentView(R.layout.activity_sketch_note);
        StatusBarUtils.setTransParentStatus(getWindow(), android.R.color.white);
        initView();
        initAction();
        initPaint();
        // The paint call below sets this pen again and also opens the color fragment for mode 1.
        mSketchView.setPaint(mRollerPen);
        mSketchView.bindView(mUndoView,mForwardView,mSaveView);
        paint(1, mRollerPen, mPaintViews[0]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // an activity has been reset, eg screen orientation change
        outState.putBoolean("RESET", true);
    }

    public final void initView() {
        mSketchHintLay = findViewById(R.id.sketch_hint_view);
        mSketchView = findViewById(R.id.sketch_view);
        mPaintViews = new ImageView[5];
        mPaintViews[0] = findViewById(R.id.paint_roller_view);
        mPaintViews[1] = findViewById(R.id.paint_mark_view);
        mPaintViews[2] = findViewById(R.id.paint_pencil_view);
        mPaintViews[3] = findViewById(R.id.paint_paintbrush_view);
        mPaintViews[4] = findViewById(R.id.paint_erase_view);
        mBackView = findViewById(R.id.back);
        mBackView.setColorFilter(Color.BLACK);
        mUndoView = findViewById(R.id.undo);
        mForwardView = findViewById(R.id.forward);
        mSaveView = findViewById(R.id.sketch_note_save_view);
    }

    public final void initAction() {
        mPaintViews[0].setOnClickListener(this);
        mPaintViews[1].setOnClickListener(this);
        mPaintViews[2].setOnClickListener(this);
        mPaintViews[3].setOnClickListener(this);
        mPaintViews[4].setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mUndoView.setOnClickListener(this);
        mForwardView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
    }

    public final void initPaint() {
        mRollerPen = initDefaultPen();
        mRollerPen.setStrokeWidth(DPUtils.dipToPx(3));

        mMarkPen = initDefaultPen();
        // Math.round(89.25f) is 89 of 255, so the marker is about 35% opaque.
        mMarkPen.setAlpha(Math.round(89.25f));
        mMarkPen.setStrokeWidth(DPUtils.dipToPx(20));

        mPencilPen = initDefaultPen();
        mPencilPen.setStrokeWidth(DPUtils.dipToPx(3));
        // An alpha of 204 of 255 is 80% opaque. DiscretePathEffect(2, 6) cuts the path into
        // segments of length 2, each offset by up to 6, which gives a rough line.
        mPencilPen.setAlpha(Math.round(204f));
        mPencilPen.setPathEffect(new DiscretePathEffect(2, 6));

        mBrushPen = initDefaultPen();
        mBrushPen.setStrokeWidth(DPUtils.dipToPx(20));
        // 0xff is fully opaque, so at the same 20dp width the brush differs from the mark pen only
        // in alpha.
        mBrushPen.setAlpha(0xff);

        mEraserPen = initDefaultPen();
        // The eraser paints over strokes in white; it does not clear pixels.
        mEraserPen.setColor(Color.WHITE);
        mEraserPen.setStrokeWidth(DPUtils.dipToPx(20));
    }

    /**
     * Every pen starts from these settings. Round joins and caps smooth corners and stroke ends,
     * and width, alpha and effects are set afterwards per pen.
     */
    public final Paint initDefaultPen() {
        Paint pen = new Paint();
        pen.setAntiAlias(true);
        pen.setDither(true);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeJoin(Paint.Join.ROUND);
        pen.setStrokeCap(Paint.Cap.ROUND);
        return pen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paint_roller_view:
                paint(1, mRollerPen, v);
                break;
            case R.id.paint_mark_view:
                paint(2, mMarkPen, v);
                break;
            case R.id.paint_pencil_view:
                paint(3, mPencilPen, v);
                break;
            case R.id.paint_paintbrush_view:
                paint(4, mBrushPen, v);
                break;
            case R.id.paint_erase_view:
                paint(5, mEraserPen, v);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.undo:
                if (mSketchView != null) {
                    mSketchView.undo();
                }
                break;
            case R.id.forward:
                if (mSketchView != null) {
                    mSketchView.redo();
                }
                break;
            case R.id.sketch_note_save_view:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Example: with the roller selected, tapping the mark icon shifts every other icon, lifts the
     * mark icon to 0 and switches to mode 2. Tapping the mark icon again while the color fragment
     * shows hides the fragment instead.
     */
    public void paint(int mode, Paint pen, View view) {
        boolean paintModeChange = true;
        float selectY = 0f;

        // A translationY of 0 marks the selected icon; selection is tracked only through the
        // icons' translation.
        if (view.getTranslationY() != selectY) {
            for (int i = 0; i < mPaintViews.length; i++) {
                if (mPaintViews[i] != view)
                    mPaintViews[i].setTranslationY(getResources().getDimension(R.dimen.max_toolbar_elevation));
            }
            view.setTranslationY(selectY);
        } else {
            if (mShowColorSelectFragmentFlag) {
                paintModeChange = false;
            }
        }
        if (!paintModeChange) {
            hideColorSelect();
        } else {
            switchToColorSelect(mode, pen);
        }
    }

    public final FragmentManager getFragmentManagerInstance() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    public final void switchToColorSelect(int mode, Paint pen) {
        // Modes of zero or less return before the pen changes or the flag is set.
        if (mode <= 0) return;
        mSketchView.setPaint(pen);
        FragmentTransaction ft = getFragmentManagerInstance().beginTransaction();
        // Found by tag, so the same fragment instance is reused across pen changes, and the
        // FragmentManager restores it after recreation.
        final Fragment fragment = getFragmentManagerInstance().findFragmentByTag("fragment_color_select");
        if (fragment == null) {
            ft.add(2131296781, SketchColorFragment.newInstance(mode), "fragment_color_select");
            ft.commit();
        } else {
            // After recreation the restored fragment is removed and a fresh one is added for the
            // current mode, and this happens only once.
            if (mResetActivity) {
                ft.remove(fragment);
                ft.add(2131296781, SketchColorFragment.newInstance(mode), "fragment_color_select");
                ft.commit();
                mResetActivity = false;
            } else {
                // show is committed only when the fragment is hidden. In both cases the fragment
                // then receives the mode and its pen from getPaintByType.
                if (!mShowColorSelectFragmentFlag) {
                    ft.show(fragment);
                    ft.commit();
                }
                ((SketchColorFragment) fragment).switchToColorSelect(mode, getPaintByType(mode));
            }
        }
        mShowColorSelectFragmentFlag = true;
    }

    /**
     * Returns without changing the flag if the color fragment was never added.
     */
    public final void hideColorSelect() {
        final Fragment fragment = getFragmentManagerInstance().findFragmentByTag("fragment_color_select");
        if (fragment == null) return;
        FragmentTransaction ft = getFragmentManagerInstance().beginTransaction();
        ft.hide(fragment);
        ft.commit();
        mShowColorSelectFragmentFlag = false;
    }

    public void erase() {
        if (mSketchView != null) {
            mSketchView.erase();
        }
    }

    /**
     * Writes the sketch as a PNG to the caller's EXTRA_OUTPUT location. Only when the file exists
     * does it return RESULT_OK with the Uri under "attachment_sketch_uri" and finish. If anything
     * throws, the screen stays open with no result set and says storage is not available.
     */
    public void save() {
        Bitmap bitmap = mSketchView.getBitmap();
        if (bitmap != null) {
            try {
                Bundle extras = getIntent().getExtras();
                // Needs EXTRA_OUTPUT in the starting intent's extras; a missing bundle or Uri
                // throws here and ends in the catch below.
                Uri output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                File file = new File(output.getPath());
                FileOutputStream stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.close();
                if (file.exists()) {
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("attachment_sketch_uri", output);

                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.memory_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps modes 1 to 5 to their pens; any other value returns null.
     */
    public Paint getPaintByType(int type) {
        Paint paint = null;
        switch (type) {
            case 1:
                paint = mRollerPen;
                break;
            case 2:
                paint = mMarkPen;
                break;
            case 3:
                paint = mPencilPen;
                break;
            case 4:
                paint = mBrushPen;
                break;
            case 5:
                paint = mEraserPen;
                break;
        }
        return paint;
    }
}
