/*
 * Asks the server for a redirect URL for the signed-in user and reports it through a listener.
 * requstDuibaURL posts the user id asynchronously through the shared HTTP client. The response
 * handler parses the JSON into a DuibaBean, copies its rediurl onto the cached user bean, and then
 * calls the listener. With no cached user or an empty user id, no request is made and the listener
 * is never called.
 */
package com.ixdetro.video.task;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.model.DuibaBean;
import com.ixdetro.video.model.manager.UserManager;
import com.ixdetro.video.util.HttpClientSingleton;
import com.ixdetro.video.util.UrlUtil;

import org.apache.http.Header;

public class TaskDuibaUrl {

    private static final String tag = TaskDuibaUrl.class.getSimpleName();

    /**
     * <p>
     * Description:请求兑吧地址
     * </p>
     */
    public static void requstDuibaURL(final Context ctx, final OnHttpResponseListener<DuibaBean> listener) {
        if (UserManager.getBean() == null) {
            return;
        }

        RequestParams params = new RequestParams();
        LogUtil.i(tag, "getUserId = " + UserManager.getUserId());
        if (!TextUtils.isEmpty(UserManager.getUserId())) {
            params.put("uid", UserManager.getUserId());
            HttpClientSingleton.getInstance().post(ctx, UrlUtil.getDuibaUrl(), params, new JsonHttpResponseHandler<DuibaBean>() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, DuibaBean result) {
                    // A null parsed result, or no listener, ends here without calling either
                    // onSuccess or onFail, and the user bean keeps its old rediurl.
                    if (result != null && listener != null) {
                        // The bean is re-read here rather than captured before the request, so the
                        // value lands on whatever bean is cached when the response arrives.
                        if (UserManager.getBean() != null) {
                            UserManager.getBean().rediurl = result.rediurl;
                        }
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, DuibaBean errorResponse) {
                    LogUtil.i(tag, "onFailure statusCode = " + statusCode);
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onFail();
                    }
                }

                @Override
                protected DuibaBean parseResponse(String responseString) throws Throwable {
                    // Turns the raw reply into the typed result that onSuccess receives.
                    return DuibaBean.getMetaInfo().getItemFromJson(responseString);
                }
            });
        }

    }
}
