/*
 * Runs the app with no ad ever loading and checks that each place guarded by an ad still does its
 * job: banners take no height, screens and fragments still open, and the exit dialog still
 * appears. AdHelper is a shared singleton whose interval and count are read directly. The count
 * tests call its interstitial methods to trace how the count moves when no ad is shown.
 */
package com.brilarix.notes.notebook.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.ManagerActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SearchActivity;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.Fragment.DetailFragment;
import com.brilarix.notes.notebook.Fragment.SettingFontScaleFragment;

import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.billing.BillingState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** No ad ever loads: every banner and interstitial takes the no-ad path and what it guards still runs. */
public class AdTest extends AppTest {
    /**
     * The package's launcher intent, so each launch goes through the entry screen a user starts
     * from.
     */
    private final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

    @Test
    public void everyAdGuardedStepRunsWithoutAnAd() throws Exception {
        DbHelper.getInstance().updateCategory(new Category(1L, "Work", null, "-65536", 1L, true));
        // A later start: the splash's countdown sets up the interstitial with its interval.
        Activity first = Ui.launch(launcher);
        Ui.click(first.findViewById(R.id.cb_privacy));
        Ui.click(first.findViewById(R.id.btn_start));
        shadowOf(first).getNextStartedActivity();
        // The second launch is the splash. Passing 3.5 seconds runs out its countdown, which sets
        // the interstitial interval to 4.
        Activity splash = Ui.launch(launcher);
        Ui.pass(3500);
        MainActivity main = (MainActivity) Ui.follow(splash);
        assertEquals(4, AdHelper.getInstance().mAdShowInterval);
        assertNoBanner(main, R.id.ad_layout);

        Ui.menu(main, R.id.menu_search);
        Activity search = Ui.follow(main);
        assertTrue(search instanceof SearchActivity);
        assertNoBanner(search, R.id.search_ad_container);

        RecyclerView list = main.findViewById(R.id.list);
        Ui.click(list.getChildAt(0));
        // Opening a note still shows the editor in the list container, even though no interstitial
        // was shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.list_fragment) instanceof DetailFragment);
        Ui.back(main);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Ui.click(main.findViewById(R.id.category_list_hint).findViewById(R.id.list_hint_image_manage));
        Activity manager = Ui.follow(main);
        assertTrue(manager instanceof ManagerActivity);
        assertNoBanner(manager, R.id.layout_ad);

        Ui.click(main.findViewById(R.id.settings));
        SettingActivity settings = (SettingActivity) Ui.follow(main);
        assertNoBanner(settings, R.id.setting_ad_container);
        Ui.click(settings.findViewById(R.id.text_scaling_lay));
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.setting_content) instanceof SettingFontScaleFragment);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        Ui.back(main);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ExitBottomDialog"));
        assertNull(AdHelper.getInstance().getExitAdsLayout());
        // No call found an ad, so the count waits at the interval for the next one.
        assertEquals(4, AdHelper.getInstance().mCount);
    }

    @Test
    public void withoutAnAdTheCountWaitsAtTheInterval() {
        // Count trace with interval 4. A show call with no ad runs no callback and returns false,
        // leaving the count at 4. reduceCount takes 4 to 2. Each further show call then adds one,
        // 3 then 4, and the count stops there.
        AdHelper ads = AdHelper.getInstance();
        ads.createInterstitialAd(RuntimeEnvironment.getApplication(), 4, true);
        assertFalse(ads.showInterstitialAd(() -> fail("no ad was shown")));
        assertEquals(4, ads.mCount);
        ads.showInterstitialAd();
        assertEquals(4, ads.mCount);
        ads.reduceCount();
        assertEquals(2, ads.mCount);
        ads.showInterstitialAd();
        assertEquals(3, ads.mCount);
        ads.showInterstitialAd();
        assertEquals(4, ads.mCount);
    }

    @Test
    public void removedAdsMakeNoBannerAndNoCount() throws Exception {
        // With ads removed in the billing state, no banner view is made, show returns false, and
        // the count stays 0.
        BillingState.setForTest(false, true);
        AdHelper ads = AdHelper.getInstance();
        ads.createInterstitialAd(RuntimeEnvironment.getApplication(), 4, true);
        MainActivity main = Ui.main();
        assertNull(main.mAdView);
        assertFalse(ads.showInterstitialAd());
        assertEquals(0, ads.mCount);
    }

    private static void assertNoBanner(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        // A banner counts as absent when its container and each of its children have zero height.
        assertEquals(0, container.getHeight());
        for (int i = 0; i < container.getChildCount(); i++)
            assertEquals(0, container.getChildAt(i).getHeight());
    }
}
