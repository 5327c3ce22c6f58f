/*
 * Callbacks that every model uses to report back to its listener: a generic error, user-info
 * results and a plain message.
 */
package cn.talreno.esign.sdk.model.Interface;

import cn.talreno.esign.sdk.bean.UserBean;

import org.json.JSONObject;

public interface IBaseModel {
	public void onError(JSONObject json);

	public void onGetUserInfo(UserBean ub);

	public void onGetUserInfoError(JSONObject object);
	public void onShowMessage(String msg);
}
