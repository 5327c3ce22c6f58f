package cn.talreno.network.util.androidCommonMaster;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null or length 0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
