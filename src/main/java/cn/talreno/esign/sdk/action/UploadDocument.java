/*
 * Uploads a local file in two steps: the server first converts it to PDF, then ReportAddDraft
 * registers the returned storage key as a draft and reports to the caller's listener. A conversion
 * error or cancel goes straight to the listener and skips the draft step.
 */
package cn.talreno.esign.sdk.action;

import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class UploadDocument
{
	/**
	 * @param pathName
	 * @param docName
	 * @param orderId
	 * @param listener
	 * 任务：用户上传文档
	 *
	 * 注意：
	 * 1、新增草稿的操作，需要如下步骤：
	 * 	  a、转换文件
	 * 	  b、adddraft
	 */
	public UploadDocument(String pathName,final String docName,final String orderId,final TSealNetworkListener listener)
	{

		String extentionName = FileUtils.getFileExtension(pathName);
		TESealNetwork.convert2pdfForFilePath(extentionName, pathName, "0", new TSealNetworkListener() {

			@Override
			public void onComplete(JSONObject json) {
				//获取转换pdf后的oss_key
				String ossKey = JSONUtils.getString(json, "oss_key", "");

				// A reply without oss_key gives an empty key, which is still sent on as a draft.
				new ReportAddDraft(docName, ossKey, orderId, listener);
			}

			@Override
			public void onError(JSONObject json) {
				// The listener must not be null on this path.
				listener.onError(json);
			}

			@Override
			public void onCancel(JSONObject json) {
				listener.onCancel(json);
			}
		});
	}
}
