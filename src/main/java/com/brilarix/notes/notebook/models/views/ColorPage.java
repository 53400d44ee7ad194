/*
 * Panel for choosing a note's colour from tabbed colour tables. bindActivity stores the host
 * activity and note and starts a ColorLoadTask on the thread pool. When a ColorTableEvent reaches
 * onEvent through the EventBus, the view builds a ViewPager2 with one ColorItemPageFragment per
 * ColorTable, links the tabs to it and moves to the tab matching the note's current table. The
 * close button calls the registered ColorListener. onDestroy unregisters from the bus, detaches
 * the mediator and pager callback, and clears the activity reference.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.brilarix.notes.notebook.Fragment.ColorItemPageFragment;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.ColorTableEvent;
import com.brilarix.notes.notebook.async.color.ColorLoadTask;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.ColorHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ColorPage extends LinearLayout {
    public ImageView closeView;
    public TabLayout tabLayout;
    public ViewPager2 viewPager2;

    /**
     * A weak reference keeps this view from holding the activity alive; bindViewPager returns
     * early once the reference is cleared or collected.
     */
    public WeakReference<MainActivity> weakReference;
    public Note note;
    public ColorListener colorListener;

    public List<ColorTable> tabs;

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    public TabLayoutMediator mediator;

    public ColorPage(Context context) {
        this(context, null);
    }

    public ColorPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering here means the view receives ColorTableEvents from construction until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView(LayoutInflater.from(context).inflate(R.layout.view_color_page, this));
    }

    public final void initView(View v) {
        tabLayout = v.findViewById(R.id.tabLayout);
        // A null indicator removes the line under the selected tab.
        tabLayout.setSelectedTabIndicator(null);

        viewPager2 = v.findViewById(R.id.viewPager2);

        closeView = v.findViewById(R.id.close_tab);
        closeView.setOnClickListener(v2 -> {
            if (colorListener != null) {
                colorListener.closePage();
            }
        });
    }

    public final void initData() {
        new ColorLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void bindActivity(MainActivity activity, Note note) {
        this.weakReference = new WeakReference<>(activity);
        this.note = note;
        initData();
    }

    /**
     * onDestroy needs bindActivity to have run first, because weakReference is only set there;
     * calling it earlier throws NullPointerException.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mediator != null) {
            mediator.detach();
        }
        viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        weakReference.clear();
    }

    public void onEvent(ColorTableEvent colorTableEvent) {
        // The adapter below reads tabs on every call, so tabs must be replaced before
        // bindViewPager builds it.
        tabs = colorTableEvent.getColorTables();
        bindViewPager();
    }

    public final void bindViewPager() {
        MainActivity activity = weakReference.get();
        if (activity == null) {
            return;
        }
        viewPager2.registerOnPageChangeCallback(pageChangeCallback);
        // Each event builds a new adapter. getItemId returns the table's tab id, so fragments are
        // keyed per table rather than by position.
        FragmentStateAdapter adapter = (new FragmentStateAdapter(activity.getSupportFragmentManager(), activity.getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                ColorTable colorTable = tabs.get(position);
                return ColorItemPageFragment.newInstance(note, colorTable);
            }

            @Override
            public int getItemCount() {
                return tabs.size();
            }

            @Override
            public long getItemId(int position) {
                ColorTable colorTable = tabs.get(position);
                return colorTable.getTabId();
            }
        });
        viewPager2.setAdapter(adapter);

        // The mediator labels each tab with the table's name from ColorHelper.
        mediator = (new TabLayoutMediator(tabLayout, viewPager2, (tab, position) ->
                tab.setText(ColorHelper.getTableName(tabs.get(position)))));
        mediator.attach();
        // Only notes that already have a colour source are preselected. The loop finds the index
        // whose tab id equals note.getTabId(): tab ids 3, 7, 9 with note tab 7 select index 1,
        // without animation. If nothing matches, setCurrentItem is never called.
        ColorItemSource colorItemSource = note.getColorItemSource();
        if (colorItemSource != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i< count; i++) {
                if (note.getTabId() == adapter.getItemId(i)) {
                    viewPager2.setCurrentItem(i, false);
                }
            }
        }
    }

    public void registerListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    public interface ColorListener {
        void closePage();
    }
}
