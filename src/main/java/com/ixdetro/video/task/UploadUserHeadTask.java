/*
 * Uploads a picture file plus optional string fields as a multipart POST to the user-modify URL,
 * showing a loading dialog meanwhile. doInBackground builds a one-off Apache HttpClient, sends the
 * request, and reads the JSON reply. It records the reply's code and raw text in fields that
 * finish later passes to the UploadListener. Success means the reply carried code 0; any
 * exception, a missing body or a missing code counts as failure.
 */
package com.ixdetro.video.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdetro.dialog.CustomAlertDialog;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.config.Const;
import com.ixdetro.video.util.UrlUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadUserHeadTask extends AsyncTaskNew<String, Void, Boolean> {


    public static final String SESSION = "X-Transmission-Session-Id";
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_MAX_PERROUTE = 5;
    private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

    private static final String VERSION = "1.0";

    private Map<String, String> mParamMap;
    /**
     * Used directly as the path of the file sent in the avatar part, so it must be a full path,
     * not only a name.
     */
    private String mPicPath;

    private CustomAlertDialog uploadPrg;

    /**
     * Connection-pool limits, plus one timeout in milliseconds that bounds the pool wait, the
     * connect and the socket read alike.
     */
    private int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private int perRoute = DEFAULT_MAX_PERROUTE;
    private int timeout = DEFAULT_SOCKET_TIMEOUT;
    private UploadListener listener;

    private Context ctx;

    public UploadUserHeadTask(final Context ctx, final Map<String, String> paramMap, final String picName) {
        this.mParamMap = paramMap;
        this.mPicPath = picName;
        this.ctx = ctx;
    }

    public void setUploadListener(final UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... params) {

        try {

            BasicHttpParams httpParams = new BasicHttpParams();

            ConnManagerParams.setTimeout(httpParams, timeout);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(perRoute));
            ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);


            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUserAgent(httpParams, Const.UserAgent.userAgent(ctx));

            @SuppressWarnings("deprecation")
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            HttpPost httppost = new HttpPost(UrlUtil.getUserModifyUrl());
            MultipartEntity mpEntity = new MultipartEntity();

            // The file is not checked for existence here. A null or unreadable path throws while
            // the request is built or sent, and the catch below turns that into false.
            File postFile = new File(mPicPath);
            ContentBody cbFile = new FileBody(postFile);
            mpEntity.addPart("avatar", cbFile);

            if (mParamMap != null) {
                // Each extra field becomes its own UTF-8 string part next to the avatar. A null map
                // sends only the file.
                for (String key : mParamMap.keySet()) {
                    ContentBody cb = new StringBody(mParamMap.get(key), Charset.forName("UTF-8"));
                    mpEntity.addPart(key, cb);
                }
            }

            httppost.setEntity(mpEntity);

            LogUtil.i(this, "doInBackground", "executing request " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            LogUtil.i(this, "doInBackground", "response status=" + response.getStatusLine());

            // The whole body is read as UTF-8 and must be a JSON object. Non-JSON text throws and
            // makes the result false, even though mResponseStr already holds that text for
            // onFailure.
            if (resEntity != null) {
                String resultText = EntityUtils.toString(resEntity, "utf-8");
                mResponseStr = resultText;
                JSONObject json = new JSONObject(resultText);

                // Without a code field, mCode stays at -1 and the upload counts as failed.
                // Example: {"code":0} gives true, while {"code":3} gives false with mCode 3.
                if (json.has("code")) {
                    mCode = json.optInt("code");
                }

                LogUtil.i(this, "doInBackground", "resultText=" + resultText);
            }

            if (resEntity != null) {
                // Consumes the body so the connection is released before the manager is shut down.
                resEntity.consumeContent();
            }

            // Each run creates its own client, so its connection manager is shut down once the
            // reply has been consumed.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mCode == 0;
    }

    @Override
    protected void onPreExecute() {

        CustomAlertDialog.Builder buidler = new CustomAlertDialog.Builder(ctx);
        buidler.setIsLoadingDialog(true);
        buidler.setMessage(ctx.getString(R.string.upload_head_tip));
        // The back key closes the dialog and the host Activity, so the context must be an Activity
        // or the cast throws. The upload itself is not cancelled by this.
        buidler.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();
                    ((Activity) ctx).finish();

                    return true;
                }
                return false;
            }
        });
        uploadPrg = buidler.show();
    }


    @Override
    protected void onPostExecute(final Boolean result) {
        // Only the dialog is handled here; reporting to the listener happens in finish.
        if (uploadPrg != null && uploadPrg.isShowing()) {
            uploadPrg.dismiss();
        }
    }


    /**
     * Written by doInBackground and read in finish. A code of -1 marks that no code was parsed,
     * and an empty string that no reply text arrived.
     */
    private int mCode = -1;
    private String mResponseStr = "";

    @Override
    protected void finish(final Boolean result) {
        super.finish(result);
        // result is true only when the reply's code was 0, so onFailure can still receive a real
        // server code and body.
        if (result) {
            if (listener != null) {
                listener.onSuccess(mCode, mResponseStr);
            }
        } else {
            if (listener != null) {
                listener.onFailure(mCode, mResponseStr);
            }
        }
    }

    /**
     * Outcome callback. Both methods get the last parsed code (or -1) and the raw reply text
     * (empty if none arrived).
     */
    public static interface UploadListener {
        void onSuccess(int code, String responseStr);

        void onFailure(int code, String errorResponse);
    }

}
