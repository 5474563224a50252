/*
 * Receives one request's result from a pool thread and replays it on the main thread. There,
 * deliver routes it to onSuccess or onFailure and onFinish follows. Subclasses override the public
 * hooks, and may override the package-private deliver to change the routing.
 */
package com.ixdetro.http;

import android.os.Handler;
import android.os.Looper;

import com.ixdetro.util.LogUtil;

import org.apache.http.Header;

/**
 * 文本应答的回调，都在主线程执行：成功（2xx）调 onSuccess，否则调 onFailure，之后总是调 onFinish
 */
public class AsyncHttpResponseHandler {

    private static final String tag = AsyncHttpResponseHandler.class.getSimpleName();

    public void onSuccess(String content) {
        // 子类按需覆盖
    }

    public void onFailure(int statusCode, Throwable error) {
        LogUtil.w(tag, "onFailure", "statusCode = " + statusCode + ", error = " + error);
    }

    public void onFinish() {
        // 子类按需覆盖
    }

    /**
     * 由 AsyncHttpClient 在后台线程调用，把结果转到主线程。error 为 null 表示 2xx 应答。
     */
    final void sendResult(final int statusCode, final Header[] headers, final String body, final Throwable error) {
        // A fresh Handler on the main looper lets this be called from any thread while the
        // callbacks still run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(statusCode, headers, body, error);
                // onFinish runs only after deliver returns normally; if a callback throws,
                // onFinish is not reached.
                onFinish();
            }
        });
    }

    void deliver(int statusCode, Header[] headers, String body, Throwable error) {
        if (error == null) {
            onSuccess(body);
        } else {
            onFailure(statusCode, error);
        }
    }
}
