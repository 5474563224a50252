/*
 * Sends content to any app through the system chooser with an ACTION_SEND intent. share attaches a
 * file as an image stream with SHARE_ADD_STRING as the text, and shareText sends SHARE_ADD_STRING
 * followed by the given string as plain text. Both put the app name in the subject. If starting
 * the chooser fails, an op_failed toast is shown instead of the exception being thrown.
 */
package com.ixdetro.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;

import java.io.File;

/**
 * Description: 分享到其他应用
 */
public class ShareToOther {

    private static final String shareTo = "other";

    public static void share(Context ctx, File shareImg) {
        Intent shareToIntent = new Intent(Intent.ACTION_SEND);
        shareToIntent.setType("image/*");
        shareToIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        shareToIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.SHARE_ADD_STRING);
        shareToIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImg));
        try {
            ctx.startActivity(Intent.createChooser(shareToIntent, ctx.getString(R.string.share_dialog_title)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, R.string.op_failed);
        }
    }

    public static void shareText(Context ctx, String shareStr) {
        Intent shareToIntent = new Intent(Intent.ACTION_SEND);
        shareToIntent.setType("text/plain");
        shareToIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        // A null shareStr becomes the text null after the prefix, through string concatenation.
        shareToIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.SHARE_ADD_STRING + shareStr);
        try {
            ctx.startActivity(Intent.createChooser(shareToIntent, ctx.getString(R.string.share_dialog_title)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, R.string.op_failed);
        }
    }

}
