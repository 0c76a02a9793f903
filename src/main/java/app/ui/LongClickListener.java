package app.ui;

import android.view.View;
import android.webkit.WebView;

import com.app.desawarbazar.MainActivity;

/**
 * WebView long-press: consumed, so no selection or context menu opens, except on a text field, where
 * the WebView's own paste handling stays.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public LongClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public boolean onLongClick(View v) {
        return activity.webView.getHitTestResult().getType() != WebView.HitTestResult.EDIT_TEXT_TYPE;
    }
}
