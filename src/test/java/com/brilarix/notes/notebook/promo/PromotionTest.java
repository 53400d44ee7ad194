/*
 * Drives the promotion features on the real main and settings screens while a loopback server
 * hands out the gift list. Before each test the server starts and then a fresh main screen opens;
 * after each test the server stops. Gift offers are checked by the store intent their tap starts.
 * A shown gift title is mapped back to its package through the server's own table, so a test
 * passes whichever gift the app picks.
 */
package com.brilarix.notes.notebook.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.Ui;
import com.sun.net.httpserver.HttpServer;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import loopback.GiftListServer;

/** The promotion parts of the main screen, the drawer and the settings, with the gift-list server on loopback. */
public class PromotionTest extends AppTest {
    private HttpServer gifts;
    private MainActivity main;

    /**
     * The server starts before the main screen because the main screen's start-up downloads the
     * gift list from it.
     */
    @Before
    public void giftServer() throws Exception {
        gifts = GiftListServer.start();
        main = Ui.main();
    }

    @After
    public void stopServer() {
        // A zero delay closes the server without waiting for open exchanges to finish.
        gifts.stop(0);
    }

    @Test
    public void theNextRunOffersTheSavedListsFirstGiftOnce() throws Exception {
        // A first install has no list yet at start; the download saves it for the next run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Finishing the screen and clearing the static list, the new-gift count and the shown flag
        // makes the next start behave like a fresh process, so it has to read the list that the
        // first run saved.
        main.finish();
        PromotionSDK.sGiftList = null;
        PromotionSDK.sNewCount = 0;
        PromotionSDK.sStartUpDialogShown = false;
        main = Ui.main();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("Sample Calendar", shadowOf(offer).getTitle().toString());
        assertEquals("Plan your days and get reminders.", shadowOf(offer).getMessage().toString());
        // The positive button opens the store page of the offered gift, here the first gift of the
        // saved list.
        Ui.click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.example.gift.calendar", shadowOf(main).getNextStartedActivity().getDataString());

        main.finish();
        // Resetting drops the dialog left over from the second start, so the null check below sees
        // only a dialog from the third start, and none appears.
        ShadowAlertDialog.reset();
        Ui.main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theDrawerOffersAGiftAndRatesTheApp() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Settling lets the drawer finish opening and lay out its gift slot before the slot is
        // inspected.
        Ui.settle();
        View slot = main.findViewById(R.id.ad_relative_layout);
        assertTrue(slot.isShown());
        // The title picks the package the click is expected to open.
        String pkg = packageOf(((TextView) slot.findViewById(R.id.ad_title)).getText().toString());
        // The click waits until the slot's icon has loaded, so the slot is fully filled in.
        waitForIcon(slot.findViewById(R.id.ad_icon));
        Ui.click(slot);
        assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());

        // The rate row opens the store page of this app itself, not of a gift.
        Ui.click(main.findViewById(R.id.rate));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSettingsToolbarOffersAGiftWhereTheStoreIsInstalled() throws Exception {
        // Registering a package under the store's name is what this test relies on to make the
        // toolbar's gift item visible.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(main.getPackageManager()).installPackage(store);
        Activity settings = settings();
        MenuItem item = ((Toolbar) settings.findViewById(R.id.setting_toolbar)).getMenu().findItem(R.id.setting_menu_gift_app);
        assertTrue(item.isVisible());
        // The menu item's action view is the gift switcher, and its icon loads asynchronously, so
        // the test waits for it before tapping.
        GiftSwitchView gift = (GiftSwitchView) item.getActionView();
        waitForIcon(gift);
        Ui.click(gift);
        assertEquals("market://details?id=" + packageOf(item.getTitle().toString()),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsSentByMail() throws Exception {
        Activity settings = settings();
        Ui.click(settings.findViewById(R.id.feedback_lay));
        Activity feedback = Ui.follow(settings);
        assertTrue(feedback instanceof FeedbackActivity);
        // With nothing typed, send only shows the empty-text toast.
        Ui.click(feedback.findViewById(R.id.sdk_feedback_send));
        assertEquals(feedback.getString(R.string.sdk_feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.sdk_feedback_text)).setText("The list is slow");
        Ui.click(feedback.findViewById(R.id.sdk_feedback_send));
        // A typed message becomes a SENDTO mail intent to the feedback address; the body starts
        // with the text and a newline, and the feedback screen then finishes.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + FeedbackActivity.FEEDBACK_ADDRESS, mail.getDataString());
        assertEquals("Note1 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The list is slow\n"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theUpdateRowOpensTheAppsStorePage() throws Exception {
        Activity settings = settings();
        Ui.click(settings.findViewById(R.id.update_lay));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * Needs a main screen; it opens the settings page from it and returns the activity that this
     * started.
     */
    private Activity settings() throws Exception {
        main.openSettingPage();
        return Ui.follow(main);
    }

    /**
     * Rows of the server's table hold the package first and the title second; a title that is not
     * in the table fails the test.
     */
    private static String packageOf(String title) {
        for (String[] gift : GiftListServer.GIFTS) if (gift[1].equals(title)) return gift[0];
        throw new AssertionError("not a gift of the server: " + title);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s in all), for the icon's drawable, then fails
     * if it never arrived.
     */
    private static void waitForIcon(ImageView icon) {
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) Ui.pass(50);
        assertNotNull(icon.getDrawable());
    }
}
