/* Stand-in for the object-storage client library's TokenGenerator (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.model;

/**
 * Supplies the Authorization header value for one request. The client calls it on its worker
 * thread with the parts of the string to sign; the resource is "/" + bucket + "/" + key.
 */
public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date,
                         String ossHeaders, String resource);
}
