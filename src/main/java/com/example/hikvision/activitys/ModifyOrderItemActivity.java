/*
 * Lets the user edit the line items of one order and then hands the list back to the screen that
 * opened it. actionStart packs the order id, item list, action codes, signing flag and promotion
 * id into extras. init unpacks them and binds each item to a row whose visible controls depend on
 * those action codes. Quantity changes and product swaps edit the OrderDetailBean objects inside
 * itemdata, and submitModify returns that same list as the result. Cancelling an item goes to the
 * server, either straight to cancel_item.json or, when orderSignOpen is set, through signing, a
 * pre-cancel request and then the cancel request, after which OrderDetailActivity is opened again.
 */
package com.example.hikvision.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderItemActivity extends ActivityBase implements android.view.View.OnClickListener {
	private ListView list;
	/**
	 * Rows shown by the adapter; its beans are edited in place, and this list itself is what
	 * submitModify returns.
	 */
	private List<OrderDetailBean> itemdata = new ArrayList<OrderDetailBean>();
	private MyBaseAdapter adapter;
	private Boolean ischeckall = false;
	private String orderId;
	private List<String> sumbitinfo = new LinkedList<String>();
	/**
	 * Action codes from the caller; convert checks them for each row, and doDeleteitem passes the
	 * list on to OrderDetailActivity.
	 */
	private List<String> actions = new ArrayList<String>();
	private String promotionId;
	/**
	 * Quantities as they stood when the screen opened, one per item in the same order; rows show
	 * them under R.id.num while R.id.modify_list_num shows the edited value. A swap removes and
	 * re-inserts at one index, so both lists keep the same length.
	 */
	private final List<String> itemnum = new LinkedList<String>();
	private boolean orderSignOpen;
	/**
	 * Shared by preDeleteitem and doDeleteitem; the user cannot cancel it, so it stays up until a
	 * request callback dismisses it.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Every row reads the order's actions; the edited list comes back to the caller's
	 * onActivityResult under requestCode. promotionId may be null.
	 */
	public static void actionStart(Activity ctx, String orderId, List<OrderDetailBean> orderdetail, boolean orderSignOpen,
			ArrayList<String> actions, String promotionId, int requestCode) {
		// These extra keys are the ones init reads back, so renaming one side alone leaves that
		// field null or false.
		Intent it = new Intent(ctx, ModifyOrderItemActivity.class);
		it.putExtra("orderId", orderId);
		it.putExtra("orderdetail", (Serializable) orderdetail);
		it.putExtra("orderSignOpen", orderSignOpen);
		it.putStringArrayListExtra("actions", actions);
		it.putExtra("promotionId", promotionId);
		ctx.startActivityForResult(it, requestCode);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_orderitem);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.modify_orderitem, null);

		TitleManager tm = new TitleManager(this, TitleManager.NavType.normal, null, null);
		tm.setText("修改商品");

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在提交，请稍后...");
		mProgressDialog.setCancelable(false);

		init();
	}

	private void init() {
		list = (ListView) findViewById(R.id.item_list);
		actions = getIntent().getStringArrayListExtra("actions");

		itemdata = (List<OrderDetailBean>) getIntent().getSerializableExtra("orderdetail");
		orderId = getIntent().getStringExtra("orderId");
		orderSignOpen = getIntent().getBooleanExtra("orderSignOpen", false);
		promotionId = getIntent().getStringExtra("promotionId");
		// Snapshot of each starting quantity; for example, an item ordered at 3 keeps showing 3
		// under R.id.num even after its counter is raised to 5.
		for (int i = 0; i < itemdata.size(); i++) {
			itemnum.add(itemdata.get(i).getItemQuantity());
		}
		findViewById(R.id.submit_modify).setOnClickListener(this);
		adapter = new MyBaseAdapter<OrderDetailBean>(ModifyOrderItemActivity.this, itemdata,
				R.layout.modify_item_list) {

			@Override
			protected void convert(final ViewHoder hoder, final OrderDetailBean bean) {
				// With "edit_item_num" the row shows its delete button; with "edit_item_swap" it
				// shows the swap button and panel and hides the quantity editor and delivered
				// count; other codes change nothing.
				for (String str : actions) {
					if (str.equals("edit_item_num")) {
						hoder.getView(R.id.delete).setVisibility(View.VISIBLE);
					} else if (str.equals("edit_item_swap")) { // 换
						hoder.getView(R.id.swap).setVisibility(View.VISIBLE);
						hoder.getView(R.id.modify_num).setVisibility(View.GONE);
						hoder.getView(R.id.modify_deliveryNum).setVisibility(View.GONE);
						hoder.getView(R.id.modify_swap).setVisibility(View.VISIBLE);
					}
				}
				// A swap state of "换" shows the type label and any other value hides it, so a
				// reused row is reset either way.
				if (bean.getSwapstate().equals("换")) {
					hoder.getView(R.id.type).setVisibility(View.VISIBLE);
				} else {
					hoder.getView(R.id.type).setVisibility(View.GONE);
				}
				hoder.setImageLoader(R.id.mod_img, bean.getItemPicUrl(), null)
						.setText(R.id.itemname, bean.getItemName()).setText(R.id.price, bean.getItemPrice())
						.setText(R.id.modify_deliveryNum, "已发货数量:  " + bean.getDeliveryNum())
						.setText(R.id.modify_list_num, bean.getItemQuantity())
						.setText(R.id.swap_deliveryNum, bean.getDeliveryNum()).setText(R.id.num, itemnum.get(hoder.getmPosition()));
				// Both counter buttons read the current number from this TextView rather than from
				// the bean, then write the new value to both.
				final TextView tv_num = (TextView) hoder.getView(R.id.modify_list_num);
				hoder.setClick(R.id.dele, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Minus stops at 1: from 2 it writes 1, but from 1 the result 0 is dropped
						// and nothing changes.
						int a = Integer.parseInt(tv_num.getText().toString()) - 1;
						if (a != 0) {
							hoder.setText(R.id.modify_list_num, String.valueOf(a));
							bean.setItemQuantity(String.valueOf(a));
						}

					}
				});
				hoder.setClick(R.id.increase, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Plus has no upper bound; 4 becomes 5 in both the view and the bean.
						int _a = Integer.parseInt(tv_num.getText().toString()) + 1;
						hoder.setText(R.id.modify_list_num, String.valueOf(_a));
						bean.setItemQuantity(String.valueOf(_a));

					}
				});
				hoder.setClick(R.id.delete, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取消商品

						final AlertDialog builder = new AlertDialog.Builder(ModifyOrderItemActivity.this).create();
						// The dialog is shown before its content view is set and the keyboard
						// flags are cleared; the reason typed in R.id.edit is required by the
						// confirm button.
						builder.show();
						builder.setCancelable(false);
						Window window = builder.getWindow();
						window.setContentView(R.layout.cancle_order_item);

						builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						TextView btn1 = (TextView) window.findViewById(R.id.dialog_left);
						TextView btn2 = (TextView) window.findViewById(R.id.dialog_right);
						final EditText et = (EditText) window.findViewById(R.id.edit);

						btn1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								builder.cancel();
							}
						});
						btn2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								CharSequence reason = et.getText();
								// An empty reason only shows a toast, and the dialog closes below
								// in either case; the item id is looked up by the row's position
								// at the moment of the tap.
								if (reason != null && !reason.toString().equals("")) {
									// With signing on, the id and reason wait for the confirm
									// dialog and the signing result; without it, the cancel
									// request goes out with a null signId.
									if (orderSignOpen) {
										// 签章
										showTESignDialog(itemdata.get(hoder.getmPosition()).getId(), reason.toString(),
												EnumTEsignAction.ITEM_DELETE);
										
									}else{
										doDeleteitem(itemdata.get(hoder.getmPosition()).getId(), null, reason.toString());
									}
								} else {
									Toast.makeText(ModifyOrderItemActivity.this, "取消原因不能为空", Toast.LENGTH_SHORT).show();

								}
								builder.cancel();

							}
						});
					}
				});
				hoder.setClick(R.id.swap, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 换货
						Intent intent = new Intent(ModifyOrderItemActivity.this, SelectProductActivity.class);
						// The row position is the request code, and onActivityResult uses it as
						// the index of the item to replace; type "3" is passed to
						// SelectProductActivity as is.
						intent.putExtra("promotionId", promotionId);
						intent.putExtra("orderitem", (Serializable) itemdata.get(hoder.getmPosition()));
						intent.putExtra("type", "3");
						startActivityForResult(intent, hoder.getmPosition());
					}
				});
				hoder.setClick(R.id.modify_list_num, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 点这个输入数量
						showDialog(bean, bean.getItemQuantity(), (TextView) hoder.getView(R.id.modify_list_num));
					}
				});
			}

		};
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.submit_modify:
			submitModify();
		default:
			break;
		}

	}

	private void submitModify() {
		// Quantity and swap edits already live in the beans of itemdata, so returning that list is
		// enough; refresh is set false for the caller to read.
		Intent intent = new Intent();
		intent.putExtra("orderdetail", (Serializable) itemdata);
		intent.putExtra("refresh", false);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Runs the signing SDK only when notNeedReLogin returns true, passing fixed arguments and the
	 * companyName stored through DButil. A result with errCode 0 yields a code and sealId, which
	 * go to preDeleteitem for ITEM_DELETE; other actions do nothing. A non-zero errCode shows msg,
	 * and a missing key or any other exception shows a failure toast.
	 */
	private void goTESign(final String orderItemId, final String reason, final EnumTEsignAction action){
			if (UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, this)) {
				String accountId = "";
				String signType = "3,1,4";
				String toCreate = "1";
				String bankId = "";
				String companyName = DButil.getValue(this, "companyName");
				MyApplication.mTESeal.loginAndSign(accountId, signType, toCreate, bankId, companyName, this,
						new TSealNetworkListener() {

							@Override
							public void onError(JSONObject arg0) {
								Toast.makeText(ModifyOrderItemActivity.this, "签章失败", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onComplete(JSONObject arg0) {
								LogContent.printLog("onComplete   " + arg0.toString());
								try {
									int errCode = arg0.getInt("errCode");
									String msg = arg0.getString("msg");

									if (errCode == 0) {
										String code = arg0.getString("code");
										String sealId = arg0.getString("sealId");
										switch (action) {
										case ITEM_DELETE:
											preDeleteitem(orderId, orderItemId, reason, code, sealId);
											break;

										default:
											break;
										}
										

									} else {

										Toast.makeText(ModifyOrderItemActivity.this, msg, Toast.LENGTH_SHORT).show();

									}
								} catch (Exception e) {

									Toast.makeText(ModifyOrderItemActivity.this, "签章失败", Toast.LENGTH_SHORT).show();

								}
							}

							// Cancelling signing does nothing, so the item stays in the order.
							@Override
							public void onCancel(JSONObject arg0) {
							}

						});

			}
	}
	/**
	 * Only the second listener handed to DialogDiy starts signing; the first has an empty body.
	 */
	private void showTESignDialog(final String orderItemId, final String reason, final EnumTEsignAction action){
		DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		}, new DialogDiy.MyDialogOnClickListener() {

			@Override
			public void onClick(View arg0) {

				goTESign(orderItemId, reason, action);

			}
		});
	}
	/**
	 * 
	 * 前置签章
	 * 
	 * @param orderId
	 * @param orderItemId
	 * @param reason
	 * @param code
	 * @param sealId
	 */

	private void preDeleteitem(final String orderId, final String orderItemId,final String reason,String code ,String sealId) {
		// Sends the seal code and sealId, along with the order, item and reason, to
		// sign_order_pre_cancel_item.json. On errcode "0" the returned signId goes to
		// doDeleteitem, which keeps the progress dialog up; each failure path here dismisses it
		// first.
		UrlRequestManager urm = UrlRequestManager.Instance;
		final String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order_pre_cancel_item.json";
		
		mProgressDialog.show();
		UrlRequestBean urlbean = new UrlRequestBean(ModifyOrderItemActivity.this, url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject obj) {

				try {
					if (obj.getString("errcode").equals("0")) {
						String signId = obj.getString("signId");
						doDeleteitem(orderItemId, signId, reason);
					} else {
						mProgressDialog.dismiss();
						Toast.makeText(ModifyOrderItemActivity.this, "取消商品失败", Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					Toast.makeText(ModifyOrderItemActivity.this, "取消商品失败", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				mProgressDialog.dismiss();
				Toast.makeText(ModifyOrderItemActivity.this, "取消商品失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void beforeRequest() {

			}

			@Override
			public void beforeGOlogin() {
				mProgressDialog.dismiss();
			}
		});

		urlbean.addKeyValuePair("code", code);
		urlbean.addKeyValuePair("sealId", sealId);
		urlbean.addKeyValuePair("orderId", orderId);
		urlbean.addKeyValuePair("orderItemId", orderItemId);
		urlbean.addKeyValuePair("cancelReason", reason);

		urm.addRequest(urlbean);
		urm.begin();
	}
	/**
	 * Posts the item id, reason and signId to cancel_item.json, with signId null when signing is
	 * off. On errcode "0" it opens OrderDetailActivity with orderId and the action list under
	 * "action"; otherwise it shows the server's errmsg.
	 */
	private void doDeleteitem(final String orderItemId, final String signId, final String reason) {
		UrlRequestManager urm = UrlRequestManager.Instance;

		final String url = SomeUtils.getUrl(R.string.json_actions) + "cancel_item.json";
		mProgressDialog.show();
		UrlRequestBean urlbean = new UrlRequestBean(ModifyOrderItemActivity.this, url, new UrlRequestBean.Options() {

			@Override
			public void onGetData(JSONObject data) {
				mProgressDialog.dismiss();

				try {
					if (data.getString("errcode").equals("0")) {
						Intent intent = new Intent(ModifyOrderItemActivity.this, OrderDetailActivity.class);
						// If an OrderDetailActivity is already in the task, the activities above
						// it, this screen among them, are closed, so the order is shown again
						// without going back through setResult.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("orderId", orderId);
						intent.putExtra("action", (Serializable) actions);
						startActivity(intent);
					} else {
						Toast.makeText(ModifyOrderItemActivity.this, data.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				mProgressDialog.dismiss();
				Toast.makeText(ModifyOrderItemActivity.this, "取消商品失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void beforeRequest() {

			}

		});
		urlbean.addKeyValuePair("orderItemId", orderItemId);
		urlbean.addKeyValuePair("signId", signId);
		urlbean.addKeyValuePair("cancelReason", reason);
		urm.addRequest(urlbean);
		urm.begin();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Removing and then inserting at the same index replaces the swapped item with the
			// first entry of "exgitemlist". data must be non-null and that list must not be empty.
			// The swap sends no number, so the order keeps the line's: the new product shows it too.
			OrderDetailBean swapped = itemdata.remove(requestCode);
			List<OrderDetailBean> list = (List<OrderDetailBean>) data.getSerializableExtra("exgitemlist");
			list.get(0).setItemQuantity(swapped.getItemQuantity());
			if (requestCode == 0) {
				itemdata.add(requestCode, list.get(0));
			} else
				itemdata.add(requestCode, list.get(0));
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The minus and plus buttons change only the text field; the bean and the row text change only
	 * when the right-hand button confirms a positive value.
	 */
	private void showDialog(final OrderDetailBean bean, String num, final TextView tv) {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.setCancelable(false);
		Window window = builder.getWindow();
		window.setContentView(R.layout.modify_num);

		builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText et_num = (EditText) window.findViewById(R.id.count_item);
		et_num.setText(num);
		window.findViewById(R.id.dele_count).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is ignored, and minus stops at 1 in the same way as the row counter.
				if (et_num.getText().toString().trim().isEmpty())
					return;
				int a = Integer.parseInt(et_num.getText().toString().trim());
				if (a - 1 != 0) {
					et_num.setText(String.valueOf(a - 1));
				}
			}
		});
		window.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (et_num.getText().toString().trim().isEmpty())
					return;
				int a = Integer.parseInt(et_num.getText().toString().trim());

				et_num.setText(String.valueOf(a + 1));
			}
		});
		window.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String raw = et_num.getText().toString().trim();
				// Parsing drops leading zeros before saving, so "007" is stored as "7"; empty
				// input stays empty and fails the check below.
				String num = raw.isEmpty() ? raw : String.valueOf(Integer.parseInt(raw));
				// The dialog closes before validation, so a rejected value shows its toast with
				// the dialog already gone.
				builder.dismiss();
				if (!num.isEmpty() && Integer.parseInt(num) > 0) {
					bean.setItemQuantity(num);
					tv.setText(num);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ModifyOrderItemActivity.this, "数量不能小于1", Toast.LENGTH_SHORT).show();
				}
			}
		});
		window.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
}
