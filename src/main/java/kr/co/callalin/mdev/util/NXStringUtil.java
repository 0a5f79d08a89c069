package kr.co.callalin.mdev.util;

public class NXStringUtil {

    /** True for a non-null, non-empty string. */
    public static boolean isNotNull(String s) {
        return s != null && !s.isEmpty();
    }
}
