/*
 * Logs in on a background thread by posting the device's unique ID to the login URL, retrying
 * while no response comes back, and parses the reply into a UserBean. finish then routes the
 * outcome to the listener: onFail when no bean was produced, onSuccess otherwise.
 */
package com.ixdetro.video.task;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.model.UserBean;
import com.ixdetro.video.util.UrlUtil;

import java.util.HashMap;

public class TaskLogin extends AsyncTaskNew<Void, Void, UserBean> {
    private Context mContext;
    private OnHttpResponseListener<UserBean> mListener;

    private static final String tag = TaskLogin.class.getSimpleName();

    /**
     * Counts extra attempts after the first one. It is decremented on each retry and never reset,
     * so one instance makes at most four requests in total.
     */
    private int retries = 3;


    public TaskLogin(final Context ctx, OnHttpResponseListener<UserBean> listener) {
        mContext = ctx;
        mListener = listener;
    }

    @Override
    protected UserBean doInBackground(final Void... params) {
        UserBean result = null;
        // A null context skips the request entirely and yields null, which finish reports as a
        // failure.
        if (mContext != null) {
            String response = requestLogin(mContext);
            LogUtil.i(tag, "response = " + response);
            LogUtil.i(tag, "retries = " + retries);
            while (response == null && retries > 0) {
                response = requestLogin(mContext);
                retries--;
            }
            if (response != null) {
                result = UserBean.getMetaInfo().getItemFromJson(response);
            }
        }
        return result;
    }

    private String requestLogin(final Context ctx) {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("imei", DeviceUtil.getUniqueID(ctx));

        return NetUtil.requestPostData(ctx, UrlUtil.getLoginUrl(), params);
    }

    @Override
    protected void finish(UserBean s) {
        super.finish(s);
        if (mListener != null) {
            if (s == null) {
                mListener.onFail();
            } else {
                mListener.onSuccess(s);
            }
        }

    }

}
