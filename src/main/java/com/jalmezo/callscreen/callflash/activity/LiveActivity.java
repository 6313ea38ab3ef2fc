/*
 * Shows a 1×1-pixel window pinned to the top-start corner and closes it as soon as the screen
 * turns on or the first touch-down arrives. A screen-on receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives only as long as the activity; the other lifecycle
 * callbacks only log.
 */
package com.jalmezo.callscreen.callflash.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jalmezo.callscreen.callflash.utils.LogE;

public class LiveActivity extends Activity {

    private ScreenReceive screenReceiver;
    /**
     * Makes sure the first touch-down calls finish only once, even if more events arrive before
     * the activity is gone.
     */
    private boolean isTouch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // Together with the zero offsets this shrinks the window to a single pixel at the corner.
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // A high priority puts this receiver early in the order when the broadcast is delivered as
        // an ordered one.
        filter.setPriority(1000);
        screenReceiver = new ScreenReceive();
        registerReceiver(screenReceiver,filter);
        isTouch = false;
        if (LogE.isLog) LogE.e("wjj","LiveActivity >> onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (LogE.isLog) LogE.e("wjj","LiveActivity >> onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (LogE.isLog) LogE.e("wjj","LiveActivity >> onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog) LogE.e("wjj","LiveActivity >> onResume");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && !isTouch){
            finish();
            isTouch = true;
        }
        // The event is still passed to the default handling after finishing.
        return super.onTouchEvent(event);
    }

    class ScreenReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only SCREEN_ON, but the action is checked again before the
            // activity is closed.
            if (TextUtils.equals(action,Intent.ACTION_SCREEN_ON)){
             finish();
            }
        }
    }

}
