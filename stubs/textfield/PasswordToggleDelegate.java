// Stand-in for Material's password-toggle end icon: checked while the password is shown.
package textfield;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

public class PasswordToggleDelegate {
    public EditText editText;
    public CompoundButton endIcon;

    public void refreshState() {
        endIcon.setChecked(!(editText.getTransformationMethod() instanceof PasswordTransformationMethod));
    }
}
