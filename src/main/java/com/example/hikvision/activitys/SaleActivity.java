/*
 * Shows the list of current seckill sessions and lets the user place and e-sign an order for one
 * of them. onResume resets the order flag and calls loadData, which fetches the sessions. readJson
 * fills the shared beans list, and dispearView binds it to the list view. A buy tap runs
 * commitOrder, then readOrderjson, then showTESignDialog. From there goTESign and
 * submitOrderTESgin sign the order, and a prompt routes the user to an orders screen chosen by the
 * stored user grade. The canCommitOrderAgan field gates the buy taps in between.
 */
package com.example.hikvision.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.SaleActivityBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.TimerUtil;
import com.example.hikvision.utils.ViewHoder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀,秒杀类别
 * 
 */
public class SaleActivity extends ActivityBase implements TitleManager.RefreshBtnEvent {
	
	public static void actionStart(Context context){
		Intent intent=new Intent(context,SaleActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Rows parsed from the latest response; readJson clears it first, and commitOrder looks up the
	 * tapped row by its index here.
	 */
	private List<SaleActivityBean> beans = new ArrayList<SaleActivityBean>();
	/**
	 * Shared progress indicator: shown while the list loads or an order is created, and hidden by
	 * every callback that ends those requests.
	 */
	private ProgressBar tishiBar;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sale_content);

		// No fetch happens here; onResume runs after creation and calls loadData, so the list is
		// fetched on first show and again on each return to the foreground.
		init();

		new TitleManager(this, TitleManager.NavType.promote, null, null).setText("秒杀");
	}

