/*
 * Opens the login screen by passing the sign id, auth type, seal type, signer and name to
 * LoginActivity as intent extras, keyed by the public constants.
 */
package cn.talreno.esign.sdk.action;

import android.content.Context;
import android.content.Intent;

import cn.talreno.esign.sdk.SDKApplication;
import cn.talreno.esign.sdk.view.Activity.LoginActivity;

public class Login
{
	public final static String SIGN_ID = "signId";
	public final static String AUTH_TYPE = "authType";
	public final static String SEAL_TYPE = "sealType";
	public final static String SIGNER = "signer";
	public final static String NAME = "name";

	public Login(String signId, String authType, String sealType, String signer, String name, Context ctx)
	{
		//登录之前首先清除本地的登录信息
		SDKApplication.getInstance().clearTokenAndCode();

		Intent intent = new Intent(ctx, LoginActivity.class);

		intent.putExtra(SIGN_ID, signId);
		intent.putExtra(AUTH_TYPE, authType);
		intent.putExtra(SEAL_TYPE, sealType);
		intent.putExtra(SIGNER, signer);
		intent.putExtra(NAME, name);

		ctx.startActivity(intent);
	}
}
