/*
 * Shows a bottom-sheet exit dialog that first asks for a one-to-five star rating and then switches
 * to a panel of promoted apps, with an optional banner ad placed above the rating area. The
 * arguments decide whether the rating step is skipped and whether an interstitial may be shown on
 * exit. onViewCreated binds all views, fetches the gift list and starts loading the ad; onClick
 * then drives star selection, rating submission, store links and exit. isRate, rateStarsArray,
 * rateStars and the rate button's tag are shared between setup and the click handler. A broadcast
 * carrying the package-specific dismiss action, or an orientation change, closes the dialog early.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenvaro.android.xmlparser.AsyncGiftImageLoader;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.OnBannerAdsCallBack;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.android.xmlparser.gift.GiftRateAdapter;
import net.fenvaro.android.xmlparser.utils.AppUtils;
import net.fenvaro.android.xmlparser.utils.SystemUtils;
import net.fenvaro.android.xmlparser.widget.view.MarqueeButton;
import net.fenvaro.promotionsdk.R;

/**
 * Acts as the click listener for every interactive view it binds, so onClick branches on the view
 * id.
 */
public class ExitBottomDialog extends DialogFragment implements View.OnClickListener {

    public ConstraintLayout exitLayout;
    public ConstraintLayout ratedGiftLayout;
    public Group rateGroup;
    public ImageSwitcher rateStarImageSwitcher;
    public MarqueeButton rateButton;

    public LottieAnimationView animationView;
    public ConstraintLayout giftLayout;

    /**
     * Comes from the "is_rated" argument; once true, the rate button acts as a cancel button and
     * the star step is not set up.
     */
    public boolean isRate = false;
    /**
     * Comes from the "show" argument and gates the interstitial offered by the exit button.
     */
    public boolean showAd = false;

    /**
     * Orientation recorded in onViewCreated; onConfigurationChanged compares against it.
     */
    public int orientation;

    /**
     * Maps a star index (0 to 4) to the matching rating drawable shown in rateStarImageSwitcher.
     */
    public SparseIntArray rateStars;
    /**
     * The list order defines the star index used by rateStars, the button tag and the rating
     * logic.
     */
    public List<View> rateStarsArray;
    public SharedPreferences preferences;
    public ArrayList<GiftEntity> giftEntities;
    /**
     * Stays null when the gift list is null or empty, which makes the gift and install clicks do
     * nothing.
     */
    public GiftEntity firstGiftEntity;

