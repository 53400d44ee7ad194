/*
 * Static facade over the gift list and the SDK's exit, ad and purchase flows, with all state kept
 * in static fields that every activity shares on the main thread. init must run first: it sets
 * sXmlName and DOWNLOAD_ICON_PATH, reloads the list saved by an earlier run and prepares the
 * interstitial. startAppInfoLoadTask then refreshes the list, and the UI helpers take gifts from
 * it in turn through nextGift. The start-up dialog records in preferences which packages it has
 * offered, so it offers each one at most once across runs, while onResume prunes gifts installed
 * in the meantime.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.InterstitialAdCreator;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.billing.BillingState;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.android.xmlparser.utils.AppUtils;
import net.fenvaro.android.xmlparser.utils.SystemUtils;
import net.fenvaro.android.xmlparser.widget.dialog.ExitBottomDialog;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;
import net.fenvaro.promotionsdk.R;

/**
 * The promotion SDK's entry points: the gift list (loaded from BASE_URL, shown in the drawer slot,
 * the toolbar, a start-up dialog and the exit dialog), the splash and exit flows, and the purchase
 * state.
 */
public class PromotionSDK {
    /** Host of the gift list; DialogXmlParseTask moves to BASE_URL_ALI once after a failed load. */
    public static String BASE_URL = "https://gift.example/promotion";
    public static String BASE_URL_ALI = "https://gift-mirror.example/promotion";
    /** Set once the load has moved to BASE_URL_ALI. */
    public static boolean IS_AMAZON = false;
    /** Folder of the downloaded gift icons, set by init. */
    public static String DOWNLOAD_ICON_PATH;
    /** Type of gift the parser keeps. */
    public static final int GIFT_TYPE = 0;
    public static final String TAG = "PromotionSDK";
    public static final String KEY_OFFERED = "gift_offered";

    /** Name of the gift list file, on the server and in the files folder ("/ToolAppList.xml"). */
    public static String sXmlName;
    /**
     * Null until init finds a saved list or a load finishes. This class always replaces the list
     * whole, through InitAppInfoList or onResume, and never edits it in place.
     */
    public static ArrayList<GiftEntity> sGiftList;
    /** Gifts the start-up dialog has not offered yet. */
    public static int sNewCount;
    public static boolean sStartUpDialogShown;
    public static boolean sExitAdShowed;
    /** Next gift for the drawer slot and the toolbar, which go round the list. */
    public static int sGiftIndex;

