/*
 * Drives PermissionActivity under Robolectric through its three rows: the phone runtime
 * permissions, the overlay setting, and the call-screening role. The shared static helpers grant
 * permissions or the role on the shadowed application, answer the role request, and read a row's
 * state. PermissionTest.back is also used by StartTest. Every path ends the same way: MainActivity
 * starts with isUserFirst set, "1.0" is stored as the last version, and the screen finishes.
 * Grants made before setup make the rows show as done on first display; grants made later go
 * through the activity's own callbacks.
 */
package com.jalmezo.callscreen.callflash;

import static android.Manifest.permission.*;
import static com.jalmezo.callscreen.callflash.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.activity.PermissionActivity;
import com.jalmezo.callscreen.callflash.activity.TipActivity;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Holds the five permissions the phone row asks for. grantPhone grants exactly these, and the
     * first test reports them back as the request result.
     */
    static final String[] PHONE = {READ_PHONE_STATE, READ_CONTACTS, CALL_PHONE, READ_CALL_LOG, ANSWER_PHONE_CALLS};
    /**
     * Each pair is a row's button id and its done-mark id, for the phone, phone_window and
     * phone_not rows in that order.
     */
    private static final int[][] ROWS = {{permission_phone_click, permission_phone_finished},
            {permission_phone_window_click, permission_phone_window_finished}, {permission_phone_not_click, permission_phone_not_finished}};

    /** A row shows its done mark instead of its button. */
    static boolean done(View root, int button, int mark) {
        // Both conditions must hold, so a row whose button is hidden but whose mark is not yet
        // visible still counts as not done.
        return root.findViewById(button).getVisibility() == View.GONE && root.findViewById(mark).getVisibility() == View.VISIBLE;
    }

    static void grantPhone() {
        // The grant lands on the shadow application, so permission checks made through the app
        // context report these as granted from now on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
    }

    static void holdRole() {
        // Makes ROLE_CALL_SCREENING count as held for any later RoleManager query in this test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager.class))
                .addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    }

    static boolean back(Activity a) {
        // Sends a back key-down straight to onKeyDown and returns whether the activity consumed
        // it; callers assert true.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static Intent roleAnswer(Activity a, int result) {
        // Takes the role request the activity started for a result, removing it from the shadow's
        // queue.
        Intent role = shadowOf(a).getNextStartedActivityForResult().intent;
        // On RESULT_OK the role is made held before the result is delivered, so the activity's
        // result handler already sees it held.
        if (result == Activity.RESULT_OK) holdRole();
        shadowOf(a).receiveResult(role, result, null);
        return role;
    }

    static void assertOverlayPage(Activity a) {
        // getNextStartedActivity consumes the queued intent, so a later call only sees activities
        // started after this one.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
    }

    private static void assertOpensMain(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isUserFirst", false));
        assertEquals("1.0", AppPreferences.getLastVersion());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rowsGrantedHereCollapseAndAllHeldOpensMain() throws Exception {
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        for (int[] row : ROWS) assertFalse(done(root, row[0], row[1]));

        a.findViewById(permission_phone_click).performClick();
        // The request code comes from the shadow, so the result is delivered to the same request
        // the click made.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        grantPhone();
        // new int[PHONE.length] is all zeros, which equals PERMISSION_GRANTED, so all five
        // permissions are reported granted.
        a.onRequestPermissionsResult(code, PHONE, new int[PHONE.length]);
        assertTrue(done(root, permission_phone_click, permission_phone_finished));

        a.findViewById(permission_phone_not_click).performClick();
        roleAnswer(a, Activity.RESULT_OK);
        assertTrue(done(root, permission_phone_not_click, permission_phone_not_finished));
        // Only two of the three rows are done at this point, so the screen must still be open.
        assertFalse(a.isFinishing());

        // The overlay page gives no result: the screen polls until the grant appears.
        a.findViewById(permission_phone_window_click).performClick();
        assertOverlayPage(a);
        // Once the shadow reports overlays as allowed, the activity's polling sees the grant;
        // waitFor waits for the resulting finish.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.waitFor(a::isFinishing);
        assertOpensMain(a);
    }

    @Test
    public void rowsGrantedBeforeShowDoneAndBackOpensMain() {
        grantPhone();
        ShadowSettings.setCanDrawOverlays(true);
        holdRole();
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        for (int[] row : ROWS) assertTrue(done(root, row[0], row[1]));
        assertTrue(back(a));
        assertOpensMain(a);
    }

    @Test
    public void backRetriesOverlayThenCallIdOnceThenOpensMain() {
        grantPhone();
        ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity a = c.get();
        a.findViewById(permission_phone_window_click).performClick();
        assertOverlayPage(a);
        // Pausing and resuming acts out a return from the settings page with the overlay still
        // refused.
        c.pause().resume(); // back from the overlay page, still refused
        a.findViewById(permission_phone_not_click).performClick();
        // A cancelled answer leaves the role unheld, so both the overlay row and the phone_not row
        // are still open.
        Intent role = roleAnswer(a, Activity.RESULT_CANCELED);

        // The first back opens the overlay page again, and the second back requests the role again
        // with the same action. The third back stops retrying and opens MainActivity.
        assertTrue(back(a));
        assertOverlayPage(a);
        c.pause().resume();
        assertTrue(back(a));
        assertEquals(role.getAction(), shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertFalse(a.isFinishing());
        assertTrue(back(a));
        assertOpensMain(a);
    }

    @Test
    public void tipShowsTitleAndClosesOnTap() {
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        PermissionUtil.showTips(a);
        // Advances the main looper 500 ms so that showTips' start of TipActivity has run before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.tip_title), ((TextView) tip.findViewById(tv_title)).getText().toString());
        tip.findViewById(tip_view).performClick();
        assertTrue(tip.isFinishing());
    }
}
