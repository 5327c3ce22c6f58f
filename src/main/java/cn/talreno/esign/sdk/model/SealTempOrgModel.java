/*
 * Requests a generated template seal image from the server. The result goes back through the
 * inherited receiver, which is cast to ISealTempOrgModel. The receiver therefore must implement
 * that interface, or the callbacks throw ClassCastException.
 */
package cn.talreno.esign.sdk.model;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.model.Interface.IBaseModel;
import cn.talreno.esign.sdk.model.Interface.ISealTempOrgModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class SealTempOrgModel extends BaseModel{

	private static final String IMG1 = "img1";
	private static final String SEAL_ID = "sealId";
	public SealTempOrgModel(IBaseModel iModel) {
		super(iModel);
	}
	
	/**
	 * 创建模板印章图片
	 * @param email 邮箱
	 * @param templateName 印章名称
	 * @param isSave 是否保存
	 * @param typeName 印章模板类型名称
	 * @param rune 印章上弦文
	 * @param color 印章颜色
	 * @param isDefault 是否设置为默认印章
	 */
	public void createTempSeal(final String email,final String templateName,final int isSave,final String typeName,final String rune,final int color,final int isDefault){
		TESealNetwork.AutoCreateTempSeal(email, templateName,isSave,typeName, rune, color, isDefault, new TSealNetworkListener() {
			
			@Override
			public void onComplete(JSONObject jo) {
				// A missing image reads as an empty string, and a missing seal id reads as 0.
				String img1 = JSONUtils.getString(jo,IMG1,"");
				int  sealId = JSONUtils.getInt(jo,SEAL_ID, 0); 
				((ISealTempOrgModel) mIMode).onCreateTempSealSuccess(img1,isSave,sealId);
			}
			
			@Override
			public void onError(JSONObject jo) {
				// The generic error callback runs before the seal-specific one.
				mIMode.onError(jo);
				((ISealTempOrgModel) mIMode).onCreateTempSealError();
			}
			
			@Override
			public void onCancel(JSONObject jo) {
				// A cancel skips onCreateTempSealError, leaving only the generic callback.
				mIMode.onError(jo);
			}
		});
	}
	
	
}
