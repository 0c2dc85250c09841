/*
 * Turns a sex value that may be null into an int.
 */
package utils;

public class SexUtils {
    /** 1 male, 2 female, 0 when not given. */
    public static int toInt(Integer sex) {
        // Null becomes 0. Any other value is unboxed unchanged.
        return sex == null ? 0 : sex;
    }
}
