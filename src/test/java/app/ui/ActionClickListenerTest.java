/*
 * Exercises ActionClickListener's kinds 4, 5 and 6 against the text-field delegates, covering
 * clearing the text, opening and closing a dropdown, and toggling password masking. Each test
 * fills the delegate's public fields directly and builds the listener from a kind and the
 * delegate. It then checks the view state after one or two clicks. The dropdown test uses a set-up
 * Activity so the field has a window to show its popup in.
 */
package app.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import textfield.ClearTextDelegate;
import textfield.DropdownIconDelegate;
import textfield.PasswordToggleDelegate;

@RunWith(RobolectricTestRunner.class)
public class ActionClickListenerTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clearTextEmptiesTheFieldAndHidesTheIcon() {
        ClearTextDelegate delegate = new ClearTextDelegate();
        delegate.editText = new EditText(context);
        delegate.editText.setText("abc");
        delegate.endIcon = new View(context);
        // Kind 4 empties the text and hides the end icon, which also serves as the view passed to
        // onClick.
        new ActionClickListener(4, delegate).onClick(delegate.endIcon);
        assertEquals("", delegate.editText.getText().toString());
        assertEquals(View.GONE, delegate.endIcon.getVisibility());
    }

    @Test
    public void passwordToggleSwitchesMaskAndKeepsTheCursor() {
        PasswordToggleDelegate delegate = new PasswordToggleDelegate();
        EditText field = delegate.editText = new EditText(context);
        field.setText("secret");
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The cursor sits at 3 of 6 characters, so a lost selection would show after each toggle.
        field.setSelection(3);
        CheckBox icon = new CheckBox(context);
        delegate.endIcon = icon;
        ActionClickListener listener = new ActionClickListener(6, delegate);

        // The first click unmasks: the transformation becomes null, the cursor stays at 3, and the
        // checkbox turns checked.
        listener.onClick(icon);
        assertNull(field.getTransformationMethod());
        assertEquals(3, field.getSelectionEnd());
        assertTrue(icon.isChecked());
        // The second click masks again and unchecks, returning field and icon to their starting
        // state.
        listener.onClick(icon);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, field.getSelectionEnd());
        assertFalse(icon.isChecked());
    }

    @Test
    public void dropdownIconOpensAndClosesTheDropdown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DropdownIconDelegate delegate = new DropdownIconDelegate();
        AutoCompleteTextView field = delegate.editText = new AutoCompleteTextView(activity);
        // A one-item adapter gives the dropdown something to show.
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
        // Attaching the field to the activity's window lets the popup actually show.
        activity.setContentView(field);
        ActionClickListener listener = new ActionClickListener(5, delegate);
        // Kind 5 toggles, so the first click opens the list and the second closes it.
        listener.onClick(field);
        assertTrue(field.isPopupShowing());
        listener.onClick(field);
        assertFalse(field.isPopupShowing());
    }
}
