/* Stand-in for the object-storage client library's object request code (not served by any registry): shared by OSSData and OSSFile. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.util.OSSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One object of a bucket, addressed path-style as http://hostId/bucket/key.
 * Requests carry a Date header (RFC 1123, GMT). Writes, and reads from a PRIVATE bucket, also
 * carry Authorization = the token generator's answer for
 * "METHOD\nMD5\nTYPE\nDATE\n" + ossHeaders + "/bucket/key" (MD5 and ossHeaders are empty:
 * no Content-MD5 and no x-oss-* headers are sent).
 */
abstract class OSSObject {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    protected final OSSBucket bucket;
    protected final String objectKey;

    OSSObject(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    String resource() {
        return "/" + bucket.getBucketName() + "/" + objectKey;
    }

    String objectURL() {
        StringBuilder sb = new StringBuilder("http://").append(bucket.getBucketHostId())
                .append("/").append(encodeSegment(bucket.getBucketName())).append("/");
        String[] parts = objectKey.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append("/");
            }
            sb.append(encodeSegment(parts[i]));
        }
        return sb.toString();
    }

    private static String encodeSegment(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * Opens a connection with Date, Content-Type (when given) and, when the request must be
     * signed, Authorization. The token generator may block (it asks a server), so this runs on a
     * worker thread or on the caller's thread for synchronous calls.
     */
    HttpURLConnection open(String method, String contentType) throws IOException, OSSException {
        String date = httpDate();
        String type = contentType == null ? "" : contentType;
        boolean sign = !"GET".equals(method) || bucket.getBucketACL() != AccessControlList.PUBLIC_READ;
        String authorization = null;
        TokenGenerator generator = OSSClient.getGlobalDefaultTokenGenerator();
        if (sign && generator != null) {
            authorization = generator.generateToken(method, "", type, date, "", resource());
            if (authorization == null) {
                throw new OSSException("no token for " + method + " " + resource());
            }
        }
        String url = objectURL();
        OSSLog.logD(method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestProperty("Date", date);
        if (type.length() > 0) {
            conn.setRequestProperty("Content-Type", type);
        }
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        return conn;
    }

    /**
     * Throws OSSException for a reply outside 2xx, with the status and the server's body.
     */
    void checkStatus(HttpURLConnection conn, String method) throws IOException, OSSException {
        int status = conn.getResponseCode();
        OSSLog.logD(method + " " + resource() + " -> " + status);
        if (status < 200 || status >= 300) {
            String body = "";
            InputStream err = conn.getErrorStream();
            if (err != null) {
                body = new String(readAll(err, null, -1), "UTF-8");
            }
            throw new OSSException(method + " " + resource() + " failed: HTTP " + status + " " + body);
        }
    }

    /** Receives download progress; null when nobody listens. */
    interface Progress {
        void onProgress(int byteCount, int totalSize);
    }

    static byte[] readAll(InputStream in, Progress progress, int total) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            int count = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                count += n;
                if (progress != null) {
                    progress.onProgress(count, total);
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * GET of the whole object.
     */
    byte[] getBytes(Progress progress) throws OSSException {
        HttpURLConnection conn = null;
        try {
            conn = open("GET", null);
            checkStatus(conn, "GET");
            return readAll(conn.getInputStream(), progress, conn.getContentLength());
        } catch (IOException e) {
            throw new OSSException("GET " + resource() + " failed: " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
