// Stand-in for Material's MaterialDatePicker: its date selector (none here).
package com.google.android.material.datepicker;

public class MaterialDatePicker {
    public Object getDateSelector() {
        return null;
    }
}
