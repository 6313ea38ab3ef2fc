/*
 * Tests the home tab's theme list. It covers how bundled, user and server themes fill pages, and
 * how download and default marks come from the local databases. It also covers what tapping a tile
 * or its check mark starts. Each test builds MainActivity through openHome, which waits for the
 * first load, and then reads tiles through tile and tap. Each tap consumes one started intent, so
 * taps must match clicks. A server that is started and then stopped leaves the app without one.
 * Notification access is reset after every test.
 */
package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.activity.ResultsActivity;
import com.jalmezo.callscreen.callflash.bean.DownloadInfo;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.db.DbHelper;
import com.jalmezo.callscreen.callflash.module.animationdb.AnimationManager;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.download.DownloadDbManager;
import com.jalmezo.callscreen.callflash.service.NLService;
import com.jalmezo.callscreen.callflash.utils.LocalBroadcastActions;
import com.jalmezo.callscreen.callflash.utils.PermissionUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import standin.StandInServer;

/** The theme list of MainActivity's first tab (HomeFragment, HomeManager, HomeRecycleAdapter). */
@RunWith(RobolectricTestRunner.class)
public class HomeThemesTest {
    /**
     * A fresh folder for each test, holding a copy of the server data that a test may edit while
     * the server runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openHome; tap reads started intents from it.
     */
    private MainActivity main;

    /** Notification access as the system's setting lists it ("" = none). */
    private static void notificationAccess(String listeners) {
        // Writes the secure setting directly; a flattened component name grants notification
        // access to that listener.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", listeners);
    }

    @After // NotificationManagerCompat keeps the last list it read while the setting is unset: it reads none once
    public void notificationAccessOff() {
        // Clearing the setting and then reading it through PermissionUtil means the next test
        // starts without access, whatever this test set.
        notificationAccess("");
        assertFalse(PermissionUtil.notificationListenerEnable());
    }

