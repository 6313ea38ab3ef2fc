/*
 * Builds the settings screen shown inside MainActivity. It has switches for the call screen, LED
 * flash, caller ID and hang-up dialog, a preview of the default animation, and a contacts row
 * shown only when personalised contacts exist. There is also a Wi-Fi auto-download toggle and
 * actions for rating, feedback, update checks and language. onCreateView inflates the layout once
 * and caches it; initView binds views, fonts, click listeners and a local broadcast receiver, then
 * loadData fills switch states from AppPreferences and queries two databases through callbacks.
 * onClick updates each stored preference and its switch together, and broadcasts trigger a reload
 * of the contacts row or the preview.
 */
package com.jalmezo.callscreen.callflash.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.activity.RemoveContactActivity;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.module.animationdb.DbCallBack;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsCallBack;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsDbManager;
import com.jalmezo.callscreen.callflash.receiver.LocalBroadcastReceiver;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.GlideUtil;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.TypeFaceUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {
    /**
     * Host activity, assigned in onAttach and used as the Context for preferences, Glide loads,
     * dialogs and broadcast registration.
     */
    private MainActivity activity;
    /**
     * Inflated layout, built only on the first onCreateView and handed back on every later call so
     * views, listeners and the receiver are set up once.
     */
    private View settingView;
    private FrameLayout mFragmentSettingCallshowClick;
    private Switch mFragmentSettingCallshowSwitch;
    private FrameLayout mFragmentSettingFlashClick;
    private Switch mFragmentSettingFlashSwitch;
    private FrameLayout mFragmentSettingCallerClick;
    private Switch mFragmentSettingCallerSwitch;
    /**
     * Hang-up dialog row; its switch is loaded in onResume, not in initCheckBox.
     */
    private FrameLayout mFragmentSettingDialogClick;
    private Switch mFragmentSettingDialogSwitch;
    private ImageView mFragmentSettingImage;
    private TextView mFragmentSettingContacts;
    /**
     * One receiver registered for two actions in initView and unregistered in onDestroy;
     * onBroadcastReceived decides which part of the screen to reload.
     */
    private LocalBroadcastReceiver localBroadcastReceiver;
    private View mContactsLine;
    private FrameLayout mFlAutoDownloadWifi;
    private TextView mTvAutoDownloadWifi;
    /**
     * Shows either the Wi-Fi-only or the always label, mirroring
     * AppPreferences.isOnlyWifiAutoDownload.
     */
    private TextView mTvStatus;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check makes inflation, view binding, data loading and receiver registration
        // happen once per fragment instance even if the view is destroyed and recreated.
        if (settingView == null) {
            // The stored language is applied before inflating so the layout's strings resolve in
            // the chosen locale.
            Utils.switchLanguage(activity, AppPreferences.getSwitchLanguage(activity));
            settingView = inflater.inflate(R.layout.fragment_setting, container, false);
            initView();
            // loadData must follow initView because it writes into the fields initView assigns.
            loadData();
        }
        return settingView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity or this cast throws. onAttach runs before onCreateView, so
        // activity is set by the time onCreateView uses it.
        activity = (MainActivity) context;
    }

    private void loadData() {
        // Preferences are read synchronously; the two database queries that follow report through
        // callbacks and may update the views later.
        initCheckBox();
        initDefalutAnimaton();
        checkShowContact();
    }

    private void checkShowContact() {
        ContactsDbManager.getContactsDbAll(new ContactsCallBack() {
            @Override
            public void success(@NonNull ArrayList<PersonaliseContact> personaliseContacts) {
                // The contacts row and its divider line are shown together only when at least one
                // personalised contact is stored; an empty or null list hides both.
                if (personaliseContacts != null && personaliseContacts.size() > 0) {
                    mFragmentSettingContacts.setVisibility(View.VISIBLE);
                    mContactsLine.setVisibility(View.VISIBLE);
                } else {
                    mFragmentSettingContacts.setVisibility(View.GONE);
                    mContactsLine.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initDefalutAnimaton() {
        DefalutAnimationManager.getDefalutAnimatonInfo(new DbCallBack() {
            @Override
            public void onResult(boolean result, HomeInfo homeInfo) {
                // Picks one image source for the preview: a non-empty data icon URL wins over the
                // type; otherwise type 6 loads the path as an image, types 5 and 3 load the path
                // through the video loader, type 4 uses a fixed drawable, and any other type uses
                // the icon resource id. A null result leaves the preview unchanged.
                if (homeInfo != null) {
                    if (homeInfo.getDataIconUrl() != null && !"".equals(homeInfo.getDataIconUrl())) {
                        GlideUtil.glideOriginalImageLoading(activity, homeInfo.getDataIconUrl(), mFragmentSettingImage);
                    } else if (homeInfo.getType() == 6) {
                        GlideUtil.glideOriginalImageLoading(activity, homeInfo.getPath(), mFragmentSettingImage);
                    } else if (homeInfo.getType() == 5) {
                        GlideUtil.glideVideoLoading(activity, homeInfo.getPath(), mFragmentSettingImage);
                    } else if (homeInfo.getType() == 4) {
                        GlideUtil.glideVideoLoading(activity, R.drawable.bg_item_diy, mFragmentSettingImage);
                    } else if (homeInfo.getType() == 3) {
                        GlideUtil.glideVideoLoading(activity, homeInfo.getPath(), mFragmentSettingImage);
                    } else {
                        int animationId = homeInfo.getIconid();
                        // An icon id of 0 means no resource, so nothing is loaded and any earlier
                        // image stays.
                        if (animationId != 0) {
                            GlideUtil.glideOriginalImageLoading(activity, animationId, mFragmentSettingImage);
                        }
                    }
                }
            }
        });

    }

    private void initCheckBox() {
        boolean isOpenCallShow = AppPreferences.isOpenCallScreen();
        mFragmentSettingCallshowSwitch.setChecked(isOpenCallShow);
        // Runs after initView has set click listeners; setOnClickListener makes a view clickable
        // again, so disabling the dependent rows must come after it.
        settingNoClick(isOpenCallShow);

        // Without an LED the flash row is hidden and its switch never loaded from preferences.
        if (!Utils.isSupportLED()) {
            mFragmentSettingFlashClick.setVisibility(View.GONE);
        } else {
            mFragmentSettingFlashSwitch.setChecked(AppPreferences.isOpenLEDFlash());
        }

        // The caller switch shows its stored value even while its row is disabled by
        // settingNoClick.
        mFragmentSettingCallerSwitch.setChecked(AppPreferences.isOpenCallId());
    }

    /**
     * The caller ID and hang-up dialog rows depend on the call screen setting. When it is off they
     * stop taking clicks and are dimmed to 30% opacity; when it is on they are fully opaque and
     * clickable.
     */
    private void settingNoClick(boolean isOpenCallScreen) {
        mFragmentSettingCallerClick.setClickable(isOpenCallScreen);
        mFragmentSettingDialogClick.setClickable(isOpenCallScreen);
        if (isOpenCallScreen) {
            mFragmentSettingCallerClick.setAlpha(1.0f);
            mFragmentSettingDialogClick.setAlpha(1.0f);
        } else {
            mFragmentSettingCallerClick.setAlpha(0.3f);
            mFragmentSettingDialogClick.setAlpha(0.3f);
        }
    }

    private void initView() {
        mFragmentSettingImage = settingView.findViewById(R.id.fragment_setting_image);

        // These header and label views are only styled here, so they stay local rather than
        // becoming fields.
        TextView fragmentSettingPeopleTv = settingView.findViewById(R.id.fragment_setting_people);
        TextView fragmentSettingPhoneTv = settingView.findViewById(R.id.fragment_setting_phone);
        TextView fragmentSettingTextTv = settingView.findViewById(R.id.fragment_setting_text);

        mFragmentSettingCallshowClick = settingView.findViewById(R.id.fragment_setting_callshow_click);
        TextView mFragmentSettingCallshowTv = settingView.findViewById(R.id.fragment_setting_callshow_tv);
        mFragmentSettingCallshowSwitch = settingView.findViewById(R.id.fragment_setting_callshow_switch);

        mFragmentSettingFlashClick = settingView.findViewById(R.id.fragment_setting_flash_click);
        TextView mFragmentSettingFlashTv = settingView.findViewById(R.id.fragment_setting_flash_tv);
        mFragmentSettingFlashSwitch = settingView.findViewById(R.id.fragment_setting_flash_switch);

        mFragmentSettingCallerClick = settingView.findViewById(R.id.fragment_setting_caller_click);
        TextView mFragmentSettingCallerTv = settingView.findViewById(R.id.fragment_setting_caller_tv);
        mFragmentSettingCallerSwitch = settingView.findViewById(R.id.fragment_setting_caller_switch);

        mFragmentSettingDialogClick = settingView.findViewById(R.id.fragment_setting_dialog_click);
        TextView mFragmentSettingDialogTv = settingView.findViewById(R.id.fragment_setting_dialog_tv);
        mFragmentSettingDialogSwitch = settingView.findViewById(R.id.fragment_setting_dialog_switch);

        mFragmentSettingContacts = settingView.findViewById(R.id.fragment_setting_contacts);

        TextView mFragmentSettingRateTv = settingView.findViewById(R.id.fragment_setting_rate_us);
        TextView mFragmentSettingFeedbackTv = settingView.findViewById(R.id.fragment_setting_feedback);
        TextView mFragmentSettingCheckupdateTv = settingView.findViewById(R.id.fragment_setting_check_update);
        TextView mFragmentSettingLanguaugeTv = settingView.findViewById(R.id.fragment_setting_language);
        mContactsLine = settingView.findViewById(R.id.contacts_line);

        mFlAutoDownloadWifi = settingView.findViewById(R.id.fl_auto_download_wifi);

        mTvAutoDownloadWifi = settingView.findViewById(R.id.tv_auto_download_wifi);
        mTvStatus = settingView.findViewById(R.id.tv_status);

        // Sets the initial download-mode label; setUserVisibleHint and the row's click handler
        // keep it in step afterwards.
        if (AppPreferences.isOnlyWifiAutoDownload()) {
            mTvStatus.setText(getResources().getString(R.string.wifi_only));
        } else {
            mTvStatus.setText(getResources().getString(R.string.always));
        }

        Typeface robotoRegular = TypeFaceUtil.getRobotoRegular();
        // The two header labels are bold; every other text view below uses the regular weight.
        fragmentSettingPeopleTv.setTypeface(robotoRegular, Typeface.BOLD);
        fragmentSettingTextTv.setTypeface(robotoRegular, Typeface.BOLD);

        fragmentSettingPhoneTv.setTypeface(robotoRegular);
        mFragmentSettingCallshowTv.setTypeface(robotoRegular);
        mFragmentSettingFlashTv.setTypeface(robotoRegular);
        mFragmentSettingCallerTv.setTypeface(robotoRegular);
        mFragmentSettingDialogTv.setTypeface(robotoRegular);
        mFragmentSettingContacts.setTypeface(robotoRegular);
        mFragmentSettingRateTv.setTypeface(robotoRegular);
        mFragmentSettingFeedbackTv.setTypeface(robotoRegular);
        mFragmentSettingCheckupdateTv.setTypeface(robotoRegular);
        mFragmentSettingLanguaugeTv.setTypeface(robotoRegular);
        mTvAutoDownloadWifi.setTypeface(robotoRegular);
        mTvStatus.setTypeface(robotoRegular);
        // Every row and action routes to this fragment's onClick, which dispatches on the view id.
        mFragmentSettingCallshowClick.setOnClickListener(this);
        mFragmentSettingFlashClick.setOnClickListener(this);
        mFragmentSettingCallerClick.setOnClickListener(this);
        mFragmentSettingDialogClick.setOnClickListener(this);
        mFragmentSettingContacts.setOnClickListener(this);
        mFragmentSettingRateTv.setOnClickListener(this);
        mFragmentSettingFeedbackTv.setOnClickListener(this);
        mFragmentSettingCheckupdateTv.setOnClickListener(this);
        mFragmentSettingLanguaugeTv.setOnClickListener(this);
        mFlAutoDownloadWifi.setOnClickListener(this);


        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        // The receiver is registered through LocalBroadcastManager, so it only sees broadcasts
        // sent within this app process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
        LocalBroadcastManager.getInstance(activity).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.CONTACTS_DATA_UPDATE_BROADCAST));
    }

    @Override
    public void onClick(View view) {
        // Each toggle reads the stored preference as the current state, not the switch, then
        // writes the opposite value to both the switch and AppPreferences.
        switch (view.getId()) {
            case R.id.fragment_setting_callshow_click:
                boolean isOpenCallShow = AppPreferences.isOpenCallScreen();
                if (isOpenCallShow) {
                    mFragmentSettingCallshowSwitch.setChecked(false);
                    AppPreferences.setCallScreen(false);
                    // Turning the call screen off also disables the dependent caller and dialog
                    // rows; turning it on re-enables them.
                    settingNoClick(false);
                } else {
                    mFragmentSettingCallshowSwitch.setChecked(true);
                    AppPreferences.setCallScreen(true);
                    settingNoClick(true);
                }
                break;
            case R.id.fragment_setting_flash_click:
                boolean isOpenLEDFlash = AppPreferences.isOpenLEDFlash();
                // Turning the flash off needs no permission, but turning it on requires camera
                // access before the preference is saved.
                if (isOpenLEDFlash) {
                    mFragmentSettingFlashSwitch.setChecked(false);
                    AppPreferences.setLEDFlash(false);
                } else {
                    if (PermissionUtil.checkSelfPermissionCamera(activity)) {
                        mFragmentSettingFlashSwitch.setChecked(true);
                        AppPreferences.setLEDFlash(true);
                    } else {
                        // The switch is checked before the permission result arrives; the
                        // callbacks then either uncheck it on denial or keep it checked and save
                        // the preference on grant.
                        mFragmentSettingFlashSwitch.setChecked(true);
                        // On denial the preference is never written, so it stays false and the
                        // next click tries again.
                        PermissionUtil.requestCameraPermission(activity, new PermissionUtil.PermissionCallBack() {
                            @Override
                            public void onDenied() {
                                if (LogE.isLog) {
                                    LogE.e("wbb", "未给权限");
                                }
                                //没给权限
                                mFragmentSettingFlashSwitch.setChecked(false);
                            }

                            @Override
                            public void onGranted() {
                                mFragmentSettingFlashSwitch.setChecked(true);
                                AppPreferences.setLEDFlash(true);
                                //给权限
                                if (LogE.isLog) {
                                    LogE.e("wbb", "给了权限");
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.fragment_setting_caller_click:
                boolean isOpenCallId = AppPreferences.isOpenCallId();
                if (isOpenCallId) {
                    mFragmentSettingCallerSwitch.setChecked(false);
                    AppPreferences.setOpenCallId(false);
                } else {
                    mFragmentSettingCallerSwitch.setChecked(true);
                    AppPreferences.setOpenCallId(true);
                }
                break;
            case R.id.fragment_setting_dialog_click:
                boolean isOpenHangupDialog = AppPreferences.isOpenHangupDialog();
                if (isOpenHangupDialog) {
                    mFragmentSettingDialogSwitch.setChecked(false);
                    AppPreferences.setOpenHangupDialog(false);
                } else {
                    mFragmentSettingDialogSwitch.setChecked(true);
                    AppPreferences.setOpenHangupDialog(true);
                }
                break;
            case R.id.fragment_setting_contacts:
                // Opens the screen for managing personalised contacts with a fade transition; the
                // contacts broadcast later refreshes this row's visibility.
                Intent contactsIntent = new Intent(activity, RemoveContactActivity.class);
                startActivity(contactsIntent);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.fragment_setting_rate_us:
                // Passes this app's own package name so the store page opened is this app's.
                Utils.showMarket(activity, activity.getPackageName());
                break;
            case R.id.fragment_setting_feedback:
                // First tries a mailto SENDTO intent with a preset subject. startActivity throws
                // when no app can handle it, which triggers the fallback.
                try {
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:feedback@example.com"));
                    data.putExtra(Intent.EXTRA_SUBJECT, "Caller Screen-Feedback");
                    startActivity(data);
                } catch (Exception e) {
                    try {
                        // The fallback sends a message/rfc822 intent through a chooser; if that
                        // also fails the exception is only printed and nothing is shown.
                        String[] emailReciver = new String[]{"feedback@example.com"};
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
                        startActivity(Intent.createChooser(email, "E-mail"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.fragment_setting_check_update:
                // The host shows its progress indicator before starting the update check, and both
                // calls are handled by MainActivity.
                activity.progressVisibility();
                activity.checkUpdate();
                break;
            case R.id.fragment_setting_language:
                // The list order defines the dialog indexes; the click handler maps the chosen
                // name back to a language code, so a name added here needs a matching branch or it
                // falls through to English.
                final ArrayList<String> languages = new ArrayList<>();
                languages.add("English");
                languages.add("العربية");
                languages.add("Português");
                languages.add("Tiếng Việt");
                languages.add("Indonesia");
                languages.add("ภาษาไทย");
                languages.add("हिन्दी");
                languages.add("Türk");
                languages.add("Español");
                languages.add("Français");
                languages.add("русский");
                languages.add("اردو");
                languages.add("বাংলা ভাষা");
                languages.add("Filipino");

                final ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, languages);
                final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the row index in languageAdapter, so it is checked against the
                        // same list before use.
                        if (which < languages.size()) {
                            final String language = languages.get(which);
                            if ("العربية".equals(language)) {
                                if (LogE.isLog) {
                                    LogE.e("wbb", "language: " + language);
                                }
                                // The Arabic branch does inline what swicthLanguage does: it
                                // stores "ar" and restarts MainActivity only when the stored code
                                // differs, so choosing the current language does nothing.
                                if (!"ar".equals(AppPreferences.getSwitchLanguage(activity))) {
                                    AppPreferences.setSwitchLanguage(activity, "ar");
                                    Intent refresh = new Intent(activity, MainActivity.class);
                                    startActivity(refresh);
                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    activity.finish();
                                }
                            } else if ("Português".equals(language)) {
                                swicthLanguage("pt");
                            } else if ("বাংলা ভাষা".equals(language)) {
                                swicthLanguage("bn");
                            } else if ("Indonesia".equals(language)) {
                                swicthLanguage("in");
                            } else if ("ภาษาไทย".equals(language)) {
                                swicthLanguage("th");
                            } else if ("Tiếng Việt".equals(language)) {
                                swicthLanguage("vi");
                            } else if ("हिन्दी".equals(language)) {
                                swicthLanguage("hi");
                            } else if ("Türk".equals(language)) {
                                swicthLanguage("tr");
                            } else if ("Español".equals(language)) {
                                swicthLanguage("es");
                            } else if ("Français".equals(language)) {
                                swicthLanguage("fr");
                            } else if ("русский".equals(language)) {
                                swicthLanguage("ru");
                            } else if ("اردو".equals(language)) {
                                swicthLanguage("ur");
                            } else if ("বাংলা ভাষা".equals(language)) {
                                swicthLanguage("bn");
                            } else if ("Filipino".equals(language)) {
                                swicthLanguage("tl");
                            } else {
                                // English and any unmatched name both end here and select "en".
                                swicthLanguage("en");
                            }
                        }
                    }
                }).show();

                break;
            case R.id.fl_auto_download_wifi:
                // The label and the stored flag are switched together, from Wi-Fi-only to always
                // or back.
                if (AppPreferences.isOnlyWifiAutoDownload()) {
                    mTvStatus.setText(getResources().getString(R.string.always));
                    AppPreferences.setOnlyWifiAutoDownload(false);
                } else {
                    mTvStatus.setText(getResources().getString(R.string.wifi_only));
                    AppPreferences.setOnlyWifiAutoDownload(true);
                }
                break;

        }
    }

    /**
     * Returns without effect when the code already matches the stored one. Otherwise it saves the
     * code, starts a fresh MainActivity with a fade, and finishes the current one. The new
     * activity's onCreateView then calls Utils.switchLanguage with the saved code.
     */
    private void swicthLanguage(String language) {
        if (language.equals(AppPreferences.getSwitchLanguage(activity))) {
            return;
        }
        AppPreferences.setSwitchLanguage(activity, language);
        Intent refresh = new Intent(activity, MainActivity.class);
        startActivity(refresh);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because settingView is reused, it must be detached from its old container here.
        // Otherwise adding the same view to a new parent on the next onCreateView would throw,
        // since a view can have only one parent.
        try {
            if (settingView != null) {
                ViewGroup viewGroup = (ViewGroup) settingView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(settingView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister call removes the receiver for both actions it was registered with in
        // initView.
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(localBroadcastReceiver);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the download-mode label whenever the page becomes visible. mTvStatus is null
        // until initView has run, and the catch absorbs the exception if the hint arrives before
        // the view exists.
        if (isVisibleToUser) {
            try {
                if (AppPreferences.isOnlyWifiAutoDownload()) {
                    mTvStatus.setText(getResources().getString(R.string.wifi_only));
                } else {
                    mTvStatus.setText(getResources().getString(R.string.always));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initCheckBox never sets this switch, so it is loaded from preferences here each time the
        // fragment resumes.
        mFragmentSettingDialogSwitch.setChecked(AppPreferences.isOpenHangupDialog());
    }

    //主页数据变化的时候回调
    @Override
    public void onBroadcastReceived(Intent intent) {
        // A "Data" extra of "CONTACTS" rechecks whether the contacts row should show. Any other
        // value, a missing extra or a null intent reloads the default animation preview instead.
        if (intent != null) {
            String dataType = intent.getStringExtra("Data");
            if ("CONTACTS".equals(dataType)) {
                checkShowContact();
            } else {
                //刷新数据
                initDefalutAnimaton();
            }
        } else {
            //刷新数据
            initDefalutAnimaton();
        }
    }
}
