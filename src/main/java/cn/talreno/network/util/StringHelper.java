package cn.talreno.network.util;

public class StringHelper {

    /**
     * 去掉空格、制表符和换行. null is returned as it is.
     */
    public static String replaceBlankAndBreakLine(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("\\s", "");
    }
}
