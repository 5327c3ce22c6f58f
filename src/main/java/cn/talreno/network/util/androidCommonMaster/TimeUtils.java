/*
 * Reads the current wall-clock time in milliseconds since the epoch.
 */
package cn.talreno.network.util.androidCommonMaster;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前时间毫秒数
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }
}
