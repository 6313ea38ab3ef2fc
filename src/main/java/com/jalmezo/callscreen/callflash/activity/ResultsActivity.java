/*
 * Shows one call-screen theme full screen, either playing an item already on the device or
 * downloading it first, and lets the user set it as the current theme, assign it to contacts,
 * delete it or report it. initDataAll reads the HomeInfo extra "homeinfo" and either plays it by
 * type or starts the network check that leads to a FileDownloader task. The shared listener field
 * then records the saved file in the download database, broadcasts a data update and swaps the
 * download button for the action bar. Applying a theme goes through DefalutAnimationManager and
 * then asks for the call-screening role (Android Q and later) or notification-listener access.
 * Touches slide the controls in and out, guarded by an animation flag.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.ad.AdMobApplyInterstitialTool;
import com.jalmezo.callscreen.callflash.bean.DownloadInfo;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.db.DownloadDb;
import com.jalmezo.callscreen.callflash.dialog.DialogUtils;
import com.jalmezo.callscreen.callflash.module.animationdb.AnimationManager;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.download.DbCallBack;
import com.jalmezo.callscreen.callflash.module.download.DownloadDbManager;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.CheckNet;
import com.jalmezo.callscreen.callflash.utils.DisplayUtil;
import com.jalmezo.callscreen.callflash.utils.FrameAnimation;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;
import com.jalmezo.callscreen.callflash.view.CustomVideoView;
import com.jalmezo.callscreen.callflash.viewanimator.AnimationListener;
import com.jalmezo.callscreen.callflash.viewanimator.ViewAnimator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

/**
 * Handles every clickable view itself; onClick dispatches on view id, including the report button
 * inside the lazily built popup.
 */
public class ResultsActivity  extends BaseActivity implements View.OnClickListener {
    private ImageView mResultsImage;
    private CustomVideoView mResultsVideo;
    private ImageView mResultsIcon;
    private TextView mResultsName;
    private TextView mResultsPhone;
    private ImageView mResultsBlack;
    private CardView mResultsApply;
    private TextView mResultsApplyText;
    private LinearLayout mResultsBtBg;
    private CardView mSelectContact;
    private TextView mSelectContactText;
    private ImageView mIvMore;
    private ImageView mResultsDelete;

    /**
     * Created on the first tap of the more icon and reused afterwards; stays null until then.
     */
    private PopupWindow mWindow;

    /**
     * Theme from the launching intent; null leaves the screen empty, and most later handlers check
     * it before use.
     */
    private HomeInfo homeInfo;
    /**
     * Becomes true once this theme is known to be the current one, which turns further Apply taps
     * into no-ops.
     */
    private boolean isDefalut = false;
    private FrameLayout mResultsBtFl;



    /**
     * Whether the controls are on screen; flipped only when a slide animation ends, so it lags
     * behind a running animation.
     */
    private boolean mShowing = true;
    private FrameAnimation frameAnimation;
    private CardView mResultsDownloadClick;
    private TextView mResultsDownloadText;
    private ProgressBar mResultsProgressBar;
    private TextView mResultsProgressBarText;


    private Typeface mRegular;
    /**
     * Stays null until a download starts; onDestroy uses a non-null value to pause that same
     * download.
     */
    private String filePath;

    /**
     * Request code for the call-screening role request, matched in onActivityResult.
     */
    private static final int REQUEST_ID = 1;
    /**
     * Set after the notification-access dialog is shown, and cleared in onResume once access is
     * granted.
     */
    private boolean isGoNotificationPermission = false;

