/*
 * Static helpers over Robolectric through which the tests drive the app: launching activities,
 * taps, dialog answers, back presses and waits. Nearly every action ends in settle, which drains
 * the paused main looper and waits for the AsyncTask pool, so a caller sees the app at rest. Tap
 * timing lives in lastTap, shared by all taps.
 */
package com.brilarix.notes.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** Drives the app as a user does: starts activities from intents, follows them, lets work finish. */
public final class Ui {
    /**
     * Tasks handed to the pool through countTasks that have not finished yet.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /**
     * Wall-clock millis of the last tap; it starts at 0, so the first tap never waits.
     */
    private static long lastTap;

    private Ui() {
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an implicit intent has none and fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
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
        tap(view::performClick);
    }

    /** Taps an item of the activity's options menu. */
    public static void menu(Activity activity, int itemId) {
        tap(() -> shadowOf(activity).clickMenuItem(itemId));
    }

    /**
     * Makes a tap and lets what it starts finish. A user's taps are apart: the screens drop a tap that
     * comes within 300 ms of the last one they took, by the wall clock.
     */
    public static void tap(Runnable tap) {
        // With the last tap at 1000 and the clock at 1120, wait is 180 ms; the loop rechecks
        // because parkNanos may return early.
        for (long wait; (wait = lastTap + 300 - System.currentTimeMillis()) > 0; ) LockSupport.parkNanos(wait * 1_000_000);
        tap.run();
        lastTap = System.currentTimeMillis();
        settle();
    }

    /** Taps the button of the app's latest confirm dialog that reads the label. */
    public static void answer(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buttons are tried in this order, and the first visible one whose text equals label is
        // clicked; each id must exist in the dialog.
        for (int id : new int[]{R.id.dialog_negative, R.id.dialog_positive, R.id.dialog_day_night_window}) {
            TextView button = dialog.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Presses the back key. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    /** Starts the activity that the given one started last. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        settle();
        // Settling first lets a start posted to the looper be recorded; getNextStartedActivity
        // also removes the intent it returns, so a second follow reaches the next start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
        return launch(next);
    }

    /** Lets the clock run, as a user who waits. */
    public static void pass(long millis) {
        // Advances the paused looper's clock, running the messages that fall due, such as a
        // countdown's delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * From now on the app's background tasks run on their pool as usual, counted, so that settle()
     * also waits for a task that was handed to the pool but has not started yet.
     */
    public static void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the pool accepts it, so a task that is queued but not started already
            // counts as busy; the finally counts it down even when it throws.
            RUNNING.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /** Lets the app run until the condition holds, for work done off the app's task pool (ten seconds at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls every 10 ms and returns without failing once ten seconds pass, leaving the caller
        // to check the condition.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            settle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** Runs the main looper until it and the background tasks have nothing left to do (ten seconds at most). */
    public static void settle() {
        // One deadline covers all rounds, so a task that never ends stops the wait after ten
        // seconds.
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (tasksBusy() && System.nanoTime() < end) {
                LockSupport.parkNanos(1_000_000);
            }
            // This second idle runs the results the tasks posted back to the main looper; the
            // outer loop repeats because that main-thread work may start new tasks.
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasksBusy() && System.nanoTime() < end);
    }

    /**
     * Whether the task pool holds work. The tasks the application starts in onCreate, before a test
     * can count them, are seen on the pool itself; a pool thread that has taken one from the queue but
     * not yet begun it shows only as running rather than waiting for work.
     */
    private static boolean tasksBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (RUNNING.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Pool threads carry the "AsyncTask #" name prefix that AsyncTask gives them.
            if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }
}
