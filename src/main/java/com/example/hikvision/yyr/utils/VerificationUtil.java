package com.example.hikvision.yyr.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Checks of the registration form. A failed check tells the user itself (a toast) and puts the
 * cursor back into the field, so the caller only has to stop.
 */
public class VerificationUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidTelNumber(String number, EditText editText, Context context) {
        if (number != null && MOBILE.matcher(number).matches()) {
            return true;
        }
        showError(editText, context, "请输入正确的手机号");
        return false;
    }

    public static boolean isValidEmailAddress(String email, EditText editText, Context context) {
        if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        showError(editText, context, "请输入正确的邮箱");
        return false;
    }

    private static void showError(EditText editText, Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }
}
