/*
 * Changes the lock password: the user types the new password twice, and the OK button stays
 * disabled until both fields are non-empty. A click saves the password through LockHelper when the
 * two entries match, then reports success to the activity.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.LockHelper;

public class LockChangeFragment extends Fragment implements View.OnClickListener {
    public EditText mPasswordEdit1;
    public EditText mPasswordEdit2;
    public Button mOkBtn;

    public LockActivity mActivity;
    /**
     * One watcher is shared by both fields, so an edit in either field re-checks the button
     * against both current values.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String passwordStr1 = mPasswordEdit1.getText().toString();
            String passwordStr2 = mPasswordEdit2.getText().toString();
            // Empty text in either field disables the button. For example, "ab" and "" leaves it
            // disabled.
            boolean isEmpty = TextUtils.isEmpty(passwordStr1)||TextUtils.isEmpty(passwordStr2);
            mOkBtn.setEnabled(!isEmpty);
            mOkBtn.setBackgroundResource(isEmpty ? R.drawable.bg_ok_btn_false : R.drawable.bg_ok_btn_true);
        }
    };

    public LockChangeFragment() {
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
        View rootView = initUi(inflater, container);
        initAction();
        return rootView;
    }


    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_lock_change, container, false);
        mPasswordEdit1 = rootView.findViewById(R.id.ed_passwd1);
        mPasswordEdit2 = rootView.findViewById(R.id.ed_passwd2);
        mOkBtn = rootView.findViewById(2131296678);

        return rootView;
    }

    public final void initAction() {
        mPasswordEdit1.addTextChangedListener(mTextWatcher);
        mPasswordEdit2.addTextChangedListener(mTextWatcher);
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String passwordStr1 = mPasswordEdit1.getText().toString();
        String passwordStr2 = mPasswordEdit2.getText().toString();
        // Only the two entries are compared with each other. A mismatch shows the wrong-password
        // toast and saves nothing.
        if (TextUtils.equals(passwordStr1, passwordStr2)) {
            LockHelper.changePassword(passwordStr1);
            mActivity.success();
        } else {
            Toast.makeText(mActivity, R.string.lock_toast_password_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
