package app.ui;

import android.util.Log;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.SecureConfig;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Runs the app update check (action 0) or switches the speakerphone (any other action)
 * for {@link com.app.desawarbazar.MainActivity}.
 */
public final class UpdateCheckRunnable implements Runnable {
    /**
     * For action 0, forceCheck means a user-requested check; for any other action it is the
     * speaker on/off value.
     */
    public final int actionId;
    public final com.app.desawarbazar.MainActivity activity;
    public final boolean forceCheck;

    public UpdateCheckRunnable(com.app.desawarbazar.MainActivity activity, boolean forceCheck, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.forceCheck = forceCheck;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0: { // checkAppUpdateInternal
                try {
                    // Seconds, not millis: for example, 1700000000123 ms is sent as "1700000000".
                    long tsUpd = System.currentTimeMillis() / 1000L;

                    String apiKey = SecureConfig.getInstance().getApiKey();
                    String updVer = String.valueOf(36);
                    String updBT = String.valueOf(tsUpd);
                    // The signed string is key, seconds and version joined with no separator, for
                    // example key + "1700000000" + "36".
                    String updK = MainActivity.signHmac(apiKey + updBT + updVer);
                    String updP = "appVersion=" + URLEncoder.encode(updVer, "UTF-8");
                    String updUid = activity.prefs.getString("user_id", "");
                    // Only 1 to 12 ASCII digits pass, so the id can be appended without URL
                    // encoding; uidSig signs the same string with the id appended.
                    if (updUid.matches("\\d{1,12}")) {
                        updP += "&userId=" + updUid + "&uidSig=" + MainActivity.signHmac(apiKey + updBT + updVer + updUid);
                    }
                    String body = activity.postToApi("_checkUpdates", updP, apiKey, updBT, updK);

                    Runnable r = null;
                    // Only a reply with status true and no update offered means the app is current.
                    String upToDate = null;
                    if (body != null) {
                        JSONObject json = new JSONObject(body);
                        activity.applyRemoteConfig(json);
                        if (json.optBoolean("status", false) && !json.optBoolean("update_available", false)) upToDate = body;
                        if (json.optBoolean("status", false) && json.optBoolean("update_available", false)) {
                            boolean isForce = json.optBoolean("is_force_update", false);
                            String url = json.optString("apk_url", "");
                            String notes = json.optString("release_notes", "");
                            String ver = json.optString("version_name", "");
                            String size = json.optString("file_size", "");
                            // Non-https APK URLs show no dialog. Otherwise the dialog shows when
                            // forced by the user or server, when the snoozed version differs, or
                            // once the snooze time in millis has passed.
                            if (!url.startsWith("https://")) { r = null; }
                            else if (forceCheck || isForce || !ver.equals(activity.prefs.getString("update_snooze_ver", ""))
                                                              || System.currentTimeMillis() >= activity.prefs.getLong("update_snooze_until", 0)) {
                                r = new UpdateDialogTask(activity, ver, notes, size, url, isForce, 0);
                            }
                        }
                    }

                    // A user-requested check always posts a result to the UI thread; the silent
                    // check exits quietly when there is no update to show.
                    final Runnable fr = (r != null) ? r : (forceCheck ? new UpdateCheckResultRunnable(activity, upToDate, 0) : null);
                    // A forced check with no dialog hands UpdateCheckResultRunnable the body when the
                    // app is current, else null: no reply, status false or an update it cannot offer.
                    if (fr != null) activity.runOnUiThread(fr);
                } catch (Exception e) {
                    // Network, JSON and encoding failures are logged; a forced check reports them as
                    // a failed check.
                    Log.e("AppUpdate", "Error checking update: " + e.getMessage());
                    if (forceCheck) activity.runOnUiThread(new UpdateCheckResultRunnable(activity, null, 0));
                }
                break;
            }

            default: { // onJsSetSpeaker
                activity.setSpeakerphone(forceCheck);
                break;
            }
        }
    }
}
