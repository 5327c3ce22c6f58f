/*
 * Builds a screen for splitting some items of an existing order into a separate shipment. The
 * screen lists the order's items with a checkbox and minus/plus quantity buttons on each row,
 * loads the user's default delivery address, and lets the user pick another address. On submit,
 * the checked items are encoded as "id:quantity," pairs and posted to the split endpoint together
 * with the order id, address id and remark. A successful split opens a sealing dialog; signing
 * goes through mTESeal, and its code and seal id are posted to the sign endpoint. The final
 * success dialog then routes the user by the stored userGrade.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.PersonalAddressActivity;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.order.OrderForThridActivity;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row state lives in the OrderDetailBean objects: the adapter's buttons change their check flag
 * and modify quantity, and the submit branch of onClick reads them back. The address shown on
 * screen comes from either address or ab.
 */
public class PartFromFragment extends Fragment implements OnClickListener {
	private EditText et_remark;
	private ListView listView;
	private TextView tv_ordersid, tv_ordertype, tv_totalprice;
	private Button bt_cancle, bt_submit;
	private TextView tv_username, tv_mobile, tv_address;
	private View view;
	/**
	 * Order being split, read from the fragment arguments; supplies the order id, the address id
	 * passed to the picker and the header texts.
	 */
	private OrderBean order;
	/**
	 * Default address, filled by the LoadAddress reply; used as the split address only while ab is
	 * null.
	 */
	private AddressBean address = new AddressBean();
	/**
	 * Address returned by the address picker; once set, submit sends its id instead of the default
	 * address.
	 */
	private AddressBean ab;
	private ImageView iv_address;
	/**
	 * The list built here is replaced by the "orderDetaillist" argument in onCreateView, and the
	 * adapter shares that same list.
	 */
	private List<OrderDetailBean> orderdetaillist = new ArrayList<OrderDetailBean>();

