/*
 * Full-screen incoming-call screen that shows a chosen theme and the caller's identity.
 * initContentView binds the views, listens for the end-call local broadcast, may start the LED
 * flash, and sets the video to play muted and looped. initData reads the "phone" and "data"
 * extras. It plays the HomeInfo theme by its type, then fills in the caller's name from contacts,
 * the local number database or a network search. Ending, accepting, closing or the end-call
 * broadcast each finish the screen. onDestroy stops the video, unregisters the receiver and
 * releases the LED and the frame animation.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.cameralibrary.CameraInterface;
import com.jalmezo.callscreen.callflash.cameralibrary.util.FileUtil;
import com.jalmezo.callscreen.callflash.module.LedLightManager;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactIconMananger;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactNameMananger;
import com.jalmezo.callscreen.callflash.module.contacticon.IconCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.NameCallBack;
import com.jalmezo.callscreen.callflash.module.search.SearchLocalDb;
import com.jalmezo.callscreen.callflash.module.search.SearchNumberDataCallBack;
import com.jalmezo.callscreen.callflash.module.search.SearchNumberManager;
import com.jalmezo.callscreen.callflash.receiver.LocalBroadcastReceiver;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.CallUtils;
import com.jalmezo.callscreen.callflash.utils.EZSingletonHelper;
import com.jalmezo.callscreen.callflash.utils.FrameAnimation;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;
import com.jalmezo.callscreen.callflash.view.CustomVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Activity for incoming call
 */
public class CallActivity extends BaseActivity implements View.OnClickListener, LocalBroadcastReceiver.onCallListener{
    /**
     * Registered in initContentView for END_CALL_BROADCAST with this activity as listener, and
     * unregistered in onDestroy.
     */
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * finish and onDestroy stop playback and set this to null, so later code checks it for null
     * before use.
     */
    private CustomVideoView mCallVideo;
    private ImageView mEndCallClick;
    private ImageView mAcceptCallClick;
    private CircleImageView mCallIcon;
    private ImageView mCallImage;
    private FrameAnimation frameAnimation;
    private TextView mCallName;
    private TextView mCallPhone;
    /**
     * Taken from the "phone" extra and may be null, in which case no contact icon is loaded.
     */
    private String phone;
    private LinearLayout mCallSpamLl;
    private TextView mCallSpam;
    private TextView mCallSpamCount;
    private TextView mCallLocation;
    private ImageView mIvClose;

