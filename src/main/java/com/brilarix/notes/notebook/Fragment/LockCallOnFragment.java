/*
 * Lets the user either turn the access password on or, once it is on, enter it to get into the
 * app. onCreate asks LockHelper whether it is on, and that flag picks which of two layouts is
 * visible and which one the input, button and forget link are taken from. The OK button is enabled
 * only while the input is non-empty. Pressing it compares the input with LockHelper's stored
 * password, and the forget link hands over to the activity.
 */
package com.brilarix.notes.notebook.Fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.LockHelper;

/**
 * 开启或访问加密
 */
public class LockCallOnFragment extends Fragment implements View.OnClickListener {

    public Button mOkBtn;
    public EditText mPasswordEdit;
    public TextView mForgetPasswordTv;
    /**
     * Read once in onCreate. The shown layout does not follow later changes of the lock state.
     */
    public boolean mHasCallOnLock;
    public LockActivity mActivity;
    public ViewGroup mOpenLay;
    public ViewGroup mVerifyLay;

    public LockCallOnFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        mHasCallOnLock = LockHelper.hasCallOnLock();
    }

    public final void init() {
        // The host must be a LockActivity. The fragment is already attached in onCreate, so
        // getActivity returns it.
        mActivity = ((LockActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = initUi(inflater, container);
        initAction();
        return rootView;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_lock_calton, container, false);
        mOpenLay = rootView.findViewById(R.id.lay_open_passwd);
        mVerifyLay = rootView.findViewById(R.id.lay_verity_passwd);
        mOpenLay.setVisibility(mHasCallOnLock ? View.GONE : View.VISIBLE);
        mVerifyLay.setVisibility(mHasCallOnLock ? View.VISIBLE : View.GONE);
        mActivity.updateCallOnActionBar(mHasCallOnLock);
        // Both layouts must contain views with these ids, because the lookup runs inside whichever
        // layout is visible.
        View visibleLayout = mHasCallOnLock ? mVerifyLay : mOpenLay;

        mPasswordEdit = visibleLayout.findViewById(2131296671);
        mOkBtn = visibleLayout.findViewById(2131296669);
        mForgetPasswordTv = visibleLayout.findViewById(2131296667);
        mForgetPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return rootView;
    }

    public final void initAction() {
        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordStr = mPasswordEdit.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(passwordStr);
                // The button's enabled state and its background both follow whether the input is
                // empty.
                mOkBtn.setEnabled(!isEmpty);
                mOkBtn.setBackgroundResource(isEmpty ? R.drawable.bg_ok_btn_false : R.drawable.bg_ok_btn_true);
            }
        });
        mOkBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The case ids must match the ids looked up in initUi.
        switch (v.getId()) {
            case 2131296669:
                handlerOk();
                break;
            case 2131296667:
                handlerForget();
                break;
            default:
                break;
        }
    }


    public final void handlerOk() {
        String inputStr = mPasswordEdit.getText().toString();
        // With the lock on, a match opens MainActivity and finishes the lock screen.
        if (mHasCallOnLock && TextUtils.equals(inputStr, LockHelper.getPassword())) {
            startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
        } else if (TextUtils.equals(inputStr, LockHelper.getPassword())) {
            LockHelper.openCallOnPassword();
            Toast.makeText(mActivity, "访问密码开启成功", Toast.LENGTH_SHORT).show();
            mActivity.success();
        } else {
            // Any mismatch shows the wrong-password toast and leaves the input as typed.
            Toast.makeText(mActivity, R.string.lock_toast_password_wrong, Toast.LENGTH_SHORT).show();
        }
    }


    public final void handlerForget() {
        mActivity.showForgetPasswordLayout();
    }

}
