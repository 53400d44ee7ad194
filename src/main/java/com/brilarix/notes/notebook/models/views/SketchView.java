/*
 * A freehand drawing surface that records each touch stroke as a Path paired with a copy of the
 * current Paint. Finished strokes live in paths and undone ones in undonePaths, which gives undo
 * and redo. onDraw replays every stroke and also tints the bound undo, redo and save icons, so
 * bindView must be called before the first draw. setPaint must be called before the first touch,
 * because each stroke copies mPaint. getBitmap renders the same strokes off-screen.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilarix.notes.notebook.R;

import java.util.ArrayList;

public class SketchView extends View implements View.OnTouchListener {

    public float mX, mY;

    public Paint mPaint;

    public Bitmap bitmap;

    public ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();

    public ArrayList<Pair<Path, Paint>> undonePaths = new ArrayList<>();

    public Path mPath;

    public ImageView mUndoView, mRedoView, mSaveView;
    public int width, height;

    public SketchView(Context context) {
        this(context, null);
    }

    public SketchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SketchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.WHITE);
        this.setOnTouchListener(this);
    }

    public void bindView(ImageView mUndoView, ImageView mRedoView, ImageView mSaveView) {
        this.mUndoView = mUndoView;
        this.mRedoView = mRedoView;
        this.mSaveView = mSaveView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as they are, whatever the mode. These width and height values
        // also size the bitmap in getBitmap.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The undo icon copies the save icon's filter, since both depend on whether any stroke
        // exists.
        mSaveView.setColorFilter(allowSave() ? Color.BLACK : getResources().getColor(R.color.bg_disable));
        mUndoView.setColorFilter(mSaveView.getColorFilter());
        mRedoView.setColorFilter(allowRedo() ? Color.BLACK : getResources().getColor(R.color.bg_disable));

        for (Pair<Path, Paint> pair : paths) {
            canvas.drawPath(pair.first, pair.second);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        setAlpha(1f);
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // getAction is not masked, so pointer-down and pointer-up events of a second finger match
        // no case. Only the first pointer's coordinates are used.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
        }
        // Returning true consumes the down event, so the later move and up events are delivered
        // here.
        return true;
    }

    public final void touchStart(float x, float y) {
        // Starting a new stroke discards the redo history.
        undonePaths.clear();
        mPath = new Path();
        // Copying the paint means a later setPaint leaves earlier strokes unchanged.
        Paint paint = new Paint(mPaint);
        paths.add(new Pair<>(mPath, paint));

        mPath.moveTo(x, y);
        // A one-pixel segment makes a tap with no movement still draw a dot.
        mPath.lineTo(x + 1, y);
        mX = x + 1;
        mY = y;
    }

    public final void touchMove(float x, float y) {
        // The previous point is the control point and the midpoint is the end. For example, a last
        // point of (10,10) and a touch at (20,30) curve to (15,20), which smooths the line.
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // The newest stroke moves onto the redo stack.
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    public void erase() {
        // Both lists are cleared, so an erase cannot be undone or redone.
        paths.clear();
        undonePaths.clear();
        invalidate();
    }

    /**
     * Returns null when there are no strokes. The bitmap is created once at the measured size and
     * reused by later calls, cleared to white each time so it holds only the current strokes.
     */
    public Bitmap getBitmap() {
        if (paths.isEmpty())
            return null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        for (Pair<Path, Paint> pair : paths) {
            canvas.drawPath(pair.first, pair.second);
        }
        return bitmap;
    }

    public final boolean allowRedo() {
        // Drives the redo icon's tint in onDraw.
        return !undonePaths.isEmpty();
    }

    public final boolean allowSave() {
        return !paths.isEmpty();
    }
}