    /**
     * Shows the raw number and loads the contact photo through ContactIconMananger; a null bitmap
     * falls back to the gray person drawable. initData calls it only with contacts permission, and
     * setData calls it again once a contact name is found.
     */
    private void loadContactNameAndIcon() {
        if (phone != null) {
            mCallPhone.setText(phone);
            ContactIconMananger.loadContactIcon(phone, new IconCallBack() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        mCallIcon.setImageBitmap(bitmap);
                    } else {
                        mCallIcon.setImageResource(R.drawable.ic_person_gray_24dp);
                    }
                }
            });
        }
    }

    private void palyDiy(HomeInfo item) {
        if (item != null) {
            String typeFlag = item.getPath();
            if ("marquee".equals(typeFlag)) {


            } else {

            }
        }
    }

    /**
     * Chooses the view by theme type: 2 and 6 load an image into mCallImage, 3 and 5 play a video,
     * and 1 goes through palyDiy. Any other type closes the screen with no animation, and a null
     * homeInfo does nothing.
     */
    private void play(HomeInfo homeInfo) {
        if (homeInfo != null) {
            if (homeInfo.getType() == 2) {
                if (mCallImage != null) {
                    playGif(homeInfo);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else if (homeInfo.getType() == 3) {
                if (mCallVideo != null) {
                    playVideo(homeInfo);
                    try {
                        mCallVideo.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (homeInfo.getType() == 1) { //DIY
                if (mCallImage != null) {
                    palyDiy(homeInfo);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else if (homeInfo.getType() == 5) {
                if (mCallVideo != null) {
                    playVideo(homeInfo);
                    try {
                        mCallVideo.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (homeInfo.getType() == 6) {
                if (mCallImage != null) {
                    playGif(homeInfo);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
                // Zero for both animations makes the screen vanish without a transition.
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Hands the item's path to GlideUtil, which fills mCallImage.
     */
    private void playGif(HomeInfo item) {
        if (item != null) {
            GlideUtil.glideOriginalImageLoading(this, item.getPath(), mCallImage);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The caller's number and the Serializable HomeInfo theme both arrive as Intent extras
        // from whoever starts this screen.
        phone = getIntent().getStringExtra("phone");
        if (PermissionUtil.checkSelfPermissionContacts(this)) {
            loadContactNameAndIcon();
        }
        try {
            // A missing theme ends the screen. A failed cast or any other exception while playing
            // also ends it, through the catch below.
            HomeInfo item = (HomeInfo)getIntent().getSerializableExtra("data");
            if (item != null) {
                play(item);
            } else {
                finish();
            }
            // Fills in the caller's name and details once the theme has started.
            setData(phone);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initContentView() {
        // Set before setContentView so the call screen covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call);
        if (LogE.isLog) {
            LogE.e("wbb", "来电activity");
        }
        mCallImage = (ImageView)findViewById(R.id.call_image);
        mIvClose = (ImageView)findViewById(R.id.iv_close);
        mCallVideo = (CustomVideoView)findViewById(R.id.call_video);
        mCallIcon = (CircleImageView)findViewById(R.id.call_icon);
        mCallName = (TextView)findViewById(R.id.call_name);
        mCallPhone = (TextView)findViewById(R.id.call_phone);
        mEndCallClick = (ImageView)findViewById(R.id.end_call_click);
        mAcceptCallClick = (ImageView)findViewById(R.id.accept_call_click);
        // A local view whose only use is as the surface LedLightManager needs to drive the
        // flashlight.
        final SurfaceView mSv = (SurfaceView)findViewById(R.id.call_sv);
        //陌生人层
        mCallSpamLl = (LinearLayout)findViewById(R.id.call_spam_ll);
        mCallSpam = (TextView)findViewById(R.id.call_spam);
        mCallSpamCount = (TextView)findViewById(R.id.call_spam_count);
        mCallLocation = (TextView)findViewById(R.id.call_location);

        // Every text uses Roboto Regular, and only the caller name is bold.
        Typeface robotoRegular = TypeFaceUtil.getRobotoRegular();
        mCallName.setTypeface(robotoRegular, Typeface.BOLD);
        mCallPhone.setTypeface(robotoRegular);
        mCallSpam.setTypeface(robotoRegular);
        mCallSpamCount.setTypeface(robotoRegular);
        mCallLocation.setTypeface(robotoRegular);

        mEndCallClick.setOnClickListener(this);
        mAcceptCallClick.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, new IntentFilter(
                LocalBroadcastActions.END_CALL_BROADCAST));


        // The flash starts only when the device supports an LED, camera permission is granted and
        // the user's preference is on. It also needs CameraInterface.isCameraInterface() to return
        // false, and the same check guards every LED release in this class.
        if (Utils.isSupportLED() && PermissionUtil.checkSelfPermissionCamera(this) && AppPreferences.isOpenLEDFlash()) {
            if (LogE.isLog) {
                LogE.e("wbb", "开启闪光灯");
            }
            if (!CameraInterface.isCameraInterface()) {
                LedLightManager.get().startFlashlLight(mSv);
            }
        }

        // The prepared player is muted and set to loop, so the theme video repeats silently for as
        // long as the screen stays open.
        mCallVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mp.setVolume(0f, 0f);
                    mp.setLooping(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not report completion.
        mCallVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    /**
     * Plays the file at the item's path when it exists. Otherwise it plays the bundled raw
     * resource "loveing", through an android.resource URI built from the package name. Exceptions
     * are only printed.
     */
    private void playVideo(HomeInfo item) {
        if (item != null) {
            try {
                // Stops any earlier playback before the new URI is set.
                mCallVideo.stopPlayback();
                if (!FileUtil.fileIsExists(item.getPath())) {
                    mCallVideo.setVideoURI(Uri.parse("android.resource://"+ FlashApplication.getInstance().getPackageName()+"/raw/loveing"));
                } else {
                    mCallVideo.setVideoURI(Uri.parse(item.getPath()));
                }
                mCallVideo.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Several paths can call finish more than once (play, initData, buttons, broadcast).
        // Nulling mCallVideo after stopping it makes later calls and onDestroy skip the video.
        super.finish();
        if (LogE.isLog) {
            LogE.e("wbb", "finish 销毁视频占用");
        }
        if (mCallVideo != null) {
            try {
                mCallVideo.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallVideo = null;
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // End and accept hand the call to CallUtils and release the LED before closing. Close only
        // dismisses the screen, leaving the LED to the release in onDestroy.
        switch (v.getId()) {
            case R.id.end_call_click: //挂断
                CallUtils.endCall(this);
                if (!CameraInterface.isCameraInterface()) {
                    LedLightManager.releaseAll();
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.accept_call_click: //接听
                CallUtils.acceptRingingCall(this);
                if (!CameraInterface.isCameraInterface()) {
                    LedLightManager.releaseAll();
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.iv_close://关闭
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Each resource is null-checked: finish may already have cleared the video, and the
        // receiver exists only if initContentView reached its registration.
        super.onDestroy();
        if (mCallVideo != null) {
            try {
                mCallVideo.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallVideo = null;
        }
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        }
        if (!CameraInterface.isCameraInterface()) {
            LedLightManager.releaseAll();
        }
        if (frameAnimation != null) {
            frameAnimation.release();
            frameAnimation = null;
        }
        if (LogE.isLog) {
            LogE.e("wbb", "来电activity onDestroy");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's usual Back handling, so Back does
        // not dismiss the call screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows search_name in preference to name, and replaces the number with its formatted form
     * when that is non-empty. The location is belong_area, else country, else hidden. The spam row
     * appears only when both label and count are non-empty. The count shows alone whenever
     * non-empty, e.g. "12" becomes "12 People reported". A non-empty avatar URL replaces the icon
     * through Glide.
     */
    private void refreshData(CallLogBean callLogBean) {
        String displayName = callLogBean.getName();
        String searchName = callLogBean.getSearch_name();
        String formatTelNumber = callLogBean.getFormat_tel_number();
        if (LogE.isLog) {
            LogE.e("wbb", "searchName: " + searchName);
        }
        if (searchName != null && !"".equals(searchName)) {
            mCallName.setText(searchName);
        } else if (displayName != null && !"".equals(displayName)) {
            mCallName.setText(displayName);
        }
        if (formatTelNumber != null && !"".equals(formatTelNumber)) {
            mCallPhone.setText(formatTelNumber);
        }

        String belongArea = callLogBean.getBelong_area();
        if (belongArea != null && !"".equals(belongArea)) {
            mCallLocation.setVisibility(View.VISIBLE);
            mCallLocation.setText(belongArea);
        } else {
            String country = callLogBean.getCountry();
            if (country != null && !"".equals(country)) {
                mCallLocation.setVisibility(View.VISIBLE);
                mCallLocation.setText(country);
            } else {
                mCallLocation.setVisibility(View.GONE);
            }
        }

        String typeLabel = callLogBean.getType_label();
        String reportCount = callLogBean.getReport_count();
        if (LogE.isLog) {
            LogE.e("wbb", "typeLabel: " + typeLabel);
            LogE.e("wbb", "reportCount: " + reportCount);
        }
        if ((typeLabel != null) && !"".equals(typeLabel) &&
                (reportCount != null) && !"".equals(reportCount)) {
            mCallSpamLl.setVisibility(View.VISIBLE);
            mCallSpam.setText(typeLabel);
        } else {
            mCallSpamLl.setVisibility(View.GONE);
        }
        if ((reportCount != null) && !"".equals(reportCount)) {
            mCallSpamCount.setVisibility(View.VISIBLE);
            mCallSpamCount.setText(reportCount + " People reported");
        } else {
            mCallSpamCount.setVisibility(View.GONE);
        }
        if ((callLogBean.getAvatar() != null) && !"".equals(callLogBean.getAvatar())) {
            GlideUtil.glideImageLoading(FlashApplication.getInstance(), callLogBean.getAvatar(), mCallIcon);
        }
    }

    /**
     * Searches the local database first and uses any hit. On a miss it searches the network only
     * when a connection exists, and a null network result leaves the screen unchanged.
     */
    private void searchNumber(final String phoneNumber) {
        SearchLocalDb.searchLocalNumber(phoneNumber, new SearchNumberDataCallBack() {
            @Override
            public void dataCallBack(CallLogBean callLogBean) {
                if (callLogBean != null) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "本地数据");
                    }
                    refreshData(callLogBean);
                } else {
                    if (Utils.CheckNetworkConnection(FlashApplication.getInstance())) {
                        if (LogE.isLog) {
                            LogE.e("wbb", "查找网络");
                        }
                        // The current country code fills both of the first two arguments of the
                        // network search.
                        String currentCode = EZSingletonHelper.getCurrentCode(FlashApplication.getInstance()).getCountry_code();
                        SearchNumberManager.searchNumber(currentCode, currentCode, 2, phoneNumber, null, "1", new SearchNumberDataCallBack() {
                            @Override
                            public void dataCallBack(CallLogBean callLogBean) {
                                if (callLogBean != null) {
                                    refreshData(callLogBean);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A null or empty number just shows the unknown-call string. Otherwise a contact-name lookup
     * runs. A match shows the name and contact icon and hides the spam and location rows. No match
     * searches only when the caller-ID preference is on.
     */
    private void setData(final String phoneNumber) {
        if (phoneNumber != null && !"".equals(phoneNumber)) {
            mCallPhone.setText(phoneNumber);
            ContactNameMananger.loadContactName(phoneNumber, new NameCallBack() {
                @Override
                public void onSuccess(String phoneName) {
                    if (phoneName != null && !"".equals(phoneName)) {
                        mCallName.setText(phoneName);
                        mCallPhone.setText(phoneNumber);
                        loadContactNameAndIcon();
                        mCallSpamLl.setVisibility(View.GONE);
                        mCallLocation.setVisibility(View.GONE);
                    } else {
                        if (LogE.isLog) {
                            LogE.e("wbb", "陌生人去查询");
                        }
                        if (AppPreferences.isOpenCallId()) {
                            searchNumber(phoneNumber);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // Unlike the no-match case, a failed contact lookup always searches, whatever
                    // the caller-ID preference says.
                    searchNumber(phoneNumber);
                }
            });
        } else {
            mCallName.setText(FlashApplication.getInstance().getResources().getString(R.string.unknow_call));
        }
    }
}