    /**
     * Full-screen flags are set before setContentView so the layout is inflated into a window with
     * no status bar.
     */
    @Override
    protected void initContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_results);
        mResultsImage = findViewById(R.id.results_image);
        mResultsVideo = findViewById(R.id.results_video);
        mResultsIcon = findViewById(R.id.results_icon);
        mResultsName = findViewById(R.id.results_name);
        mResultsPhone = findViewById(R.id.results_phone);
        mResultsBlack = findViewById(R.id.results_black);
        mResultsApply = findViewById(R.id.results_apply);
        mResultsApplyText = findViewById(R.id.results_apply_text);
        mResultsBtBg = findViewById(R.id.results_bt_bg);
        mSelectContact = findViewById(R.id.fl_select_contact);
        mSelectContactText = findViewById(R.id.tv_select_contact);
        mIvMore = findViewById(R.id.iv_more);
        mResultsDelete = findViewById(R.id.results_delete);
        mResultsBtFl = findViewById(R.id.results_bt_fl);
        mResultsDownloadClick = findViewById(R.id.results_download_click);
        mResultsDownloadText = findViewById(R.id.results_download_text);
        mResultsProgressBar = findViewById(R.id.results_progressBar);
        mResultsProgressBarText = findViewById(R.id.results_progressBar_text);


        // One Roboto Regular typeface is shared by all text views and later by the popup's text.
        mRegular = TypeFaceUtil.getRobotoRegular();
        mResultsName.setTypeface(mRegular);
        mResultsPhone.setTypeface(mRegular);
        mResultsApplyText.setTypeface(mRegular);
        mSelectContactText.setTypeface(mRegular);
        mResultsDownloadText.setTypeface(mRegular);
        mResultsProgressBarText.setTypeface(mRegular);


        // The back arrow, Apply, contact picker, delete, download button and more icon all route
        // to onClick below.
        mResultsBlack.setOnClickListener(this);
        mResultsApply.setOnClickListener(this);
        mSelectContact.setOnClickListener(this);
        mResultsDelete.setOnClickListener(this);
        mResultsDownloadClick.setOnClickListener(this);
        mIvMore.setOnClickListener(this);


        // Runs each time the video view prepares a new source, so every clip set by playVideo
        // plays muted and loops without a completion step.
        mResultsVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mp.setVolume(0.0f,0.0f);
                    mp.setLooping(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Guards downloadData against starting a second task; reset by the paused and error callbacks,
     * not by completion.
     */
    private boolean isDownloading = false;
    /**
     * Slide distance in dp for the back and delete buttons; the sign decides which screen edge
     * they move toward.
     */
    private int startW = 52;
    @Override
    protected void initData() {
        super.initData();
        // Mirror the back button and slide directions for right-to-left layouts
        if (isArabic) {
            mResultsBlack.setRotation(180.0f);
            startW = -52;
        }
        // Runs after the RTL check so that startW already has its final sign before any animation
        // can use it.
        initDataAll();
        // The interstitial is prepared here so that it can be shown right after a theme is
        // applied.
        AdMobApplyInterstitialTool.getInstance().initApplyInterstitialAd(ResultsActivity.this,false);
    }

    /**
     * Splits on whether the theme is already on the device: downloaded items play at once from
     * their path, others show a preview image and start the download check.
     */
    private void initDataAll() {
        homeInfo = (HomeInfo) getIntent().getSerializableExtra("homeinfo");
        if(homeInfo != null){
            // For downloaded themes, types 2 and 6 go to the image view, types 3 and 5 to the
            // video view, and type 1 to palyDiy; types 5 and 6 also show the delete button.
            if(homeInfo.isDownloaded()){
                mResultsBtBg.setVisibility(View.VISIBLE);
                mResultsDownloadClick.setVisibility(View.GONE);
                if(homeInfo.getType() == 2){
                    //播放gif
                    playGif(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);

                }else if(homeInfo.getType() == 3) {
                    //播放视频
                    playVideo(homeInfo);
                    mResultsVideo.setVisibility(View.VISIBLE);
                } else if(homeInfo.getType() == 1){
                    palyDiy(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);
                } else if(homeInfo.getType() == 5){
                    //播放视频
                    playVideo(homeInfo);
                    mResultsVideo.setVisibility(View.VISIBLE);
                    mResultsDelete.setVisibility(View.VISIBLE);
                } else if(homeInfo.getType() == 6){
                    //播放GIF
                    playGif(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);
                    mResultsDelete.setVisibility(View.VISIBLE);
                }else{
                    // Any other type has no view to show it, so the screen closes, and the return
                    // also skips the current-theme lookup.
                    finish();
                    return;
                }
            }else{
                // The preview is loaded only for a non-empty icon URL, so an item with no icon
                // shows a blank image area while it downloads.
                if(homeInfo.getDataIconUrl() != null && !"".equals(homeInfo.getDataIconUrl())){
                    mResultsImage.setVisibility(View.VISIBLE);
                    GlideUtil.glideOriginalImageLoading(this,homeInfo.getDataIconUrl(), mResultsImage);
                }

                mResultsBtBg.setVisibility(View.GONE);
                mResultsDownloadClick.setVisibility(View.VISIBLE);

                // Not-downloaded themes start downloading as soon as the screen opens, subject to
                // the network and Wi-Fi checks.
                checkNetStatus();

            }

            // Asks whether this theme is already the current one; on success the Apply button
            // shows the current-theme label and icon and isDefalut blocks reapplying.
            DefalutAnimationManager.isDefalutAnimaton(homeInfo, new com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack() {
                @Override
                public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                    if(isSuccess) {
                        mResultsApplyText.setText(R.string.CURRENT_THEME);
                        mResultsApplyText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ResultsActivity.this, R.drawable.setting_both_56dp), null, null, null);
                        isDefalut = true;
                    }
                }
            });
        }
    }

    /**
     * Decides whether a download may begin: with no network only a long toast is shown; on a
     * connection that CheckNet.isTraffic flags, the only-Wi-Fi preference decides between the
     * confirmation dialog and downloading; otherwise it downloads at once.
     */
    private void checkNetStatus() {
        boolean isNetWork = CheckNet.isNetworkAvailable(getApplicationContext());
        if(isNetWork){
            boolean isTraffic = CheckNet.isTraffic(getApplicationContext());
            if(isTraffic){
                boolean onlyWifi = AppPreferences.isOnlyWifiAutoDownload();

                if(onlyWifi){
                    showNoWifiDialog(this);
                }else{
                    downloadData();
                }

            }else{
                downloadData();
            }
        }else{
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FileDownloader derives task ids from URL and path, so rebuilding the id from the same pair
     * as startDownload reaches the running task without keeping a task reference.
     */
    private void pauseDownload(String url, String filePath){
        final int downloadId = FileDownloadUtils.generateId(url, filePath);
        FileDownloader.getImpl().pause(downloadId);
    }


    /**
     * One listener shared by every download from this screen; its callbacks read the activity's
     * homeInfo field rather than the tag on the task.
     */
    private FileDownloadListener listener = new FileDownloadListener() {


        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //等待，已经进入下载队列
            if(mResultsProgressBarText != null){
                mResultsProgressBarText.setText(getString(R.string.Downloading));
            }
        }

        // The ratio comes from the task's own small-file byte counts rather than the parameters,
        // e.g. 512 of 2048 bytes gives 0.25, shown as a bar value of 25 and the text "25%".
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //更新进度
            float progress = ((float) task.getSmallFileSoFarBytes()) / task.getSmallFileTotalBytes();
            if (LogE.isLog) {
                LogE.e("wbb", "progress: " + (progress));
            }
            if(mResultsProgressBar != null) {
                mResultsProgressBar.setProgress((int) (progress * 100));
                mResultsProgressBarText.setText(((int) (progress * 100)) + "%");
            }
        }

        // Saves the downloaded path into the download database, broadcasts a data update once that
        // save reports back, then swaps the download button for the action bar and plays the new
        // file.
        @Override
        protected void completed(BaseDownloadTask task) {
            //完成整个下载过程

             if(homeInfo != null) {
                 try {

                     // Any exception from the lookup, the save or playback is caught and printed,
                     // which leaves the download button on screen.
                     DownloadInfo downloadInfo = DownloadDb.get().getDownloadInfo(homeInfo);
                     downloadInfo.setPath(task.getPath());
                     DownloadDbManager.addDownloadedData(downloadInfo, new DbCallBack() {
                         @Override
                         public void onResult(boolean isSuccess, DownloadInfo info) {
                             if (LogE.isLog) {
                                 LogE.e("wbb", "发送广播更新数据");
                             }

                             LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                         }
                     });
                     if (LogE.isLog) {
                         LogE.e("wbb", "下载成功： " + task.getPath());
                     }
                     // The views are null-checked because this callback can arrive after the
                     // layout is gone.
                     if (mResultsBtBg != null && mResultsDownloadClick != null) {
                         mResultsBtBg.setVisibility(View.VISIBLE);
                         mResultsDownloadClick.setVisibility(View.GONE);

                         // Setting the path here lets playGif, playVideo, delete and onDestroy use
                         // the local file as if the theme had opened already downloaded.
                         homeInfo.setPath(task.getPath());

                         // Every download is saved with an .mp4 name; animated images (types 2
                         // and 6) still go to the image view, the rest to the video view.
                         if (homeInfo.getType() == 2 || homeInfo.getType() == 6) {
                             playGif(homeInfo);
                             mResultsImage.setVisibility(View.VISIBLE);
                         } else {
                             mResultsImage.setVisibility(View.GONE);
                             mResultsVideo.setVisibility(View.VISIBLE);

                             // 播放视频
                             playVideo(homeInfo);
                         }

                         if (LogE.isLog) {
                             LogE.e("wbb", "播放视频");
                         }
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }

            if(task != null && task.getUrl() != null && task.getUrl().contains("sunrise2018112823.mp4")){
            }
        }

        // Clearing the flag lets the download button start the task again.
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //暂停
            isDownloading = false;

        }

        // Shows the failed label and clears isDownloading, so tapping the download button retries
        // through checkNetStatus.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            //出错，检查网络
            isDownloading = false;
            if(mResultsProgressBarText != null){
                mResultsProgressBarText.setText(getString(R.string.Failed));
            }
            // A DNS lookup failure is the only error singled out with a no-connection toast; other
            // errors just show the failed label.
            if(e != null && e.getMessage() != null && e.getMessage().contains("No address associated with hostname")){

                Toast.makeText(ResultsActivity.this,R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
            }
            if (LogE.isLog) {
                LogE.e("wbb", "Throwable: " + e.getMessage());
            }

        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Builds the target path from the theme name and data id, e.g. name "Sun" and id 12 give
     * "Sun_12.mp4" before Utils.filenameFilter, placed in the app's external files directory.
     */
    private void startDownload(String url) {
        String name = homeInfo.getName() + "_" + homeInfo.getDataId() + ".mp4";
        name = Utils.filenameFilter(name);

        // If the activity has no external files directory, the application context's directory is
        // tried; a null there still yields a path string.
        File file = this.getExternalFilesDir("");
        if(file != null){
            filePath = file.getPath() + "/" + name;
        }else{
            filePath = FlashApplication.getInstance().getExternalFilesDir("") + "/" + name;
        }
        if (LogE.isLog) {
            LogE.e("wbb", "filePath: " + filePath);
            LogE.e("wbb", "url: " + url);
        }
        // The library retries a failed task up to 8 times and reports progress at most once per
        // 1000 ms, so the bar moves in roughly one-second steps.
        FileDownloader.getImpl().create(url)
                .setPath(filePath)
                .setTag(0, homeInfo)
                .setListener(listener)
                .setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }


    /**
     * The task is started before the flag is set; both run on the UI thread, so no callback can
     * clear the flag between them.
     */
    private void downloadData() {
        if(!isDownloading) {
            startDownload(homeInfo.getDataUrl());
            isDownloading = true;
            mResultsProgressBarText.setText(getString(R.string.Downloading));
            mResultsProgressBar.setVisibility(View.VISIBLE);
            mResultsProgressBarText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelable confirmation for a download over the connection CheckNet.isTraffic flags: Allow
     * downloads this time only, Cancel does nothing, and Always allow clears the only-Wi-Fi
     * preference before downloading.
     */
    private void showNoWifiDialog(ResultsActivity activity) {

        new AlertDialog.Builder(activity).setCancelable(true).setTitle(getResources().getString(R.string.reminding)).setMessage(getResources().getString(R.string.reminding_contents)).setPositiveButton(getResources().getString(R.string.allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            downloadData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNeutralButton(getResources().getString(R.string.always_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppPreferences.setOnlyWifiAutoDownload(false);
                            downloadData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
    }

    private void palyDiy(HomeInfo homeInfo) {
        if("marquee".equals(homeInfo.getPath())){
            if(LogE.isLog){
                LogE.e("wbb","播放自定义动画");
            }
        }
    }

    /**
     * The image view gets the theme's path through Glide, which animates GIFs; the same call is
     * used for the downloaded files of types 2 and 6.
     */
    private void playGif(HomeInfo homeInfo) {
        GlideUtil.glideOriginalImageLoading(ResultsActivity.this,homeInfo.getPath(), mResultsImage);
    }

    /**
     * Sets the source and starts playback; muting and looping are applied later by the prepared
     * listener set in initContentView.
     */
    private void playVideo(HomeInfo homeInfo) {
        mResultsVideo.setVideoURI(Uri.parse(homeInfo.getPath()));
        mResultsVideo.start();
        mResultsVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

    }

    /**
     * Builds the report popup: a quarter of the screen width (1080 px gives 270), content height,
     * focusable so an outside tap or back dismisses it.
     */
    private void initPopuWindow() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_comment_report, null);
        TextView review = inflate.findViewById(R.id.tv_comment_report);
        FrameLayout flBtn = inflate.findViewById(R.id.fl_btn);
        review.setTypeface(mRegular);

        flBtn.setOnClickListener(this);

        mWindow = new PopupWindow(inflate);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mWindow.setWidth(width / 4);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.pop_style);
        // A background drawable, here fully transparent, is set with the popup; PopupWindow uses
        // it for its outside-touch dismissal.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mWindow.setBackgroundDrawable(dw);
    }

    /**
     * Each case handles one control; Apply and delete do nothing when homeInfo is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                if (mWindow == null) {
                    initPopuWindow();
                }
                if(mWindow != null) {
                    // Screen coordinates of the more icon; the popup's left edge lines up with the
                    // icon's left edge.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Drawn above the menu icon by shifting up by the popup's measured height
                    // (getHeight() is the WRAP_CONTENT constant).
                    mWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(mWindow.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.UNSPECIFIED);
                    mWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0]), (location[1] - mWindow.getContentView().getMeasuredHeight()));
                }
                break;
            // The on-screen back arrow just closes the screen, like the hardware back key.
            case R.id.results_black:
                finish();
                break;
            // Report only dismisses the popup and shows a confirmation toast; nothing is sent in
            // this code.
            case R.id.fl_btn:
                if(mWindow != null){
                    mWindow.dismiss();
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.report_callscreen_ok), Toast.LENGTH_LONG).show();

                break;
            // Hands the whole HomeInfo to the contact picker under its LIST key, with a fade in
            // place of the default transition.
            case R.id.fl_select_contact:
                Intent intent = new Intent(ResultsActivity.this, SelectContactActivity.class);
                intent.putExtra(SelectContactActivity.LIST,homeInfo);
                startActivity(intent);
                ResultsActivity.this.overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                break;
            // Retry path after a failure, pause or dismissed dialog, running the same network and
            // Wi-Fi checks as the first attempt.
            case R.id.results_download_click:
                checkNetStatus();
                break;

            // Deletes the record keyed by the theme's path; the callback broadcasts a data update
            // and closes the screen whatever isSuccess reports.
            case R.id.results_delete:
                if(homeInfo != null) {
                    if(homeInfo.getPath() != null) {
                        AnimationManager.deleteData(homeInfo.getPath(), new com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack() {
                            @Override
                            public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                                LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST)); 
                                finish();
                            }
                        });
                    }
                }
                break;
            // Applying works only while the theme is not already current; a second tap after
            // success is ignored because isDefalut is then true.
            case R.id.results_apply:
                if(homeInfo != null) {
                    if(!isDefalut) {
                        DefalutAnimationManager.addDefalutAnimatonInfo(homeInfo, new com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack() {
                            @Override
                            public void onResult(boolean isSuccess, HomeInfo homeInfo) {

                                mResultsApplyText.setText(R.string.CURRENT_THEME);
                                mResultsApplyText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ResultsActivity.this, R.drawable.setting_both_56dp), null, null, null);
                                isDefalut = true;
                                Toast.makeText(ResultsActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();

                                LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));

                                // On Q and later the app needs the call-screening role; the
                                // interstitial is shown only when that role is already held,
                                // otherwise the role request runs first.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (!PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())) {
                                        requestRole();
                                    }else {
                                        AdMobApplyInterstitialTool.getInstance()
                                                .showApplyInterstitialAd(ResultsActivity.this);
                                    }
                                }else {
                                    // Below Q, notification-listener access is checked instead;
                                    // without it a dialog is shown and the flag lets onResume see
                                    // when the user returns with access granted.
                                    boolean notificationListenerEnable = PermissionUtil.notificationListenerEnable();
                                    if (!notificationListenerEnable) {
                                        DialogUtils.showNotTipDialog(ResultsActivity.this);
                                        isGoNotificationPermission = true;
                                    } else {
                                        AdMobApplyInterstitialTool.getInstance()
                                                .showApplyInterstitialAd(ResultsActivity.this);
                                    }
                                }
                            }
                        });
                        // The in-app review is asked for at most once: the preference is cleared
                        // right after, and this runs at once rather than waiting for the apply
                        // callback.
                        if(AppPreferences.getShowRate()){
                            requestRateDialog(this);
                            AppPreferences.setShowRate(false);
                        }

                    }
                }
                break;
        }
    }


    /**
     * Uses the Play In-App Review API: requestReviewFlow fetches a ReviewInfo, and only if that
     * task succeeds is launchReviewFlow called; every other outcome is only logged.
     */
    private void requestRateDialog(Activity activity){
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if(LogE.isLog){
                    LogE.e("wbb","request--onComplete");
                }
                // A failed request is logged and skipped, so Apply goes on normally whether or not
                // the review sheet appears.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo  = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(LogE.isLog){
                                LogE.e("wbb","onComplete");
                            }
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if(LogE.isLog){
                                LogE.e("wbb","onFailure:" + e.getLocalizedMessage());
                            }
                        }
                    });
                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if(LogE.isLog){
                                LogE.e("wbb","onSuccess");
                            }
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    if(LogE.isLog){
                        LogE.e("wbb","There was some problem, continue regardless of the result.");
                    }
                }
            }
        });
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                if(LogE.isLog){
                    LogE.e("wbb","request--onSuccess");
                }
            }
        });
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(LogE.isLog){
                    LogE.e("wbb","request--onFailure:" + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Releases what the screen started: stops video for types 3 and 5, pauses a started download
     * so it does not keep running for a closed screen, and releases any frame animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(homeInfo != null) {
            if (homeInfo.getType() == 3 || homeInfo.getType() == 5) {
                if(mResultsVideo != null) {
                    try {
                        mResultsVideo.stopPlayback();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Nulling the view after stopPlayback means a later onResume or onStop that
                    // reaches this field would find it null.
                    mResultsVideo = null;
                }
            }
        }
        // A non-null filePath means startDownload ran, which also set homeInfo, so the pause call
        // targets that URL and path.
        if(filePath != null && homeInfo.getDataUrl() != null){
            pauseDownload(homeInfo.getDataUrl(),filePath);
        }

        if(frameAnimation != null){
            frameAnimation.release();
            frameAnimation = null;
        }


    }

    /**
     * Back closes the screen directly and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts the looping video for types 3 and 5 after onStop paused it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(homeInfo != null) {
            if (homeInfo.getType() == 3 || homeInfo.getType() == 5) {
                mResultsVideo.start();
            }
        }

        // Once access is granted the flag is cleared; nothing else happens here on return from the
        // settings screen.
        if (isGoNotificationPermission) {
            boolean notificationListenerEnable = PermissionUtil.notificationListenerEnable();
            if (notificationListenerEnable) {
                isGoNotificationPermission = false;
            }


        }



    }

    /**
     * Pauses the video of types 3 and 5 while the screen is not visible; onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(homeInfo != null) {
            if (homeInfo.getType() == 3||homeInfo.getType() == 5) {
                mResultsVideo.pause();
            }
        }

    }

    /**
     * Each finger-down outside the buttons toggles the controls; the event still goes to the
     * superclass and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(mShowing){
                hideLayout();
            }else{
                showLayout();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Slides the bottom bar down 72 dp and the back and delete buttons toward opposite edges over
     * 300 ms; in LTR startW is 52, so back moves 52 dp left and delete 52 dp right, and RTL
     * mirrors this.
     */
    private void hideLayout() {
        if(!isAnimationStarting){
            isAnimationStarting = true;
            // The flag ignores taps during a running slide, so rapid taps cannot stack animations
            // or leave mShowing out of step with the views.
            ViewAnimator
                    .animate(mResultsBtFl)
                    .dp().translationY(0, DisplayUtil.dip2px(getApplicationContext(),72))
                    .andAnimate(mResultsBlack).dp().translationX(0,-startW)
                    .andAnimate(mResultsDelete).dp().translationX(0,startW)
                    .decelerate().duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isAnimationStarting = false;
                            mShowing =false;
                        }
                    }).start();
        }
    }

    /**
     * Reverses hideLayout, animating each view from its hidden offset back to 0, so it assumes the
     * views were left at those offsets.
     */
    private void showLayout() {
        if(!isAnimationStarting){
            isAnimationStarting = true;
            ViewAnimator
                    .animate(mResultsBtFl)
                    .dp().translationY(DisplayUtil.dip2px(getApplicationContext(),72),0)
                    .andAnimate(mResultsBlack).dp().translationX(-startW,0)
                    .andAnimate(mResultsDelete).dp().translationX(startW,0)
                    .decelerate().duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isAnimationStarting = false;
                            mShowing =true;
                        }
                    }).start();
        }
    }

    /**
     * Shared by hideLayout and showLayout; true from the start of a slide until its onStop
     * callback.
     */
    private boolean isAnimationStarting = false;
    /**
     * On Q and later asks the system for the call-screening role through RoleManager; the dialog's
     * answer comes back to onActivityResult under REQUEST_ID.
     */
    public void requestRole(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            RoleManager roleManager = (RoleManager) this.getSystemService(Context.ROLE_SERVICE);
            Intent roleRequest = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(roleRequest, REQUEST_ID);
        }

    }

    /**
     * Only the role request is handled, and its result is only logged; whether the app holds the
     * role is checked again on the next Apply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ID) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Your app is now the call screening app
                    if(LogE.isLog){
                        LogE.e("wbb","Your app is now the call screening app");
                    }
                    if(LogE.isLog){
                        LogE.e("wbb","开启了");
                    }

                } else {
                    // Your app is not the call screening app
                    if(LogE.isLog){
                        LogE.e("wbb","Your app is not the call screening app");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
