/*
 * Shows the confirmation screen after an order is submitted, filling its labels from Intent extras
 * and routing each button by the stored "userGrade" value. When that grade is "1", init opens a
 * signing dialog at once; confirming it calls goTESign, which logs in to the seal service through
 * MyApplication.mTESeal and, on a zero errCode, hands the returned code and sealId to
 * submitOrderTESgin. That method posts them with the order id to sign_order.json behind a
 * non-cancelable progress dialog and reports the result by toast. The back key and the top-left
 * button both return to MainActivity through actionStartTiny.
 */
package com.example.hikvision.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderDetailSecondActivity;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSuccActivity extends ActivityBase implements
		View.OnClickListener {
	

	private TextView tv_sid, tv_price, tv_username, tv_mobile, tv_address;
	/**
	 * Filled from the launching Intent in init; id is the order id used both for signing and for
	 * the detail screens, and msaleType is parsed to an int for grade "2" screens.
	 */
	private String id, sid, price, address, username, moblie, split, msaleType;
	/**
	 * Replaced in init by the "actions" extra, which is null when that extra is absent, and passed
	 * on as the "action" extra to the detail screens.
	 */
	private List<String> actions = new ArrayList<String>();

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.submit_success);
		new TitleManager(this, TitleManager.NavType.normal, null, null)
				.setText("提交成功");
		init();
	}

	private void init() {
		actions = getIntent().getStringArrayListExtra("actions");
		id = getIntent().getStringExtra("id");
		sid = getIntent().getStringExtra("sid");
		price = getIntent().getStringExtra("price");
		address = getIntent().getStringExtra("address");
		username = getIntent().getStringExtra("userName");
		moblie = getIntent().getStringExtra("mobile");
		split = getIntent().getStringExtra("split");
		msaleType = getIntent().getStringExtra("saleType");

		tv_sid = (TextView) findViewById(R.id.sid);
		tv_price = (TextView) findViewById(R.id.price);
		tv_username = (TextView) findViewById(R.id.order_username);
		tv_mobile = (TextView) findViewById(R.id.order_mobile);
		tv_address = (TextView) findViewById(R.id.order_address);
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.modify_order).setOnClickListener(this);
		findViewById(R.id.click).setOnClickListener(this);
		findViewById(R.id.top_left_ibtn2).setOnClickListener(this);
		tv_sid.setText(sid);
		// String concatenation, so a missing "price" extra shows the yuan sign followed by "null".
		tv_price.setText("￥" + price);
		tv_username.setText(username);
		tv_mobile.setText(moblie);
		tv_address.setText(address);

		// The null check covers a missing "split" extra; only the exact value "1" shows the split
		// notice.
		if (split != null && split.equals("1"))
			findViewById(R.id.split_notic).setVisibility(View.VISIBLE);

		// The signing prompt appears only for grade "1"; equals is called on the returned value,
		// so getValue is expected to return non-null here.
		if (DButil.getValue(SubmitSuccActivity.this, "userGrade")
				.equals("1")) {

			showMyDialog(id, EnumTEsignAction.ORDER_TESIGN);
		}


	}
	/**
	 * Does nothing unless UrlRequestManager reports that no re-login is needed. It then calls
	 * loginAndSign with fixed auth and seal type strings and the stored companyName, and the
	 * listener decides what follows from the SDK's reply.
	 */
	private void goTESign(final String orderId, final EnumTEsignAction action) {
		if (UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, SubmitSuccActivity.this)) {
			String authType = "3,1,4";
		
			String sealType = "1";

			MyApplication.mTESeal.loginAndSign("", authType, sealType, "",
					DButil.getValue(SubmitSuccActivity.this, "companyName"),
					SubmitSuccActivity.this, new TSealNetworkListener() {
						@Override
						public void onError(JSONObject json) {
							// onError and any parse failure in onComplete show the same failure
							// toast; onCancel is empty, so a cancelled signing leaves the screen
							// unchanged.
							Toast.makeText(SubmitSuccActivity.this,
									"签章失败", Toast.LENGTH_SHORT)
							.show();
						}

						@Override
						public void onCancel(JSONObject json) {
						}

						@Override
						public void onComplete(JSONObject json) {
							LogContent.printLog("onComplete   "
									+ json.toString());

							// A missing or mistyped key throws and shows the same failure toast
							// as onError. code and sealId are needed only when errCode is 0.
							try {
								int errCode = json.getInt("errCode");
								String msg = json.getString("msg");
								// Only errCode 0 leads on to a server request, and only for
								// ORDER_TESIGN; other actions are ignored. A non-zero code shows
								// the SDK's msg text instead.
								if (errCode == 0) {
									String code = json.getString("code");
									String sealId = json.getString("sealId");
									switch (action) {
									case ORDER_TESIGN:
										submitOrderTESgin(orderId, code,
												sealId);

										break;

									default:
										break;
									}
								} else {
									Toast.makeText(SubmitSuccActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								Toast.makeText(SubmitSuccActivity.this,
										"签章失败", Toast.LENGTH_SHORT).show();
							}

						}
					});
		}
	}

	/**
	 * The first listener is empty; only the second starts goTESign, carrying the same order id and
	 * action into the signing flow.
	 */
	private void showMyDialog(final String orderId, final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId,action);
			}
		});
	}
	/**
	 * The progress dialog cannot be cancelled, so every callback that ends the request (onGetData,
	 * beforeGOlogin, onError) must dismiss it; beforeRequest leaves it showing.
	 */
	private void submitOrderTESgin(String orderId, final String code, final String sealId) {
		final ProgressDialog dialog = ProgressDialog.show(SubmitSuccActivity.this,
				null, "正在提交，请稍后……");
		dialog.setCancelable(false);

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// Endpoint is the base URL from the json_esign string resource with "sign_order.json"
		// appended.
		String url = SomeUtils.getUrl(R.string.json_esign)
				+ "sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(SubmitSuccActivity.this, url,
				new UrlRequestBean.Options() {

					@Override
					public void onGetData(JSONObject json) {

						dialog.dismiss();
						try {

							// This server reply uses lowercase errcode and errmsg and compares the
							// code as the string "0", unlike the SDK's integer errCode.
							if (json.getString("errcode")
									.equals("0")) {
								Toast.makeText(SubmitSuccActivity.this,
										"签章成功", Toast.LENGTH_SHORT)
										.show();

							} else {
								Toast.makeText(SubmitSuccActivity.this,
										json.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SubmitSuccActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void beforeRequest() {

					}

					@Override
					public void beforeGOlogin() {
						dialog.dismiss();

					}

					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(SubmitSuccActivity.this,
								"签章失败", Toast.LENGTH_SHORT).show();
					}
				});
		// The bean is queued first; all three parameters are added to it before begin() is called.
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code", code);
		urlBean.addKeyValuePair("sealId", sealId);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		// In all three order buttons, grade "2" and grade "1" open different screens, and any
		// other grade shows a re-login dialog that opens the login screen on the top activity.
		switch (v.getId()) {
		case R.id.top_left_ibtn2:
			MainActivity.actionStartTiny(SubmitSuccActivity.this);
			break;
		case R.id.click:
			DButil db = new DButil();
			// Integer.valueOf needs msaleType to be a decimal integer string; a missing or
			// non-numeric saleType throws here.
			if ("2".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {
				Intent intent = new Intent(this, OrderDetailSecondActivity.class);
				intent.putExtra("type", Integer.valueOf(msaleType));
				intent.putExtra("orderId", id);
				intent.putExtra("action", (Serializable) actions);
				startActivity(intent);
				// This break leaves the switch, so the grade "1" check below runs only when the
				// grade is not "2".
				break;
			}
			db = new DButil();
			if ("1".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderId", id);
				intent.putExtra("action", (Serializable) actions);
				startActivity(intent);
				break;
			}else {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
					}
				});
			}
			break;
		// Grade "2" opens the list screen with the sale type; grade "1" opens OrderActivity with
		// no extras.
		case R.id.my_order:
			db = new DButil();
			;
			if ("2".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {

				Intent intent = new Intent(this, OrderForThridActivity.class);
				intent.putExtra("type", Integer.valueOf(msaleType));
				startActivity(intent);
				break;
			}

			db = new DButil();
			;
			if ("1".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {
				Intent intent = new Intent(this, OrderActivity.class);
				startActivity(intent);
				break;
			}else {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
					}
				});
			}
			break;

		// Routes exactly like R.id.click: the same detail screens with the same extras for each
		// grade.
		case R.id.modify_order:
			db = new DButil();
			if ("2".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {

				Intent intent = new Intent(this, OrderDetailSecondActivity.class);
				intent.putExtra("type", Integer.valueOf(msaleType));
				intent.putExtra("orderId", id);
				intent.putExtra("action", (Serializable) actions);
				startActivity(intent);
				break;
			}
			db = new DButil();;
			if ("1".equals(db.getValue(SubmitSuccActivity.this, "userGrade"))) {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderId", id);
				intent.putExtra("action", (Serializable) actions);
				startActivity(intent);
				break;
			}else {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
					}
				});
			}
			break;
		default:
			break;
		}
	}

	// 设置返回键功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainActivity through the same call as the top-left button, and returning
		// true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.actionStartTiny(SubmitSuccActivity.this);
			return true;
		}
		// Only the back key is consumed here; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
