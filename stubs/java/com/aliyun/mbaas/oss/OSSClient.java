/* Stand-in for the object-storage client library's OSSClient (not served by any registry): only the members this project calls. */
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;

/**
 * Process-wide defaults of the storage client. A bucket without its own host id or ACL uses the
 * ones set here.
 */
public class OSSClient {
    private static TokenGenerator globalTokenGenerator;
    private static AccessControlList globalDefaultACL = AccessControlList.PRIVATE;
    private static String globalDefaultHostId;
    private static Context applicationContext;

    public static void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
        globalTokenGenerator = generator;
    }

    public static TokenGenerator getGlobalDefaultTokenGenerator() {
        return globalTokenGenerator;
    }

    public static void setGlobalDefaultACL(AccessControlList acl) {
        globalDefaultACL = acl;
    }

    public static AccessControlList getGlobalDefaultACL() {
        return globalDefaultACL;
    }

    public static void setGlobalDefaultHostId(String hostId) {
        globalDefaultHostId = hostId;
    }

    public static String getGlobalDefaultHostId() {
        return globalDefaultHostId;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
