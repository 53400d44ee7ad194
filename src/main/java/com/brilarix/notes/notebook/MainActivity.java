/*
 * Runs the main screen: a navigation drawer fragment plus a container that shows ListFragment or,
 * once a note is opened, a DetailFragment that replaces it on the back stack. Notes arrive from
 * notification or search intents, from NoteNotificationTaskEvent on the EventBus, or from a
 * LockActivity result with request code 1, and every path ends in switchToDetail or
 * openDetailFragment. Locked notes that aren't new go through LockActivity first, and its
 * RESULT_OK intent carries the note back. Search, settings and note opening first offer an
 * interstitial ad and run the same action as its callback, or directly when no ad is shown.
 */
package com.brilarix.notes.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.brilarix.notes.notebook.Fragment.DetailFragment;
import com.brilarix.notes.notebook.Fragment.ListFragment;
import com.brilarix.notes.notebook.Fragment.NavigationDrawerFragment;
import com.brilarix.notes.notebook.async.bus.NavigationUpdateTitleEvent;
import com.brilarix.notes.notebook.async.bus.NoteNotificationTaskEvent;
import com.brilarix.notes.notebook.async.bus.OpenSearchPageEvent;
import com.brilarix.notes.notebook.async.color.ColorServerLoadTask;
import com.brilarix.notes.notebook.async.notes.NoteNotificationTask;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.ColorBackgroundView;
import com.brilarix.notes.notebook.utils.Navigation;
import com.brilarix.notes.notebook.utils.NavigationBarUtils;
import com.brilarix.notes.notebook.utils.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.utils.SystemUtils;

public class MainActivity extends BaseActivity implements LoadAppInfoListener {