	private void init() {
		tishiBar = (ProgressBar) findViewById(R.id.a3a3);
		ImageView errImg = (ImageView) findViewById(R.id.err_img);
		// The top-left button takes the same exit path as the back key.
		findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isapplication();
			}
		});
		
		// Tapping the error image retries the same fetch after a failure.
		errImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// hasExtra is checked first so that an ordinary launch with no extras skips the
		// notification handling.
		if(getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("NOTIFICATION")){
			SomeUtils.messageOnclick(getIntent().getStringExtra("NOTIFICATION_ID"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables ordering whenever the screen returns, for example after leaving for the
		// signing or orders screens.
		canCommitOrderAgan = true;
		loadData();
	}
	
	/**
	 * Queues a GET of the running sessions list. The options callbacks switch between the progress
	 * bar and the error layout, and a successful response is handed to readJson.
	 */
	public  void loadData() {
		final LinearLayout err_img_layout = (LinearLayout) findViewById(R.id.err_img_layout);
		UrlRequestBean.Options options = new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				err_img_layout.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				err_img_layout.setVisibility(View.VISIBLE);
				tishiBar.setVisibility(View.GONE);
			}

			// A redirect to login only hides the progress bar; the error layout stays hidden.
			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				readJson(json);
			}
		};

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// The list path is appended to the configured seckill base URL.
		String url=SomeUtils.getUrl(R.string.json_miao)+"ing.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, options);
		requestManager.addRequest(urlBean);
		requestManager.begin();
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	private void readJson(JSONObject json) {
		// Cleared before parsing, so an empty data array leaves an empty list.
		beans.clear();
		try {

			JSONArray jsonArray = json.getJSONArray("data");
			String url=SomeUtils.getUrl(R.string.json_img_url);

			// 解析json序列并赋值
			for (int i = 0; i < jsonArray.length(); i++) {
				SaleActivityBean bean = new SaleActivityBean();

				JSONObject jar = (JSONObject) jsonArray.get(i);
				
				// The two countdowns arrive as strings and are parsed to long; a non-numeric value
				// throws and aborts the whole loop.
				bean.setRestSeconds(Long.parseLong(jar.getString("restSeconds")));
				bean.setRestSecondsEnd(Long.parseLong(jar.getString("restSecondsEnd")));
				bean.setUserAmountValid(jar.getBoolean("userAmountValid"));
				bean.setUserAllow(jar.getBoolean("userAllow"));
				bean.setTitle(jar.getString("title"));
				bean.setCount(jar.getInt("numRest"));
				bean.setNowPrice(jar.getString("priceNow"));
				bean.setOldPrice(jar.getString("priceOld"));
				bean.setId(jar.getString("id"));
				// When picUrl is absent the row gets the image base URL alone.
				bean.setPicUrl(url+(jar.has("picUrl")?jar.getString("picUrl"):""));
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				// The discount is the ratio of the two prices in tenths, with one decimal: now 80
				// and old 100 give 80/100*10 = 8.0, so the text is "8.0折" followed by two tabs.
				String discount = decimalFormat.format((Float.valueOf(bean.getNowPrice())/Float.valueOf(bean.getOldPrice())*10))+"折"+"\t\t";
				bean.setDiscount(discount);
				beans.add(bean);
			}
			// Runs only when every item parsed; after an exception the catch logs it and no new
			// adapter is set.
			dispearView();

		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, this);
		}

	}

	private void dispearView() {
		ListView mListView = (ListView) findViewById(R.id.mslb);
		// A new adapter is built on each reload, wrapping the same beans list.
		mListView.setAdapter(new MyBaseAdapter<SaleActivityBean>(
				SaleActivity.this, beans, R.layout.sale_1) {
			@Override
			protected void convert(ViewHoder hoder, final SaleActivityBean bean) {
				// Captured as final so the detail click opens the id of the row bound at this
				// moment.
				final String sale_id = bean.getId();
				// 为每一个需要显示的内容设定值
				TextView oldPrice = (TextView) hoder.getView(R.id.item_jg2);
				// Sets the strike-through flag on every bind, so recycled rows keep it.
				oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);

				hoder.setImageLoader(R.id.sale_item_img,bean.getPicUrl(),null)
					.setText(R.id.sale_title, bean.getTitle())
					.setText(R.id.sale_title1, "")
					.setText(R.id.sale_info, bean.getDiscount())
					.setText(R.id.item_jg, bean.getNowPrice())
					.setText(R.id.item_jg2, bean.getOldPrice())
					.setClick(R.id.select_more111, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SaleItemActivity.actionStart(SaleActivity.this, sale_id,bean.getTitle());
						}
					});

				final long restSecondsEnd = bean.getRestSecondsEnd();
				final long restSeconds = bean.getRestSeconds();

				
				// A positive restSeconds means the session has not started. A positive
				// restSecondsEnd means it is running. Otherwise it has ended. Only a running
				// session with stock left gets a buy click handler; a recycled row drops the one it had.
				hoder.setClick(R.id.sale_buy, null);
				if(restSeconds>0){
					hoder.setText(R.id.a123123a, "距离本场开始")
							.setText(R.id.sale_time, TimerUtil.fmt(restSeconds));
						
				}else if(restSecondsEnd>0){
					hoder.setText(R.id.a123123a, "距离本场结束")
							.setText(R.id.sale_time, TimerUtil.fmt(restSecondsEnd))
							.setText(R.id.sale_js, "剩余"+bean.getCount()+"件");
					if(bean.getCount()>0){
						// The adapter position is captured now, so commitOrder later reads the row
						// shown here from beans.
						final int position = hoder.getmPosition();
						hoder.setClick(R.id.sale_buy, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The flag stops repeated taps from creating several seckill
								// orders. It is cleared here and set again in onResume, when the
								// request fails, or when the server's error dialog is tapped.
								if(canCommitOrderAgan){
									commitOrder(position);
									canCommitOrderAgan = false;
								}
								
							}
						});
					}
				}else{
					hoder.setText(R.id.a123123a, "已结束")
							.setText(R.id.sale_time, TimerUtil.fmt(restSecondsEnd))
							.setText(R.id.sale_js, "剩余"+bean.getCount()+"件");

				}

			}

		});
	}
	
	/**
	 * Rejects the order locally with a dialog when the session does not allow this user or the
	 * user's credit is insufficient. Otherwise it posts the session id to create a seckill order,
	 * and the response goes to readOrderjson.
	 */
	private void commitOrder(int position) {
		SaleActivityBean bean = beans.get(position);
		// Each check returns after its dialog, so no request is sent.
		if(bean!=null){
			if(!bean.getUserAllow()){
				DialogDiy dialogDiy =new DialogDiy();
				dialogDiy.showNormalDialog(this, "您无权限参加该活动！", null, null, null, null);
				return;
			}
			if(!bean.getUserAmountValid()){
				DialogDiy dialogDiy =new DialogDiy();
				dialogDiy.showNormalDialog(this, "您的信用额度不足！", null, null, null, null);
				return;
			}
			String sale_id = bean.getId();
			UrlRequestManager requestManager = UrlRequestManager.Instance;
			String url=SomeUtils.getUrl(R.string.json_miao_order)+"create_seckill_order.json";
			UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options(){

				@Override
				public void beforeRequest() {
					tishiBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {
					tishiBar.setVisibility(View.GONE);
					canCommitOrderAgan = true;
				}

				@Override
				public void beforeGOlogin() {
					tishiBar.setVisibility(View.GONE);
				}

				@Override
				public void onGetData(JSONObject json) {
					readOrderjson(json);
				}
			});
			requestManager.addRequest(urlBean);
			// The id is attached after queuing but before begin() starts the queue.
			urlBean.addKeyValuePair("id", sale_id);
			requestManager.begin();
		}
	}
	private boolean canCommitOrderAgan =true;

	/**
	 * An errcode of 0 means the order exists; its id then opens the e-sign dialog. Any other code
	 * shows the server's errmsg, or an empty message when it is absent.
	 */
	private void readOrderjson(JSONObject json) {
		tishiBar.setVisibility(View.GONE);
		try {
			int errcode = json.getInt("errcode");
			String errmsg="";
			if(json.has("errmsg")){
				errmsg = json.getString("errmsg");
			}
			if (errcode == 0) {
				
				String orderId = json.getJSONObject("order").getString("id");
				showTESignDialog(orderId, EnumTEsignAction.ORDER_TESIGN);
			}else{
				DialogDiy dialogDiy =new DialogDiy();
				dialogDiy.showNormalDialog(SaleActivity.this, errmsg, null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						canCommitOrderAgan = true;
					}
				});
			}

		} catch (JSONException e) {
			// A malformed response is only printed; the flag stays cleared until the dialog path
			// or onResume resets it.
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the request manager reports that no re-login is needed. It then starts the
	 * seal login-and-sign flow with the stored company name, and on success passes the returned
	 * code and seal id to submitOrderTESgin.
	 */
	private void goTESign(final String orderId,final EnumTEsignAction action) {
		if(UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, this)){
			String authType ="3,1,4";
			String sealType = "1";


			MyApplication.mTESeal.loginAndSign("",authType,sealType,"",
					DButil.getValue(this, "companyName") ,SaleActivity.this, new TSealNetworkListener(){

						@Override
						public void onComplete(JSONObject json) {
							LogContent.printLog("onComplete   "+json.toString());
							try {
								// 在线签署
								int errCode = json.getInt("errCode");
								String msg = json.getString("msg");
								if (errCode == 0) {// 返回0 获取TC_code成功
									String code = json.getString("code");
									String sealId = json.getString("sealId");
									// Only ORDER_TESIGN submits anything; other actions finish
									// silently after a successful sign.
									switch (action) {
										case ORDER_TESIGN:
											submitOrderTESgin(code, sealId, orderId);
											break;
										default:
											break;
									}
								} else {
									Toast.makeText(SaleActivity.this, msg, Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e1) {
								Toast.makeText(SaleActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(JSONObject json) {
							Toast.makeText(SaleActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel(JSONObject jsonObject) {
						}
					});

		}
	}

	/**
	 * Shows the e-sign prompt with two listeners. The second starts signing through goTESign. The
	 * first asks whether to view orders, and then opens the orders screen that matches the stored
	 * user grade.
	 */
	private void showTESignDialog(final String orderId, final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogDiy().showNormalDialog(SaleActivity.this, "是否查看秒杀订单", "继续浏览", "进入我的订单", null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						// Grade "2" opens OrderForThridActivity and grade "1" opens OrderActivity;
						// any other value, including a missing one, asks the user to log in again.
						if ("2".equals(new DButil().getValue(SaleActivity.this, "userGrade"))) {
							Intent intent = new Intent(SaleActivity.this, OrderForThridActivity.class);
							startActivity(intent);

						} else if ("1".equals(new DButil().getValue(SaleActivity.this, "userGrade"))) {

							Intent intent = new Intent(SaleActivity.this, OrderActivity.class);
							startActivity(intent);

						}else{
							DialogDiy dd = 	new DialogDiy();
							dd.showNormalDialog(SaleActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

								@Override
								public void onClick(View v) {
									new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());


								}
							});
						}
					}
				});

			}
		},new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId, action);
			}
		});
	}

	/**
	 * Posts the order id with the sign code and seal id. A non-cancellable progress dialog blocks
	 * the screen until the request ends.
	 */
	private void submitOrderTESgin(String code, String sealId, final String orderId) {
		final ProgressDialog dialog = ProgressDialog.show(SaleActivity.this, null, "正在提交，请稍后……");
		dialog.setCancelable(false);

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_esign)+"sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			// Nothing to do here, because the progress dialog is already showing.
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
				Toast.makeText(SaleActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetData(JSONObject json) {
				dialog.dismiss();
				try {
					// errcode is compared as the string "0" here, unlike the int read in
					// readOrderjson.
					if (json.getString("errcode").equals("0")) {
						DialogDiy dialogDiy = new DialogDiy();
						dialogDiy.showNormalDialog(SaleActivity.this, "是否查看秒杀订单！", "继续浏览", "进入我的订单", null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								if ("2".equals(new DButil().getValue(SaleActivity.this, "userGrade"))) {
									Intent intent = new Intent(SaleActivity.this, OrderForThridActivity.class);
									startActivity(intent);

								} else if ("1".equals(new DButil().getValue(SaleActivity.this, "userGrade"))) {

									Intent intent = new Intent(SaleActivity.this, OrderActivity.class);
									startActivity(intent);

								}else{
									DialogDiy dd = 	new DialogDiy();
									dd.showNormalDialog(SaleActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {

										@Override
										public void onClick(View v) {
											new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());


										}
									});
								}

							}
						});
					} else {
						Toast.makeText(SaleActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SaleActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code", code);
		urlBean.addKeyValuePair("sealId", sealId);
		requestManager.begin();
	}

	@Override
	public void refreshData() {
		loadData();
	}

	/**
	 * When MyApplication.isopen() is true this screen just closes; otherwise ExitActivity is
	 * started first so that something remains on screen.
	 */
	private void isapplication() {
		boolean isopen = MyApplication.isopen();
		if (isopen) {
			finish();
		} else {
			Intent intent = new Intent(SaleActivity.this, ExitActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// 重写返回键的功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isapplication();
			// Returning true consumes the back key, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
