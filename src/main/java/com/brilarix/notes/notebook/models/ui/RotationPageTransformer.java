/*
 * Swings ViewPager pages around a pivot placed below each page, so neighbouring pages rotate in
 * like spokes of a wheel instead of sliding, and fade as they move away.
 */
package com.brilarix.notes.notebook.models.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotationPageTransformer implements ViewPager.PageTransformer {
    public float minAlpha;
    public float distanceToCentreFactor;
    public int degrees;

    public RotationPageTransformer(int degrees) {
        this(degrees, .7f);
    }

    public RotationPageTransformer(int degrees, float minAlpha) {
        this.degrees = degrees;
        int halfDegrees = degrees / 2;
        // The factor is half the tangent of half the angle: degrees 90 gives halfDegrees 45, tan
        // 1, factor 0.5, so the pivot sits half a page width below the bottom edge. The integer
        // division drops odd halves.
        distanceToCentreFactor = (float) Math.tan(Math.toRadians(halfDegrees)) / 2f;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        page.setPivotX(pageWidth / 2f);
        page.setPivotY(pageHeight + pageWidth * distanceToCentreFactor);

        if (position < -1) { // [-Infinity,-1)
            page.setRotation(0);
            page.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Cancels the default sideways slide, so only the rotation moves the page.
            page.setTranslationX(-position * pageWidth);
            page.setRotation(position * (180 - degrees));
            page.setAlpha(Math.max(minAlpha, (1 - Math.abs(position) / 3)));
        } else { // (1,+Infinity]
            page.setRotation(0);
            page.setAlpha(0);
        }
    }
}
