/* Stand-in for the object-storage client library's GetFileCallback (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

/**
 * Result of a download to a local file. Called on the client's worker thread, not on the UI
 * thread.
 */
public interface GetFileCallback {

    /** The object was written to filePath. */
    void onSuccess(String objectKey, String filePath);

    /** byteCount bytes of totalSize received so far (totalSize is -1 when the server sent no length). */
    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
