package com.brilarix.notes.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Drives the app as a user does: starts activities from intents, follows them, lets work finish. */
public final class Ui {
    private Ui() {
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the main screen, as the splash does once it is passed. */
    public static MainActivity main() throws ClassNotFoundException {
        return (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps a view and lets what it starts finish. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** Taps an item of the activity's options menu. */
    public static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        settle();
    }

    /** Presses the back key. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    /** Starts the activity that the given one started last. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
        return launch(next);
    }

    /** Lets the clock run, as a user who waits. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Runs the main looper until it and the background tasks have nothing left to do. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(idle ? 5 : 20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
