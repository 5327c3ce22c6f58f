/*
 * Shows one order's exchange cart as a list in which each return row ("退货") is followed by the buy
 * rows ("购买") chosen for it. The user can change quantities or drop rows, then submit the
 * exchange, with an optional e-seal signing step after it. onCreateView reads the order and type
 * from the arguments and binds the adapter to swapitemlist. onResume clears that list and calls
 * loadData, which refills it and both totals from the server. Quantity edits change each row's
 * modify quantity and move return_all or buy_all locally, while deletions go to the server and
 * then reload the whole cart. Submit sends every row's id and quantity, and on success
 * showTESginDialog either routes the user to an order list or runs goTESign, whose result
 * submitOrderTESgin posts before the same routing.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.OrderActivity;
import com.example.hikvision.activitys.SelectProductActivity;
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
import com.example.hikvision.utils.DialogDiy2;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must contain the wait_ex_num, loding_progress and err_img_layout views, since
 * several methods look them up through getActivity() rather than in the fragment's own view.
 */
public class Swap2Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Adapter over swapitemlist; each change to the list is followed by notifyDataSetChanged, as
	 * loadData and the quantity dialog do.
	 */
	private MyBaseAdapter<OrderDetailBean> adapter;

	/**
	 * Rows in server order, each return row followed by its buy rows. loadData only appends, so
	 * its callers clear the list first. The adapter, the row listeners, DeleteItem and Submit all
	 * read this same list.
	 */
	private List<OrderDetailBean> swapitemlist=new ArrayList<>();

	/**
	 * Running return total, set from the server in loadData and then moved by local quantity edits
	 * by one item price per step.
	 */
	private Double return_all;
	private boolean isfresh;
	private ListView listView;
	/**
	 * Running buy total, kept the same way as return_all but for rows in the "购买" state.
	 */
	private Double buy_all;
	private TextView tv_return_all;
	private TextView tv_buy_all;
	/**
	 * Order taken from the "order" argument; its id is sent with the cart, delete and submit
	 * requests.
	 */
	private OrderBean order;
	/**
	 * Counter in the host activity: loadData sets it from swapCount, and the row cancel button
	 * lowers it by one.
	 */
	private TextView wait_ex_num;
	private Button bt_confirm;
	private Button bt_cancle;
	/**
	 * Read from the arguments and forwarded unchanged to SelectProductActivity.
	 */
	private String type;
	/**
	 * Set by loadData from the response's promotion id, or to an empty string when there is none,
	 * and forwarded to SelectProductActivity.
	 */
	private String promotionId;
	private List<OrderDetailBean> exgitemlist=new ArrayList<OrderDetailBean>();
	/**
	 * When true, loadData updates only the counter and totals and leaves the rows alone; onResume
	 * sets it to false before each load.
	 */
	private boolean refresh_price_only;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.order_exchange_submit, container, false);
		// Both totals stay at zero until loadData's response replaces them.
		return_all = 0.0;
		buy_all = 0.0;
		listView = (ListView) view.findViewById(R.id.list);
		Bundle bundle = this.getArguments();
		// Looked up in the activity, so the activity's layout must already hold this view.
		wait_ex_num = (TextView) getActivity().findViewById(
				R.id.wait_ex_num);

		view.findViewById(R.id.confirm_swap).setOnClickListener(this);
		view.findViewById(R.id.cancle_swap).setOnClickListener(this);

		// The arguments must carry a Serializable "order" and a "type" string; without an
		// arguments bundle this line throws a NullPointerException.
		order = (OrderBean) bundle.getSerializable("order");
		type = bundle.getString("type");
		tv_return_all = (TextView) view.findViewById(R.id.return_all);
		tv_buy_all = (TextView) view.findViewById(R.id.buy_all);

		if (swapitemlist != null) {
			adapter = new MyBaseAdapter<OrderDetailBean>(getActivity(), swapitemlist,
					R.layout.swap_item) {

				// Binds one row. Rows in the "购买" state get only a delete button, while other rows
				// get product choice, cancel, and the bought and delivered counts.
				@Override
				protected void convert(final ViewHoder hoder, final OrderDetailBean bean) {
					Log.d("test", "11");
					final TextView tv_num=(TextView) hoder.getView(R.id.modify_list_num);
					if(bean.getSwapstate().equals("购买")){
						hoder.getView(R.id.choose_product).setVisibility(View.GONE);
						hoder.getView(R.id.cancle).setVisibility(View.GONE);
						hoder.getView(R.id.buy_num_ll).setVisibility(View.GONE);
                        hoder.getView(R.id.receiver_num_ll).setVisibility(View.GONE);
						hoder.getView(R.id.delete).setVisibility(View.VISIBLE);
					}else{
						hoder.getView(R.id.choose_product).setVisibility(View.VISIBLE);
						hoder.getView(R.id.cancle).setVisibility(View.VISIBLE);
						hoder.getView(R.id.buy_num_ll).setVisibility(View.VISIBLE);
                        hoder.getView(R.id.receiver_num_ll).setVisibility(View.VISIBLE);
						hoder.getView(R.id.delete).setVisibility(View.GONE);
                        hoder.setText(R.id.buy_num, bean.getBuyNum());
                        hoder.setText(R.id.delivery_num, bean.getDeliveryNum());

                    }
					hoder.setImageLoader(R.id.mod_img, bean.getItemPicUrl(),
							null)
							.setText(R.id.productname, bean.getItemName())
							.setText(R.id.swapstate, bean.getSwapstate())
							.setText(R.id.price,
									"￥" + bean.getItemPrice())
							.setText(R.id.modify_list_num,
									bean.getModifyQuantity());

					// Reads the shown quantity rather than the bean, and stops at 1: from 1 the
					// new value is 0 and nothing changes. Each real step takes one item price off
					// the matching total; for example, a price of 12.5 takes 12.5 from return_all.
					hoder.setClick(R.id.dele, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int num = Integer.parseInt(tv_num.getText().toString()) - 1;
							if (num!=0) {
								hoder.setText(
										R.id.modify_list_num,
										String.valueOf(num));
								bean.setModifyQuantity(String.valueOf(num));
								if (bean.getSwapstate().equals("退货")) {
									return_all = return_all
											- Double.parseDouble(bean
													.getItemPrice());
									tv_return_all.setText(String
											.valueOf(return_all));
								} else if (bean.getSwapstate().equals("购买")) {
									buy_all = buy_all
											- Double.parseDouble(bean
													.getItemPrice());
									tv_buy_all.setText(String.valueOf(buy_all));
								}
							}
						}
					});
					// Return rows may not exceed the bought count: with buyNum "3" and 3 shown,
					// the new value 4 is refused with a toast. Buy rows have no upper bound here.
					// Each accepted step adds one item price to the matching total.
					hoder.setClick(R.id.increase, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int num = Integer.parseInt(tv_num.getText()
									.toString()) + 1;
							if (bean.getSwapstate().equals("退货") &&num>Integer.parseInt(bean.getBuyNum()) ) {
								Toast.makeText(getActivity(),"不能大于已收货数量", Toast.LENGTH_SHORT).show();
							}else{
								hoder.setText(R.id.modify_list_num,
										String.valueOf(num));
								bean.setModifyQuantity(String.valueOf(num));
								if (bean.getSwapstate().equals("退货")) {
									return_all = return_all
											+ Double.parseDouble(bean
													.getItemPrice());
									tv_return_all.setText(String
											.valueOf(return_all));
								} else if (bean.getSwapstate().equals("购买")) {
									buy_all = buy_all
											+ Double.parseDouble(
													bean.getItemPrice());
									tv_buy_all.setText(String.valueOf(buy_all));
								}
							}

						}
					});

                    // The new counter value is computed at tap time but written only if the user
                    // confirms. The row is then marked "CS" and deleted on the server.
                    hoder.getView(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							final int left = Integer.parseInt(wait_ex_num.getText()
                                    .toString().trim()) - 1;
							DialogDiy dd=new DialogDiy();
							dd.showNormalDialog(getActivity(), "您确认要删除该商品吗?", "确定", "取消", new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
									wait_ex_num.setText(String
											.valueOf(left));
									// The row is picked by the holder's position at the moment of
									// confirmation.
									swapitemlist.get(hoder.getmPosition())
											.setSwapstate("CS");
									DeleteItem(
											hoder.getmPosition());
								}
							}, new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});

						}
					});
                    hoder.getView(R.id.choose_product).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							// Opens product selection for this return row, carrying the order id,
							// promotion id, the row itself and the type. When this fragment
							// resumes, onResume reloads the cart.
							Intent intent = new Intent(getActivity(),
									SelectProductActivity.class);
							intent.putExtra("orderId", order.getId());
							intent.putExtra("promotionId", promotionId);
							intent.putExtra("orderitem",
									(Serializable) swapitemlist.get(hoder
											.getmPosition()));
							intent.putExtra("type", type);
							startActivity(intent);
                        }
                    });

					// Delete for buy rows: after confirmation DeleteItem removes the row on the
					// server, and the counter is left unchanged.
					hoder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogDiy dd=new DialogDiy();
							dd.showNormalDialog(getActivity(), "您确认要删除该商品吗?", "确定", "取消", new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
                                    DeleteItem(
                                            hoder.getmPosition());
								}
							}, new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});

						}
					});


					// Tapping the quantity opens showDialog with the current quantity and the
					// bought count, which caps return rows.
					hoder.setClick(R.id.modify_list_num, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(bean,bean.getModifyQuantity(),bean.getBuyNum());
						}
					});
				}
			};


			listView.setAdapter(adapter);
		}
		return view;
	}

	/**
	 * Removes one row on the server by its id. On errcode "0" it empties swapitemlist and reloads
	 * the cart, so the list and totals match the server. Any other errcode is shown in a dialog,
	 * and a JSON error is only logged.
	 */
	private void DeleteItem(final int index) {
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(
				R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(
				R.id.err_img_layout);
		// On a network error the error panel appears; tapping it calls onResume, which clears and
		// reloads the cart rather than retrying the delete.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onResume();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_swap_order) + "delete_item.json";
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
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try{
							if (s.getString("errcode").equals("0")) {
								// The list is cleared right after the removal because loadData
								// appends every row again.
								swapitemlist.get(index).setSwapstate("初始");
								swapitemlist.remove(index);
								swapitemlist.clear();
								loadData();
							} else
					{
						DialogDiy dd=new DialogDiy();
						dd.showNormalDialog(getActivity(),s.getString("errcode"),null,null,null,null);
					}
					}catch (JSONException e){
						e.printStackTrace();
					}
					}
				});
		urlbean.addKeyValuePair("orderId", order.getId());
		// The id is read when the request is built, before any reload can change the list.
		urlbean.addKeyValuePair("id", swapitemlist.get(index).getId());
		requestManager.addRequest(urlbean);
		requestManager.begin();

	}

	@Override
	public void onResume() {
		// Clearing first is needed: loadData appends, so without it each resume would duplicate
		// the rows.
		refresh_price_only = false;
		swapitemlist.clear();
		loadData();
		super.onResume();
	}

	/**
	 * Fetches the swap cart for the order and always refreshes the counter and both totals. Unless
	 * refresh_price_only is set, it also appends one return row per itemDOs entry, followed by one
	 * buy row per child. The adapter is notified even after a JSON error, so rows parsed before
	 * the error stay shown.
	 */
	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(
				R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(
				R.id.err_img_layout);
		// The error panel's action belongs to whichever method set it last: here it retries this
		// load, while DeleteItem sets it to onResume.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_orders) + "swap_cart.json";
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
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try {
							wait_ex_num.setText(s.getString("swapCount"));
							// The server totals replace any local sums built by the quantity
							// buttons.
							return_all = Double.valueOf(s.getJSONObject(
									"swapCartVO").getString("totalReturn"));
							buy_all = Double.valueOf(s.getJSONObject(
									"swapCartVO").getString("totalBuy"));
							tv_return_all.setText("￥"
									+ s.getJSONObject("swapCartVO")
											.getString("totalReturn"));
							tv_buy_all.setText("￥"
									+ s.getJSONObject("swapCartVO").getString(
											"totalBuy"));

							if (!refresh_price_only) {
								JSONArray ja = s.getJSONObject("swapCartVO")
										.getJSONArray("itemDOs");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = (JSONObject) ja.get(i);
									JSONObject jo = jo1.getJSONObject("item");
									OrderDetailBean od = new OrderDetailBean();
									od.setId(jo.getString("id"));
									od.setIid(jo.getString("itemId"));
									od.setNum(jo.getString("num"));
									// The return row takes id, price and names from "item" but
									// buyNum and deliveryNum from the outer entry, and its
									// quantity starts at 1.
									od.setItemPrice(SomeUtils.numberformat(jo
											.getString("price")));
									od.setItemSid(jo.getString("productSid"));
									od.setItemName(jo.getString("productName"));
									od.setItemId(jo.getString("productId"));
									od.setSwapstate("退货");
									od.setBuyNum(jo1.getString("buyNum"));
									od.setDeliveryNum(jo1.getString("deliveryNum"));
									od.setModifyQuantity("1");
									swapitemlist.add(od);
									// Children are the buy rows for this return row and are added
									// right after it, which keeps each group together in the list.
									JSONArray ja1 = jo1
											.getJSONArray("children");
									for (int j = 0; j < ja1.length(); j++) {
										JSONObject jo2 = (JSONObject) ja1
												.get(j);
										OrderDetailBean od1 = new OrderDetailBean();
										od1.setId(jo2.getString("id"));
										od1.setIid(jo2.getString("itemId"));
										od1.setNum(jo2.getString("num"));
										// picUrl is optional on children, and an empty string is
										// stored when it is absent; return rows get no picture URL
										// set.
										String pic= "";
										if(jo2.has("picUrl")){
											pic=jo2.getString("picUrl");
											
									}
										od1.setItemPicUrl(pic);
										od1.setItemPrice(SomeUtils.numberformat(jo2
												.getString("price")));
										od1.setItemSid(jo2.getString("productSid"));
										od1.setItemName(jo2
												.getString("productName"));
										od1.setItemId(jo2.getString("productId"));
										od1.setSwapstate("购买");
										od1.setModifyQuantity("1");
										swapitemlist.add(od1);
									}
									// Read inside the loop, so promotionId is set only when
									// itemDOs has at least one entry; a missing promotion gives an
									// empty string.
									promotionId = s.has("promotion") ? s
											.getJSONObject("promotion")
											.getString("id") : "";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
				});
		urlbean.addKeyValuePair("id", order.getId());
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		// Confirm submits and flags OrderActivity for refresh at once, before the submit response
		// arrives; cancel closes the host activity without saving.
		switch (v.getId()) {
		case R.id.confirm_swap:

			Submit();
			OrderActivity.toRefresh=true;
			break;
		case R.id.cancle_swap:
			getActivity().finish();
			break;
		}

	}

	// Logs into the e-seal service and signs the order
	private void goTESign(final String orderId, final EnumTEsignAction action) {
		// The top activity must be an ActivityBase, whose dialogDiy2 is passed to the relogin
		// check; if that check returns false the method stops without signing.
		Activity context = MyApplication.getTopActivity();
		DialogDiy2 dd = ((ActivityBase) context).dialogDiy2;
		if (!UrlRequestManager.Instance.notNeedReLogin(dd, context)) {
			return;
		}
		// The login token and seal id are sent empty, the account comes from the stored
		// "companyName" value, and the sign type and print mode are fixed strings.
		String loginToken = "";
		String signType = "3,1,4";
		String printMode = "1";
		String sealId = "";
		String accountUuid = DButil.getValue(getActivity(), "companyName");

		MyApplication.mTESeal.loginAndSign(loginToken, signType,
				printMode, sealId, accountUuid, getActivity(),
				new TSealNetworkListener() {
					@Override
					public void onComplete(JSONObject json) {
						LogContent.printLog("onComplete   " + json.toString());
						try {
							// Only errCode 0 carries the code and sealId that submitOrderTESgin
							// needs. ORDER_TESIGN is the only action handled; other actions do
							// nothing. Any other code shows the service's msg.
							int errCode = json.getInt("errCode");
							String msg = json.getString("msg");
							if(errCode==0){
								String code = json.getString("code");
								String sealId = json.getString("sealId");

								switch (action) {
									case ORDER_TESIGN:
										submitOrderTESgin(code, sealId,orderId);
										break;
									default:
										break;
								}

							}else{
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any exception here, including a missing key, shows the generic
							// failure toast.
							Toast.makeText(getActivity(), "签章失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(JSONObject json) {

						Toast.makeText(getActivity(), "签章失败",
								Toast.LENGTH_SHORT).show();

					}

					// Cancelling leaves the user where they are, with no message.
					@Override
					public void onCancel(JSONObject jsonObject) {
					}
				});

	}

	/**
	 * Offers signing after a successful submit. The first listener ends without signing: it shows
	 * the success dialog and routes by the stored userGrade, sending "2" to OrderForThridActivity,
	 * "1" to OrderActivity and anything else to a relogin prompt. The second listener runs
	 * goTESign with the same order id and action.
	 */
	private void showTESginDialog(final String orderId, final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(getActivity(), new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDiy dd=new DialogDiy();
				dd.showNormalDialog(getActivity(), "换货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						new DButil();
						if ("2".equals(DButil.getValue(getActivity(),
								"userGrade"))) {
							Intent intent = new Intent(getActivity(),OrderForThridActivity.class);
							// CLEAR_TOP returns to an existing instance of the target activity and
							// removes the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							new DButil();
							if ("1".equals(DButil.getValue(getActivity(),
									"userGrade"))) {
								Intent intent = new Intent(getActivity(),OrderActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								DialogDiy dd=new DialogDiy();
								dd.showNormalDialog(getActivity(),"账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
									@Override
									public void onClick(View v) {
										CanGoToLoginActivity chuLYC = new CanGoToLoginActivity();
										chuLYC.goToLoginActivity(MyApplication.getTopActivity());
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

	// Submits the seal result for the order
	private void submitOrderTESgin(String code, String sealId,String orderId) {
		// The non-cancelable progress dialog stays up until one of the callbacks dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(),null, "正在提交，请稍后……");
		dialog.setCancelable(false);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {

					}

					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void beforeGOlogin() {
						dialog.dismiss();
					}

					@Override
					public void onGetData(JSONObject s) {
						dialog.dismiss();
						try {
							// On errcode "0" the same success dialog and userGrade routing as in
							// showTESginDialog follow; otherwise the server's errmsg is shown in a
							// toast.
							if (s.getString("errcode").equals("0")) {
								DialogDiy dd=new DialogDiy();
								dd.showNormalDialog(getActivity(), "换货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
									@Override
									public void onClick(View v) {
										new DButil();
										if ("2".equals(DButil.getValue(getActivity(),
												"userGrade"))) {
											Intent intent = new Intent(getActivity(),OrderForThridActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											new DButil();
											if ("1".equals(DButil.getValue(getActivity(),
													"userGrade"))) {
												Intent intent = new Intent(getActivity(),OrderActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											} else {
												DialogDiy dd=new DialogDiy();
												dd.showNormalDialog(getActivity(),"账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
													@Override
													public void onClick(View v) {
														CanGoToLoginActivity chuLYC = new CanGoToLoginActivity();
														chuLYC.goToLoginActivity(MyApplication.getTopActivity());
													}
												});
											}
										}
									}
								});
							}else{
								Toast.makeText(getActivity(), s.getString("errmsg"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "签章失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code",code);
		urlBean.addKeyValuePair("sealId",sealId);
		requestManager.begin();
	}

	/**
	 * Posts the whole cart as one idNum string. On errcode "0" it passes the order id from the
	 * response to showTESginDialog; otherwise errmsg is shown in a dialog.
	 */
	private void Submit(){
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(
				R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(
				R.id.err_img_layout);
		// Retrying from the error panel reloads the cart instead of resubmitting.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_swap_order) + "submit.json";
		String idNum="";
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
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try {
							if (s.getString("errcode").equals("0")) {
								showTESginDialog(s.getString("orderId"), EnumTEsignAction.ORDER_TESIGN);
							} else {
								DialogDiy dd=new DialogDiy();
								dd.showNormalDialog(getActivity(),s.getString("errmsg"),null,null,null,null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		urlbean.addKeyValuePair("orderId", order.getId());
		// Each row adds "id:quantity," with a trailing comma, so rows with ids 7 and 9 and
		// quantities 2 and 1 give "7:2,9:1,". An empty list sends an empty string.
		for(int i=0;i<swapitemlist.size();i++){
			idNum=idNum+swapitemlist.get(i).getId()+":"+swapitemlist.get(i).getModifyQuantity()+",";
		}
		urlbean.addKeyValuePair("idNum", idNum);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Edits one row's quantity in a dialog. num1 is the current quantity and num the bought count,
	 * which caps return rows. Confirming writes the value to the bean, moves the matching total by
	 * price times the change, and refreshes the list.
	 */
	private void showDialog(final OrderDetailBean bean, String num1, final String num) {

		final AlertDialog build = new AlertDialog.Builder(getActivity())
				.create();
		// The window content is set after show() because AlertDialog installs its own content when
		// first shown, which would replace an earlier setContentView.
		build.show();
		build.setCancelable(false);
		Window window = build.getWindow();
		window.setContentView(R.layout.modify_num);

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText take input-method focus, and the soft
		// input mode opens the keyboard with the dialog.
		build.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		build.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText et_num = (EditText) window
				.findViewById(R.id.count_item);
		et_num.setText(num1);
		window.findViewById(R.id.dele_count).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Text that is not a number leaves the field as it is. The step down is
						// skipped only when it would give 0, so from 1 nothing happens.
						int i;
						try {
							i = Integer.parseInt(et_num.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						if (i - 1 != 0) {
							et_num.setText(String.valueOf(i - 1));
						}
					}
				});
		window.findViewById(R.id.add_item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// There is no upper limit here; return rows are checked on confirm.
						int i;
						try {
							i = Integer.parseInt(et_num.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						et_num.setText(String.valueOf(i + 1));
					}
				});
		window.findViewById(R.id.dialog_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Text that does not parse counts as 0 and is refused by the positive
						// check below.
						String s;
						try {
							s = String.valueOf(Integer.parseInt(et_num
									.getText().toString().trim()));
						} catch (NumberFormatException e) {
							s = "0";
						}
						if (Integer.parseInt(s) > 0) {
							if(bean.getSwapstate().equals("退货")){
							    // A value above the bought count is refused: with num "3", an
							    // input of 5 shows a toast and keeps the old quantity.
							    if(Integer.parseInt(s)>Integer.parseInt(num)){
									Toast.makeText(getActivity(), "不能大于已收货数量", Toast.LENGTH_SHORT).show();
								}else{
                                    bean.setModifyQuantity(s);
                                    // The total changes by price times the change in quantity. For
                                    // example, price 12.5 and quantity 1 to 3 add 25.0.
                                    return_all = return_all
                                            + Double.parseDouble(bean.getItemPrice())
                                            * (Integer.parseInt(s) - Integer.parseInt(num1));
                                    tv_return_all.setText(String
                                            .valueOf(return_all));
								}
							}else if(bean.getSwapstate().equals("购买")){
                                bean.setModifyQuantity(s);
                                buy_all = buy_all
                                        + Double.parseDouble(bean.getItemPrice())
                                        * (Integer.parseInt(s) - Integer.parseInt(num1));
                                tv_buy_all.setText(String.valueOf(buy_all));
							}

							adapter.notifyDataSetChanged();

						} else {
							Toast.makeText(getActivity(), "数量不能小于1",
									Toast.LENGTH_SHORT).show();
						}
						// The dialog closes after every confirm, including refused values, so the
						// user must reopen it to try again.
						build.dismiss();
					}
				});

		window.findViewById(R.id.dialog_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						build.dismiss();
					}
				});
	}

}