	/** 加载订单拆分界面 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because submit and LoadAddress later look up the progress bar and error
		// layout inside it.
		view = inflater.inflate(R.layout.order_shipments_part, container, false);
		// 实例化控件
		Bundle bundle = getArguments();
		// The fragment must be created with arguments holding both "order" and "orderDetaillist",
		// because every later step reads them.
		order = (OrderBean) bundle.getSerializable("order");
		orderdetaillist = (List<OrderDetailBean>) bundle
				.getSerializable("orderDetaillist");

		et_remark = (EditText) view.findViewById(R.id.remark);
		listView = (ListView) view.findViewById(R.id.list);
		tv_ordersid = (TextView) view.findViewById(R.id.sid);
		tv_ordertype = (TextView) view.findViewById(R.id.order_type);
		tv_totalprice = (TextView) view.findViewById(R.id.total_price);

		tv_username = (TextView) view.findViewById(R.id.order_username);
		tv_mobile = (TextView) view.findViewById(R.id.order_mobile);
		tv_address = (TextView) view.findViewById(R.id.order_address);
		bt_cancle = (Button) view.findViewById(R.id.cancle);
		bt_submit = (Button) view.findViewById(R.id.submit);
		iv_address = (ImageView) view.findViewById(R.id.address_arrow);
		// 打开收货地址显示
		iv_address.setVisibility(View.VISIBLE);
		view.findViewById(R.id.address_layout).setOnClickListener(this);
		// Total shows the order's actual receipt amount, prefixed with the currency sign.
		tv_totalprice.setText("￥" + order.getOrderActualReceipt());
		tv_ordersid.setText(order.getSid());
		tv_ordertype.setText("(" + order.getOrderTypeName() + ")");
		et_remark.setText(order.getOrderRemark());
		bt_cancle.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

		// 设置listView适配器
		/** 商品列表 */
		listView.setAdapter(new MyBaseAdapter<OrderDetailBean>(getActivity(),
				orderdetaillist, R.layout.order_quote_pro_choose1) {

			@Override
			protected void convert(final ViewHoder hoder,
					final OrderDetailBean bean) {
				// Each row shows the ordered quantity in num and the split quantity in
				// modify_list_num, starting from the bean's current modifyQuantity.
				hoder.setText(R.id.productname, bean.getItemName())
						.setText(R.id.price, "￥" + bean.getItemPrice())
						.setText(R.id.num, bean.getItemQuantity())
						.setText(R.id.modify_list_num, bean.getModifyQuantity())
						.setImageLoader(
								R.id.mod_img,
								SomeUtils.getUrl(R.string.json_img_url)
										+ bean.getItemPicUrl(), null);
				final TextView tv_num = (TextView) hoder
						.getView(R.id.modify_list_num);
				// The ordered quantity caps the plus button; parseInt throws if the bean's
				// quantity is not a plain integer.
				final int num = Integer.parseInt(bean.getItemQuantity());
				hoder.setClick(R.id.dele, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the number currently shown, not the bean, and stores the result
						// back into both. Floor is zero: 1 gives 0 and is accepted, 0 gives -1 and
						// is ignored.
						int temp = Integer.parseInt(tv_num.getText()
								.toString()) - 1;
						if (temp != -1) {
							hoder.setText(R.id.modify_list_num,
									String.valueOf(temp));
							bean.setModifyQuantity(String.valueOf(temp));
						}
					}
				});
				hoder.setClick(R.id.increase, new OnClickListener() {

					@Override
					public void onClick(View v) {
						int temp = Integer.parseInt(tv_num.getText()
								.toString()) + 1;
						// The split amount cannot exceed what was ordered. Example: ordered 3 and
						// showing 3 gives temp 4, which is greater than 3, so only a toast
						// appears.
						if (temp > num) {
							Toast.makeText(getActivity(), "不能大于已订单数量",
									Toast.LENGTH_SHORT).show();
						} else {
							hoder.setText(R.id.modify_list_num,
									String.valueOf(temp));
							bean.setModifyQuantity(String.valueOf(temp));
						}
					}
				});

				final ImageView iv = (ImageView) hoder.getView(R.id.check);
				// Recycled row views must get their icon reset from the bean, otherwise one row's
				// icon would leak into another.
				if (bean.ischeck()) {
					iv.setImageResource(R.drawable.is_checked);
				} else {
					iv.setImageResource(R.drawable.select_all);
				}

				hoder.getView(R.id.check1).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Toggles the bean's flag, which decides whether the row is
								// included when submitting.
								if (!bean.ischeck()) {
									iv.setImageResource(R.drawable.promotion_detail_check);
									bean.setIscheck(true);
								} else {
									iv.setImageResource(R.drawable.promotion_detail_uncheck);
									bean.setIscheck(false);
								}
							}
						});
			}
		});
		SomeUtils.setListViewHeightBasedOnChildren(listView);
		// Runs after the address TextViews are bound, because the reply callback writes into them.
		LoadAddress();
		return view;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// tmpCount counts the checked rows and tm1 counts the checked rows with a positive
			// quantity. Example: rows id 5 qty 2 and id 7 qty 0, both checked, give itemNum
			// "5:2,7:0,", tmpCount 2 and tm1 1, so the request goes out; the trailing comma is
			// sent too.
			int tmpCount = 0;
			int tm1 = 0;
			String itemNum = "";
			for (int i = 0; i < orderdetaillist.size(); i++) {
				OrderDetailBean odb = orderdetaillist.get(i);
				if (odb.ischeck()) {
					tmpCount++;
					itemNum = itemNum + odb.getId() + ":"
							+ odb.getModifyQuantity() + ",";
					if (Integer.parseInt(odb.getModifyQuantity()) > 0) {
						tm1++;
					}
				}
			}
			// Splitting needs at least one checked row, and at least one of the checked rows must
			// be above zero; otherwise a toast explains why and nothing is sent.
			if (tmpCount > 0) {
				if (tm1 > 0) {
					// Set before the request starts, so the order list is flagged for refresh even
					// if the split later fails.
					OrderActivity.toRefresh = true;
					submit(itemNum);
				} else {
					Toast.makeText(getActivity(), "拆分数量不能都为0",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.address_layout:
			// 转到个人收货地址
			Intent intent = new Intent(getActivity(),
					PersonalAddressActivity.class);
			// Passes the order's address id as the preselected entry; the picker's reply comes
			// back through onActivityResult under request code 1.
			intent.putExtra("select", order.getAddressId());
			startActivityForResult(intent, 1);
			break;
		case R.id.cancle:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Starts sealing only when notNeedReLogin allows it. The top activity must be an ActivityBase,
	 * because its dialogDiy2 is handed to that check.
	 */
	private void goTESign(final String orderId, final EnumTEsignAction action) {
		Activity context = MyApplication.getTopActivity();
		DialogDiy2 dd = ((ActivityBase) context).dialogDiy2;
		boolean bb = UrlRequestManager.Instance.notNeedReLogin(dd, context);
		if (bb) {
			String authType = "3,1,4";
			String sealType = "1";
			// Signs with the auth type list and seal type given here and the company name stored
			// by DButil. The reply arrives through the listener below.
			MyApplication.mTESeal.loginAndSign("", authType, sealType, "",
					new DButil().getValue(getActivity(), "companyName"),
					getActivity(), new TSealNetworkListener() {

						@Override
						public void onError(JSONObject json) {
							Toast.makeText(getActivity(), "签章失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel(JSONObject jsonObject) {

						}

						@Override
						public void onComplete(JSONObject json) {
							LogContent.printLog("onComplete   "
									+ json.toString());
							try {
								// code and sealId are read only when errCode is zero, so a
								// non-zero errCode shows msg.
								int errCode = json.getInt("errCode");
								String msg = json.getString("msg");
								if (errCode == 0) {
									String code = json.getString("code");
									String sealId = json.getString("sealId");
									// Only ORDER_TESIGN leads to a server call; any other action
									// leaves the signing result unused.
									switch (action) {
									case ORDER_TESIGN:
										submitOrderTESgin(code, sealId, orderId);
										break;

									default:
										break;
									}
								} else {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception exc) {
								// Also catches missing keys or a missing action, so any malformed
								// reply ends in the same failure toast.
								Toast.makeText(getActivity(), "签章失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Offers two paths. The first listener shows the split success dialog and routes the user
	 * without signing. The second listener runs goTESign for orderId.
	 */
	private void showTESignDialog(final String orderId,
			final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(getActivity(),
				new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(getActivity(), "拆分成功", null, null,
								null, new MyDialogOnClickListener() {

									@Override
									public void onClick(View viw) {

										DButil db = new DButil();
										// userGrade "2" opens OrderForThridActivity and "1" opens
										// OrderActivity, both with CLEAR_TOP. Any other value asks
										// the user to log in again.
										if ("2".equals(db.getValue(getActivity(),
												"userGrade"))) {
											Intent intent = new Intent(
													getActivity(),
													OrderForThridActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											DButil db1 = new DButil();
											if ("1".equals(db1.getValue(getActivity(),
													"userGrade"))) {
												Intent intent = new Intent(
														getActivity(),
														OrderActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											} else {
												DialogDiy dd = new DialogDiy();
												dd.showNormalDialog(
														getActivity(),
														"账号信息异常,请重新登录",
														null,
														null,
														null,
														new MyDialogOnClickListener() {
															@Override
															public void onClick(
																	View v) {
																CanGoToLoginActivity caGoToLoginActivity = new CanGoToLoginActivity();
																caGoToLoginActivity
																		.goToLoginActivity(MyApplication
																				.getTopActivity());
															}
														});
											}
										}
									}
								});
					}
				}, new MyDialogOnClickListener() {
					@Override
					public void onClick(View vi) {
						goTESign(orderId, action);
					}
				});
	}

	private void submitOrderTESgin(String code, String sealId, String orderId) {
		// The progress dialog cannot be dismissed by the user. Each callback except beforeRequest
		// closes it.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				"正在提交，请稍后……");
		dialog.setCancelable(false);
		UrlRequestManager urlrequestmanager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign);
		// Posts the orderId, code and sealId from signing to sign_order.json under the esign base
		// URL.
		url += "sign_order.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {
					@Override
					public void beforeRequest() {
					}

					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(getActivity(), "签章失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void beforeGOlogin() {
						dialog.dismiss();
					}
	
					@Override
					public void onGetData(JSONObject json) {
						dialog.dismiss();
						try {
							// errcode is compared as the string "0". Any other value shows the
							// server's errmsg.
							if (json.getString("errcode").equals("0")) {
								DialogDiy dd = new DialogDiy();
								dd.showNormalDialog(getActivity(), "拆分成功", null,
										null, null, new MyDialogOnClickListener() {

											@Override
											public void onClick(View viw) {

												DButil db = new DButil();
												// Same routing by userGrade as in the unsigned
												// success path: "2" opens OrderForThridActivity, "1"
												// opens OrderActivity, and anything else leads to
												// re-login.
												if ("2".equals(db.getValue(getActivity(),
														"userGrade"))) {
													Intent intent = new Intent(
															getActivity(),
															OrderForThridActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												} else {
													DButil db1 = new DButil();
													if ("1".equals(db1.getValue(getActivity(),
															"userGrade"))) {
														Intent intent = new Intent(
																getActivity(),
																OrderActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
													} else {
														DialogDiy dd = new DialogDiy();
														dd.showNormalDialog(
																getActivity(),
																"账号信息异常,请重新登录",
																null,
																null,
																null,
																new MyDialogOnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		CanGoToLoginActivity caGoToLoginActivity = new CanGoToLoginActivity();
																		caGoToLoginActivity
																				.goToLoginActivity(MyApplication
																						.getTopActivity());
																	}
																});
													}
												}
											}
										});
							} else {
								Toast.makeText(getActivity(),
										json.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		urlrequestmanager.addRequest(urlbean);
		urlbean.addKeyValuePair("orderId", orderId);
		urlbean.addKeyValuePair("code", code);
		urlbean.addKeyValuePair("sealId", sealId);
		// Called last, after every key-value pair has been added to the queued request.
		urlrequestmanager.begin();
	}

	/** 提交订单 */
	private void submit(final String itemNum) {
		// Uses the same progress bar and error layout as LoadAddress, so the two requests share
		// one loading indicator.
		final ProgressBar tishiBar = (ProgressBar) view
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view
				.findViewById(R.id.err_img_layout);
		UrlRequestManager urlrequestmanager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions);
		url += "split.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {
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
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							DialogDiy dd = new DialogDiy();
							// A reply without errcode counts as failure and shows errmsg. If
							// errmsg is missing too, the JSONException is only printed.
							if (json.has("errcode")) {
								if (json.getString("errcode").equals("0")) {
									// The new order id from the reply, not the original order id,
									// is the one that gets signed.
									showTESignDialog(json.getString("orderId"),
											EnumTEsignAction.ORDER_TESIGN);
								} else {
									dd.showNormalDialog(getActivity(),
											json.getString("errmsg"), null,
											null, null, null);
								}
							} else {
								dd.showNormalDialog(getActivity(),
										json.getString("errmsg"), null, null,
										null, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("orderId", order.getId());
		urlbean.addKeyValuePair("itemNum", itemNum);
		// A picked address takes priority over the default one loaded by LoadAddress.
		urlbean.addKeyValuePair("addressId", (ab != null ? ab.getId() : address
				.getId()));
		urlbean.addKeyValuePair("orderRemark", et_remark.getText().toString());
		urlrequestmanager.addRequest(urlbean);
		urlrequestmanager.begin();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker keeps the current address and leaves ab
		// unchanged. Request code 1 is the one used to open the address picker.
		switch (resultCode) {

		case Activity.RESULT_OK: // 返回数据成功
			if (requestCode == 1) {
				// Overwrites any earlier pick, so the last chosen address is the one submitted.
				ab = (AddressBean) data.getSerializableExtra("address");
				tv_username.setText(ab.getName());
				tv_mobile.setText(ab.getMobile());
				tv_address.setText(ab.getAddress());
			}

			break;
		}
	}

	/** 获取地址 */
	private void LoadAddress() {
		final ProgressBar tishiBar = (ProgressBar) view
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view
				.findViewById(R.id.err_img_layout);
		UrlRequestManager urlrequestmanager = UrlRequestManager.Instance;
		String url = "";
		DButil db = new DButil();
		// userGrade picks the address endpoint: "1" uses json_address, "2" uses json_address_two,
		// and both append default.json.
		if (db.getValue(getActivity(), "userGrade").equals("1")) {
			url = SomeUtils.getUrl(R.string.json_address);
			url += "default.json";
		} else {
			if (db.getValue(getActivity(), "userGrade").equals("2")) {
				url = SomeUtils.getUrl(R.string.json_address_two);
				url += "default.json";
			} else {
				// Any other grade shows a re-login dialog and returns before queuing a request, so
				// the address fields stay empty.
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null,
						null, new MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								CanGoToLoginActivity caGoToLoginActivity = new CanGoToLoginActivity();
								caGoToLoginActivity
										.goToLoginActivity(MyApplication
												.getTopActivity());
							}
						});
				return;
			}
		}
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {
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
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							DialogDiy dd = new DialogDiy();
							// The id and name come from data.address, but the province, city and
							// district come from data itself.
							if (json.getString("errcode").equals("0")) {
								JSONObject addressJson = json
										.getJSONObject("data").getJSONObject(
												"address");
								JSONObject dataJson = json
										.getJSONObject("data");
								address.setName(addressJson
										.getString("userName"));
								address.setMobile(addressJson
										.getString("mobile"));
								address.setId(addressJson.getString("id"));
								// Example: province "A", city "B" and district "C" with street "D"
								// produce "ABC D", with a space only before the street.
								address.setAddress(dataJson
										.getString("province")
										+ dataJson.getString("city")
										+ dataJson.getString("district")
										+ " "
										+ addressJson.getString("address"));
								tv_username.setText(address.getName());
								tv_mobile.setText(address.getMobile());
								tv_address.setText(address.getAddress());
							} else {
								dd.showNormalDialog(getActivity(),
										json.getString("errmsg"), null, null,
										null, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlrequestmanager.addRequest(urlbean);
		urlrequestmanager.begin();
	}
}