    private RecyclerView openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until fragment_home_pg exists and is GONE; the list is read only after that, so
        // the first page is already in the adapter.
        TestSupport.waitFor(() -> main.findViewById(R.id.fragment_home_pg) != null
                && main.findViewById(R.id.fragment_home_pg).getVisibility() == View.GONE);
        return main.findViewById(R.id.fragment_home_rlv);
    }

    /** The view id of the tile at pos, brought into view. */
    private static View tile(RecyclerView list, int pos, int id) throws Exception {
        // Scrolling only requests a layout, so the holder for pos may not exist yet; the wait
        // covers that before the view is read.
        list.scrollToPosition(pos);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** Taps the tile: the HomeInfo it hands ResultsActivity. */
    private HomeInfo tap(RecyclerView list, int pos) throws Exception {
        // Each call consumes the next started activity, which must be ResultsActivity; the
        // returned HomeInfo carries the marks the adapter gave that tile.
        tile(list, pos, R.id.item_home_click).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), started.getComponent().getClassName());
        return (HomeInfo) started.getSerializableExtra("homeinfo");
    }

    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollBy(0, -300); // as a user would: up a little, then down to the end
        list.scrollBy(0, 100000);
        Thread.sleep(500); // time for a fetch that should not change the list
        TestSupport.waitFor(() -> true);
    }

    private static void downloaded(String dataId, String path) {
        // Records dataId as downloaded to path in the download database, which supplies the
        // downloaded mark and the path a tile hands on.
        DownloadInfo info = new DownloadInfo();
        info.setDataId(dataId);
        info.setPath(path);
        DownloadDbManager.addDownloadedData(info, null);
    }

    @Test
    public void listsBundledAndServerPagesWithMarksUntilAnEmptyPage() throws Exception {
        // The themes file is copied so the test can append to it while the server serves this
        // folder.
        File data = tmp.newFolder();
        File themes = new File(data, "themes.tsv");
        Files.copy(new File("stubs/server-data/themes.tsv").toPath(), themes.toPath());
        StandInServer server = TestSupport.startServer(data);
        try {
            // Ocean (102) is marked downloaded and Neon (101) made the default, so both marks must
            // show on page 1.
            downloaded("102", "/files/Ocean_102.mp4");
            HomeInfo neon = new HomeInfo();
            neon.setDataId("101");
            DefalutAnimationManager.addDefalutAnimatonInfo(neon, null);

            RecyclerView list = openHome();
            // With notification access off, the permission banner rl_per shows.
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_per).getVisibility());
            assertEquals(6, list.getAdapter().getItemCount()); // banner, Love, page 1
            // The first row has a view type of its own, apart from the tiles.
            assertEquals(1011, list.getAdapter().getItemViewType(0));
            // Love is bundled and so downloaded, but not selected because Neon is the default;
            // Neon is selected though not downloaded.
            HomeInfo love = tap(list, 1);
            assertTrue(love.isDownloaded() && !love.isIsselect());
            HomeInfo first = tap(list, 2);
            assertEquals("Neon", first.getName());
            assertTrue(first.isIsselect() && !first.isDownloaded());
            assertEquals("/files/Ocean_102.mp4", tap(list, 3).getPath());

            // Scrolling to the end fetches page 2, which adds two tiles for 8 in all; a second
            // scroll gets an empty page 3.
            scrollToEnd(list);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8); // page 2
            scrollToEnd(list); // page 3 is empty: the end
            String more = "107\tMore\t3\tneon.png\tneon.mp4\n"; // page 3 would now have one
            // Appending three rows makes page 3 non-empty on the server. The count staying at 8
            // shows that an empty page ends paging for good.
            Files.write(themes.toPath(), (more + more + more).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            scrollToEnd(list);
            assertEquals(8, list.getAdapter().getItemCount());

            server.stop(); // the refresh must not fetch again
            // Marking 106 downloaded and sending DATA_UPDATE_BROADCAST makes the list recompute
            // its marks from local data; the count stays 8 and the last tile now reads as
            // downloaded.
            downloaded("106", "/files/Aurora_106.mp4");
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
            TestSupport.waitFor(() -> true);
            assertEquals(8, list.getAdapter().getItemCount());
            assertTrue(tap(list, 7).isDownloaded());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkToastsAndShowsTheBundledTheme() throws Exception {
        // The server's address is left unreachable and the active network removed, so the first
        // load fails with the network toast.
        TestSupport.startServer().stop();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        // notification access on, the role not held: no banner, neither on top nor as the list's first row
        notificationAccess(new ComponentName(RuntimeEnvironment.getApplication(), NLService.class).flattenToString());
        RecyclerView list = openHome();
        assertEquals(main.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // With no banner, the list holds only the bundled Love tile, at position 0.
        assertEquals(View.GONE, main.findViewById(R.id.rl_per).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Love", tap(list, 0).getName());
    }

    @Test
    public void checkMarkOfADownloadedTileAppliesIt() throws Exception {
        StandInServer server = TestSupport.startServer();
        try {
            // Neon (101) is downloaded but no default is set, so the bundled tile at 1 is the
            // selected one.
            downloaded("101", "/files/Neon_101.mp4");
            RecyclerView list = openHome();
            assertTrue(tap(list, 1).isIsselect()); // no default yet: the bundled theme
            // The check mark of a downloaded tile makes it the default. The success toast shows,
            // Neon becomes selected and Love loses its mark. DefalutAnimationManager then reports
            // Neon as the default.
            tile(list, 2, R.id.item_home_check).performClick();
            TestSupport.waitFor(() -> true);
            assertEquals(main.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
            HomeInfo neon = tap(list, 2);
            assertTrue(neon.isIsselect());
            assertFalse(tap(list, 1).isIsselect());
            DefalutAnimationManager.isDefalutAnimaton(neon, (same, info) -> assertTrue(same));

            tile(list, 3, R.id.item_home_check).performClick(); // not downloaded: opens its preview
            // The started activity carries the tile's theme, here Ocean.
            assertEquals("Ocean", ((HomeInfo) shadowOf(main).getNextStartedActivity()
                    .getSerializableExtra("homeinfo")).getName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingAUserThemeRemovesItsEntryAndFileAndRefreshesHome() throws Exception {
        // A three-byte video in the app's external files folder, referenced by a type-5 row
        // inserted straight into T_ANIMATION.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "mine.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ContentValues row = new ContentValues(); // nothing in the app adds these yet
        row.put("type", 5);
        row.put("path", video.getPath());
        row.put("name", "Mine");
        DbHelper.get().getWritableDatabase().insert(DbHelper.T_ANIMATION, null, row);
        // With no server, home shows the banner, Love and the user theme.
        TestSupport.startServer().stop();
        RecyclerView list = openHome();
        assertEquals(3, list.getAdapter().getItemCount()); // banner, Love, Mine

        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class,
                new Intent(main, ResultsActivity.class).putExtra("homeinfo", tap(list, 2))).setup().get();
        // ResultsActivity shows a delete button for this theme. Deleting finishes the screen,
        // removes the file and the database row, and the open home list drops to two rows.
        assertEquals(View.VISIBLE, results.findViewById(R.id.results_delete).getVisibility());
        results.findViewById(R.id.results_delete).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(results.isFinishing());
        assertFalse(video.exists());
        assertTrue(AnimationManager.getAll().isEmpty());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
