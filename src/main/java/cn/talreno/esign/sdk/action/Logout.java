/*
 * Sends a logout request to the server and forwards each outcome to the caller's listener. The
 * constructor does all the work, and the TESeal argument is not used.
 */
package cn.talreno.esign.sdk.action;

import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class Logout
{
    public Logout(TESeal teSaeal, final TSealNetworkListener listener)
    {
        TESealNetwork.logout(new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject json)
            {
                //清除本地保存的Token
                SDKApplication.getInstance().clearTokenAndCode();

                // Local token and code are cleared only on success. On error or cancel they stay
                // stored.
                listener.onComplete(json);
            }

            @Override
            public void onError(JSONObject json)
            {
                listener.onError(json);
            }

            @Override
            public void onCancel(JSONObject json)
            {
                listener.onCancel(json);
            }
        });
    }
}
