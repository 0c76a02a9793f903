// Stand-in for Material's dropdown-menu end icon: opens or closes the field's dropdown.
package textfield;

import android.widget.AutoCompleteTextView;

public class DropdownIconDelegate {
    public AutoCompleteTextView editText;

    public void toggle() {
        if (editText.isPopupShowing()) {
            editText.dismissDropDown();
        } else {
            editText.showDropDown();
        }
    }
}
