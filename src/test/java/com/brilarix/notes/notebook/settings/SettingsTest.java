/*
 * Opens the settings screen from the main screen and checks its rows, the pages that open from
 * them, how checklists behave under each checked-items choice, and the share row's intents. One
 * main screen, kept in `main`, is reused by every helper, so choices made in settings show up when
 * the sample checklist note is opened from that same screen. View trees are walked recursively to
 * collect row texts and to find the checklist.
 */
package com.brilarix.notes.notebook.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.checklistview.models.CheckListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings screen from the main screen's settings entry: its rows and pages, checklist behaviour, sharing the app. */
public class SettingsTest extends AppTest {
    private MainActivity main;

    @Test
    public void settingsListsItsRowsAndEachPageOpensWithItsTitle() throws Exception {
        Activity settings = settings();
        assertEquals("Settings", title(settings));
        List<String> rows = new ArrayList<>();
        // The rows' parent is walked in order, so the expected string also fixes the order in
        // which the rows appear.
        texts(settings.findViewById(R.id.checkboxes_lay).getParent(), rows);
        assertEquals("[Checked items, Delete checked items, Checked items are removed from the list, Add location automatically,"
                + " Text size, Password lock, Backup and restore, Share app, Check for updates, Privacy policy, Feedback]", rows.toString());

        // Pages and titles are paired by index.
        int[] pages = {R.id.text_scaling_lay, R.id.lock_lay, R.id.backup_lay};
        String[] titles = {"Text size", "Password lock", "Backup and restore"};
        for (int i = 0; i < pages.length; i++) {
            Ui.click(settings.findViewById(pages[i]));
            assertEquals(titles[i], title(settings));
            // Going back from a page restores the settings title, so the pages open inside the
            // same activity.
            Ui.back(settings);
            assertEquals("Settings", title(settings));
        }
    }

    @Test
    public void checklistsFollowTheBehaviourSetInTheDialog() throws Exception {
        checkedItems(R.id.move_checked_down, "Move checked items to the bottom");
        CheckListView list = shoppingList();
        tick(list, "Milk");
        // With move-down chosen, the ticked item ends up as the last row.
        assertEquals("Milk", list.getChildAt(list.getChildCount() - 1).getText());
        // Back from the note to the main screen, so the next choice starts from the list again.
        Ui.back(main);

        checkedItems(R.id.delete_checked, "Delete checked items");
        list = shoppingList();
        tick(list, "Apples");
        assertEquals(2, list.getChildCount());
        // With delete chosen, the ticked item is gone from the rows and not just moved.
        assertFalse(items(list).contains("Apples"));
    }

    @Test
    public void shareRowSendsTheStoreLinkThroughTheChooser() throws Exception {
        Ui.click(settings().findViewById(R.id.share_lay));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped inside the chooser's extra intent, and its text carries the
        // store address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvaro.note", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the settings from the main screen's drawer entry. */
    private Activity settings() throws Exception {
        if (main == null) main = Ui.main();
        Ui.click(main.findViewById(R.id.settings));
        return Ui.follow(main);
    }

    /** Picks a choice in the checked-items dialog, checks the row's summary and goes back to the main screen. */
    private void checkedItems(int choice, String summary) throws Exception {
        Activity settings = settings();
        Ui.click(settings.findViewById(R.id.checkboxes_lay));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.click(dialog.findViewById(choice));
        // Picking a choice closes the dialog, and the row's summary text changes to match it.
        assertFalse(dialog.isShowing());
        assertEquals(summary, ((TextView) settings.findViewById(R.id.checkbox_setting_msg)).getText().toString());
        Ui.back(settings);
    }

    /** Opens the sample checklist note from the list and gives its checklist. */
    private CheckListView shoppingList() {
        RecyclerView list = main.findViewById(R.id.list);
        // Only rows already laid out are searched, so the note must be visible without scrolling.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Shopping list".equals(((TextView) row.findViewById(R.id.note_title)).getText().toString())) {
                Ui.click(row);
                // The note opens in the main window, so the checklist is found by searching its
                // decor view.
                return find(main.getWindow().getDecorView());
            }
        }
        throw new AssertionError("no Shopping list");
    }

    private static void tick(CheckListView list, String item) {
        // A missing item gives index -1, and the test fails on the next line.
        int i = items(list).indexOf(item);
        ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
        // Settling lets the list reorder or remove the row before the next check.
        Ui.settle();
    }

    private static List<String> items(CheckListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) items.add(list.getChildAt(i).getText());
        return items;
    }

    private static CheckListView find(View view) {
        if (view instanceof CheckListView) return (CheckListView) view;
        // The search is depth-first and returns the first checklist it finds, or null if there is
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void texts(Object view, List<String> into) {
        // Only TextViews that are shown and not empty are collected, in tree order; the parameter
        // is Object because getParent returns a ViewParent.
        if (view instanceof TextView && ((View) view).isShown() && ((TextView) view).length() > 0) into.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
    }

    private static String title(Activity activity) {
        // Each page sets the support action bar title, which is why the activity is cast to
        // AppCompatActivity.
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }
}
