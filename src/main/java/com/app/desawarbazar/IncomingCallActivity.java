package com.app.desawarbazar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.ui.ActionClickListener;
import app.ui.CallClickListener;

/**
 * Full-screen incoming-call screen, shown over the lock screen until the ring window ends.
 */
public class IncomingCallActivity extends Activity {
    // The open screen, so stopping the ring from elsewhere can close it.
    public static IncomingCallActivity current;
    public String callId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable expiry = this::finish;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_incoming_call);
        Intent intent = getIntent();
        callId = intent.getStringExtra("call_id");
        String callUrl = intent.getStringExtra("call_url");
        current = this;
        findViewById(R.id.btn_answer).setOnClickListener(new CallClickListener(this, 0, callUrl));
        findViewById(R.id.btn_decline).setOnClickListener(new ActionClickListener(0, this));
        // Closes when the ring window ends; at once when it already has.
        long left = intent.getLongExtra("expires_at", 0L) - System.currentTimeMillis();
        if (left <= 0) finish();
        else handler.postDelayed(expiry, left);
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(expiry);
        if (current == this) current = null;
        super.onDestroy();
    }
}
