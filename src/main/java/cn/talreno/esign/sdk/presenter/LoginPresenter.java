/*
 * Passes login actions from the view to LoginModel and sends each model callback back to the view.
 * The view given to the constructor must implement ILoginView, because each callback casts mView
 * to that type. The typical sequence is check code, token, user info and validation, but the calls
 * here do not enforce that order.
 */
package cn.talreno.esign.sdk.presenter;

import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.model.Interface.ILoginModel;
import cn.talreno.esign.sdk.model.LoginModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;
import cn.talreno.esign.sdk.view.Activity.Interface.ILoginView;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenter implements ILoginModel {
    /**
     * This field hides BasePresenter.mModel and is set just after super(v) returns, so the
     * constructor must not call the model.
     */
    LoginModel mModel = new LoginModel(this);

    public LoginPresenter(IBaseView v) {
        super(v);
    }

    public void getCheckCodeByMobile(String loginMobile) {
        mModel.getCheckCodeByMobile(loginMobile);
    }

    public void getOauth2Token(String username, String password, String loginType, String authType) {
        mModel.getOauth2Token(username, password, loginType, authType);
    }

    public void getUserInfo() {
        mModel.getUserInfo();
    }

    /**
     * This cast throws ClassCastException the first time a view that is not an ILoginView gets a
     * callback.
     */
    @Override
    public void OnGetCheckCodeByMobileSuccess(JSONObject json) {
        ((ILoginView) mView).OnGetCheckCodeByMobileSuccess(json);
    }

    @Override
    public void onGetCheckCodeByMobileError(int errCode, String msg, Boolean errShow) {
        ((ILoginView) mView).onGetCheckCodeByMobileError(errCode, msg, errShow);
    }

    @Override
    public void onGetOauth2TokenSuccess(JSONObject json) {
        ((ILoginView) mView).onGetOauth2TokenSuccess(json);
    }

    @Override
    public void onGetOauth2TokenError(JSONObject json) {
        ((ILoginView) mView).onGetOauth2TokenError(json);
    }

    @Override
    public void onValidTokenSuccess() {
        ((ILoginView) mView).onValidTokenSuccess();
    }

    @Override
    public void onValidTokenError() {
        ((ILoginView) mView).onValidTokenError();
    }

    /**
     * Replaces the base no-op so that user info reaches the view.
     */
    @Override
    public void onGetUserInfo(UserBean user) {
        ((ILoginView) mView).onGetUserInfo(user);
    }

    /**
     * The result arrives through onValidTokenSuccess or onValidTokenError.
     */
    public void validToken() {
        mModel.validToken();
    }

    @Override
    public void onGetUserInfoError(JSONObject json) {
        ((ILoginView) mView).onGetUserInfoError(json);
    }
}
