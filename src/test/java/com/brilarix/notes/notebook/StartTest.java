/*
 * Checks both start paths from the launcher intent. A first start needs the privacy box and the
 * start button and ends on three sample notes. A later start shows no gate and reaches the main
 * screen after the countdown.
 */
package com.brilarix.notes.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this is read from each test's own application.
     */
    private final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

    @Test
    public void firstStartPassesThePrivacyGateToTheSampleNotes() throws Exception {
        Activity splash = Ui.launch(launcher);
        assertTrue(splash instanceof PromotionLauncherActivity);
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();

        Activity main = Ui.follow(splash);
        assertTrue(main instanceof MainActivity);
        RecyclerView list = main.findViewById(R.id.list);
        // First start creates three sample notes; the first item's title is checked.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Welcome to Notes", ((TextView) list.getChildAt(0).findViewById(R.id.note_title)).getText().toString());
    }

    @Test
    public void laterStartsSkipTheGateAfterTheCountdown() throws Exception {
        Activity first = Ui.launch(launcher);
        first.findViewById(R.id.cb_privacy).performClick();
        first.findViewById(R.id.btn_start).performClick();

        Activity again = Ui.launch(launcher);
        // A null start button shows that the gate was not offered this time.
        assertNull(again.findViewById(R.id.btn_start));
        Ui.pass(3500);
        assertTrue(Ui.follow(again) instanceof MainActivity);
    }
}
