/*
 * Runs one device location session for an Activity, racing the Google fused provider against a
 * native provider and handing one result to a LocationListener. A session starts in
 * requestDeviceLocationForceAskPermission. It first checks both location permissions and whether
 * network location is on, and shows a warning dialog or the system permission request when either
 * is missing. Otherwise it resets the shared flags, starts a 20.5 s countdown, may show a locating
 * dialog, and starts both providers, whose listeners write mLocation and the finish flags.
 * Reporting paths use isAlreadyLocationBackToApp to avoid a second success and then call shutdown,
 * which stops the timer and both providers, while listener calls are posted to the main looper.
 */
package com.fenvaro.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

public class LocationUtils {
    /**
     * Held weakly so this helper does not keep the Activity alive; every use calls get() again.
     */
    public final WeakReference<Activity> mActivity;
    /**
     * Built lazily on the first session where Google Play services are available, then reused by
     * later sessions.
     */
    public GoogleLocationUtil mGoogleLocationUtil;
    /**
     * Built lazily on the first session and reused; shutdown unregisters it but keeps the
     * instance.
     */
    public NativeLocationUtil mNativeLocationUtil;
    /**
     * Receives all logs and results; each posted callback rechecks it for null when it runs, so
     * clearing it in destory drops reports already queued.
     */
    public LocationListener mLocationListener;
    /**
     * Built once by showLocatingDialog and reused, so its dismiss listener is attached only once.
     */
    public AlertDialog mLocatingDialog;
    /**
     * Set to 1 when the user cancels either warning dialog.
     */
    public int mLocationPermissionAgainAsk;
    /**
     * Set when the OK button sends the user to the app details settings to grant permission.
     */
    public boolean mLocationPermissionToAskSetting;
    /**
     * Set when the OK button sends the user to the system location settings.
     */
    public boolean mLocationServiceToAskSetting;
    /**
     * Decides whether a session shows the locating dialog; startLocationForceAskPermission clears
     * it.
     */
    public boolean showLocatingDialog;
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the main
     * thread.
     */
    public Handler mMainHandler;
    /**
     * Carries the delayed dialog dismissal and the post-dismiss failure check; all its pending
     * work is removed at each session start.
     */
    public Handler mHandler;
    /**
     * Set once Google has answered, even with a null location.
     */
    public boolean isGoogleLocationFinish = false;
    /**
     * Set on every native callback, even one whose location is null.
     */
    public boolean isNativeLocationFinish = false;
    /**
     * True once a result has been handed over or the timer has fired; reset only when a new
     * session starts.
     */
    public boolean isAlreadyLocationBackToApp = false;
    /**
     * Latest location from either provider; the timer reports it as a success if nothing was
     * reported earlier.
     */
    public Location mLocation;

    /**
     * The handler built here uses the calling thread's looper, so construct this on a thread that
     * has one, such as the main thread. LocationSettingConfigure is initialised first because the
     * permission and service branches read its tips and refused flag.
     */
    public LocationUtils(Activity activity, LocationListener listener) {
        mHandler = new Handler();
        LocationSettingConfigure.init(activity.getApplication());
        mActivity = new WeakReference<>(activity);
        mLocationListener = listener;
    }

