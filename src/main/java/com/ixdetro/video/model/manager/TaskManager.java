/*
 * Starts the network tasks for login and for a Duiba URL request. On a successful login, the
 * listener stamps the returned user with the current time, stores it in UserManager and toasts any
 * score text. The task's onPostExecute override shows the gold coin popup over the home fragment
 * when the result carries a score bean.
 */
package com.ixdetro.video.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.video.iListener.OnHttpResponseListener;
import com.ixdetro.video.model.DuibaBean;
import com.ixdetro.video.model.UserBean;
import com.ixdetro.video.task.TaskDuibaUrl;
import com.ixdetro.video.task.TaskLogin;
import com.ixdetro.video.view.HomeFragment;

/**
 * 各种任务管理器
 */
public class TaskManager {
  private static final String tag = TaskManager.class.getSimpleName();

  public static void start(final Context context) {
    login(context);
  }

  public static void loginIfLogout(Context context) {
    // Logs in only when UserManager holds no user bean.
    if (!UserManager.isUserLogin()) {
      login(context);
    }
  }

  public static void requestDuibaUrl(Context context, OnHttpResponseListener<DuibaBean> listener) {
    duibaUrl(context, listener);
  }

  private static void login(final Context context) {
    TaskLogin task = new TaskLogin(context, new OnHttpResponseListener<UserBean>() {

      @Override
      public void onSuccess(UserBean bean) {
        LogUtil.i(tag, "onSuccess bean = " + bean);
        if (bean != null) {
          bean.lastTime = System.currentTimeMillis();
          UserManager.setBean(bean);

          if (bean.scoreBean != null && !TextUtils.isEmpty(bean.scoreBean.cretext)) {
            ToastUtil.showToast(context, bean.scoreBean.cretext);// 获取积分任务数量提示
          }

          LogUtil.i(tag, "onSuccess nickname = " + bean.nickname);
        }
      }

      @Override
      public void onFail() {
        LogUtil.i(tag, "onFail statusCode ");
      }
    }) {
      protected void onPostExecute(UserBean result) {
        super.onPostExecute(result);
        // 弹出金币提示框
        if (HomeFragment.sFragment != null && result != null && result.scoreBean != null) {
          GoldCoinsViewManager.showWindow(HomeFragment.sFragment, result.scoreBean.cretext);          
        }
      };
    };
    task.execute();
  }

  private static void duibaUrl(Context context, OnHttpResponseListener<DuibaBean> listener) {
    TaskDuibaUrl.requstDuibaURL(context, listener);
  }
}
