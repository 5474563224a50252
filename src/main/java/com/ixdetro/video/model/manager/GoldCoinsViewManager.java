/*
 * Shows a full-screen popup over a listener's view with a message and 30 coin images scattered
 * around the screen centre. A tap plays a sound and flies every coin to the rectangle the listener
 * reports for its score image. showWindow inflates the layout and stores the popup and the
 * listener in static fields. addCoins then places the coins, and pickUpCoins arms the pulsing
 * button whose click starts the flight. When the longest coin flight ends, dismissWindow closes
 * the popup, clears the static popup field and asks the listener to update its view.
 */
package com.ixdetro.video.model.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.video.R;
import com.ixdetro.video.iListener.OnUpdateScoreListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * 金币的提示界面
 */
public class GoldCoinsViewManager {

  /**
   * Popup currently or last shown. It is set to null on dismiss so the next showWindow builds a
   * fresh one.
   */
  private static PopupWindow sPopupWindow;
  private static OnUpdateScoreListener sListener;
  /**
   * Coin edge in dp. addCoins converts it to pixels, and it also sets how far coins scatter around
   * the centre.
   */
  private static final int sCoinSize = 20;
  private static final String tag = GoldCoinsViewManager.class.getSimpleName();

  /**
   * 弹出积分的提示框
   * 
   * @param listener
   * @param text
   */
  public static void showWindow(OnUpdateScoreListener listener, String text) {
    if (listener != null) {
      final View parentView = listener.getView();// 获取父界面;
      if (parentView != null) {

        // A call while a popup is showing is ignored, so popups never stack and the stored
        // listener is not replaced.
        if (sPopupWindow == null || !sPopupWindow.isShowing()) {// 判断当前弹窗是否显示
          // The listener of the popup shown is kept for later use. dismissWindow and pickUpCoin
          // read it long after this call returns.
          sListener = listener;
          sPopupWindow = null;
          LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
          final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.gold_coins_layout, null);

          LogUtil.i(tag, "showWindow");
          TextView tv = ((TextView)layout.findViewById(R.id.collection_coins_desc_tv));
          tv.setText(text);
          // Empty or null text hides the description line instead of leaving a blank gap.
          if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
          }
          
          // Tapping anywhere on the overlay forwards to the collect button, so the pickup starts
          // from any touch point. Once that button's listener is cleared, this does nothing.
          layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              layout.findViewById(R.id.collection_coins_view).performClick();
            }
          });
          sPopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          sPopupWindow.setContentView(layout);

          sPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
          // Coins are added only after the popup is shown; each of the 30 gets its own flight on
          // pickup.
          addCoins(layout, 30);
        }
      } else {
        LogUtil.i(tag, "parentView = " + parentView);
      }
    }
  }

  /**
   * Returns true whenever a popup is showing. It prefers clicking the collect button, which runs
   * the coin flight and dismisses when that ends; only a layout without that button is closed at
   * once.
   */
  public static boolean performDismissClick(){
    boolean rs = false;
    if (sPopupWindow != null && sPopupWindow.isShowing()) {
      if (sPopupWindow.getContentView()!=null && sPopupWindow.getContentView().findViewById(R.id.collection_coins_view)!=null) {
        sPopupWindow.getContentView().findViewById(R.id.collection_coins_view).performClick();
      }else {
        dismissWindow();        
      }
      rs = true;
    }
    return rs;
  }
  
  /**
   * Returns false when nothing is showing, so the call made at the end of a coin flight after an
   * earlier dismiss does nothing. The listener is notified only after the popup field is cleared.
   */
  public static boolean dismissWindow() {
    boolean rs = false;
    if (sPopupWindow != null && sPopupWindow.isShowing()) {
      sPopupWindow.dismiss();
      sPopupWindow = null;
      sListener.updateViewContentAnimation();
      rs = true;
    }
    return rs;
  }

  /**
   * Positions are translations from the layout's top-left, where RelativeLayout places a child
   * with no rules, so x and y start at the screen centre minus half a coin. Each coin gets an
   * offset below twice the coin size on each axis, negated when odd. With size 60 px, a draw of 37
   * becomes -37 and 40 stays 40, so coins spread within 120 px of the centre.
   */
  private static void addCoins(RelativeLayout layout, int count) {
    if (count > 0 && layout != null) {
      ArrayList<View> coinViews = new ArrayList<View>();
      Context context = layout.getContext();
      int size = DeviceUtil.dip2px(context, sCoinSize);
      int x = DeviceUtil.getDisplayW(context), y = DeviceUtil.getDisplayH(context);
      x = x / 2 - size / 2;
      y = y / 2 - size / 2;
      for (int i = 0; i < count; i++) {
        int tx = new Random().nextInt(size * 2), ty = new Random().nextInt(size * 2);
        if (tx % 2 != 0) {
          tx = -tx;
        }
        if (ty % 2 != 0) {
          ty = -ty;
        }
        ImageView iv = new ImageView(context);
        iv.setTranslationX(x + tx);
        iv.setTranslationY(y + ty);
        iv.setMaxWidth(size);
        iv.setMaxHeight(size);
        iv.setImageResource(R.drawable.gold_coin);
        // Each coin is also kept in coinViews, because pickUpCoins animates them from this list,
        // not from the layout's children.
        layout.addView(iv, size, size);
        coinViews.add(iv);
      }

      pickUpCoins(layout, coinViews);
    }
  }
  
  /**
   * Plays the single sample that createPool loads, referenced by ID 1, at full left and right
   * volume, priority 0, no loop and normal rate.
   */
  private static void playVoice(SoundPool soundPool){
    if (soundPool!=null) {
      soundPool.play(1, 1, 1, 0, 0, 1);
    }
  }
  
  private static SoundPool createPool(Context context){
    SoundPool soundPool= null;
    if (context == null) {
      soundPool = null;
    }else {
      // Allows up to 10 streams on the system stream. Loading is asynchronous, so a tap right
      // after the popup appears may come before the sample is ready.
      soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
      soundPool.load(context, R.raw.pickupcoins, 1);
    }
    return soundPool;
  }
  
  private static void pickUpCoins(RelativeLayout layout, final ArrayList<View> coinViews) {
    final SoundPool soundPool = createPool(layout.getContext());
    final View collectionView = layout.findViewById(R.id.collection_coins_view);
    final View collectionDescView = layout.findViewById(R.id.collection_coins_desc_tv);
    // Brought to the front so it draws above the coin views added after inflation.
    collectionView.bringToFront();
    // The button pulses in scale from 0.99 to 1.11 over 500 ms, reversing forever, until the click
    // hides it and cancels the pulse.
    final ObjectAnimator objectAnimatorX = new ObjectAnimator();
    objectAnimatorX.setPropertyName("scaleX");
    objectAnimatorX.setFloatValues(0.99f, 1.11f);
    objectAnimatorX.setTarget(collectionView);
    objectAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimatorX.setDuration(500);
    objectAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
    objectAnimatorX.setRepeatMode(ObjectAnimator.REVERSE);
    objectAnimatorX.start();

    final ObjectAnimator objectAnimatorY = new ObjectAnimator();
    objectAnimatorY.setPropertyName("scaleY");
    objectAnimatorY.setFloatValues(0.99f, 1.11f);
    objectAnimatorY.setDuration(500);
    objectAnimatorY.setRepeatMode(ObjectAnimator.REVERSE);
    objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
    objectAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
    objectAnimatorY.setTarget(collectionView);
    objectAnimatorY.start();

    collectionView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        playVoice(soundPool);
        AnimatorSet as = null;
        // Every coin starts its own flight at once, walking the list from the last-added coin.
        for (int i = coinViews.size() - 1; i >= 0; i--) {
          View coinView = coinViews.get(i);
          AnimatorSet cas = pickUpCoin(coinView);
          // Keeps the set whose first child, the translationX animator, is longest. All children
          // except scaleY share that duration, so this set finishes last. For example, durations
          // of 357, 260 and 480 ms keep the 480 ms set.
          if (as == null) {
            as = cas;
          }else if (as.getChildAnimations().get(0).getDuration() < cas.getChildAnimations().get(0).getDuration()) {
            as = cas;
          }
          cas.start();
        }
        
        // Only the end event is used: the popup is dismissed once the slowest coin lands.
        as.addListener(new Animator.AnimatorListener() {
          
          @Override
          public void onAnimationStart(Animator animation) {
          }
          
          @Override
          public void onAnimationRepeat(Animator animation) {
          }
          
          @Override
          public void onAnimationEnd(Animator animation) {
            dismissWindow();
          }
          
          @Override
          public void onAnimationCancel(Animator animation) {
          }
        });
        collectionView.setVisibility(View.GONE);
        collectionDescView.setVisibility(View.GONE);
        // The pickup runs once: the pulse stops, and later taps on the overlay find no listener.
        objectAnimatorX.cancel();
        objectAnimatorY.cancel();
        collectionView.setOnClickListener(null);
      }
    });
  }

  /**
   * Builds, without starting, one coin's flight to the left-top corner of the listener's score
   * image rect. The duration and X acceleration are random, so coins arrive staggered.
   */
  private static AnimatorSet pickUpCoin(final View coinView) {
    Rect rect = sListener.getScoreImageViewRect();
    int x = rect.left;
    int y = rect.top;
    int time = 300;

    // Draws repeat until non-zero, giving 1 to 9, which (int)(2*(f+1)/3) then maps to an
    // acceleration factor of 1 to 6. A draw of 1 gives 1, 5 gives 4, and 9 gives 6.
    int factor = new Random().nextInt(10);// 倍数
    while (factor == 0) {
      factor = new Random().nextInt(10);
    }
    LogUtil.i(tag, "factor = " + factor);
    factor = (int) (2f * (factor + 1) / 3);
    LogUtil.i(tag, "factor = " + factor);
    AccelerateInterpolator interpolator = new AccelerateInterpolator(factor);
    // Odd offsets lengthen the 300 ms base and even ones shorten it: 57 gives 357 ms and 40 gives
    // 260 ms, so durations fall between 102 and 499 ms.
    int offsetTime = new Random().nextInt(200);// 随机速度时间
    if (offsetTime % 2 == 0) {
      offsetTime = -offsetTime;
    }
    time += offsetTime;

    // X accelerates by the random factor while Y eases in and out, so each coin follows a curve
    // instead of a straight line.
    ObjectAnimator objectAnimatorX = new ObjectAnimator();
    objectAnimatorX.setPropertyName("translationX");
    objectAnimatorX.setDuration(time);
    objectAnimatorX.setInterpolator(interpolator);
    objectAnimatorX.setFloatValues(coinView.getTranslationX(), x);
    LogUtil.i(tag, "");

    AccelerateDecelerateInterpolator aaInterpolator = new AccelerateDecelerateInterpolator();

    ObjectAnimator objectAnimatorY = new ObjectAnimator();
    objectAnimatorY.setPropertyName("translationY");
    objectAnimatorY.setDuration(time);
    objectAnimatorY.setInterpolator(aaInterpolator);
    objectAnimatorY.setFloatValues(coinView.getTranslationY(), y);

    ObjectAnimator objectAnimatorRotation = new ObjectAnimator();
    objectAnimatorRotation.setPropertyName("rotation");
    objectAnimatorRotation.setDuration(time);
    objectAnimatorRotation.setFloatValues(0, 360);
    objectAnimatorRotation.setRepeatMode(ObjectAnimator.REVERSE);

    ObjectAnimator objectAnimatorScaleX = new ObjectAnimator();
    objectAnimatorScaleX.setPropertyName("scaleX");
    objectAnimatorScaleX.setDuration(time);
    objectAnimatorScaleX.setFloatValues(1f, 1.2f);
    objectAnimatorScaleX.setRepeatMode(ObjectAnimator.REVERSE);

    ObjectAnimator objectAnimatorScaleY = new ObjectAnimator();
    objectAnimatorScaleY.setPropertyName("scaleY");
    // ScaleY runs for a fifth of the duration, so the vertical stretch ends early in the flight.
    objectAnimatorScaleY.setDuration(time / 5);
    objectAnimatorScaleY.setFloatValues(1f, 1.2f);
    objectAnimatorScaleY.setRepeatMode(ObjectAnimator.REVERSE);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorRotation, objectAnimatorScaleX,
        objectAnimatorScaleY);
    // Makes the coin the target of every child animator, since none was given a target when
    // created.
    animatorSet.setTarget(coinView);
    return animatorSet;
  }
}
