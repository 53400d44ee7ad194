/*
 * Fragment hosted by LockActivity that has two modes, chosen by the "action" argument:
 * LOCK_STATE_ENCRYPT shows three fields for setting a new password, and any other action shows one
 * field for entering the stored password. onCreate reads the arguments and the host activity, and
 * onCreateView inflates both layouts, hides one of them, and attaches one shared TextWatcher and
 * this click listener. Setting a password saves it through LockHelper and calls the activity's
 * success. A matching entered password starts NoteRemoveLockTask, and a NotesUpdatedEvent with
 * state source 11 later makes the activity clear its password.
 */
package com.brilarix.notes.notebook.Fragment;

import android.os.AsyncTask;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.notes.NoteRemoveLockTask;
import com.brilarix.notes.notebook.utils.LockHelper;

import de.greenrobot.event.EventBus;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in init; the cast means any host other than LockActivity throws a
     * ClassCastException.
     */
    public LockActivity mActivity;
    public ViewGroup mEncryptLayout;
    public EditText mEncryptPasswordEdit1;
    public EditText mEncryptPasswordEdit2;
    public EditText mEncryptPasswordEdit3;
    public Button mEncryptOkBtn;
    public ViewGroup mDecodeLayout;
    public TextView mDecodeEncryptTitleTv;
    public EditText mDecodeEncryptEdit;
    public Button mDecodeEncryptOkBtn;
    /**
     * mAction picks both the visible layout and the watcher's validation branch, and mPassword is
     * passed unchanged to LockHelper.savePassword.
     */
    public String mAction;
    public String mPassword;

    public static ForgetPasswordFragment newInstance(String action, String password) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        EventBus.getDefault().register(this);
    }

    public final void init() {
        Bundle args = getArguments();
        mActivity = (LockActivity) getActivity();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        mAction = args.getString("action");
        mPassword = args.getString("password");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // updateLayout and initAction both use the views found by initUi, so these calls must stay
        // in this order.
        View view = initUi(inflater, container);
        updateLayout();
        initAction();
        return view;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);

        mEncryptLayout = view.findViewById(R.id.encrypt_set_two_layout);
        mEncryptPasswordEdit1 = mEncryptLayout.findViewById(R.id.encrypt_password_edit1);
        mEncryptPasswordEdit2 = mEncryptLayout.findViewById(R.id.encrypt_password_edit2);
        mEncryptPasswordEdit3 = mEncryptLayout.findViewById(R.id.encrypt_password_edit3);
        mEncryptOkBtn = mEncryptLayout.findViewById(R.id.encrypt_ok_button3);

        mDecodeLayout = view.findViewById(R.id.encrypt_set_layout);
        mDecodeEncryptTitleTv = mDecodeLayout.findViewById(R.id.encrypt_set_text_view);
        mDecodeEncryptEdit = mDecodeLayout.findViewById(R.id.encrypt_password_edit);
        mDecodeEncryptOkBtn = mDecodeLayout.findViewById(R.id.encrypt_ok_button);

        return view;
    }

    public final void updateLayout() {
        // The match ignores case, and any other action, including null, shows the decode layout.
        if ("LOCK_STATE_ENCRYPT".equalsIgnoreCase(mAction)) {
            mEncryptLayout.setVisibility(View.VISIBLE);
            mDecodeLayout.setVisibility(View.GONE);
        } else {
            // Sets the title text before the decode layout is made visible.
            decodeLayout();
            mEncryptLayout.setVisibility(View.GONE);
            mDecodeLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void decodeLayout() {
        mDecodeEncryptTitleTv.setText(LockHelper.getEncryptTitle());
    }

    /**
     * A single watcher serves all four fields, so it checks by mode rather than by which field
     * changed. The visible OK button is enabled, with the rounded background, only when every
     * field in its layout is non-empty; otherwise it is disabled and shown gray.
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
            if ("LOCK_STATE_ENCRYPT".equalsIgnoreCase(mAction)) {
                String password1 = mEncryptPasswordEdit1.getText().toString();
                String password2 = mEncryptPasswordEdit2.getText().toString();
                String password3 = mEncryptPasswordEdit3.getText().toString();
                if ((!TextUtils.isEmpty(password1)) && (!TextUtils.isEmpty(password2)) && (!TextUtils.isEmpty(password3))) {
                    mEncryptOkBtn.setEnabled(true);
                    mEncryptOkBtn.setBackgroundResource(R.drawable.round_corner_button);
                } else {
                    mEncryptOkBtn.setEnabled(false);
                    mEncryptOkBtn.setBackgroundResource(R.drawable.solid_oval_gray);
                }
            } else {
                if (!TextUtils.isEmpty(mDecodeEncryptEdit.getText().toString())) {
                    mDecodeEncryptOkBtn.setEnabled(true);
                    mDecodeEncryptOkBtn.setBackgroundResource(R.drawable.round_corner_button);
                } else {
                    mDecodeEncryptOkBtn.setEnabled(false);
                    mDecodeEncryptOkBtn.setBackgroundResource(R.drawable.solid_oval_gray);
                }
            }
        }
    };

    public final void initAction() {
        mEncryptPasswordEdit1.addTextChangedListener(mTextWatcher);
        mEncryptPasswordEdit2.addTextChangedListener(mTextWatcher);
        mEncryptPasswordEdit3.addTextChangedListener(mTextWatcher);
        mEncryptOkBtn.setOnClickListener(this);

        mDecodeEncryptEdit.addTextChangedListener(mTextWatcher);
        mDecodeEncryptOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button id belongs to one layout, so only the case for the visible mode can be
        // reached.
        switch (v.getId()) {
            case R.id.encrypt_ok_button:
                String password = LockHelper.getEncrypt();
                // decodeEncrypt
                String edit = mDecodeEncryptEdit.getText().toString();
                // With no stored password there is nothing to compare against, so the tap does
                // nothing.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                if (TextUtils.equals(password, edit)) {
                    // On a match this method only starts the background task; it gives no feedback
                    // of its own.
                    new NoteRemoveLockTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mActivity, R.string.password_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.encrypt_ok_button3:
                // encrypt
                handlerEncrypt();
                break;
            default:
                break;
        }
    }

    public final void handlerEncrypt() {
        String password1 = mEncryptPasswordEdit1.getText().toString();
        // An empty first field ends the method silently. The second and third fields are compared
        // only with each other: "b" and "b" saves the password, while "b" and "c" shows the
        // mismatch toast and saves nothing.
        if (TextUtils.isEmpty(password1)) {
            return;
        }
        String password2 = mEncryptPasswordEdit2.getText().toString();
        String password3 = mEncryptPasswordEdit3.getText().toString();
        if (TextUtils.equals(password2, password3)) {
            LockHelper.savePassword(mActivity, password1, mPassword, password2);
            mActivity.success();
        } else {
            Toast.makeText(mActivity, R.string.password_not_same, Toast.LENGTH_SHORT).show();
        }
    }

    // EventBus Event

    public void onEvent(NotesUpdatedEvent event) {
        // 11: all encrypted notes have been removed
        if (event.getStateSource() == 11) {
            Toast.makeText(mActivity, R.string.add_pin_warn, Toast.LENGTH_SHORT).show();
            // Shows the warning first, then has LockActivity drop the password it holds.
            mActivity.clearPassword();
        }
    }
}
