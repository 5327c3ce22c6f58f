/*
 * Runs the login steps: sending a mobile check code, requesting an OAuth2 token and validating a
 * stored token. Each call reports back through an ILoginModel receiver. The token call also
 * updates the shared user, token and code in SDKApplication before reporting.
 */
package cn.talreno.esign.sdk.model;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.model.Interface.ILoginModel;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.util.MyLog;

import org.json.JSONObject;

public class LoginModel extends BaseModel{


	/**
	 * The same receiver the base class holds, typed here to reach the login callbacks.
	 */
	private ILoginModel mIModel;
	public LoginModel(ILoginModel iModel) {
		super(iModel);
		mIModel = iModel;
	}
	
	public void getCheckCodeByMobile(String userName) {
		//用于读取验证码
		TESealNetwork.sendCodeMsg(userName,0, new TSealNetworkListener() {
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				mIModel.OnGetCheckCodeByMobileSuccess(jsonObject);
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// Missing fields fall back to showing the error, an empty message and code -1.
				Boolean isShow=JSONUtils.getBoolean(jsonObject, "errShow", Boolean.valueOf(true));
				String msg=JSONUtils.getString(jsonObject, "msg", "");
				int errCode=JSONUtils.getInt(jsonObject, "errCode", -1);
				mIModel.onGetCheckCodeByMobileError(errCode, msg,isShow);
				
			}
			
			@Override
			public void onCancel(JSONObject jsonObject) {
				mIModel.onError(jsonObject);
				
			}
		});
		
	}
	
	public void getOauth2Token(final String userName,String password,String loginType,String authType) {
		final int versionCode = SDKApplication.getInstance().getVersionCode();
		final String channel = SDKApplication.getInstance().getChannel();
		// Version, channel, Wi-Fi list and OS are sent along with the credentials.
		String wifiList = SDKApplication.getInstance().getWifiList();
		final String os = SDKApplication.getInstance().getOS();

		TESealNetwork.getOauth2Token(userName, password, loginType, authType, os, versionCode, wifiList, channel, new TSealNetworkListener() {
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				
				// Updates the existing shared user in place instead of building a new one.
				UserBean bean=SDKApplication.getInstance().getUserinfo();
				bean.setUsername(userName);
				bean.setIdnumber(JSONUtils.getString(jsonObject, "accountId", ""));

				// A missing token or code is stored as an empty string.
				SDKApplication.getInstance().setToken(JSONUtils.getString(jsonObject, "token", ""));
				SDKApplication.getInstance().setCode(JSONUtils.getString(jsonObject, "code", ""));
				
				SDKApplication.getInstance().setUserinfo(bean);
				
				// Receivers run after the shared state is updated, so they can read the new token
				// at once.
				mIModel.onGetOauth2TokenSuccess(jsonObject);

			}
			
			@Override
			public void onError(JSONObject jo) {
				mIModel.onGetOauth2TokenError(jo);
			}
			
			@Override
			public void onCancel(JSONObject jo) {
				mIModel.onError(jo);
				
			}
		});
	}

	public void validToken(){
		TESealNetwork.validateToken(new TSealNetworkListener() {
			@Override
			public void onComplete(JSONObject jsonObject) {
				mIModel.onValidTokenSuccess();//验证成功
				// Logging happens after the callback, so the response is logged even if the
				// receiver does nothing with it.
				MyLog.d("validToken  onComplete",jsonObject.toString());
			}

			@Override
			public void onError(JSONObject jsonObject) {
				mIModel.onValidTokenError();//验证失败
				MyLog.d("validToken  onError",jsonObject.toString());
			}

			// A cancel is ignored, so neither callback fires.
			@Override
			public void onCancel(JSONObject jsonObject) {

			}
		});
	}
}
