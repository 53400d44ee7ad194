/*
 * Drives the note editor's location feature and the LocationUtils locator under Robolectric, with
 * the platform Geocoder replaced by AnsweringGeocoder so that address lookups return a list the
 * test controls. The UI tests open a note, pick the location item from the editor's popup, answer
 * the permission request with answer, then feed a fix through fix. fix simulates a network
 * location and drains the locator's thread pool, so geocoding is done before the assertions run.
 * The remaining tests give LocationUtils a listener that records its callbacks as strings, and
 * they advance the clock with Ui.pass to reach the locator's timer. storeNoteAndPlace saves a note
 * titled "Trip" and resets the geocoder's answer to one address before each test.
 */
package com.brilarix.notes.notebook.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.AppTest;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.Ui;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.fenvaro.location.LocationAddress;
import com.fenvaro.location.LocationListener;
import com.fenvaro.location.LocationUtils;
import com.fenvaro.location.ThreadExecutorUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers the Geocoder replacement for every test in the class.
 */
@Config(shadows = LocationTest.AnsweringGeocoder.class)
public class LocationTest extends AppTest {
    private static final String PLACE = "1 Harbour Street, Portville";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The geocoding service: it answers every fix with the addresses set here, all fixes of a batch together. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static, so tests can set the reply without reaching the Geocoder instance the locator
         * creates. It is refilled before each test, and emptying it makes every lookup find no
         * address.
         */
        static final List<Address> answer = new ArrayList<>();
        /**
         * Starts at zero, so await returns at once. The GPS-plus-network test sets it to 2, making
         * each of two lookups wait for the other, so both fixes are geocoded at the same time.
         */
        static CountDownLatch batch = new CountDownLatch(0);

        /**
         * Counts down first and then waits, so with a count of 2 the first caller blocks until the
         * second arrives. The 5-second limit returns the answer anyway if only one lookup comes;
         * the result of await is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            batch.countDown();
            batch.await(5, TimeUnit.SECONDS);
            return answer;
        }
    }

    /**
     * Settles pending work, then stores the note that the UI tests open by title, and sets the one
     * address every lookup returns.
     */
    @Before
    public void storeNoteAndPlace() throws Exception {
        Ui.settle();
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("Trip body");
        DbHelper.getInstance().updateNote(note, true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, PLACE);
        AnsweringGeocoder.answer.clear();
        AnsweringGeocoder.answer.add(address);
    }

    @Test
    public void locationItemAddsTheAddressWhichOpensAMapAndLongPressRemoves() throws Exception {
        MainActivity main = main();
        open(main, "Trip");
        // The location item sits in the popup that this menu entry opens; locationItem fetches it
        // from the latest popup window.
        Ui.menu(main, R.id.menu_camera);
        Ui.click(locationItem(main));
        answer(main, PackageManager.PERMISSION_GRANTED);
        fix(main);
        TextView place = main.findViewById(R.id.detail_location);
        assertEquals(View.VISIBLE, place.getVisibility());
        assertEquals(PLACE, place.getText().toString());

        // Tapping the address must start a view intent whose data ends with the coordinates fix
        // supplies, 51.5 and -0.12.
        Ui.click(place);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().endsWith("q=51.5,-0.12"));
        // Going back saves the note, so the address must now be stored.
        Ui.back(main);
        assertEquals(PLACE, note("Trip").getAddress());

