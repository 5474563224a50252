/*
 * Downloads an image to the fixed share temp path and hands it to the subclass's doShare, showing
 * a cancellable loading dialog meanwhile. onPreExecute opens the dialog. onPostExecute checks the
 * downloaded file and either shares it or shows a failure toast. finish closes the dialog.
 */
package com.ixdetro.video.task;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;

import java.io.File;

public abstract class DownloadShareImageTask extends WpDownloadFileTask {

    private CustomAlertDialog mDialog;

    public DownloadShareImageTask(Context context, String url) {
        super(context, url, Const.SHARE.TEMP_SHARE_FILE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CustomAlertDialog.Builder build = new CustomAlertDialog.Builder(mContext);
        build.setTitle(R.string.notice);
        build.setMessage(R.string.loading_wait);
        build.setIsLoadingDialog(true);
        build.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requests cancellation with interruption allowed, then closes the dialog directly
                // rather than waiting for finish.
                DownloadShareImageTask.this.cancel(true);
                dialog.dismiss();
            }
        });

        mDialog = build.show();
    }

    @Override
    protected void onPostExecute(String result) {

        // An empty URL means there is nothing to fetch, so doShare receives null. The parent's
        // onPostExecute is skipped in this branch, so any download listener is not told.
        if (TextUtils.isEmpty(mUrl)) {
            doShare(null);
        } else {

            if (result != null) {
                File file = new File(result);
                // A non-null path is only shared once the file is confirmed to exist on disk.
                if (file.exists()) {
                    doShare(file);
                } else {
                    ToastUtil.showToast(mContext, R.string.down_fail);
                }
            } else {
                ToastUtil.showToast(mContext, R.string.down_fail);
            }
            super.onPostExecute(result);

        }

    }

    public abstract void doShare(File image);

    @Override
    protected void finish(String result) {
        super.finish(result);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