    public static void init(Activity activity, String xmlName) {
        sXmlName = xmlName;
        // The icon folder lives under the app's own files folder.
        DOWNLOAD_ICON_PATH = activity.getFilesDir().getPath() + "/gift_icon/";
        // The list saved by an earlier load, so that onStart can offer a gift before the download ends.
        File saved = new File(activity.getFilesDir().getPath() + xmlName);
        // The path joins the files folder and xmlName with no separator, so xmlName must begin
        // with "/". A missing file leaves sGiftList as it was.
        if (saved.exists()) {
            try (InputStream is = new FileInputStream(saved)) {
                // A read or parse failure is only printed, and the earlier list is kept.
                sGiftList = new GiftXmlParser(activity.getApplicationContext(), GIFT_TYPE).parse(is);
                UpdateNewcount(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The exit dialog may show this interstitial when the user leaves.
        if (AdHelper.getInstance().mLaunchInterstitialAd == null && !isPurchased(activity) && !isRemoveAds(activity)) {
            // Created only when none is held and ads are still shown. onDes clears the field so
            // that the next init creates a new one.
            InterstitialAdCreator.createAutoQualityInterstitialAd(activity.getApplicationContext(),
                    SystemUtils.getTestDeviceId(), false, 0, new OnInterstitialAdCallBack() {
                        @Override
                        public void getInterstitialAd(InterstitialAd interstitialAd) {
                            AdHelper.getInstance().mLaunchInterstitialAd = interstitialAd;
                        }
                    });
        }
    }

    public static void startAppInfoLoadTask(Activity activity, LoadAppInfoListener listener) {
        startAppInfoLoadTask(activity.getApplication(), activity.getFilesDir().getPath(), listener, null);
    }

    /**
     * Loads the gift list, kept in fileDir, from url or, when url is null, from BASE_URL, and hands
     * it to listener.
     */
    public static void startAppInfoLoadTask(Application application, String fileDir, LoadAppInfoListener listener, String url) {
        // fileDir is passed for both of DialogXmlParseTask's folder parameters. Without url, the
        // address is BASE_URL followed by sXmlName, which is why init must have run first.
        new DialogXmlParseTask(application, fileDir, fileDir, sXmlName, GIFT_TYPE, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url != null ? url : BASE_URL + sXmlName);
    }

    public static void InitAppInfoList(ArrayList<GiftEntity> giftList) {
        sGiftList = giftList;
    }

    public static ArrayList<GiftEntity> GetAppInfoList() {
        return sGiftList;
    }

    public static boolean isAdEmpty() {
        return sGiftList == null || sGiftList.isEmpty();
    }

    public static void UpdateNewcount(Activity activity) {
        // Example: with gifts a, b and c and an offered set holding b, the count ends at 2. A
        // package listed twice counts twice.
        Set<String> offered = getOffered(activity);
        sNewCount = 0;
        if (sGiftList != null) {
            for (GiftEntity gift : sGiftList)
                if (!offered.contains(gift.getPackageName())) sNewCount++;
        }
    }

    /** Once per run, offers in a dialog the first gift not offered before. */
    public static void createStartUpDialog(Activity activity) {
        // sStartUpDialogShown is static, so the dialog shows at most once per process, and buyers
        // never see it.
        if (sStartUpDialogShown || sNewCount <= 0 || sGiftList == null || isPurchased(activity)) return;
        // Works on a copy because the set that SharedPreferences returns must not be modified;
        // adding to the copy and storing it marks the gift as offered.
        Set<String> offered = new HashSet<>(getOffered(activity));
        for (GiftEntity gift : sGiftList) {
            // add returns false for a package offered before, so the first package it accepts is
            // the gift shown.
            if (!offered.add(gift.getPackageName())) continue;
            sStartUpDialogShown = true;
            sNewCount--;
            // Saved before the dialog shows, so the gift counts as offered even if the user
            // cancels or the process dies while the dialog is up.
            prefs(activity).edit().putStringSet(KEY_OFFERED, offered).apply();
            new AlertDialog.Builder(activity)
                    .setTitle(GiftConfig.translate(GiftConfig.getGiftTitleMap(activity), gift.getTitle(), gift.getTitle()))
                    .setMessage(GiftConfig.translate(GiftConfig.getGiftDescMap(activity), gift.getAppInfoKey(), gift.getApp_info()))
                    .setPositiveButton(R.string.sdk_gift_install, (dialog, which) -> openGift(activity, gift))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // One dialog per call. If every gift was already offered, the loop ends without
            // showing anything and the flag stays false.
            return;
        }
    }

    /** Fills the drawer's promotion slot with the next gift, or hides it when there is none. */
    public static void startPlayIconInfo(Activity activity, ConstraintLayout layout, ImageView iconView, AppCompatTextView titleView) {
        // The gift is taken before the purchase check, so the rotation advances even when the slot
        // ends up hidden.
        GiftEntity gift = nextGift();
        if (gift == null || isPurchased(activity)) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        titleView.setText(GiftConfig.translate(GiftConfig.getGiftTitleMap(activity), gift.getTitle(), gift.getTitle()));
        showIcon(iconView, gift);
        layout.setOnClickListener(v -> openGift(activity, gift));
    }

    /** Shows the next gift in the toolbar's gift view. */
    public static void setupToolbarGift(Activity activity, MenuItem item, GiftSwitchView view) {
        GiftEntity gift = nextGift();
        // A null view still uses up a gift from the rotation.
        if (gift == null || view == null) return;
        String title = GiftConfig.translate(GiftConfig.getGiftTitleMap(activity), gift.getTitle(), gift.getTitle());
        item.setTitle(title);
        view.setContentDescription(title);
        showIcon(view, gift);
        view.setOnClickListener(v -> openGift(activity, gift));
    }

    /** Drops from the gift list the apps installed meanwhile (say, from the store page it opened). */
    public static void onResume(Activity activity) {
        if (sGiftList == null) return;
        // sGiftIndex is left as it is, because the modulo in nextGift keeps it inside a shorter
        // list.
        ArrayList<GiftEntity> gifts = new ArrayList<>();
        for (GiftEntity gift : sGiftList)
            if (!AppUtils.isInstalled(activity, gift.getPackageName())) gifts.add(gift);
        // A new list, as the exit dialog's grid may still show the old one.
        sGiftList = gifts;
    }

    /** Releases what init set up. */
    public static void onDes() {
        // Clearing the interstitial lets the next init create a fresh one.
        AdHelper.getInstance().destroyExitAds();
        AdHelper.getInstance().mLaunchInterstitialAd = null;
    }

    /** The exit flow: the rate, gift and exit dialog. */
    public static void exitRate(Activity activity) {
        // The exit dialog is a support fragment and needs a FragmentActivity's fragment manager;
        // any other activity just closes.
        if (!(activity instanceof FragmentActivity)) {
            activity.finish();
            return;
        }
        Bundle args = new Bundle();
        // Read from the default preferences under "APP_RATE", which is a different store from the
        // one prefs opens.
        args.putBoolean("is_rated", PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false));
        args.putBoolean("show", true);
        ExitBottomDialog dialog = new ExitBottomDialog();
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "ExitBottomDialog");
    }

    public static boolean isExitAdShowed() {
        return sExitAdShowed;
    }

    public static void setExitAdShowed(boolean exitAdShowed) {
        sExitAdShowed = exitAdShowed;
    }

    /** After the exit ad: a short progress, then the activity closes. */
    public static void exitWithProgress(Activity activity) {
        // Reset so that the next exit starts with the ad marked as not shown.
        sExitAdShowed = false;
        // Indeterminate and not cancelable, so the user cannot dismiss it during the 500 ms before
        // the activity closes.
        ProgressDialog progress = ProgressDialog.show(activity, null, null, true, false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            progress.dismiss();
            activity.finish();
        }, 500);
    }

