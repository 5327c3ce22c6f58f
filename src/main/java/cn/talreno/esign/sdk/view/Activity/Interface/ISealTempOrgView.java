/*
 * Receives a generated temporary seal as an image JSON string with its width and height, or a bare
 * error.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

public interface ISealTempOrgView extends IBaseView{
    void onCreateTempSealSuccess(String sealImgJson, int width, int height);
    void onCreateTempSealError();

}
