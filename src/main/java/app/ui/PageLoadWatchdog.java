/*
 * Decides whether MainActivity's launch overlay can be hidden. It fades the overlay out once an
 * error is shown or the time limit has passed since startTime. Otherwise it asks the WebView
 * whether the page has content, passing the answer to a ValueReceiver built with code 2.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.app.desawarbazar.MainActivity;

public final class PageLoadWatchdog implements Runnable {
    public final long startTime;
    public final MainActivity activity;

    /**
     * startTime must come from SystemClock.uptimeMillis, the clock it is compared against.
     */
    public PageLoadWatchdog(MainActivity mainActivity, long startTime) {
        this.activity = mainActivity;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Once the overlay is hidden, this does nothing.
        if (mainActivity.launchOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        long startTime = this.startTime;
        // Give up waiting for page content after 3 seconds.
        if (mainActivity.errorShown || SystemClock.uptimeMillis() - startTime > 3000) {
            mainActivity.fadeOutOverlay();
        } else {
            // The script returns true only when a body exists, no .mainLodeDiv element remains and
            // the body text is not blank.
            mainActivity.webView.evaluateJavascript("(function(){var b=document.body;return !!b&&!document.querySelector('.mainLodeDiv')&&b.innerText.trim().length>0})()", new ValueReceiver(this, 2, this));
        }
    }
}
