/* Stand-in for the object-storage client library's OSSException (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.model;

/**
 * A failed storage request: a network error, a missing token or a non-2xx reply.
 */
public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
