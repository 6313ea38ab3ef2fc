package com.jalmezo.callscreen.callflash.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;
import com.jalmezo.callscreen.callflash.utils.Utils;

public class DialogUtils {

    /** Explains that notification access is needed; the positive button opens its settings page. */
    public static void showNotTipDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_not_tip_message)
                .setPositiveButton(R.string.dialog_not_tip_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.gotoNotificationAccessSetting(activity);
                        PermissionUtil.showTips(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Tells the user a new version exists; the positive button opens the app's store page. */
    public static AlertDialog showUpdateDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_update_title)
                .setMessage(R.string.dialog_update_message)
                .setPositiveButton(R.string.dialog_update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.showMarket(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
