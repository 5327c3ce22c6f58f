/*
 * Gives the hand-signing view access to SignHandModel for uploads, compression and adding seals.
 * It forwards the model's callbacks to a view that must implement ISignHandView. Generic errors
 * still go through BasePresenter.onError before the specific error callbacks arrive.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.bean.SealBean;
import cn.talreno.esign.sdk.model.Interface.ISignHandModel;
import cn.talreno.esign.sdk.model.SignHandModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;
import cn.talreno.esign.sdk.view.Activity.Interface.ISignHandView;

import com.aliyun.mbaas.oss.callback.SaveCallback;

import org.json.JSONObject;

public class SignHandPresenter extends BasePresenter implements
	ISignHandModel {
	private SignHandModel mModel = new SignHandModel(this);

	public SignHandPresenter(IBaseView v) {
		super(v);
	}

	public void SendSignPicToOSS(String docName, String filePath,
                                 SaveCallback callback) {
		// The upload result goes straight to the given callback and never through this presenter.
		mModel.SendSignPicToOSS(docName, filePath, callback);
	}

	public void compressSeal(String orginSeal, int color, int isUpload) {
		mModel.compressSeal(orginSeal, color, isUpload);
	}

	/**
	 * Each forwarder casts mView, so a view that is not an ISignHandView fails at the first
	 * callback.
	 */
	@Override
	public void onCompressSeal(JSONObject json) {
		((ISignHandView) mView).onCompressSeal(json);
	}

	@Override
	public void onAddSeal(SealBean sb) {
		((ISignHandView) mView).onAddSeal(sb);
	}

	@Override
	public void onAddSealError(JSONObject json) {
		((ISignHandView) mView).onAddSealError(json);
	}

	@Override
	public void onCompressSealError(JSONObject json) {
		((ISignHandView) mView).onCompressSealError(json);
	}

	/**
	 * A cancelled request produces no callback, so the view may never hear back.
	 */
	public void addSeal(String url, int isDefault, int type, int sealWay) {
		mModel.addSeal(url, isDefault, type, sealWay);
	}
}
