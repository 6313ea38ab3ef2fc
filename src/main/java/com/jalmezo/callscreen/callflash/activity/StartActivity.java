/*
 * Serves as the launch screen: it installs the androidx splash screen, runs start-up setup in
 * initData, then branches on whether AppPreferences holds a last version. With none, the app
 * treats this as a first run and shows a start button and a privacy-policy link; the button or
 * Back leads to PermissionActivity. Otherwise it moves on to MainActivity after one second. A
 * HomeListener logs Home presses until onDestroy stops it. initData uses the button and link views
 * that initContentView assigns, so initContentView must run first.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.splashscreen.SplashScreen;

import com.android.boom.w;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.module.animationresource.AnimationResourceManager;
import com.jalmezo.callscreen.callflash.module.servertime.GetServerTime;
import com.jalmezo.callscreen.callflash.service.NLService;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.EZSingletonHelper;
import com.jalmezo.callscreen.callflash.utils.FirebaseUtils;
import com.jalmezo.callscreen.callflash.utils.HomeListener;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

public class StartActivity extends BaseActivity {

    private CardView mStartStart;
    private TextView mStartPrivacyPolicy;
    private HomeListener mHomeWatcher;

    /**
     * Logs separate analytics events for short and long Home presses; the watcher keeps running
     * until stopWatch is called in onDestroy.
     */
    private void  registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomeLongPressed() {
                FirebaseUtils.getInstance().logEvent("startfirst_home_long_click");
            }

            @Override
            public void onHomePressed() {
                FirebaseUtils.getInstance().logEvent("startfirst_home_click");
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Disables and then re-enables the NLService component, so the system sees the notification
     * listener component change state twice. DONT_KILL_APP keeps the process alive across both
     * changes, and any failure is printed and ignored.
     */
    private void toggleNotificationListenerService() {
        try {
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(StartActivity.this, NLService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(StartActivity.this, NLService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate, as that library
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // mHomeWatcher is null if initContentView never registered it; errors from stopping it
            // are only printed.
            if (null != mHomeWatcher) {
                mHomeWatcher.stopWatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first-run screen, Back acts like the start button: it opens PermissionActivity and
     * closes this screen instead of leaving the app. A returning user's Back just closes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK && AppPreferences.getLastVersion() == null) {
            FirebaseUtils.getInstance().logEvent("first_enter_request_per");
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
            FirebaseUtils.getInstance().logEvent("startfirst_back_click");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
       AnimationResourceManager.initAnimationResource();
        // The listener component is toggled only when notification access is already enabled.
        if (PermissionUtil.notificationListenerEnable()) {
            toggleNotificationListenerService();
        }
        // A stored value of 0 means no start day has been recorded yet. The first launch stores
        // System.currentTimeMillis(), and later launches find a nonzero value and keep that first
        // stamp.
        if (AppPreferences.getLastDays() == 0) {
            AppPreferences.setLastDays(System.currentTimeMillis());
        }

        // w.a is called only for builds that are not marked debuggable.
        if (!Utils.isApkDebugable(this)) {
            w.a(this);
        }

        GetServerTime.getServerTime(this);
        EZSingletonHelper.initContryCode();

        // A null last version is the first-run test, which onKeyDown also uses. Here it reveals
        // the start button and makes the links in the privacy text clickable.
        if (AppPreferences.getLastVersion() == null) {
            //输出要显示的内容
            mStartStart.setVisibility(View.VISIBLE);
            mStartPrivacyPolicy.setVisibility(View.VISIBLE);
            mStartPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            FirebaseUtils.getInstance().logEvent("first_enter_start");
        } else {
            // Returning users see this screen for 1 second. MainActivity opens only if the
            // screen wasn't closed (Back) in that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_start);
        TextView startName;
        TextView startButtonText;
        startName = findViewById(R.id.start_name);
        mStartStart = findViewById(R.id.start_start);
        startButtonText = findViewById(R.id.fl_btn);
        mStartPrivacyPolicy = findViewById(R.id.start_privacy_policy);

        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        startName.setTypeface(typeface);
        startButtonText.setTypeface(typeface);
        mStartPrivacyPolicy.setTypeface(typeface);
        // Finishing after starting PermissionActivity removes this screen from the back stack, so
        // Back there does not return here.
        mStartStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.getInstance().logEvent("first_enter_request_per");
                Intent intent = new Intent(StartActivity.this, PermissionActivity.class);
                startActivity(intent);
                FirebaseUtils.getInstance().logEvent("startfirst_button_click_count");
                finish();
            }
        });

        // Registered last, after the layout is set; onDestroy stops it.
        registerHomeListener();
    }
}
