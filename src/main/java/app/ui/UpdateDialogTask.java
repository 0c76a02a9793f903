/*
 * Runnable that either shows the update dialog (action 0) or puts that dialog into its
 * download-failed state (any other action). The four Object fields change meaning with the action.
 * In the first case they are strings for the version, notes, size and download URL. In the second
 * they are the progress text, progress layout, buttons layout and dialog. The dialog's buttons get
 * LaterClickListener and UpdateNowClickListener. force makes the dialog impossible to dismiss.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.R;

public final class UpdateDialogTask implements Runnable {
    public final int action; public final MainActivity activity;
    public final Object version, releaseNotes, fileSize, downloadUrl; public final boolean force;
    public UpdateDialogTask(MainActivity activity, Object version, Object releaseNotes, Object fileSize, Object downloadUrl, boolean force, int action) {
        this.action = action; this.activity = activity;
        this.version = version; this.releaseNotes = releaseNotes;
        this.fileSize = fileSize; this.downloadUrl = downloadUrl;
        this.force = force;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                String version = (String) this.version;
                String releaseNotes = (String) this.releaseNotes;
                String fileSize = (String) this.fileSize;
                String downloadUrl = (String) this.downloadUrl;
                boolean force = this.force;
                View dv = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
                dv.findViewById(R.id.dialog_header).setBackgroundResource(R.drawable.bg_dialog_header_brand);
                ((TextView) dv.findViewById(R.id.dialog_title)).setText(force ? "Update Required" : "New Update Available");
                ((TextView) dv.findViewById(R.id.force_badge)).setVisibility(force ? View.VISIBLE : View.GONE);
                ((TextView) dv.findViewById(R.id.dialog_version_tag)).setText("VERSION " + version);
                ((TextView) dv.findViewById(R.id.dialog_subtitle)).setText(force ? "Please update to keep using the app" : "What's new");
                ((TextView) dv.findViewById(R.id.dialog_release_notes)).setText(releaseNotes);
                TextView fileSizeView = dv.findViewById(R.id.dialog_file_size);
                // An empty size, or the literal text null, hides the size row.
                if (!fileSize.isEmpty() && !"null".equals(fileSize)) fileSizeView.setText("Download size: " + fileSize);
                else fileSizeView.setVisibility(View.GONE);

                AlertDialog.Builder b = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                b.setView(dv);
                b.setCancelable(!force);
                // The builder is ready, but nothing is shown if the activity is closing or the
                // dialog in activeDialog is still showing, so this task never stacks a second
                // dialog over that one.
                if (activity.isFinishing()) break;
                if (activity.activeDialog != null && activity.activeDialog.isShowing()) break;
                AlertDialog dialog = b.create();
                // activeDialog is set before show, so later runs of this task see it and back off.
                activity.activeDialog = dialog;
                if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                View progressLayout = dv.findViewById(R.id.download_progress_layout);
                ProgressBar progressBar = dv.findViewById(R.id.download_progress_bar);
                TextView progressText = dv.findViewById(R.id.download_progress_text);
                View buttonsLayout = dv.findViewById(R.id.buttons_layout);
                TextView btnLater = dv.findViewById(R.id.btn_later);
                TextView btnUpdate = dv.findViewById(R.id.btn_update_now);

                // Forced updates hide Later, leaving Update as the only way on.
                if (force) btnLater.setVisibility(View.GONE);
                btnLater.setOnClickListener(new LaterClickListener(activity, version, dialog));
                btnUpdate.setOnClickListener(new UpdateNowClickListener(activity, buttonsLayout, progressLayout, dialog, downloadUrl, force, progressBar, progressText));
                // A forced update cannot be dismissed with the back key
                if (force) dialog.setOnKeyListener(new BackKeyBlocker());
                dialog.show();
                activity.sizeDialog(dialog);
                break;
            }
            default: {
                // Here the fields hold views and the dialog rather than strings, in the order the
                // failure caller passed them.
                TextView progressText = (TextView) version; View progressLayout = (View) releaseNotes;
                View buttonsLayout = (View) fileSize; AlertDialog dialog = (AlertDialog) downloadUrl;
                progressText.setText("Download failed. Try again.");
                // Shows the buttons again and hides the progress, so the user can retry from the
                // same dialog.
                buttonsLayout.setVisibility(View.VISIBLE); progressLayout.setVisibility(View.GONE);
                // Cancelable is reset from force, matching the state the dialog was created with.
                dialog.setCancelable(!force);
                Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
