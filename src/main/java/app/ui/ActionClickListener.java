/*
 * Routes a click to one handler chosen by an integer action code, casting the stored target to the
 * type that code expects. The codes cover closing an incoming call screen, dismissing a dialog,
 * toggling a switch, clearing a text field and toggling a dropdown icon, and any code outside 0 to
 * 5 toggles password visibility. A code paired with a target of the wrong type fails with
 * ClassCastException only at click time.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import calls.CallAlerts;

import com.app.desawarbazar.IncomingCallActivity;
import com.google.android.material.datepicker.MaterialDatePicker;

import textfield.ClearTextDelegate;
import textfield.DropdownIconDelegate;
import textfield.PasswordToggleDelegate;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                IncomingCallActivity incomingCallActivity = (IncomingCallActivity) this.target;
                // The alerts for this call are stopped before the screen finishes.
                CallAlerts.stop(incomingCallActivity, incomingCallActivity.callId);
                incomingCallActivity.finish();
                return;
            case 1:
                ((AlertDialog) this.target).dismiss();
                return;
            case 2:
                ((SwitchCompat) this.target).toggle();
                return;
            case 3:
                ((MaterialDatePicker) this.target).getDateSelector();
                throw null;
            case 4:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) this.target;
                EditText editText = clearTextDelegate.editText;
                // With no attached field there is nothing to clear, and the delegate's state is
                // left unrefreshed.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        // A field with no Editable is skipped, but the delegate still refreshes.
                        text.clear();
                    }
                    clearTextDelegate.refreshState();
                    return;
                }
                return;
            case 5:
                ((DropdownIconDelegate) this.target).toggle();
                return;
            default:
                PasswordToggleDelegate toggleDelegate = (PasswordToggleDelegate) this.target;
                TextView textView = toggleDelegate.editText;
                if (textView != null) {
                    // The cursor position is captured before the swap and put back afterwards,
                    // unless it is -1, meaning no selection.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = toggleDelegate.editText;
                    // Masked text becomes plain; anything else, including no transformation at
                    // all, becomes masked.
                    if (currentView != null && (currentView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        toggleDelegate.editText.setTransformationMethod(null);
                    } else {
                        toggleDelegate.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        toggleDelegate.editText.setSelection(selectionEnd);
                    }
                    toggleDelegate.refreshState();
                    return;
                }
                return;
        }
    }
}