    public final Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }


    /**
     * Runs a session without the locating dialog; permission and service prompts can still appear.
     */
    public void startLocationForceAskPermission() {
        showLocatingDialog = false;
        requestDeviceLocationForceAskPermission();
    }


    /**
     * Both fine and coarse must be granted; either one missing sends the session down the
     * permission branch.
     */
    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mActivity.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity.get(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 1; the answer goes to the Activity's permission result callback, not to
     * this class, so a session has to be started again after a grant.
     */
    public final void requestLocationPermission() {
        ActivityCompat.requestPermissions(mActivity.get(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    public final Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * 已有定位权限且定位服务已开启时，同时开始Google和Native定位；
     * 定位服务未开启时提示开启；没有权限时申请权限
     */
    public final void requestDeviceLocationForceAskPermission() {
        // Permission is checked first, then the location service, and only then is the previous
        // session cleared, so showing a prompt does not by itself stop a running session.
        if (hasLocationPermission()) {
            // Only the network location setting is tested; type 2 marks the warning as the service
            // prompt.
            if (!LocationTool.isNetworkLocationEnabled(mActivity.get())) {
                if (mLocationListener != null) mLocationListener.onLocationLog("提示开启定位服务");
                // A configured tip text is used when it is non-empty; otherwise the string
                // resource is shown.
                if (!TextUtils.isEmpty(LocationSettingConfigure.getLocationServiceTips())) {
                    showWarningDialog(LocationSettingConfigure.getLocationServiceTips(), 2);
                } else {
                    showWarningDialog(mActivity.get().getString(R.string.co_open_location_service), 2);
                }
                // No timer or provider starts here, so nothing more is reported unless the user
                // cancels the dialog.
                return;
            }
            // Clears any previous session first: cancels the timer, stops both providers, drops
            // the delayed dialog dismissal and what follows it, and resets the flags and the kept
            // location. Without this, a repeat call would run two sessions over the same flags.
            shutdown();
            getHandler().removeCallbacksAndMessages(null);
            isAlreadyLocationBackToApp = isGoogleLocationFinish = isNativeLocationFinish = false;
            mLocation = null;
            // Posted so onLocationStart runs on the main thread whatever thread called this
            // method.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mLocationListener != null) {
                        mLocationListener.onLocationLog("开始定位...");
                        mLocationListener.onLocationStart();
                    }
                }
            });
            if (mLocationListener != null) mLocationListener.onLocationLog("开始计时...");
            // The 20.5 s limit starts before either provider, so the session ends even if neither
            // provider ever answers.
            mLocationTimer.start();
            if (showLocatingDialog) {
                if (mLocationListener != null) mLocationListener.onLocationLog("弹出定位加载框");
                showLocatingDialog();
            }

            // Google location runs only when Play services reports SUCCESS; otherwise only the
            // native provider and the timer can end the session.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity.get()) == ConnectionResult.SUCCESS) {
                if (mLocationListener != null)
                    mLocationListener.onLocationLog("支持GoogleService并可用，开始Google定位更新当前最新的Location");
                if (mGoogleLocationUtil == null) {
                    mGoogleLocationUtil = new GoogleLocationUtil(LocationServices.getFusedLocationProviderClient(mActivity.get()));
                }
                // Started on the shared executor, so starting Google location does not block this
                // thread.
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    public void run() {
                        mGoogleLocationUtil.startGoogleLocation(mActivity, mGoogleLocationChangeListener);
                    }
                });
            } else {
                if (mLocationListener != null)
                    mLocationListener.onLocationLog("不支持GoogleService或不可用，则不开始Google定位");
            }

            if (mLocationListener != null)
                mLocationListener.onLocationLog("开始Native定位");
            if (mNativeLocationUtil == null) {
                mNativeLocationUtil = new NativeLocationUtil();
            }
            // Native registration happens whether or not Google was started, and a fresh weak
            // reference is built from the current Activity.
            mNativeLocationUtil.register(new WeakReference<>(mActivity.get()), 15 * 1000, 500, mNativeLocationChangeListener);

        } else {
            // Without permission the listener hears onNoPermission, but no timer or provider
            // starts.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mLocationListener != null) {
                        mLocationListener.onNoPermission();
                    }
                }
            });
            // After an earlier refusal with a configured tip, the tip is shown as a type 1
            // warning; otherwise the system permission request is made directly.
            if (LocationSettingConfigure.isRefusedLocation() && !TextUtils.isEmpty(LocationSettingConfigure.getLocationPerssionTips())) {
                showWarningDialog(LocationSettingConfigure.getLocationPerssionTips(), 1);
            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * Cancelling an idle CountDownTimer has no effect, so shutdown can call this repeatedly.
     */
    public final void closeTimer() {
        if (mLocationTimer != null) {
            mLocationTimer.cancel();
        }
    }

    /**
     * Fires once after 20500 ms; the 1000 ms ticks do nothing. shutdown cancels it, so onFinish
     * runs only when no other path has called shutdown in time.
     */
    public final CountDownTimer mLocationTimer = new CountDownTimer(20500, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Providers are stopped before the report, and the flag set next marks the session as
            // reported.
            shutdown();
            isAlreadyLocationBackToApp = true;
            if (mLocationListener != null) {
                mLocationListener.onLocationLog("定位计时结束");
            }
            // Example: native returns a location without an address at 8 s and Google never
            // answers; mLocation holds it, so at 20.5 s onLocatedSuccess gets that location. If
            // nothing was kept, onTimeout and then onLocatedFailed run.
            if (mLocation == null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationListener != null) {
                            mLocationListener.onLocationLog("定位计时结束，超时意为定位失败");
                            mLocationListener.onTimeout();
                            mLocationListener.onLocatedFailed();
                        }
                    }
                });
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationListener != null) {
                            mLocationListener.onLocatedSuccess(new LocationAddress(mLocation));
                        }
                    }
                });
            }
        }
    };

    public void closeGoogleLocation() {
        if (mGoogleLocationUtil != null) {
            mGoogleLocationUtil.closeGoogleLocation();
        }
    }

    public void dismissLocatingDialog() {
        // Dismissal waits 1000 ms on the per-object handler, and a new session start removes a
        // dismissal still pending; any exception from dismiss is printed and ignored.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLocatingDialog != null && mLocatingDialog.isShowing()) {
                        mLocatingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },1000);
    }

    /**
     * type 1 is the permission prompt and type 2 the location service prompt; any other value logs
     * the service message on cancel and does nothing on OK.
     */
    public final void showWarningDialog(String tips,int type) {
        View warningTips = LayoutInflater.from(mActivity.get()).inflate(R.layout.layout_location_warning, null, false);
        ((TextView) warningTips.findViewById(R.id.tv_content)).setText(tips);
        AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder(mActivity.get(), R.style.Tips_Dialog);
        warningDialogBuilder.setView(warningTips);
        // This builder setting is overridden after show, so only the two buttons close the dialog.
        warningDialogBuilder.setCancelable(true);
        final AlertDialog warningTipsDialog = warningDialogBuilder.create();
        warningTips.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLocationListener != null) {
                    if (type == 1) {
                        mLocationListener.onLocationLog("告诉用户权限的用处后，用户仍然拒绝权限，那么返回定位失败处理");
                    } else {
                        mLocationListener.onLocationLog("告诉用户定位服务的用处后，用户仍然拒绝开启服务，那么返回定位失败处理");
                    }
                }
                warningTipsDialog.dismiss();
                mLocationPermissionAgainAsk = 1;
                // Recording the refusal makes a later session without permission show the
                // configured tip, when there is one, instead of the system request.
                LocationSettingConfigure.setRefusedLocation(true);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationListener != null) {
                            mLocationListener.onLocatedFailed();
                        }
                    }
                });
                // A cancel is treated as a failure, so anything still running is stopped.
                shutdown();
            }
        });
        warningTips.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningTipsDialog.dismiss();
                if (type == 1) {
                    // This prompt appears only after an earlier refusal, so a false rationale
                    // means Android will not show its dialog again, and the app settings page is
                    // opened instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity.get(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (mLocationListener != null) {
                            mLocationListener.onLocationLog("用户曾经拒绝过权限，那么跳转到系统设置里开启");
                        }
                        mLocationPermissionToAskSetting = true;
                        LocationTool.getAppDetailSettingIntent(mActivity.get());
                    } else {
                        if (mLocationListener != null) {
                            mLocationListener.onLocationLog("用户看了提示后，想开启权限，则弹出申请开启系统弹框");
                        }
                        // Clears the refusal so the next permission check goes straight to the
                        // system request.
                        LocationSettingConfigure.setRefusedLocation(false);
                        requestLocationPermission();
                    }
                } else if (type == 2) {
                    // Checked again because the service may have been turned on while the dialog
                    // was open; in that case OK only closes the dialog.
                    if (!LocationTool.isNetworkLocationEnabled(mActivity.get())) {
                        mLocationServiceToAskSetting = true;
                        LocationTool.openGpsSettings(mActivity.get());
                        if (mLocationListener != null) {
                            mLocationListener.onLocationLog("定位服务还未打开，跳到系统详情里开启");
                        }
                    }
                }
            }
        });
        warningTipsDialog.show();
        warningTipsDialog.setCanceledOnTouchOutside(false);
        warningTipsDialog.setCancelable(false);
    }

    @SuppressLint("ResourceType")
    public final void showLocatingDialog() {
        // Built on the first call only; later calls just show it again.
        if (mLocatingDialog == null) {
            View locatingTips = LayoutInflater.from(mActivity.get()).inflate(R.layout.layout_locating, null, false);
            AlertDialog.Builder locatingDialogBuilder = new AlertDialog.Builder(mActivity.get(), R.style.Tips_Dialog);
            locatingDialogBuilder.setView(locatingTips);
            locatingDialogBuilder.setCancelable(true);
            mLocatingDialog = locatingDialogBuilder.create();
            Window dialogWindow = mLocatingDialog.getWindow();
            // On Lollipop and later the window is laid out under a transparent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dialogWindow != null) {
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
            }
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Width is 85% of the display width, for example 1080 px gives 918 px; the height is
            // left unchanged.
            p.width = (int) (d.getWidth() * 0.85);
            dialogWindow.setAttributes(p);
            mLocatingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This runs on every dismissal, including the delayed one after success. After
                    // 1500 ms, failure is reported only if nothing was reported yet and neither
                    // provider has finished.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: success at time t calls shutdown, the dialog closes at
                            // t+1000, and at t+2500 the set flag skips the failure; shutdown then
                            // runs again. A check left over from an old session is removed when
                            // the next session starts.
                            if (!isAlreadyLocationBackToApp && !isNativeLocationFinish && !isGoogleLocationFinish) {
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLocationListener != null) {
                                            mLocationListener.onLocatedFailed();
                                        }
                                    }
                                });
                            }
                            shutdown();
                        }
                    }, 1500);
                }
            });
        }
        if (!mLocatingDialog.isShowing()) {
            mLocatingDialog.show();
            mLocatingDialog.setCanceledOnTouchOutside(false);
            mLocatingDialog.setCancelable(false);
        }
    }

    /**
     * Google answers either with a bare Location, which may be null, or with a LocationAddress;
     * only the LocationAddress ends the session on its own.
     */
    public GoogleLocationUtil.OnLocationChangeListener mGoogleLocationChangeListener = new GoogleLocationUtil.OnLocationChangeListener() {
        @Override
        public void onGoogleLocationBack(Location location) {
            // Stored only when Google found one, so a failed Google result keeps a native location
            // that was kept earlier.
            if (location != null) mLocation = location;
            isGoogleLocationFinish = true;
            if (location == null) {
                if (mLocationListener != null) {
                    mLocationListener.onLocationLog("Google定位失败");
                }
            } else {
                if (!isNativeLocationFinish) {
                    if (mLocationListener != null) {
                        mLocationListener.onLocationLog("Google定位完成，返回Location，没有Address，等待Native定位结果");
                    }
                }
                // A Google location without an address ends the session only if native has already
                // finished; otherwise native or the timer reports it.
                if (!isAlreadyLocationBackToApp && isNativeLocationFinish) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLocationListener != null) {
                                mLocationListener.onLocationLog("Google定位完成:两个定位都没返回Address");
                                LocationAddress locationAddress = new LocationAddress(location);
                                mLocationListener.onLocatedSuccess(locationAddress);
                            }
                        }
                    });
                    // Set as soon as the report is posted, so a provider callback arriving before
                    // the runnable runs already sees the session as reported.
                    isAlreadyLocationBackToApp = true;
                    shutdown();
                }
            }
        }

        @Override
        public void onGoogleLocationBack(LocationAddress locationAddress) {
            // The first result reported wins; a Google address that arrives after a report is
            // dropped.
            if (isAlreadyLocationBackToApp) return;
            isAlreadyLocationBackToApp = true;
            isGoogleLocationFinish = true;
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mLocationListener != null) {
                        mLocationListener.onLocationLog("Google定位完成，返回Location和Address，关闭Native定位");
                        mLocationListener.onLocatedSuccess(locationAddress);
                    }
                }
            });
            shutdown();
        }
    };
    public NativeLocationUtil.OnLocationChangeListener mNativeLocationChangeListener = new NativeLocationUtil.OnLocationChangeListener() {
        @Override
        public void onNativeLocationChanged(LocationAddress locationAddress) {
            // Set before the null check, so a native callback without a location still lets a
            // later Google location end the session.
            isNativeLocationFinish = true;
            Location location = locationAddress.getLocation();
            if (location != null) {
                mLocation = location;
                // A native address ends the session at once, as Google's address callback does.
                if (locationAddress.getAddress() != null) {
                    isAlreadyLocationBackToApp = true;
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLocationListener != null) {
                                mLocationListener.onLocationLog("Native定位完成，返回Location，并携带Address，那么关闭Google定位");
                                mLocationListener.onLocatedSuccess(locationAddress);
                            }
                        }
                    });
                    shutdown();
                } else {
                    if (!isGoogleLocationFinish) {
                        if (mLocationListener != null) {
                            mLocationListener.onLocationLog("Google定位完成，返回Location，没有Address，等待Native定位结果");
                        }
                    }
                    // Google counts as finished even when it returned null, so in that case the
                    // native location is reported alone; otherwise Google or the timer reports it.
                    if (!isAlreadyLocationBackToApp && isGoogleLocationFinish) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocationListener != null) {
                                    mLocationListener.onLocationLog("Native定位完成:两个定位都没返回Address");
                                    isAlreadyLocationBackToApp = true;
                                    mLocationListener.onLocatedSuccess(locationAddress);
                                }
                            }
                        });
                        shutdown();
                    }
                }
            }
        }

        // Nothing happens here; if no location arrives, the timer reports the failure.
        @Override
        public void onNativeLocationFailed() {
        }

        @Override
        public void onNativeStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Ends the session. The reported flag stays set until the next session starts, so late
     * provider results are not reported again. Dialog dismissal still happens 1000 ms later.
     */
    public void shutdown() {
        // The dialog dismissal is only queued, while the timer and both providers are stopped at
        // once.
        dismissLocatingDialog();
        closeTimer();
        closeGoogleLocation();
        if (mNativeLocationUtil != null) {
            mNativeLocationUtil.unregister();
        }
    }

    public void destory() {
        // Because the listener is cleared after shutdown, every callback already queued on the
        // main handler skips its report, and a session started after this reports nothing.
        shutdown();
        mLocationListener = null;
    }

}
