/*
 * Ties a GetSealModel to this presenter; every callback is handled by BasePresenter, and the field
 * hides the inherited base model.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.model.GetSealModel;
import cn.talreno.esign.sdk.model.Interface.IGetSealModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

public class GetSealPresenter extends BasePresenter implements IGetSealModel {
	GetSealModel mModel = new GetSealModel(this);

	public GetSealPresenter(IBaseView v) {
		super(v);
	}
}
