/*
 * Callbacks for adding a seal, delivered as a SealBean, and for compressing a seal, delivered as
 * JSON; both error callbacks receive the raw JSON.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

import cn.talreno.esign.sdk.bean.SealBean;

import org.json.JSONObject;

public interface ISignHandView extends IBaseView{
    void onAddSeal(SealBean sealBean);
    void onAddSealError(JSONObject json);
    void onCompressSeal(JSONObject json);
    void onCompressSealError(JSONObject json);
}
