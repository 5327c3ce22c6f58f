/*
 * Sends requests for temporary organisation seals to SealTempOrgModel and passes its success or
 * error back to a view that must implement ISealTempOrgView.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.model.Interface.ISealTempOrgModel;
import cn.talreno.esign.sdk.model.SealTempOrgModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;
import cn.talreno.esign.sdk.view.Activity.Interface.ISealTempOrgView;

public class SealTempOrgPresenter extends BasePresenter implements ISealTempOrgModel {
    SealTempOrgModel mModel = new SealTempOrgModel(this);

    public SealTempOrgPresenter(IBaseView v) {
        super(v);
    }

    public void createTempSeal(String email, String templateName, int isSave, String typeName, String rune,
                               int color) {
        // The last argument is always 0, so seals created through this presenter are never
        // requested as default.
        mModel.createTempSeal(email, templateName, isSave, typeName, rune, color, 0);
    }

    /**
     * The sealId and isSave come from the model unchanged, and a non-ISealTempOrgView view throws
     * here.
     */
    @Override
    public void onCreateTempSealSuccess(String url, int isSave, int sealId) {
        ((ISealTempOrgView) mView).onCreateTempSealSuccess(url, isSave, sealId);
    }

    @Override
    public void onCreateTempSealError() {
        ((ISealTempOrgView) mView).onCreateTempSealError();
    }

}
