/*
 * Runs a splash screen that either waits on a privacy consent step with a start button or starts
 * ad loading and a countdown, then opens the subclass's target activity and finishes. onCreate
 * picks the path: when the privacy screen is due, or store() is nonzero, and the splash-show-again
 * flag is set, it inflates the layout and waits for a click; otherwise it loads ads and counts
 * down mMaxLastTime. Ticks every 200 ms show a loaded ad once at least mMinLastTime has passed,
 * and onFinish navigates without an ad if none loaded. onPause cancels the timer, and onResume
 * restarts it for mMinLastTime only on the countdown path.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.gms.ads.MobileAds;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.utils.SystemUtils;
import net.fenvaro.promotionsdk.R;

public abstract class AbstractLaunchActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public RelativeLayout mContainer;
    public LinearLayout mPrivacyLayout;
    public AppCompatCheckBox mCheckBox;
    public Button mStartButton;

    /**
     * Set only on the countdown path in onCreate, so onPause and onResume leave the privacy path's
     * screen alone.
     */
    public boolean mCountDownStarted = false;
    /**
     * Passed as the retry flag to AdHelper.createInterstitialAd.
     */
    public boolean mIsReloadAds = true;


    /**
     * Passed to PrivacyActivity when the policy link is tapped.
     */
    public boolean mLightStatusBar = false;

    /**
     * The maximum waiting time needs to be greater than the minimum waiting time.
     */
    public long mMaxLastTime = 3500;
    /**
     * Also the length of the countdown restarted in onResume; mMaxLastTime minus this value is the
     * remaining-time threshold below which a tick may show an ad.
     */
    public long mMinLastTime = 1000;
    public CountDownTimer mCountDownTimer;

    /**
     * Replaced in onCreate (6 when store() is nonzero, otherwise 4) and handed to AdHelper as its
     * show interval.
     */
    public int mAdShowInterval = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent that brought an existing task to the front with ACTION_MAIN finishes the
        // splash at once, before any window, ad or countdown setup runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                finish();
                return;
            }
        }

        // Read before the layout choice; when false, the countdown path is taken whatever the
        // privacy state.
        boolean splashShowAgain = PromotionSDK.isSplashShowAgain(this);
        // Lollipop and later lay content out behind a transparent navigation bar, and P and later
        // also into short-edge display cutouts; KitKat only makes the navigation bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setNavigationBarColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (getApplication() instanceof AbstractApplication){
            mAdShowInterval = ((AbstractApplication) getApplication()).store() != 0 ? 6 : 4;
        }
        else {
            mAdShowInterval = 4;
        }

        // Runs after the interval is set and before the path is chosen, so a subclass override can
        // change public fields such as mMaxLastTime or mIsReloadAds before they are read.
        initParams();

        boolean shouldShowPrivacy = SystemUtils.shouldShowPrivacy(this);
        boolean showWidget = !(getApplication() instanceof AbstractApplication)
                || ((AbstractApplication) getApplication()).store() == 0;
        // Example: privacy not due but store() is 1, so showWidget is false and, with
        // splashShowAgain true, the start screen still appears.
        if ((shouldShowPrivacy || !showWidget) && splashShowAgain) {
            setContentView(getLayoutId());
            initView();

            // If the layout already shows either view, the entrance animation is skipped.
            if (mPrivacyLayout.getVisibility() == View.VISIBLE || mStartButton.getVisibility() == View.VISIBLE)
                return;

            mStartButton.setVisibility(View.VISIBLE);
            mPrivacyLayout.setVisibility(View.VISIBLE);
            mStartButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate));
            // An animation runs once for one view: the row gets its own, or it stays at its first frame.
            mPrivacyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_translate));
        } else {
            // Loading starts before the countdown so the ticks can find a loaded ad.
            createInterstitialAd();
            initAppOpenAd();
            startCountDown(mMaxLastTime);
            mCountDownStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCountDownStarted && mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Nulling the timer is what tells onResume to start a new one.
            mCountDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCountDownStarted && mCountDownTimer == null){
            // With the defaults, 1000 ms is already under the 2500 ms threshold, so a loaded ad
            // shows on the first tick of the restarted timer.
            startCountDown(mMinLastTime);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each time focus returns, switches to sticky immersive fullscreen, hiding both the
            // status and navigation bars over the flags set in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Blocks repeated taps from navigating twice; clearing the splash flag next sends
            // later launches down the countdown path.
            v.setClickable(false);
            PromotionSDK.setSplashShowAgain(this, false);
            // With an ad ready, showAds navigates and finishes; otherwise the SDK is initialized,
            // ad loads are started in the application-wide helpers, and the activity leaves at
            // once without an ad.
            if (isAdsLoaded()) {
                showAds();
            } else {
                MobileAds.initialize(getApplicationContext());
                MobileAds.setAppMuted(getApplication() instanceof AbstractApplication
                        && ((AbstractApplication) getApplication()).isAdsMuted());
                createInterstitialAd();
                initAppOpenAd();
                intentToActivity();
                finish();
            }

        } else if (v.getId() == R.id.ll_privacy){
            // Tapping the row toggles the box, which reaches onCheckedChanged like a direct tap.
            mCheckBox.toggle();
        } else if (v.getId() == R.id.tv_privacy_policy) {
            try {
                // Any exception is printed and dropped; the user's choice comes back through
                // onActivityResult.
                PrivacyActivity.startActivityForResult(this, null, mLightStatusBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_privacy) {
            mStartButton.setEnabled(isChecked);
            mStartButton.setTextColor(isChecked ? ContextCompat.getColor(this, R.color.splashButtonTextColor) : ContextCompat.getColor(this, R.color.splashButtonDisableTextColor));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The box takes the "accept" extra, defaulting to false, so a result without it unchecks
        // the box; mCheckBox is null on the countdown path.
        if (requestCode == PrivacyActivity.REQUEST_CODE && data != null){
            boolean accept = data.getBooleanExtra("accept", false);
            if (mCheckBox != null){
                mCheckBox.setChecked(accept);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.activity_launcher;
    }

    public void initParams() {}

    /**
     * Must run after setContentView, since it looks up the views of the inflated layout.
     */
    public void initView() {
        mContainer = findViewById(R.id.container);
        mPrivacyLayout = findViewById(R.id.ll_privacy);
        mCheckBox = findViewById(R.id.cb_privacy);
        TextView tvPolicy = findViewById(R.id.tv_privacy_policy);
        mStartButton = findViewById(R.id.btn_start);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String policyString = getString(R.string.fenvaro_setting_privacypolicy_title);
        builder.append(policyString);
        // The underline covers the whole policy title.
        builder.setSpan(new UnderlineSpan(), 0, policyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPolicy.setText(builder);
        mStartButton.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(this);

        // Set up the colors of the privacy policy checkbox
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        // Order matches the states array: unchecked color first, checked second.
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.splashCheckBoxUnCheckColor),
                ContextCompat.getColor(this, R.color.splashCheckBoxCheckColor)
        };
        CompoundButtonCompat.setButtonTintList(mCheckBox, new ColorStateList(states, colors));
        // The listener fires only on changes, so the button's starting state is copied from the
        // box here.
        mStartButton.setEnabled(mCheckBox.isChecked());
    }

    public void intentToActivity() {
        startActivity(new Intent(AbstractLaunchActivity.this, getActivityClass()));
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * The new timer replaces mCountDownTimer, which onTick cancels through that field.
     */
    public final void startCountDown(long duration) {
        mCountDownTimer = new CountDownTimer(duration, 200) {
            // Set once onTick has shown the ad, so later ticks and onFinish do nothing.
            public boolean isCanceled = false;
            @Override
            public void onTick(long millisUntilFinished) {
                if (isCanceled || !isAdsLoaded())
                    return;

                // Example: duration 3500 and min 1000 give a threshold of 2500, so the first
                // eligible tick comes about 1000 ms in.
                if (millisUntilFinished <= (mMaxLastTime - mMinLastTime)){
                    mCountDownTimer.cancel();
                    isCanceled = true;
                    showAds();
                }
            }

            @Override
            public void onFinish() {
                if (isCanceled){
                    return;
                }

                // At the end, a late-loaded ad is still shown; otherwise the target opens without
                // one.
                if (isAdsLoaded()){
                    showAds();
                } else {
                    intentToActivity();
                    finish();
                }
            }
        }.start();
    }

    /**
     * Navigates to the target activity, then shows the ad chosen by adsOption().
     */
    public final void showAds() {
        intentToActivity();
        // Option 1 shows the interstitial through AdHelper, which may still skip it by its call
        // count; option 2 takes the launch activity off the manager's exclude list only around the
        // show call.
        if (adsOption() == 1){
            if (autoCreateInterstitialAd()){
                AdHelper.getInstance().showInterstitialAd();
            }
        }else if (adsOption() == 2){
            if (getApplication() instanceof AbstractApplication && ((AbstractApplication) getApplication()).getAppOpenAdManager() != null){
                AppOpenAdManager appOpenAdManager = ((AbstractApplication) getApplication()).getAppOpenAdManager();
                appOpenAdManager.removeLaunchActivityFromExcludeList();
                appOpenAdManager.showAppOpenAd(this);
                appOpenAdManager.addLaunchActivityToExcludeList();
            }
        }
        // Runs for every option, including when no ad was shown.
        finish();
    }

    /**
     * Create an AppOpenAd.
     */
    public final void initAppOpenAd() {
        // Asks the application to set up its manager, then loads only when nothing is loading or
        // available, so repeated calls start no duplicate load.
        if (getApplication() instanceof AbstractApplication) {
            AbstractApplication abstractApplication = (AbstractApplication) getApplication();
            abstractApplication.initAppOpenAd(getApplication());
            if (abstractApplication.getAppOpenAdManager() != null){
                AppOpenAdManager appOpenAdManager = abstractApplication.getAppOpenAdManager();
                if (!appOpenAdManager.isAdLoading() && !appOpenAdManager.isAdAvailable()){
                    abstractApplication.getAppOpenAdManager().loadAd();
                }
            }
        }
    }

    /**
     * Create an InterstitialAd.
     */
    public final void createInterstitialAd() {
        // Skipped when a subclass disables it or the helper already holds an ad object.
        if (autoCreateInterstitialAd() && !AdHelper.getInstance().isInterstitialAdCreated()){
            AdHelper.getInstance().createInterstitialAd(this, mAdShowInterval, mIsReloadAds);
        }
    }

    public final boolean isAdsLoaded() {
        boolean isAdsLoaded = false;
        // Option 1 checks the interstitial and option 2 the app open ad (setting up the manager
        // first); any other value reports false.
        if (adsOption() == 1) {
            isAdsLoaded = isInterstitialAdLoaded();
        } else if (adsOption() == 2) {
            if (getApplication() instanceof AbstractApplication) {
                AbstractApplication abstractApplication = (AbstractApplication) getApplication();
                abstractApplication.initAppOpenAd(getApplication());
                if (abstractApplication.getAppOpenAdManager() != null){
                    isAdsLoaded = abstractApplication.getAppOpenAdManager().isAdAvailable();
                }
            }
        }
        return isAdsLoaded;
    }

    /**
     * Check if the interstitial ad is loaded
     */
    public final boolean isInterstitialAdLoaded() {
        // Makes this false for every option other than 1.
        if (adsOption() != 1)
            return false;
        return autoCreateInterstitialAd() && AdHelper.getInstance().isInterstitialAdLoaded();
    }

    /**
     * The activity that intentToActivity opens.
     */
    public abstract Class<? extends Activity> getActivityClass();

    public boolean autoCreateInterstitialAd() {
        return true;
    }

    // 1: interstitial ad, 2: app open ad
    public int adsOption(){
        // Default is the app open ad; subclasses override to switch.
        return 2;
    }
}
