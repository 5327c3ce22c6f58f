/* Stand-in for the object-storage client library's OSSBucket (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.AccessControlList;

/**
 * A named bucket on a storage host. Host id and ACL fall back to OSSClient's global defaults.
 */
public class OSSBucket {
    private final String bucketName;
    private String bucketHostId;
    private AccessControlList bucketACL;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketHostId(String hostId) {
        bucketHostId = hostId;
    }

    public String getBucketHostId() {
        return bucketHostId != null ? bucketHostId : OSSClient.getGlobalDefaultHostId();
    }

    public void setBucketACL(AccessControlList acl) {
        bucketACL = acl;
    }

    public AccessControlList getBucketACL() {
        return bucketACL != null ? bucketACL : OSSClient.getGlobalDefaultACL();
    }
}
