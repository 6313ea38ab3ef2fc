/*
 * Acts as the app's main screen: a two-page pager (theme list and settings) switched by two bottom
 * icons, plus background work started from the lifecycle hooks. On start it initialises mobile ads
 * on a pool thread and, on Android 12+ while the app is foregrounded, binds the service once to
 * push it to the foreground; Android 13+ also asks for the notification permission. initData runs
 * a throttled update check whose callbacks choose between a silent background result and a
 * user-started one, which shows a visible progress bar. The first back press while permissions are
 * missing opens a permission dialog instead of leaving. That dialog has two items (overlay, plus
 * call screening role or notification access), and a shared Timer polls every 500 ms to mark items
 * done and close the dialog once both are granted.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.boom.w;
import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.adapter.MainPagerAdapter;
import com.jalmezo.callscreen.callflash.dialog.DialogToRate;
import com.jalmezo.callscreen.callflash.dialog.DialogUtils;
import com.jalmezo.callscreen.callflash.fragment.HomeFragment;
import com.jalmezo.callscreen.callflash.fragment.SettingFragment;
import com.jalmezo.callscreen.callflash.module.update.UpdateCallBack;
import com.jalmezo.callscreen.callflash.module.update.UpdateManager;
import com.jalmezo.callscreen.callflash.service.MyBinder;
import com.jalmezo.callscreen.callflash.service.MyService;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.CheckNet;
import com.jalmezo.callscreen.callflash.utils.FirebaseUtils;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;
import com.jalmezo.callscreen.callflash.view.CustomViewPager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are wired in initContentView, data work starts in initData, and the permission dialog, its
 * two rows and its polling Timer exist only after showPermissionDialog has run.
 */
