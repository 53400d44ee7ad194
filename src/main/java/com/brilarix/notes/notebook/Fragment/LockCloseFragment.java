/*
 * Turns the lock off: the user enters the current password, and if it matches LockHelper's stored
 * one, the password is cleared in LockHelper and the activity is told. The OK button is greyed out
 * and disabled while the input is empty. The forget link opens the activity's forget-password
 * layout.
 */
package com.brilarix.notes.notebook.Fragment;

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
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.LockHelper;

public class LockCloseFragment extends Fragment implements View.OnClickListener {
    public Button mOkBtn;
    public EditText mPasswordEd;
    public TextView mForgetPasswordTv;

    public LockActivity mActivity;

    public LockCloseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public final void init() {
        // The host must be a LockActivity, otherwise the cast throws.
        mActivity = (LockActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initUi(inflater, container);
        initAction();
        return view;
    }


    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragement_lock_close, container, false);
        mPasswordEd = rootView.findViewById(2131296687);
        mOkBtn = rootView.findViewById(2131296686);
        mForgetPasswordTv = rootView.findViewById(2131296684);

        return rootView;
    }

    public final void initAction() {
        mOkBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);
        mPasswordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordStr = mPasswordEd.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(passwordStr);
                // The background and the enabled state follow the same emptiness check.
                mOkBtn.setBackgroundResource(isEmpty ? R.drawable.bg_ok_btn_false : R.drawable.bg_ok_btn_true);
                mOkBtn.setEnabled(!isEmpty);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The case ids must match the ids looked up in initUi.
        switch (v.getId()) {
            case 2131296686:
                handlerOk();
                break;
            case 2131296684:
                handlerForgetPassword();
                break;
            default:
                break;
        }
    }

    public final void handlerOk() {
        String passwordStr = mPasswordEd.getText().toString();
        // Empty input returns without a toast.
        if (TextUtils.isEmpty(passwordStr))
            return;
        String targetPassword = LockHelper.getPassword();
        // TextUtils.equals treats null and non-empty text as unequal, so a missing stored password
        // never matches the typed text.
        if (TextUtils.equals(targetPassword, passwordStr)) {
            LockHelper.clearPassword();
            // LockHelper's stored password is cleared first, then the activity is told.
            mActivity.clearPassword();
        } else {
            Toast.makeText(mActivity, R.string.lock_toast_password_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    public final void handlerForgetPassword() {
        mActivity.showForgetPasswordLayout();
    }
}
