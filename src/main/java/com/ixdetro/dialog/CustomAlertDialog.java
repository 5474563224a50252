/*
 * Builds and shows a styled dialog with an optional title, a message and at most one button. It
 * has two layouts, a plain one and a loading one, whose view ids differ. The nested Builder only
 * records settings. Its show() then inflates the chosen layout, fills it, wires the button and
 * shows the dialog in one pass, so every setter must run before show(). The constructor is
 * private, so the Builder is the only way to create the dialog.
 */
package com.ixdetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.video.R;

/**
 * 自定义样式的提示框：标题、消息、一个确定按钮；加载框在消息旁显示转圈进度条。
 * 用 Builder 设置后 show()。
 */
public class CustomAlertDialog extends Dialog {

    private CustomAlertDialog(Context context) {
        // Every instance uses the CustomDialog theme, so the window frame and background come from
        // that style rather than from code here.
        super(context, R.style.CustomDialog);
    }

    public static class Builder {

        /**
         * The int setters resolve their strings through this context at call time, and show()
         * inflates the layout and builds the dialog with it.
         */
        private final Context mContext;

        private String mTitle;

        private String mMessage;

        private boolean mIsLoadingDialog;

        private String mPositiveText;

        private DialogInterface.OnClickListener mPositiveListener;

        private DialogInterface.OnKeyListener mOnKeyListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * 加载框：消息旁显示转圈进度条，且不能用返回键或点外部取消（只能点按钮或由调用者关闭）
         */
        public Builder setIsLoadingDialog(boolean isLoadingDialog) {
            mIsLoadingDialog = isLoadingDialog;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public CustomAlertDialog show() {
            final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            // The loading flag picks both the layout and, further down, the ids used to find the
            // message and the button, so each layout must keep its own set of ids.
            View root = LayoutInflater.from(mContext).inflate(
                    mIsLoadingDialog ? R.layout.customdialog_loading : R.layout.customdialog, null);

            // A null or empty title hides the whole title container instead of leaving an empty
            // text view on screen.
            if (TextUtils.isEmpty(mTitle)) {
                root.findViewById(R.id.custom_dialog_title_linear).setVisibility(View.GONE);
            } else {
                ((TextView) root.findViewById(R.id.id_dialog_title)).setText(mTitle);
            }

            TextView messageView = (TextView) root.findViewById(
                    mIsLoadingDialog ? R.id.customdialog_loading_text : R.id.id_dialog_content);
            messageView.setText(mMessage);

            Button positive = (Button) root.findViewById(
                    mIsLoadingDialog ? R.id.customdialog_loading_cancel : R.id.id_dialog_commit);
            // Only null hides the button; an empty string still shows it, with no label.
            if (mPositiveText == null) {
                positive.setVisibility(View.GONE);
            } else {
                positive.setText(mPositiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a listener is set, closing the dialog is left to that listener;
                        // when none is set, a click simply dismisses it.
                        if (mPositiveListener != null) {
                            mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            dialog.setContentView(root);
            // A loading dialog is not cancelable, so the back key and outside touches do not close
            // it unless the key listener does so itself.
            dialog.setCancelable(!mIsLoadingDialog);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            // The shown dialog is returned so the caller can dismiss a loading dialog when its
            // work ends.
            dialog.show();
            return dialog;
        }
    }
}
