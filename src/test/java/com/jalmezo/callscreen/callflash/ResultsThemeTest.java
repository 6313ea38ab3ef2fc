/*
 * Exercises ResultsActivity with a theme fetched from a local HTTP server and with the app's
 * built-in animation resources. A server theme comes through HomeManager and is passed in as the
 * "homeinfo" extra. It is then downloaded by FileDownloader into the external files dir, recorded
 * in DownloadDbManager under its data id "101", and applied. A counter on DATA_UPDATE_BROADCAST
 * shows one local broadcast for the download and one for the apply. Network state is set on the
 * shadow ConnectivityManager, and FileDownloader's service is bound by hand. Other tests cover
 * applying with the role already held, the mobile-data prompt, the offline toast, the report
 * popup, the touch-toggled bar and closing.
 */
package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalmezo.callscreen.callflash.activity.ResultsActivity;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.HomeManager;
import com.jalmezo.callscreen.callflash.module.animationresource.AnimationResourceManager;
import com.jalmezo.callscreen.callflash.module.download.DownloadDbManager;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

/** ResultsActivity: preview, download through FileDownloader, apply, report, back, bars. */
@RunWith(RobolectricTestRunner.class)
public class ResultsThemeTest {
    /**
     * Gives each test a fresh folder for the server's data directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the host: FileDownloader binds its own service, which Robolectric doesn't create on bindService. */
    private void hostDownloader() {
        // Reports 1000 total, free and available blocks on the download directory.
        ShadowStatFs.registerStats(app.getExternalFilesDir(""), 1000, 1000, 1000); // free space for the file
        if (FileDownloader.getImpl().isServiceConnected()) return; // still bound from an earlier test of this JVM
        // The service is created through Robolectric and its binder registered for that component
        // name, so FileDownloader's bindService call connects to it.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    private void network(int type) {
        // A negative type clears the active network, which reads as offline. Any other value
        // installs a connected network of that ConnectivityManager type, e.g. network(-1) offline
        // or network(TYPE_MOBILE) on mobile data.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The first theme of the server's first page, as HomeManager hands it to the home list. */
    private static HomeInfo serverTheme() throws Exception {
        ArrayList<HomeInfo> page = new ArrayList<>();
        // Asks for page 1; only success fills the list, and httpListResult is ignored.
        HomeManager.loadHomeData(1, false, new HomeManager.CallBack() {
            public void httpListResult(ArrayList<HomeInfo> list) { }

            public void success(ArrayList<HomeInfo> list, boolean more) {
                page.addAll(list);
            }
        });
        // Waits until the callback has delivered at least one theme, then returns the first.
        TestSupport.waitFor(() -> !page.isEmpty());
        return page.get(0);
    }

    private ResultsActivity open(HomeInfo info) {
        // The theme reaches the activity only through the "homeinfo" extra.
        return Robolectric.buildActivity(ResultsActivity.class,
                new Intent(app, ResultsActivity.class).putExtra("homeinfo", info)).setup().get();
    }

    /** Runs the main looper and its clock (the downloader posts its messages with delays) until stored. */
    private static void waitForDownload(String dataId) throws Exception {
        // Runs up to 500 rounds, each advancing looper time 20 ms and sleeping 10 ms of real time,
        // about 5 s of wall clock in total. This gives the downloader's worker threads real time
        // while its delayed main-looper messages get simulated time. The loop stops as soon as a
        // path is recorded.
        for (int i = 0; i < 500 && DownloadDbManager.getDownloadedPath(dataId) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(DownloadDbManager.getDownloadedPath(dataId) != null);
    }

    private static String text(ResultsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsThemeFromServerThenAppliesItAndReopensAsCurrent() throws Exception {
        File data = tmp.newFolder();
        // The server is started on this folder, so the theme list is copied in from the
        // repository's stubs.
        Files.copy(new File("stubs/server-data/themes.tsv").toPath(), new File(data, "themes.tsv").toPath());
        byte[] video = new byte[1 << 20]; // big enough for progress steps
        // A fixed seed gives the same bytes on every run, and the byte-for-byte compare below
        // checks the whole file.
        new java.util.Random(1).nextBytes(video);
        new File(data, "files").mkdir();
        Files.write(new File(data, "files/neon.mp4").toPath(), video);
        StandInServer server = TestSupport.startServer(data);
        try {
            // Wi-Fi lets the download start without the mobile-data prompt.
            network(ConnectivityManager.TYPE_WIFI);
            hostDownloader();
            // A one-element array lets the anonymous receiver count broadcasts.
            int[] updates = new int[1];
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    updates[0]++;
                }
            }, new IntentFilter(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
            HomeInfo neon = serverTheme();

            ResultsActivity results = open(neon);
            // Before the file exists the activity shows the preview image and keeps the button bar
            // hidden.
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_image).getVisibility()); // preview
            assertEquals(View.GONE, results.findViewById(R.id.results_bt_bg).getVisibility());
            waitForDownload("101");
            File file = new File(DownloadDbManager.getDownloadedPath("101"));
            // The file is stored directly in the external files dir, not in a subfolder.
            assertEquals(app.getExternalFilesDir(""), file.getParentFile());
            assertArrayEquals(video, Files.readAllBytes(file.toPath()));
            // Accepts progress text such as "7%", "42%" or "100%".
            assertTrue(text(results, R.id.results_progressBar_text).matches("\\d{1,3}%"));
            // The download alone has sent exactly one update broadcast.
            assertEquals(1, updates[0]);
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_video).getVisibility());
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_bt_bg).getVisibility());

            results.findViewById(R.id.results_apply).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(results.getString(R.string.CURRENT_THEME), text(results, R.id.results_apply_text));
            assertEquals(2, updates[0]);
            // Without the call-screening role held, applying also starts the role request.
            Intent role = shadowOf(results).getNextStartedActivityForResult().intent;
            assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.getAction());

            // Marks the theme as downloaded with its stored path, so the second screen opens it as
            // a local file.
            neon.setDownloaded(true);
            neon.setPath(file.getPath());
            ResultsActivity again = open(neon);
            assertEquals(results.getString(R.string.CURRENT_THEME), text(again, R.id.results_apply_text));
            again.findViewById(R.id.results_apply).performClick(); // already current: nothing to do
            shadowOf(Looper.getMainLooper()).idle();
            // A theme that is already current starts no role request and sends no further
            // broadcast.
            assertNull(shadowOf(again).getNextStartedActivityForResult());
            assertEquals(2, updates[0]);
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running into
            // the next test.
            server.stop();
        }
    }

    @Test
    public void applyWithTheRoleHeldShowsTheInterstitialAndAsksForReviewOnce() {
        // The role is held before the screen opens, so applying needs no role request.
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        // Uses the first built-in animation, which needs no download, so the video view shows at
        // once.
        ResultsActivity results = open(AnimationResourceManager.getAnimationResources().get(0));
        assertEquals(View.VISIBLE, results.findViewById(R.id.results_video).getVisibility());
        results.findViewById(R.id.results_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(results).getNextStartedActivityForResult());
        // Looks for a log line starting "show ad" under the InterstitialAd tag.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.startsWith("show ad")));
        assertFalse(AppPreferences.getShowRate()); // the review flow was asked for, once ever
    }

    @Test
    public void downloadAsksFirstOnMobileDataAndToastsWithoutNetwork() throws Exception {
        // Started with no data folder, yet it still serves a theme with data id "101", which is
        // waited for below.
        StandInServer server = TestSupport.startServer();
        try {
            hostDownloader();
            HomeInfo neon = serverTheme();
            neon.setType(2); // an animated image: shown in the image view once downloaded
            // With no active network, opening the screen toasts and shows no progress.
            network(-1);
            ResultsActivity offline = open(neon);
            assertEquals(offline.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, offline.findViewById(R.id.results_progressBar_text).getVisibility());

            network(ConnectivityManager.TYPE_MOBILE); // "wifi only" is on by default
            ResultsActivity results = open(neon);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Declining the prompt leaves the download unstarted, so the progress text stays
            // hidden.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, results.findViewById(R.id.results_progressBar_text).getVisibility());

            results.findViewById(R.id.results_download_click).performClick();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The neutral button both starts the download and clears the Wi-Fi-only preference
            // checked next.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // always allow
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppPreferences.isOnlyWifiAutoDownload());
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_progressBar_text).getVisibility());
            waitForDownload("101");
            // A type-2 theme is shown in the image view and the video view stays hidden.
            assertEquals(View.VISIBLE, results.findViewById(R.id.results_image).getVisibility());
            assertEquals(View.GONE, results.findViewById(R.id.results_video).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void reportBackAndTapsOnTheScreen() {
        ResultsActivity results = open(AnimationResourceManager.getAnimationResources().get(0));
        results.findViewById(R.id.iv_more).performClick();
        // The report button lives in the popup opened by the more icon, so it is found through the
        // latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fl_btn).performClick();
        assertEquals(results.getString(R.string.report_callscreen_ok), ShadowToast.getTextOfLatestToast());

        View bar = results.findViewById(R.id.results_bt_fl);
        // The same touch-down at (10, 200) is dispatched twice, and each tap toggles the bottom
        // bar.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 200, 0);
        results.dispatchTouchEvent(down);
        // 400 ms of looper time lets the hide animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(bar.getTranslationY() > 0); // hidden
        results.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0f, bar.getTranslationY(), 0.01f);

        results.findViewById(R.id.results_black).performClick();
        assertTrue(results.isFinishing());
        // A second screen checks that a back key through dispatchKeyEvent closes it too.
        ResultsActivity other = open(AnimationResourceManager.getAnimationResources().get(0));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }
}
