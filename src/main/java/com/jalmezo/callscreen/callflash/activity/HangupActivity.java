/*
 * Shows an after-call summary screen for the call passed in the launching intent: caller name,
 * number, location, spam label and report count, and how the call ended. initContentView binds the
 * views, sets fonts and wires the call, SMS, main-screen and overflow-menu buttons; initData reads
 * the extras and fills the views through refreshData, or finishes at once if either extra is
 * missing. Contact photo and name are then looked up asynchronously by number and overwrite what
 * refreshData first showed. The overflow popup's close action turns the hangup dialog preference
 * off and closes the screen.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactIconMananger;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactNameMananger;
import com.jalmezo.callscreen.callflash.module.contacticon.IconCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.NameCallBack;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.DateUtil;
import com.jalmezo.callscreen.callflash.utils.DialUtils;
import com.jalmezo.callscreen.callflash.utils.DisplayUtil;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;
import com.jalmezo.callscreen.callflash.utils.calllog.CallLogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class HangupActivity extends BaseActivity {
    /**
     * Built once in initPopuWindow at the end of initContentView; the overflow click checks it for
     * null before showing it.
     */
    private PopupWindow mWindow;
    private TextView mHangupTitle;
    private ImageView mHangupMore;
    private TextView mHangupTime;
    private View mView;
    private CircleImageView mHangupImage;
    private TextView mHangupName;
    private TextView mHangupNumber;
    private LinearLayout mHangupSpamLl;
    private TextView mHangupSpam;
    private TextView mHangupSpamCount;
    private TextView mHangupLocation;
    private TextView mHangupCall;
    private TextView mHangupSms;
    private TextView mHangupColor;
    /**
     * Expected to be "outHangup", "unAnswerHangup" or "initiativeHangup"; refreshData maps it to
     * the heading shown before the time.
     */
    private String hangupType;
    /**
     * Shared by refreshData and the call and SMS click handlers, which re-check it and its number
     * for null before use.
     */
    private CallLogBean callLogBean;

    @Override
    protected void initData() {
        super.initData();
        hangupType = getIntent().getStringExtra("hanguptype");
        callLogBean = getIntent().getParcelableExtra("Hangup");
        if (LogE.isLog) LogE.e("wbb", "hangupType: " + hangupType);
        // Both extras are required; the screen closes rather than showing an empty summary.
        // refreshData writes into views bound in initContentView, so those must already be bound
        // when this runs.
        if (hangupType != null && callLogBean != null){
            refreshData(callLogBean);
        }else {
            finish();
        }

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_hangup);
        mHangupTitle = (TextView) findViewById(R.id.hangup_title);
        mHangupMore = (ImageView) findViewById(R.id.hangup_more);
        mHangupTime = (TextView) findViewById(R.id.hangup_time);
        mView = findViewById(R.id.view);
        mHangupImage = (CircleImageView) findViewById(R.id.hangup_image);
        mHangupName = (TextView) findViewById(R.id.hangup_name);
        mHangupNumber = (TextView) findViewById(R.id.hangup_number);
        mHangupSpamLl = (LinearLayout) findViewById(R.id.hangup_spam_ll);
        mHangupSpam = (TextView) findViewById(R.id.hangup_spam);
        mHangupSpamCount = (TextView) findViewById(R.id.hangup_spam_count);
        mHangupLocation = (TextView) findViewById(R.id.hangup_location);
        mHangupCall = (TextView) findViewById(R.id.hangup_call);
        mHangupSms = (TextView) findViewById(R.id.hangup_sms);
        mHangupColor = (TextView) findViewById(R.id.hangup_color);
        Typeface robotoRegular = TypeFaceUtil.getRobotoRegular();
        mHangupTitle.setTypeface(robotoRegular, Typeface.BOLD);
        mHangupName.setTypeface(robotoRegular, Typeface.BOLD);
        mHangupTime.setTypeface(robotoRegular);
        mHangupNumber.setTypeface(robotoRegular);
        mHangupSpam.setTypeface(robotoRegular);
        mHangupSpamCount.setTypeface(robotoRegular);
        mHangupLocation.setTypeface(robotoRegular);
        mHangupCall.setTypeface(robotoRegular);
        mHangupSms.setTypeface(robotoRegular);
        mHangupColor.setTypeface(robotoRegular);

        mHangupCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callLogBean != null && callLogBean.getNumber() != null){
                    DialUtils.callPhone(HangupActivity.this, callLogBean.getNumber());
                    // The summary closes as soon as the dial request is made.
                    finish();
                }
            }
        });

        mHangupSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (callLogBean != null && callLogBean.getNumber() != null){
                        // Numbers the call-log helper reports as unknown get a toast instead of an
                        // SMS screen, and the summary stays open.
                        if (!CallLogUtils.isUnkonwnNumber(callLogBean.getNumber())){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("vnd.android-dir/mms-sms");
                            intent.setData(Uri.parse("smsto:" + callLogBean.getNumber()));
                            // CLEAR_TASK only takes effect together with NEW_TASK; the messaging
                            // app starts in a fresh task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(HangupActivity.this, getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    // Any failure to start the messaging screen is only logged, leaving the
                    // summary open.
                    e.printStackTrace();
                }
            }
        });

        mHangupColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HangupActivity.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });


        mHangupMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindow != null) {
                    // In an Arabic locale the menu is anchored to the top-left corner, otherwise
                    // to the top-right; both use an x offset of 5 and a y offset of dip2px(14)
                    // plus 25 pixels.
                    if (Utils.isArabic(getApplicationContext())){
                        mWindow.showAtLocation(v,Gravity.TOP|Gravity.LEFT,5, DisplayUtil.dip2px(getApplicationContext(),14)+25);
                    }else {
                        mWindow.showAtLocation(v,Gravity.TOP|Gravity.RIGHT,
                                5, DisplayUtil.dip2px(getApplicationContext(),14)+25);
                    }
                }
            }
        });

        initPopuWindow(robotoRegular);
    }

    /**
     * Inflates the overflow menu layout and wraps it in a popup half the screen wide, for example
     * 540 pixels on a 1080-pixel display.
     */
    private void initPopuWindow(Typeface robotoRegular) {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_hangup_more, null);
        TextView mClose = (TextView) view.findViewById(R.id.popu_hangup_close);
        mClose.setTypeface(robotoRegular);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                // The preference is cleared before finishing, so the choice persists after this
                // screen is gone.
                AppPreferences.setOpenHangupDialog(false);
                finish();
            }
        });
        mWindow = new PopupWindow(view);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        mWindow.setWidth(width/2);
        mWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.pop_style);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background leaves only the inflated layout visible around the menu.
        mWindow.setBackgroundDrawable(dw);
    }

    /**
     * Each field falls back from the richer value to the plainer one and hides its row when
     * nothing is left. Note that these are only the initial values, because the asynchronous
     * lookups at the end may replace the photo and the name.
     */
    private void refreshData(final CallLogBean callLog) {

        String mName = callLog.getName();
        String searchName = callLog.getSearch_name();
        String mHangNumber = callLog.getNumber();
        String formatNumber = callLog.getFormat_tel_number();
        String operator = callLog.getOperator();
        //更新姓名,先显示search_name，如果search_name为空，则显示mName，都为空则显示未知

        if (searchName != null && !"".equals(searchName)) {
            mHangupName.setText(searchName);
        } else if (mName != null && !"".equals(mName)) {
            mHangupName.setText(mName);
        } else {
            mHangupName.setText(getString(R.string.unknown));
        }

        // The formatted number wins over the raw one; if both are empty, the view keeps whatever
        // text the layout gave it.
        if (formatNumber != null && !"".equals(formatNumber)){
            mHangupNumber.setText(formatNumber);
        }else if (mHangNumber != null && !"".equals(mHangNumber)) {
            mHangupNumber.setText(mHangNumber);
        }

        // The area is preferred over the country, and the location line is removed from the layout
        // when neither is set.
        String belongArea = callLog.getBelong_area();
        if (belongArea != null && !"".equals(belongArea)) {
            mHangupLocation.setVisibility(View.VISIBLE);
            mHangupLocation.setText(belongArea);
        } else {
            String country = callLog.getCountry();
            if (country != null && !"".equals(country)) {
                mHangupLocation.setVisibility(View.VISIBLE);
                mHangupLocation.setText(country);
            }else {
                mHangupLocation.setVisibility(View.GONE);
            }
        }

        String typeLabel = callLog.getType_label();
        String reportCount = callLog.getReport_count();
        if (LogE.isLog) {
            LogE.e("wbb", "typeLabel: " + typeLabel);
            LogE.e("wbb", "reportCount: " + reportCount);
        }

        // The spam label row needs both a label and a report count; a label with no count stays
        // hidden.
        if (typeLabel != null && !"".equals(typeLabel) && reportCount != null && !"".equals(reportCount)) {
            mHangupSpamLl.setVisibility(View.VISIBLE);
            mHangupSpam.setText(typeLabel);
        }else {
            mHangupSpamLl.setVisibility(View.GONE);
        }

        if (reportCount != null && !"".equals(reportCount)) {
            mHangupSpamCount.setVisibility(View.VISIBLE);
            // Appends to the view's current text; with reportCount "12" this adds "12 " followed
            // by the Report string.
            mHangupSpamCount.append(reportCount+" "+getString(R.string.Report));
        }else {
            mHangupSpamCount.setVisibility(View.GONE);
        }

        // An unrecognised type leaves the layout's own text in place, and the time is still
        // appended after it.
        if ("outHangup".equals(hangupType)){
            mHangupTime.setText(R.string.CALL_ENDED);
        }else if ("unAnswerHangup".equals(hangupType)){
            mHangupTime.setText(R.string.MISSED_CALL);
        }else if ("initiativeHangup".equals(hangupType)){
            mHangupTime.setText(R.string.DECLINED_CALL);
        }
        // The stamp is the moment this screen is filled, not a time taken from the call log entry.
        String time = DateUtil.getFormatTime(new Date());
        mHangupTime.append(" " + time);

        if (callLog.getNumber() != null){
            // If the contact lookup gives no bitmap, the avatar URL from the call log is loaded
            // instead; with neither, the layout's default image remains.
            ContactIconMananger.loadContactIcon(callLog.getNumber(), new IconCallBack() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null){
                        mHangupImage.setImageBitmap(bitmap);
                    }else if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())){
                        GlideUtil.glideImageLoading(HangupActivity.this, callLog.getAvatar(), mHangupImage);
                    }
                }
            });
            ContactNameMananger.loadContactName(callLog.getNumber(), new NameCallBack() {
                @Override
                public void onSuccess(String name) {
                    // A non-empty contact name replaces the search name or log name set above; an
                    // empty result or a failure keeps them.
                    if (name != null && !"".equals(name)){
                        mHangupName.setText(name);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }else if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())){
            GlideUtil.glideImageLoading(HangupActivity.this, callLog.getAvatar(), mHangupImage);
        }

    }
}
