/*
 * Links a toggle to a password field so that the field's masking follows the toggle. The current
 * state is applied once when binding and again on every change.
 */
package com.dalralio.yinbiqing.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ToggleButton;

public class PasswordHelper {
    /** The toggle, when checked, shows the password in clear text. */
    public static void bindPasswordEye(final EditText editText, ToggleButton eye) {
        eye.setOnCheckedChangeListener((b, checked) -> show(editText, checked));
        show(editText, eye.isChecked());
    }

    private static void show(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the transformation changes.
        editText.setSelection(editText.getText().length());
    }
}
