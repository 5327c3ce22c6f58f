/*
 * Same callbacks as ISealTempOrgView: a temporary seal image JSON with its size, or a bare error.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

public interface ISealTempPersonView extends IBaseView{
        void onCreateTempSealSuccess(String sealImgJson, int width, int height);
        void onCreateTempSealError();
}
