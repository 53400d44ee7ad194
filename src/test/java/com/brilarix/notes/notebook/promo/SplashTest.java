/*
 * Starts the app through its launcher intent and checks the splash screen's privacy gate. On a
 * first start, Start stays disabled until the privacy box is ticked, either by hand, through the
 * row around it, or by accepting the policy screen, and Start then opens the notes. Once the
 * policy is accepted, later starts skip the gate and count down to the notes with no app-open ad
 * loaded. The policy screen's answers are handed back to the splash by hand through receiveResult.
 */
package com.brilarix.notes.notebook.promo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.sun.net.httpserver.HttpServer;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

import loopback.PrivacyServer;

/** The splash: its privacy gate on a first start and its countdown on later starts, then the gate's rules. */
public class SplashTest extends AppTest {
    /**
     * Resolved from the package manager, so each test enters the app as the home screen would,
     * through the splash.
     */
    private final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

    @Test
    public void acceptingThePolicyTicksTheBoxAndStartOpensTheNotes() throws Exception {
        Activity splash = Ui.launch(launcher);
        // Waiting 600 ms lets the entrance animation run out before the views are checked.
        Ui.pass(600);
        assertTrue(splash.findViewById(R.id.btn_start).isShown());
        assertTrue(splash.findViewById(R.id.tv_privacy_policy).isShown());
        // Once the entrance animation is over neither view holds it, so both are drawn in place.
        assertNull(splash.findViewById(R.id.ll_privacy).getAnimation());
        assertNull(splash.findViewById(R.id.btn_start).getAnimation());
        // Start stays disabled until the box is ticked.
        assertFalse(splash.findViewById(R.id.btn_start).isEnabled());

        Ui.click(splash.findViewById(R.id.tv_privacy_policy));
        IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), request.intent.getComponent().getClassName());
        // The policy screen fetches its text from a loopback server while it launches, so the
        // server runs only around that launch.
        HttpServer server = PrivacyServer.start();
        Activity policy = Ui.launch(request.intent);
        server.stop(0);
        // The shown text has to equal the server's file, decoded as UTF-8.
        assertEquals(new String(Files.readAllBytes(new File(PrivacyServer.FILES, "protocol/privacy.txt").toPath()), UTF_8),
                ((TextView) policy.findViewById(R.id.sdk_privacy_text)).getText().toString());
        Ui.click(policy.findViewById(R.id.sdk_privacy_accept));
        assertTrue(policy.isFinishing());
        // The policy screen's result code and intent go to the splash as the system would deliver
        // them on return.
        shadowOf(splash).receiveResult(request.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());

        assertTrue(((CheckBox) splash.findViewById(R.id.cb_privacy)).isChecked());
        assertTrue(splash.findViewById(R.id.btn_start).isEnabled());
        Ui.click(splash.findViewById(R.id.btn_start));
        assertTrue(Ui.follow(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartsCountDownWithoutAnAdToTheNotes() throws Exception {
        Activity first = Ui.launch(launcher);
        Ui.click(first.findViewById(R.id.cb_privacy));
        Ui.click(first.findViewById(R.id.btn_start));
        // Draining the intent that the first splash started keeps it from being read as a start by
        // the second splash.
        shadowOf(first).getNextStartedActivity();

        Activity again = Ui.launch(launcher);
        // Nothing has started after 3 s; by 3.5 s the countdown has opened the notes.
        Ui.pass(3000);
        assertNull(shadowOf(again).getNextStartedActivity());
        Ui.pass(500);
        assertTrue(Ui.follow(again) instanceof MainActivity);
        NoteApplication app = (NoteApplication) again.getApplication();
        assertFalse(app.getAppOpenAdManager().isAdAvailable());
    }

    @Test
    public void startFollowsTheBoxAndTheRowAndADeclinedPolicyUnticks() throws Exception {
        Activity splash = Ui.launch(launcher);
        CheckBox box = splash.findViewById(R.id.cb_privacy);
        // Tapping the row around the box ticks the box as well.
        Ui.click(splash.findViewById(R.id.ll_privacy));
        assertTrue(box.isChecked());
        assertTrue(splash.findViewById(R.id.btn_start).isEnabled());
        Ui.click(box);
        assertFalse(splash.findViewById(R.id.btn_start).isEnabled());

        Ui.click(box);
        // An OK result whose accept extra is false unticks the box, even though it was ticked just
        // before.
        answerPolicy(splash, Activity.RESULT_OK, new Intent().putExtra("accept", false));
        assertFalse(box.isChecked());
        assertFalse(splash.findViewById(R.id.btn_start).isEnabled());
        // Leaving the policy with back hands no answer and leaves the box as it was.
        Ui.click(box);
        answerPolicy(splash, Activity.RESULT_CANCELED, null);
        assertTrue(box.isChecked());
    }

    /**
     * Taps the policy link, answers the request it started with the given code and data, then
     * settles so the splash updates its box and button.
     */
    private static void answerPolicy(Activity splash, int resultCode, Intent data) {
        Ui.click(splash.findViewById(R.id.tv_privacy_policy));
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, resultCode, data);
        Ui.settle();
    }
}
