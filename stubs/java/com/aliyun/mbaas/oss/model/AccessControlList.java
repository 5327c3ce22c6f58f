/* Stand-in for the object-storage client library's AccessControlList (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.model;

/**
 * Who may read a bucket's objects. Reads from a PRIVATE bucket are signed like writes; reads from
 * a PUBLIC_READ bucket are sent without an Authorization header.
 */
public enum AccessControlList {
    PRIVATE,
    PUBLIC_READ
}
