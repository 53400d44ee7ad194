/*
 * Shows one of two password panels inside a LockActivity, chosen by the action string given to
 * newInstance: a create panel with two fields, or a single-field panel that checks the entry
 * against LockHelper's stored password. onCreate reads the host and the action, then onCreateView
 * inflates the layout, picks the visible panel and wires the listeners, in that order. One
 * TextWatcher serves all three fields and enables the OK button of whichever panel the action
 * selects once its fields are filled. Results go back only as calls on the host:
 * showDecodeFragment with a new password, showChangePasswordFragment or success after a match, or
 * showForgetPasswordLayout.
 */
package com.brilarix.notes.notebook.Fragment;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.LockActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.LockHelper;
import com.brilarix.notes.notebook.utils.SoftInputHelper;

/**
 * @Description 创建加密密码页面
 */

public class PasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in init; hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    public LockActivity mActivity;
    /**
     * Compared case-insensitively: LOCK_STATE_ENCRYPT selects the create panel, and any other
     * value, null included, selects the check panel; LOCK_STATE_CHANGE_PASSWORD also changes what
     * a correct password leads to.
     */
    public String mAction;

    // 加密密码布局
    public ViewGroup mEncryptLayout;
    public EditText mEncryptPasswordEdit1;
    public EditText mEncryptPasswordEdit2;
    public Button mEncryptOkBtn;

    // 解密密码布局
    public ViewGroup mDecodeLayout;
    public EditText mDecodePasswordEdit;
    public Button mDecodeOkBtn;
    public TextView mDecodeForgetPasswordTv;

    /**
     * Stores the action under the ACTION key that init reads back; a fragment built any other way
     * has null arguments, and init then throws.
     */
    public static PasswordFragment newInstance(String action) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public final void init(){
        mActivity = (LockActivity) getActivity();
        mAction = getArguments().getString("ACTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUi must run first, because updateLayout and initAction dereference the views it
        // looks up.
        View view = initUi(inflater, container);
        updateLayout();
        initAction();
        return view;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.i_create_password, container, false);

        // 加密密码的两次输入框
        mEncryptLayout = view.findViewById(R.id.password_create_layout);
        mEncryptPasswordEdit1 = mEncryptLayout.findViewById(R.id.create_edit_password);
        mEncryptPasswordEdit2 = mEncryptLayout.findViewById(R.id.create_edit_password_again);
        mEncryptOkBtn = mEncryptLayout.findViewById(R.id.okBtn);

        // 解密密码的单个输入框
        mDecodeLayout = view.findViewById(R.id.decode_password_layout);
        mDecodePasswordEdit = mDecodeLayout.findViewById(R.id.decode_edit_password);
        mDecodeOkBtn = mDecodeLayout.findViewById(R.id.decodeOkBtn);
        mDecodeForgetPasswordTv = mDecodeLayout.findViewById(R.id.decodeForgetPasswordBtn);
        // 为TextView设置下划线
        mDecodeForgetPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    /**
     * 根据Action更新布局
     */
    public final void updateLayout(){
        if ("LOCK_STATE_ENCRYPT".equalsIgnoreCase(mAction)){
            mEncryptLayout.setVisibility(View.VISIBLE);
            mDecodeLayout.setVisibility(View.GONE);
        }else{
            mDecodeLayout.setVisibility(View.VISIBLE);
            mEncryptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All three fields share mTextWatcher, and the watcher picks which button to update from
     * mAction, not from the field that fired.
     */
    public final void initAction(){
        mEncryptPasswordEdit1.addTextChangedListener(mTextWatcher);
        mEncryptPasswordEdit2.addTextChangedListener(mTextWatcher);
        mEncryptOkBtn.setOnClickListener(this);

        mDecodePasswordEdit.addTextChangedListener(mTextWatcher);
        mDecodeOkBtn.setOnClickListener(this);
        mDecodeForgetPasswordTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.okBtn:
                // 第一次输入密码界面，保存密码
                handlerSavePassword();
                break;
            case R.id.decodeOkBtn:
                // 输入密码，验证密码
                handlerDecodePassword();
                break;
            case R.id.decodeForgetPasswordBtn:
                // 变为忘记密码页面
                mActivity.showForgetPasswordLayout();
                break;
        }
    }

    /**
     * Compares the two entries exactly, case included: "abc" and "abC" show the mismatch toast,
     * while "abc" twice hides the keyboard and passes "abc" to the host. The password leaves only
     * through showDecodeFragment; nothing is stored here.
     */
    public final void handlerSavePassword(){
        String password1 = mEncryptPasswordEdit1.getText().toString();
        String password2 = mEncryptPasswordEdit2.getText().toString();
        if (TextUtils.equals(password1, password2)){
            // 隐藏键盘
            SoftInputHelper.hideSoftInput(mEncryptPasswordEdit2);
            mActivity.showDecodeFragment(password1);
        }else{
            // 密码不一致
            Toast.makeText(getActivity(), R.string.two_password_not_same, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When LockHelper has no stored password (null or empty), the tap does nothing and shows no
     * toast. Otherwise the field must match it exactly; a match in change-password mode opens the
     * change screen, and in every other mode it reports success.
     */
    public final void handlerDecodePassword(){
        String password = LockHelper.getPassword();
        if (!TextUtils.isEmpty(password)){

            if (TextUtils.equals(password, mDecodePasswordEdit.getText().toString())){
                // 文本密码验证成功
                if ("LOCK_STATE_CHANGE_PASSWORD".equalsIgnoreCase(mAction)){
                    mActivity.showChangePasswordFragment();
                }else{
                    mActivity.success();
                }
            }else{
                // 密码不一致
                Toast.makeText(mActivity, R.string.password_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * In create mode the OK button is enabled only when both fields are non-empty, so "12" and ""
     * keep it disabled; in check mode it is enabled only when the single field is non-empty. The
     * background changes together with the enabled flag. Until the first edit fires the watcher,
     * the buttons keep the state the layout gives them.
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
            if ("LOCK_STATE_ENCRYPT".equalsIgnoreCase(mAction)){
                String password1 = mEncryptPasswordEdit1.getText().toString();
                String password2 = mEncryptPasswordEdit2.getText().toString();
                if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)){
                    mEncryptOkBtn.setEnabled(false);
                    mEncryptOkBtn.setBackgroundResource(R.drawable.btn_default_disable);
                }else{
                    mEncryptOkBtn.setEnabled(true);
                    mEncryptOkBtn.setBackgroundResource(R.drawable.btn_default_able);
                }
            }else{
                String password = mDecodePasswordEdit.getText().toString();
                if (!TextUtils.isEmpty(password)){
                    mDecodeOkBtn.setEnabled(true);
                    mDecodeOkBtn.setBackgroundResource(R.drawable.btn_default_able);
                }else{
                    mDecodeOkBtn.setEnabled(false);
                    mDecodeOkBtn.setBackgroundResource(R.drawable.btn_default_disable);
                }
            }
        }
    };
}
