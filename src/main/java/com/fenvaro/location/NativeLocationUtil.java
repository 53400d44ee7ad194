/*
 * Obtains one location fix from Android's LocationManager and resolves it to an address with
 * Geocoder. register subscribes a listener to the network provider, and to the GPS provider too
 * when GPS is on. Each fix is geocoded on the shared ThreadExecutorUtil pool and handed to the
 * OnLocationChangeListener, after which unregister removes the updates. mListener and the provider
 * listeners are shared between the caller's thread, location callbacks and pool threads, and
 * successful delivery claims mListener under the instance lock. unregister resets all four fields,
 * so register can be called again for a new fix.
 */
package com.fenvaro.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NativeLocationUtil {
    public LocationManager mLocationManager;
    public WeatherLocationListener networkLocationListener;
    public WeatherLocationListener gpsLocationListener;
    public OnLocationChangeListener mListener;
    /**
     * This reports only whether the GPS provider is switched on; it says nothing about permission
     * or whether a fix is available.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public boolean register(WeakReference<Context> context, long minTime, long minDistance, OnLocationChangeListener listener) {
        if (listener == null) {
            return false;
        }
        if (!LocationTool.isNetworkLocationEnabled(context.get())) {
            return false;
        }
        // Drops any earlier subscription first; unregister nulls mLocationManager when one was
        // held, so the manager is fetched anew below.
        unregister();
        if (null == mLocationManager) {
            mLocationManager = (LocationManager) context.get().getSystemService(Context.LOCATION_SERVICE);
        }
        mListener = listener;
        // If the location service is unavailable, the listener is kept and true is returned, but
        // no updates are requested.
        if (null == mLocationManager) {
            return true;
        }
        // GPS is optional and used only when enabled; the network provider below is always
        // requested.
        if (isGpsEnabled(context.get())) {
            if (null == gpsLocationListener) {
                gpsLocationListener = new WeatherLocationListener(context);
            } else {
                mLocationManager.removeUpdates(gpsLocationListener);
            }
            try {
                mLocationManager
                        .requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == networkLocationListener) {
            networkLocationListener = new WeatherLocationListener(context);
        } else {
            mLocationManager.removeUpdates(networkLocationListener);
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Always returns a LocationAddress built from the fix; address, city name and detail are
     * filled only when geocoding yields a result.
     */
    public final LocationAddress getLocationAddress(WeakReference<Context> context, Location location) {
        LocationAddress locationAddress = new LocationAddress(location);
        Address address = getAddress(context, location.getLatitude(), location.getLongitude());
        if (address != null) {
            locationAddress.setAddress(address);
            if (!TextUtils.isEmpty(address.getLocality())) {
                locationAddress.setCityName(address.getLocality());
            }
            // A non-empty sub-locality takes priority. For example, locality "A" with sub-locality
            // "B" gives city "B", while locality "A" with an empty sub-locality gives "A".
            if (!TextUtils.isEmpty(address.getSubLocality())) {
                locationAddress.setCityName(address.getSubLocality());
            } else if (!TextUtils.isEmpty(address.getLocality())) {
                locationAddress.setCityName(address.getLocality());
            }
            List<String> addressDetail = new ArrayList<String>();
            // getMaxAddressLineIndex is inclusive, hence <=. When it returns -1 the loop does not
            // run and the detail becomes an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressDetail.add(address.getAddressLine(i));
            }
            // Address lines are joined with the platform line separator, giving one line per
            // address line.
            locationAddress
                    .setAddressDetail(TextUtils.join(System.getProperty("line.separator"), addressDetail));
        }
        return locationAddress;
    }

    @SuppressLint("MissingPermission")
    public void unregister() {
        if (mLocationManager != null) {
            if (networkLocationListener != null) {
                mLocationManager.removeUpdates(networkLocationListener);
                networkLocationListener = null;
            }
            if (gpsLocationListener != null) {
                mLocationManager.removeUpdates(gpsLocationListener);
                gpsLocationListener = null;
            }
            mLocationManager = null;
            mListener = null;
        }
    }

    public interface OnLocationChangeListener {
        /**
         * NativeLocationUtil Location change.
         */
        void onNativeLocationChanged(LocationAddress locationAddress);
        /**
         * NativeLocationUtil Location failed.
         */
        void onNativeLocationFailed();
        /**
         * NativeLocationUtil Status change.
         */
        void onNativeStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * One instance per provider. It keeps the weak context reference to build the Geocoder when a
     * fix arrives.
     */
    public class WeatherLocationListener implements LocationListener {
        public WeakReference<Context> context;
        public WeatherLocationListener(WeakReference<Context> context) {
            this.context = context;
        }
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                // Geocoding can block on network I/O, so it runs on the pool rather than on the
                // thread that delivers location callbacks.
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LocationAddress locationAddress = getLocationAddress(context, location);
                        // The listener is taken and cleared at once, so of fixes that arrive
                        // together only the first is delivered and the others are dropped.
                        OnLocationChangeListener listener;
                        synchronized (NativeLocationUtil.this) {
                            listener = mListener;
                            mListener = null;
                        }
                        if (listener != null) {
                            listener.onNativeLocationChanged(locationAddress);
                            // unregister then removes both listeners.
                            unregister();
                        }
                    }
                });
            } else {
                // A null fix reports failure and unregisters. Unlike the success path, it reads
                // mListener without taking the instance lock.
                if (mListener != null) {
                    mListener.onNativeLocationFailed();
                    unregister();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are forwarded only while a listener is still registered; they do not
            // unregister.
            if (mListener != null) {
                mListener.onNativeStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
    /**
     * Asks for at most one result in the default locale. An IOException is printed and, like an
     * empty list, yields null.
     */
    public Address getAddress(WeakReference<Context> context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context.get(), Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList != null && addressList.size() > 0) {
            return addressList.get(0);
        }
        return null;
    }
}