public class MainActivity extends BaseActivity {
    private TextView mTitle;
    private CustomViewPager mMainVp;
    private ImageView mMainThemeList;
    private ImageView mMainSetting;
    private ImageView mMainDiy;
    /**
     * Read from the launching intent's extra in initContentView; false when the extra is absent.
     * It is only logged here.
     */
    private boolean isUserFirst;
    private ProgressBar mMainProgress;
    /**
     * Request code for the call screening role request; onActivityResult acts only on results that
     * carry it.
     */
    private static final int REQUEST_ID = 1;
    private CardView mPermissionPhoneWindowClick;
    private CardView mPermissionPhoneNotClick;
    private ImageView mPermissionPhoneWindowFinished;
    private ImageView mPermissionPhoneNotFinished;
    /**
     * Created anew for each permission dialog and cancelled when that dialog is dismissed, so a
     * cancelled Timer is never reused for scheduling.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set to true once the overlay settings screen has been opened from the dialog.
     */
    private boolean openWindow;
    /**
     * Reassigned on every showPermissionDialog call; the poll checks, the role result and the back
     * and close handlers all dismiss whichever dialog it holds.
     */
    private AlertDialog permisionDialog;
    /**
     * Stays null until an update dialog is shown; the background update path uses it so at most
     * one update dialog opens from that path.
     */
    private AlertDialog updateDialog = null;
    /**
     * Ad SDK setup runs on a pool thread so onCreate returns without waiting; a failure is only
     * printed and the screen still loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The layout is set at once, but view lookups and wiring run in a posted Runnable, so
     * mMainProgress and the other view fields stay null until that Runnable has run.
     */
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_main);

        // Posting to the decor view defers everything inside until the main thread reaches this
        // message, after the current lifecycle step finishes.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
        mTitle = findViewById(R.id.title);
        mMainVp = findViewById(R.id.main_vp);
        mMainThemeList = findViewById(R.id.main_theme_list);
        mMainSetting = findViewById(R.id.main_setting);
        mMainDiy = findViewById(R.id.main_diy);
        mMainProgress = findViewById(R.id.main_progress);
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        mTitle.setTypeface(typeface, Typeface.BOLD);
        // Defaults to false when the launching intent has no such extra.
        isUserFirst = getIntent().getBooleanExtra("isUserFirst", false);

        if (LogE.isLog){
            LogE.e("wbb","isUserFirst:"+isUserFirst);
        }
        // The stored flag makes this analytics event fire once per install; it is cleared right
        // after logging.
        if (AppPreferences.getFirstEnterMain()) {
            if (LogE.isLog){
                LogE.e("wbb","first_enter_main");
            }
            FirebaseUtils.getInstance().logEvent("main_frist_count");
            AppPreferences.setFirstEnterMain(false);
        }

        // Fragment order sets the page index: theme list is page 0 and settings is page 1, which
        // the two click handlers below rely on.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), "theme");
        adapter.addFragment(new SettingFragment(), "setting");
        mMainVp.setAdapter(adapter);

        // Each icon click selects its page and swaps both icons between selected and unselected
        // drawables, so exactly one looks selected after a click.
        mMainThemeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainVp.setCurrentItem(0);
                mMainThemeList.setImageResource(R.drawable.ic_color_select_24dp);
                mMainSetting.setImageResource(R.drawable.ic_settings_unselect_24dp);
            }
        });

        mMainSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainVp.setCurrentItem(1);
                mMainThemeList.setImageResource(R.drawable.ic_color_unselect_24dp);
                mMainSetting.setImageResource(R.drawable.ic_settings_select_24dp);
            }
        });

        mMainDiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only a toast warns of no network; the screen still loads and the update check below
        // still runs.
        if (!CheckNet.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_not_available),Toast.LENGTH_LONG).show();
        }
            }
        });
        // Both conditions must hold: on Android 11 or lower, or when the application does not
        // report itself foregrounded, no bind is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&  FlashApplication.getInstance().isAppForegrounded) {
            startForegroundService();
        }
        // Runs right after the post is queued, so the permission request can start before the
        // posted view setup runs.
        checkNotifiPermission();
    }

    /**
     * Asks only on Android 13+ and only when POST_NOTIFICATIONS is not granted yet; both callbacks
     * take no action of their own beyond the library default on denial.
     */
    private void checkNotifiPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                XXPermissions.with(this)
                        .permission(Manifest.permission.POST_NOTIFICATIONS)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                            }
                        });
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
    /**
     * Runs on the Timer thread every 500 ms after notification access settings were opened on
     * Android 9 and lower; any exception is printed and the poll keeps going.
     */
    private void judgeNotifiPer() {
        try {
            if (PermissionUtil.notificationListenerEnable()) {
                FirebaseUtils.getInstance().logEvent("notifi_per_granted_first_back");
                // Cancelling the task stops further polls once access is seen; the Timer itself is
                // cancelled later, when the dialog is dismissed.
                timerTask.cancel();

                if (LogE.isLog) {
                    LogE.e("wbb", "开启了通知管理");
                }

                // Visibility changes and dismissal touch views, so they are posted to the UI
                // thread rather than run on the Timer thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionPhoneNotFinished.setVisibility(View.VISIBLE);
                        mPermissionPhoneNotClick.setVisibility(View.GONE);


                        // The dialog closes only when the other item, the overlay permission, is
                        // also granted; otherwise it stays with this row marked done.
                        if (PermissionUtil.isAllowOnOtherAppsTop()) {
                            if (permisionDialog != null) {
                                permisionDialog.dismiss();
                            }
                        }
                    }
                });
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
     * Timer-thread poll for the overlay permission, scheduled by the overlay row's click; each
     * tick either stops the poll and updates the dialog, or only logs.
     */
    private void judgePer() {
        try {
            // While the permission is still missing the task keeps running, so this check repeats
            // every 500 ms until the grant or dialog dismissal.
            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                timerTask.cancel();
                FirebaseUtils.getInstance().logEvent("overlay_per_granted_first_back");
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了");
                }

                // Posted to the UI thread because this method runs on the Timer's own thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPermissionPhoneWindowFinished.setVisibility(View.VISIBLE);
                        mPermissionPhoneWindowClick.setVisibility(View.GONE);


                        // The dialog closes only once both this permission and the second item
                        // (call screening role on Android 10+, notification access below) are granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())
                                : PermissionUtil.notificationListenerEnable()) {
                            if (permisionDialog != null) {
                                permisionDialog.dismiss();
                            }
                        }
                    }
                });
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
     * The update check runs on each creation of this screen, limited by the stored time in
     * autoCheckUpdate.
     */
    @Override
    protected void initData() {
        super.initData();
        autoCheckUpdate();

        // Release builds only: a debuggable build skips the w.a call.
        if (!Utils.isApkDebugable(MainActivity.this)) {
            w.a(this);
        }
    }

    /**
     * Throttles automatic checks to one per 12 hours, the value of 43200000 ms.
     */
    private void autoCheckUpdate() {
        long updateTime = AppPreferences.getLastUpdateTime();
        long currentTime = System.currentTimeMillis();
        // Example: a stored time 13 hours old gives a difference of 46800000, above 43200000, so
        // it checks; 5 hours old gives 18000000, so it skips. A stored 0, meaning never recorded,
        // always checks.
        if (updateTime == 0 || (currentTime - updateTime) > 43200000) {
            checkUpdate();
        }
    }
    /**
     * A visible progress bar marks a user-started check (shown via progressVisibility); every
     * callback hides it, and only the background path records the check time.
     */
    public void checkUpdate() {
        UpdateManager.checkUpdate(new UpdateCallBack() {
            @Override
            public void onUpdate(String content) {
                try {
                    // User-started path: it always shows a new update dialog and does not record
                    // the check time.
                    if (mMainProgress != null && mMainProgress.getVisibility() == View.VISIBLE) {
                        mMainProgress.setVisibility(View.GONE);
                        updateDialog = DialogUtils.showUpdateDialog(MainActivity.this);
                    } else {
                        // Background path: recording the time pushes the next automatic check 12
                        // hours out, and the null test keeps repeated background results from
                        // stacking dialogs.
                        AppPreferences.setUpdateTime();
                        if (updateDialog == null) {
                            updateDialog = DialogUtils.showUpdateDialog(MainActivity.this);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A user-started check gets a toast with the current-version string; a background
            // check only records the time.
            @Override
            public void onNoUpdate() {
                try {
                    if (mMainProgress != null && mMainProgress.getVisibility() == View.VISIBLE) {
                        mMainProgress.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.current), Toast.LENGTH_SHORT).show();
                    } else {
                        AppPreferences.setUpdateTime();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            // A failure records no time, so the next screen creation checks again whatever the
            // 12-hour window.
            @Override
            public void onFailure() {
                try {
                    if (mMainProgress != null && mMainProgress.getVisibility() == View.VISIBLE) {
                        mMainProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Tapping outside does not close the rate dialog; a construction or show failure is only
     * printed.
     */
    private void showRateDialog(Context context) {
        try {
            Dialog dialog = new DialogToRate(context, R.style.CustomDialog4);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the role request from requestRole; it uses the dialog's row views, so it depends on
     * that request having been started from the permission dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes pass through untouched.
        if (requestCode == REQUEST_ID) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is now the call screening app");
                    }
                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening_first_back");
                    // RESULT_OK from the role request means this app now holds call screening, so
                    // the second row is marked done without polling.
                    mPermissionPhoneNotFinished.setVisibility(View.VISIBLE);
                    mPermissionPhoneNotClick.setVisibility(View.GONE);

                    if (LogE.isLog) {
                        LogE.e("wbb", "开启了");
                    }
                    // The dialog closes only if the overlay permission is also granted; otherwise
                    // the overlay row stays open.
                    if (PermissionUtil.isAllowOnOtherAppsTop()) {
                        if (permisionDialog != null) {
                            permisionDialog.dismiss();
                        }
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
     * Call screening is a role only on Android 10+, so older versions do nothing here; those
     * versions use notification access instead.
     */
    public void requestRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            // The answer comes back in onActivityResult under REQUEST_ID.
            startActivityForResult(intent, REQUEST_ID);
            FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening_first_back");


        }
    }
    /**
     * Builds and shows the two-row permission dialog, marks rows already granted as done, and
     * wires each row to open its settings or role request.
     */
    public void showPermissionDialog(final Activity activity) {
        try {
                // A fresh Timer per dialog, since the dismiss listener cancels the previous one
                // and a cancelled Timer cannot schedule again.
                timer = new Timer();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
                TextView permission_title = (TextView) view.findViewById(R.id.permission_title);
                ImageView mDialogPermissionClose = (ImageView) view.findViewById(R.id.dialog_permission_close);
                TextView permission_phone_window = (TextView) view.findViewById(R.id.permission_phone_window);
                mPermissionPhoneWindowClick = (CardView) view.findViewById(R.id.permission_phone_window_click);
                TextView permission_phone_window_setting = (TextView) view.findViewById(R.id.permission_phone_window_setting);
                TextView permission_phone_not = (TextView) view.findViewById(R.id.permission_phone_not);
                mPermissionPhoneNotClick = (CardView) view.findViewById(R.id.permission_phone_not_click);
                TextView permission_phone_not_setting = (TextView) view.findViewById(R.id.permission_phone_not_setting);
                TextView permission_phone_not_message = (TextView) view.findViewById(R.id.permission_phone_not_message);
                TextView permission_phone_window_message = (TextView) view.findViewById(R.id.permission_phone_window_message);
                mPermissionPhoneWindowFinished = (ImageView) view.findViewById(R.id.permission_phone_window_finished);
                mPermissionPhoneNotFinished = (ImageView) view.findViewById(R.id.permission_phone_not_finished);
                Typeface typeface = TypeFaceUtil.getRobotoRegular();
                permission_title.setTypeface(typeface, Typeface.BOLD);
                permission_phone_not_message.setTypeface(typeface);
                permission_phone_window.setTypeface(typeface);
                permission_phone_window_setting.setTypeface(typeface);
                permission_phone_not.setTypeface(typeface);
                permission_phone_not_setting.setTypeface(typeface);
                permission_phone_window_message.setTypeface(typeface);
                // The second row stands for the call screening role on Android 10+ and for
                // notification access below, matching what its click handler requests.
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
                // Rows already granted are hidden and marked done before the dialog shows, so the
                // user sees only what is missing.
                if (PermissionUtil.isAllowOnOtherAppsTop()) {
                    mPermissionPhoneWindowFinished.setVisibility(View.VISIBLE);
                    mPermissionPhoneWindowClick.setVisibility(View.GONE);
                }

                mPermissionPhoneWindowClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A click after the grant does nothing, since nothing remains to open
                            // or poll.
                            if (!PermissionUtil.isAllowOnOtherAppsTop()) {
                                FirebaseUtils.getInstance().logEvent("overlay_per_request_first_back");
                                PermissionUtil.openWindowPermission(activity);
                                openWindow = true;
                                if (timerTask != null) {
                                    timerTask.cancel();
                                }

                                // poll every 500 ms until the overlay permission is granted
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        judgePer();
                                    }
                                };
                                // Delay 0 means the first check runs at once, then every 500 ms on
                                // the Timer thread through judgePer.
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
                            // On Android 10+ the row asks for the role and relies on the activity
                            // result; no polling task is started on that path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                requestRole();
                            } else {
                                // Notification access has no result callback, so after opening its
                                // settings screen a poll through judgeNotifiPer detects the
                                // change.
                                if (!PermissionUtil.notificationListenerEnable()) {
                                    FirebaseUtils.getInstance().logEvent("notifi_per_request_first_back");
                                    PermissionUtil.gotoNotificationAccessSetting(activity);
                                    PermissionUtil.showTips(activity);
                                    if (timerTask != null) {
                                        timerTask.cancel();
                                    }

                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            judgeNotifiPer();
                                        }
                                    };
                                    // Same schedule as the overlay poll; cancelling the old task
                                    // first keeps only one poll task live on the shared Timer.
                                    timer.schedule(timerTask, 0, 500);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The key listener stands in for the default back behaviour, which
                // setCanceledOnTouchOutside and this handler together replace.
                permisionDialog = builder.setView(view).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Acting on ACTION_UP with repeat count 0 handles one back press once,
                        // ignoring the DOWN event and key repeats.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP
                                && keyCode == KeyEvent.KEYCODE_BACK
                                && keyEvent.getRepeatCount() == 0) {
                            try {
                                FirebaseUtils.getInstance().logEvent("first_back_per_dialog_close");
                                if (permisionDialog != null) {
                                    permisionDialog.dismiss();
                                }
                                // Instead of finishing, the home screen is launched, leaving this
                                // activity in its task; returning true stops the dialog's own back
                                // handling.
                                Intent intent =new Intent(Intent.ACTION_MAIN);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                }).create();
                // Only the close icon, back key or a completed grant can close the dialog.
                permisionDialog.setCanceledOnTouchOutside(false);
                // However the dialog goes (close, back, both granted), its polling Timer goes too.
                permisionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Stops both poll tasks on this dialog's Timer, so no check runs after the
                        // dialog is gone.
                        timer.cancel();
                    }
                });
                permisionDialog.show();
                FirebaseUtils.getInstance().logEvent("first_back_per_dialog_show");
                // The close icon does the same as the back key: log, dismiss, then go to the home
                // screen.
                mDialogPermissionClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FirebaseUtils.getInstance().logEvent("first_back_per_dialog_close");
                            if (permisionDialog != null) {
                                permisionDialog.dismiss();
                            }
                            Intent intent =new Intent(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("wbb", "Exception:" + e.getMessage());
            }

            e.printStackTrace();
        }
    }

    /**
     * Back never finishes this activity: it either opens the permission dialog once or sends the
     * user home.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The dialog is offered only while permissions are missing and only once per
                // install, because the stored flag is cleared before showing it.
                if (!PermissionUtil.checkSelfPermission(getApplicationContext())) {
                    if (AppPreferences.getFirstShowPerDialog()) {
                        AppPreferences.setFirstShowPerDialog(false);
                        showPermissionDialog(MainActivity.this);
                       return true;
                    }


                }
                // Home is launched with NEW_TASK and this activity stays alive, unlike the default
                // back action, which would finish it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for keys other than back, or when the back handling threw before returning.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds through the application context, calls forceForeground on the bound service, then
     * unbinds at once, so the binding lasts only for that one call.
     */
    private void startForegroundService(){
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, so forceForeground can be
            // reached even from a cold start.
            getApplicationContext().bindService(serviceIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    if (iBinder instanceof MyBinder) {
                        MyService service = ((MyBinder) iBinder).getService();
                        if (service != null) {
                            service.forceForeground();
                        }
                    }
                    // Unbinding runs whether or not the binder was a MyBinder, so the connection
                    // never stays open.
                    getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks the next update check as user-started: checkUpdate's callbacks test this visibility to
     * choose toasts and dialogs over silent time recording. Before initContentView's posted setup
     * runs, the field is null and this does nothing.
     */
    public void progressVisibility() {
        if (mMainProgress != null) {
            mMainProgress.setVisibility(View.VISIBLE);
        }
    }
}
