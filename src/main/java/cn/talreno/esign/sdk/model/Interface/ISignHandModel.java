/*
 * Callbacks for handwritten seals: compression results, the bean of a newly added seal, and an
 * error callback for each of the two operations.
 */
package cn.talreno.esign.sdk.model.Interface;

import cn.talreno.esign.sdk.bean.SealBean;

import org.json.JSONObject;

public interface ISignHandModel extends IBaseModel {
    public void onCompressSeal(JSONObject json);

    public void onAddSeal(SealBean sb);

    public void onAddSealError(JSONObject errResp);

    public void onCompressSealError(JSONObject errResp);
}
