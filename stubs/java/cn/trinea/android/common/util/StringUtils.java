/* Stand-in for the android-common library's StringUtils (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.util;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * true when str is null or has length 0
     */
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * null-safe equals: two nulls are equal
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
