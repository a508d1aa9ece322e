/*
 * Sets a username field's keyboard for either an email address or a phone number.
 */
package com.dalralio.yinbiqing.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class UsernameHelper {
    /** isEmail false: an 11-digit mobile number field. */
    public static void initEditText(EditText editText, boolean isEmail) {
        if (isEmail) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Replaces any filters already on the field and caps input at 11 characters; the email
            // branch leaves filters untouched.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
    }
}
