/*
 * Tests MainActivity's tabs, its back-button permission dialog, its update check against version
 * data served from a folder, and each control of the settings tab. Before each test the server
 * property points at a port found free and then closed, and notifications are granted. launch
 * builds the activity and idles the main looper. settings first records an update check as done
 * and then opens the settings tab. drain waits for the app's thread pool before results are
 * asserted. Helpers such as assertStarted consume the next started intent, so asserts follow the
 * clicks in order.
 */
package com.jalmezo.callscreen.callflash;

import static com.jalmezo.callscreen.callflash.PermissionTest.back;
import static com.jalmezo.callscreen.callflash.PermissionTest.done;
import static com.jalmezo.callscreen.callflash.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.MyThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** MainActivity and its settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The application context, used for strings, drawables and system services in the asserts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The activity under test; launch, settings and pick replace it with the latest one built.
     */
    private MainActivity main;

    @Before
    public void serverDownNotificationsAllowed() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes when the block ends, so
        // nothing listens at the address set in callflash.server.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("callflash.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private MainActivity launch(Intent intent) {
        // With no intent given, MainActivity gets isUserFirst set to true.
        if (intent == null) intent = new Intent(app, MainActivity.class).putExtra("isUserFirst", true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** MainActivity on its settings tab, the update check done lately. */
    private MainActivity settings(Intent intent) {
        // Recording an update check as just done keeps launch from running another, so these tests
        // see no update toast or dialog from it.
        AppPreferences.setUpdateTime();
        click(launch(intent), main_setting);
        return main;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private boolean on(int switchId) {
        return ((Switch) main.findViewById(switchId)).isChecked();
    }

    /** Waits until the app's pool has run everything and its results are posted back. */
    private static void drain() throws Exception {
        // The cast requires fixedThreadPool to be a ThreadPoolExecutor; the pool counts as idle
        // when no task runs and its queue is empty.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) MyThreadPool.getInstance().fixedThreadPool;
        TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Server data whose latest version is the given one. */
    private static File data(File dir, String version) throws Exception {
        // A null dir creates a new temp folder; passing an existing one rewrites version.txt so a
        // later check sees the new version.
        if (dir == null) dir = Files.createTempDirectory("server").toFile();
        // version.txt holds the version on its first line, then a notes line.
        Files.write(new File(dir, "version.txt").toPath(), (version + "\nnotes\n").getBytes());
        return dir;
    }

    private void assertStarted(String data) {
        // Consumes the next started activity and compares its data URI.
        assertEquals(data, shadowOf(main).getNextStartedActivity().getDataString());
    }

    private void assertHome() {
        // Back ends by starting the home screen, seen as an intent with CATEGORY_HOME.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private void assertIcons(int theme, int setting) {
        // Drawables loaded from the same resource share one ConstantState, so assertSame shows
        // which icon each tab shows.
        assertSame(app.getDrawable(theme).getConstantState(), ((ImageView) main.findViewById(main_theme_list)).getDrawable().getConstantState());
        assertSame(app.getDrawable(setting).getConstantState(), ((ImageView) main.findViewById(main_setting)).getDrawable().getConstantState());
    }

    @Test
    public void tabsSwitchPagesAndIconsAndNoNetworkShowsToast() {
        // With no active network, launching shows the network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewPager pager = launch(null).findViewById(main_vp);
        assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        click(main, main_setting);
        // The settings tab is pager page 1 and the theme list is page 0; the icons of both tabs
        // swap between their select and unselect drawables.
        assertEquals(1, pager.getCurrentItem());
        assertIcons(R.drawable.ic_color_unselect_24dp, R.drawable.ic_settings_select_24dp);
        click(main, main_theme_list);
        assertEquals(0, pager.getCurrentItem());
        assertIcons(R.drawable.ic_color_select_24dp, R.drawable.ic_settings_unselect_24dp);
    }

    @Test
    public void backShowsPermissionDialogOnceWhileAPermissionIsMissing() {
        // With the phone permission, overlay permission and role held, back goes straight home and
        // no dialog is created.
        PermissionTest.grantPhone();
        ShadowSettings.setCanDrawOverlays(true);
        PermissionTest.holdRole();
        assertTrue(back(launch(null)));
        assertHome();
        assertNull(ShadowDialog.getLatestDialog());

        // Denying READ_CONTACTS alone is enough for back to show the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(back(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Closing the dialog sends the app home. A second back goes home again and creates no new
        // dialog, as assertSame shows.
        dialog.findViewById(dialog_permission_close).performClick();
        assertFalse(dialog.isShowing());
        assertHome();
        assertTrue(back(main));
        assertHome();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionDialogRowsCollapseWhenGrantedAndItClosesWhenBothAre() throws Exception {
        // Launching with nothing granted, back shows the dialog. The phone row starts the role
        // request, which is answered here with RESULT_OK.
        back(launch(null));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        dialog.findViewById(permission_phone_not_click).performClick();
        PermissionTest.roleAnswer(main, Activity.RESULT_OK);
        // The phone row turns done while the dialog stays open, because overlay permission is
        // still missing.
        assertTrue(done(root, permission_phone_not_click, permission_phone_not_finished));
        assertTrue(dialog.isShowing());

        // The window row opens the overlay settings page. Once overlays are allowed, the dialog
        // closes by itself, the test waits for that, and the row turns done too.
        dialog.findViewById(permission_phone_window_click).performClick();
        PermissionTest.assertOverlayPage(main);
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertTrue(done(root, permission_phone_window_click, permission_phone_window_finished));
    }

    @Test
    public void updateCheckNewerShowsDialogWhoseButtonOpensStore() throws Exception {
        // Server data reports 1.1, which the app treats as newer than itself.
        StandInServer server = TestSupport.startServer(data(null, "1.1"));
        try {
            launch(null);
            // After the pool drains, there is no toast and a check time is recorded. An update
            // dialog appears whose positive button opens the store page for this package.
            drain();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(AppPreferences.getLastUpdateTime() > 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertStarted("market://details?id=" + app.getPackageName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateCheckFailureRecordsNothingSameRecordsAndNextWaits12Hours() throws Exception {
        // No server is started, so the check fails and leaves the recorded time at 0.
        launch(null);
        drain();
        assertEquals(0, AppPreferences.getLastUpdateTime());
        File dir = data(null, "1.0");
        // Version 1.0 counts as current: the check succeeds and records its time without a dialog.
        StandInServer server = TestSupport.startServer(dir);
        try {
            launch(null);
            drain();
            assertTrue(AppPreferences.getLastUpdateTime() > 0);
            // Raising the version to 2.0 shows no dialog on the next launch, since a check was
            // recorded moments before.
            data(dir, "2.0");
            launch(null);
            drain();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingSwitchesStoreTheirSettingsAndCallScreenOffDimsItsRows() {
        // The hang-up dialog setting is turned off before launch; the call-screen and caller-id
        // switches start on.
        AppPreferences.setOpenHangupDialog(false);
        settings(null);
        View caller = main.findViewById(fragment_setting_caller_click);
        View hangup = main.findViewById(fragment_setting_dialog_click);
        assertTrue(on(fragment_setting_callshow_switch) && on(fragment_setting_caller_switch));
        assertFalse(on(fragment_setting_dialog_switch));
        // Each row click flips its switch and the matching AppPreferences value.
        click(main, fragment_setting_caller_click);
        assertFalse(on(fragment_setting_caller_switch) || AppPreferences.isOpenCallId());
        click(main, fragment_setting_dialog_click);
        assertTrue(on(fragment_setting_dialog_switch) && AppPreferences.isOpenHangupDialog());

        // Turning the call screen off makes the caller and hang-up rows unclickable and dims them
        // below half alpha. Turning it back on restores both to full alpha.
        click(main, fragment_setting_callshow_click);
        assertFalse(on(fragment_setting_callshow_switch) || AppPreferences.isOpenCallScreen());
        assertFalse(caller.isClickable() || hangup.isClickable());
        assertTrue(caller.getAlpha() < 0.5f && hangup.getAlpha() < 0.5f);
        click(main, fragment_setting_callshow_click);
        assertTrue(on(fragment_setting_callshow_switch) && AppPreferences.isOpenCallScreen());
        assertTrue(caller.isClickable() && hangup.isClickable());
        assertTrue(caller.getAlpha() == 1f && hangup.getAlpha() == 1f);
    }

    /** The user's answer to the camera request. */
    private void cameraAnswer(boolean grant) {
        // The request is answered as an activity result whose extras carry the asked permission
        // and 0 for granted or -1 for denied, the values of PERMISSION_GRANTED and
        // PERMISSION_DENIED. A grant is also set on the shadow so later permission checks agree.
        String[] camera = {Manifest.permission.CAMERA};
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", camera)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
    }

    @Test
    public void settingFlashAsksForCameraStaysOffWhenRefusedAndIsHiddenWithoutFlash() {
        // Without the camera-flash feature the flash row is hidden. settings builds a new
        // MainActivity after the feature is added, and that one shows the row.
        assertEquals(View.GONE, settings(null).findViewById(fragment_setting_flash_click).getVisibility());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertEquals(View.VISIBLE, settings(null).findViewById(fragment_setting_flash_click).getVisibility());
        assertFalse(on(fragment_setting_flash_switch));
        // A refused camera request leaves the switch and preference off. A granted one turns both
        // on, and a further click turns them off without asking.
        click(main, fragment_setting_flash_click);
        cameraAnswer(false);
        assertFalse(on(fragment_setting_flash_switch) || AppPreferences.isOpenLEDFlash());
        click(main, fragment_setting_flash_click);
        cameraAnswer(true);
        assertTrue(on(fragment_setting_flash_switch) && AppPreferences.isOpenLEDFlash());
        click(main, fragment_setting_flash_click);
        assertFalse(on(fragment_setting_flash_switch) || AppPreferences.isOpenLEDFlash());
    }

    @Test
    public void settingThemeImageRateFeedbackAndAutoDownload() throws Exception {
        HomeInfo theme = new HomeInfo();
        theme.setType(2);
        // A default theme with a drawable icon gives the settings tab an image to show, which
        // appears after a wait.
        theme.setIconid(R.drawable.ic_theme_loveing);
        DefalutAnimationManager.addDefalutAnimatonInfo(theme, null);
        final ImageView image = settings(null).findViewById(fragment_setting_image);
        TestSupport.waitFor(() -> image.getDrawable() != null);
        click(main, fragment_setting_rate_us);
        assertStarted("market://details?id=" + app.getPackageName());
        click(main, fragment_setting_feedback);
        // peek leaves the intent in place so that assertStarted can consume it and check its data.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).peekNextStartedActivity().getAction());
        assertStarted("mailto:feedback@example.com");

        TextView status = main.findViewById(tv_status);
        // Auto download starts as Wi-Fi only; each click toggles the preference and the status
        // text.
        assertEquals(app.getString(R.string.wifi_only), status.getText().toString());
        click(main, fl_auto_download_wifi);
        assertFalse(AppPreferences.isOnlyWifiAutoDownload());
        assertEquals(app.getString(R.string.always), status.getText().toString());
        click(main, fl_auto_download_wifi);
        assertTrue(AppPreferences.isOnlyWifiAutoDownload());
        assertEquals(app.getString(R.string.wifi_only), status.getText().toString());
    }

    @Test
    public void settingCheckUpdateShowsProgressThenCurrentToastOrUpdateDialog() throws Exception {
        File dir = data(null, "1.0");
        StandInServer server = TestSupport.startServer(dir);
        try {
            // With the server at 1.0, a check shows the progress view, hides it once the pool
            // drains, and toasts current without a dialog.
            View progress = settings(null).findViewById(main_progress);
            click(main, fragment_setting_check_update);
            assertEquals(View.VISIBLE, progress.getVisibility());
            drain();
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(app.getString(R.string.current), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            // At 1.1 the same button opens the update dialog, even though settings recorded a
            // recent check.
            data(dir, "1.1");
            click(main, fragment_setting_check_update);
            drain();
            assertEquals(View.GONE, progress.getVisibility());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    /** Picks a row of the language list; true when MainActivity restarts (then on the new one). */
    private boolean pick(int row) {
        // Clearing the started activities keeps an earlier intent from being taken for a restart.
        shadowOf(main).clearNextStartedActivities();
        click(main, fragment_setting_language);
        android.app.AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The language list has 14 rows.
        assertEquals(14, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(row);
        Intent restart = shadowOf(main).getNextStartedActivity();
        // A restart both starts a new MainActivity and finishes this one; without a restart,
        // neither happens.
        assertEquals(restart != null, main.isFinishing());
        if (restart == null) return false;
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // settings builds the restarted activity from the restart intent, so main now points to
        // it.
        settings(restart);
        return true;
    }

    @Test
    public void settingLanguageIsStoredAndRestartsMainSameChoiceDoesNothing() {
        settings(null);
        assertTrue(pick(9)); // Français
        // The choice is stored and applied to the new activity's locale; French keeps a
        // left-to-right layout.
        assertEquals("fr", AppPreferences.getSwitchLanguage(main));
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        // Picking the stored language again causes no restart.
        assertFalse(pick(9));
        assertTrue(pick(1)); // Arabic
        assertEquals("ar", AppPreferences.getSwitchLanguage(main));
        // Arabic turns the layout right-to-left, while the phone field keeps left-to-right text.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals(View.TEXT_DIRECTION_LTR, main.findViewById(fragment_setting_phone).getTextDirection()); // a number
        assertFalse(pick(1));
    }
}
