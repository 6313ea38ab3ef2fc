/*
 * Shows a two-column grid of HomeInfo items that HomeManager loads page by page, with a banner
 * that asks the user for call-related access. onCreateView inflates the view once and then runs
 * initView and loadData. Scrolling to the end asks for the current page, and a local broadcast
 * either refreshes the current list or reloads from page 1. Tapping the banner asks for the call
 * screening role through RoleManager on Android 10 and later. On older versions it opens the
 * notification access settings and polls every 500 ms on a Timer until access is on. The page
 * counter, httpLists, openNotifi and timerTask are shared across these paths.
 */
package com.jalmezo.callscreen.callflash.fragment;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.adapter.HomeRecycleAdapter;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.HomeManager;
import com.jalmezo.callscreen.callflash.receiver.LocalBroadcastReceiver;
import com.jalmezo.callscreen.callflash.utils.FirebaseUtils;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements onCallListener so the LocalBroadcastReceiver built in initView can call
 * onBroadcastReceived, and OnClickListener for the permission banner.
 */
public class HomeFragment extends Fragment implements LocalBroadcastReceiver.onCallListener, View.OnClickListener {
    /**
     * Request code passed to startActivityForResult in requestRole; onActivityResult ignores
     * results carrying any other code.
     */
    private static final int REQUEST_ID = 1;
    /**
     * Inflated once and reused when the view is recreated; onDestroyView detaches it from its old
     * parent so onCreateView can return it again.
     */
    private View homeView;
    /**
     * Set in onAttach by casting the context, so a host that is not a MainActivity makes onAttach
     * throw ClassCastException.
     */
    private MainActivity activity;
    private LRecyclerView mFragmentHomeRlv;
    private HomeRecycleAdapter homeRecycleAdapter;
    private ProgressBar mFragmentHomePg;
    /**
     * Next page number to request on load-more. It is reset to 1 before each first-page load and
     * increases only after a load returns items.
     */
    private int page = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Raw list delivered through httpListResult. First-page loads replace it, load-more appends to
     * it, and broadcasts pass it to HomeManager.refreshHomeData.
     */
    private ArrayList<HomeInfo> httpLists;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private RelativeLayout mRlPer;
    private TextView mTvPer;
    /**
     * Tells the next onResume that the user went to the notification access settings, so that
     * onResume stops polling.
     */
    private boolean openNotifi = false;//去开启通知栏
    private boolean isTongjiGuo = false;
    /**
     * Created together with homeView in onCreateView and cancelled in onDestroy; the banner click
     * schedules polling tasks on it.
     */
    private Timer timer;
    /**
     * Each banner click cancels the previous task before making a new one, so at most one poll is
     * scheduled at a time.
     */
    private TimerTask timerTask;

