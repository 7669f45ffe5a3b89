/*
 * Validates strings by whole-string regex matches, for phone numbers and for words made of
 * letters, digits or Chinese characters.
 */
package com.dorrezo.reader.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean isPhoneNumber(String phone) {
        // For example, "+8613812345678" passes.
        String regx = "(\\+\\d+)?1[34578]\\d{9}$";
        return Pattern.matches(regx, phone);
    }

    public static boolean isAlphanumericChinese(String word) {
        return Pattern.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$", word);
    }
}
