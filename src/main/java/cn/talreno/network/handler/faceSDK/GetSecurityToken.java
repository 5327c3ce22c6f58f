/*
 * Fetches a security token: the method posts a JSON body with a "random" field to the token URL
 * through HttpsPostJson and parses the reply text for the caller. It returns only after sendHttps
 * returns.
 */
package cn.talreno.network.handler.faceSDK;

import cn.talreno.network.NetApplication;
import cn.talreno.network.util.androidCommonMaster.TimeUtils;
import cn.talreno.network.util.https.HttpsPostJson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecurityToken {

    public static JSONObject getSecurityToken() {

        String urlGetToken = NetApplication.getInstance().getAllUrlInfo().urlGetSecurityToken;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("random", TimeUtils.getCurrentTimeInLong());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strRet = new HttpsPostJson().sendHttps(urlGetToken, jsonBody);
        // Stays null when the reply cannot be parsed, so callers must check for null, because JSON
        // errors are only printed.
        JSONObject jsonRet = null;

        try {
            jsonRet = new JSONObject(strRet);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRet;

    }
}
