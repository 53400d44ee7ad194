/*
 * Builds the settings screen, where each row opens another setting, a dialog or an outside page,
 * and a switch stores whether notes get their location automatically. The app's shared preferences
 * hold two values that this screen reads and writes: the checked-items behaviour index and the
 * auto-location flag. onCreate loads the preferences, then onCreateView finds the views, shows the
 * stored values and only after that attaches listeners. Turning the switch on goes through the
 * location permission check, and the answer returns through onRequestPermissionsResult with
 * request code 102. The toolbar gift item is set up in onCreateOptionsMenu and shown or hidden in
 * onPrepareOptionsMenu.
 */
package com.brilarix.notes.notebook.Fragment;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.ShareUtil;

import java.util.Locale;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.utils.AppUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class SettingPrefFragment extends Fragment implements View.OnClickListener {
    public ViewGroup mCheckLay;
    public ViewGroup mAutoPositionLay;
    public ViewGroup mFontLay;
    public ViewGroup mLockLay;
    public ViewGroup mBackupLay;
    public ViewGroup mFeedBack;
    public ViewGroup mShareLay;
    public ViewGroup mUpdateLay;
    public ViewGroup mPrivacyPolicy;
    public Switch mAutoLocationSwitch;
    public TextView mCheckListMsg;
    public TextView mCheckListHintTv;
    public SettingActivity mActivity;
    public GiftSwitchView mGiftSwitchView;
    public SharedPreferences mNotePre;
    /**
     * Time of the last direct permission request; permissionRefuseTip compares it with the time
     * the denial arrives.
     */
    public long mLocationPermissionRequestTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SettingActivity, or this cast throws a ClassCastException.
        mActivity = (SettingActivity) getActivity();
        setRetainInstance(false);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, so the gift item would not appear.
        setHasOptionsMenu(true);
        // mNotePre must be loaded here, before onCreateView, because updateLayout reads it as soon
        // as the view is built.
        init();
    }

    public final void init() {
        mNotePre = NoteApplication.getPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not once, so the bar status is set again when returning from
        // a screen that set another value (the restore screen passes 3).
        mActivity.setActionBarStatus(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initUi sets the view fields the next two calls use, and updateLayout
        // sets the switch before initAction attaches its listener, so showing the saved state does
        // not start a permission request.
        View view =  initUi(inflater,container);
        updateLayout();
        initAction();
        return view;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_pref_settings, container, false);
        mCheckLay = rootView.findViewById(R.id.checkboxes_lay);
        mAutoPositionLay = rootView.findViewById(R.id.auto_location_lay);
        mFontLay = rootView.findViewById(R.id.text_scaling_lay);
        mLockLay = rootView.findViewById(R.id.lock_lay);
        mBackupLay = rootView.findViewById(R.id.backup_lay);
        mShareLay =  rootView.findViewById(R.id.share_lay);
        mUpdateLay = rootView.findViewById(R.id.update_lay);
        mPrivacyPolicy = rootView.findViewById(R.id.privacy_policy_lay);
        mFeedBack = rootView.findViewById(R.id.feedback_lay);
        mAutoLocationSwitch = rootView.findViewById(R.id.auto_location_switch);
        mCheckListMsg = rootView.findViewById(R.id.checkbox_setting_msg);
        mCheckListHintTv = rootView.findViewById(R.id.auto_tv2);
        return rootView;
    }

    public final void updateLayout() {
        // The stored index picks the same entry from both string arrays, so it must be a valid
        // index into each; only 0 and 1 are ever written here, and 0 is the default.
        int selection = mNotePre.getInt("settings_checked_items_behavior", 0);
        String[] checkedTypeList = getResources().getStringArray(R.array.checklist);
        mCheckListMsg.setText(checkedTypeList[selection]);
        String[] checkedHintList = getResources().getStringArray(R.array.checklist_hint);
        mCheckListHintTv.setText(checkedHintList[selection]);

        mAutoLocationSwitch.setChecked(mNotePre.getBoolean("pref_auto_location", false));
    }

    public final void initAction() {
        mCheckLay.setOnClickListener(this);
        mAutoPositionLay.setOnClickListener(this);
        mFontLay.setOnClickListener(this);
        mLockLay.setOnClickListener(this);
        mBackupLay.setOnClickListener(this);
        mShareLay.setOnClickListener(this);
        mUpdateLay.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
        // Turning the switch off saves false at once; turning it on saves true only if fine
        // location is already granted, and otherwise asks for permission and leaves saving to the
        // permission result.
        mAutoLocationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                changeAutoLocation(false);
                return;
            }
            int hasLocationPermission = PermissionChecker.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission == PERMISSION_GRANTED) {
                changeAutoLocation(true);
            } else {
                boolean shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                // When the system suggests a rationale, a dialog explains why first, and its
                // neutral callback makes the request; without a rationale the request is made at
                // once and its time is recorded.
                if (shouldRationale) {
                    DialogUtil.systemCustomDialog(mActivity,
                            getString(R.string.permission_location_title),
                            getString(R.string.permission_location_desc),
                            null,
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            new DialogUtil.SystemDialogClick() {
                                @Override
                                public void neutralButton(DialogInterface dialog, int which) {
                                    SettingPrefFragment.this.requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102
                                    );
                                }

                                @Override
                                public void negativeButton(DialogInterface dialog, int which) {
                                    // Unchecking here fires this same listener again with false,
                                    // which saves the flag as off.
                                    mAutoLocationSwitch.setChecked(false);
                                }
                            });
                } else {
                    mLocationPermissionRequestTime = System.currentTimeMillis();
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
                }
            }
        });
    }

    public final void changeAutoLocation(boolean autoLocation) {
        mNotePre.edit().putBoolean("pref_auto_location", autoLocation).apply();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.setting_menu, menu);
        // onCreateOptionsMenu runs before onPrepareOptionsMenu, so mGiftSwitchView is already set
        // when the toolbar gift is set up.
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem giftItem = menu.findItem(R.id.setting_menu_gift_app);
        mGiftSwitchView = (GiftSwitchView) giftItem.getActionView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemGift = menu.findItem(R.id.setting_menu_gift_app);
        // The gift item is shown only when Google Play is installed and the promotion SDK has ads;
        // otherwise it is hidden.
        if (AppUtils.isInstallGooglePlay(mActivity) && !PromotionSDK.isAdEmpty()) {
            itemGift.setVisible(true);
            PromotionSDK.setupToolbarGift(mActivity, itemGift, mGiftSwitchView);
        } else {
            itemGift.setVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.checkboxes_lay:
                handlerCheckList();
                break;
            case R.id.auto_location_lay:
                // Tapping the row flips the switch, which runs the same checked-change listener as
                // tapping the switch itself, including the permission check.
                mAutoLocationSwitch.setChecked(!mAutoLocationSwitch.isChecked());
                break;
            case R.id.text_scaling_lay:
                mActivity.openFontScaleFragmentAd();
                break;
            case R.id.backup_lay:
                mActivity.openBackUpFragmentAd();
                break;
            case R.id.lock_lay:
                mActivity.openLockFragmentAd();
                break;
            case R.id.feedback_lay:
                FeedbackActivity.intentToFeedback(mActivity, 1);
                break;
            case R.id.share_lay:
                ShareUtil.shareApp();
                break;
            case R.id.update_lay:
                PromotionSDK.checkInAppUpdate(mActivity);
                break;
            case R.id.privacy_policy_lay:
                String privacyPolicy = "https://privacy.example/protocol/privacy.txt";
                // The country code is upper-cased before the exact comparison, and when it equals
                // "CN" the other policy address is used instead of the default.
                String countryCode = Locale.getDefault().getCountry().toUpperCase();
                if (TextUtils.equals(countryCode, "CN")) {
                    privacyPolicy = "https://privacy.example/china/privacyPolicy.txt";
                }
                PrivacyActivity.startActivity(mActivity, privacyPolicy, true);
                break;
        }
    }

    /**
     * Shows a two-option dialog for checked list items: option 0 is the delete-checked row and
     * option 1 is the move-checked-down row.
     */
    public final void handlerCheckList() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_checklist_settings,
                null);
        LinearLayout mRemoveCheckedLay = dialogView.findViewById(R.id.delete_checked);
        LinearLayout mMoveDownLay = dialogView.findViewById(R.id.move_checked_down);
        ImageView mRemoveCheckedIv = dialogView.findViewById(R.id.delete_check_iv);
        ImageView mMoveDownIv = dialogView.findViewById(R.id.move_check_iv);
        int selection = mNotePre.getInt("settings_checked_items_behavior", 0);
        // This marks the stored choice in the dialog, and it also writes that same value back to
        // preferences.
        unCheckSelected(mRemoveCheckedIv, mMoveDownIv, selection);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setView(dialogView);
        AlertDialog mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        // Picking a row saves its index through unCheckSelected, which also refreshes the text on
        // the settings screen, and then closes the dialog.
        mRemoveCheckedLay.setOnClickListener(v -> {
            unCheckSelected(mRemoveCheckedIv, mMoveDownIv, 0);
            mAlertDialog.dismiss();
        });
        mMoveDownLay.setOnClickListener(v -> {
            unCheckSelected(mRemoveCheckedIv, mMoveDownIv, 1);
            mAlertDialog.dismiss();
        });
    }

    /**
     * Marks the icon for the chosen type and unmarks the other one, saves the type, then calls
     * updateLayout so the summary and hint match it; any type other than 0 is treated as 1.
     */
    public final void unCheckSelected(ImageView mRemoveCheckedIv, ImageView mMoveDownIv, int type) {
        if (type == 0) {
            mRemoveCheckedIv.setImageResource(R.drawable.right_check_icon);
            mMoveDownIv.setImageResource(R.drawable.right_uncheck_icon);
        } else {
            mRemoveCheckedIv.setImageResource(R.drawable.right_uncheck_icon);
            mMoveDownIv.setImageResource(R.drawable.right_check_icon);
        }
        mNotePre.edit().putInt("settings_checked_items_behavior", type).apply();
        updateLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, such as a request that was interrupted, returns here, so the switch and
        // the stored flag stay as they were.
        if (grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case 102:
                // Only the first result is read, which is fine location, the first permission in
                // the request array.
                boolean granted = grantResults[0] == PERMISSION_GRANTED;
                if (granted) {
                    // The switch's current state is saved rather than true, so if the switch was
                    // turned off while the request was pending, off is what gets stored.
                    changeAutoLocation(mAutoLocationSwitch.isChecked());
                } else {
                    permissionRefuseTip(mLocationPermissionRequestTime);
                }
                break;
        }
    }

    /**
     * Turns the switch off and, only when the denial came quickly, offers a dialog that leads to
     * the app's system settings page.
     */
    public final void permissionRefuseTip(long requestTime) {
        // Unchecking fires the switch listener, which saves the auto-location flag as false.
        mAutoLocationSwitch.setChecked(false);
        // A denial arriving almost immediately means the system refused without asking
        if (Math.abs(System.currentTimeMillis() - requestTime) > 500) {
            return;
        }
        DialogUtil.systemCustomDialog(mActivity,
                getString(R.string.permission_location_title),
                getString(R.string.permission_location_desc),
                null,
                getString(R.string.cancel),
                getString(R.string.confirm),
                new DialogUtil.SystemDialogClick() {
                    @Override
                    public void neutralButton(DialogInterface dialog, int which) {
                        Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI makes the settings screen open on this app's own details
                        // page, where the user can grant the permission by hand.
                        permissionIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                        startActivity(permissionIntent);
                    }

                    @Override
                    public void negativeButton(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared here so the fragment does not keep views once its view is
        // destroyed; the fragment itself may still be alive.
        super.onDestroyView();
        mCheckLay = null;
        mAutoPositionLay = null;
        mFontLay = null;
        mLockLay = null;
        mBackupLay = null;
        mShareLay = null;
        mUpdateLay = null;
        mPrivacyPolicy = null;
        mAutoLocationSwitch = null;
        mCheckListMsg = null;
        mGiftSwitchView = null;
    }
}
