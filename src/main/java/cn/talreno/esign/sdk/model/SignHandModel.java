/*
 * Handles handwritten seals: it uploads the signature image through SDKApplication, and it asks
 * TESealNetwork to compress a seal or to register a new one. Network replies are passed to the
 * listener given to the constructor, cast to ISignHandModel. The upload result goes to the
 * caller's SaveCallback, not to the listener.
 */
package cn.talreno.esign.sdk.model;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.SealBean;
import cn.talreno.esign.sdk.model.Interface.IBaseModel;
import cn.talreno.esign.sdk.model.Interface.ISignHandModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import com.aliyun.mbaas.oss.callback.SaveCallback;

import org.json.JSONObject;

public class SignHandModel extends BaseModel {

	public SignHandModel(IBaseModel iModel) {
		super(iModel);
	}

	public void SendSignPicToOSS(String docName, String filePath,
								 SaveCallback callbackb) {
		// Only the supplied SaveCallback hears the upload outcome; none of the ISignHandModel
		// callbacks fire here.
		SDKApplication.ossDoUploadFile(docName, filePath, callbackb);
	}

	public void compressSeal(String orginSeal, int color, final int isUpload) {
		TESealNetwork.compressSeal(orginSeal, color, isUpload,
				new TSealNetworkListener() {

					@Override
					public void onComplete(JSONObject json) {
						((ISignHandModel) mIMode).onCompressSeal(json);
					}

					// The generic error runs first, then the compression-specific one, so a
					// presenter handles both.
					@Override
					public void onError(JSONObject json) {
						((ISignHandModel) mIMode).onError(json);
						((ISignHandModel) mIMode).onCompressSealError(json);
					}

					// Cancel reports only the generic error; onCompressSealError is skipped.
					@Override
					public void onCancel(JSONObject json) {
						((ISignHandModel) mIMode).onError(json);

					}
				});
	}

	public void addSeal(final String url, final int isDefault, int type,
						int sealWay) {
		TESealNetwork.addSeal(url, isDefault, type, sealWay,
				new TSealNetworkListener() {

					@Override
					public void onComplete(JSONObject json) {
						System.out.println("response===" + json.toString());
						// Only the id comes from the reply, and it is 0 when "sesealId" is absent;
						// url and isDefault are taken from the request arguments.
						int id = JSONUtils.getInt(json, "sesealId", 0);
						SealBean sb = new SealBean();
						sb.setDefaultflag(isDefault);
						sb.setSealurl(url);
						sb.setId(id);
						((ISignHandModel) mIMode).onAddSeal(sb);
					}

					@Override
					public void onError(JSONObject json) {
						System.out.println("values===" + json.toString());
						mIMode.onError(json);
						((ISignHandModel) mIMode).onAddSealError(json);
					}

					// Cancel is ignored, so neither onAddSeal nor onAddSealError fires and the
					// caller gets no result.
					@Override
					public void onCancel(JSONObject json) {

					}
				});
	}
}
