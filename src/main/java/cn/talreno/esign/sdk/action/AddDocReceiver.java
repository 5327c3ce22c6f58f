/*
 * Asks the server to add a pending signer's email to a document and hands the server's complete,
 * error and cancel callbacks unchanged to the caller's listener. All work happens in the
 * constructor, so creating an instance starts the request.
 */
package cn.talreno.esign.sdk.action;

import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class AddDocReceiver
{
	/**
	 * @param docId			文档Id
	 * @param receiverEmail	文档待签署的邮箱地址
	 * @param listener		处理服务器返回结果
	 *
	 * 任务：向文档中添加待签署人
	 */
	public AddDocReceiver(int docId, String receiverEmail, int addIndex, int sequential, final TSealNetworkListener listener)
	{
		TESealNetwork.addDocReceiver(docId, receiverEmail, addIndex, sequential, new TSealNetworkListener() {

			@Override
			public void onComplete(JSONObject json) {
				listener.onComplete(json);
			}

			@Override
			public void onError(JSONObject json) {
				listener.onError(json);
			}

			@Override
			public void onCancel(JSONObject json) {
				listener.onCancel(json);
			}
		});
	}
}
