// Stand-in for XXPermissions (com.hjq.permissions, library not available); written from its callers.
// Asks for runtime permissions through the activity's ActivityResultRegistry.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... p) {
        for (String s : p) {
            if (s != null && !permissions.contains(s)) {
                permissions.add(s);
            }
        }
        return this;
    }

    public void request(final OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("no permission to request");
        }
        boolean allGranted = true;
        for (String p : permissions) {
            allGranted &= isGranted(p);
        }
        if (allGranted) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (!(activity instanceof ComponentActivity)) {
            throw new IllegalArgumentException("XXPermissions needs an androidx ComponentActivity");
        }
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "XXPermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        holder[0].unregister();
                        List<String> granted = new ArrayList<>();
                        List<String> denied = new ArrayList<>();
                        boolean never = false;
                        for (String p : permissions) {
                            Boolean ok = result == null ? null : result.get(p);
                            if (ok != null ? ok : isGranted(p)) {
                                granted.add(p);
                            } else {
                                denied.add(p);
                                never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                            }
                        }
                        if (!granted.isEmpty()) {
                            callback.onGranted(Collections.unmodifiableList(granted), denied.isEmpty());
                        }
                        if (!denied.isEmpty()) {
                            callback.onDenied(Collections.unmodifiableList(denied), never);
                        }
                    }
                });
        holder[0] = launcher;
        launcher.launch(permissions.toArray(new String[0]));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
