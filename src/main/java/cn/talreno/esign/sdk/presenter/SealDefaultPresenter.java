/*
 * Ties a SealDefaultModel to this presenter; every callback is handled by the inherited
 * BasePresenter methods.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.model.Interface.ISealDefaultModel;
import cn.talreno.esign.sdk.model.SealDefaultModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

public class SealDefaultPresenter extends BasePresenter implements
        ISealDefaultModel {
    SealDefaultModel mModel = new SealDefaultModel(this);

    public SealDefaultPresenter(IBaseView v) {
        super(v);
    }
}
