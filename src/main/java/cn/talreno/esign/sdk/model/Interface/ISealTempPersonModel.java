/*
 * Temporary personal seal creation reports one success and one error callback.
 */
package cn.talreno.esign.sdk.model.Interface;

public interface ISealTempPersonModel extends IBaseModel {
    void onCreateTempSealError();

    void onCreateTempSealSuccess(String ossKey, int saveFlag, int sealId);
}
