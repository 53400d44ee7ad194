/*
 * Shows a swipeable pager over the attachments passed in the launching intent, one
 * GalleryPagerFragment per item, and finishes at once when the list is missing or empty. The
 * header text is rebuilt by showTitle whenever a page is selected and once more after the starting
 * page is set. Touches on the root layout are watched to tell a tap from a swipe. A tap hands the
 * current page's attachment to playVideo, which acts only on mp4 videos and sends them to another
 * app through a read-granted uri.
 */
package com.brilarix.notes.notebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilarix.notes.notebook.Fragment.GalleryPagerFragment;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.ui.DepthPageTransformer;
import com.brilarix.notes.notebook.models.views.InterceptorFrameLayout;
import com.brilarix.notes.notebook.utils.FileProviderHelper;
import com.brilarix.notes.notebook.utils.IntentHelper;

import java.util.ArrayList;

/**
 * Pages through a note's images and videos, starting at the clicked one, under the note title and
 * the page position. A tap on a video page opens the video in a player app.
 */
public class GalleryActivity extends BaseActivity {
    public ViewPager mViewPager;
    public TextView mTitleView;
    public String mTitle;
    public ArrayList<Attachment> mImages;
    /**
     * Where the last ACTION_DOWN landed; the matching ACTION_UP is measured against it to decide
     * whether the touch was a tap.
     */
    public float mDownX;
    public float mDownY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("gallery_title");
        mImages = intent.getParcelableArrayListExtra("gallery_images");
        // Leaving before the views are set up lets the adapter, showTitle and the tap handler all
        // assume there is at least one item.
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        mTitleView = findViewById(R.id.gallery_title);
        mViewPager = findViewById(R.id.gallery_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        // Fragments for pages away from the current one may be destroyed with their state saved,
        // and only the page on screen is resumed.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return GalleryPagerFragment.create(position, mImages.get(position).getUri());
            }

            @Override
            public int getCount() {
                return mImages.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The clicked index is -1 when the attachment was not found in the list.
        mViewPager.setCurrentItem(Math.max(intent.getIntExtra("gallery_clicked_image", 0), 0));
        // Opening on page 0 selects nothing new, so the page listener would not fire; the header
        // is filled here for whatever page ended up current.
        showTitle(mViewPager.getCurrentItem());

        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        ((InterceptorFrameLayout) findViewById(R.id.gallery_root)).setOnViewTouchedListener(ev -> {
            // A tap is a down and an up that stay within the touch slop on both axes. With a slop
            // of 16 px, a down at (100, 200) and an up at (110, 205) plays, while an up at (140,
            // 200) is a swipe and does nothing.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(ev.getX() - mDownX) < touchSlop && Math.abs(ev.getY() - mDownY) < touchSlop) {
                playVideo(mImages.get(mViewPager.getCurrentItem()));
            }
        });
    }

    public final void showTitle(int position) {
        // With title "Trip", position 2 and five items this reads "Trip  3/5"; with no title it is
        // just "3/5".
        mTitleView.setText((mTitle == null ? "" : mTitle + "  ") + (position + 1) + "/" + mImages.size());
    }

    public final void playVideo(Attachment attachment) {
        // Comparing from the constant side makes a null mime type simply fail the test, so images
        // and other types are ignored.
        if (!"video/mp4".equalsIgnoreCase(attachment.getMime_type())) {
            return;
        }
        Uri uri = FileProviderHelper.getShareableUri(attachment);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, attachment.getMime_type());
        // Lets the chosen player app read the content uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentHelper.startActivity(this, intent);
    }
}
