/*
 * Shared presenter base: it keeps the view, sends messages to it and turns error JSON into user
 * feedback. Subclasses declare their own mModel, which hides this one, and cast mView to their
 * specific view interface. Because those fields are set after this constructor, they are not yet
 * ready while it runs.
 */
package cn.talreno.esign.sdk.presenter;

import cn.trinea.android.common.util.JSONUtils;
import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.bean.UserBean;
import cn.talreno.esign.sdk.model.BaseModel;
import cn.talreno.esign.sdk.model.Interface.IBaseModel;
import cn.talreno.esign.sdk.view.Activity.Interface.IBaseView;

import org.json.JSONObject;

public class BasePresenter implements IBaseModel {
	protected final String TAG = getClass().getSimpleName();
	protected BaseModel mModel;
	protected IBaseView mView;

	public BasePresenter(IBaseView v) {
		mView = v;
		// The base model has no listener, so any callback it fires reaches nothing.
		mModel = new BaseModel(null);
	}

	@Override
	public void onShowMessage(String msg) {
		if (mView != null)
			mView.onShowMessage(msg);
	}

	@Override
	public void onError(JSONObject json) {
		String msg = JSONUtils.getString(json, "msg", "");
		// The toast is shown for every error, even when "msg" is missing and so empty, before any
		// view message.
		SDKApplication.getInstance().midToast(msg);
		int errCode = JSONUtils.getInt(json, "errCode", -1);
		// A missing errCode becomes -1 and falls to the default branch; only an explicit 0 skips
		// all handling.
		if (errCode != 0) {
			switch (errCode) {
				// login expired: clear the session and go back to login
				case 1007:
				case 2022:
				case 5001:
				case 5004:
					// Without a view, the token and code are not cleared and no login is
					// triggered.
					if (mView != null) {
						mView.onShowMessage("登录信息失效，请重新登录！");
						SDKApplication.getInstance().clearTokenAndCode();
						mView.onLogin();
					}
					break;
				default:
					// With errShow true, the server text is shown, or a fallback message carrying
					// the code such as (-1); otherwise a fixed generic message is shown.
					if (JSONUtils.getBoolean(json, "errShow", false)) {
						if (mView != null) {
							mView.onShowMessage(JSONUtils.getString(json, "msg",
									"发生未知错误(" + JSONUtils.getInt(json, "errCode", -1) + ")"));
						}
					} else if (mView != null) {
						mView.onShowMessage("发生未知错误");
					}
					break;
			}
		}
	}

	@Override
	public void onGetUserInfo(UserBean user) {
	}

	@Override
	public void onGetUserInfoError(JSONObject json) {

	}
}
