/*
 * Shows one order's details, loaded from a JSON endpoint by order id, and offers the actions the
 * server allows for it as image buttons. Each time tofresh is true, onResume calls initstate to
 * clear the shared lists and hide sections, then calls loadData. The response handler of loadData
 * passes the JSON to the read* parsers, which fill those lists and the order, address and
 * promotion beans and reveal sections and buttons. onClick either opens another activity or posts
 * an action request; most success dialogs call onResume to reload. Following a linked order pushes
 * the current id onto orderidstack, so the back key and the top-left button return to it before
 * the screen is left through isapplication.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.example.hikvision.beans.ItemBean;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.PromotionRuleBean;
import com.example.hikvision.beans.SapDeliveryBean;
import com.example.hikvision.beans.SapItemBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every clickable view that intView registers. Each branch sets tofresh
 * to decide whether coming back to this screen reloads the order.
 */
public class OrderDetailActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Shared dialog helper for the success and error dialogs of the action requests. The error
	 * branch of loadData and the cancel prompt each build their own local DialogDiy instead.
	 */
	private DialogDiy dd;
	/**
	 * Id of the order on screen. loadData sends it as "id", and the action requests send it as
	 * "orderId". It is replaced when a linked order is followed and restored when orderidstack is
	 * popped.
	 */
	private String orderId;
	/**
	 * "1" makes loadData read fj_confirm.json instead of detail.json. It becomes an empty string
	 * when the intent has no "type" extra.
	 */
	private String type;
	/**
	 * Order items that pass the status filter in readorderitemjson. The same list is handed to the
	 * split, return, swap, borrow and shop activities.
	 */
	private List<OrderDetailBean> orderDetaillist = new ArrayList<>();
	/**
	 * Entries of orderDO.buyOrders, filled by readbuyandreturnjson and shown together with
	 * returnlist by BuyAndReturnActivity.
	 */
	private List<OrderBean> buylist=new ArrayList<>();
	private List<OrderBean> returnlist=new ArrayList<>();
	/**
	 * One bean per entry of the response's sapItems array, handed to SapItemActivity.
	 */
	private List<SapItemBean> sapitemlist=new ArrayList<>();
	/**
	 * One bean per entry of sapDeliveries, handed to SapDeliveryActivity with the current order
	 * id.
	 */
	private List<SapDeliveryBean> sapdeliverylist=new ArrayList<>();
	/**
	 * Points to the same list object that readorderjson stores in order. It stays null until
	 * readorderjson has run once, and the swap click iterates it.
	 */
	private List<String> actionlist;
	/**
	 * A single bean reused for every load. readorderjson overwrites its fields from orderDO.order,
	 * and the optional ids are set only when their keys are present.
	 */
	private OrderBean order = new OrderBean();
	/**
	 * Taken from the response, and false when the key is absent. When true, the fj submit first
	 * goes through the e-sign dialog and preFjSubmit.
	 */
	private boolean orderSignOpen;
	private AddressBean address = new AddressBean();
	/**
	 * One display bean per kept order item. The product click hands it to OrderItemsActivity
	 * through the static Beans field.
	 */
	private ArrayList<ItemBean> iblist=new ArrayList<>();
	/**
	 * The four thumbnail views in layout order. readorderitemjson fills the first ones and hides
	 * the rest, and initstate makes all four visible again.
	 */
	private List<ImageView> ivlist=new ArrayList<>();
	private PromotionBean promotion=new PromotionBean();
	private String promoitonId;
	/**
	 * Ids of the orders left when a reject, swap or split link was followed. Popping the stack
	 * walks back through them in reverse order.
	 */
	private Stack<String> orderidstack=new Stack<>();
	/**
	 * Decides whether the next onResume clears and reloads. Read-only list screens set it to
	 * false, so coming back from them keeps the parsed data without another request.
	 */
	private boolean tofresh=true;

	private ImageView iv_signature;
	private ImageView iv_split;
	private ImageView iv_modify;
	private ImageView iv_cancle;
	private ImageView iv_confirm;
	private ImageView iv_submit;
	private ImageView iv_borrowtobuy;
	private ImageView iv_borrowtoreturn;
	private ImageView iv_return;
	private ImageView iv_confirm_return;
	private ImageView iv_swap;
	private ImageView iv_shop;

	/**
	 * Starts this screen with the order id and the type flag. No "from" extra is added, so the
	 * notification handling in intView is skipped on this path.
	 */
	public static void actionStart(Context context, String orderId,String type) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initTitle and intView, because both look up views in it.
		setContentView(R.layout.order_details);
		initTitle();
		intView();
	}

	private void initTitle() {
		TitleManager tmgr = new TitleManager(this, TitleManager.NavType.newsList, null, null);
		tmgr.setText("我的订单");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Calls Activity.setVisible(true) on every start so the window is shown.
		setVisible(true);
	}

	private void intView() {
		dd = new DialogDiy();
		// Read once here. After this, only link navigation and back navigation change orderId.
		orderId = this.getIntent().getStringExtra("orderId");
		// Falls back to "" so that type.equals in loadData has a value when the extra is missing.
		type = this.getIntent().hasExtra("type") ? this.getIntent().getStringExtra("type") : "";
		this.findViewById(R.id.buyandreturn_layout).setOnClickListener(this);
		this.findViewById(R.id.confirm_layout).setOnClickListener(this);
		this.findViewById(R.id.delivery_layout).setOnClickListener(this);
		this.findViewById(R.id.product).setOnClickListener(this);
		this.findViewById(R.id.top_left_ibtn2).setOnClickListener(this);
		this.findViewById(R.id.order_reject_resoures).setOnClickListener(this);
		this.findViewById(R.id.order_swap_resoures).setOnClickListener(this);
		this.findViewById(R.id.order_split_resoures).setOnClickListener(this);
		// The order of these adds fixes which thumbnail shows which item. Index 0 holds the first
		// kept item.
		ivlist.add((ImageView) this.findViewById(R.id.order_detail_item1));
		ivlist.add((ImageView) this.findViewById(R.id.order_detail_item2));
		ivlist.add((ImageView) this.findViewById(R.id.order_detail_item3));
		ivlist.add((ImageView) this.findViewById(R.id.order_detail_item4));
		iv_signature = (ImageView) this.findViewById(R.id.order_signature);
		iv_split = (ImageView) this.findViewById(R.id.order_split);
		iv_modify = (ImageView) this.findViewById(R.id.order_modify);
		iv_cancle = (ImageView) this.findViewById(R.id.order_cancle);
		iv_confirm = (ImageView) this.findViewById(R.id.order_confirm);
		iv_submit = (ImageView) this.findViewById(R.id.order_submit);
		iv_borrowtobuy = (ImageView) this.findViewById(R.id.borrow_to__buy);
		iv_borrowtoreturn = (ImageView) this.findViewById(R.id.borrow_to__return);
		iv_return = (ImageView) this.findViewById(R.id.order_return);
		iv_confirm_return = (ImageView) this.findViewById(R.id.order_confirm_return);
		iv_swap = (ImageView) this.findViewById(R.id.order_swap);
		iv_shop = (ImageView) this.findViewById(R.id.from_shop);
		iv_signature.setOnClickListener(this);
		iv_split.setOnClickListener(this);
		iv_modify.setOnClickListener(this);
		iv_cancle.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		iv_submit.setOnClickListener(this);
		iv_borrowtobuy.setOnClickListener(this);
		iv_borrowtoreturn.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		iv_confirm_return.setOnClickListener(this);
		iv_swap.setOnClickListener(this);
		iv_shop.setOnClickListener(this);

		// hasExtra is checked before equals so a missing "from" is never dereferenced. Only
		// notification launches report their NOTIFICATION_ID to SomeUtils.messageOnclick.
		if (this.getIntent().hasExtra("from") && this.getIntent().getStringExtra("from").equals("NOTIFICATION")) {
			SomeUtils.messageOnclick(this.getIntent().getStringExtra("NOTIFICATION_ID"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initstate has to run before loadData because every parser appends to the shared lists.
		// Without the clear, a reload would list each item twice.
		if (tofresh) {
			initstate();
			loadData();
		}
	}

	/**
	 * Builds one request for the current orderId, queues it on the shared UrlRequestManager and
	 * starts it. The success callback parses the response in a fixed order and reveals the
	 * sections whose keys are present. Back navigation and link clicks call this directly, while
	 * onResume calls it only when tofresh is true.
	 */
	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		// The error layout works as a retry button. Each call sets the listener again, and the
		// listener calls loadData for whatever orderId is current at that moment.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		String url;
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// Example: type "1" requests json_orders + "fj_confirm.json", and any other value,
		// including "", requests json_orders + "detail.json".
		if(type.equals("1")){
			url =  SomeUtils.getUrl(R.string.json_orders)+"fj_confirm.json";
		}else{
			url =  SomeUtils.getUrl(R.string.json_orders)+"detail.json";
		}
		UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				// Disables the controls for the whole request. onError hides the spinner and shows
				// the retry layout but leaves the controls disabled until a later onGetData calls
				// canclick(true).
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					// errcode "0" marks success. Any other code shows errmsg in a dialog whose
					// button closes the screen.
					if (json.getString("errcode").equals("0")) {
						if (json.has("orderSignOpen")) {
							orderSignOpen = json.getBoolean("orderSignOpen");
						} else {
							orderSignOpen = false;
						}
						// The promotion block is shown or hidden here on every load, so initstate
						// does not need to reset it.
						if (json.has("promotionRule")) {
							findViewById(R.id.order_promotion_detail).setVisibility(View.VISIBLE);
							readpromotionjson(json);
						}else {
							findViewById(R.id.order_promotion_detail).setVisibility(View.GONE);
						}
						// getJSONObject("orderDO") throws a JSONException when orderDO is missing.
						// The catch then skips every later step, including readorderjson and
						// readorderitemjson.
						if (json.has("orderDO") && (json.getJSONObject("orderDO").has("buyOrders") || json.getJSONObject("orderDO").has("returnOrders"))) {
							readbuyandreturnjson(json);
							findViewById(R.id.a1).setVisibility(View.VISIBLE);
							findViewById(R.id.buyandreturn_layout).setVisibility(View.VISIBLE);
						}
						// sapItems is read with getJSONArray and is therefore required. If the key
						// is absent, the exception ends parsing here and the order header and
						// items are not filled.
						if (json.getJSONArray("sapItems").length()>0) {
							findViewById(R.id.a1).setVisibility(View.VISIBLE);
							findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
							readsapitemjson(json);
						}
						if (json.has("sapDeliveries")) {
							readsapdeliveriesjson(json);
							findViewById(R.id.a1).setVisibility(View.VISIBLE);
							findViewById(R.id.delivery_layout).setVisibility(View.VISIBLE);
						}
						// Both divider lines show when buy/return orders, SAP items and deliveries
						// are all present. Otherwise line2 shows when deliveries follow another
						// section, and line1 when buy/return orders and SAP items are present.
						if ((json.getJSONObject("orderDO").has("buyOrders") || json.getJSONObject("orderDO").has("returnOrders")) && (json.getJSONArray("sapItems").length()>0) && json.has("sapDeliveries")) {
							findViewById(R.id.line1).setVisibility(View.VISIBLE);
							findViewById(R.id.line2).setVisibility(View.VISIBLE);
						} else if ((json.getJSONObject("orderDO").has("buyOrders") || json.getJSONObject("orderDO").has("returnOrders")) && json.has("sapDeliveries") ||
								json.getJSONArray("sapItems").length()>0 && json.has("sapDeliveries")) {
							findViewById(R.id.line2).setVisibility(View.VISIBLE);
						}else if ((json.getJSONObject("orderDO").has("buyOrders") || json.getJSONObject("orderDO").has("returnOrders")) && json.getJSONArray("sapItems").length()>0) {
							findViewById(R.id.line1).setVisibility(View.VISIBLE);
						}
						// readorderjson must run before readorderitemjson, because the item filter
						// reads order.getOrderStatus() and expects it to be set from this
						// response.
						readorderjson(json);
						readorderitemjson(json);
					} else {
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(OrderDetailActivity.this, json.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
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
		// Only the order id is sent. The request goes through the shared UrlRequestManager queue,
		// and begin() starts it.
		urlbean.addKeyValuePair("id",orderId);
		Log.d("test", url);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Turns every entry of orderDO.buyOrders and orderDO.returnOrders into an OrderBean with its
	 * actions list, in that order. All listed fields are required. A missing one throws, which
	 * stops both loops, while the beans added so far stay in the lists.
	 */
	private void readbuyandreturnjson(JSONObject json) {
		try {
			if (json.getJSONObject("orderDO").has("buyOrders")) {
				JSONArray ja1 = json.getJSONObject("orderDO").getJSONArray("buyOrders");
				for (int i = 0; i < ja1.length(); i++) {
					List<String> list=new ArrayList<>();
					OrderBean ob = new OrderBean();
					JSONObject jo = ja1.getJSONObject(i);
					JSONArray ja = jo.getJSONArray("actions");
					for (int j = 0; j < ja.length(); j++) {
						list.add(ja.getString(j));
					}
					ob.setActions(list);
					ob.setCreateDateStr(jo.getString("createDateStr"));
					ob.setId(jo.getString("id"));
					ob.setOrderIsDiscount(jo.getString("orderIsDiscount"));
					ob.setOrderActualReceipt(jo.getString("orderActualReceipt"));
					ob.setOrderBend(jo.getString("orderBend"));
					ob.setOrderDiscount(jo.getString("orderDiscount"));
					ob.setOrderPreference(jo.getString("orderPreference"));
					ob.setOrderReceipt(jo.getString("orderReceipt"));
					ob.setOrderSapType(jo.getString("orderSapType"));
					ob.setOrderStatus(jo.getString("orderStatus"));
					ob.setOrderType(jo.getString("orderType"));
					// The type name is a fixed label chosen by the source array, not read from the
					// JSON. The return loop below does the same with its own label.
					ob.setOrderTypeName("转购买");
					ob.setSid(jo.getString("sid"));
					ob.setStatusName(jo.getString("statusName"));
					buylist.add(ob);
				}
			}
			if (json.getJSONObject("orderDO").has("returnOrders")) {
				JSONArray ja2 = json.getJSONObject("orderDO").getJSONArray("returnOrders");
				for (int i = 0; i < ja2.length(); i++) {
					List<String> list=new ArrayList<>();
					OrderBean ob = new OrderBean();
					JSONObject jo = ja2.getJSONObject(i);
					JSONArray ja = jo.getJSONArray("actions");
					for (int j = 0; j < ja.length(); j++) {
						list.add(ja.getString(j));
					}
					ob.setActions(list);
					ob.setCreateDateStr(jo.getString("createDateStr"));
					ob.setId(jo.getString("id"));
					ob.setOrderIsDiscount(jo.getString("orderIsDiscount"));
					ob.setOrderActualReceipt(jo.getString("orderActualReceipt"));
					ob.setOrderBend(jo.getString("orderBend"));
					ob.setOrderDiscount(jo.getString("orderDiscount"));
					ob.setOrderPreference(jo.getString("orderPreference"));
					ob.setOrderReceipt(jo.getString("orderReceipt"));
					ob.setOrderSapType(jo.getString("orderSapType"));
					ob.setOrderStatus(jo.getString("orderStatus"));
					ob.setOrderType(jo.getString("orderType"));
					ob.setOrderTypeName("退货");
					ob.setSid(jo.getString("sid"));
					ob.setStatusName(jo.getString("statusName"));
					returnlist.add(ob);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Appends one SapDeliveryBean per delivery. Only after the whole loop succeeds is the count
	 * label set to the array length. If a field is missing, the label keeps its previous text.
	 */
	private void readsapdeliveriesjson(JSONObject json) {
		TextView tv_deliveries_num = (TextView) this.findViewById(R.id.deliveries_num);
		try {
			JSONArray ja = json.getJSONArray("sapDeliveries");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				SapDeliveryBean sd = new SapDeliveryBean();
				sd.setArrivalDateStr(jo.getString("arrivalDateStr"));
				sd.setCheckDateStr(jo.getString("checkDateStr"));
				sd.setCheckStatusName(jo.getString("checkStatusName"));
				sd.setDeliveryId(jo.getString("deliveryId"));
				sd.setFlight(jo.getString("flight"));
				sd.setLogisticName(jo.getString("logisticName"));
				sd.setLogisticOrderId(jo.getString("logisticOrderId"));
				sd.setNum(jo.getString("num"));
				sd.setOrderSapType(jo.getString("orderSapType"));
				sd.setOrderSid(jo.getString("orderSid"));
				sd.setPhone(jo.getString("phone"));
				sd.setProductName(jo.getString("productName"));
				sd.setReceived(jo.getString("received"));
				sapdeliverylist.add(sd);
			}
			// Example: three delivery entries set the label to "3".
			tv_deliveries_num.setText(String.valueOf(ja.length()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only amount and itemPreference are optional and default to "". A missing value for any other
	 * key ends the loop, and the items already parsed stay in the list.
	 */
	private void readsapitemjson(JSONObject json) {
		try {
			JSONArray ja=json.getJSONArray("sapItems");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				SapItemBean si=new SapItemBean();
				si.setAmount(jo.has("amount") ? jo.getString("amount") : "");
				si.setCreditStatus(jo.getString("creditStatus"));
				si.setDeliveryStatus(jo.getString("deliveryStatus"));
				si.setDenyReason(jo.getString("denyReason"));
				si.setItemPreference(jo.has("itemPreference")?jo.getString("itemPreference"):"");
				si.setNum(jo.getString("num"));
				si.setOrderSapType(jo.getString("orderSapType"));
				si.setProductName(jo.getString("productName"));
				sapitemlist.add(si);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fills the title and rule labels first, then copies promotionRule.promotion and
	 * promotionRule.rule into the promotion bean. ModifyOrderActivity receives that bean from the
	 * modify click.
	 */
	private void readpromotionjson (JSONObject json) {
		TextView tv_title = (TextView) this.findViewById(R.id.order_promotion_title);
		TextView tv_rule = (TextView) this.findViewById(R.id.order_promotion_rule);
		try {
			JSONObject jo=json.getJSONObject("promotionRule").getJSONObject("promotion");
			tv_title.setText(jo.getString("title"));
			tv_rule.setText(json.getJSONObject("promotionRule").getJSONObject("rule").getString("title"));
			// The promotion id is kept both in promoitonId and in the bean.
			promoitonId = jo.getString("id");
			promotion.setId(jo.getString("id"));
			promotion.setPicUrl(jo.getString("picUrl"));
			promotion.setRestSeconds(jo.getString("restSeconds"));
			promotion.setTitle(jo.getString("title"));
			promotion.setTypename(jo.getString("typeName"));
			JSONObject jo1=json.getJSONObject("promotionRule").getJSONObject("rule");
			PromotionRuleBean prb=new PromotionRuleBean();
			prb.setAmount(jo1.getString("amount"));
			prb.setMinAmount(jo1.getString("minAmount"));
			prb.setPercent(jo1.getString("percent"));
			prb.setRuleId(jo1.getString("ruleId"));
			prb.setTitle(jo1.getString("title"));
			promotion.setPromotionrule(prb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses orderDO.orderItems into OrderDetailBeans, keeps those whose status passes the filter,
	 * and builds one ItemBean per kept item. It then sets the kind count and the piece total and
	 * loads up to four thumbnails. The prices go through SomeUtils.numberformat, and absent
	 * optional keys become "".
	 */
	private void readorderitemjson(JSONObject json) {
		TextView tv = (TextView) this.findViewById(R.id.order_detail_totalamount);
		TextView tv_num = (TextView) this.findViewById(R.id.order_num);
		try {
			// Sum of item quantities over the kept items. The count label uses the number of kept
			// items instead.
			int totalamount=0;
			int itemsize;
			JSONArray ja = json.getJSONObject("orderDO").getJSONArray("orderItems");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				OrderDetailBean od = new OrderDetailBean();
				od.setId(jo.getString("id"));
				od.setIid(jo.has("iid")?jo.getString("iid"):"");
				// The item's actual receipt becomes the ItemBean price below and is what the item
				// list screen shows.
				od.setItemActualRecipt(jo.has("itemActualRecipt")?SomeUtils.numberformat(jo.getString("itemActualRecipt")):"");
				od.setItemBen(jo.has("itemBen")?SomeUtils.numberformat(jo.getString("itemBen")):"");
				// The item discount is read from the key "orderDiscount", not from an item-level
				// key name.
				od.setItemDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
				od.setItemId(jo.has("itemId")?jo.getString("itemId"):"");
				od.setItemName(jo.getString("itemName"));
				od.setItemPreference(jo.has("itemPreference")?SomeUtils.numberformat(jo.getString("itemPreference")):"");
				od.setItemPrice(jo.has("itemPrice")?SomeUtils.numberformat(jo.getString("itemPrice")):"");
				od.setItemQuantity(jo.getString("itemQuantity"));
				od.setItemReceipt(jo.has("itemReceipt")?SomeUtils.numberformat(jo.getString("itemReceipt")):"");
				od.setItemSid(jo.getString("itemSid"));
				od.setItemStatus(jo.getString("itemStatus"));
				od.setOrderId(jo.getString("orderId"));
				od.setItemPicUrl(jo.has("itemPicUrl")?jo.getString("itemPicUrl"):"");
				od.setDeliveryNum(jo.has("deliveryNum")?jo.getString("deliveryNum"):"");
				// New items start with a modify quantity of 0 and a fixed initial swap state
				// label, which the edit screens start from.
				od.setModifyQuantity(String.valueOf(0));
				od.setSwapstate("初始");
				// Parsed as statusA || (statusB && statusC). Items with status "0" are always
				// kept, and items with status "1" are kept only when the order status is "4".
				// Example: with order status "2", an item with status "1" is dropped; with order
				// status "4", it is kept.
				if (od.getItemStatus().equals("0") || (order.getOrderStatus().equals("4"))&&(od.getItemStatus().equals("1"))) {
					orderDetaillist.add(od);
				}
			}
			for (int i = 0; i < orderDetaillist.size(); i++) {
				OrderDetailBean ob = orderDetaillist.get(i);
				ItemBean ib=new ItemBean();
				// The picture path is joined to the base image URL. An item without itemPicUrl
				// gets just the base URL.
				ib.setImg(SomeUtils.getUrl(R.string.json_img_url)+ob.getItemPicUrl());
				ib.setItemNum(ob.getItemQuantity());
				ib.setTitle(ob.getItemName());
				ib.setPrice(ob.getItemActualRecipt());
				ib.setItemstatus(ob.getItemStatus());
				iblist.add(ib);
				// itemQuantity must be an integer string for parseInt. Example: quantities "2" and
				// "3" make totalamount 5.
				totalamount=totalamount+Integer.parseInt(ob.getItemQuantity());
			}
			tv_num.setText("共有" + orderDetaillist.size() + "款商品");
			tv.setText("共" + totalamount + "件");
			// itemsize = min(kept items, 4), because only four thumbnail views exist.
			if (orderDetaillist.size()>4) {
				itemsize=4;
			}else{
				itemsize=orderDetaillist.size();
			}
			for (int i = 0; i < itemsize; i++) {
				SomeUtils.setImageLoader(ivlist.get(i), SomeUtils.getUrl(R.string.json_img_url)+orderDetaillist.get(i).getItemPicUrl());
			}
			// Hides the slots from the last index down to itemsize. Example: 2 items hide indexes
			// 3 and 2. 0 items hide all four. 4 or more hide none.
			for (int i = ivlist.size()-1; i > itemsize-1; i--) {
				ivlist.get(i).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the "address" object into the address bean and shows name, mobile and address. The
	 * province, city and district values are stored as ids.
	 */
	private void readaddressjson(JSONObject json) {
		TextView tv_username = (TextView) this.findViewById(R.id.order_username);
		TextView tv_mobile = (TextView) this.findViewById(R.id.order_mobile);
		TextView tv_address = (TextView) this.findViewById(R.id.order_address);
		try {
			JSONObject jo=json.getJSONObject("address");
			address.setAddress(jo.getString("address"));
			address.setCityId(jo.getString("city"));
			address.setDistrictId(jo.getString("district"));
			address.setMobile(jo.getString("mobile"));
			address.setProvinceId(jo.getString("province"));
			address.setName(jo.getString("userName"));
			tv_username.setText(jo.getString("userName"));
			tv_mobile.setText(jo.getString("mobile"));
			tv_address.setText(jo.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the order bean from orderDO.order and the action list from its actions array. It then
	 * shows the link rows, the dividers between them, the shop block and the money labels, and
	 * reveals one button for each recognised action code. The labels are set after the try, so
	 * they show whatever the bean holds even if parsing stopped partway.
	 */
	public void readorderjson(JSONObject json) {
		List<String> list=new ArrayList<>();
		TextView tv_ordersid = (TextView) this.findViewById(R.id.order_detail_ordersid);
		TextView tv_statusname = (TextView) this.findViewById(R.id.order_detail_statusname);
		TextView tv_typename = (TextView) this.findViewById(R.id.order_detail_typename);
		TextView tv_actualreceipt = (TextView) this.findViewById(R.id.order_detail_actualreceipt);
		TextView tv_receipt = (TextView) this.findViewById(R.id.order_recepit);
		TextView tv_fare = (TextView) this.findViewById(R.id.order_fare);
		TextView tv_discount = (TextView) this.findViewById(R.id.order_discount);
		TextView tv_preference = (TextView) this.findViewById(R.id.order_preference);
		TextView tv_totalprice = (TextView) this.findViewById(R.id.order_detail_totalprice);
		TextView tv_reject = (TextView) this.findViewById(R.id.order_reject_resoures);
		TextView tv_split = (TextView) this.findViewById(R.id.order_split_resoures);
		TextView tv_swap = (TextView) this.findViewById(R.id.order_swap_resoures);
		TextView tv_remark = (TextView) this.findViewById(R.id.remark);
		TextView tv_username = (TextView) this.findViewById(R.id.order_username);
		TextView view = (TextView) this.findViewById(R.id.order_mobile);
		TextView tv_address = (TextView) this.findViewById(R.id.order_address);
		TextView tv_shoposid = (TextView) this.findViewById(R.id.shop_osid);
		TextView tv_subdealername = (TextView) this.findViewById(R.id.subdealer_name);
		try {
			JSONObject jo=json.getJSONObject("orderDO").getJSONObject("order");
			JSONObject jo1=json.getJSONObject("orderDO");
			// Actions are required. If the array is missing, list stays empty, and so does the
			// button loop at the end.
			JSONArray ja=jo.getJSONArray("actions");
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.getString(i));
			}
			order.setActions(list);
			// actionlist shares this list object with order, so the swap click sees the same codes
			// as the button loop.
			actionlist = list;
			order.setAddressId(jo.has("addressId")?jo.getString("addressId"):"");
			order.setCreateDateStr(jo.getString("createDateStr"));
			order.setId(jo.getString("id"));
			order.setOrderIsDiscount(jo.getString("orderIsDiscount"));
			order.setIsShop(jo.getString("isShop"));
			order.setOrderActualReceipt(jo.has("orderActualReceipt")?SomeUtils.numberformat(jo.getString("orderActualReceipt")):"");
			order.setOrderBend(jo.has("orderBend")?SomeUtils.numberformat(jo.getString("orderBend")):"");
			order.setOrderDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
			order.setOrderPreference(jo.has("orderPreference")?SomeUtils.numberformat(jo.getString("orderPreference")):"");
			order.setOrderReceipt(jo.has("orderReceipt")?SomeUtils.numberformat(jo.getString("orderReceipt")):"");
			order.setOrderSapType(jo.getString("orderSapType"));
			order.setOrderStatus(jo.getString("orderStatus"));
			order.setOrderType(jo.getString("orderType"));
			order.setOrderTypeName(jo.getString("orderTypeName"));
			order.setPayType(jo.has("payType")?jo.getString("payType"):"");
			order.setPayTypeName(jo.has("payTypeName")?jo.getString("payTypeName"):"");
			order.setSid(jo.getString("sid"));
			order.setSplit(jo.getString("split"));
			order.setStatusName(jo.getString("statusName"));
			order.setUserId(jo.getString("userId"));
			order.setUserSid(jo.getString("userSid"));
			order.setOrderRemark(jo.has("orderRemark")?jo.getString("orderRemark"):"");
			order.setShopOsid(jo.has("shopOsid") ? jo.getString("shopOsid") : "");
			order.setSubDealerName(jo.has("subDealerName") ? jo.getString("subDealerName") : "");
			// These three ids are set only when their keys are present. The link clicks in onClick
			// read them through getOrderReferId, getSwapId and getSplitId.
			if (jo.has("orderReferId")) {
				order.setOrderReferId(jo.getString("orderReferId"));
			}
			if (jo.has("splitId")) {
				order.setSplitId(jo.getString("splitId"));
			}
			if (jo.has("swapId")) {
				order.setSwapId(jo.getString("swapId"));
			}
			// The contact name and shipping address come from the order itself. They overwrite
			// what the address bean held and are what the split and borrow screens receive.
			address.setName(jo.getString("linkman"));
			address.setAddress(jo.getString("shipAddr"));
			tv_username.setText(address.getName());
			tv_address.setText(address.getAddress());
			// splitSid and swapSid are read from orderDO, while the referring order comes from
			// order. Each one that is present reveals the a2 group and its own row.
			if (jo1.has("splitSid")) {
				findViewById(R.id.a2).setVisibility(View.VISIBLE);
				tv_split.setText(jo1.getString("splitSid"));
				findViewById(R.id.order_split_layout).setVisibility(View.VISIBLE);
			}
			if (jo1.has("swapSid")) {
				findViewById(R.id.a2).setVisibility(View.VISIBLE);
				tv_swap.setText(jo1.getString("swapSid"));
				findViewById(R.id.order_swap_layout).setVisibility(View.VISIBLE);
			}
			// Presence is tested on orderReferId, but the text shown is orderReferSid.
			if (jo.has("orderReferId")) {
				findViewById(R.id.a2).setVisibility(View.VISIBLE);
				tv_reject.setText(jo.getString("orderReferSid"));
				findViewById(R.id.order_reject_layout).setVisibility(View.VISIBLE);
			}
			// Both lines show for all three links. line5 shows for split together with refer or
			// with swap. line4 shows only for refer plus swap. Example: refer and swap without
			// split shows line4 alone.
			if (jo.has("orderReferId") && jo1.has("swapSid") && jo1.has("splitSid")) {
				findViewById(R.id.line5).setVisibility(View.VISIBLE);
				findViewById(R.id.line4).setVisibility(View.VISIBLE);
			} else if ((jo.has("orderReferId") && jo1.has("splitSid")) || (jo1.has("splitSid") && jo1.has("swapSid"))) {
				findViewById(R.id.line5).setVisibility(View.VISIBLE);
			} else if (jo.has("orderReferId") && jo1.has("swapSid")){
				findViewById(R.id.line4).setVisibility(View.VISIBLE);
			}

			// isShop "1" shows the shop block. line3 and is_shop are set in both branches, so
			// initstate does not reset them.
			if (order.getIsShop().equals("1")) {
				findViewById(R.id.a1).setVisibility(View.VISIBLE);
				findViewById(R.id.is_shop).setVisibility(View.VISIBLE);
				tv_shoposid.setText(order.getShopOsid());
				tv_subdealername.setText(order.getSubDealerName());
				// line3 separates the shop block from the sections above it. It is shown when any
				// of buy/return orders, SAP items or deliveries is present.
				if (json.getJSONObject("orderDO").has("buyOrders") || json.getJSONObject("orderDO").has("returnOrders")
						|| (json.getJSONArray("sapItems").length()>0) || json.has("sapDeliveries")) {
					findViewById(R.id.line3).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.line3).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.is_shop).setVisibility(View.GONE);
				findViewById(R.id.line3).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_remark.setText(order.getOrderRemark());
		tv_ordersid.setText(order.getSid());
		// The status name is shown wrapped in curly braces.
		tv_statusname.setText("{"+order.getStatusName()+"}");
		tv_typename.setText(order.getOrderTypeName());
		tv_actualreceipt.setText("￥" + order.getOrderActualReceipt());
		tv_receipt.setText("￥"+order.getOrderReceipt());
		// The fare label is always fixed at zero.
		tv_fare.setText("￥0.00");
		tv_discount.setText("￥"+order.getOrderDiscount());
		tv_preference.setText("￥" + order.getOrderPreference());
		// The total price label shows the same actual receipt value as tv_actualreceipt.
		tv_totalprice.setText("￥" + order.getOrderActualReceipt());
		// Each known action code reveals one button, and several codes can share a button, such as
		// the three edit codes. Unknown codes are ignored. The buttons were hidden by initstate,
		// so only the current order's actions are visible.
		for (int i = 0; i < order.getActions().size(); i++) {
			String action=order.getActions().get(i);
			if (action.equals("sign")) {
				iv_signature.setVisibility(View.VISIBLE);
			} else if (action.equals("split")) {
				iv_split.setVisibility(View.VISIBLE);
			} else if (action.equals("edit") || action.equals("edit_item_num") || action.equals("edit_item_swap")) {
				iv_modify.setVisibility(View.VISIBLE);
			} else if (action.equals("cancel")) {
				iv_cancle.setVisibility(View.VISIBLE);
			} else if (action.equals("received_confirm")) {
				iv_confirm.setVisibility(View.VISIBLE);
			} else if (action.equals("fj_confirm") || action.equals("split_confirm")) {
				iv_submit.setVisibility(View.VISIBLE);
			} else if (action.equals("return")) {
				iv_return.setVisibility(View.VISIBLE);
			} else if (action.equals("swap") || action.equals("swap_pt")) {
				iv_swap.setVisibility(View.VISIBLE);
			} else if (action.equals("jy_buy")) {
				iv_borrowtobuy.setVisibility(View.VISIBLE);
			} else if (action.equals("jy_return")) {
				iv_borrowtoreturn.setVisibility(View.VISIBLE);
			} else if (action.equals("returned_confirm")) {
				iv_confirm_return.setVisibility(View.VISIBLE);
			} else if (action.equals("split_shop")) {
				// from_shop is the view held in iv_shop, so this shows that button.
				this.findViewById(R.id.from_shop).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs only when notNeedReLogin allows it. It then calls loginAndSign on MyApplication.mTESeal
	 * with fixed parameters and the stored company name. If the result has errCode 0, its code and
	 * sealId go to the next step chosen by action. A non-zero errCode shows msg, and errors show a
	 * failure toast.
	 */
	private void goTESign(final String orderId, final EnumTEsignAction action) {
		UrlRequestManager urManager = UrlRequestManager.Instance;
		if (urManager.notNeedReLogin(dialogDiy2, this)) {
			String personName = "";
			String authType = "3,1,4";
			String sealType = "1";
			String sealName = "";
			MyApplication.mTESeal.loginAndSign(personName, authType,
					sealType, sealName, DButil.getValue(this, "companyName"), this, new TSealNetworkListener() {

						@Override
						public void onError(JSONObject json) {
							Toast.makeText(OrderDetailActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(JSONObject json) {
							LogContent.printLog("onComplete   " + json.toString());
							try {
								// This listener's result uses an integer errCode and a msg key,
								// unlike the string errcode of the app's own endpoints.
								int errCode = json.getInt("errCode");
								String msg = json.getString("msg");
								if (errCode == 0) {
									String code = json.getString("code");
									String sealId = json.getString("sealId");
									// ORDER_TESIGN signs the order itself. FJ_SUBMIT first
									// registers the signature and then performs the fj submit.
									switch (action) {
										case ORDER_TESIGN:
											submitOrderTESgin(code, sealId, orderId);
											break;
										case FJ_SUBMIT:
											preFjSubmit(code, sealId, orderId);
											break;
									}
								} else {
									Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								Toast.makeText(OrderDetailActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
							}
						}

						// Cancelling the signing does nothing, so the screen stays as it was.
						@Override
						public void onCancel(JSONObject json) {
						}
					});
		}
	}

	/**
	 * The first listener does nothing. Only the second one starts goTESign with the given order
	 * and action.
	 */
	private void showTESignDialog(final String orderId, final EnumTEsignAction action) {
		DialogDiy.showTESginDialog(this, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, new DialogDiy.MyDialogOnClickListener() {
			@Override
			public void onClick(View v) {
				goTESign(orderId, action);
			}
		});
	}

	/**
	 * Posts orderId, code and sealId to sign_order.json. The progress dialog cannot be cancelled,
	 * so the user waits until one of the callbacks dismisses it. On success, a toast is shown and
	 * onResume reloads the order. The signature click set tofresh to true beforehand, so the
	 * reload happens.
	 */
	private void submitOrderTESgin(String code, final String sealId, String orderId) {
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交，请稍后……");
		dialog.setCancelable(false);
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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
				Toast.makeText(OrderDetailActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetData(JSONObject json) {
				dialog.dismiss();
				try {
					if (json.getString("errcode").equals("0")) {
						Toast.makeText(OrderDetailActivity.this, "签章成功", Toast.LENGTH_SHORT).show();
						onResume();
					} else {
						Toast.makeText(OrderDetailActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderDetailActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		requestManager.addRequest(urlBean);
		urlBean.addKeyValuePair("orderId", orderId);
		urlBean.addKeyValuePair("code", code);
		urlBean.addKeyValuePair("sealId", sealId);
		requestManager.begin();
	}

	/**
	 * Branches that leave this screen or change the order set tofresh to true so that returning
	 * reloads. The read-only list and product screens set it to false.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_left_ibtn2:
				// Steps back one linked order if any were followed; otherwise leaves through
				// isapplication().
				if (orderidstack.empty()) {
					isapplication();
				} else {
					initstate();
					orderId = orderidstack.pop();
					loadData();
				}
				tofresh = true;
				break;
			case R.id.delivery_layout:
				// The deliveries already parsed are passed on, so the delivery screen needs no
				// request of its own.
				SapDeliveryActivity.actionStart(this, orderId, sapdeliverylist);
				tofresh = true;
				break;
			case R.id.order_signature:
				// The signature button goes straight to goTESign, without the confirmation dialog
				// that the fj path shows.
				goTESign(orderId, EnumTEsignAction.ORDER_TESIGN);
				tofresh = true;
				break;
			case R.id.order_submit:
				// fj_confirm anywhere in the actions selects the fj flow; otherwise the split flow runs.
				tofresh=true;
				for (int i = 0; i < order.getActions().size(); i++) {
					if (order.getActions().get(i).equals("fj_confirm")) {
						if (orderSignOpen) {
							showTESignDialog(orderId, EnumTEsignAction.FJ_SUBMIT);
						} else {
							doFjSubmit(null, orderId);
						}
						return;
					}
				}
				// Without fj_confirm, the submit button can only have been revealed by
				// split_confirm. In that case the linked orders are fetched and confirmed through
				// ShowDialog and submit.
				if (!order.getActions().isEmpty()) {
					linkedorder();
				}
				break;
			case R.id.order_split:
				// The split screen receives the parsed address, the order and its filtered items,
				// with the flag set to true.
				SplitOrderActivity.actionStart(this,address, order, orderDetaillist, true);
				tofresh=true;
				break;
			case R.id.order_modify:
				// ModifyOrderActivity gets the action codes so it can tell plain edits from
				// item-number and swap edits, and it also gets the parsed promotion.
				ModifyOrderActivity.actionStart(this, orderId, order.getActions(), promotion);
				tofresh=true;
				break;
			case R.id.order_cancle:
				// This local dd shadows the field. The first listener does nothing, and the second
				// posts the cancellation through cancleorder.
				DialogDiy dd=new DialogDiy();
				dd.showNormalDialog(this, "是否取消订单", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new DialogDiy.MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						cancleorder();
					}
				});
				tofresh = true;
				break;
			case R.id.order_confirm:
				orderconfirm();
				tofresh=true;
				break;
			case R.id.borrow_to__buy:
				BorrowToBuyActivity.actionStart(this, order, address, orderDetaillist);
				tofresh=true;
				break;
			case R.id.borrow_to__return:
				// The borrow-return and return buttons both open ReturnOrderActivity with the same
				// arguments.
				ReturnOrderActivity.actionStart(this, order, orderDetaillist);
				tofresh = true;
				break;
			case R.id.order_return:
				ReturnOrderActivity.actionStart(this, order, orderDetaillist);
				tofresh=true;
				break;
			case R.id.order_confirm_return:
				ConfirmReturn();
				tofresh=true;
				break;
			case R.id.order_swap:
				// "swap" opens the swap screen with "2" and "swap_pt" opens it with "20". An order
				// that lists both codes starts the screen twice.
				for (String action : actionlist) {
					if (action.equals("swap")) {
						SwapOrderActivity.actionStart(this, order, orderDetaillist, "2");
					}else if(action.equals("swap_pt")){
						SwapOrderActivity.actionStart(this, order, orderDetaillist, "20");
					}
				}
				tofresh=true;
				break;
			case R.id.from_shop:
				FromShopActivity.actionStart(this, order, address, orderDetaillist);
				tofresh=true;
				break;
			// Read-only list screens set tofresh to false so that returning does not clear and
			// refetch.
			case R.id.buyandreturn_layout:
				BuyAndReturnActivity.actionStart(this, buylist, returnlist);
				tofresh=false;
				break;
			case R.id.confirm_layout:
				SapItemActivity.actionStart(this, sapitemlist);
				tofresh=false;
				break;
			// Follows the referring order inside this same screen. The current id is pushed for
			// back navigation, the state is cleared and the new id is loaded. loadData is called
			// directly, without going through onResume.
			case R.id.order_reject_resoures:
				orderidstack.push(orderId);
				initstate();
				orderId=order.getOrderReferId();
				loadData();
				tofresh=true;
				break;
			case R.id.order_swap_resoures:
				orderidstack.push(orderId);
				initstate();
				orderId=order.getSwapId();
				loadData();
				tofresh=true;
				break;
			case R.id.order_split_resoures:
				orderidstack.push(orderId);
				initstate();
				orderId=order.getSplitId();
				loadData();
				tofresh=true;
				break;
			case R.id.product:
				Intent intent=new Intent(this, OrderItemsActivity.class);
				// totalNumber counts kept items, not pieces. Example: three items with quantities
				// 2, 1 and 2 send "3".
				intent.putExtra("totalNumber", String.valueOf(iblist.size()));
				OrderItemsActivity.Beans = iblist;
				startActivity(intent);
				tofresh=false;
				break;
		}
	}

	/**
	 * Posts orderId to returned.json. On errcode "0", a dialog reloads through onResume when
	 * dismissed. Any other errcode only re-enables the controls and shows nothing.
	 */
	private void ConfirmReturn() {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url =SomeUtils.getUrl(R.string.json_actions)+"returned.json";
		UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);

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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						dd.showNormalDialog(OrderDetailActivity.this, "确认退货成功", null, null,null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Same flow as ConfirmReturn, but against received.json to confirm receipt.
	 */
	private void orderconfirm() {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url =  SomeUtils.getUrl(R.string.json_actions)+"received.json";
		UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						dd.showNormalDialog(OrderDetailActivity.this, "收货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Posts orderId to split_confirm.json. Only the confirm button of ShowDialog calls it, after
	 * the linked orders have been listed.
	 */
	private void submit() {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions) + "split_confirm.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						dd.showNormalDialog(OrderDetailActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Second step of the fj flow when signing is on. It sends code, sealId and orderId to
	 * sign_order_pre_fj_accept.json. On success, the returned signId goes to doFjSubmit. Otherwise
	 * errmsg is shown, and closing the dialog reloads.
	 */
	private void preFjSubmit(String code, final String sealId, final String orderId) {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order_pre_fj_accept.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						String signId = json.getString("signId");
						doFjSubmit(signId, orderId);
					} else {
						dd.showNormalDialog(OrderDetailActivity.this, json.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("code", code);
		urlbean.addKeyValuePair("sealId", sealId);
		urlbean.addKeyValuePair("orderId", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Posts to fj_confirm.json. signId is null when orderSignOpen is false and the submit click
	 * calls this directly. The success and error dialogs both reload through onResume when closed.
	 */
	private void doFjSubmit(String signId, final String orderId) {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_actions) + "fj_confirm.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						dd.showNormalDialog(OrderDetailActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					} else {
						dd.showNormalDialog(OrderDetailActivity.this, json.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("signId", signId);
		urlbean.addKeyValuePair("orderId", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}


	/**
	 * Fetches linked_orders.json for the current id and maps each order to an OrderDetailBean,
	 * reusing the item fields for order-level values. It always ends in ShowDialog, even after a
	 * parse error, with the entries read so far.
	 */
	private void linkedorder() {
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_orders) + "linked_orders.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				List<OrderDetailBean> odlist = new ArrayList<>();
				try {
					JSONArray ja = json.getJSONArray("orders");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						OrderDetailBean od = new OrderDetailBean();
						od.setId(jo.getString("id"));
						// Only the actual receipt is formatted, because it is the value ShowDialog
						// lists and sums.
						od.setItemActualRecipt(SomeUtils.numberformat(jo.getString("orderActualReceipt")));
						od.setItemBen(jo.getString("orderBend"));
						od.setItemDiscount(jo.getString("orderDiscount"));
						od.setItemPreference(jo.getString("orderPreference"));
						od.setItemReceipt(jo.getString("orderReceipt"));
						od.setItemStatus(jo.getString("orderStatus"));
						od.setItemSid(jo.getString("sid"));
						odlist.add(od);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShowDialog(odlist);
			}
		});
		urlbean.addKeyValuePair("id", orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * show() runs before window.setContentView, so the custom layout replaces the content that
	 * AlertDialog installs when it is shown. The dialog cannot be cancelled, so only its two
	 * buttons close it.
	 */
	private void ShowDialog(List<OrderDetailBean> odlist) {
		final AlertDialog build = new AlertDialog.Builder(this).create();
		build.show();
		Double all = 0.00;
		build.setCancelable(false);
		Window window = build.getWindow();
		window.setContentView(R.layout.dialog_submit);
		TextView tv_totalprice = (TextView) window.findViewById(R.id.totalprice);
		TextView tv_dialogleft = (TextView) window.findViewById(R.id.dialog_left);
		TextView tv_dialogright = (TextView) window.findViewById(R.id.dialog_right);
		ListView list = (ListView) window.findViewById(R.id.list);
		list.setAdapter(new MyBaseAdapter<OrderDetailBean>(this, odlist, R.layout.submit_splitlist_item) {
			@Override
			protected void convert(ViewHoder hoder, OrderDetailBean bean) {
				hoder.setText(R.id.sid, bean.getItemSid()).setText(R.id.price, bean.getItemActualRecipt());
			}
		});
		// Sums the listed amounts as doubles. Example: "100.50" and "200.00" give 300.5, which
		// numberformat formats for the total label.
		for (int i = 0; i < odlist.size(); i++) {
			all += Double.parseDouble(odlist.get(i).getItemActualRecipt());
		}
		tv_totalprice.setText(SomeUtils.numberformat(String.valueOf(all)));
		// The left button sends the split confirmation and closes the dialog. The right button
		// only closes it.
		tv_dialogleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
				build.dismiss();
			}
		});
		tv_dialogright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});
	}

	/**
	 * Posts orderId to cancel.json after the user accepts the prompt in onClick. Only errcode "0"
	 * shows a dialog, which reloads the order when closed.
	 */
	private void	cancleorder(){
		final ProgressBar tishiBar = (ProgressBar) this.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) this.findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url =  SomeUtils.getUrl(R.string.json_actions)+"cancel.json";
		UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
				canclick(false);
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
				canclick(true);
				try {
					if (json.getString("errcode").equals("0")) {
						dd.showNormalDialog(OrderDetailActivity.this, "取消成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
							@Override
							public void onClick(View v) {
								onResume();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		urlbean.addKeyValuePair("orderId",orderId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Resets the screen before a load. It empties every parsed list, makes all four thumbnails
	 * visible again, and hides every action button, link row, section and divider that the parsers
	 * may reveal. line3, is_shop and the promotion block are left alone, because a successful
	 * parse sets them either way.
	 */
	private void initstate(){
		iblist.clear();
		buylist.clear();
		orderDetaillist.clear();
		returnlist.clear();
		sapitemlist.clear();
		sapdeliverylist.clear();
		for (int i = 0; i < ivlist.size(); i++) {
			ivlist.get(i).setVisibility(View.VISIBLE);
		}
		iv_signature.setVisibility(View.GONE);
		iv_split.setVisibility(View.GONE);
		iv_modify.setVisibility(View.GONE);
		iv_cancle.setVisibility(View.GONE);
		iv_confirm.setVisibility(View.GONE);
		iv_submit.setVisibility(View.GONE);
		iv_borrowtobuy.setVisibility(View.GONE);
		iv_borrowtoreturn.setVisibility(View.GONE);
		iv_return.setVisibility(View.GONE);
		iv_confirm_return.setVisibility(View.GONE);
		iv_swap.setVisibility(View.GONE);
		iv_shop.setVisibility(View.GONE);
		findViewById(R.id.a1).setVisibility(View.GONE);
		findViewById(R.id.a2).setVisibility(View.GONE);
		findViewById(R.id.buyandreturn_layout).setVisibility(View.GONE);
		findViewById(R.id.confirm_layout).setVisibility(View.GONE);
		findViewById(R.id.delivery_layout).setVisibility(View.GONE);
		findViewById(R.id.order_split_layout).setVisibility(View.GONE);
		findViewById(R.id.order_reject_layout).setVisibility(View.GONE);
		findViewById(R.id.order_swap_layout).setVisibility(View.GONE);
		findViewById(R.id.line1).setVisibility(View.GONE);
		findViewById(R.id.line2).setVisibility(View.GONE);
		findViewById(R.id.line4).setVisibility(View.GONE);
		findViewById(R.id.line5).setVisibility(View.GONE);
		findViewById(R.id.product_arrow).setVisibility(View.VISIBLE);

	}


	/**
	 * The back key mirrors the top-left button. It pops to the previous linked order if there is
	 * one, and otherwise leaves through isapplication. The back key is always consumed, and all
	 * other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown (int keyCode, @NonNull KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderidstack.empty()) {
				isapplication();
			} else {
				initstate();
				orderId = orderidstack.pop();
				loadData();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Enables or disables the listed buttons and sections together, so the user cannot start a
	 * second action while a request is running.
	 */
	public void canclick(boolean b){
		this.findViewById(R.id.order_confirm_return).setEnabled(b);
		this.findViewById(R.id.order_return).setEnabled(b);
		this.findViewById(R.id.order_confirm).setEnabled(b);
		this.findViewById(R.id.order_cancle).setEnabled(b);
		this.findViewById(R.id.order_modify).setEnabled(b);
		this.findViewById(R.id.order_split).setEnabled(b);
		this.findViewById(R.id.promotion_detail).setEnabled(b);
		this.findViewById(R.id.buyandreturn_layout).setEnabled(b);
		this.findViewById(R.id.confirm_layout).setEnabled(b);
		this.findViewById(R.id.delivery_layout).setEnabled(b);
		this.findViewById(R.id.product).setEnabled(b);
		this.findViewById(R.id.order_submit).setEnabled(b);
		this.findViewById(R.id.order_swap).setEnabled(b);
		this.findViewById(R.id.borrow_to__buy).setEnabled(b);
		this.findViewById(R.id.borrow_to__return).setEnabled(b);
		this.findViewById(R.id.order_reject_resoures).setEnabled(b);
		this.findViewById(R.id.order_swap_resoures).setEnabled(b);
		this.findViewById(R.id.order_split_resoures).setEnabled(b);
		this.findViewById(R.id.top_left_ibtn2).setEnabled(b);
	}

	/**
	 * If MyApplication.isopen() is true, this screen just finishes. Otherwise ExitActivity is
	 * started first and then this screen finishes.
	 */
	private void isapplication(){
		boolean isopen = MyApplication.isopen();
		if (isopen) {
			OrderDetailActivity.this.finish();
		} else {
			Intent intent = new Intent(OrderDetailActivity.this, ExitActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
