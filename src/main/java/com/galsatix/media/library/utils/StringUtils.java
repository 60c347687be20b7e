/*
 * Null-safe string checks: emptiness by length only, and equality in which two nulls count as
 * equal.
 */
package com.galsatix.media.library.utils;

public class StringUtils {
    /**
     * null 或长度为 0 为空；空白字符不算空。
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * 两者都为 null 时相等。
     */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
