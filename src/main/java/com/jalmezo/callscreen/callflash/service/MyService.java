/*
 * Runs a bound service that, from creation until destruction, listens for the screen turning off
 * and then opens LiveActivity in a new task. A bound client obtains the instance through MyBinder
 * and may call forceForeground, which also starts the service so it keeps running after the client
 * unbinds, and shows an ongoing low-priority notification. Start requests return START_NOT_STICKY,
 * so the system does not recreate the service after killing it.
 */
package com.jalmezo.callscreen.callflash.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.activity.LiveActivity;
import com.jalmezo.callscreen.callflash.utils.LogE;

/**
 * Foreground service that keeps the app alive; while it runs, each screen-off opens the 1-pixel
 * LiveActivity.
 */
public class MyService extends Service {
    /**
     * One fixed id, so repeated forceForeground calls update the same ongoing notification instead
     * of posting a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "callflash_service";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fires while the service
     * exists.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) return;
            // Any failure to start the activity is only logged, so a screen-off never crashes the
            // service.
            try {
                Intent live = new Intent(context, LiveActivity.class);
                live.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(live);
            } catch (Exception e) {
                if (LogE.isLog) LogE.e("wbb", "start LiveActivity: " + e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The RECEIVER_NOT_EXPORTED flag, available from API 33, keeps other apps from sending to
        // this receiver; system broadcasts such as screen-off still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(screenOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenOffReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /** Starts this service (so it outlives the unbind) and puts it in the foreground. */
    public void forceForeground() {
        try {
            startService(new Intent(this, MyService.class));
            // A notification needs a channel from API 26; creating the channel again on a later
            // call does not add a second one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .build());
        } catch (Exception e) {
            if (LogE.isLog) LogE.e("wbb", "forceForeground: " + e);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
