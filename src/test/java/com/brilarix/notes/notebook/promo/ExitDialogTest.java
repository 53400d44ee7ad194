/*
 * Checks the exit dialog that back opens on the main screen, against a loopback gift-list server
 * started before and stopped after each test. Rating writes the APP_RATE preference, then either
 * opens the app's store page (five stars) or thanks the user and swaps the stars for the gift
 * grid. Gift entries open store links that carry a referrer, and the exit button closes the dialog
 * and finishes the activity. The dialog fetches gift titles and icons from the server, icons on
 * their own threads, so icon checks poll.
 */
package com.brilarix.notes.notebook.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import loopback.GiftListServer;

/** Back on the main screen opens the exit dialog: rating, the gift list from the gift-list server, exit. */
public class ExitDialogTest extends AppTest {
    /**
     * Every gift store link must end with this referrer tail.
     */
    private static final String REFERRER_END = "exit_bottom_ad_Note1%26utm_medium%3Dclick_download";
    private HttpServer gifts;
    private MainActivity main;

    @Before
    public void giftServer() throws Exception {
        gifts = GiftListServer.start();
        main = Ui.main();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        gifts.stop(0);
    }

    @Test
    public void fiveStarsOpenTheRatingPage() {
        View dialog = exitDialog();
        Ui.click(dialog.findViewById(R.id.iv_5_star));
        Ui.click(dialog.findViewById(R.id.btn_rate));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("APP_RATE", false));
    }

    @Test
    public void fewerStarsStoreTheRatingAndThank() {
        View dialog = exitDialog();
        // Rate stays disabled until a star is picked.
        assertFalse(dialog.findViewById(R.id.btn_rate).isEnabled());
        Ui.click(dialog.findViewById(R.id.iv_3_star));
        Ui.click(dialog.findViewById(R.id.btn_rate));
        // Three stars open no store page; the rating is stored and thanked with a toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.rate_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("APP_RATE", false));
        // Once rated, the dialog offers the gift grid in place of the stars.
        assertTrue(dialog.findViewById(R.id.rv_gift).isShown());
        assertFalse(dialog.findViewById(R.id.is_star).isShown());
    }

    @Test
    public void theGiftListShowsTheServersAppsAndOpensTheirStorePages() {
        View dialog = exitDialog();
        // Before rating, the dialog shows the first gift on its own, with title, description, icon
        // and an install button.
        assertEquals("Sample Calendar", text(dialog, R.id.tv_title));
        assertEquals("Plan your days and get reminders.", text(dialog, R.id.tv_description));
        waitForIcon(dialog.findViewById(R.id.iv_icon));
        Ui.click(dialog.findViewById(R.id.btn_install));
        assertStorePage("com.example.gift.calendar");

        // Rating swaps the stars for the grid, which has one cell per GIFTS entry, titled from
        // index 1 of each entry. Cell 2 opens the music gift's page.
        Ui.click(dialog.findViewById(R.id.iv_1_star));
        Ui.click(dialog.findViewById(R.id.btn_rate));
        RecyclerView grid = dialog.findViewById(R.id.rv_gift);
        assertEquals(GiftListServer.GIFTS.length, grid.getChildCount());
        for (int i = 0; i < GiftListServer.GIFTS.length; i++) {
            assertEquals(GiftListServer.GIFTS[i][1], text(grid.getChildAt(i), R.id.tv_title));
            waitForIcon(grid.getChildAt(i).findViewById(R.id.iv_icon));
        }
        Ui.click(grid.getChildAt(2));
        assertStorePage("com.example.gift.music");
    }

    @Test
    public void exitFinishesTheApp() {
        View dialog = exitDialog();
        Ui.click(dialog.findViewById(R.id.btn_exit));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ExitBottomDialog"));
        assertTrue(main.isFinishing());
    }

    private View exitDialog() {
        Ui.back(main);
        // Found by its fragment tag, and its dialog must be showing before a test uses its view.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExitBottomDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.requireView();
    }

    private void assertStorePage(String packageName) {
        String page = shadowOf(main).getNextStartedActivity().getDataString();
        // page is the failure message, so a wrong link is printed in full.
        assertTrue(page, page.startsWith("market://details?id=" + packageName + "&referrer=utm_source%3D"));
        assertTrue(page, page.endsWith(REFERRER_END));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The icons come from the gift-list server on their own threads. */
    private static void waitForIcon(ImageView icon) {
        // Polls up to 100 times at 50 ms, five seconds in all, for the drawable to arrive.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) Ui.pass(50);
        assertNotNull(icon.getDrawable());
    }
}
