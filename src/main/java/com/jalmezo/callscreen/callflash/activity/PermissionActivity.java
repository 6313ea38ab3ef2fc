/*
 * Walks a first-run user through three grants on one screen: phone and contacts permissions,
 * drawing over other apps, and either the call-screening role (Android Q and later) or
 * notification-listener access (earlier versions). Each card's click view is hidden and its
 * finished icon shown once its grant is detected, whether at creation, in onResume or in a grant
 * callback. For the two grants made in system settings, a Timer polls every 500 ms while the user
 * is away, and onResume stops that poll and re-checks after a short delay. The request flags
 * remember which grant was last asked for, so Back can retry it once before moving on to
 * MainActivity. Several paths open MainActivity with isUserFirst once every grant is present.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.module.servertime.GetServerTime;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.FirebaseUtils;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionActivity extends BaseActivity {
    private ImageView mPermissionPix;
    private CardView mPermissionPhoneClick;
    private TextView mPermissionPhoneSetting;
    private CardView mPermissionPhoneWindowClick;
    private TextView mPermissionPhoneWindowSetting;
    private CardView mPermissionPhoneNotClick;
    private TextView mPermissionPhoneNotSetting;
    private ImageView mPermissionPhoneFinished;
    private ImageView mPermissionPhoneWindowFinished;
    private ImageView mPermissionPhoneNotFinished;
    /**
     * Request code shared by the startActivityForResult call in requestRole and the check in
     * onActivityResult; results with any other code are ignored here.
     */
    private static final int REQUEST_ID = 1;
    /**
     * Set while the call-screening role has been asked for and not yet granted; Back uses it to
     * ask once more, and a RESULT_OK clears it.
     */
    private boolean requestCallId;
    /**
     * Marks that the pending role request came from the Back retry, so onActivityResult logs the
     * "_second" event name; it is reset after one successful result.
     */
    private boolean isSecondRequestCallId;

    @Override
    protected void initContentView() {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission);
        TextView mPermissionTitle = findViewById(R.id.permission_title);
        mPermissionPix = findViewById(R.id.permission_pix);
        TextView mPermissionPhone = findViewById(R.id.permission_phone);
        mPermissionPhoneClick = findViewById(R.id.permission_phone_click);
        mPermissionPhoneSetting = findViewById(R.id.permission_phone_setting);
        TextView mPermissionPhoneWindow = findViewById(R.id.permission_phone_window);
        mPermissionPhoneWindowClick = findViewById(R.id.permission_phone_window_click);
        mPermissionPhoneWindowSetting = findViewById(R.id.permission_phone_window_setting);
        TextView mPermissionPhoneNot = findViewById(R.id.permission_phone_not);
        mPermissionPhoneNotClick = findViewById(R.id.permission_phone_not_click);
        mPermissionPhoneNotSetting = findViewById(R.id.permission_phone_not_setting);
        TextView mPermissionPhoneMsg = findViewById(R.id.permission_phone_message);
        TextView mPermissionPhoneNotMsg = findViewById(R.id.permission_phone_not_message);
        TextView mPermissionPhoneWindowMsg = findViewById(R.id.permission_phone_window_message);
        mPermissionPhoneFinished = findViewById(R.id.permission_phone_finished);
        mPermissionPhoneWindowFinished = findViewById(R.id.permission_phone_window_finished);
        mPermissionPhoneNotFinished = findViewById(R.id.permission_phone_not_finished);

        Typeface roboto_regular = TypeFaceUtil.getRobotoRegular();
        mPermissionTitle.setTypeface(roboto_regular, Typeface.BOLD);
        mPermissionPhoneMsg.setTypeface(roboto_regular);
        mPermissionPhoneNotMsg.setTypeface(roboto_regular);
        mPermissionPhone.setTypeface(roboto_regular);
        mPermissionPhoneSetting.setTypeface(roboto_regular);
        mPermissionPhoneWindow.setTypeface(roboto_regular);
        mPermissionPhoneWindowSetting.setTypeface(roboto_regular);
        mPermissionPhoneNot.setTypeface(roboto_regular);
        mPermissionPhoneNotSetting.setTypeface(roboto_regular);
        mPermissionPhoneWindowMsg.setTypeface(roboto_regular);

        // Grants already held when the screen opens are shown as done; the third card is only
        // checked in onResume.
        if (PermissionUtil.checkPhonePermission(this)) {
            mPermissionPhoneClick.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_33));
            mPermissionPhoneFinished.setVisibility(View.VISIBLE);
            mPermissionPhoneClick.setVisibility(View.GONE);
        }

        if (PermissionUtil.isAllowOnOtherAppsTop()) {
            mPermissionPhoneWindowFinished.setVisibility(View.VISIBLE);
            mPermissionPhoneWindowClick.setVisibility(View.GONE);
        }

        mPermissionPhoneClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the request if the grant already exists; a denial leaves the card
                // untouched so the user can tap again.
                if (!PermissionUtil.checkPhonePermission(PermissionActivity.this)) {
                    FirebaseUtils.getInstance().logEvent("phone_per_request");
                    PermissionUtil.requestMultiPermissionPhoneContacts(PermissionActivity.this, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            // After the grant, the card is marked done, and judgePermission leaves
                            // for MainActivity only if the other grants are held as well.
                            GetServerTime.getServerTime(getApplicationContext());
                            FirebaseUtils.getInstance().logEvent("phone_per_granted");
                            mPermissionPhoneClick.setCardBackgroundColor(ContextCompat.getColor(PermissionActivity.this, R.color.color_33));
                            mPermissionPhoneFinished.setVisibility(View.VISIBLE);
                            mPermissionPhoneClick.setVisibility(View.GONE);
                            judgePermission();
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
            }
        });
        mPermissionPhoneWindowClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!PermissionUtil.isAllowOnOtherAppsTop()) {
                        FirebaseUtils.getInstance().logEvent("overlay_per_request");
                        PermissionUtil.openWindowPermission(PermissionActivity.this);
                        // openWindow tells onResume that the user is coming back from overlay
                        // settings; requestOverlay lets Back reopen them once.
                        openWindow = true;
                        requestOverlay = true;
                        // A cancelled TimerTask cannot be scheduled on a Timer again, so any
                        // earlier poll is dropped and a new task is built each time.
                        if (timerTask != null) {
                            timerTask.cancel(); // 将原任务从队列中移除
                        }
                        timerTask = new TimerTask() {
                            @Override
                            public void run() { //每隔500ms循环执行run方法
                                judgePer(false);
                            }
                        };
                        // The first check runs at once, then every 500 ms on the Timer's own
                        // thread until judgePer sees the grant or onResume or onDestroy cancels
                        // the task.
                        timer.schedule(timerTask, 0, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPermissionPhoneNotClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // On Q and later this card asks for the call-screening role through a system
                    // dialog whose answer arrives in onActivityResult, so nothing is polled;
                    // earlier versions send the user to notification-access settings and poll like
                    // the overlay card.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestCallId = true;
                        requestRole(false);
                    } else {
                        if (!PermissionUtil.notificationListenerEnable()) {
                            FirebaseUtils.getInstance().logEvent("notifi_per_request");
                            openNotifi = true;
                            requestNotifi = true;
                            PermissionUtil.gotoNotificationAccessSetting(PermissionActivity.this);
                            PermissionUtil.showTips(PermissionActivity.this);
                            if (timerTask != null) {
                                timerTask.cancel(); // 将原任务从队列中移除
                            }
                            timerTask = new TimerTask() {
                                @Override
                                public void run() { //每隔500ms循环执行run方法
                                    judgeNotifiPer(false);
                                }
                            };
                            timer.schedule(timerTask, 0, 500);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The timer is created before any click can reach the schedule calls above; onDestroy
        // cancels it and clears the reference.
        timer = new Timer();
    }

    @Override
    protected void initData() {
        super.initData();
        // Repeats the startup check and also sets the phone card's label to the OK string, which
        // initContentView does not do.
        if (PermissionUtil.checkPhonePermission(this)) {
            mPermissionPhoneClick.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_33));
            mPermissionPhoneSetting.setText(R.string.OK);
            mPermissionPhoneFinished.setVisibility(View.VISIBLE);
            mPermissionPhoneClick.setVisibility(View.GONE);
        }
    }

    private boolean openWindow = false;
    private boolean openNotifi = false;
    private boolean requestOverlay;
    private boolean requestNotifi;

    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog) {
            LogE.e("wbb", "onResume");
        }
        // Runs on every return to the screen, so grants made in settings or dialogs show as done
        // here even if a poll missed them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())) {
                mPermissionPhoneNotFinished.setVisibility(View.VISIBLE);
                mPermissionPhoneNotClick.setVisibility(View.GONE);
            }
        } else {
            if (PermissionUtil.notificationListenerEnable()) {
                mPermissionPhoneNotFinished.setVisibility(View.VISIBLE);
                mPermissionPhoneNotClick.setVisibility(View.GONE);
            }
        }

        if (PermissionUtil.isAllowOnOtherAppsTop()) {
            mPermissionPhoneWindowFinished.setVisibility(View.VISIBLE);
            mPermissionPhoneWindowClick.setVisibility(View.GONE);
        }

        // On return from overlay settings the flag is consumed so this fires once, the poll is
        // cancelled, and judgeAllPer runs 500 ms later through the handler.
        if (openWindow) {
            openWindow = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    judgeAllPer();
                }
            }, 500);
            if (timerTask != null) {
                timerTask.cancel(); // 将原任务从队列中移除
            }
        }

        // Same handling as the overlay case, for the return from notification-access settings.
        if (openNotifi) {
            openNotifi = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    judgeAllPer();
                }
            }, 500);
            if (timerTask != null) {
                timerTask.cancel(); // 将原任务从队列中移除
            }
        }
    }

    /**
     * A Handler built without a Looper argument binds to the thread constructing the activity, so
     * the delayed checks from onResume run there, not on the Timer thread.
     */
    private Handler handler = new Handler();

    /**
     * Its single background thread runs the polling tasks; only one task is kept in timerTask at a
     * time.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Leaves for MainActivity only when PermissionUtil.checkSelfPermission reports every grant,
     * storing the current version name through AppPreferences first; finish removes this screen
     * from the back stack.
     */
    private void judgePermission() {
        if (PermissionUtil.checkSelfPermission(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("all_per_granted");
            Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
            intent.putExtra("isUserFirst", true);
            startActivity(intent);
            AppPreferences.setNewVersion(Utils.getVersionName(PermissionActivity.this));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused role dialog only logs, and requestCallId stays set, so Back will
        // offer the role again.
        if (requestCode == REQUEST_ID) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Your app is now the call screening app
                    mPermissionPhoneNotFinished.setVisibility(View.VISIBLE);
                    mPermissionPhoneNotClick.setVisibility(View.GONE);
                    requestCallId = false;
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is now the call screening app");
                    }
                    // isSecondRequestCallId picks the analytics name for a grant that came from
                    // the Back retry.
                    if (isSecondRequestCallId) {
                        isSecondRequestCallId = false;
                        FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening_second");
                    } else {
                        FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening");
                    }
                    judgePermission();
                    if (LogE.isLog) {
                        LogE.e("wbb", "开启了");
                    }
                } else {
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is not the call screening app");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing below Q, where RoleManager.ROLE_CALL_SCREENING is not available; the answer
     * comes back to onActivityResult under REQUEST_ID, and isSecond only chooses the analytics
     * event name.
     */
    public void requestRole(boolean isSecond) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(intent, REQUEST_ID);
            if (isSecond) {
                FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening_second");
            } else {
                FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Missing grants are only logged; nothing here stops the screen from closing.
        if (!PermissionUtil.checkSelfPermissionContacts(PermissionActivity.this) ||
                !PermissionUtil.checkSelfPermissionPhone(PermissionActivity.this) ||
                !PermissionUtil.notificationListenerEnable() ||
                !PermissionUtil.isAllowOnOtherAppsTop()) {
            if (LogE.isLog) {
                LogE.e("wbb", "没有开启权限");
            }
        }
        // The Timer and its task are cancelled before the references are dropped, so no poll
        // outlives this screen.
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        try {
            // Back is intercepted only once the phone permission is held; before that it falls
            // through to the default handling. Each branch clears its flag before retrying, so
            // repeated presses step through overlay retry, notification retry, role retry, then
            // MainActivity. Example: the user left overlay settings without granting; the first
            // Back reopens them with judgePer(true), and with no other flags set the next Back
            // logs only_phone_per_granted and opens MainActivity.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (PermissionUtil.checkPhonePermission(this)) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "requestOverlay:" + requestOverlay);
                        LogE.e("wbb", "requestNotifi:" + requestNotifi);
                        LogE.e("wbb", "requestCallId:" + requestCallId);
                    }
                    if (requestOverlay) {
                        requestOverlay = false;
                        try {
                            if (!PermissionUtil.isAllowOnOtherAppsTop()) {
                                FirebaseUtils.getInstance().logEvent("overlay_per_request_second");
                                PermissionUtil.openWindowPermission(PermissionActivity.this);
                                // openWindow is set again so onResume handles the return, while
                                // requestOverlay stays false so the next Back moves on.
                                openWindow = true;
                                if (timerTask != null) {
                                    timerTask.cancel(); // 将原任务从队列中移除
                                }
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() { //每隔500ms循环执行run方法
                                        judgePer(true);
                                    }
                                };
                                timer.schedule(timerTask, 0, 500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestNotifi) {
                        requestNotifi = false;
                        if (!PermissionUtil.notificationListenerEnable()) {
                            FirebaseUtils.getInstance().logEvent("notifi_per_request_second");
                            // requestNotifi is not set again, so this retry is offered only once.
                            openNotifi = true;
                            PermissionUtil.gotoNotificationAccessSetting(PermissionActivity.this);
                            PermissionUtil.showTips(PermissionActivity.this);
                            if (timerTask != null) {
                                timerTask.cancel(); // 将原任务从队列中移除
                            }
                            timerTask = new TimerTask() {
                                @Override
                                public void run() { //每隔500ms循环执行run方法
                                    judgeNotifiPer(true);
                                }
                            };
                            timer.schedule(timerTask, 0, 500);
                        }

                    } else if (requestCallId) {
                        requestCallId = false;
                        requestRole(true);
                        // Set after the dialog is started; onActivityResult reads it later when
                        // the answer arrives.
                        isSecondRequestCallId = true;
                    } else {
                        // With nothing left to retry, Back goes to MainActivity even if only the
                        // phone grants are held.
                        FirebaseUtils.getInstance().logEvent("only_phone_per_granted");
                        Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                        intent.putExtra("isUserFirst", true);
                        startActivity(intent);
                        AppPreferences.setNewVersion(Utils.getVersionName(PermissionActivity.this));
                        finish();
                    }
                    // Returning true consumes Back, so the default handler does not close this
                    // activity.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the Timer thread every 500 ms. Once overlay drawing is allowed it cancels the task
     * held in timerTask, clears requestOverlay and logs the grant, with isSecond choosing the
     * Back-retry event name; MainActivity opens only if every other grant is held too, and this
     * screen stays open when Utils.judgeIsSpecialDevice returns true. Otherwise it just logs and
     * waits for the next tick.
     */
    private void judgePer(boolean isSecond) {
        try {
            boolean aboutTop = PermissionUtil.isAllowOnOtherAppsTop();
            if (aboutTop) {
                timerTask.cancel(); // 将原任务从队列中移除
                requestOverlay = false;
                if (isSecond) {
                    FirebaseUtils.getInstance().logEvent("overlay_per_granted_second");
                } else {
                    FirebaseUtils.getInstance().logEvent("overlay_per_granted");
                }
                if (PermissionUtil.checkSelfPermission(getApplicationContext())) {
                    FirebaseUtils.getInstance().logEvent("all_per_granted");
                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    intent.putExtra("isUserFirst", true);
                    startActivity(intent);
                    AppPreferences.setNewVersion(Utils.getVersionName(getApplicationContext()));
                    if (!Utils.judgeIsSpecialDevice()) {
                        finish();
                    }
                }
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了");
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same polling pattern as judgePer, for notification-listener access: cancels the task, clears
     * requestNotifi and leaves for MainActivity only when every grant is held.
     */
    private void judgeNotifiPer(boolean isSecond) {
        try {
            boolean isListener = PermissionUtil.notificationListenerEnable();
            if (isListener) {
                if (isSecond) {
                    FirebaseUtils.getInstance().logEvent("notifi_per_granted_second");
                } else {
                    FirebaseUtils.getInstance().logEvent("notifi_per_granted");
                }
                timerTask.cancel(); // 将原任务从队列中移除
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了通知管理");
                }
                requestNotifi = false;
                if (PermissionUtil.checkSelfPermission(getApplicationContext())) {
                    FirebaseUtils.getInstance().logEvent("all_per_granted");
                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    intent.putExtra("isUserFirst", true);
                    startActivity(intent);
                    AppPreferences.setNewVersion(Utils.getVersionName(getApplicationContext()));
                    if (!Utils.judgeIsSpecialDevice()) {
                        finish();
                    }
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb", "未开启通知管理");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the delayed checks in onResume; unlike judgePermission it logs no event
     * and stores no version name.
     */
    private void judgeAllPer() {
        boolean have = PermissionUtil.checkSelfPermission(getApplicationContext());
        if (have) {
            Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
            intent.putExtra("isUserFirst", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // Only logs the restart; the grant checks happen in onResume, which follows.
        super.onRestart();
        try {
            if (LogE.isLog) {
                LogE.e("wbb", "onRestart");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
