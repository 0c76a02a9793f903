/*
 * Drives the messaging service and the incoming-call screen under Robolectric, checking which
 * notifications appear and how an answered call reaches the main activity. push builds a messaging
 * intent from key/value pairs and runs the service once. ring pushes a call for the ID and URL
 * constants and returns whatever is posted under 4202, the id that every call assertion reads.
 * Tests then build IncomingCallActivity from the notification's full-screen intent and act on it.
 * clear resets the static CallHelper.activity after each test so that one test's screen is not
 * carried into the next.
 */
package com.app.desawarbazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import app.ui.CallHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CallPushTest {
    static final String ID = "0123abcd-0000-4000-8000-00000000cafe";
    static final String URL = "https://sampleapp.example/call/1";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's notification manager; every posted notification is read back
     * through it.
     */
    final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments are taken in pairs, key then value, so an odd count throws on the last key. Each
     * call creates a fresh service and delivers one start command.
     */
    void push(String... kv) {
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class)
                .putExtra("from", "/topics/MyFirstLove");
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
    }

    Notification ring(long sentAgo) {
        // sentAgo is how many milliseconds before now the call was sent. Zero sends the
        // non-numeric "soon", which the ring-window test shows is treated as sent now. A negative
        // sentAgo puts the send time in the future.
        push("type", "call", "call_id", ID, "link", URL, "sent_at", sentAgo == 0 ? "soon" : "" + (System.currentTimeMillis() - sentAgo));
        // Null when no call notification was posted, as for a call already past its window.
        return nm.getNotification(4202);
    }

    static Intent screenIntent(Notification n) {
        // The activity intent wrapped in the full-screen pending intent; tests build the call
        // screen from it.
        return shadowOf(n.fullScreenIntent).getSavedIntent();
    }

    @After
    public void clear() {
        // The field is static, so it outlives a single test unless it is cleared here.
        CallHelper.activity = null;
    }

    @Test
    public void generalPushByCategoryAndNewToken() {
        push("category", "result", "title", "Result out", "body", "Desawar 42", "link", "https://sampleapp.example/r");
        // The first push is the only notification at this point, so index 0 is it.
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("desawar_results", n.getChannelId());
        assertEquals("Result out", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("https://sampleapp.example/r", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notification_url"));
        // A notification payload fills the title the data left empty.
        push("gcm.notification.title", "Hello");
        // There are now two notifications: a push carrying only the notification title was enough
        // to post one.
        assertEquals(2, nm.size());
        // With the offers preference off, an offer push posts nothing and the count stays at two.
        // commit makes the write visible before the push reads it.
        app.getSharedPreferences("desawarBazarPrefs", 0).edit().putBoolean("notify_offer", false).commit();
        push("category", "offer", "title", "Offer");
        assertEquals(2, nm.size());
        // A NEW_TOKEN intent instead of a message; the service is expected to store the token
        // under fcm_token.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "tok1")).create().startCommand(0, 2);
        assertEquals("tok1", app.getSharedPreferences("desawarBazarPrefs", 0).getString("fcm_token", null));
    }

    @Test
    public void incomingCallRingsFullScreenAndAnswerHandsTheCallToThePage() {
        ActivityController<MainActivity> main = CallModeTest.open();
        // Sent 10 s ago, so well inside the window.
        Notification n = ring(10000);
        assertEquals("desawar_incoming_call", n.getChannelId());
        assertEquals(Notification.CallStyle.CALL_TYPE_INCOMING, n.extras.getInt(Notification.EXTRA_CALL_TYPE));
        Intent screen = screenIntent(n), answer = null;
        assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());
        // Answered on an unlocked phone, then rung over the lock screen: answering asks to dismiss it.
        for (boolean locked : new boolean[]{false, true}) {
            // The second pass needs a fresh ring, since answering the first one cancelled the
            // notification.
            if (locked) screen = screenIntent(ring(10000));
            IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
            // The lock state is set after the screen is set up and before the answer click, so it
            // is what the click sees.
            shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
            call.findViewById(R.id.btn_answer).performClick();
            assertNull(nm.getNotification(4202));
            assertTrue(call.isFinishing());
            // The answer intent from the last pass is kept and later handed to the main activity.
            answer = shadowOf(call).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
            assertEquals(ID, answer.getStringExtra("call_id"));
            assertEquals(URL, answer.getStringExtra("call_url"));
        }
        // Delivering the answer to the running main activity and resuming it should make the page
        // run callAnswerFromApp with the call ID.
        main.newIntent(answer).pause().resume();
        assertTrue(shadowOf(main.get().webView).getLastEvaluatedJavascript().contains("callAnswerFromApp('" + ID + "')"));
    }

    @Test
    public void declineCallEndAndStaleCallStopOrSkipTheRing() throws Exception {
        // Fires the notification's own decline action, as the system would. idle lets the delivery
        // posted to the main looper run before the check.
        ring(0).extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class).send();
        idle();
        assertNull(nm.getNotification(4202));
        IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, screenIntent(ring(0))).setup().get();
        // A call_end for the same ID must both cancel the notification and close the open call
        // screen.
        push("type", "call_end", "call_id", ID);
        assertNull(nm.getNotification(4202));
        assertTrue(call.isFinishing());
        call = Robolectric.buildActivity(IncomingCallActivity.class, screenIntent(ring(0))).setup().get();
        call.findViewById(R.id.btn_decline).performClick();
        assertNull(nm.getNotification(4202));
        assertTrue(call.isFinishing());
        // Sent 50 s ago, past the 45 s window, so nothing is posted.
        assertNull(ring(50000));
    }

    @Test
    public void ringWindowIs45SecondsFromTheEarlierOfSendTimeAndNow() {
        // The wall clock runs on during the test (the first push in a fresh JVM is slow): 3 s slack, under the 10 s between cases.
        assertEquals(35000, ring(10000).getTimeoutAfter(), 3000);
        // The first check traces 45000 - 10000 = 35000 ms for a call sent 10 s ago. Here the send
        // time is 60 s in the future: the earlier of it and now is now, so the screen expires 45 s
        // from now.
        assertEquals(System.currentTimeMillis() + 45000, screenIntent(ring(-60000)).getLongExtra("expires_at", 0), 3000);
        Notification n = ring(0);
        assertEquals(45000, n.getTimeoutAfter(), 3000);
        // The screen closes itself when the window ends, and at once when it already has. It reads the wall
        // clock while it is set up, which is slow in a fresh JVM: its window ends between these two (setting
        // up also moves the looper's clock a few ms, so the first look is 1 s early).
        long expiresAt = screenIntent(n).getLongExtra("expires_at", 0), latest = expiresAt - System.currentTimeMillis();
        IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, screenIntent(n)).setup().get();
        long earliest = expiresAt - System.currentTimeMillis();
        // Advancing earliest - 1000 ms stays before the window end, so the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(earliest - 1000));
        assertFalse(call.isFinishing());
        // Together the two steps advance (earliest - 1000) + (latest - earliest + 1000) = latest
        // ms. That is the remaining window measured before setup, so the end has been reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(latest - earliest + 1000));
        assertTrue(call.isFinishing());
        // An expiry 1 ms in the past makes the screen finish during setup.
        Intent late = screenIntent(n).putExtra("expires_at", System.currentTimeMillis() - 1);
        assertTrue(Robolectric.buildActivity(IncomingCallActivity.class, late).setup().get().isFinishing());
    }

    @Test
    public void channelIdForCategory() {
        assertEquals("desawar_results", MyFirebaseMessagingService.channelIdForCategory("result"));
        assertEquals("desawar_offers", MyFirebaseMessagingService.channelIdForCategory("offer"));
        assertEquals("desawar_money", MyFirebaseMessagingService.channelIdForCategory("money"));
        // Any category without its own channel, and null as well, falls back to the alerts
        // channel.
        assertEquals("desawar_alerts", MyFirebaseMessagingService.channelIdForCategory("news"));
        assertEquals("desawar_alerts", MyFirebaseMessagingService.channelIdForCategory(null));
    }

    @Test
    public void callHandOffNeedsValidIdTrustedUrlAndLoadedAppPage() {
        ActivityController<MainActivity> main = CallModeTest.open();
        MainActivity a = main.get();
        Intent answer = new Intent().putExtra("call_id", ID).putExtra("call_url", URL);
        // A call_id not shaped like ID is dropped, but the call URL still loads.
        main.newIntent(new Intent(answer).putExtra("call_id", "42"));
        assertNull(a.pendingCallId);
        assertEquals(URL, shadowOf(a.webView).getLastLoadedUrl());
        // A call URL on a foreign host is not loaded; home is loaded instead and no call is
        // pending.
        main.newIntent(new Intent(answer).putExtra("call_url", "https://evil.example/c"));
        assertNull(a.pendingCallId);
        assertEquals(CallModeTest.HOME, shadowOf(a.webView).getLastLoadedUrl());
        // Even with both extras accepted, the hand-off waits until the last loaded host is the
        // app's and the page has loaded. Only with both does pendingCallId take the ID.
        a.lastLoadedHost = "news.example";
        main.newIntent(new Intent(answer));
        assertNull(a.pendingCallId);
        a.lastLoadedHost = "sampleapp.example";
        a.pageLoaded = false;
        main.newIntent(new Intent(answer));
        assertNull(a.pendingCallId);
        a.pageLoaded = true;
        main.newIntent(new Intent(answer));
        assertEquals(ID, a.pendingCallId);
    }
}
