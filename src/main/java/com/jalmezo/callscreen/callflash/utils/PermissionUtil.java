/*
 * Checks and requests the runtime and special permissions the call screen depends on. Runtime
 * permissions are checked one by one with ContextCompat and requested as a group through
 * XXPermissions, whose result is reduced to onGranted or onDenied. Special access (drawing over
 * other apps, the call-screening role from API 29, notification-listener access below it) is read
 * from the system and granted by opening the matching settings page, optionally followed by a tip
 * screen.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.activity.TipActivity;

import java.util.List;

/** Permission checks and requests used by the onboarding and settings. */
public class PermissionUtil {

    // The caller's number (READ_CALL_LOG) and answering or ending the call (ANSWER_PHONE_CALLS, API 26+).
    private static final String[] PHONE_PERMISSIONS = Build.VERSION.SDK_INT >= 26
            ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS}
            : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG};

    public interface PermissionCallBack {
        void onGranted();

        void onDenied();
    }

    /**
     * True only if every listed permission is granted; an empty list gives true.
     */
    private static boolean granted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The permissions asked for by requestMultiPermissionPhoneContacts. */
    public static boolean checkPhonePermission(Activity activity) {
        return granted(activity, PHONE_PERMISSIONS);
    }

    /**
     * Checks only phone state and CALL_PHONE, a subset of PHONE_PERMISSIONS.
     */
    public static boolean checkSelfPermissionPhone(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    public static boolean checkSelfPermissionContacts(Context context) {
        return granted(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkSelfPermissionCamera(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /** Everything the onboarding asks for. */
    public static boolean checkSelfPermission(Context context) {
        // From API 29 the screening role is required, below it notification-listener access; the
        // overlay check passes by itself below API 23.
        return granted(context, PHONE_PERMISSIONS) && isAllowOnOtherAppsTop()
                && (Build.VERSION.SDK_INT >= 29 ? isDefaultCallScreeningApp(context) : notificationListenerEnable());
    }

    public static boolean isAllowOnOtherAppsTop() {
        // Below API 23 overlay permission comes with the install, so only later versions ask
        // Settings.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(FlashApplication.getInstance());
    }

    public static boolean notificationListenerEnable() {
        FlashApplication app = FlashApplication.getInstance();
        // Looks for this package among the enabled listener packages, using the application
        // instance rather than a passed context.
        return NotificationManagerCompat.getEnabledListenerPackages(app).contains(app.getPackageName());
    }

    public static boolean isDefaultCallScreeningApp(Context context) {
        // The role exists only from API 29; earlier versions always report false.
        if (Build.VERSION.SDK_INT < 29) return false;
        RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    public static void openWindowPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) return;
        // The package uri opens this app's own overlay page rather than the list of all apps.
        start(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void gotoNotificationAccessSetting(Activity activity) {
        start(activity, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /** Shows the tip over the settings page opened just before. */
    public static void showTips(final Activity activity) {
        // Runs 500 ms later so the settings screen opened just before comes up first; a finished
        // or destroyed activity skips the tip.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                Intent intent = new Intent(activity, TipActivity.class);
                intent.putExtra("title", activity.getString(R.string.tip_title));
                start(activity, intent);
            }
        }, 500);
    }

    private static void start(Activity activity, Intent intent) {
        // A missing handler for the intent throws; the error is printed and nothing else happens.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the whole PHONE_PERMISSIONS set at once, the same set checkPhonePermission and
     * checkSelfPermission test.
     */
    public static void requestMultiPermissionPhoneContacts(Activity activity, PermissionCallBack callBack) {
        request(activity, callBack, PHONE_PERMISSIONS);
    }

    public static void requestContactsPermission(Activity activity, PermissionCallBack callBack) {
        request(activity, callBack, Manifest.permission.READ_CONTACTS);
    }

    public static void requestCameraPermission(Activity activity, PermissionCallBack callBack) {
        request(activity, callBack, Manifest.permission.CAMERA);
    }

    private static void request(Activity activity, final PermissionCallBack callBack, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // Only a full grant is passed on to the caller's onGranted.
                if (all && callBack != null) callBack.onGranted();
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // The never flag is dropped, so the caller cannot tell a permanent denial from an
                // ordinary one.
                if (callBack != null) callBack.onDenied();
            }
        });
    }
}
