/*
 * Obtains a device location through the fused location provider and reports it to a listener,
 * reverse-geocoded when possible. startGoogleLocation builds a high-accuracy request, a callback
 * and a settings request in that order, then asks the settings client to check the device
 * settings. Updates are requested only if that check succeeds. When a callback delivers a non-null
 * location, geocoding is handed to a background executor, the listener gets either a
 * LocationAddress or the raw Location, and the updates are then removed. If the settings check
 * fails, the listener is never called.
 */
package com.fenvaro.location;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GoogleLocationUtil {

    public FusedLocationProviderClient mFusedLocationProviderClient;
    public SettingsClient mSettingsClient;

    // Stores parameters for requests to the FusedLocationProviderApi.
    public LocationRequest mLocationRequest;

    // Callback for Location events.
    public LocationCallback mLocationCallback;

    // Stores the types of location services the client is interested in using. Used for checking
    // settings to determine if the device has optimal location settings.
    public LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Set by startGoogleLocation and called from the executor thread, not from the thread that
     * delivered the location.
     */
    public OnLocationChangeListener mOnLocationChangeListener;

    /**
     * Held weakly so this helper does not keep the activity alive; get() is used both to build the
     * settings client and for geocoding.
     */
    public WeakReference<Activity> mActivity;

    /**
     * The client may be null, in which case startGoogleLocation stores the activity and listener
     * but requests nothing.
     */
    public GoogleLocationUtil(FusedLocationProviderClient fusedLocationProviderClient) {
        mFusedLocationProviderClient = fusedLocationProviderClient;
    }

    public void startGoogleLocation(WeakReference<Activity> activity, OnLocationChangeListener onLocationChangeListener) {
        this.mActivity = activity;
        mOnLocationChangeListener = onLocationChangeListener;
        if (mFusedLocationProviderClient != null) {
            mSettingsClient = LocationServices.getSettingsClient(activity.get());

            createLocationRequest();
            createLocationCallback();
            buildLocationSettingsRequest();
            startRequestLocationUpdates();
        }
    }

    /**
     * Intervals are in milliseconds: updates are wanted every 20 s and none faster, since the
     * fastest interval equals the interval. The 15 s max wait is below the 20 s interval, so
     * results are not batched.
     */
    public final void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(20000);
        mLocationRequest.setMaxWaitTime(15000);
    }

    /**
     * The callback must exist before startRequestLocationUpdates registers it and before
     * closeGoogleLocation can remove it.
     */
    public final void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                if (location != null) {
                    // Reverse geocoding can block, so it runs on the shared executor rather than
                    // on the looper thread that delivers results.
                    ThreadExecutorUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Address address = LocationTool.getAddress(mActivity.get(), location);
                            if (address != null) {
                                LocationAddress locationAddress = new LocationAddress(location);
                                locationAddress.setAddress(address);

                                if (!TextUtils.isEmpty(address.getLocality())) {
                                    locationAddress.setCityName(address.getLocality());
                                }

                                // The sub-locality wins when present: if both locality and
                                // sub-locality are set, the sub-locality is the value passed last.
                                if (!TextUtils.isEmpty(address.getSubLocality())) {
                                    locationAddress.setCityName(address.getSubLocality());
                                } else if (!TextUtils.isEmpty(address.getLocality())) {
                                    locationAddress.setCityName(address.getLocality());
                                }

                                List<String> addressFragments = new ArrayList<>();
                                // Address line indexes run from 0 to getMaxAddressLineIndex
                                // inclusive. With a max index of 1, two lines are joined; with -1,
                                // the loop adds nothing and the joined detail is empty.
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                    addressFragments.add(address.getAddressLine(i));
                                }
                                locationAddress.setAddressDetail(TextUtils.join(
                                        System.getProperty("line.separator"), addressFragments));

                                mOnLocationChangeListener.onGoogleLocationBack(locationAddress);
                                closeGoogleLocation();
                            } else {
                                // Without an address, the listener still gets the raw fix through
                                // the Location overload.
                                mOnLocationChangeListener.onGoogleLocationBack(location);
                                closeGoogleLocation();
                            }
                        }
                    });
                } else {
                    // A result with no location ends the updates without notifying the listener.
                    closeGoogleLocation();
                }
            }
        };
    }

    /**
     * Reads mLocationRequest, so createLocationRequest must have run first.
     */
    public final void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    public final void startRequestLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        // On failure, for example when location is switched off, nothing is
                        // requested and the listener is not called.
                        if (task.isSuccessful()) {
                            // Looper.myLooper() is the looper of the thread running this
                            // completion listener, which the Tasks API runs on the main thread
                            // when no executor is given; location callbacks are delivered on that
                            // looper.
                            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                                    Looper.myLooper());
                        }
                    }
                });
    }

    /**
     * Guarded so it can be called before a callback exists or when no client was supplied; it is
     * also called from the executor thread after a report.
     */
    public void closeGoogleLocation() {
        if (mFusedLocationProviderClient != null && mLocationCallback != null)
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * The two overloads let the caller tell a geocoded result from a bare fix.
     */
    public interface OnLocationChangeListener {
        void onGoogleLocationBack(Location location);

        void onGoogleLocationBack(LocationAddress address);
    }

}
