package org.kymjs.kjframe.utils;

/** Stand-in for the KJFrame string helper (not served here). */
public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
