/*
 * Requests creation of a temporary personal seal through TESealNetwork and turns the JSON reply
 * into callbacks on the listener passed to the constructor. That listener must implement
 * ISealTempPersonModel, because every outcome except cancel casts it to that type. isSave is final
 * so the callback can hand it back unchanged.
 */
package cn.talreno.esign.sdk.model;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.model.Interface.IBaseModel;
import cn.talreno.esign.sdk.model.Interface.ISealTempPersonModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class SealTempPersonModel extends BaseModel {
	public SealTempPersonModel(IBaseModel iModel) {
		super(iModel);
	}

	public void createTempSeal(String email, String templateName, final int isSave, String typeName, String rune, int color,
			int isDefault) {
		TESealNetwork.AutoCreateTempSeal(email, templateName, isSave, typeName, rune, color,
				isDefault, new TSealNetworkListener() {
					@Override
					public void onComplete(JSONObject json) {
						// A reply without "img1" yields an empty key, and one without "sealId"
						// yields 0, yet success is still reported with those defaults.
						String osskey = JSONUtils.getString(json, IMG1, "");
						int sealId = JSONUtils.getInt(json, SEAL_ID, 0);
						((ISealTempPersonModel) mIMode).onCreateTempSealSuccess(osskey,isSave,
								sealId);
					}

					@Override
					public void onError(JSONObject json) {
						// Generic handling (the toast and session checks in a presenter) runs
						// before the seal-specific error, so the view sees both.
						mIMode.onError(json);
						((ISealTempPersonModel) mIMode).onCreateTempSealError();
					}

					@Override
					public void onCancel(JSONObject json) {
						// Cancel reaches only the generic error handler; onCreateTempSealError is
						// not called.
						mIMode.onError(json);
					}
				}
		);
	}

	private static final String SEAL_ID = "sealId";
	private static final String IMG1 = "img1";
}
