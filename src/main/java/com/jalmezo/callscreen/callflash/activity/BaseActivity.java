/*
 * Base for the app's activities. onCreate applies the saved language and light status bar, lets
 * the subclass set its layout, switches the window to right-to-left when Utils reports Arabic,
 * then calls initViews and initData in that order.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.StatusBarUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate after initContentView, so it is still false while a subclass's
     * initContentView runs.
     */
    protected boolean  isArabic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage(AppPreferences.getSwitchLanguage(getApplicationContext()));
        StatusBarUtil.statusBarLightMode(this);
        // Subclasses must call setContentView here, because initViews and initData run afterwards.
        initContentView();

        isArabic = Utils.isArabic(this);
        if(isArabic){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Load layout file.
     */
    protected abstract void initContentView();

    /**
     * Init views.
     */
    protected void initViews() {
    }

    /**
     * Init data.
     */
    protected void initData() {
    }

    protected void applyLanguage(String language){
        Utils.switchLanguage(this,language);
    }
}
