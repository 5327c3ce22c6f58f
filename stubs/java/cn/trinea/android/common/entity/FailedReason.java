/* Stand-in for the android-common library's FailedReason (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.entity;

/**
 * Why an image could not be got: the kind of failure and the throwable behind it (never null).
 */
public class FailedReason {

    public enum FailedType {
        /** the data could not be read, downloaded or written */
        ERROR_IO,
        /** the bitmap could not be decoded for lack of memory */
        ERROR_OUT_OF_MEMORY,
        /** anything else */
        ERROR_UNKNOWN
    }

    private final FailedType failedType;
    private final Throwable cause;

    public FailedReason(FailedType failedType, Throwable cause) {
        this.failedType = failedType;
        this.cause = cause;
    }

    public FailedType getFailedType() {
        return failedType;
    }

    public Throwable getCause() {
        return cause;
    }
}
