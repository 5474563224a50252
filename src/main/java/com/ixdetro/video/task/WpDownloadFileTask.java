/*
 * Downloads a URL to a given file path on a background thread and reports the resulting path.
 * doInBackground only tries when the network is available, external storage is mounted and the URL
 * is non-empty; otherwise the result is null. onPostExecute forwards that path, or null, to the
 * optional DownloadListener. Subclasses such as the share-image task reuse the protected fields.
 */
package com.ixdetro.video.task;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

public class WpDownloadFileTask extends AsyncTaskNew<Void, Void, String> {

    /**
     * Protected so subclasses can read the URL, destination path and context.
     */
    protected String mUrl;

    protected String mFilePath;

    protected Context mContext;

    private static final String TAG = WpDownloadFileTask.class.getSimpleName();

    public interface DownloadListener {
        void downloadFinish(String filePath);
    }

    protected DownloadListener mDownloadlistener;

    public WpDownloadFileTask(final Context context, final String url, final String filePath) {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
    }

    public void setDownloadListener(final DownloadListener downloadlistener) {
        this.mDownloadlistener = downloadlistener;
    };

    @Override
    protected void onPreExecute() {
        LogUtil.i(this, "onPreExecute");
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(final Void... params) {

        // begin download
        return NetUtil.isNetworkAvailable(mContext) && DeviceUtil.isSDCardMounted() && !TextUtils.isEmpty(mUrl) ? NetUtil.downloadFileToPath(mContext, mUrl,
                mFilePath) : null;
    }

    @Override
    protected void onPostExecute(final String filePath) {
        LogUtil.i(TAG, "onPostExecute");
        super.onPostExecute(filePath);
        // The listener gets null whenever the download was skipped or produced no path, so it must
        // handle that case.
        if (mDownloadlistener != null) {
            mDownloadlistener.downloadFinish(filePath);
        }
    }

    @Override
    protected void finish(final String result) {
        LogUtil.i(TAG, "finish");
        super.finish(result);
    }

}
