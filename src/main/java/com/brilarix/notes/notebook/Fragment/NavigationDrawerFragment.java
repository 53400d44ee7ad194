/*
 * Builds the navigation drawer panel. It inflates a layout with settings and rate entries and an
 * ad row restyled in code, then, once the host activity exists, attaches an ActionBarDrawerToggle
 * to the activity's DrawerLayout and toolbar. The fragment is registered on the default EventBus
 * from onCreate to onDestroy, and bus events drive everything after setup. Loaded or updated notes
 * and label changes rebuild the main, category and label menus through three background tasks,
 * navigation updates close the drawer, and fragment switches animate the burger icon. The instance
 * is retained across configuration changes, so each new activity reaches onActivityCreated, which
 * rebinds mActivity and reruns init().
 */
package com.brilarix.notes.notebook.Fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NavigationOpenEvent;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedNavDrawerClosedEvent;
import com.brilarix.notes.notebook.async.bus.NotesLoadedEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.SwitchFragmentEvent;
import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.async.drawer.MainCategoryTask;
import com.brilarix.notes.notebook.async.drawer.MainLabelTask;
import com.brilarix.notes.notebook.async.drawer.MainMenuTask;
import com.brilarix.notes.notebook.utils.Navigation;

import de.greenrobot.event.EventBus;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.utils.AppUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated and null before it; init(), getMainActivity() and onClick all
     * depend on it.
     */
    public MainActivity mActivity;

    public DrawerLayout mDrawerLayout;
    /**
     * Null until init() first runs; animateBurger returns early while it is null.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    public View mSettings, mRate;
    public ConstraintLayout mAdLayout;
    public ImageView mAdIconView;
    public AppCompatTextView mAdTitleView;

    public NavigationDrawerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and bus registration through configuration changes,
        // and onCreate is not called again, so it registers only once per instance.
        setRetainInstance(true);
        // Paired with unregister in onDestroy, so the onEvent methods keep receiving posts even
        // while the fragment's view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity. init() needs its drawer_layout and
        // toolbar, which is why it runs here and not in onCreateView.
        mActivity = (MainActivity) getActivity();
        init();
    }

    public final View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mSettings = view.findViewById(R.id.settings);
        mRate = view.findViewById(R.id.rate);

        // Both calls work on children of the freshly inflated view, so they must come after
        // inflation.
        initAdsView(view);
        initListener();
        return view;
    }

    /**
     * Gives the ad row a fixed height, a square icon with only a start margin, and a title with a
     * start margin, 16sp text and a fixed color. Each LayoutParams object is read, changed and set
     * back so the view picks up the change.
     */
    public final void initAdsView(View contentView) {
        mAdLayout = contentView.findViewById(R.id.ad_relative_layout);
        mAdIconView = mAdLayout.findViewById(R.id.ad_icon);
        mAdTitleView = mAdLayout.findViewById(R.id.ad_title);

        ViewGroup.LayoutParams adLayoutParams = mAdLayout.getLayoutParams();
        adLayoutParams.height = getResources().getDimensionPixelOffset(2131165545);
        mAdLayout.setLayoutParams(adLayoutParams);

        ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) mAdIconView.getLayoutParams();
        iconParams.width = iconParams.height = getResources().getDimensionPixelOffset(R.dimen.common_width_25);
        // All four icon margins are cleared, so the only spacing left is the start margin set
        // next, which follows layout direction.
        iconParams.leftMargin = 0;
        iconParams.rightMargin = 0;
        iconParams.bottomMargin = 0;
        iconParams.topMargin = 0;
        iconParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.common_width_20));
        mAdIconView.setLayoutParams(iconParams);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) mAdTitleView.getLayoutParams();
        titleParams.leftMargin = 0;
        titleParams.rightMargin = 0;
        titleParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.common_width_15));
        mAdTitleView.setLayoutParams(titleParams);
        mAdTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mAdTitleView.setTextColor(getResources().getColor(2131100011));
    }

    public final void initListener() {
        mSettings.setOnClickListener(this);
        mRate.setOnClickListener(this);
    }

    public final void init() {
        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
        // Unlocked so the drawer can be swiped open; NotesLoadedEvent repeats this.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.setFocusableInTouchMode(false);
        // init() runs again from NotesLoadedEvent; the toggle built before is taken off first.
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(mActivity,  /* host Activity */
                mDrawerLayout,  /* DrawerLayout object */
                getMainActivity().getToolbar(),
                2131821670,  /* "open drawer" description for accessibility */
                2131821669  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Makes the activity rebuild its options menu once the drawer has closed.
                mActivity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View view) {
                // Opening tells other subscribers through NavigationOpenEvent, then asks the
                // promotion SDK to fill the ad row's icon and title.
                EventBus.getDefault().post(new NavigationOpenEvent());
                PromotionSDK.startPlayIconInfo(mActivity,mAdLayout,mAdIconView,mAdTitleView);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Only delegates to the toggle. animateBurger calls this same method to move the
                // icon without the drawer moving.
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        mDrawerLayout.setDrawerShadow(2131230907, GravityCompat.START);
        // The toggle only follows the drawer's slide once it is added as a listener, in place of
        // the one removed above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Shows the drawer indicator in the toolbar rather than a plain up arrow.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Each build method starts its own task on THREAD_POOL_EXECUTOR, so the three menus load in
     * parallel and can finish in any order.
     */
    public final void buildMainMenu() {
        new MainMenuTask(NavigationDrawerFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void buildCategoryMenu() {
        new MainCategoryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void buildLabelMenu() {
        new MainLabelTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public MainActivity getMainActivity() {
        return mActivity;
    }

    @Override
    public void onClick(View v) {
        // Only the settings and rate views get this listener (see initListener), so other ids do
        // nothing.
        switch (v.getId()) {
            case R.id.settings:
                mActivity.openSettingPage();
                break;
            case R.id.rate:
                AppUtils.goToRate(mActivity);
                break;
        }
    }

    /**
     * Closes the drawer, then waits 400 ms to post NavigationUpdatedNavDrawerClosedEvent, which
     * gives the close animation time to finish. The Handler uses the looper of the thread
     * delivering the event.
     */
    public void onEvent(NavigationUpdatedEvent event) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            new Handler().postDelayed(() ->
                    EventBus.getDefault().post(new NavigationUpdatedNavDrawerClosedEvent()), 400);
        }
    }

    /**
     * Unlocks the drawer and reruns init() only when the back stack is empty, that is, on the
     * top-level screen. It then rebuilds all three menus and syncs the toggle. For example, with
     * one back stack entry init() is skipped and the existing toggle stays.
     */
    public void onEvent(NotesLoadedEvent event) {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        int backStackCount = getMainActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            init();
        }

        refreshMenu();

        // Aligns the indicator with whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
    }

    public void onEvent(NotesUpdatedEvent event) {
        // Source 2 rebuilds only the category menu and 10 changes nothing. 13 resets navigation to
        // the first navigation key and then falls through to a full refresh, and every other value
        // gets a full refresh.
        int stateFlag = event.getStateSource();
        switch (stateFlag) {
            case 2:
                buildCategoryMenu();
                break;
            case 10:
                break;
            case 13:
                Navigation.updateNavigation(0, getResources().getStringArray(R.array.navigation_keys)[0]);
                // falls through to refresh the menu
            default:
                refreshMenu();
                break;
        }
    }

    public final void refreshMenu() {
        buildMainMenu();
        buildCategoryMenu();
        buildLabelMenu();
    }

    public void onEvent(SwitchFragmentEvent event) {
        // CHILDREN maps to page 1 and any other direction to page 0.
        animateBurger(SwitchFragmentEvent.Direction.CHILDREN.equals(event.direction) ? 1 : 0);
    }

    /**
     * DELETE_REFRESH_MENU resets navigation to the first key and rebuilds all menus, while DELETE
     * rebuilds only labels. Both then post NavigationUpdatedEvent, which this fragment also
     * receives and which closes the drawer. UPDATE rebuilds labels without closing, and other
     * flags are ignored.
     */
    public void onEvent(UpdateLabelEvent event) {
        if (UpdateLabelEvent.LABEL_FLAG.DELETE_REFRESH_MENU.equals(event.labelFlag)) {
            Navigation.updateNavigation(0, mActivity.getResources().getStringArray(R.array.navigation_keys)[0]);
            refreshMenu();
            EventBus.getDefault().post(new NavigationUpdatedEvent());
        } else if (UpdateLabelEvent.LABEL_FLAG.DELETE.equals(event.labelFlag)) {
            buildLabelMenu();
            EventBus.getDefault().post(new NavigationUpdatedEvent());
        } else if (UpdateLabelEvent.LABEL_FLAG.UPDATE.equals(event.labelFlag)) {
            buildLabelMenu();
        }
    }

    /**
     * Moves the toggle icon by feeding slide offsets to onDrawerSlide over 500 ms with
     * deceleration. Page 1 gives from=(1+1)%2=0 and to=1, turning the burger into an arrow. Page 0
     * gives from=1 and to=0, turning it back. Any other page returns without animating.
     */
    public final void animateBurger(int page) {
        if (null == mDrawerToggle) return;

        float from, to;
        if (page == 0 || page == 1) {
            from = (page + 1) % 2;
            to = page;
        } else {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(valueAnimator -> {
            float slideOffset = (Float) valueAnimator.getAnimatedValue();
            mDrawerToggle.onDrawerSlide(mDrawerLayout, slideOffset);
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Returns whether the drawer was open before the call, so the caller can tell if closing it
     * handled the action.
     */
    public boolean closeDrawer() {
        boolean isOpen;
        if (isOpen = mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        return isOpen;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the retained instance stays registered until it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
