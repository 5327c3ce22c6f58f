/*
 * Temporary organisation seal creation reports one success and one error callback.
 */
package cn.talreno.esign.sdk.model.Interface;

public interface ISealTempOrgModel extends IBaseModel {
    void onCreateTempSealError();

    void onCreateTempSealSuccess(String url, int isSave, int sealId);
}
