/*
 * Hosts the search screen: a SearchNoteView for input, a container that swaps between
 * SearchFragment and SearchNoteAdapterFragment, and a banner ad. onCreate builds the views and
 * wires the listeners. onResume adds the SearchFragment only if no fragment is tagged
 * "fragment_search". When the view reports a query through searchAction, the text is saved through
 * Search. The results fragment is then pushed onto the back stack, or refreshed through an
 * EventBus SearchWhereEvent if it is already present. onDestroy releases the ad.
 */
package com.brilarix.notes.notebook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.brilarix.notes.notebook.Fragment.SearchFragment;
import com.brilarix.notes.notebook.Fragment.SearchNoteAdapterFragment;
import com.brilarix.notes.notebook.async.search.Search;
import com.brilarix.notes.notebook.async.search.bus.SearchWhereEvent;
import com.brilarix.notes.notebook.models.views.SearchNoteView;
import com.brilarix.notes.notebook.utils.SoftInputHelper;

import de.greenrobot.event.EventBus;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchNoteView.SearchListener {
    public View mBackLay;

    public ImageView mBackView;

    public FragmentManager mFragmentManager;

    public SearchNoteView mSearchNoteView;

    public LinearLayout mAdLayout;
    public AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag asks the system to draw dark status icons over a light
        // background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_search);

        initUI();
        initAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, but the tag lookup in init stops duplicate SearchFragments
        // from being added, including after recreation restores fragments.
        init();
    }

    public final void initUI(){
        mBackLay = findViewById(R.id.layout_help_back);
        mBackView = findViewById(R.id.img_help_back);
        mBackView.setColorFilter(Color.BLACK);

        mSearchNoteView = findViewById(R.id.search_note_view);

        mAdLayout = findViewById(R.id.search_ad_container);
        // The returned AdView is kept only so onDestroy can destroy it.
        mAdView = AdHelper.getInstance().createAdaptiveBanner(this, mAdLayout);
    }

    public final void initAction(){
        mBackLay.setOnClickListener(this);
        mSearchNoteView.setSearchListener(this);
    }

    public final void init(){
        FragmentManager fragmentManager = getFragmentManagerInstance();
        Fragment searchFragment = fragmentManager.findFragmentByTag("fragment_search");
        if (null == searchFragment){
            FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
            transaction.add(R.id.search_fragment_layout, new SearchFragment(), "fragment_search");
            transaction.commit();
        }
    }

    /**
     * Caches the support FragmentManager on first use; init and showSearchResult both go through
     * this method.
     */
    public final FragmentManager getFragmentManagerInstance(){
        if (null == mFragmentManager){
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    public void showSearchResult(){
        FragmentManager fragmentManager = getFragmentManagerInstance();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_show_note");
        if (null == fragment){
            FragmentTransaction transaction = getFragmentManagerInstance().beginTransaction();
            // The back stack entry lets back pop the results and bring the SearchFragment back.
            transaction.addToBackStack(null);
            transaction.replace(R.id.search_fragment_layout, new SearchNoteAdapterFragment(),
                    "fragment_show_note");
            transaction.commit();
        } else {
            // Results fragment already shown: ask it to refresh
            EventBus.getDefault().post(new SearchWhereEvent());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_help_back:
                backAction();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void backAction(){
        // Hides the keyboard before leaving, so it does not stay open over the previous screen.
        SoftInputHelper.hideSoftInput(mSearchNoteView);
        onBackPressed();
    }

    public SearchNoteView getSearchNoteView() {
        return mSearchNoteView;
    }

    @Override
    public void searchAction(String txt) {
        // These run before showSearchResult, so the query is stored before the results fragment is
        // created or the refresh event is posted.
        Search.setWhereSource();
        Search.saveSearchContent(txt);
        showSearchResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed first, then the container is emptied; both are null-checked.
        if (mAdView != null){
            mAdView.destroy();
        }
        if (mAdLayout != null){
            mAdLayout.removeAllViews();
        }
    }
}
