/*
 * Callbacks a login view receives for token validation, user info, mobile check codes and OAuth2
 * tokens; each error form carries raw JSON or an error code, message and isPostOK flag.
 */
package cn.talreno.esign.sdk.view.Activity.Interface;

import cn.talreno.esign.sdk.bean.UserBean;

import org.json.JSONObject;

public interface ILoginView extends IBaseView{
    void onValidTokenError();
    void onValidTokenSuccess();
    void onGetUserInfo(UserBean userBean);
    void onGetUserInfoError(JSONObject json);
    void OnGetCheckCodeByMobileSuccess(JSONObject json);
    void onGetCheckCodeByMobileError(int errCode, String errMsg, Boolean isPostOK);
    void onGetOauth2TokenSuccess(JSONObject json);
    void onGetOauth2TokenError(JSONObject json);
}
