/*
 * Ties a SealHistoryModel to this presenter; every callback is handled by the inherited
 * BasePresenter methods.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.model.Interface.ISealHistoryModel;
import cn.talreno.esign.sdk.model.SealHistoryModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

public class SealHistoryPresenter extends BasePresenter implements
        ISealHistoryModel {
    SealHistoryModel mModel = new SealHistoryModel(this);

    public SealHistoryPresenter(IBaseView v) {
        super(v);
    }
}
