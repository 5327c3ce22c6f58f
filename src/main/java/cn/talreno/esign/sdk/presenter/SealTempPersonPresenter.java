/*
 * Sends requests for temporary personal seals to SealTempPersonModel and passes its success or
 * error back to a view that must implement ISealTempPersonView.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.model.Interface.ISealTempPersonModel;
import cn.talreno.esign.sdk.model.SealTempPersonModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealTempPersonView;

public class SealTempPersonPresenter extends BasePresenter implements ISealTempPersonModel {
	SealTempPersonModel mModel = new SealTempPersonModel(this);

	public SealTempPersonPresenter(IBaseView v) {
		super(v);
	}


	public void createTempSeal(String email, String templateName, int isSave, String typeName, String rune,
                               int color) {
		// The final isDefault argument is fixed at 0, so callers cannot ask for a default seal.
		mModel.createTempSeal(email, templateName, isSave, typeName, rune, color, 0);
	}

	/**
	 * osskey may be empty and sealId 0 when the reply lacks those fields.
	 */
	@Override
	public void onCreateTempSealSuccess(String osskey, int isSave, int sealId) {
		((ISealTempPersonView) mView).onCreateTempSealSuccess(osskey, isSave, sealId);
	}

	@Override
	public void onCreateTempSealError() {
		((ISealTempPersonView) mView).onCreateTempSealError();
	}
}
