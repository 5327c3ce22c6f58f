/*
 * Sends a split of an existing order to the server: it shows the order's totals and delivery
 * address and lets the user pick another address and the per-line quantities. actionStart passes
 * the address, order, line list and fromdetail flag. The address row and the product row start
 * PersonalAddressActivity and SplitItemActivity for results 1 and 2, and onActivityResult stores
 * what comes back in ab and toRefresh or in orderDetaillist1. onResume redraws the summary from
 * those fields each time the screen returns. The confirm button checks the quantities and calls
 * submit; its success leads to showTESginDialog, then goTESign and submitOrderTESgin, and finally
 * to an order list chosen by userGrade.
 */
package com.example.hikvision.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.AddressBean;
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
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitOrderActivity extends ActivityBase implements OnClickListener {
	private TextView tv_sid, tv_status, tv_typename, tv_actualreceipt, tv_username, tv_mobile, tv_address, tv_amount, tv_num, tv_recepit,
			tv_fare, tv_discount, tv_preference, tv_total;
	private EditText et_remark;
	private ImageView iv_product_arrow;
	private OrderBean order = new OrderBean();
	private AddressBean address = new AddressBean();
	/**
	 * Lines of the original order as received; it is only assigned in init.
	 */
	private List<OrderDetailBean> orderDetaillist = new ArrayList<OrderDetailBean>();
	/**
	 * Lines with edited modify quantities as returned by SplitItemActivity; empty until that
	 * screen returns a result.
	 */
	private List<OrderDetailBean> orderDetaillist1 = new ArrayList<OrderDetailBean>();
	private AddressBean ab=new AddressBean();//修改地址时新收货人地址
	/**
	 * True while the order's own address is used; afterwards it holds the "refresh" flag returned
	 * by the address screen. It is set to true in init and unboxed in onResume and submit, so it
	 * must not be null there.
	 */
	private Boolean toRefresh;
	/**
	 * The four thumbnail slots that onResume fills.
	 */
	private List<ImageView> ivlist = new ArrayList<ImageView>();
	private boolean fromdetail;//是否从订单详情页面进入

	public static void actionStart(Context context,AddressBean address, OrderBean order, List<OrderDetailBean> orderdetaillist,boolean fromdetail) {
		Intent intent = new Intent(context, SplitOrderActivity.class);
		intent.putExtra("address",  address);
		intent.putExtra("order",  order);
		intent.putExtra("orderdetaillist",  (Serializable) orderdetaillist);
		intent.putExtra("fromdetail",  fromdetail);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_split);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_split, null);
		new TitleManager(this, NavType.normal, null, null ).setText("拆分订单");
		init();
	}

	private void init() {
		ivlist.add((ImageView) findViewById(R.id.order_detail_item1));
		ivlist.add((ImageView) findViewById(R.id.order_detail_item2));
		ivlist.add((ImageView) findViewById(R.id.order_detail_item3));
		ivlist.add((ImageView) findViewById(R.id.order_detail_item4));

		 et_remark=(EditText) findViewById(R.id.remark);
		 
		findViewById(R.id.address_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.address_layout).setOnClickListener(this);

		iv_product_arrow = (ImageView) findViewById(R.id.product_arrow);
		iv_product_arrow.setVisibility(View.VISIBLE);
		findViewById(R.id.product).setOnClickListener(this);
		
		findViewById(R.id.btn_qrcf).setOnClickListener(this);
		Intent intent = getIntent();
		address = (AddressBean) intent.getSerializableExtra("address");
		order = (OrderBean) intent.getSerializableExtra("order");
		orderDetaillist = (List<OrderDetailBean>) intent.getSerializableExtra("orderdetaillist");
		fromdetail=intent.getBooleanExtra("fromdetail", false);

		tv_sid = (TextView) findViewById(R.id.order_sid);
		tv_status = (TextView) findViewById(R.id.order_status);
		tv_typename = (TextView) findViewById(R.id.order_typename);
		tv_actualreceipt = (TextView) findViewById(R.id.orderactualreceipt);
		tv_username = (TextView) findViewById(R.id.order_username);
		tv_mobile = (TextView) findViewById(R.id.order_mobile);
		tv_address = (TextView) findViewById(R.id.order_address);
		tv_amount = (TextView) findViewById(R.id.order_detail_totalamount);
		tv_num = (TextView) findViewById(R.id.order_num);
		tv_recepit = (TextView) findViewById(R.id.order_recepit);
		tv_fare = (TextView) findViewById(R.id.order_fare);
		tv_discount = (TextView) findViewById(R.id.order_discount);
		tv_preference = (TextView) findViewById(R.id.order_preference);
		tv_total = (TextView) findViewById(R.id.total);
		toRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
			// All four slots are made visible first because an earlier pass may have hidden some
			// of them.
			for (int i = 0; i < ivlist.size(); i++)
				ivlist.get(i).setVisibility(ImageView.VISIBLE);

		tv_sid.setText(order.getSid());
		tv_status.setText(order.getStatusName());
		tv_typename.setText(order.getOrderTypeName());
		tv_actualreceipt.setText("￥" + order.getOrderActualReceipt());
		if (toRefresh) {
			tv_username.setText(address.getName());
			tv_mobile.setText(address.getMobile());
			tv_address.setText(address.getAddress());
		}else{
			tv_username.setText(ab.getName());
			tv_mobile.setText(ab.getMobile());
			tv_address.setText(ab.getAddress());
		}
		int totalamount = 0;
		List<OrderDetailBean> olist=new ArrayList<OrderDetailBean>();
		// Only lines with a positive edited quantity get a thumbnail.
		for(int i=0;i<orderDetaillist1.size();i++){
			if(Integer.parseInt(orderDetaillist1.get(i).getModifyQuantity())>0)
				olist.add(orderDetaillist1.get(i));
		}
		// At most four thumbnails; slots from itemsize upward are hidden, e.g. two positive lines
		// fill slots 0 and 1 and the loop below hides slots 3 and 2, while with none all four are
		// hidden.
		int itemsize = olist.size() > 4 ? 4 : olist.size();
		for (int i = 0; i < itemsize; i++) {
			SomeUtils.setImageLoader(ivlist.get(i), SomeUtils.getUrl(R.string.json_img_url) + olist.get(i).getItemPicUrl());
		}
		for (int i = ivlist.size() - 1; i > (itemsize - 1); i--) {
			ivlist.get(i).setVisibility(ImageView.GONE);
		}
		// Total units is the sum of all edited quantities; zero lines add nothing, and each value
		// must be a numeric string or parseInt throws.
		for(int i=0;i<orderDetaillist1.size();i++){
			totalamount+=Integer.parseInt(orderDetaillist1.get(i).getModifyQuantity());
		}
		tv_amount.setText("共" + totalamount + "件");
		// Counts the lines of the original order, not its units.
		tv_num.setText("原订单共有" + orderDetaillist.size() + "款商品");
		tv_recepit.setText(order.getOrderReceipt());
		tv_fare.setText("￥0.00");
		tv_discount.setText("￥" + order.getOrderDiscount());
		tv_preference.setText("￥" + order.getOrderPreference());
		tv_total.setText("￥" + order.getOrderActualReceipt());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.address_layout:
				Intent intent = new Intent(SplitOrderActivity.this, PersonalAddressActivity.class);
				intent.putExtra("select", order.getAddressId());
				startActivityForResult(intent, 1);
				break;
				case R.id.product:
					Intent intent1=new Intent(SplitOrderActivity.this, SplitItemActivity.class);
					// The first time the screen is entered from the detail page, the original
					// lines are passed; once a result has come back, fromdetail is false and the
					// edited list is passed so earlier choices are kept.
					if(fromdetail)
						intent1.putExtra("orderdetaillist", (Serializable)orderDetaillist);
					else
						intent1.putExtra("orderdetaillist", (Serializable)orderDetaillist1);
					startActivityForResult(intent1, 2);
					break;
			case R.id.btn_qrcf:
				// t counts lines whose edited quantity equals the original one, and k counts lines
				// edited to "0"; both stay 0 when the two lists differ in size.
				int t=0;int k=0;
				if(orderDetaillist.size()==orderDetaillist1.size()){
					for(int i=0;i<orderDetaillist.size();i++){
						if(orderDetaillist.get(i).getItemQuantity().equals(orderDetaillist1.get(i).getModifyQuantity()))
							t++;
						if(orderDetaillist1.get(i).getModifyQuantity().equals("0")){
							k++;
						}
					}
				}

				// With original quantities 2 and 1: edits of 2 and 1 give t = 2 and are rejected;
				// 0 and 0 give k = 2 and are rejected; 1 and 0 give t = 0 and k = 1 and go on to
				// submit. If no edit has come back, orderDetaillist1 is empty, so for a non-empty
				// order k equals its size 0 and the zero-quantity toast is shown.
				if(t==orderDetaillist.size()){
					Toast.makeText(SplitOrderActivity.this, "不能全部拆分到新订单", Toast.LENGTH_SHORT).show();
				}
				else if(k==orderDetaillist1.size()){
					Toast.makeText(SplitOrderActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();
				}else{
					// OrderActivity's static flag is set before the request is sent, whatever the
					// result turns out to be.
					OrderActivity.toRefresh=true;
					submit();
				}
				break;
		}
	}
	/**
	 * Runs only when notNeedReLogin returns true. loginAndSign receives the stored company name,
	 * and a successful reply's code and sealId are forwarded with orderId to submitOrderTESgin.
	 */
	private void goTESign(final String orderId,final EnumTEsignAction action){
		if (UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, this)) {
			String authType = "3,1,4";
			String sealType = "1";

			MyApplication.mTESeal.loginAndSign("", authType, sealType, "", DButil.getValue(SplitOrderActivity.this, "companyName"), this, new TSealNetworkListener() {
				@Override
				public void onComplete(JSONObject json) {
					LogContent.printLog("onComplete   " + json.toString());

					try {
						// code and sealId are read only when errCode is zero, so a non-zero
						// errCode shows msg.
						int errCode = json.getInt("errCode");// 0-->成功
						String msg = json.getString("msg");

						if (errCode == 0) {
							String code = json.getString("code");
							String sealId = json.getString("sealId");
							// Only ORDER_TESIGN is handled; any other action sends no request.
							switch (action) {
								case ORDER_TESIGN:
									submitOrderTESgin(code, sealId, orderId);
									break;
							}
						} else {
							Toast.makeText(SplitOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A missing key or a parsing error in the reply shows the signing-failed
						// toast.
						Toast.makeText(SplitOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onError(JSONObject json) {
					Toast.makeText(SplitOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
				}

				// Cancelling the signing does nothing, so the user stays on this screen with the
				// split already accepted by the server.
				@Override
				public void onCancel(JSONObject jsonObject) {

				}

			});
		}
	}

	/**
	 * Offered only after a successful split. The first listener skips signing by showing the
	 * split-success dialog and routing by userGrade, as submitOrderTESgin does; the second
	 * listener starts goTESign.
	 */
	private void showTESginDialog(final String orderId,final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(SplitOrderActivity.this, "拆分成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						new DButil();
						// userGrade "2" opens OrderForThridActivity and "1" opens OrderActivity,
						// both with FLAG_ACTIVITY_CLEAR_TOP so that activities above an existing
						// instance are closed; any other value asks the user to log in again.
						if ("2".equals(DButil.getValue(SplitOrderActivity.this, "userGrade"))) {
	                        Intent intent = new Intent(SplitOrderActivity.this, OrderForThridActivity.class);
	                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        startActivity(intent);
	                    } else {
	                        new DButil();
	                        if ("1".equals(DButil.getValue(SplitOrderActivity.this, "userGrade"))) {
	                            Intent intent = new Intent(SplitOrderActivity.this, OrderActivity.class);
	                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            startActivity(intent);
	                        } else {
	                            DialogDiy dd = new DialogDiy();
	                            dd.showNormalDialog(SplitOrderActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
	                                @Override
	                                public void onClick(View v) {
	                                    new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
	                                }
	                            });
	                        }
	                    }
					}
				});
			}
		}, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId, action);
			}
		});
	}
	private void submitOrderTESgin(String code,String sealId,String orderId){
		// Not cancelable and dismissed in beforeGOlogin, onError and onGetData, so the user cannot
		// act while the signature is being sent.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交，请稍后……");
		dialog.setCancelable(false);

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, new Options(){
			public void beforeRequest() {

			}
			public void beforeGOlogin() {
				dialog.dismiss();
			}
			@Override
			public void onError() {
				dialog.dismiss();
				Toast.makeText(SplitOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onGetData(JSONObject json) {
			dialog.dismiss();
			try {
				// Success is errcode "0" compared as a string; any other code shows the server's
				// errmsg.
				if (json.getString("errcode").equals("0")) {
					DialogDiy dd = new DialogDiy();
					dd.showNormalDialog(SplitOrderActivity.this, "拆分成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
						@Override
						public void onClick(View v) {
							new DButil();
							if ("2".equals(DButil.getValue(SplitOrderActivity.this, "userGrade"))) {
								Intent intent = new Intent(SplitOrderActivity.this, OrderForThridActivity.class);
		                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                        startActivity(intent);
							} else {
								new DButil();
								if ("1".equals(DButil.getValue(SplitOrderActivity.this, "userGrade"))) {
									Intent intent = new Intent(SplitOrderActivity.this, OrderActivity.class);
			                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                        startActivity(intent);
								} else {
									DialogDiy dd = new DialogDiy();
									dd.showNormalDialog(SplitOrderActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
										@Override
										public void onClick(View v) {
											new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
										}
									});
								}
							}
						}
					});
				} else {
					Toast.makeText(SplitOrderActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without errcode or errmsg is reported as a failed signing.
				Toast.makeText(SplitOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
			}
		}
	});
	// The parameters are added to urlBean after it is queued but before begin() is called.
	requestManager.addRequest(urlBean);
	urlBean.addKeyValuePair("orderId", orderId);
	urlBean.addKeyValuePair("code", code);
	urlBean.addKeyValuePair("sealId", sealId);

	requestManager.begin();
	}

	/**
	 * Posts the split to split.json with orderId, itemNum, the chosen address id and the remark;
	 * the progress bar shows during the request, and the error image replaces it on failure.
	 */
	private void submit() {
		final ProgressBar tishiBar=(ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg=(LinearLayout) findViewById(R.id.err_img_layout);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions) + "split.json";
		String itemNum = "";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new Options(){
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
						DialogDiy dd = new DialogDiy();
						if (s.getString("errcode").equals("0")) {
							// Signing is offered only after the server accepts the split.
							showTESginDialog(order.getId(),EnumTEsignAction.ORDER_TESIGN);
						} else {
							dd.showNormalDialog(SplitOrderActivity.this, s.getString("errmsg"), null, null, null, null);
						}
					} catch (JSONException e) {
						// A reply without errcode or errmsg is only logged; the progress bar is
						// already hidden at this point.
						e.printStackTrace();
					}
				}
			});
		urlbean.addKeyValuePair("orderId", order.getId());
		for (int i = 0; i < orderDetaillist1.size(); i++) {
			OrderDetailBean od = orderDetaillist1.get(i);
			// Every edited line, zeros included, is appended as id:quantity with a trailing comma,
			// e.g. ids 11 and 12 with quantities 1 and 0 give "11:1,12:0,".
			itemNum = itemNum + od.getId() + ":" + od.getModifyQuantity() + ",";
		}
		urlbean.addKeyValuePair("itemNum", itemNum);
		// Uses the order's own address id while toRefresh is true, otherwise the id of the address
		// picked on the address screen.
		urlbean.addKeyValuePair("addressId",toRefresh?order.getAddressId():ab.getId());
		urlbean.addKeyValuePair("orderRemark", et_remark.getText().toString());

		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so leaving either screen without a result keeps the earlier
		// address and lines.
		switch (resultCode) {
			case RESULT_OK:
				if (requestCode == 1) {
					// Request 1 is the address screen: its address goes into ab, and its "refresh"
					// flag decides in onResume and submit whether ab or the original address is
					// used.
					ab = (AddressBean) data.getSerializableExtra("address");
					toRefresh = data.getBooleanExtra("refresh", true);
				} else if (requestCode == 2) {
					// Request 2 is the item screen; clearing fromdetail makes the next product tap
					// pass the edited list back in.
					fromdetail=false;
					orderDetaillist1 = (List<OrderDetailBean>) data.getSerializableExtra("orderdetaillist1");
				}
				break;
		}

	}
}
