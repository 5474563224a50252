/*
 * Runs a task's background work on a shared cached pool and posts the result back to the main
 * thread. execute must be called on the thread that should run onPreExecute. The pool thread runs
 * doInBackground and then posts a runnable that checks the cancel flag before running the two
 * result hooks.
 */
package com.ixdetro.task;

import android.os.Handler;
import android.os.Looper;

import com.ixdetro.util.CrashlyticsUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 基于线程池的简单异步任务：execute 在调用线程执行 onPreExecute，后台线程执行 doInBackground，
 * 然后在主线程依次执行 onPostExecute(result) 与 finish(result)。finish 由框架调用，子类的
 * onPostExecute 是否调 super 都不影响。cancel 之后两者都不再执行。
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

    /**
     * Shared by all tasks, so tasks run in parallel rather than one after another.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /**
     * volatile because cancel may set it on any thread, while the posted runnable reads it on the
     * main thread.
     */
    private volatile boolean mCancelled;

    private Future<?> mFuture;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
        // 子类按需覆盖
    }

    protected void onPostExecute(Result result) {
        // 子类按需覆盖
    }

    protected void finish(Result result) {
        // 子类按需覆盖
    }

    @SafeVarargs
    public final AsyncTaskNew<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // Subclasses must accept a null result in onPostExecute and finish.
                    result = doInBackground(params);
                } catch (Throwable t) {
                    // 后台出错按空结果处理，保证 onPostExecute/finish 仍会执行
                    CrashlyticsUtil.logException(t);
                }
                final Result postResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            onPostExecute(postResult);
                            finish(postResult);
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * 取消任务；mayInterruptIfRunning 为 true 时中断正在执行的后台线程
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        // The flag is set before the Future is touched, so even work that has already finished has
        // its posted hooks skipped. The return value only reports whether the Future itself was
        // cancelled.
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }
}