    public Toolbar mToolbar;
    public ColorBackgroundView colorBackgroundView;
    public View contentView;
    public DrawerLayout mDrawerLayout;
    public FragmentManager mFragmentManager;
    public LinearLayout mAdLayout;
    public AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.initSystemBar(this);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.MainActiviyTheme);
        setContentView(R.layout.activity_main);

        PromotionSDK.init(this,"/ToolAppList.xml");
        // This activity is the listener; onAppInfoLoaded receives the list later.
        PromotionSDK.startAppInfoLoadTask(this, this);

        loadServerColor();
        // Delivers to the onEvent methods below; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initUI();
        init();
    }

    public final void loadServerColor() {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
        // does not queue behind other tasks.
        new ColorServerLoadTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover views that were never created.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdLayout != null) {
            mAdLayout.removeAllViews();
        }
        PromotionSDK.onDes();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PromotionSDK.onResume(this);
        // When isExitAdShowed reports true, exitWithProgress is called on each resume.
        if(PromotionSDK.isExitAdShowed()){
            PromotionSDK.exitWithProgress(this);
        }
        // Registered again on every resume; the bottom padding follows the navigation bar state
        // the callback reports.
        NavigationBarUtils.setOnNavigationStateListener(getWindow(), state -> {
            if (contentView != null) {
                // state 1 means a navigation bar is present
                contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0,
                        state == 1 ? NavigationBarUtils.getNavigationHeight() : 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The startup dialog is skipped while a note detail occupies the container, such as when
        // returning to this activity mid-edit.
        Fragment fragment = checkFragmentInstance(R.id.list_fragment, DetailFragment.class);
        if (fragment != null) {
            return;
        }
        PromotionSDK.createStartUpDialog(this);
    }

    public final void initUI() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(Navigation.getNavigationTitle());
        colorBackgroundView = findViewById(R.id.color_background_view);
        contentView = this.findViewById(R.id.content_layout);
        // Initial padding only; the listener set in onResume updates the bottom value later.
        contentView.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, NavigationBarUtils.getMainNavigationPadding(this));
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mAdLayout = findViewById(R.id.ad_layout);
        mAdView = AdHelper.getInstance().createAdaptiveBanner(this, mAdLayout);
    }

    public final void init() {
        getFragmentManagerInstance();
        // A non-null drawer here means the fragment manager restored state, which the handleIntent
        // check below relies on.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getFragmentManagerInstance().findFragmentById(R.id.drawer_view);
        if (drawerFragment == null) {
            FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
            transaction.replace(R.id.drawer_view, new NavigationDrawerFragment(), "fragment_drawer");
            transaction.commit();
        }
        // The tag lookup also finds a list kept in the back stack, so recreation never adds a
        // second ListFragment.
        if (getFragmentManagerInstance().findFragmentByTag("fragment_list") == null) {
            FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
            transaction.add(R.id.list_fragment, new ListFragment(), "fragment_list");
            transaction.commit();
        }
        // Runs after the list fragment is queued, so a note opened from the intent replaces it.
        // A restored drawer means a recreation, which already handled the intent and restores what
        // it opened.
        if (drawerFragment == null) {
            handleIntent();
        }
    }

    public FragmentManager getFragmentManagerInstance() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * Looks at whatever fragment currently sits in the container id and matches its exact runtime
     * class; used to tell whether a DetailFragment has replaced the list.
     */
    public Fragment checkFragmentInstance(int id, Object clazz) {
        Fragment fragment = getFragmentManagerInstance().findFragmentById(id);
        if (fragment != null && clazz.equals(fragment.getClass())) {
            return fragment;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // With a detail open, back goes to saveAndExit instead of popping; otherwise an open
        // drawer is closed, and only when there is no drawer fragment or closeDrawer returns false
        // does the exit-rate flow run.
        Fragment fragment = checkFragmentInstance(R.id.list_fragment, DetailFragment.class);
        if (fragment != null) {
            DetailFragment detailFragment = (DetailFragment) fragment;
            detailFragment.saveAndExit();
        } else {
            NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getFragmentManagerInstance().findFragmentByTag("fragment_drawer");
            if (drawerFragment == null || !drawerFragment.closeDrawer()) {
                PromotionSDK.exitRate(this);
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void openMainSearchPageAd() {
        // When showInterstitialAd returns false no ad is shown, so the page opens at once;
        // otherwise the callback opens it.
        if (!AdHelper.getInstance().showInterstitialAd(this::openMainSearchPage)) {
            openMainSearchPage();
        }
    }

    public final void openMainSearchPage() {
        // Posted before the search activity starts, so current subscribers receive it first.
        EventBus.getDefault().post(new OpenSearchPageEvent());
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void openMultipleChoiceNote() {
        startActivity(new Intent(this, MultipleChoiceNoteActivity.class));
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Notification clicks pass the note, possibly null, to NoteNotificationTask on the thread
        // pool; search clicks open it through the ad gate; any other action does nothing.
        if ("action_notification_click".equalsIgnoreCase(action)) {
            Note note = intent.getParcelableExtra("note");
            new NoteNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, note);
        } else if ("action_search_click".equalsIgnoreCase(action)) {
            switchToDetailAd(intent.getParcelableExtra("note"));
        }
    }

    public void switchToDetailAd(Note note) {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> switchToDetail(note));
        if (!showAd) {
            switchToDetail(note);
        }
    }

    public final void switchToDetail(Note note) {
        // New notes skip the lock even when flagged locked. Locked ones start LockActivity with
        // LOCK_STATE_DECODE, which falls into its encrypt-screen branch titled with the note
        // title, and request code 1 is matched in onActivityResult.
        if (!note.isNewNote() && note.isLocked()) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.setAction("LOCK_STATE_DECODE");
            intent.putExtra("LOCK_PAGE_NOTE_TITLE", note.getTitle());
            intent.putExtra("note", note);
            startActivityForResult(intent, 1);
        } else {
            openDetailFragment(note);
        }
    }

    public final void openDetailFragment(Note note) {
        // Covers a missing note extra from an intent or from the lock result.
        if (note == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
        Fragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("note", note);
        fragment.setArguments(bundle);
        // First detail: it replaces the list with a back stack entry, so back returns to the list.
        // If a detail is already open, its entry is popped first and the new one takes its place,
        // so opening notes A then B leaves one detail entry above the list rather than two.
        if (getFragmentManagerInstance().findFragmentByTag("fragment_detail") == null) {
            transaction.replace(R.id.list_fragment, fragment, "fragment_detail");
            transaction.addToBackStack("fragment_list");
            transaction.commitAllowingStateLoss();
        } else {
            getFragmentManagerInstance().popBackStackImmediate();
            transaction.replace(R.id.list_fragment, fragment, "fragment_detail");
            transaction.addToBackStack("fragment_detail");
            transaction.commitAllowingStateLoss();
        }
    }

    public void openSettingPage() {
        // Same ad gate as openMainSearchPageAd: settings opens from the ad callback or at once.
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        });
        if (!showAd) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK is given every result, including ones filtered out by the RESULT_OK check below.
        PromotionSDK.onUpdateActivityResult(this,requestCode,resultCode);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1 is the LockActivity launch in switchToDetail; its result intent carries
        // the note under note.
        if (requestCode == 1 && data != null) {
            Note note = data.getParcelableExtra("note");
            openDetailFragment(note);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽菜单键的响应
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;
        return super.onKeyDown(keyCode, event);
    }

    public void onEvent(NoteNotificationTaskEvent noteNotificationTaskEvent) {
        // Feeds the event's note into the same ad-gated opening as a search click.
        switchToDetailAd(noteNotificationTaskEvent.getNote());
    }

    public void onEvent(NavigationUpdateTitleEvent updateTitleEvent) {
        // The title is read again from Navigation rather than taken from the event.
        getSupportActionBar().setTitle(Navigation.getNavigationTitle());
    }

    @Override
    public boolean onAppInfoLoaded(ArrayList<GiftEntity> giftList) {
        PromotionSDK.InitAppInfoList(giftList);
        PromotionSDK.UpdateNewcount(this);
        // Rebuilds the options menu so it reflects the count just updated.
        invalidateOptionsMenu();
        return true;
    }

    public void bindColorItemSource(ColorItemSource source) {
        // Null sources are ignored; detachColorItemSource is the way to clear the view.
        if(source != null) {
            colorBackgroundView.bindColor(source, true);
        }
    }

    public void detachColorItemSource() {
        colorBackgroundView.detachColor();
    }
}