    public BroadcastReceiver exitReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed at once instead of being rebuilt; the early return also
        // skips reading arguments and setting the style.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            isRate = bundle.getBoolean("is_rated");
            showAd = bundle.getBoolean("show");
        }
        // The style has to be set here, before the dialog is created, for the fragment to apply
        // it.
        setStyle(STYLE_NORMAL, R.style.Promotion_Dialog_Bottom_Exit);
    }


    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                int color = ContextCompat.getColor(getDialog().getContext(), R.color.promotion_exit_dialog_background_color);
                // An alpha of 51 out of 255 is about 20 percent opacity; on Marshmallow and later
                // the next call replaces it with the opaque colour.
                window.setNavigationBarColor(ColorUtils.setAlphaComponent(color, 51));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setNavigationBarColor(color);
                }
            }
        }

        // The fragment attaches the view itself, so the container is not used as parent here.
        return inflater.inflate(R.layout.layout_dialog_bottom_exit_rate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout frameLayout = view.findViewById(R.id.layout_content);
        exitLayout = view.findViewById(R.id.layout_exit);
        rateGroup = view.findViewById(R.id.group_rate);
        Group starGroup = view.findViewById(R.id.group_star);
        rateStarImageSwitcher = view.findViewById(R.id.is_star);
        AppCompatImageView ivRate1 = view.findViewById(R.id.iv_1_star);
        AppCompatImageView ivRate2 = view.findViewById(R.id.iv_2_star);
        AppCompatImageView ivRate3 = view.findViewById(R.id.iv_3_star);
        AppCompatImageView ivRate4 = view.findViewById(R.id.iv_4_star);
        AppCompatImageView ivRate5 = view.findViewById(R.id.iv_5_star);
        animationView = view.findViewById(R.id.animation_view);
        giftLayout = view.findViewById(R.id.layout_gift);
        AppCompatTextView tvTitle = view.findViewById(R.id.tv_title);
        AppCompatTextView tvDescription = view.findViewById(R.id.tv_description);
        AppCompatImageView ivIcon = view.findViewById(R.id.iv_icon);
        Button btnInstall = view.findViewById(R.id.btn_install);
        rateButton = view.findViewById(R.id.btn_rate);
        Button btnExit = view.findViewById(R.id.btn_exit);
        ratedGiftLayout = view.findViewById(R.id.layout_rated_gift);
        RecyclerView rvGift = view.findViewById(R.id.rv_gift);

        orientation = getResources().getConfiguration().orientation;

        // Read once and reused for both the ad decision and the gift panel visibility.
        boolean isPurchased = PromotionSDK.isPurchased(requireContext());

        if (!PromotionSDK.isRemoveAds(requireContext()) && !isPurchased) {
            FrameLayout exitAdsLayout = AdHelper.getInstance().getExitAdsLayout();
            if (exitAdsLayout != null) {
                // The layout already exists, so the banner is attached straight away.
                addAds();
            } else {
                AdHelper.getInstance().createExitBannerLayout(requireActivity(), new OnBannerAdsCallBack() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The load callback may arrive off the main thread, so the attach is
                        // posted to the main looper and the layout is checked again in case it was
                        // destroyed meanwhile.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (AdHelper.getInstance().getExitAdsLayout() != null)
                                ExitBottomDialog.this.addAds();
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@Nullable LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AdHelper.getInstance().destroyExitAds();
                    }
                });
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        giftEntities = PromotionSDK.GetAppInfoList();

        // The factory supplies the switcher's two image views, so it must be set before the first
        // setImageResource call.
        rateStarImageSwitcher.setFactory(() -> {
            ImageView imageView = new AppCompatImageView(requireContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        });
        rateStarImageSwitcher.setImageResource(R.drawable.ic_rating_5_star);
        rateStarImageSwitcher.setInAnimation(requireContext(), R.anim.anim_exit_dialog_enter_switch_image);
        rateStarImageSwitcher.setOutAnimation(requireContext(), R.anim.anim_exit_dialog_exit_switch_image);
        if (isRate) {
            setGiftVisible();
        } else {
            rateGroup.setVisibility(View.VISIBLE);
            ratedGiftLayout.setVisibility(View.GONE);

            //rate动画
            if (SystemUtils.isRTL(requireContext())) animationView.setScaleX(-1);

            // Example: not purchased with three gifts gives VISIBLE; purchased, or a null or empty
            // list, gives GONE.
            giftLayout.setVisibility(isPurchased || giftEntities == null || giftEntities.isEmpty() ? View.GONE : View.VISIBLE);

            rateStarsArray = new ArrayList<>(Arrays.asList(ivRate1, ivRate2, ivRate3, ivRate4, ivRate5));
            rateStars = new SparseIntArray();
            // Keys are zero-based, matching the index of each star view in rateStarsArray.
            rateStars.put(0, R.drawable.ic_rating_1_star);
            rateStars.put(1, R.drawable.ic_rating_2_star);
            rateStars.put(2, R.drawable.ic_rating_3_star);
            rateStars.put(3, R.drawable.ic_rating_4_star);
            rateStars.put(4, R.drawable.ic_rating_5_star);

            if (giftEntities != null && !giftEntities.isEmpty()) {
                // Only the first gift fills the title, description and icon of the single gift
                // card.
                firstGiftEntity = giftEntities.get(0);
                GiftConfig.setI18nGiftTitle(tvTitle, GiftConfig.getGiftTitleMap(requireContext()), firstGiftEntity.getTitle(), firstGiftEntity.getTitle());
                GiftConfig.setI18nGiftDesc(tvDescription, GiftConfig.getGiftDescMap(requireContext()), firstGiftEntity.getAppInfoKey(), firstGiftEntity.getApp_info());
                AsyncGiftImageLoader asyncGiftImageLoader = new AsyncGiftImageLoader();
                // The returned bitmap covers an image that is already available; otherwise the
                // callback sets the icon later, and a null bitmap leaves the icon unchanged.
                Bitmap bitmap = asyncGiftImageLoader.loadImage(PromotionSDK.DOWNLOAD_ICON_PATH, firstGiftEntity, (packageName, imageBitmap) -> {
                    if (imageBitmap != null) {
                        ivIcon.setImageBitmap(imageBitmap);
                    }
                });
                if (bitmap != null) {
                    ivIcon.setImageBitmap(bitmap);
                }
            }

            // When the animation ends it is hidden and the tappable stars take its place.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationView.setVisibility(View.INVISIBLE);
                    starGroup.setVisibility(View.VISIBLE);
                }
            });
            for (View star : rateStarsArray) {
                star.setOnClickListener(this);
            }

            giftLayout.setOnClickListener(this);
            btnInstall.setOnClickListener(this);
        }

        rvGift.setHasFixedSize(true);
        // A four-column grid with vertical scrolling turned off, so the gift list is laid out
        // without scrolling inside the dialog.
        rvGift.setLayoutManager(new GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        GiftRateAdapter adapter = new GiftRateAdapter(requireContext(), giftEntities, R.layout.item_exit_fullscreen_gift,
                View.GONE, false);
        rvGift.setAdapter(adapter);
        // Each gift tap opens that app's store page with a URL-encoded referrer whose source part
        // ends with the dialog-type parameter.
        adapter.setOnGiftRateItemOnClickListener(entity -> {
            PromotionSDK.setAdsShowedLastTime(true);
            PromotionSDK.intentToMarket(requireActivity(), entity.getPackageName(),
                    "&referrer=utm_source%3Dcoocent_exit_bottom_ad_" + PromotionSDK.getDialogTypeParams() + "%26utm_medium%3Dclick_download");
        });

        frameLayout.setOnClickListener(this);
        // onClick has no branch for this id, so these clicks are consumed and do nothing.
        exitLayout.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        // Built from the package name, so the dismiss action is unique to this app.
        final String action = requireContext().getPackageName() + ".DISMISS_RATE";
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), action))
                    dismissAllowingStateLoss();
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // From Android 14 a receiver registered at run time must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on each view creation and unregistered in onDestroy.
            requireContext().registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(exitReceiver, filter);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any change away from the recorded orientation closes the dialog rather than re-laying it
        // out.
        if (newConfig.orientation != orientation)
            dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_1_star || id == R.id.iv_2_star || id == R.id.iv_3_star || id == R.id.iv_4_star || id == R.id.iv_5_star) {
            // Enabled on the first star tap, so a rating can then be submitted.
            rateButton.setEnabled(true);
            // A tap while the intro animation plays stops it and hides it straight away.
            if (animationView.isAnimating()) {
                animationView.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
            }

            //rate动画
            int starIndex = rateStarsArray.indexOf(v);
            boolean selected = true;
            // Selects every star up to and including the tapped one and clears the rest. Example:
            // tapping the third star gives index 2, so stars 0 to 2 are selected and 3 and 4 are
            // cleared.
            for (int i = 0; i < rateStarsArray.size(); i++) {
                rateStarsArray.get(i).setSelected(selected);
                if (i == starIndex)
                    selected = false;
            }

            rateStarImageSwitcher.setImageResource(rateStars.get(starIndex));
            // The index is kept in the tag so that the rate branch can read the chosen rating
            // later.
            rateButton.setTag(starIndex);
        } else if (id == R.id.layout_gift || id == R.id.btn_install) {
            if (firstGiftEntity != null) {
                PromotionSDK.setAdsShowedLastTime(true);
                PromotionSDK.intentToMarket(requireActivity(), firstGiftEntity.getPackageName(),
                        "&referrer=utm_source%3Dcoocent_exit_bottom_ad_" + PromotionSDK.getDialogTypeParams() + "%26utm_medium%3Dclick_download");

            }
        } else if (id == R.id.btn_rate) {
            if (!isRate) {
                // With no star tapped there is no tag, so nothing is logged or stored, but the
                // dialog still moves on below.
                if (rateButton.getTag() != null) {
                    int tag = (int) rateButton.getTag();
                    // Logs the one-based count. Example: index 2 is sent as "3".
                    PromotionSDK.onEvent(requireContext(), "rate_star", new Pair<>("rate_star_with_anim", (tag + 1) + ""));
                    // With five stars, indexes 0 to 3 (one to four stars) only show a toast and
                    // store the flag, while index 4 (five stars) also opens the store rating page.
                    if (tag < rateStarsArray.size() - 1) {
                        isRate = true;
                        Toast.makeText(requireContext(), R.string.rate_submitted, Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean("APP_RATE", true).apply();
                    } else if (tag == rateStarsArray.size() - 1) {
                        PromotionSDK.setAdsShowedLastTime(true);
                        isRate = true;
                        AppUtils.goToRate(requireContext());
                        Toast.makeText(requireContext(), R.string.fenvaro_rate_feedback_message, Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean("APP_RATE", true).apply();
                    }
                }
                // With no gifts to show, or after a purchase, rating also ends the activity;
                // otherwise the dialog switches to the gift panel.
                if (giftEntities == null || giftEntities.isEmpty() || PromotionSDK.isPurchased(requireContext())) {
                    this.dismissAllowingStateLoss();
                    requireActivity().finish();
                } else setGiftVisible();
            } else {
                // After rating, setGiftVisible has turned this into a cancel button, so it just
                // closes.
                this.dismissAllowingStateLoss();
            }
        } else if (id == R.id.layout_content) {
            this.dismissAllowingStateLoss();
        } else if (id == R.id.btn_exit) {
            // The dialog is closed before any interstitial is shown.
            this.dismissAllowingStateLoss();
            if (showAd && AdHelper.getInstance().isLaunchInterstitialAdLoaded()) {
                boolean showLaunchInterstitialAd = AdHelper.getInstance().showLaunchInterstitialAd();
                PromotionSDK.setExitAdShowed(showLaunchInterstitialAd);
                // When the ad reports it was shown, the activity is not finished here.
                if (showLaunchInterstitialAd) {
                    return;
                }
            }
            requireActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null && getActivity() != null) {
            // Unregistered only once, because the field is cleared afterwards.
            getActivity().unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        if (exitLayout != null)
            exitLayout.removeAllViews();   // Remove all views for AdMob
    }

    /**
     * Switches the dialog from the rating step to the gift panel and restyles the rate button as
     * an enabled cancel button. It needs the views bound in onViewCreated, so it runs only after
     * them. INVISIBLE keeps the hidden views' space in the layout.
     */
    public final void setGiftVisible() {
        giftLayout.setVisibility(View.INVISIBLE);
        rateGroup.setVisibility(View.INVISIBLE);
        ratedGiftLayout.setVisibility(View.VISIBLE);
        rateButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.drawable_bg_exit_activity_exit_btn));
        rateButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.promotion_exit_dialog_text_color_secondary));
        rateButton.setText(android.R.string.cancel);
        rateButton.setContentDescription(getString(android.R.string.cancel));
        rateButton.setEnabled(true);
    }

    /**
     * Moves the shared banner layout into exitLayout. It returns early when the fragment has no
     * context or the banner has no children. Callers check that the layout is not null before
     * calling.
     */
    public final void addAds() {
        if (getContext() != null) {
            FrameLayout exitAdsLayout = AdHelper.getInstance().getExitAdsLayout();
            if (exitAdsLayout.getChildCount() == 0) {
                return;
            }
            // A view can have only one parent, so it is detached from any earlier one before it is
            // added here.
            if (exitAdsLayout.getParent() != null)
                ((ViewGroup) exitAdsLayout.getParent()).removeView(exitAdsLayout);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The banner is pinned above the rating area and stretched between the parent's start
            // and end edges.
            layoutParams.bottomToTop = R.id.layout_rate;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            exitLayout.addView(exitAdsLayout, layoutParams);
            // The background colour is set only once a banner has been added.
            exitLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.promotion_exit_dialog_background_color));
        }
    }

}
