/* Stand-in for the object-storage client library's SaveCallback (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

/**
 * Result of an upload. Called on the client's worker thread, not on the UI thread.
 */
public interface SaveCallback {

    void onSuccess(String objectKey);

    /** byteCount bytes of totalSize sent so far. */
    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
