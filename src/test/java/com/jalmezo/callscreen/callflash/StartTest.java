/*
 * Launches StartActivity the way the launcher does and checks both of its paths. A first run shows
 * the start button and privacy text and hands off to PermissionActivity. A run with a stored
 * version skips straight to MainActivity after a one-second delay. The first-use day value in
 * AppPreferences is set on a first run and left alone if already present. Back on the first screen
 * also leads to PermissionActivity.
 */
package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;


import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.activity.PermissionActivity;
import com.jalmezo.callscreen.callflash.activity.StartActivity;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The app as the launcher starts it. */
    static StartActivity launch() {
        FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();
        // Resolves the launch intent from the manifest and asserts it targets StartActivity, so
        // the launcher entry itself is under test.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunShowsStartAndPrivacyAndStartOpensPermissions() {
        StartActivity start = launch();
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_start).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_privacy_policy).getVisibility());
        // A first run records a positive first-use value.
        assertTrue(AppPreferences.getLastDays() > 0);

        start.findViewById(R.id.start_start).performClick();
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void laterRunOpensMainAfterOneSecond() {
        // A stored version marks this as a later run, which hides the start button.
        AppPreferences.setNewVersion("1.0");
        StartActivity start = launch();
        assertEquals(View.GONE, start.findViewById(R.id.start_start).getVisibility());

        // Nothing has started after 900 ms, but MainActivity has after 1100 ms, so the delay falls
        // between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void privacyLinkOpensPolicyBackOpensPermissionsFirstUseKept() {
        AppPreferences.setLastDays(5L);
        StartActivity start = launch();
        // A value that was already stored is kept, not overwritten.
        assertEquals(5L, AppPreferences.getLastDays());

        TextView privacy = start.findViewById(R.id.start_privacy_policy);
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        // Clicks the first URLSpan directly, as a tap on the link in the privacy text would.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), URLSpan.class);
        links[0].onClick(privacy);
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/privacy", page.getDataString());

        // Back is consumed here too and opens PermissionActivity, not MainActivity.
        assertTrue(PermissionTest.back(start));
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