    /**
     * Must run after homeView is inflated and before loadData, because loadData and all the
     * callbacks use the views and adapter created here.
     */
    private void initView() {
        mFragmentHomeRlv = (LRecyclerView) homeView.findViewById(R.id.fragment_home_rlv);
        mFragmentHomePg = (ProgressBar) homeView.findViewById(R.id.fragment_home_pg);
        mRlPer = (RelativeLayout) homeView.findViewById(R.id.rl_per);
        mTvPer = (TextView) homeView.findViewById(R.id.tv_per);
        mTvPer.setTypeface(TypeFaceUtil.getRobotoRegular());
        mRlPer.setOnClickListener(this);

        // Two spans per row; the span lookup below lets some item types take both. The variable is
        // typed LinearLayoutManager because GridLayoutManager extends it.
        LinearLayoutManager lm = new GridLayoutManager(activity, 2);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mFragmentHomeRlv.setLayoutManager(lm);
        mFragmentHomeRlv.setHasFixedSize(true);
        mFragmentHomeRlv.setRefreshProgressStyle(22);
        mFragmentHomeRlv.setLoadingMoreProgressStyle(-1);
        mFragmentHomeRlv.setItemAnimator(new DefaultItemAnimator());
        mFragmentHomeRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the current page with the refresh flag false; page is read when
                // load-more fires, not when the listener is created.
                HomeManager.loadHomeData(page, false, new HomeManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> homeInfos) {
                        // httpLists can still be null if load-more fires before the first load has
                        // delivered its list.
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(homeInfos);
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> homeInfos, boolean isRefresh) {
                        if (homeInfos != null && homeInfos.size() > 0) {
                            homeRecycleAdapter.addDataList(homeInfos, false);
                            homeRecycleAdapter.notifyDataSetChanged();
                            if (isRefresh) {
                                mFragmentHomeRlv.refreshComplete(homeInfos.size());
                            } else {
                                mFragmentHomeRlv.setNoMore(true);
                                mFragmentHomeRlv.setLoadMoreEnabled(false);
                            }
                            // page only moves on when the returned page has items, so an empty
                            // page is asked for again on the next load-more.
                            page++;
                        } else {
                            //无数据
                            if (isRefresh) {
                                mFragmentHomeRlv.refreshComplete(0);
                            } else {
                                mFragmentHomeRlv.setNoMore(true);
                            }
                        }
                    }
                });
            }
        });
        // Pull-to-refresh is off, so data arrives only through the first load, load-more and the
        // update broadcast.
        mFragmentHomeRlv.setPullRefreshEnabled(false);
        homeRecycleAdapter = new HomeRecycleAdapter(activity);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        // Returns 2 for types 1011 and 2022 and 1 for everything else. For example, with items of
        // type 1011, 5 and 5, the first item fills a row and the other two share the next row.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                if (homeRecycleAdapter != null) {
                    ArrayList<HomeInfo> adapterData = homeRecycleAdapter.getAdapterData();
                    if (adapterData != null && adapterData.size() > 0) {
                        HomeInfo homeInfo = adapterData.get(position);
                        // 这两种类型占满整行
                        if (homeInfo.getType() == 1011 || homeInfo.getType() == 2022) {
                            return 2;
                        }
                    }
                }

                return 1;
            }
        });
        mFragmentHomeRlv.setAdapter(mLRecyclerViewAdapter);
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        // Listens only for DATA_UPDATE_BROADCAST. The receiver is created once with homeView and
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.DATA_UPDATE_BROADCAST));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check means inflating, creating the timer, initView and loadData happen once
        // per fragment instance; later calls return the cached view.
        if (homeView == null) {
            homeView = inflater.inflate(R.layout.fragment_home, container, false);
            timer = new Timer();
            initView();
            loadData();
        }
        return homeView;

    }


    private void loadData() {
        // Starts again from page 1 and shows the spinner until success is called.
        page = 1;
        mFragmentHomePg.setVisibility(View.VISIBLE);


        HomeManager.loadHomeData(1, true, new HomeManager.CallBack() {
            @Override
            public void httpListResult(ArrayList<HomeInfo> homeInfos) {
                // Replaces the list instead of appending, because this is the first page.
                httpLists = homeInfos;
            }

            @Override
            public void success(final ArrayList<HomeInfo> homeInfos, final boolean isRefresh) {
                // The spinner is hidden whether or not any items came back.
                mFragmentHomePg.setVisibility(View.GONE);
                if (homeInfos != null && homeInfos.size() > 0) {
                    homeRecycleAdapter.addDataList(homeInfos, true);
                    homeRecycleAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        mFragmentHomeRlv.refreshComplete(homeInfos.size());
                    } else {
                        mFragmentHomeRlv.setNoMore(true);
                        mFragmentHomeRlv.setLoadMoreEnabled(false);

                    }
                    // page moves past 1 only when the last item has a non-null data URL. If that
                    // last element is null, the NullPointerException is caught and page stays at
                    // 1.
                    try {
                        if (homeInfos.get(homeInfos.size() - 1).getDataUrl() != null) {
                            page++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //无数据
                    if (isRefresh) {
                        mFragmentHomeRlv.refreshComplete(0);
                    } else {
                        mFragmentHomeRlv.setNoMore(true);
                        mFragmentHomeRlv.setLoadMoreEnabled(false);
                    }
                }
            }
        });
        // Shows the banner on Android 10+ when the app is not the default call screening app, and
        // on older versions when notification listener access is off. Only onResume, the poller
        // and onActivityResult hide it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!PermissionUtil.isDefaultCallScreeningApp(activity)) {
                mRlPer.setVisibility(View.VISIBLE);
            }
        } else {
            if (!PermissionUtil.notificationListenerEnable()) {
                mRlPer.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onBroadcastReceived(Intent intent) {

        // Broadcasts whose "from" extra is "home" are ignored; a null intent goes on to refresh.
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("home".equals(from)) {
                return;
            }
        }

        // If items are already shown, the current httpLists is refreshed through HomeManager.
        // Otherwise the list is reloaded from page 1, like loadData but without the spinner or the
        // banner check.
        if (homeRecycleAdapter != null && homeRecycleAdapter.getAdapterData() != null && homeRecycleAdapter.getAdapterData().size() > 0) {
            if (LogE.isLog) {
                LogE.e("wbb", "刷新数据");
            }
            HomeManager.refreshHomeData(httpLists, new HomeManager.CallBack() {
                @Override
                public void httpListResult(ArrayList<HomeInfo> homeInfos) {

                }

                @Override
                public void success(ArrayList<HomeInfo> homeInfos, boolean isRefresh) {
                    if (homeInfos != null && homeInfos.size() > 0) {
                        if (LogE.isLog) {
                            LogE.e("wbb", "刷新数据");
                        }
                        homeRecycleAdapter.addDataList(homeInfos, true);
                        if (homeRecycleAdapter != null)
                            homeRecycleAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            page = 1;
            HomeManager.loadHomeData(1, true, new HomeManager.CallBack() {
                @Override
                public void httpListResult(ArrayList<HomeInfo> homeInfos) {
                    // A null result keeps the previous httpLists instead of clearing it.
                    if (homeInfos != null) {
                        httpLists = homeInfos;
                    }
                }

                @Override
                public void success(ArrayList<HomeInfo> homeInfos, boolean isRefresh) {
                    if (homeInfos != null && homeInfos.size() > 0) {
                        homeRecycleAdapter.addDataList(homeInfos, true);
                        homeRecycleAdapter.notifyDataSetChanged();
                        // This path moves page on whenever items come back, while loadData also
                        // requires the last item's data URL to be non-null.
                        page++;
                        if (isRefresh) {
                            mFragmentHomeRlv.refreshComplete(homeInfos.size());
                        } else {
                            mFragmentHomeRlv.setNoMore(true);
                        }

                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastReceiver != null) {
            // Unregisters with the same activity context used to register in initView.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(localBroadcastReceiver);
        }
        if (timer != null) {
            // Stops any polling task still running; the fragment is gone, so the timer is not
            // needed again.
            timer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cached homeView must leave its old container, because adding a View that still has a
        // parent throws IllegalStateException the next time onCreateView returns it.
        try {
            if (homeView != null) {
                ViewGroup parent = (ViewGroup) homeView.getParent();
                if (parent != null) {
                    parent.removeView(homeView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, including the return from the settings screen or the role
            // dialog.
            if (homeRecycleAdapter != null) {
                // 已开启通知权限时移除首位的 1011 类型条目
                if (PermissionUtil.notificationListenerEnable()) {
                    ArrayList<HomeInfo> adapterData = homeRecycleAdapter.getAdapterData();
                    if (adapterData != null && adapterData.size() > 0) {
                        HomeInfo homeInfo = adapterData.get(0);
                        if (homeInfo != null && homeInfo.getType() == 1011) {
                            homeRecycleAdapter.clearData(0);
                            homeRecycleAdapter.notifyItemRemoved(0);
                            homeRecycleAdapter.notifyItemRangeChanged(0, adapterData.size());
                            if (!isTongjiGuo) {
                                isTongjiGuo = true;
                            }
                        }
                    }
                }
            }
            // After coming back from the settings screen, polling stops whether or not access was
            // granted.
            if (openNotifi) {
                openNotifi = false;
                if (PermissionUtil.notificationListenerEnable()) {
                    mRlPer.setVisibility(View.GONE);
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }

            // On Android 10+ holding the role hides the banner. If the role is not held, or on
            // older versions, notification listener access being on also hides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PermissionUtil.isDefaultCallScreeningApp(activity)) {
                mRlPer.setVisibility(View.GONE);
            } else {
                if (PermissionUtil.notificationListenerEnable()) {
                    mRlPer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            // Exceptions are caught so that a failed permission check cannot crash the resume.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_per) {
            // Android 10+ asks for the role; older versions open the settings screen, show tips,
            // log an event and start polling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestRole();
            } else {
                openNotifi = true;
                PermissionUtil.gotoNotificationAccessSetting(activity);
                PermissionUtil.showTips(activity);
                FirebaseUtils.getInstance().logEvent("notifi_per_request_top");
                if (timerTask != null) {
                    timerTask.cancel();
                }
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        judgeNotifiPer();
                    }
                };
                // Runs judgeNotifiPer right away and then every 500 ms on the Timer's background
                // thread until the task is cancelled.
                timer.schedule(timerTask, 0, 500);
            }
        }
    }

    /****************************
     * 监听权限开关，到消息通知开关的跳转
     ***************************************/
    private void judgeNotifiPer() {
        // Each tick checks notification listener access. Once it is granted, the tick logs the
        // event, cancels the task and hides the banner on the UI thread; until then it only logs.
        try {
            if (PermissionUtil.notificationListenerEnable()) {
                // Logged at most once per task, because the same run cancels the task so it does
                // not fire again.
                FirebaseUtils.getInstance().logEvent("notifi_per_granted_top");
                // This runs on the Timer thread, not the main thread, so the view visibility
                // change below is posted to the main thread.
                timerTask.cancel();
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了通知管理");
                }
                // activity is set in onAttach and never cleared here, so this posts through
                // whatever activity the fragment was last attached to.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRlPer.setVisibility(View.GONE);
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


    /*************************************************
     * 请求成为默认来电筛选应用
     *************************************************/
    public void requestRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RoleManager and ROLE_CALL_SCREENING exist only from API 29, so the version is
            // checked again here even though onClick has checked it.
            RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            // The user's answer comes back to onActivityResult with REQUEST_ID.
            startActivityForResult(intent, REQUEST_ID);
            FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening_top");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ID) {
            try {
                // Only RESULT_OK hides the banner; if the user declines, the banner stays and a
                // later tap asks again.
                if (resultCode == Activity.RESULT_OK) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is now the call screening app");
                    }
                    mRlPer.setVisibility(View.GONE);
                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening_top");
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
}
