/*
 * Lets a user return delivered items from an order: pick lines, set a quantity and a reason for
 * each, then submit, with an optional e-signing step afterwards. actionStart passes the order and
 * its detail beans as intent extras. init binds the beans to a list whose rows change each bean's
 * modifyQuantity and check flag in place, and onResume fills the header and loads the return
 * reasons into the spinner. Submitting collects the checked beans, validates them and posts them.
 * On success a confirmation dialog either shows a success dialog directly or runs the signing SDK
 * and then posts its code and sealId, and both success paths route the user by the stored
 * userGrade.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.UrlRequestBean.Options;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.TitleManager.NavType;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit, check-all and cancel buttons are handled in onClick, while row and dialog buttons
 * use their own anonymous listeners.
 */
public class ReturnOrderActivity extends ActivityBase implements
		OnClickListener {
	private TextView tv_num, tv_fare, tv_discount, tv_preference, tv_receipt,
			tv_sid, tv_status;
	// 数据源
	private List<OrderDetailBean> orderdetaillist = new ArrayList<>();
	/**
	 * Rebuilt from the checked beans on each submit tap and read by submit() to build the
	 * itemReturn parameter; it holds the same bean objects as orderdetaillist.
	 */
	private List<OrderDetailBean> submitillist = new ArrayList<>();
	private OrderBean order;
	private MyBaseAdapter<OrderDetailBean> adapter1;
	private ImageView iv_checkall;
	private ListView list;
	private EditText et_remark;
	private Spinner spinner;
	/**
	 * True only when every row bean is checked; written by isSelectAll and the check-all button,
	 * and read to choose the header check-all icon.
	 */
	private Boolean ischeckall = false;
	/**
	 * Reason keys from the server; retrunreasonvalue holds the display texts with a placeholder at
	 * index 0, so value index i+1 pairs with key index i.
	 */
	private List<String> retrunreasonkey = new LinkedList<>();
	private List<String> retrunreasonvalue = new LinkedList<>();

	/**
	 * The list is cast to Serializable for the extra, so callers must pass a List implementation
	 * that is Serializable, such as ArrayList, or the cast throws.
	 */
	public static void actionStart(Context context, OrderBean order,
			List<OrderDetailBean> orderdetaillist) {
		Intent intent = new Intent(context, ReturnOrderActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("orderdetaillist", (Serializable) orderdetaillist);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_return);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.order_return, null);
		new TitleManager(this, NavType.normal, null, null).setText("退货");
		init();
	}

	private void init() {
		// The beans' check flags and modifyQuantity start out as the caller left them.
		orderdetaillist = (List<OrderDetailBean>) getIntent().getSerializableExtra("orderdetaillist");
		order = (OrderBean) getIntent().getSerializableExtra("order");
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.check_all).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		et_remark = (EditText) findViewById(R.id.remark);
		et_remark.setImeOptions(EditorInfo.IME_ACTION_DONE);
		spinner = (Spinner) findViewById(R.id.spinner);
		list = (ListView) findViewById(R.id.list);
		tv_receipt = (TextView) findViewById(R.id.order_recepit);
		tv_fare = (TextView) findViewById(R.id.order_fare);
		tv_discount = (TextView) findViewById(R.id.order_discount);
		tv_preference = (TextView) findViewById(R.id.order_preference);
		tv_num = (TextView) findViewById(R.id.order_num);
		iv_checkall = (ImageView) findViewById(R.id.check_all);
		tv_sid = (TextView) findViewById(R.id.sid);
		tv_status = (TextView) findViewById(R.id.status);

		// Rows write quantity and check state straight into the beans of orderdetaillist, the same
		// objects that submit later collects.
		adapter1 = new MyBaseAdapter<OrderDetailBean>(this, orderdetaillist,
				R.layout.order_quote_pro_choose) {

			@Override
			protected void convert(final ViewHoder hoder,
					final OrderDetailBean bean) {

				final TextView tv_num = (TextView) hoder
						.getView(R.id.modify_list_num);
				tv_num.setText(bean.getModifyQuantity());
				final ImageView iv = (ImageView) hoder.getView(R.id.check);
				// The delivered quantity is the upper bound for the plus button and the edit
				// dialog; it must be a decimal integer string or parseInt throws while the row
				// binds.
				final int num = Integer.parseInt(bean.getDeliveryNum());// 下单数量
				hoder.setImageLoader(R.id.mod_img, bean.getItemPicUrl(), null)
						.setText(R.id.productname, bean.getItemName())
						.setText(R.id.price, bean.getItemActualRecipt())
						.setText(R.id.num, String.valueOf(num));
				hoder.setClick(R.id.dele, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the quantity from the row text, which is kept equal to the bean's
						// modifyQuantity. The value may not go below zero: from 1 it becomes 0,
						// and from 0 the computed -1 is dropped.
						int a = Integer.parseInt(tv_num.getText().toString())
								- 1;
						if (a != -1) {
							hoder.setText(R.id.modify_list_num,
									String.valueOf(a));
							bean.setModifyQuantity(String.valueOf(a));
						}
					}
				});
				hoder.setClick(R.id.increase, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int b = Integer.parseInt(tv_num.getText().toString())
								+ 1;
						// Example with num 3: text 2 becomes 3, while text 3 gives 4, which is
						// greater than 3, so only the toast is shown.
						if (b > num) {
							Toast.makeText(ReturnOrderActivity.this,
									"不能大于已下单数量", Toast.LENGTH_SHORT).show();
						} else {
							hoder.setText(R.id.modify_list_num,
									String.valueOf(b));
							bean.setModifyQuantity(String.valueOf(b));
						}
					}
				});
				hoder.setClick(R.id.modify_list_num, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the edit dialog with the current quantity as the starting
								// text and the delivered count as the maximum.
								showDialog(
										bean,
										bean.getModifyQuantity(),
										num,
										(TextView) hoder
												.getView(R.id.modify_list_num));
							}
						});
				// Rebinding draws the box from the bean's flag, so check-all and
				// notifyDataSetChanged update every visible row.
				if (bean.ischeck()) {
					iv.setImageResource(R.drawable.is_checked);
				} else {
					iv.setImageResource(R.drawable.select_all);
				}
				// 选择商品
				hoder.getView(R.id.select).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!bean.ischeck()) {
							iv.setImageResource(R.drawable.promotion_detail_check);
							bean.setIscheck(true);
							// ischeckall is recomputed after each toggle so that the header icon
							// set below matches the rows.
							isSelectAll();
						} else {
							iv.setImageResource(R.drawable.promotion_detail_uncheck);
							bean.setIscheck(false);
							isSelectAll();
						}
						if (ischeckall) {
							iv_checkall.setImageResource(R.drawable.is_checked);
						} else {
							iv_checkall.setImageResource(R.drawable.select_all);
						}
					}
				});

			}

			// 判断是否全选
			public void isSelectAll() {
				// With an empty list the loop never runs and ischeckall ends up true.
				for (int i = 0; i < orderdetaillist.size(); i++) {
					if (!orderdetaillist.get(i).ischeck()) {
						ischeckall = false;
						return;// 只要找到一个没选中的就不是全选
					}
				}
				ischeckall = true;
			}

		};
		list.setAdapter(adapter1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and on each tap of the error layout, so the header text is
		// rewritten and the reasons are fetched again each time. The fare is shown as 0.00
		// whatever the order holds.
		tv_receipt.setText("￥" + order.getOrderReceipt());
		tv_fare.setText("￥" + "0.00");
		tv_discount.setText("￥" + order.getOrderDiscount());
		tv_preference.setText("￥" + order.getOrderPreference());
		// Counts detail lines, not the sum of their quantities.
		tv_num.setText("共" + orderdetaillist.size() + "件商品");
		tv_sid.setText(order.getSid());
		tv_status.setText(order.getStatusName());
		loadReturnReason();
	}

	private void loadReturnReason() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry goes through onResume, which also rewrites the header before reloading
				// the reasons.
				onResume();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_orders)
				+ "get_return_reason.json";
		// beforeRequest shows the progress bar and hides the error layout; onError swaps them so
		// the error layout can be tapped to retry.
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				// 重新加载时清空旧数据，保持原因与key一一对应
				retrunreasonkey.clear();
				retrunreasonvalue.clear();
				// The placeholder takes position 0, which the submit check treats as no reason
				// chosen.
				retrunreasonvalue.add("-请选择-");
				try {
					JSONObject jo = s.getJSONObject("data");
					Iterator<String> it = jo.keys();
					while (it.hasNext()) {// 遍历jsonObject数据，添加到列表
						String key = String.valueOf(it.next());
						// Each key and its value are appended in the same step, keeping the
						// one-position offset between the two lists.
						retrunreasonkey.add(key);
						retrunreasonvalue.add((String) jo.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ReturnOrderActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						retrunreasonvalue);
				spinner.setAdapter(adapter);
				spinner.setSelection(0, true);// 设置默认选中项，此处为默认选中第0个值
			}
		});
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checks run in the order reason, selection, quantities, and the first failure shows a
		// toast and stops. submitillist is cleared before it is refilled so repeated taps do not
		// add the same beans twice.
		case R.id.submit:
			// 验证是否选择商品
			submitillist.clear();
			for (int i = 0; i < orderdetaillist.size(); i++) {
				OrderDetailBean odb = orderdetaillist.get(i);
				if (odb.ischeck()) {
					submitillist.add(odb);
				}
			}
			// 判断退货原因
			if (spinner.getSelectedItemId() < 1) {
				// ArrayAdapter item ids equal positions, so id 0 is the placeholder. Before the
				// reasons load the spinner has no selection and its id is negative, which also
				// lands here.
				Toast.makeText(this, "请选择退货原因", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证是否选择了商品
			if (submitillist.size() == 0) {
				Toast.makeText(this, "请选择需要退货的商品", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证数量不能为0
			int j = 0;
			// Counts the selected items with a non-zero quantity, and submit runs only if every
			// selected item is counted. Example: three selected with one at "0" gives j = 2, one
			// toast and no request.
			for (int i = 0; i < submitillist.size(); i++) {
				if (submitillist.get(i).getModifyQuantity().equals("0")) {
					Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
				} else {
					j++;
				}
			}
			// The static refresh flag on OrderActivity is set before the request is made, whether
			// or not the request later succeeds.
			if (j == submitillist.size()) {
				// 刷新订单列表
				OrderActivity.toRefresh = true;
				submit();
			}

			break;
		case R.id.check_all:// 点击全选
			// Sets every bean to the opposite of the current all-checked state, then rebinds the
			// rows so their icons follow.
			if (ischeckall) {
				for (int i = 0; i < orderdetaillist.size(); i++) {
					orderdetaillist.get(i).setIscheck(false);
				}
				iv_checkall.setImageResource(R.drawable.select_all);
				ischeckall = false;
			} else {
				for (int i = 0; i < orderdetaillist.size(); i++) {
					orderdetaillist.get(i).setIscheck(true);
				}
				ischeckall = true;
				iv_checkall.setImageResource(R.drawable.is_checked);
			}
			adapter1.notifyDataSetChanged();
			break;
		case R.id.cancle:// 关闭按钮
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 调用签章
	 */
	private void goTESign(final String orderId, final EnumTEsignAction action) {

		// Signing starts only when UrlRequestManager reports that no re-login is needed; otherwise
		// this method does nothing more.
		if(UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, this)){
			String authType = "3,1,4";
			String sealType = "1";
			// The SDK reports back through the listener: onComplete carries an errCode, onError
			// shows a failure toast, and onCancel does nothing.
			MyApplication.mTESeal.loginAndSign("", authType, sealType, "",
					DButil.getValue(this, "companyName"), this, new TSealNetworkListener() {
						@Override
						public void onComplete(JSONObject json) {
							LogContent.printLog("onComplete   " + json.toString());
							try {
								int errCode = json.getInt("errCode");
								String msg = json.getString("msg");
								// An errCode of 0 means signing succeeded. Only ORDER_TESIGN goes
								// on to submit the signature, and any other action is ignored.
								// code and sealId are read only then, so a non-zero errCode shows
								// msg.
								if (errCode == 0) {
									String code = json.getString("code");
									String sealId = json.getString("sealId");
									switch (action) {
										case ORDER_TESIGN:
											submitOrderTESgin(code, sealId, orderId);
											break;
										default:
											break;
									}
								} else {
									Toast.makeText(ReturnOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Any exception, such as a missing code or sealId field, ends in
								// the generic failure toast.
								Toast.makeText(ReturnOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(JSONObject json) {
							Toast.makeText(ReturnOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel(JSONObject jsonObject) {
						}
					});
		}

	}

	/**
	 * 签章确认对话框
	 */
	private void showTESginDialog(final String orderId, final EnumTEsignAction action) {
		// The first listener skips signing and shows the success dialog at once; the second runs
		// goTESign for the order.
		DialogDiy.showTESginDialog(this, new MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(ReturnOrderActivity.this, "退货成功", null, null, null,
						new MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								// Routing by the stored userGrade: "2" goes to
								// OrderForThridActivity, "1" goes to OrderActivity, and any other
								// value shows a dialog that leads to login.
								// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the target
								// when the target is already in the task.
								if ("2".equals(new DButil().getValue(ReturnOrderActivity.this, "userGrade"))) {
									Intent intent = new Intent(ReturnOrderActivity.this, OrderForThridActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}else if("1".equals(new DButil().getValue(ReturnOrderActivity.this, "userGrade"))){
									Intent intent = new Intent(ReturnOrderActivity.this, OrderActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}else{
									DialogDiy dd = new DialogDiy();
									dd.showNormalDialog(ReturnOrderActivity.this,
											"账号信息异常,请重新登录", null, null, null,
											new MyDialogOnClickListener() {
												@Override
												public void onClick(View v) {
													CanGoToLoginActivity canGotoLogin = new CanGoToLoginActivity();
													canGotoLogin.goToLoginActivity(MyApplication.getTopActivity());
												}
											});
								}
							}
						});
			}
		},new MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId, action);
			}
		});
	}

	/**
	 * 签章订单提交
	 */
	private void submitOrderTESgin(final String code, final String sealId,
								   final String orderId) {
		// The progress dialog can't be cancelled, and each callback dismisses it before doing
		// anything else.
		final ProgressDialog dialog = ProgressDialog.show(
				ReturnOrderActivity.this, null, "正在提交，请稍后……");
		dialog.setCancelable(false);

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign)
				+ "sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(ReturnOrderActivity.this, url,
				new Options() {
					@Override
					public void beforeGOlogin() {
						dialog.dismiss();
					}

					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(ReturnOrderActivity.this, "签章失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onGetData(JSONObject json) {
						dialog.dismiss();
						try {
							// This response's errcode is read as a string and compared to "0",
							// unlike the integer errCode returned by the signing SDK.
							if (json.getString("errcode").equals("0")) {
								DialogDiy dd = new DialogDiy();
								dd.showNormalDialog(ReturnOrderActivity.this,
										"退货成功", null, null, null,
										new MyDialogOnClickListener() {
											@Override
											public void onClick(View v) {
												// Same userGrade routing as the skip-signing path in
												// showTESginDialog.
												if ("2".equals(new DButil().getValue(ReturnOrderActivity.this, "userGrade"))) {
													Intent intent = new Intent(ReturnOrderActivity.this, OrderForThridActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}else if("1".equals(new DButil().getValue(ReturnOrderActivity.this, "userGrade"))){
													Intent intent = new Intent(ReturnOrderActivity.this, OrderActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}else{
													DialogDiy dd = new DialogDiy();
													dd.showNormalDialog(ReturnOrderActivity.this,
															"账号信息异常,请重新登录", null, null, null,
															new MyDialogOnClickListener() {
																@Override
																public void onClick(View v) {
																	CanGoToLoginActivity canGotoLogin = new CanGoToLoginActivity();
																	canGotoLogin.goToLoginActivity(MyApplication.getTopActivity());
																}
															});
												}
											}
										});
							} else {
								Toast.makeText(ReturnOrderActivity.this,
										json.getString("errmsg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
							Toast.makeText(ReturnOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The parameters are attached after the bean is queued but before begin() starts the
		// queue.
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code", code);
		urlBean.addKeyValuePair("sealId", sealId);
		requestManager.begin();

	}

	// 退货
	private void submit() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// After a failed submit, tapping the error layout reloads the reasons through onResume; it
		// does not resend the return.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onResume();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions) + "return.json";
		String numinfo = "";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject s) {
				tishiBar.setVisibility(View.GONE);
				try {
					// When errcode is "0" the response carries the orderId that the signing step
					// uses. Any other errcode shows errmsg and closes the screen once that dialog
					// is confirmed.
					if (s.getString("errcode").equals("0")) {
						showTESginDialog(s.getString("orderId"),
								EnumTEsignAction.ORDER_TESIGN);
					} else {
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(ReturnOrderActivity.this,
								s.getString("errmsg"), null, null, null,
								new MyDialogOnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId", order.getId());
		for (int i = 0; i < submitillist.size(); i++) {
			OrderDetailBean od = submitillist.get(i);
			// Builds id:quantity pairs, each followed by a comma. Example: ids 11 and 12 with
			// quantities 2 and 1 give "11:2,12:1,".
			numinfo += od.getId() + ":" + od.getModifyQuantity() + ",";
		}
		urlbean.addKeyValuePair("remark", et_remark.getText().toString());
		urlbean.addKeyValuePair("itemReturn", numinfo);
		urlbean.addKeyValuePair("reason",
				retrunreasonkey.get(spinner.getSelectedItemPosition() - 1));

		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * 显示修改数量dialog
	 */
	private void showDialog(final OrderDetailBean bean, String num,
							final int num1, final TextView tv) {
		// show() runs before setContentView so the custom layout replaces the content that
		// AlertDialog installs when it is shown. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText
		// bring up the soft keyboard.
		final AlertDialog build = new AlertDialog.Builder(this).create();
		build.show();
		build.setCancelable(false);
		Window window = build.getWindow();
		window.setContentView(R.layout.modify_num);
		build.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		build.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText et_num = (EditText) window.findViewById(R.id.count_item);
		et_num.setText(num);
		/**
		 * 减少一个
		 */
		window.findViewById(R.id.dele_count).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (et_num.getText().toString().trim().isEmpty())
							return;
						// The minus button stops at 1, and empty text is left as it is.
						int i = Integer.parseInt(et_num.getText().toString().trim());
						if (i > 1)
							et_num.setText(String.valueOf(i - 1));
					}
				});
		/**
		 * 添加一个
		 */
		window.findViewById(R.id.add_item).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (et_num.getText().toString().trim().isEmpty())
							return;
						// There is no upper bound here; the delivered-count limit is checked only
						// on confirm.
						int i = Integer.parseInt(et_num.getText().toString().trim());
						et_num.setText(String.valueOf(i + 1));
					}
				});
		/**
		 * 确定
		 */
		window.findViewById(R.id.dialog_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Parsing and reformatting turns input like "05" into "5" before it is
						// compared and stored. Empty text is kept empty. Other text that is not
						// a whole number makes parseInt throw at this point.
						String text = et_num.getText().toString().trim();
						String str = text.isEmpty() ? "" : String.valueOf(Integer.parseInt(text));
						// The dialog is dismissed before validation, so a rejected value closes it
						// without changing the bean or the row.
						build.dismiss();
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mInputMethodManager
								.hideSoftInputFromWindow(
										ReturnOrderActivity.this.getCurrentFocus().getWindowToken(), 0);
						// Example with num1 5: "0" or empty shows the lower-bound toast, "7" shows
						// the upper-bound toast, and "3" is stored on the bean and shown in the
						// row.
						if (str.isEmpty() || Integer.parseInt(str) < 1) {
							Toast.makeText(ReturnOrderActivity.this, "数量不能小于0",
									Toast.LENGTH_SHORT).show();
						} else if (Integer.parseInt(str) > num1) {
							Toast.makeText(ReturnOrderActivity.this, "不能大于已下单数量",
									Toast.LENGTH_SHORT).show();
						} else {
							bean.setModifyQuantity(str);
							tv.setText(str);
							adapter1.notifyDataSetChanged();
						}
					}
				});
		window.findViewById(R.id.dialog_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the dialog without touching the bean or the row text.
						build.dismiss();
					}
				});
	}
}
