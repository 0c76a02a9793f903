/*
 * Runs MainActivity against the API that ApiStandIn.startLocal serves. That API offers a signed
 * config and an update, and each test edits api.offer, api.signer or the host list before
 * launching or between calls to fetchRemoteConfig. The update check, the token upload and the
 * download poll run on the app's own threads, so after every action settle() waits until those
 * threads stop running app.ui code and then drains the main looper. The tests cover applying the
 * config, keeping deep links, snoozing and forcing updates, downloading, rejecting configs by
 * signature or seq, host failover and uploading the push token.
 */
package com.app.desawarbazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import api.ApiStandIn;
import app.ui.UserTokenCallback;
import app.ui.ValueReceiver;

import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndTokenSyncTest {
    /**
     * HOME is the home URL before any config is applied, and NEW_HOME is the one the signed config
     * sets (see the asserts in the first and the signature tests).
     */
    static final String HOME = "https://sampleapp.example/", NEW_HOME = "https://sampleapp.example/m/";
    ApiStandIn api;
    /**
     * Threads alive when the test began; settle() ignores these, so it only waits on threads the
     * app started during this test.
     */
    Set<Thread> before;

    @Before public void start() throws Exception {
        api = ApiStandIn.startLocal();
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @After public void stop() { api.stop(); }

    MainActivity launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    // Waits for the app's threads started by this test (update check, token upload, download poll), then runs what they posted.
    void settle() throws Exception {
        // The loop ends after two quiet rounds in a row, or after 600 rounds of 50 ms (about 30
        // s). One quiet round is not enough, because idling the looper can run posted work that
        // starts a new worker. For example, busy, quiet, quiet gives quiet = 0, 1, 2 and the loop
        // exits.
        for (int quiet = 0, i = 0; quiet < 2 && i < 600; i++) {
            boolean busy = false;
            // A thread counts as busy while any of its stack frames belongs to an app.ui class; an
            // idle pool thread has none.
            for (var e : Thread.getAllStackTraces().entrySet())
                if (!before.contains(e.getKey()))
                    for (StackTraceElement f : e.getValue()) busy |= f.getClassName().startsWith("app.ui.");
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
            // Runs the callbacks that the worker threads posted to the main thread, such as
            // applying the config or showing the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static DownloadManager.Request download(MainActivity a) {
        // The shadow keeps the enqueued requests in order; index 0 is the first download this
        // activity started.
        return shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
    }

    /**
     * Builds a three-part token whose parts are URL-safe Base64 without padding, and whose third
     * part is a fixed string. For example, jwt(42) carries {"userId":42} as its middle part.
     */
    static String jwt(long user) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        return e.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "." + e.encodeToString(("{\"userId\":" + user + "}").getBytes()) + ".c2ln";
    }

    @Test public void silentCheckAppliesSignedConfigAndOffersUpdate() throws Exception {
        MainActivity a = launch();
        assertEquals(NEW_HOME, a.homeUrl);
        assertEquals(NEW_HOME, shadowOf(a.webView).getLastLoadedUrl());
        // The signed config also stores which hosts stay in the app, as one comma-separated
        // string.
        assertEquals("pay.sampleapp.example,help.example", a.prefs.getString("cfg_inapp_hosts", null));
        assertTrue(a.activeDialog.isShowing());
        // The dialog's tag shows the offered version name with "VERSION " in front.
        assertEquals("VERSION 1.0.37", ((TextView) a.activeDialog.findViewById(R.id.dialog_version_tag)).getText().toString());
    }

    // The first launch applies the config over a deep link it loaded; later launches start from the new home.
    @Test public void deepLinksOnManifestHostsStayAfterConfigIsApplied() throws Exception {
        // The first two links are on the app's own hosts and stay loaded after the config is
        // applied. The third is not, so the activity moves it to NEW_HOME.
        for (String link : new String[]{"https://sampleapp.example/chart/55", "https://www.sampleapp.example/results/x?day=tue", "https://phish.example/x"}) {
            // Robolectric's WebView never starts a page: report the one onCreate loaded before the config can be applied.
            var c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
            MainActivity a = c.get();
            shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, shadowOf(a.webView).getLastLoadedUrl(), null);
            // Finishes the lifecycle that create() started, which starts the launch update check.
            c.start().postCreate(null).resume().visible();
            settle();
            assertEquals(link.contains("phish") ? NEW_HOME : link, shadowOf(a.webView).getLastLoadedUrl());
            assertEquals(NEW_HOME, a.homeUrl);
        }
    }

    @Test public void userCheckWithoutUpdateSaysLatest() throws Exception {
        // Offers the version code that the settings screen shows as installed (36), so there is
        // nothing to update.
        api.offer.setProperty("version_code", "36");
        MainActivity a = launch();
        assertNull(a.activeDialog);
        // true marks a check the user asked for, which reports "latest" in a toast instead of
        // staying silent.
        a.fetchRemoteConfig(true);
        settle();
        assertEquals("You are on the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test public void laterSnoozesThisVersionForADay() throws Exception {
        MainActivity a = launch();
        AlertDialog d = a.activeDialog;
        d.findViewById(R.id.btn_later).performClick();
        assertFalse(d.isShowing());
        assertEquals("1.0.37", a.prefs.getString("update_snooze_ver", null));
        // The number of seconds left in the snooze, rounded up, because a few milliseconds pass
        // between pressing Later and this line. For example, 86,399,990 ms left gives (86,399,990
        // + 999) / 1000 = 86,400.
        assertEquals(24 * 3600, (a.prefs.getLong("update_snooze_until", 0) - System.currentTimeMillis() + 999) / 1000);
        a.fetchRemoteConfig(false);
        settle();
        // A silent check inside the snooze shows no new dialog, so the one it holds is still the
        // dismissed d.
        assertSame(d, a.activeDialog);
        a.fetchRemoteConfig(true); // asked by the user
        settle();
        // A check the user asks for ignores the snooze.
        assertTrue(a.activeDialog.isShowing());
        a.activeDialog.dismiss();
        // The snooze only covers the stored version name, so a newer name is offered at once.
        api.offer.setProperty("version_name", "1.0.38");
        a.fetchRemoteConfig(false);
        settle();
        assertTrue(a.activeDialog.isShowing());
        a.activeDialog.dismiss();
        api.offer.setProperty("version_name", "1.0.37");
        // Moves the snooze end into the past without waiting a day.
        a.prefs.edit().putLong("update_snooze_until", System.currentTimeMillis() - 1).commit(); // a day later
        a.fetchRemoteConfig(false);
        settle();
        assertTrue(a.activeDialog.isShowing());
    }

    @Test public void updateNowDownloadsThenReachesInstallChecks() throws Exception {
        MainActivity a = launch();
        AlertDialog d = a.activeDialog;
        d.findViewById(R.id.btn_update_now).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.buttons_layout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.download_progress_layout).getVisibility());
        assertEquals("https://" + api.host() + "/app-update.apk", shadowOf(download(a)).getUri().toString());
        assertTrue(shadowOf(download(a)).getDestination().getPath().endsWith("/app-update.apk"));
        // Marks the download as done; the app's poll thread sees this during settle().
        shadowOf(download(a)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        settle();
        assertFalse(d.isShowing());
        // After a successful download the progress dialog closes and the install step shows its
        // permission dialog.
        assertEquals("Permission Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test public void forcedUpdateCannotBePutOffAndOffersRetryAfterFailure() throws Exception {
        api.offer.setProperty("force", "true");
        MainActivity a = launch();
        AlertDialog d = a.activeDialog;
        assertEquals(View.GONE, d.findViewById(R.id.btn_later).getVisibility());
        // A full back press (down, then up) must leave a forced dialog open.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_update_now).performClick();
        shadowOf(download(a)).setStatus(DownloadManager.STATUS_FAILED);
        settle();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.buttons_layout).getVisibility());
        assertTrue(d.isShowing());
        // After the failure, the buttons come back for a retry, and the forced dialog still cannot
        // be cancelled.
        assertFalse(shadowOf(d).isCancelable());
    }

    @Test public void badSignatureOrLowerSeqKeepsOldConfig() throws Exception {
        api.offer.setProperty("version_code", "36");
        // A seq of 3 is below the stored 5, so the config sent at launch is rejected.
        api.offer.setProperty("seq", "3");
        RuntimeEnvironment.getApplication().getSharedPreferences("desawarBazarPrefs", 0).edit().putLong("cfg_seq", 5).commit();
        MainActivity a = launch();
        api.offer.setProperty("seq", "9");
        // Signs with a new random EC key, so the seq 9 config fails its signature check. Neither
        // rejection changes the home URL, cfg_seq or cfg_home_url.
        api.signer = KeyPairGenerator.getInstance("EC").generateKeyPair();
        a.fetchRemoteConfig(false);
        settle();
        assertEquals(HOME, a.homeUrl);
        assertEquals(5, a.prefs.getLong("cfg_seq", 0));
        assertNull(a.prefs.getString("cfg_home_url", null));
    }

    @Test public void deadHostIsSkippedAndLiveOneGoesFirst() throws Exception {
        String dead;
        // The socket is closed before it is used, so nothing listens on this free port and
        // connecting to it fails.
        try (ServerSocket s = new ServerSocket(0)) { dead = "localhost:" + s.getLocalPort(); }
        // The dead host comes first, so the app must try it, move on to the live one and remember
        // the live one.
        api.writeConfig(dead + "," + api.host());
        RuntimeEnvironment.getApplication().getSharedPreferences("desawarBazarPrefs", 0).edit().putString("user_id", "42").commit();
        MainActivity a = launch();
        assertTrue(a.activeDialog.isShowing());
        assertEquals(api.host(), a.prefs.getString("api_host_ok", null));
        // The remembered working host is moved ahead of the configured order.
        assertEquals(Arrays.asList(api.host(), dead), a.getApiHosts());
        a.activeDialog.dismiss();
        // With only the dead host left, a user-asked check fails and says so in a toast.
        api.writeConfig(dead);
        a.fetchRemoteConfig(true);
        settle();
        assertEquals("Could not check for update. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void loginTokenSyncsFcmTokenOnlyWhenBackendAccepts() throws Exception {
        MainActivity a = launch();
        a.prefs.edit().putString("fcm_token", "fcm-1").commit();
        // The token arrives as the JSON-quoted string that evaluateJavascript returns. The app
        // uploads the token's userId with the stored FCM token and records "fcmToken|userId" as
        // synced.
        new ValueReceiver(a, 1, HOME + "home").onReceiveValue("\"" + jwt(42) + "\"");
        settle();
        assertEquals("42", api.uploads.get(0).get("userId"));
        assertEquals("fcm-1", api.uploads.get(0).get("fcm_token"));
        assertEquals("fcm-1|42", a.prefs.getString("fcm_last_synced", null));
        // recordId names user 7 but the token is user 42's: the backend answers status false.
        new UserTokenCallback(a, HOME + "?recordId=7", "7").onReceiveValue("\"" + jwt(42) + "\"");
        settle();
        assertEquals("7", api.uploads.get(1).get("userId"));
        assertEquals("false", api.uploads.get(1).get("status"));
        // The rejected upload leaves the synced marker from the accepted one.
        assertEquals("fcm-1|42", a.prefs.getString("fcm_last_synced", null));
    }
}
