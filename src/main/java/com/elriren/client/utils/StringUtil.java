/*
 * Null-tolerant string checks: null counts as empty for isNull, and both pattern checks return
 * false for null instead of throwing.
 */
package com.elriren.client.utils;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Requires a local part, an @, and a domain with at least one dot-separated label after the
     * first.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // Mainland China mobile numbers
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
