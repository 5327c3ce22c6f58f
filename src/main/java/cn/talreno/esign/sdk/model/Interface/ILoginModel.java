/*
 * Callbacks the login model raises as success/error pairs for the mobile check code, OAuth2 token
 * retrieval and token validation; LoginPresenter passes each one on to its login view.
 */
package cn.talreno.esign.sdk.model.Interface;

import org.json.JSONObject;

public interface ILoginModel extends IBaseModel {
	void OnGetCheckCodeByMobileSuccess(JSONObject json);

	void onGetCheckCodeByMobileError(int errorCode,String errorMsg,Boolean errShow);

	void onGetOauth2TokenSuccess(JSONObject json);

	void onGetOauth2TokenError(JSONObject json);

	void onValidTokenSuccess();

	void onValidTokenError();
}
