// Stand-in for com.common.lang.base.util (an unpublished helper package).
package com.common.lang.base.util;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
