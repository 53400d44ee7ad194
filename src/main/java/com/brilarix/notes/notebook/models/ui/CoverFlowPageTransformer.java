/*
 * Tilts each ViewPager page about its vertical axis by -30 degrees per page of offset, so position
 * 0.5 gives -15.
 */
package com.brilarix.notes.notebook.models.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlowPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setRotationY(position * -30);
    }
}
