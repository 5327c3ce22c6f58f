/*
 * Registers an uploaded file, given by its storage key, as a new draft document on the server. It
 * passes the reply on with the caller's order id added as "orderid", and a null listener simply
 * drops the result.
 */
package cn.talreno.esign.sdk.action;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class ReportAddDraft
{
	public ReportAddDraft(String docName, String ossKey, final String orderId, final TSealNetworkListener listener)
	{
		TESealNetwork.addDraft(docName, ossKey, new TSealNetworkListener()
		{
			@Override
			public void onComplete(JSONObject json)
			{
				// docId falls back to -1 when the reply lacks it, and it is only passed to
				// midToast.
				int docId = JSONUtils.getInt(json, "docId", -1);
				try {
					// A failure to add the field is swallowed, so the listener still gets the
					// reply.
					json.put("orderid",orderId);
				}catch (Exception e){}

				SDKApplication.getInstance().midToast(String.valueOf(docId));

				if (listener != null)
				{
					listener.onComplete(json);
				}
			}

			@Override
			public void onError(JSONObject json)
			{
				if (listener != null)
				{
					listener.onError(json);
				}
			}

			@Override
			public void onCancel(JSONObject json)
			{
				if (listener != null)
				{
					listener.onCancel(json);
				}
			}
		});
	}
}
