/*
 * Checks in the background whether the Weibo SDK can be used: it loads the weibosdkcore native
 * library, makes one WeiboSDKUtil.loadAidFromNet call, and returns true only if neither step
 * throws. Before the network call, the process-wide default uncaught-exception handler is replaced
 * by one that logs to Crashlytics and then forwards to the handler saved at construction.
 * onPostExecute puts that saved handler back.
 */
package com.ixdetro.share;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

/**
 * Description: 验证一下微博的相关类是否都存在且可以使用。
 */

public class CheckWeiboSDKValidTask extends AsyncTaskNew<Void, Void, Boolean> {
    private Context mContext;
    private static final String tag = CheckWeiboSDKValidTask.class.getSimpleName();

    private Thread.UncaughtExceptionHandler handler;

    public CheckWeiboSDKValidTask(Context context) {
        // Captured before doInBackground swaps the default handler, so the wrapper can forward to
        // it and onPostExecute can restore it.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // A missing library surfaces as an Error such as UnsatisfiedLinkError. Both failures
            // return false before the handler swap, so there is nothing to restore.
            System.loadLibrary("weibosdkcore");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }

        // 检测期间的未捕获异常先上报，再交给原处理器；原处理器在 onPostExecute 中恢复
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        CrashlyticsUtil.logException(e);
                        if (handler != null) {
                            handler.uncaughtException(t, e);
                        }
                    }
                });

        try {
            String response = WeiboSDKUtil.loadAidFromNet(mContext, "YOUR_WEIBO_APP_ID");
            LogUtil.i(tag, "response = " + response);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error error) {
            error.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

}
