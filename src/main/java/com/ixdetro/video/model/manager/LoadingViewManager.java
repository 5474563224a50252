/*
 * Builds loading placeholder views from layouts and switches which of three child layouts is
 * visible according to a request result. The full variant's inner area is at least half the
 * display height, and the simple one at least 60 dp.
 */
package com.ixdetro.video.model.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.video.R;

/**
 * 请求Loading界面管理类<br/>
 */
public class LoadingViewManager {
  /** 请求状态枚举 */
  public enum RequestResultType {
    Success, Failed, Loading;
  }

  /**
   * 获取一个自己的LoadingView
   * 
   * @param context
   * @return
   */
  public synchronized static LinearLayout createLoadingView(Context context) {
    // Half the display height, such as 960 px on a 1920 px display, becomes the inner area's
    // minimum height.
    final int height = DeviceUtil.getDisplayH(context) / 2;
    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout loadView = (LinearLayout) inflater.inflate(R.layout.loading_layout, null);
    LinearLayout innerRoot = (LinearLayout) loadView.findViewById(R.id.loading_layout_inner_root);
    innerRoot.setMinimumHeight(height);
    innerRoot.setGravity(Gravity.CENTER);
    ((TextView) loadView.findViewById(R.id.loading_textview)).setText(R.string.loading);
    return loadView;
  }

  public synchronized static void resetLoadingState(View loadingView, RequestResultType type) {
    resetLoadingState(loadingView, type, false);
  }

  /**
   * 设置Loading为最新的样式<br/>
   * 如果视图已经消失，则不执行操作
   * 
   * @param loadingView
   * @param type
   */
  public synchronized static void resetLoadingState(View loadingView, RequestResultType type, boolean showNav) {
    // A null or GONE view is left alone, so a result can arrive after the placeholder is hidden.
    // INVISIBLE views are still updated.
    if (loadingView == null || loadingView.getVisibility() == View.GONE) {
      return;
    }

    try {
      // Only Failed shows the network-disconnection layout. Success and Loading both take the
      // other branch and show the loading layout, and loading_failed_layout is hidden in both
      // cases.
      if (type == RequestResultType.Failed) {
        onStateFailed(loadingView);
      } else {
        onStateSuccess(loadingView);
      }
    } catch (Exception e) {
      // Exceptions are caught and printed, such as those from a view that lacks one of the three
      // IDs.
      e.printStackTrace();
    }
  }

  private static void onStateFailed(View loadingView) {
    loadingView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    loadingView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
    loadingView.findViewById(R.id.network_disconnection_layout).setVisibility(View.VISIBLE);
  }

  private static void onStateSuccess(View loadingView) {
    loadingView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    loadingView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
    loadingView.findViewById(R.id.network_disconnection_layout).setVisibility(View.GONE);
  }

  public synchronized static LinearLayout createSimpleLoadingView(Context context) {
    // 60 dp converted to pixels, so the simple view keeps the same physical height at any screen
    // density.
    final int height = DeviceUtil.dip2px(context, 60);
    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout loadView = (LinearLayout) inflater.inflate(R.layout.loading_simple_layout, null);
    LinearLayout innerRoot = (LinearLayout) loadView.findViewById(R.id.loading_layout_inner_root);
    innerRoot.setMinimumHeight(height);
    innerRoot.setGravity(Gravity.CENTER);
    ((TextView) loadView.findViewById(R.id.loading_textview)).setText(R.string.loading);
    return loadView;
  }
}
