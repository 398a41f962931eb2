package com.mivorix.changehome.util.string;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NUM = Pattern.compile("^[0-9]+$");

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * True when s has at least one character and all are digits 0-9.
     */
    public static boolean isNum(String s) {
        return s != null && NUM.matcher(s).matches();
    }
}
