/*
 * Settings screen with a toolbar and a banner ad. It shows one settings fragment at a time in
 * setting_content. onCreate opens the preferences fragment without a back stack entry. The lock,
 * backup, restore and font-scale fragments are opened through the *Ad methods. These first try an
 * interstitial ad and open the fragment from its callback, or open it directly when no ad is
 * shown. Each open method reuses a fragment matched by tag and class through
 * checkFragmentInstance, replaces the content and pushes a back stack entry. setActionBarStatus
 * maps state codes 0 to 4 to titles.
 */
package com.brilarix.notes.notebook;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.brilarix.notes.notebook.Fragment.SettingBackupFragment;
import com.brilarix.notes.notebook.Fragment.SettingFontScaleFragment;
import com.brilarix.notes.notebook.Fragment.SettingLockFragment;
import com.brilarix.notes.notebook.Fragment.SettingPrefFragment;
import com.brilarix.notes.notebook.Fragment.SettingRestoreFragment;
import com.brilarix.notes.notebook.utils.StatusBarUtils;

import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * 设置的顶层Fragment只能有一个实例
 */
public class SettingActivity extends BaseActivity {
    public Toolbar mToolbar;
    public FragmentManager mFragmentManager;

    public LinearLayout mAdLayout;
    public AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.setTransParentStatus(getWindow(),android.R.color.white);
        init();
        openPrefFragment();
    }

    public final void init(){
        initView();
        initActionBar();
    }

    public final void initView(){
        mToolbar = findViewById(R.id.setting_toolbar);

        mAdLayout = findViewById(R.id.setting_ad_container);
        mAdView = AdHelper.getInstance().createAdaptiveBanner(this, mAdLayout);
    }

    public final void initActionBar(){
        setSupportActionBar(mToolbar);
        // State 0 selects the preferences title.
        setActionBarStatus(0);
    }

    /**
     * 判断某个Fragment对象是否在栈中
     *
     * @param tag
     *            Fragment对象的tag
     * @param clazz
     *            类型
     * @return null 如果栈中没有此Fragment对象，否则返回此Fragment对象
     */
    public Fragment checkFragmentInstance(String tag, Object clazz) {
        Fragment fragment = getFragmentManagerInstance()
                .findFragmentByTag(tag);

        if (fragment != null) {
            // The class is compared with equals against the runtime class. A subclass instance, or
            // a different type stored under the same tag, yields null, so the caller creates a new
            // fragment.
            if (clazz.equals(fragment.getClass())) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * 获取FragmentManager
     *
     * @return 管理Fragment
     */
    public FragmentManager getFragmentManagerInstance(){
        if (mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    public void openPrefFragment() {
        // This call only ensures mFragmentManager is set; the next line reads the field directly.
        getFragmentManagerInstance();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 查询已有实例
        String tag = "fragment_pref_tag";
        Fragment fragment = checkFragmentInstance(tag, SettingPrefFragment.class);
        // When an existing preferences fragment is found, for example one restored after
        // recreation, the transaction commits empty and that fragment stays in place.
        if (null == fragment) {
            fragment = new SettingPrefFragment();
            ft.replace(R.id.setting_content, fragment, tag);
        }
        // A plain commit is used here because this runs from onCreate.
        ft.commit();
    }

    public void openLockFragmentAd() {
        // showInterstitialAd returns whether an ad was shown, and its callback opens the lock
        // fragment. When it returns false, the fragment is opened on the next branch instead. The
        // backup, restore and font-scale *Ad methods below follow the same pattern.
        boolean isOpenInterstitialAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openLockFragment();
        });

        if (!isOpenInterstitialAd) {
            openLockFragment();
        }
    }

    public final void openLockFragment(){
        getFragmentManagerInstance();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 查询已有实例
        String tag = "fragment_lock_tag";
        Fragment fragment = checkFragmentInstance(tag, SettingLockFragment.class);
        if (null != fragment) {
            ft.replace(R.id.setting_content, fragment);
        } else {
            fragment = new SettingLockFragment();
            ft.replace(R.id.setting_content, fragment, tag);
        }
        // The back stack entry makes back return to the previous content, normally the preferences
        // fragment.
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, which can happen when it runs from the ad callback. The same holds for
        // the other fragment openers below.
        ft.commitAllowingStateLoss();
    }
    public void openBackUpFragmentAd() {
        boolean isOpenInterstitialAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openBackUpFragment();
        });

        if (!isOpenInterstitialAd) {
            openBackUpFragment();
        }
    }

    public final void openBackUpFragment(){
        getFragmentManagerInstance();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 查询已有实例
        String tag = "fragment_backup_tag";
        Fragment fragment = checkFragmentInstance(tag, SettingBackupFragment.class);
        if (null != fragment) {
            ft.replace(R.id.setting_content, fragment);
        } else {
            fragment = new SettingBackupFragment();
            ft.replace(R.id.setting_content, fragment, tag);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void openRestoreFragmentAd() {
        boolean isOpenInterstitialAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openRestoreFragment();
        });

        if (!isOpenInterstitialAd) {
            openRestoreFragment();
        }
    }

    public final void openRestoreFragment(){
        getFragmentManagerInstance();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 查询已有实例
        String tag = "fragment_restore_tag";
        Fragment fragment = checkFragmentInstance(tag, SettingRestoreFragment.class);
        if (null != fragment) {
            ft.replace(R.id.setting_content, fragment);
        } else {
            fragment = new SettingRestoreFragment();
            ft.replace(R.id.setting_content, fragment, tag);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void openFontScaleFragmentAd() {
        boolean isOpenInterstitialAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openFontScaleFragment();
        });

        if (!isOpenInterstitialAd) {
            openFontScaleFragment();
        }
    }

    public final void openFontScaleFragment(){
        getFragmentManagerInstance();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 查询已有实例
        String tag = "fragment_font_scale_tag";
        Fragment fragment = checkFragmentInstance(tag, SettingFontScaleFragment.class);
        if (null != fragment) {
            // Unlike the lock, backup and restore openers, this one passes the tag in both
            // branches.
            ft.replace(R.id.setting_content, fragment,
                    tag);
        } else {
            fragment = new SettingFontScaleFragment();
            ft.replace(R.id.setting_content, fragment,
                    tag);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * 根据UI来更新ActionBar
     * @param actionState ActionBar的状态
     */
    public void setActionBarStatus(int actionState) {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, neither the flags nor the title are set.
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // For codes other than 0 to 4, only the display flags above change and the title stays as
        // it was.
        switch (actionState){
            case 0:
                actionBar.setTitle(R.string.pref_title);
                break;
            case 1:
                actionBar.setTitle(R.string.set_using_lock);
                break;
            case 2:
                actionBar.setTitle(R.string.setting_backup_title);
                break;
            case 3:
                actionBar.setTitle(R.string.title_restore);
                break;
            case 4:
                actionBar.setTitle(R.string.title_font_scale);
                break;
            default:break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back, popping a settings fragment or finishing the activity; super
        // is still called, and its result is returned.
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same ad teardown as in the search screen: the banner is destroyed first, then its
        // container is emptied.
        if (mAdView != null){
            mAdView.destroy();
        }
        if (mAdLayout != null){
            mAdLayout.removeAllViews();
        }
    }
}