    /** The update check opens this app's store page. */
    public static void checkInAppUpdate(Activity activity) {
        AppUtils.openMarket(activity, activity.getPackageName(), "");
    }

    /** The store page opened by checkInAppUpdate returns no result, so there is nothing to handle. */
    public static void onUpdateActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    public static void intentToMarket(Activity activity, String packageName, String referrer) {
        AppUtils.openMarket(activity, packageName, referrer);
    }

    /** Called with true as the user leaves for the store, so the app open ad skips the return. */
    public static void setAdsShowedLastTime(boolean showed) {
        Application application = AbstractApplication.getApplication();
        // Acts only on true, and only when the application is an AbstractApplication with an app
        // open ad manager. Passing false never clears a skip that is already pending.
        if (showed && application instanceof AbstractApplication
                && ((AbstractApplication) application).getAppOpenAdManager() != null) {
            ((AbstractApplication) application).getAppOpenAdManager().setDoNotShowOneTime();
        }
    }

    /** Names the app in the store referrer of the exit dialog. */
    public static String getDialogTypeParams() {
        Application application = AbstractApplication.getApplication();
        // Empty when the application is not an AbstractApplication.
        return application instanceof AbstractApplication ? ((AbstractApplication) application).appName() : "";
    }

    /** Analytics event; this build has no analytics service, so it is logged. */
    public static void onEvent(Context context, String event, Pair<String, String> param) {
        // param must be non-null, because both of its fields are read.
        Log.i(TAG, event + ": " + param.first + "=" + param.second);
    }

    public static boolean isSplashShowAgain(Context context) {
        // true is the default passed for a value that was never set.
        return (Boolean) SharePareUtils.getParam(context, "splash_show_again", true);
    }

    public static void setSplashShowAgain(Context context, boolean showAgain) {
        SharePareUtils.setParam(context, "splash_show_again", showAgain);
    }

    public static boolean isPurchased(Context context) {
        return BillingState.isPurchased();
    }

    public static boolean isRemoveAds(Context context) {
        return BillingState.isRemoveAds();
    }

    public static GiftEntity nextGift() {
        if (isAdEmpty()) return null;
        // Post-increment with modulo cycles through the list: with three gifts, calls made with
        // sGiftIndex 0, 1, 2 and 3 return gifts 0, 1, 2 and then 0 again.
        return sGiftList.get(sGiftIndex++ % sGiftList.size());
    }

    public static void showIcon(ImageView iconView, GiftEntity gift) {
        // The download callback sets the image only when one arrived, so a failed download leaves
        // the view as it is.
        Bitmap bitmap = new AsyncGiftImageLoader().loadImage(DOWNLOAD_ICON_PATH, gift, (packageName, image) -> {
            if (image != null) iconView.setImageBitmap(image);
        });
        // A null bitmap clears the icon of the gift shown before.
        iconView.setImageBitmap(bitmap);
    }

    public static void openGift(Activity activity, GiftEntity gift) {
        // Set before leaving, so coming back from the store does not trigger the app open ad.
        setAdsShowedLastTime(true);
        intentToMarket(activity, gift.getPackageName(), "");
    }

    public static Set<String> getOffered(Context context) {
        // A new empty set is the default when nothing has been offered yet.
        return prefs(context).getStringSet(KEY_OFFERED, new HashSet<>());
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE);
    }
}
