package com.app.desawarbazar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start (README): the API stand-in on this machine, then the manifest's launcher activity in
 * Robolectric, its host here, driven to resumed; prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiStandIn api = ApiStandIn.startLocal();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity a = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launch.getComponent().flattenToShortString() + ", resumed: " + a.isResumed());
        // The update check runs on its own thread; its config and dialog arrive on the main thread.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowWebView web = shadowOf(a.webView);
        System.out.println("Home after the signed config: " + a.homeUrl + ", WebView loaded: " + web.getLastLoadedUrl());
        System.out.println("In-app hosts: " + a.prefs.getString("cfg_inapp_hosts", ""));
        // The page shows its content and finishes loading; as a page with a signed-in user does, it answers
        // the launch overlay's content query and then the gd_token query.
        web.getWebViewClient().onPageCommitVisible(a.webView, web.getLastLoadedUrl());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        web.getWebViewClient().onPageFinished(a.webView, web.getLastLoadedUrl());
        String payload = Base64.encodeToString("{\"userId\":42}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"h." + payload + ".s\"");
        for (int i = 0; i < 100 && api.uploads.isEmpty(); i++) Thread.sleep(100);
        System.out.println("Token uploads the API stand-in recorded: " + api.uploads);
        System.out.println("On screen:");
        print(a.getWindow().getDecorView(), "  ");
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog:");
            print(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "  ");
        }
        api.stop();
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
