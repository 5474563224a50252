/*
 * Shows a splash screen for two seconds, then opens HomeActivity and finishes itself. On creation
 * it starts crash reporting, sets the HTTP user agent, configures Umeng analytics and push, starts
 * TaskManager and resets the daily share flag when the calendar day has changed. A CountDownTimer
 * drives the delay; it is cancelled on pause and destroy and rebuilt on each resume. Tapping the
 * splash image skips the wait, and the back key is swallowed.
 */
package com.ixdetro.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.video.controller.BaseActivity;
import com.ixdetro.video.controller.HomeActivity;
import com.ixdetro.video.model.manager.TaskManager;
import com.ixdetro.video.util.HttpClientSingleton;
import com.ixdetro.video.util.UserActionUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Calendar;

public class MainActivity extends BaseActivity {

    private static final long SPLASH_TIME = 2 * 1000;

    private static final String KEY_TODAY = "key_today";

    private ImageView mSplashIV;

    /**
     * Time handed to each new timer; onTick overwrites it, so it differs from SPLASH_TIME once a
     * countdown has ticked.
     */
    private long mSplashTime = SPLASH_TIME;

    private CountDownTimer splashCDT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashlyticsUtil.startCrashlytic(this);
        setContentView(R.layout.main_activity);

        HttpClientSingleton.setUserAgent(this);
        initUmengConfig();
        TaskManager.start(this);
        checkDayChange();
        mSplashIV = (ImageView) findViewById(R.id.splash_iv);
        // A tap cancels any running countdown first, so onFinish cannot start HomeActivity a
        // second time.
        mSplashIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (splashCDT != null) {
                    splashCDT.cancel();
                }
                startHomeActivity();
            }
        });
    }

    private void checkDayChange() {
        int oldToday = PrefUtil.getInt(this, KEY_TODAY, -1);
        // The day is the year times 1000 plus the day of the year, e.g. 2026349. The flag resets
        // whenever it differs from the last launch. The default -1 makes the first launch always
        // reset.
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        if (oldToday != today) {
            PrefUtil.putBoolean(this, UserActionUtil.KEY_TODAY_MAX_SHARE, false);
        }
        // Stored on every launch, so the next launch compares against today.
        PrefUtil.putInt(this, KEY_TODAY, today);
    }

    private void initUmengConfig() {
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.setChannel(CtxUtil.getUmengChannel(this));
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        // The registration id is only logged here.
        String device_token = UmengRegistrar.getRegistrationId(MainActivity.this);
        LogUtil.i(this, "device_token = " + device_token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a countdown has ticked, coming back from a pause skips the rest of the wait: the
        // new timer starts at 0 and finishes without waiting.
        if (mSplashTime != SPLASH_TIME) {
            mSplashTime = 0;
        }
        startTimerCutDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (splashCDT != null) {
            splashCDT.cancel();
        }
    }

    private void startTimerCutDown() {
        // Ticks every 1000 ms, half of SPLASH_TIME, recording the time left.
        splashCDT = new CountDownTimer(mSplashTime, SPLASH_TIME / 2) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSplashTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                startHomeActivity();
            }
        };
        splashCDT.start();
    }

    /**
     * Passes KEY_APP_START as true, which HomeActivity forwards to HomeFragment; finish() removes
     * the splash from the back stack.
     */
    private void startHomeActivity() {
        Intent activityIntent = new Intent(this, HomeActivity.class);
        activityIntent.putExtra(HomeActivity.KEY_APP_START, true);
        startActivity(activityIntent);
        finish();
    }

    //屏蔽back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the splash cannot be left before HomeActivity
        // opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashCDT != null) {
            splashCDT.cancel();
        }
    }

}
