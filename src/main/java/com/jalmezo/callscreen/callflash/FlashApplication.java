package com.jalmezo.callscreen.callflash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Application: holds the instance and tracks whether an activity of the app is started.
 */
public class FlashApplication extends Application {

    private static FlashApplication instance;
    /** True while at least one activity of the app is started. */
    public boolean isAppForegrounded;
    private int startedActivities;

    public static FlashApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setupOnApplicationOnCreate(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isAppForegrounded = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) startedActivities--;
                isAppForegrounded = startedActivities > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
