/*
 * Robolectric tests of call mode. A call the page starts through the bridge sets communication
 * audio and runs CallService in the foreground, and the ongoing notification's hang-up or an
 * END_CALL broadcast ends it. The second test destroys the Activity mid-call so CallHelper parks
 * the WebView and bridge. A new MainActivity then takes them over, they are parked again, and the
 * call is ended while parked. CallHelper's statics outlive each test, so they are cleared
 * afterwards.
 */
package com.app.desawarbazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.webkit.WebView;

import app.ui.CallHelper;
import app.ui.JsBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallModeTest {
    static final String HOME = "https://sampleapp.example/";
    /**
     * The script CallHelper.endCall runs on the WebView. The first test expects the same script
     * when the call ends under a live Activity.
     */
    static final String END_JS = "window.dispatchEvent(new Event('desawar:endcall'))";
    final Application app = RuntimeEnvironment.getApplication();
    final AudioManager am = app.getSystemService(AudioManager.class);

    /**
     * Builds a MainActivity and drives page start and commit for a chat URL on the test host. It
     * then idles the main looper so posted work has run before the test acts.
     */
    static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, "https://sampleapp.example/chat", null);
        shadowOf(a.webView).getWebViewClient().onPageCommitVisible(a.webView, "https://sampleapp.example/chat");
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    void assertServiceStopped() {
        // Takes the next stopped-service intent and checks that it targets CallService.
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Resets the static state these tests change, so one test's parked call cannot be taken over
     * by the next.
     */
    @After
    public void clearParkedCall() {
        CallHelper.activity = null;
        CallHelper.webView = null;
        CallHelper.callActive = false;
    }

    @Test
    public void callFromPageRunsCallServiceUntilItsHangUp() throws Exception {
        MainActivity a = open().get();
        a.jsBridge.onCallStarted();
        assertTrue(a.callMode);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is fed to a real CallService so its foreground notification can be
        // checked for id 4201, the call-active channel, the ongoing call style and the ongoing
        // flag.
        CallService service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(4201, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("desawar_call_active", n.getChannelId());
        assertEquals(Notification.CallStyle.CALL_TYPE_ONGOING, n.extras.getInt(Notification.EXTRA_CALL_TYPE));
        assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        // The notification's hang-up sends END_CALL.
        n.extras.getParcelable(Notification.EXTRA_HANG_UP_INTENT, PendingIntent.class).send();
        // endCall may post its work to the main thread, and idling runs that work before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.callMode);
        assertFalse(CallHelper.callActive);
        assertEquals(END_JS, shadowOf(a.webView).getLastEvaluatedJavascript());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertServiceStopped();
    }

    @Test
    public void liveCallIsParkedTakenOverAndEndedWhileParked() {
        ActivityController<MainActivity> first = open();
        first.get().jsBridge.onCallStarted();
        WebView view = first.get().webView;
        JsBridge bridge = first.get().jsBridge;
        // Destroying the Activity mid-call parks the WebView in CallHelper and detaches the bridge
        // from the Activity.
        first.pause().stop().destroy();
        assertSame(view, CallHelper.webView);
        assertNull(bridge.activity);
        // The page still reaches the speaker while parked.
        bridge.setSpeakerOn(true);
        assertTrue(am.isSpeakerphoneOn());

        // A fresh Activity adopts the parked WebView and bridge, comes up in call mode and empties
        // the parked slot.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity b = second.get();
        assertSame(view, b.webView);
        assertSame(b, bridge.activity);
        assertTrue(b.callMode);
        assertNull(CallHelper.webView);

        // Destroying the second Activity parks the same WebView again.
        second.pause().stop().destroy();
        assertSame(view, CallHelper.webView);
        // An END_CALL broadcast limited to this app's package ends the parked call, and idling
        // runs whatever endCall posts.
        app.sendBroadcast(new Intent("com.app.desawarbazar.END_CALL").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CallHelper.callActive);
        assertEquals(END_JS, shadowOf(view).getLastEvaluatedJavascript());
        assertServiceStopped();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        // The speaker turned on while parked is turned off again by endCall.
        assertFalse(am.isSpeakerphoneOn());
        // The ended call is not taken over again.
        MainActivity c = Robolectric.buildActivity(MainActivity.class).setup().get();
        // endCall cleared the parked fields, so this Activity gets its own WebView and starts
        // outside call mode.
        assertNotSame(view, c.webView);
        assertFalse(c.callMode);
    }
}
