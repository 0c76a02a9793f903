// Stand-in for Material's MaterialDatePicker: Q() gives its date selector (none here).
package com.google.android.material.datepicker;

public class m_2 {
    public Object Q() {
        return null;
    }
}
