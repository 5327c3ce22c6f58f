/* Stand-in for the object-storage client library's OSSData (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.OSSException;

/**
 * An object read into memory, synchronously on the caller's thread.
 */
public class OSSData extends OSSObject {

    public OSSData(OSSBucket bucket, String objectKey) {
        super(bucket, objectKey);
    }

    /**
     * GET http://hostId/bucket/key; the object's bytes.
     */
    public byte[] get() throws OSSException {
        return getBytes(null);
    }

    /**
     * The object's path-style address, http://hostId/bucket/key (unsigned).
     */
    public String getResourceURL() {
        return objectURL();
    }
}
