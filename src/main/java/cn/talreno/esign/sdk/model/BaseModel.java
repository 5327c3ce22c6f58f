/*
 * Wraps network calls for the signed-in user's profile. The constructor stores a callback receiver
 * that subclasses share. getUserInfo reports results through that receiver, while the static
 * getUserInfo1 reports them through a listener passed in. Both variants save the parsed user in
 * SDKApplication before reporting.
 */
package cn.talreno.esign.sdk.model;

import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.model.Interface.IBaseModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class BaseModel {

	/**
	 * Holds the runtime subclass's simple name, not "BaseModel".
	 */
	protected final String TAG=getClass().getSimpleName();
	/**
	 * Subclasses cast this receiver to their own callback interface.
	 */
	protected IBaseModel mIMode;
	
	public BaseModel(IBaseModel iModel) {
		mIMode=iModel;
	}

	public void getUserInfo(){

		TESealNetwork.getSelfUserInfo(new TSealNetworkListener() {
			
			@Override
			public void onComplete(JSONObject jo) {
				// Merges the response with the username already stored in SDKApplication.
				UserBean bean=UserBean.ReadFromJson(jo, SDKApplication.getInstance().getUsername());
				SDKApplication.getInstance().setUserinfo(bean);
				mIMode.onGetUserInfo(bean);
			}
			
			@Override
			public void onError(JSONObject jo) {
				// Errors fire the generic callback first, then the specific one.
				mIMode.onError(jo);
				mIMode.onGetUserInfoError(jo);
			}
			
			@Override
			public void onCancel(JSONObject jo) {
				// A cancel reaches only the generic error callback.
				mIMode.onError(jo);
				
			}
		});

	}
	/**
	 * 获取用户信息并保存，结果通过传入的 listener 回调
	 */
	public static void getUserInfo1(final TSealNetworkListener listener){

		TESealNetwork.getSelfUserInfo(new TSealNetworkListener() {

			@Override
			public void onComplete(JSONObject jo) {
				UserBean bean=UserBean.ReadFromJson(jo, SDKApplication.getInstance().getUsername());
				SDKApplication.getInstance().setUserinfo(bean);
				if(listener!=null)
					listener.onComplete(jo);
			}

			@Override
			public void onError(JSONObject jo) {
				if(listener!=null)
					listener.onError(jo);
			}

			// A cancel is dropped, so the listener hears nothing.
			@Override
			public void onCancel(JSONObject jo) {
			}
		});
	}
}
