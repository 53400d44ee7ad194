/*
 * Manages the note lock and the call-on lock through two switches and two tappable rows. Each user
 * action first offers AdHelper an interstitial; when that call returns false the action runs at
 * once, otherwise it is left to the lambda passed in. Setting, clearing, forgetting or changing
 * the PIN, and enabling the call-on lock, each launch LockActivity with an action string and a
 * request code. Clearing the call-on lock goes straight to LockHelper instead. On RESULT_OK,
 * onActivityResult resyncs the switches and rows from LockHelper.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.utils.LockHelper;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class SettingLockFragment extends Fragment implements View.OnClickListener {

    public SettingActivity mActivity;
    public Switch mLockSwitch;
    public Switch mCallOnSwitch;
    public ViewGroup mLockChangeLay;
    public ViewGroup mLockForgetLay;
    public ViewGroup mLockCallOnLay;

    public SettingLockFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (SettingActivity) getActivity();

        NoteApplication.getPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the listeners are reattached, so setChecked resyncs the switches without
        // firing them. Example: the user turns the lock switch on, then backs out of LockActivity.
        // The result is not OK, but on return this call sets the switch back to
        // LockHelper.hasLock().
        updateLayout();

        if (mLockSwitch != null) {
            mLockSwitch.setOnCheckedChangeListener(mNoteLockListener);
        }

        if (mCallOnSwitch != null) {
            mCallOnSwitch.setOnCheckedChangeListener(mCallOnLockListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused so that setChecked calls made before the next onResume cannot
        // launch another LockActivity.
        mLockSwitch.setOnCheckedChangeListener(null);
        mCallOnSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity.setActionBarStatus(1);

        View view = initUi(inflater, container);

        // Runs before initAction attaches the listeners, for the same reason as in onResume.
        updateLayout();

        initAction();
        return view;
    }

    @NonNull
    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting_secure, container, false);

        mLockSwitch = view.findViewById(R.id.setting_pin_lock_open);
        mLockChangeLay = view.findViewById(R.id.lock_change_layout);
        mLockForgetLay = view.findViewById(R.id.forgot_pin_layout);
        mLockCallOnLay = view.findViewById(R.id.lock_call_on_layout);
        mCallOnSwitch = view.findViewById(R.id.setting_call_on_lock_open);
        return view;
    }

    public final void updateLayout() {
        boolean hasNoteLock = LockHelper.hasLock();
        mLockSwitch.setChecked(hasNoteLock);
        // The forget and call-on rows copy the change row's visibility, so all three appear only
        // while a note lock exists.
        mLockChangeLay.setVisibility(hasNoteLock ? View.VISIBLE : View.GONE);
        mLockForgetLay.setVisibility(mLockChangeLay.getVisibility());
        mLockCallOnLay.setVisibility(mLockChangeLay.getVisibility());

        // The call-on switch follows its own flag, whether or not its row is visible.
        mCallOnSwitch.setChecked(LockHelper.hasCallOnLock());
    }

    public final void initAction() {
        mLockSwitch.setOnCheckedChangeListener(mNoteLockListener);
        mCallOnSwitch.setOnCheckedChangeListener(mCallOnLockListener);
        mLockChangeLay.setOnClickListener(this);
        mLockForgetLay.setOnClickListener(this);
    }

    public CompoundButton.OnCheckedChangeListener mNoteLockListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                openPasswordAd();

            } else {
                clearPasswordAd();
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener mCallOnLockListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                openCallOnPasswordAd();
            } else {
                clearCallOnPasswordAd();
            }
        }
    };

    public final void openPasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openPassword();
        });

        if (!showAd) {
            openPassword();
        }
    }

    public final void openPassword() {
        Intent intent = new Intent(mActivity, LockActivity.class);
        intent.setAction("LOCK_STATE_ENCRYPT");
        startActivityForResult(intent, 1);
    }

    public final void clearPasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            clearPassword();
        });

        if (!showAd) {
            clearPassword();
        }
    }

    public final void clearPassword() {
        Intent intent = new Intent(mActivity, LockActivity.class);
        intent.setAction("LOCK_STATE_CLOSE_PASSWORD");
        startActivityForResult(intent, 2);
    }

    public final void openCallOnPasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            openCallOnPassword();
        });

        if (!showAd) {
            openCallOnPassword();
        }
    }

    public final void openCallOnPassword() {
        Intent intent = new Intent(mActivity, LockActivity.class);
        intent.setAction("LOCK_STATE_CALL_ON");
        startActivityForResult(intent, 5);
    }

    public final void clearCallOnPasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            clearCallOnPassword();
        });

        if (!showAd) {
            clearCallOnPassword();
        }
    }

    public final void clearCallOnPassword() {
        // Done in place, with no LockActivity and no result, so no updateLayout follows; the
        // switch already shows off.
        LockHelper.closeCallOnPassword();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_change_layout:
                changePasswordAd();
                break;
            case R.id.forgot_pin_layout:
                forgetPasswordAd();
                break;
        }
    }

    public final void changePasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            changePassword();
        });

        if (!showAd) {
            changePassword();
        }
    }

    public final void changePassword() {
        Intent intent = new Intent(mActivity, LockActivity.class);
        intent.setAction("LOCK_STATE_CHANGE_PASSWORD");
        // Gives LockActivity a title for its page.
        intent.putExtra("LOCK_PAGE_NOTE_TITLE", getResources().getString(R.string.change_pin));
        startActivityForResult(intent, 4);
    }

    public final void forgetPasswordAd() {
        boolean showAd = AdHelper.getInstance().showInterstitialAd(() -> {
            forgetPassword();
        });

        if (!showAd) {
            forgetPassword();
        }
    }

    public final void forgetPassword() {
        Intent intent = new Intent(mActivity, LockActivity.class);
        intent.setAction("LOCK_STATE_FORGET_PASSWORD");
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out, skips the refresh here; onResume's updateLayout
        // still resets the switches.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Codes 1, 3 and 5 come from setting the PIN, forgetting it and enabling the call-on
            // lock. Code 4, from changing the PIN, has no case here.
            case 1:
            case 3:
            case 5:
                updateLayout();
                break;

            case 2:
                // Clearing the note lock (code 2) shows a warning toast before the refresh.
                Toast.makeText(mActivity, R.string.add_pin_warn, Toast.LENGTH_SHORT).show();
                updateLayout();
                break;
        }
    }
}
