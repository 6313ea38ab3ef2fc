/*
 * Robolectric tests that drive the app's call handling from the outside. Each test broadcasts
 * phone-state changes as the system would, then checks which activity the app started, the extras
 * and flags it carried, and what the screen shows. callState and ring are the shared ways in.
 * started takes the next started activity and asserts its class, so a test that expects nothing
 * checks that the queue is null instead. Before each test the call is reset to idle and the queue
 * emptied, so no test starts with a call in progress. Themes, preferences and saved lookups are
 * set through the app's own managers before a number rings.
 */
package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmezo.callscreen.callflash.activity.CallActivity;
import com.jalmezo.callscreen.callflash.activity.HangupActivity;
import com.jalmezo.callscreen.callflash.activity.LiveActivity;
import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.bean.PersonaliseContact;
import com.jalmezo.callscreen.callflash.module.selectcontacts.SelectContactsManager;
import com.jalmezo.callscreen.callflash.module.selectcontacts.SelectCallBack;
import com.jalmezo.callscreen.callflash.module.animationdb.DefalutAnimationManager;
import com.jalmezo.callscreen.callflash.module.search.SearchLocalDb;
import com.jalmezo.callscreen.callflash.service.MyBinder;
import com.jalmezo.callscreen.callflash.service.MyService;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.view.CustomVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The application's shadow records started activities and services, granted permissions,
     * toasts and popups for the assertions.
     */
    private final FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();

    @Before
    public void noCall() {
        // Ends any call a previous state left open. It is sent before the queue is cleared, so a
        // hang-up screen it starts is dropped as well.
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearNextStartedActivities();
    }

    /** The call state as the system broadcasts it. */
    private void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number leaves the extra out, which is the ringing broadcast without a number that
        // ringingWaitsForTheNumberWhenTheCallLogIsGranted sends.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Receivers run on the main looper, and idling it makes the broadcast handled before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CallActivity> ring(String number) {
        // Clearing first makes started() see the activity this ring starts, not one left over from
        // an earlier step.
        shadowOf(app).clearNextStartedActivities();
        callState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The call screen is built from the exact intent the app started, so its extras and flags
        // are the ones under test.
        return Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup();
    }

    private Intent started(Class<?> type) {
        // This takes and removes the next entry; if nothing was started it is null and the next
        // line throws NullPointerException instead of failing the assertion.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static HomeInfo theme(int type, String path) {
        HomeInfo theme = new HomeInfo();
        theme.setType(type);
        theme.setPath(path);
        return theme;
    }

    /** As SelectContactActivity does: the theme for this contact. */
    private static void assign(String number, HomeInfo theme) {
        PersonaliseContact contact = new PersonaliseContact();
        contact.setNumber(number);
        // Marked as selected before it is passed to addContactTheme.
        contact.isselect = true;
        // The callback's result is ignored and the test goes straight on, so it relies on the
        // theme being stored by the time the number rings.
        SelectContactsManager.addContactTheme(theme, Collections.singletonList(contact), new SelectCallBack() {
            @Override
            public void onSuccess(boolean ok) {
            }
        });
    }

    @Test
    public void contactsCallPlaysItsThemeAndItsEndShowsMissedCall() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // ContactThemeTest.Contacts answers contact queries for the contacts authority; the name
        // and photo asserted below come from it.
        Robolectric.setupContentProvider(ContactThemeTest.Contacts.class, ContactsContract.AUTHORITY);
        File video = new File(app.getFilesDir(), "neon.mp4");
        // An empty file is enough, because only the URI handed to the video view is checked, not
        // playback.
        new FileOutputStream(video).close();
        assign("555-0103", theme(5, video.getPath()));

        // The number rings without the dashes it was assigned with, so the theme and the contact
        // have to match across that formatting.
        callState(TelephonyManager.EXTRA_STATE_RINGING, "5550103");
        Intent intent = started(CallActivity.class);
        assertEquals("5550103", intent.getStringExtra("phone"));
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        CustomVideoView videoView = call.findViewById(R.id.call_video);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
        assertEquals("Anna", text(call, R.id.call_name));
        assertEquals("5550103", text(call, R.id.call_phone));
        assertTrue(((ImageView) call.findViewById(R.id.call_icon)).getDrawable() instanceof BitmapDrawable);

        // Going idle straight from ringing, with no off-hook in between, closes the call screen
        // and opens the hang-up screen as unAnswerHangup.
        callState(TelephonyManager.EXTRA_STATE_IDLE, "5550103");
        assertTrue(call.isFinishing());
        intent = started(HangupActivity.class);
        assertEquals("unAnswerHangup", intent.getStringExtra("hanguptype"));
        HangupActivity hangup = Robolectric.buildActivity(HangupActivity.class, intent).setup().get();
        assertTrue(text(hangup, R.id.hangup_time).startsWith("Missed call "));
        assertEquals("Anna", text(hangup, R.id.hangup_name));
        assertEquals("5550103", text(hangup, R.id.hangup_number));
    }

    @Test
    public void unknownNumberShowsTheServersAnswerThenFindsItLocally() throws Exception {
        // The server is stopped in finally as soon as the answer shows, so every later lookup in
        // this test has to come from local storage.
        StandInServer server = TestSupport.startServer();
        final CallActivity call;
        try {
            callState(TelephonyManager.EXTRA_STATE_RINGING, "202-555-0143");
            call = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup().get();
            // The lookup finishes after setup returns; waitFor keeps checking until the name
            // appears.
            TestSupport.waitFor(() -> "Spam Risk".equals(text(call, R.id.call_name)));
        } finally {
            server.stop();
        }
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_spam_ll).getVisibility());
        assertEquals("Spam Risk", text(call, R.id.call_spam));
        // The call screen writes "People" with a capital letter and the hang-up screen below
        // writes "people"; both are asserted exactly.
        assertEquals("12 People reported", text(call, R.id.call_spam_count));
        assertEquals("Washington, DC", text(call, R.id.call_location));
        // the bundled theme plays: nothing assigned, no default
        assertEquals("android.resource://" + app.getPackageName() + "/raw/loveing",
                shadowOf((CustomVideoView) call.findViewById(R.id.call_video)).getVideoURIString());

        // server down: the hang-up screen and the next call find it in the local store
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // With the server already stopped, these values can only come from what the lookup during
        // the ring saved.
        HangupActivity hangup = Robolectric.buildActivity(HangupActivity.class, started(HangupActivity.class)).setup().get();
        assertEquals("Spam Risk", text(hangup, R.id.hangup_name));
        assertEquals("202-555-0143", text(hangup, R.id.hangup_number));
        assertEquals(View.VISIBLE, hangup.findViewById(R.id.hangup_spam_ll).getVisibility());
        assertEquals("12 people reported", text(hangup, R.id.hangup_spam_count));
        assertEquals("Washington, DC", text(hangup, R.id.hangup_location));
        // A second ring of the same number has to show the saved name without any server.
        assertEquals("Spam Risk", text(ring("202-555-0143").get(), R.id.call_name));
    }

    /** The system ends the call that the app asks it to end (Robolectric's TelecomManager ends none). */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            // Returning true makes the request to end the call succeed, so the decline path runs.
            return true;
        }
    }

    /** Each call's screen starts afresh in its own task, in place of the last call's. */
    private static void assertFresh(Intent intent) {
        // Both flags must be set: NEW_TASK so the screen can start from a non-activity context,
        // and CLEAR_TASK to drop the previous call's screen.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask ignores any other flags the app adds.
        assertEquals(fresh, intent.getFlags() & fresh);
    }

    @Test
    @Config(shadows = EndingTelecom.class)
    public void endOfCallTellsDeclinedFromEndedAndClosedFromDeclined() {
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // 0: answered elsewhere (headset, watch); the last decline is refused (no permission): it rings on
        int[] ways = {R.id.end_call_click, R.id.accept_call_click, R.id.iv_close, 0, R.id.end_call_click};
        // The two arrays are read as pairs. End gives initiativeHangup, accept gives outHangup,
        // close gives unAnswerHangup, answering elsewhere gives outHangup, and a refused decline
        // gives unAnswerHangup.
        String[] types = {"initiativeHangup", "outHangup", "unAnswerHangup", "outHangup", "unAnswerHangup"};
        for (int i = 0; i < ways.length; i++) {
            CallActivity call = ring("4155550123").get();
            assertFresh(call.getIntent());
            // The permission is taken away after the screen is up and before the click, so only
            // the request to end the call is affected.
            if (i == 4) shadowOf(app).denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
            if (ways[i] != 0) call.findViewById(ways[i]).performClick();
            // A call counts as answered only through the off-hook broadcast; the end and close
            // buttons are followed by no off-hook.
            if (ways[i] == R.id.accept_call_click || ways[i] == 0) callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            assertTrue(call.isFinishing());
            // The hang-up screen starts only on idle, after the call screen has already finished.
            callState(TelephonyManager.EXTRA_STATE_IDLE, null);
            Intent intent = started(HangupActivity.class);
            assertFresh(intent);
            assertEquals(types[i], intent.getStringExtra("hanguptype"));
            assertEquals("4155550123", ((CallLogBean) intent.getParcelableExtra("Hangup")).getNumber());
        }
        // An empty CallLogBean tests the fallbacks: initiativeHangup gives the Declined heading
        // and a missing name shows Unknown.
        HangupActivity hangup = Robolectric.buildActivity(HangupActivity.class,
                new Intent().putExtra("hanguptype", "initiativeHangup").putExtra("Hangup", new CallLogBean())).setup().get();
        assertTrue(text(hangup, R.id.hangup_time).startsWith("Declined call "));
        assertEquals("Unknown", text(hangup, R.id.hangup_name));
    }

    @Test
    public void backKeepsTheCallScreen() {
        CallActivity call = ring("4155550123").get();
        // Both halves of the press are sent because the platform handles back when the key is
        // released.
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(call.isFinishing());
    }

    @Test
    public void settingsOffOpenNothing() {
        // With the hang-up screen off, the call screen still closes on idle, but nothing else
        // opens.
        AppPreferences.setOpenHangupDialog(false);
        CallActivity call = ring("4155550123").get();
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(call.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the call screen off, neither ringing nor idle starts anything, even though the
        // hang-up screen is switched back on.
        AppPreferences.setCallScreen(false);
        AppPreferences.setOpenHangupDialog(true);
        callState(TelephonyManager.EXTRA_STATE_RINGING, "4155550123");
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callerIdOffLooksNothingUp() {
        CallLogBean known = new CallLogBean();
        known.setNumber("4155550123");
        known.setSearch_name("Bay Dental Clinic");
        // The number is saved locally and contacts access is granted, so only the caller-ID
        // setting can keep the saved name off the screen.
        SearchLocalDb.save(known);
        AppPreferences.setOpenCallId(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        CallActivity call = ring("4155550123").get();
        assertFalse("Bay Dental Clinic".equals(text(call, R.id.call_name)));
    }

    @Test
    public void ringingWaitsForTheNumberWhenTheCallLogIsGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // With call-log access, a ringing broadcast without a number must start nothing and wait
        // for the one that carries it.
        callState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        callState(TelephonyManager.EXTRA_STATE_RINGING, "4155550123");
        assertEquals("4155550123", started(CallActivity.class).getStringExtra("phone"));
        // Another ringing broadcast during the same call must not start a second screen.
        callState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearNextStartedActivities();
        // a hidden number
        callState(TelephonyManager.EXTRA_STATE_RINGING, null);
        // ring clears the queue itself; after a numberless ring, an empty number is a hidden
        // caller and is shown as Unknown number.
        CallActivity call = ring("").get();
        assertEquals("Unknown number", text(call, R.id.call_name));
    }

    @Test
    public void otherNumbersPlayTheDefaultTheme() {
        // A theme assigned to another number must not apply; the default added on the next line
        // must.
        assign("4155550123", theme(3, "/none.mp4"));
        DefalutAnimationManager.addDefalutAnimatonInfo(theme(2, "/sunset.gif"), null);
        CallActivity call = ring("2125550199").get();
        // The chosen theme reaches the call screen as the serializable extra "data".
        assertEquals("/sunset.gif", ((HomeInfo) call.getIntent().getSerializableExtra("data")).getPath());
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_image).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.call_video).getVisibility());
    }

    @Test
    public void hangupScreenCallsBackTextsOpensTheAppAndTurnsItselfOff() {
        int[] buttons = {R.id.hangup_call, R.id.hangup_sms, R.id.hangup_color};
        // Dial and SMS intents carry a URI and opening the app carries a component, so the
        // comparison below uses whichever one is present.
        String[] opens = {"tel:4155550123", "smsto:4155550123", MainActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            // A new screen is built on each pass because each button finishes the screen it is on.
            HangupActivity hangup = hangupScreen("4155550123");
            hangup.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(hangup).getNextStartedActivity();
            assertEquals(opens[i], next.getData() != null ? next.getData().toString() : next.getComponent().getClassName());
            assertTrue(hangup.isFinishing());
        }
        // An empty number cannot be texted: a toast shows and no activity starts.
        HangupActivity hangup = hangupScreen("");
        hangup.findViewById(R.id.hangup_sms).performClick();
        assertEquals("Unknown number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hangup).getNextStartedActivity());

        hangup.findViewById(R.id.hangup_more).performClick();
        // The more button opens a popup; its close item switches the hang-up screen off in the
        // preferences and finishes it.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popu_hangup_close).performClick();
        assertTrue(hangup.isFinishing());
        assertFalse(AppPreferences.isOpenHangupDialog());
    }

    private static HangupActivity hangupScreen(String number) {
        CallLogBean bean = new CallLogBean();
        bean.setNumber(number);
        return Robolectric.buildActivity(HangupActivity.class,
                new Intent().putExtra("hanguptype", "outHangup").putExtra("Hangup", bean)).setup().get();
    }

    @Test
    public void flashBlinksWhileItRingsWhenOnAndAllowedAndStopsOnEveryWayOut() throws Exception {
        // For the flash, the feature flag is set and camera 0 reports a flash unit, with the torch
        // starting off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", chars);
        camera.setTorchMode("0", false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The LED flash preference is still off at this point, so ringing must not blink.
        ring("4155550123");
        assertFalse(blinks(camera)); // flash off
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        AppPreferences.setLEDFlash(true);
        // The flash is now on, but the permission is denied, so it still must not blink.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ring("4155550123");
        assertFalse(blinks(camera)); // no camera permission
        callState(TelephonyManager.EXTRA_STATE_IDLE, null);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 stands for the caller hanging up: idle with no click.
        for (int way : new int[]{R.id.accept_call_click, R.id.end_call_click, R.id.iv_close, 0}) {
            ActivityController<CallActivity> call = ring("4155550123");
            assertTrue(blinks(camera));
            if (way != 0) call.get().findViewById(way).performClick();
            else callState(TelephonyManager.EXTRA_STATE_IDLE, null);
            assertTrue(call.get().isFinishing());
            // For close and remote hang-up, the activity is taken through pause, stop and destroy
            // before the checks, which accept and decline are run without.
            if (way == R.id.iv_close || way == 0) call.pause().stop().destroy();
            assertFalse(blinks(camera));
            // The torch must end up off, not just stop switching.
            assertFalse(shadowOf(camera).getTorchMode("0"));
            callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        }
    }

    /** Whether the torch goes both on and off in 1.2 s. */
    private static boolean blinks(CameraManager camera) {
        boolean on = false, off = false;
        // Samples the torch four times, 300 ms of virtual time apart, and records whether it was
        // ever on and ever off.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            boolean torch = shadowOf(camera).getTorchMode("0");
            on |= torch;
            off |= !torch;
        }
        return on && off;
    }

    @Test
    public void serviceStaysInTheForegroundAndScreenOffStartsLiveActivity() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // as MainActivity does: bind, forceForeground(), unbind
        ((MyBinder) service.onBind(new Intent(app, MyService.class))).getService().forceForeground();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        // Two rounds, each leaving LiveActivity a different way: the screen turning on, or a
        // touch.
        for (String leave : new String[]{"screen on", "touch"}) {
            // Turning the screen off while the service runs opens LiveActivity.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            LiveActivity live = Robolectric.buildActivity(LiveActivity.class, started(LiveActivity.class)).setup().get();
            assertFalse(live.isFinishing());
            if (leave.equals("touch")) {
                // The obtain arguments are down time, event time, action, x, y and meta state, so
                // this is a press at (1, 1).
                live.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            } else {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(live.isFinishing());
        }
    }
}
