/*
 * Dialog for editing the user's nickname. It fills the input with the current name from
 * UserManager. The finish button logs an analytics event and passes the trimmed name to a
 * registered listener. Blank input shows a toast instead; the dialog does not dismiss itself, so
 * the listener decides what happens next.
 */
package com.ixdetro.video.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.UmengAnaUtil;

public class NickNameModifyDialog extends Dialog implements View.OnClickListener {

    private static final String tag = NickNameModifyDialog.class.getSimpleName();

    private EditText mNickName;

    private Button mFinish;

    private OnNickNameListener mListener;

    public NickNameModifyDialog(Context context) {
        super(context);
    }

    public NickNameModifyDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnNickNameListener(OnNickNameListener listener) {
        mListener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_nickname_modify);
        initView();
        initViewListener();
    }

    private void initView() {
        mNickName = (EditText) findViewById(R.id.user_nick_name_input);
        mFinish = (Button) findViewById(R.id.user_nick_name_modify_btn);
        // Concatenation with an empty string turns the stored name into text before display.
        mNickName.setText(UserManager.getNickName() + "");
    }

    private void initViewListener() {
        mFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_nick_name_modify_btn:
                UmengAnaUtil.anaOtherOp(v.getContext(), "modify_nick_name_ok");
                modifyNickName();
                break;
            default:
                break;
        }
    }

    public void modifyNickName() {
        String nickname = mNickName.getText().toString();
        // Whitespace-only input counts as empty; the listener receives the trimmed text, e.g. "
        // Tom " becomes "Tom".
        if (TextUtils.isEmpty(nickname.trim())) {
            ToastUtil.showToast(getContext(), "昵称不能为空！");
        } else {
            // Without a listener, a valid name is simply dropped.
            if (mListener != null) {
                mListener.onChange(nickname.trim());
            }
        }
    }

    public interface OnNickNameListener {
        public void onChange(String nickName);
    }
}
