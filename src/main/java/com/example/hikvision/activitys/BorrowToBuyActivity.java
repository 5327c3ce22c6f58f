/*
 * Shows a borrowed order's items so the user can pick which to buy and how many, then posts the
 * purchase and optionally has the resulting order sealed. actionStart packs the order, address and
 * item list into the Intent. init reads them back and binds each item row through the adapter, and
 * onResume fills the summary and starts the amount request. Checking items updates each bean's
 * check flag and the shared ischeckall field; submit gathers the checked beans into sublist, posts
 * them, and on success offers the seal prompt, whose sign path runs goTESign and then
 * submitOrderTESgin. Both ending paths pick the next screen from the stored userGrade value.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared across callbacks: orderDetaillist is the one list that the
 * adapter, the select-all logic and submit all read, so check flags and modify quantities changed
 * in rows are exactly what submit later sees.
 */
public class BorrowToBuyActivity extends ActivityBase implements
		View.OnClickListener {

	private ListView list;
	private TextView tv_username, tv_moblie, tv_address, tv_num, tv_recepit,
			tv_fare, tv_discount, tv_preference;
	private MyBaseAdapter<OrderDetailBean> adapter;
	/**
	 * Replaced in init by the list from the Intent; the adapter is built on that same object, so
	 * the assignment has to happen before the adapter is created.
	 */
	private List<OrderDetailBean> orderDetaillist = new ArrayList<OrderDetailBean>();
	private AddressBean address;
	private EditText et_remark;
	private OrderBean order;
	/**
	 * True only when every item is checked; kept in step by isSelectAll after row toggles and set
	 * directly by the select-all button.
	 */
	private Boolean ischeckall = false;
	/**
	 * Filled with the checked beans when the submit button is tapped, then read by submit to build
	 * the itemBuy parameter.
	 */
	private List<OrderDetailBean> sublist = new ArrayList<OrderDetailBean>();
	private ImageView iv_checkall;

	/**
	 * Packs the three values as Intent extras under the keys init reads back. The list is cast to
	 * Serializable, so a caller must pass a list type that implements it, such as ArrayList, or
	 * the cast throws ClassCastException.
	 */
	public static void actionStart(Context context, OrderBean order,
			AddressBean address, List<OrderDetailBean> orderDetaillist) {
		Intent it = new Intent(context, BorrowToBuyActivity.class);
		it.putExtra("order", order);
		it.putExtra("address", address);
		it.putExtra("orderDetaillist", (Serializable) orderDetaillist);
		context.startActivity(it);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// The layout is set before init runs because init looks up every view by id, and those
		// lookups would return null without it.
		setContentView(R.layout.order_buy);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_buy, null);

		new TitleManager(BorrowToBuyActivity.this, TitleManager.NavType.normal, null, null)
				.setText("借用转购买");

		// 初始化
		init();
	}

	// 初始化视图
	private void init() {
		// Extras are read with unchecked casts; onResume reads address and order fields without
		// null checks, so the screen depends on actionStart having supplied all three.
		address = (AddressBean) getIntent().getSerializableExtra("address");
		order = (OrderBean) getIntent().getSerializableExtra("order");
		orderDetaillist = (List<OrderDetailBean>) getIntent()
				.getSerializableExtra("orderDetaillist");
		findViewById(R.id.check_all).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		iv_checkall = (ImageView) findViewById(R.id.check_all);
		et_remark = (EditText) findViewById(R.id.remark);

		list = (ListView) this.findViewById(R.id.list);
		tv_username = (TextView) findViewById(R.id.order_username);
		tv_moblie = (TextView) findViewById(R.id.order_mobile);
		tv_address = (TextView) findViewById(R.id.order_address);
		tv_num = (TextView) findViewById(R.id.order_num);
		tv_recepit = (TextView) findViewById(R.id.order_recepit);
		tv_fare = (TextView) findViewById(R.id.order_fare);
		tv_discount = (TextView) findViewById(R.id.order_discount);
		tv_preference = (TextView) findViewById(R.id.order_preference);

		// Each row is bound from one bean, and its listeners capture that bean and its holder, so
		// edits write straight into the shared list.
		adapter = new MyBaseAdapter<OrderDetailBean>(this, orderDetaillist,
				R.layout.order_quote_pro_choose) {
			@Override
			protected void convert(final ViewHoder hoder, final OrderDetailBean bean) {
				// The minus and plus handlers read the current number from this view rather than
				// from the bean, so the displayed value is the base for each step.
				final TextView tv_modifynum=(TextView) hoder.getView(R.id.modify_list_num);
				hoder.setImageLoader(R.id.mod_img, bean.getItemPicUrl(), null)
						.setText(R.id.productname, bean.getItemName())
						.setText(R.id.price, bean.getItemActualRecipt())
						.setText(R.id.num, bean.getDeliveryNum())
						.setText(R.id.modify_list_num, bean.getModifyQuantity());
				hoder.setClick(R.id.dele, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stepping down stops only at -1, so zero can be set here: a row
								// showing 1 becomes 0, and a row showing 0 is left alone. A zero
								// quantity is caught later by the submit check.
								int count = Integer.parseInt(tv_modifynum.getText()
										.toString()) - 1;
								if (count != -1) {
									hoder.setText(R.id.modify_list_num,
											String.valueOf(count));
									bean.setModifyQuantity(String.valueOf(count));
								}
							}
						});
				hoder.setClick(R.id.increase, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The cap is the bean's item quantity: with an item quantity of 3
								// and a display of 3, the next value 4 exceeds it and only a toast
								// is shown.
								int count = Integer.parseInt(tv_modifynum.getText()
										.toString()) + 1;
								if (count > Integer.parseInt(bean.getItemQuantity())) {

									Toast.makeText(BorrowToBuyActivity.this, "不能大于已收货数量",
											Toast.LENGTH_SHORT).show();

								} else {
									hoder.setText(R.id.modify_list_num,
											String.valueOf(count));
									bean.setModifyQuantity(String.valueOf(count));
								}
							}
						});
				hoder.setClick(R.id.modify_list_num, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the number dialog with the bean's stored quantity as the starting
						// text and the item quantity as the upper limit; the dialog writes back
						// into both the bean and this row's view.
						showDialog(
								bean,
								bean.getModifyQuantity(),
								Integer.parseInt(bean.getItemQuantity()),(TextView) hoder.getView(R.id.modify_list_num));
					}
				});

				final ImageView iv = (ImageView) hoder.getView(R.id.check);
				// The icon is set from the bean's flag each time the row is bound, so it matches
				// the data after notifyDataSetChanged redraws the list.
				if (bean.ischeck()) {
					iv.setImageResource(R.drawable.is_checked);
				} else {
					iv.setImageResource(R.drawable.select_all);
				}
				hoder.getView(R.id.check1).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles the flag, then recomputes ischeckall so that the header
								// icon below shows whether every item is now checked.
								if (bean.ischeck() == false) {
									iv.setImageResource(R.drawable.promotion_detail_check);
									bean.setIscheck(true);
									isSelectAll();
								} else {
									iv.setImageResource(R.drawable.promotion_detail_uncheck);
									bean.setIscheck(false);
									isSelectAll();
								}
								if (ischeckall) {
									iv_checkall
											.setImageResource(R.drawable.is_checked);
								} else {
									iv_checkall
											.setImageResource(R.drawable.select_all);
								}
							}
						});

			}
		};
		list.setAdapter(adapter);
		SomeUtils.setListViewHeightBasedOnChildren(list);
	}

	/**
	 * Scans for the first unchecked item and stops there; if none is found, including when the
	 * list is empty, ischeckall becomes true.
	 */
	public void isSelectAll() {
		for (int i = 0; i < orderDetaillist.size(); i++) {
			if (!orderDetaillist.get(i).ischeck()) {
				ischeckall = false;
				return;
			}
		}
		ischeckall = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears sublist on each return to the screen; the submit button rebuilds it from the
		// check flags before every send.
		sublist.clear();
		LoadPayAmount();
		// The count sums each item's item quantity as an integer, not the edited quantity: items
		// with "2" and "3" give 5 in the line shown below. A non-numeric value would throw
		// NumberFormatException.
		int totalamount = 0;
		for (int i = 0; i < orderDetaillist.size(); i++) {
			totalamount += Integer.parseInt(orderDetaillist.get(i)
					.getItemQuantity());
		}
		tv_moblie.setText(address.getMobile());
		tv_username.setText(address.getName());
		tv_address.setText(address.getAddress());
		tv_num.setText("共" + totalamount + "件商品");
		tv_recepit.setText(order.getOrderReceipt());
		// Fare is always shown as a fixed zero amount; discount and preference come from the
		// order, prefixed with the currency sign.
		tv_fare.setText("￥0.00");
		tv_discount.setText("￥" + order.getOrderDiscount());
		tv_preference.setText("￥" + order.getOrderPreference());
		et_remark.setText(order.getOrderRemark());
	}

	/**
	 * Requests the user's amount figures and fills two text views, using the progress bar and
	 * error layout for feedback. The error layout's click listener calls this method again, so
	 * tapping it retries the request.
	 */
	private void LoadPayAmount() {
		// 控件
		final TextView tv_amount = (TextView) findViewById(R.id.order_modify_amount);
		final TextView tv_amountborrow = (TextView) findViewById(R.id.order_modify_amountborrow);
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);

		// 获取单例
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// 拼接URL
		String url = SomeUtils.getUrl(R.string.json_user)
				+ "get_user_amount.json";

		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadPayAmount();
			}
		});

		// 获取UrlBean
		UrlRequestBean urlbean = new UrlRequestBean(BorrowToBuyActivity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);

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
							// amount is read as a long and amountBorrow as a string. If either key
							// is missing, the JSONException is only printed, and the progress bar
							// has already been hidden.
							tv_amount.setText(String.valueOf(json
									.getLong("amount")));
							tv_amountborrow.setText(json
									.getString("amountBorrow"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// 添加请求到数据管理器
		requestManager.addRequest(urlbean);
		// 执行请求
		requestManager.begin();

	}

	@Override
	public void onClick(View v) {
		int i;
		switch (v.getId()) {
		case R.id.submit:
			// Rebuilds the selection from the check flags on every tap, so repeated taps never add
			// a bean twice.
			sublist.clear();
			for (i = 0; i < orderDetaillist.size(); i++) {
				OrderDetailBean odb = orderDetaillist.get(i);
				if (odb.ischeck()) {
					sublist.add(odb);
				}
			}
			if (sublist.size() == 0) {
				Toast.makeText(BorrowToBuyActivity.this, "请选择商品",
						Toast.LENGTH_SHORT).show();
			} else {
				// count tallies the checked items whose quantity is not the string "0", and the
				// request is sent only if every checked item passes. For three checked items with
				// one at "0", count ends at 2, one toast is shown and nothing is sent. The test is
				// an exact string match.
				int count = 0;
				for (i = 0; i < sublist.size(); i++) {
					if (sublist.get(i).getModifyQuantity().equals("0")) {
						Toast.makeText(BorrowToBuyActivity.this, "数量不能为0",
								Toast.LENGTH_SHORT).show();
					} else {
						count++;
					}
				}

				if (count == sublist.size()) {
					// The static refresh flag on OrderActivity is set before the request is sent,
					// whatever the request's result.
					OrderActivity.toRefresh = true;
					submit();
				}
			}
			break;

		case R.id.check_all:
			// Select-all sets every bean's flag to the opposite of the current ischeckall, then
			// refreshes the adapter so each row redraws its icon from its bean.
			if (ischeckall) {
				for (i = 0; i < orderDetaillist.size(); i++) {
					orderDetaillist.get(i).setIscheck(false);
				}
				iv_checkall.setImageResource(R.drawable.select_all);
				ischeckall = false;
			} else {
				for (i = 0; i < orderDetaillist.size(); i++) {
					orderDetaillist.get(i).setIscheck(true);
				}
				ischeckall = true;
				iv_checkall.setImageResource(R.drawable.is_checked);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the seal flow only when notNeedReLogin returns true. The company name stored under
	 * companyName is passed to loginAndSign. onError, and any exception while reading the reply,
	 * show a failure toast; onCancel does nothing.
	 */
	private void goTESign(final String orderId,final EnumTEsignAction action) {
		if(UrlRequestManager.Instance.notNeedReLogin(dialogDiy2,BorrowToBuyActivity.this)){
			String authType = "3,1,4";
			String sealType = "1";
			MyApplication.mTESeal.loginAndSign("", authType, sealType, "", DButil.getValue(BorrowToBuyActivity.this, "companyName"), BorrowToBuyActivity.this, new TSealNetworkListener() {
				@Override
				public void onError(JSONObject json) {
					 Toast.makeText(BorrowToBuyActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(JSONObject json) {
					LogContent.printLog("onComplete   "+json.toString());
					try {
						// code and sealId are read only when errCode is zero, so a non-zero
						// errCode shows msg.
						int errCode = json.getInt("errCode");
						String msg = json.getString("msg");
						
						if(errCode==0){
							String code = json.getString("code");
							String sealId = json.getString("sealId");
							// Only ORDER_TESIGN leads on to submitOrderTESgin with the returned
							// code and sealId; any other action is accepted and ignored.
							switch (action) {
							case ORDER_TESIGN:
								submitOrderTESgin(code, sealId, orderId);
								
								break;
							default:
								break;
							}
						}else{
							Toast.makeText(BorrowToBuyActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						  Toast.makeText(BorrowToBuyActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				@Override
				public void onCancel(JSONObject jsonObject) {
					
				}
			});
		}
	}

	/**
	 * Shows the seal prompt with two listeners. The first skips sealing and goes straight to the
	 * purchase-success dialog; the second starts goTESign for the same order id and action.
	 */
	private void showTESginDialog(final String orderId,final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(BorrowToBuyActivity.this, new DialogDiy.MyDialogOnClickListener() {
                      @Override
                      public void onClick(View v) {
                              DialogDiy dd = new DialogDiy();
                              dd.showNormalDialog(BorrowToBuyActivity.this, "购买成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
								
								@Override
								public void onClick(View v) {
									  new DButil();
				                        // Routing depends on the stored userGrade: "2" opens
				                        // OrderForThridActivity, "1" opens OrderActivity, and any
				                        // other value, null included, shows a dialog that sends
				                        // the user to login.
				                        if ("2".equals(DButil.getValue(BorrowToBuyActivity.this, "userGrade"))) {
				                        	Intent intent = new Intent(BorrowToBuyActivity.this, OrderForThridActivity.class);
				                    		// FLAG_ACTIVITY_CLEAR_TOP makes Android finish the
				                    		// activities above an existing instance of the target,
				                    		// so the user returns to that order screen instead of
				                    		// stacking a new one on top of this one.
				                    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                    		startActivity(intent);
				                        } else if ("1".equals(DButil.getValue(BorrowToBuyActivity.this, "userGrade"))) {
				                       	 Intent intent = new Intent(BorrowToBuyActivity.this, OrderActivity.class);
				                    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                    		startActivity(intent);
				                        } else {
				                       	 DialogDiy dd = new DialogDiy();
					                     dd.showNormalDialog(BorrowToBuyActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					 					
					 					@Override
					 					public void onClick(View v) {
					 						new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
					 					}
					                     });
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

	/**
	 * Sends the seal result to the server. The user cannot cancel the progress dialog, so each
	 * callback that ends the request dismisses it: onGetData, onError and beforeGOlogin.
	 * beforeRequest leaves it shown.
	 */
	private void submitOrderTESgin(String code, String sealId, String orderId){
		final ProgressDialog dialog = ProgressDialog.show(
				BorrowToBuyActivity.this, null, "正在提交，请稍后……");
		dialog.setCancelable(false);
		// 获取单例
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign)+"sign_order.json";
		
		UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			
			@Override
			public void onGetData(JSONObject json) {
				dialog.dismiss();
				 try {
					 DialogDiy dd = new DialogDiy();
					 // On errcode "0", the same success dialog and userGrade routing as in
					 // showTESginDialog follow; otherwise the server's errmsg is shown in a plain
					 // dialog. A missing key falls to the catch and shows the failure toast.
					 if(json.getString("errcode").equals("0") ){
						 dd.showNormalDialog(BorrowToBuyActivity.this, "购买成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
								
								@Override
								public void onClick(View v) {
									  new DButil();
				                        if ("2".equals(DButil.getValue(BorrowToBuyActivity.this, "userGrade"))) {
				                        	Intent intent = new Intent(BorrowToBuyActivity.this, OrderForThridActivity.class);
				                    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                    		startActivity(intent);
				                        } else if ("1".equals(DButil.getValue(BorrowToBuyActivity.this, "userGrade"))) {
				                       	 Intent intent = new Intent(BorrowToBuyActivity.this, OrderActivity.class);
				                    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                    		startActivity(intent);
				                        } else {
				                       	 DialogDiy dd = new DialogDiy();
					                     dd.showNormalDialog(BorrowToBuyActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					 					
					 					@Override
					 					public void onClick(View v) {
					 						new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
					 					}
					                     });
				                        }
								}
							});
					 } else{
						 dd.showNormalDialog(BorrowToBuyActivity.this, json.getString("errmsg"), null, null, null,null);
					 }
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BorrowToBuyActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onError() {
				dialog.dismiss();
				Toast.makeText(BorrowToBuyActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void beforeRequest() {
				
			}
			
			@Override
			public void beforeGOlogin() {
				dialog.dismiss();
			}
		});
		// The three parameters are attached after the bean is queued but before begin starts the
		// request.
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code", code);
		urlBean.addKeyValuePair("sealId", sealId);
		//执行请求
		requestManager.begin();
	}
	
	// /////////////进行接口请求
	private void submit() {
		// Posts the purchase, using the same progress bar and error layout as LoadPayAmount. A tap
		// on the error layout here calls onResume, which reloads the amount and summary but does
		// not resend the purchase.
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// 获取单例
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// 拼接URL
		String url = SomeUtils.getUrl(R.string.json_actions) + "buy.json";

		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onResume();
			}
		});
		// 获取UrlBean
		UrlRequestBean urlbean = new UrlRequestBean(BorrowToBuyActivity.this,
				url, new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);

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
							 // On success, the orderId returned by the server, not the borrowed
							 // order's id, is passed on to the seal prompt; any other errcode
							 // shows the server's errmsg.
							 if(json.getString("errcode").equals("0") ){
									showTESginDialog(json.getString("orderId"), EnumTEsignAction.ORDER_TESIGN);
									
							 }else{
								 DialogDiy dd = new DialogDiy();
								 dd.showNormalDialog(BorrowToBuyActivity.this, json.getString("errmsg"),null,null,null,null);
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("orderId", order.getId());
		// itemBuy joins id:quantity pairs and leaves a trailing comma: beans with ids 11 and 12
		// and quantities 2 and 1 give "11:2,12:1,". An empty sublist never reaches here, because
		// the submit button checks for it first.
		String itemBuy = "";
		for (int i = 0; i < sublist.size(); i++) {
			itemBuy += sublist.get(i).getId() + ":"
					+ sublist.get(i).getModifyQuantity() + ",";
		}
		urlbean.addKeyValuePair("itemBuy", itemBuy);
		urlbean.addKeyValuePair("remark", et_remark.getText().toString()
				.trim());
		// 添加请求到数据管理器
		requestManager.addRequest(urlbean);
		// 执行请求
		requestManager.begin();
	}

// 修改数量的弹出框
	private void showDialog(final OrderDetailBean bean, final String quantity,
			final int maxQuantity, final TextView textView) {
		// The dialog is shown first and its window filled afterwards. Clearing
		// FLAG_ALT_FOCUSABLE_IM and asking for a visible soft input let the number field in this
		// custom window take keyboard input.
		final AlertDialog build = new AlertDialog.Builder(BorrowToBuyActivity.this)
				.create();
		build.show();
		build.setCancelable(false);
		Window window = build.getWindow();
		window.setContentView(R.layout.modify_num);
		build.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		build.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText et_num = (EditText) window.findViewById(R.id.count_item);
		et_num.setText(quantity);
		window.findViewById(R.id.dele_count).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty text is ignored, and the minus button never goes below 1, so a
						// field showing 1 stays at 1.
						if (et_num.getText().toString().trim().isEmpty()) {
							return;
						}
						int i = Integer.parseInt(et_num.getText().toString().trim());
						if (i - 1 > 0) {
							et_num.setText(String.valueOf(i - 1));
						}
					}
				});
		window.findViewById(R.id.add_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (et_num.getText().toString().trim().isEmpty()) {
							return;
						}
						// The plus button has no cap here; maxQuantity is applied only when the
						// value is confirmed.
						int i = Integer.parseInt(et_num.getText().toString().trim());
						et_num.setText(String.valueOf(i + 1));
					}
				});
		window.findViewById(R.id.dialog_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 输入为空时不解析，交由下方提示处理
						final String input = et_num.getText().toString().trim();
						// Parsing and reformatting strips leading zeros, so "007" is stored as
						// "7".
						final String quantityStr = input.isEmpty() ? "" : String.valueOf(Integer
								.parseInt(input));
						// The dialog is dismissed and the keyboard hidden before validation, so a
						// rejected value closes the dialog with only a toast, and the bean keeps
						// its previous quantity.
						build.dismiss();
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mInputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);

						// Empty input and values below 1 are turned away here. Only a value from 1 to
						// maxQuantity reaches the bean.
						if (quantityStr.isEmpty() || Integer.parseInt(quantityStr) < 1) {
							Toast.makeText(BorrowToBuyActivity.this, "数量不能小于0",
									Toast.LENGTH_SHORT).show();
						} else {
							if (Integer.parseInt(quantityStr) > maxQuantity) {
								Toast.makeText(BorrowToBuyActivity.this,
										"不能大于已下单数量", Toast.LENGTH_SHORT).show();
							} else {
								// An accepted value updates the bean, then the row's view, then
								// redraws the whole list.
								bean.setModifyQuantity(quantityStr);
								textView.setText(quantityStr);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
		window.findViewById(R.id.dialog_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel dismisses the dialog without touching the bean or the row.
						build.dismiss();
					}
				});
	}
}
