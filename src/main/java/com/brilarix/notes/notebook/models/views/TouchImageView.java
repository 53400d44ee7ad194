/*
 * Keeps the displayed picture as mFitted, mScale and a translation, and rebuilds the image matrix
 * from them in update after every gesture. Pinches go to zoomTo and drags to update, and both
 * clamp the result. reset restores the fitted state when the picture or the view size changes.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture starts fitted to the view and can be zoomed up to 4x by pinching or
 * to 2.5x by a double tap (which zooms back out too), and panned while zoomed. It reports
 * horizontal scrolling so a ViewPager only turns the page once the picture's edge is reached.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final Matrix mMatrix = new Matrix();
    /**
     * The picture's fitted rectangle in view pixels at scale 1; a point x on it is drawn at x *
     * mScale + mTransX.
     */
    private final RectF mFitted = new RectF();
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the picture with the finger.
                mTransX -= distanceX;
                mTransY -= distanceY;
                update();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While a pinch is in progress its events are kept from the gesture detector, so the
        // fingers don't also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        float left = mFitted.left * mScale + mTransX;
        float right = mFitted.right * mScale + mTransX;
        // The 1-pixel slack ignores rounding at the edge. For example, fitted 0..1000 at scale 1
        // with no translation gives left 0, which is not below -1, so scrolling in the negative
        // direction is refused and the ViewPager can take the swipe.
        return direction < 0 ? left < -1f : right > getWidth() + 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor, before the fields exist.
        if (mGestureDetector != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change discards any zoom, since mFitted was worked out for the old size.
        reset();
    }

    /**
     * Fits the picture inside the view, centred, at scale 1.
     */
    private void reset() {
        Drawable drawable = getDrawable();
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mFitted.set(view);
        } else {
            RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Matrix fit = new Matrix();
            // CENTER scales uniformly and centres. A 2000x1000 picture in a 1000x2000 view becomes
            // 1000x500 with its top at 750, so mFitted is (0, 750, 1000, 1250).
            fit.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER);
            fit.mapRect(mFitted, picture);
        }
        mScale = 1f;
        mTransX = 0;
        mTransY = 0;
        update();
    }

    /**
     * Scales between 1 and MAX_SCALE, keeping the picture point under the focus in place.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Solved so the focus point stays put. Going from scale 1, translation 0 and focus 500 to
        // 2.5 gives 500 - 500 * 2.5 = -750, and the point at 500 is drawn at 500 * 2.5 - 750 = 500
        // again.
        mTransX = focusX - (focusX - mTransX) * scale / mScale;
        mTransY = focusY - (focusY - mTransY) * scale / mScale;
        mScale = scale;
        update();
    }

    /**
     * Keeps the picture centred along an axis where it is smaller than the view, and its edges
     * outside the view where it is larger, then applies the matrix.
     */
    private void update() {
        mTransX = clamp(mTransX, mFitted.left, mFitted.right, getWidth());
        mTransY = clamp(mTransY, mFitted.top, mFitted.bottom, getHeight());
        Drawable drawable = getDrawable();
        mMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // FILL maps the picture exactly onto mFitted, which already has the picture's
            // proportions, before the zoom and pan are applied about the view origin.
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    mFitted, Matrix.ScaleToFit.FILL);
        }
        mMatrix.postScale(mScale, mScale);
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
    }

    private float clamp(float trans, float start, float end, int size) {
        float length = (end - start) * mScale;
        if (length <= size) {
            // Centres the picture, because the drawn start, start * mScale + trans, becomes (size
            // - length) / 2. For example, top 500, bottom 1500 and height 2000 at scale 2 give
            // length 2000 and translation -1000, which puts the top at 0.
            return (size - length) / 2 - start * mScale;
        }
        // Keeps the drawn start at or before 0 and the end at or past size. For example, fitted
        // 0..1000 in a 1000-pixel view at scale 4 bounds the translation to -3000..0.
        return Math.max(size - end * mScale, Math.min(-start * mScale, trans));
    }
}
