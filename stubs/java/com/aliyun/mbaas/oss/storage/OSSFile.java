/* Stand-in for the object-storage client library's OSSFile (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An object moved to or from a local file. The work runs on a new worker thread and the callback
 * is called on that thread.
 */
public class OSSFile extends OSSObject {
    private String uploadFilePath;
    private String contentType;

    public OSSFile(OSSBucket bucket, String objectKey) {
        super(bucket, objectKey);
    }

    /**
     * The file sent by uploadInBackground and its Content-Type. The file is read only when the
     * upload runs.
     */
    public void setUploadFilePath(String filePath, String contentType) {
        this.uploadFilePath = filePath;
        this.contentType = contentType;
    }

    /**
     * PUT http://hostId/bucket/key with the file's bytes; onSuccess(key) or onFailure(key, e).
     */
    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(callback);
                } catch (OSSException e) {
                    callback.onFailure(objectKey, e);
                    return;
                } catch (RuntimeException e) {
                    callback.onFailure(objectKey, new OSSException("PUT " + resource() + " failed: " + e, e));
                    return;
                }
                callback.onSuccess(objectKey);
            }
        }, "oss-upload").start();
    }

    private void upload(SaveCallback callback) throws OSSException {
        if (uploadFilePath == null) {
            throw new OSSException("no upload file set for " + resource());
        }
        File file = new File(uploadFilePath);
        if (!file.isFile()) {
            throw new OSSException("upload file not found: " + uploadFilePath);
        }
        int total = (int) file.length();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = open("PUT", contentType);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            int sent = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                callback.onProgress(objectKey, sent, total);
            }
            out.close();
            checkStatus(conn, "PUT");
        } catch (IOException e) {
            throw new OSSException("PUT " + resource() + " failed: " + e, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET http://hostId/bucket/key into localFilePath; onSuccess(key, path) or onFailure(key, e).
     */
    public void downloadToInBackground(final String localFilePath, final GetFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = getBytes(new Progress() {
                        @Override
                        public void onProgress(int byteCount, int totalSize) {
                            callback.onProgress(objectKey, byteCount, totalSize);
                        }
                    });
                    OutputStream out = new FileOutputStream(localFilePath);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (OSSException e) {
                    callback.onFailure(objectKey, e);
                    return;
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException("cannot write " + localFilePath + ": " + e, e));
                    return;
                } catch (RuntimeException e) {
                    callback.onFailure(objectKey, new OSSException("GET " + resource() + " failed: " + e, e));
                    return;
                }
                callback.onSuccess(objectKey, localFilePath);
            }
        }, "oss-download").start();
    }
}