        // A new main screen shows the stored address. A long press, confirmed with "OK", hides it,
        // and going back clears it from the note.
        MainActivity again = main();
        open(again, "Trip");
        place = again.findViewById(R.id.detail_location);
        assertEquals(PLACE, place.getText().toString());
        place.performLongClick();
        Ui.answer("OK");
        assertEquals(View.GONE, place.getVisibility());
        Ui.back(again);
        assertNull(note("Trip").getAddress());
    }

    @Test
    public void withAutoLocationOnANewNoteGetsItsLocationByItself() throws Exception {
        // Turning on auto location from settings asks for permission on the settings screen, which
        // is answered there.
        Activity settings = (Activity) Ui.launch(new Intent(app, SettingActivity.class));
        Ui.click(settings.findViewById(R.id.auto_location_lay));
        answer(settings, PackageManager.PERMISSION_GRANTED);

        MainActivity main = main();
        Ui.click(main.findViewById(R.id.fab_expand_menu_button));
        // The new note from the floating menu gets its location with no tap on the location item.
        Ui.click(main.findViewById(R.id.fab_note));
        fix(main);
        assertEquals(PLACE, ((TextView) main.findViewById(R.id.detail_location)).getText().toString());
        ((EditText) main.findViewById(R.id.detail_title)).setText("Picnic");
        Ui.back(main);
        assertEquals(PLACE, note("Picnic").getAddress());
    }

    @Test
    public void deniedPermissionOrNoFixGivesTheirMessages() throws Exception {
        MainActivity main = main();
        open(main, "Trip");
        Ui.menu(main, R.id.menu_camera);
        locationItem(main).performClick();
        // Denied: the dialog shows the location message, and "OK" leads to the app's details page
        // in system settings.
        answer(main, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_location_message),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        Ui.answer("OK");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        Ui.back(main);
        open(main, "Trip");
        Ui.menu(main, R.id.menu_camera);
        Ui.click(locationItem(main));
        // Granted this time, but no fix is fed. After 21 seconds of clock the failure toast
        // appears and the location view stays hidden.
        answer(main, PackageManager.PERMISSION_GRANTED);
        Ui.pass(21000);
        assertEquals(app.getString(R.string.location_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.detail_location).getVisibility());
    }

    @Test
    public void withoutPermissionOrLocationServiceTheListenerIsToldSo() throws Exception {
        // Ui.main is used directly, so no provider is enabled and no permission is granted. The
        // locator reports "no permission" and requests fine and then coarse location.
        MainActivity main = Ui.main();
        List<String> heard = new ArrayList<>();
        new LocationUtils(main, listener(heard)).startLocationForceAskPermission();
        Ui.settle();
        assertEquals(Collections.singletonList("no permission"), heard);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        heard.clear();
        // Same screen, permissions now granted but still no enabled provider, so the service tips
        // dialog appears and cancelling it reports "failed".
        allowed(main, heard).startLocationForceAskPermission();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_service_tips_title),
                ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        Ui.click(warning.findViewById(R.id.btn_cancel));
        assertEquals(Collections.singletonList("failed"), heard);
    }

    @Test
    public void fixesAreReportedWithTheirAddressAtOnceOrBareWhenTheTimerEnds() throws Exception {
        MainActivity main = main();
        List<String> heard = new ArrayList<>();
        LocationUtils locating = allowed(main, heard);
        locating.startLocationForceAskPermission();
        fix(main);
        Ui.pass(21000);
        assertEquals(Arrays.asList("start", "found " + PLACE), heard);

        heard.clear();
        AnsweringGeocoder.answer.clear();
        locating.startLocationForceAskPermission();
        fix(main);
        assertEquals(Collections.singletonList("start"), heard);
        Ui.pass(21000);
        assertEquals(Arrays.asList("start", "found no address at 51.5,-0.12"), heard);
    }

    @Test
    public void aNewSessionForgetsTheFixesOfTheLastOne() throws Exception {
        MainActivity main = main();
        List<String> heard = new ArrayList<>();
        LocationUtils locating = allowed(main, heard);
        locating.startLocationForceAskPermission();
        // The first session's fix, started again with no new fix, must not be reused: after the
        // timer the listener hears only "start" then "failed".
        fix(main);
        heard.clear();
        locating.startLocationForceAskPermission();
        Ui.pass(21000);
        assertEquals(Arrays.asList("start", "failed"), heard);
    }

    @Test
    public void gpsAndNetworkFixesTogetherAreReportedOnce() throws Exception {
        MainActivity main = main();
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled alongside the network provider, so both providers deliver a fix in each
        // round.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> heard = new ArrayList<>();
        LocationUtils locating = allowed(main, heard);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // The two fixes' deliveries race, so the pair is given a few times.
        for (int round = 0; round < 10; round++) {
            heard.clear();
            locating.startLocationForceAskPermission();
            // Set after the session starts and before either fix, so the GPS and network lookups
            // meet in getFromLocation.
            AnsweringGeocoder.batch = new CountDownLatch(2);
            // The GPS fix gets the current time on each round, like the network fix made by fix.
            gps.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(gps);
            fix(main);
            // Although two fixes were geocoded, only one success may follow "start".
            assertEquals(Arrays.asList("start", "found " + PLACE), heard);
        }
    }

    @Test
    public void withTheLocatingDialogTheNextSessionRunsItsTimeAndATimeoutFailsOnce() throws Exception {
        MainActivity main = main();
        List<String> heard = new ArrayList<>();
        LocationUtils locating = allowed(main, heard);
        // Sessions now go through requestDeviceLocationForceAskPermission with the locating
        // dialog.
        locating.showLocatingDialog = true;
        locating.requestDeviceLocationForceAskPermission();
        fix(main);
        // With the dialog, the found address is reported within 1200 ms of the fix.
        Ui.pass(1200);
        assertEquals(Arrays.asList("start", "found " + PLACE), heard);

        heard.clear();
        locating.requestDeviceLocationForceAskPermission();
        // No fix in the second session: after 5 seconds only "start" has arrived, and 20 seconds
        // later exactly one "failed".
        Ui.pass(5000);
        assertEquals(Collections.singletonList("start"), heard);
        Ui.pass(20000);
        assertEquals(Arrays.asList("start", "failed"), heard);
    }

    /** A listener that writes down what it hears. */
    private static LocationListener listener(List<String> heard) {
        // Each callback appends one string. A success uses the first address line, or the fix's
        // coordinates when the address is null.
        return new LocationListener() {
            @Override
            public void onLocationStart() {
                heard.add("start");
            }

            @Override
            public void onNoPermission() {
                heard.add("no permission");
            }

            @Override
            public void onLocatedFailed() {
                heard.add("failed");
            }

            @Override
            public void onLocatedSuccess(LocationAddress found) {
                Location at = found.getLocation();
                heard.add(found.getAddress() != null ? "found " + found.getAddress().getAddressLine(0)
                        : "found no address at " + at.getLatitude() + "," + at.getLongitude());
            }
        };
    }

    /** Location permitted to the app, and a locator whose listener writes down what it hears. */
    private static LocationUtils allowed(MainActivity main, List<String> heard) {
        // Grants both location permissions to the application, so the locator has no request to
        // make.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return new LocationUtils(main, listener(heard));
    }

    /** The main screen, on a phone whose location service is on. */
    private static MainActivity main() throws Exception {
        // Enables the network provider; without it the locator shows the service tips dialog, as
        // the no-service test expects.
        MainActivity main = Ui.main();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return main;
    }

    /** The phone's network provider finds the device, and the SDK's pool geocodes the fix. */
    private static void fix(Activity activity) throws Exception {
        // Fixed coordinates that the map intent and the no-address message are checked against.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the fix on the main looper, which hands the geocoding to the locator's pool.
        Ui.settle();
        // Shutting the pool down and waiting up to 10 seconds lets queued lookups finish. A
        // shut-down pool takes no new work, so the reference is dropped before later sessions run.
        ThreadExecutorUtil.getInstance().shutdown();
        ThreadExecutorUtil.getInstance().awaitTermination(10, TimeUnit.SECONDS);
        ThreadExecutorUtil.executor = null;
        // Runs the results the lookups posted back to the main thread.
        Ui.settle();
    }

    /** Answers the activity's pending permission request as the phone does, for both location permissions. */
    private static void answer(Activity activity, int result) throws Exception {
        // Takes the permission request the activity started for a result and checks that it asks
        // for fine and then coarse location.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(names));
        int[] results = new int[names.length];
        // Every permission gets the same result. A grant is also recorded on the application, so
        // later permission checks see it.
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        // Hands back the reply the permission screen would give, with the names and results under
        // the platform's extras.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Ui.settle();
    }

    private View locationItem(Activity activity) {
        // The popup the editor's menu opened holds the location item.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.detail_footer_location);
    }
    private static Note note(String title) {
        // Scans every note with the flag false and fails the test with the title when none
        // matches.
        for (Note note : DbHelper.getInstance().getAllNotes(false)) {
            if (title.equals(note.getTitle())) return note;
        }
        throw new AssertionError("no note " + title);
    }

    private static void open(MainActivity main, String title) throws Exception {
        // Only rows currently laid out are searched. contentEquals compares the CharSequence text
        // without converting it.
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.note_title)).getText())) {
                Ui.click(row);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
