package com.dorrezo.reader.utils;

import android.text.TextUtils;

/** What a login or sign-up field must hold: TYPE_NOT_EMPTY any text, TYPE_MOBILE a phone number. */
public class ValidationRule {
    public static final int TYPE_NOT_EMPTY = 0;
    public static final int TYPE_MOBILE = 1;
    private final int type;

    public ValidationRule(int type) {
        this.type = type;
    }

    public boolean isValid(String text) {
        String value = text == null ? "" : text.trim();
        if (type == TYPE_MOBILE) {
            return RegexUtils.isPhoneNumber(value);
        }
        return !TextUtils.isEmpty(value);
    }
}
