package cn.talreno.esign.sdk.action;

import android.content.Intent;

import cn.trinea.android.common.util.DigestUtils;
import cn.talreno.esign.sdk.TESeal;
import cn.talreno.esign.sdk.view.Activity.SignPwdActivity;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;

public class SignDocument
{
	/**
	 * @param docId		文档Id
	 * @param email 	签署文档邮箱地址
	 * @param sealId    用于签署需要的印章编号
	 * @param page 		签署节点所在文档页码
	 * @param x 		签署节点的x坐标
	 * @param y 		签署节点的y坐标
	 *
	 * 任务：打开签署密码页面，由用户签署文档
	 */
	public SignDocument(int docId, String email, String sealId, int page, float x, float y)
	{
		// Started from TESeal.appContext rather than a caller activity; the NEW_TASK flag below
		// lets this work when that context is not an activity.
		Intent intent = new Intent(TESeal.appContext, SignPwdActivity.class);

		intent.putExtra("doc_id", docId);
		intent.putExtra("sign_email", email);
		intent.putExtra("seal_img_id", sealId);

		intent.putExtra("page_number", page);
		// x and y go in as float extras, so they must be read back as floats.
		intent.putExtra("seal_img_x", x);
		intent.putExtra("seal_img_y", y);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TESeal.appContext.startActivity(intent);
	}

	//不调用页面直接签

	/**
	 * @param docId		文档Id
	 * @param email 	签署文档邮箱地址
	 * @param signPwd 	签署密码
	 * @param sealId    用于签署需要的印章编号
	 * @param page 		签署节点所在文档页码
	 * @param x 		签署节点的x坐标
	 * @param y 		签署节点的y坐标
	 *
	 * 签署结果交给 TESeal 流程数据中的监听器处理。
	 */
	public SignDocument(final int docId,String email, String signPwd, String sealId, int page, float x, float y)
	{
		// The password is passed on only as its MD5 digest.
		TESealNetwork.signDocument(docId, email, DigestUtils.md5(signPwd), sealId, page, x, y, new TSealNetworkListener()
		{
			@Override
			public void onComplete(JSONObject json)
			{
				// 发送签署完成邮件
				TESealNetwork.sendSignOkEmail(docId, null);

				// The sign-ok email is sent with no listener, so its outcome is not reported. The
				// result goes to the listener held in TESeal's process data, and is dropped if
				// none is set.
				if (TESeal.getInstance().getmProcessData().getmListener() != null)
				{
					TESeal.getInstance().getmProcessData().getmListener().onComplete(json);
				}
			}

			@Override
			public void onError(JSONObject json)
			{
				if (TESeal.getInstance().getmProcessData().getmListener() != null)
				{
					TESeal.getInstance().getmProcessData().getmListener().onError(json);
				}
			}

			@Override
			public void onCancel(JSONObject json)
			{
				if (TESeal.getInstance().getmProcessData().getmListener() != null)
				{
					TESeal.getInstance().getmProcessData().getmListener().onCancel(json);
				}
			}
		});
	}
}
