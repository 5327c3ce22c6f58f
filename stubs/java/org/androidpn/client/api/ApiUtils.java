/* Stand-in for the push client's web API helper ApiUtils (an addition of this app's copy of the client, not served by any registry): only the members this project calls. */
package org.androidpn.client.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters for a push web API call.
 */
public class ApiUtils {

    /**
     * A new, modifiable parameter map holding a copy of the given entries (none when null).
     */
    public static Map<String, String> getMap(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }
}
