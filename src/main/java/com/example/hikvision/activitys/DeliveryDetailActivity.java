/*
 * Shows one shipment: the header is filled first from the SapDeliveryBean passed in the intent,
 * then overwritten by fields from the get_logistics.json reply, whose tracking items fill a
 * ListView. actionStart packs the bean, and myOnCreate sets the layout and title, then runs init
 * and loadData in that order. init binds the views and an adapter over deliverInfolist. loadData's
 * callback appends parsed DeliverInfo objects to that same list and notifies the adapter, and
 * convert uses each entry's id to style one row differently from the rest.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.SapDeliveryBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryDetailActivity extends ActivityBase {
	
	/**
	 * Read from the launching intent in init; it supplies the first header texts and the
	 * deliveryId sent with the request, so it must be present before init's setText calls run.
	 */
	private SapDeliveryBean sapdelivery;
	/**
	 * Tracking entries in display order. The adapter holds this same list, so new rows appear only
	 * after notifyDataSetChanged; entries are added in reverse of the server array.
	 */
	private List<DeliverInfo> deliverInfolist = new ArrayList<DeliveryDetailActivity.DeliverInfo>();
	
	private TextView tv_comname,tv_order,tv_arrival_data,tv_comqq,tv_comphone,tv_state;
	private TextView tv_product,tv_delivery,tv_time,tv_num;
	
	private MyBaseAdapter<DeliverInfo> adapter;
	private ListView list;

	/**
	 * The bean travels under the key "sapdelivery", the same key init uses to read it back.
	 */
	public static void actionStart(Context context,SapDeliveryBean sd){
		Intent intent = new Intent(context, DeliveryDetailActivity.class);
		intent.putExtra("sapdelivery", sd);
		context.startActivity(intent);
	}
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_delivery_details);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_delivery_details, null);
		
		new TitleManager(this,TitleManager.NavType.normal, null, null).setText("海康发货信息");

		// init must run first: loadData uses sapdelivery, the text views and the adapter that init
		// sets up.
		init();
		loadData();
	}
	
	private void init(){
		
		sapdelivery = (SapDeliveryBean)getIntent().getSerializableExtra("sapdelivery");
		
		list = (ListView) findViewById(R.id.list);
		
		tv_comname = (TextView) findViewById(R.id.logistic_comname);
		tv_comname.setText(sapdelivery.getLogisticName());
		tv_order = (TextView) findViewById(R.id.logistic_order);
		tv_order.setText(sapdelivery.getDeliveryId());
		tv_arrival_data = (TextView) findViewById(R.id.arrivate_data);
		tv_arrival_data.setText(sapdelivery.getArrivalDateStr());
		tv_comqq = (TextView) findViewById(R.id.logistic_comqq);
		tv_comphone = (TextView) findViewById(R.id.logistic_comphone);
		// The phone line keeps its layout visibility unless the bean has a non-empty phone; the
		// server reply can still show it later.
		if (sapdelivery.getPhone() != null && !sapdelivery.getPhone().equals("")){
			tv_comphone.setText(sapdelivery.getPhone());
			tv_comphone.setVisibility(View.VISIBLE);
		}
		tv_state = (TextView) findViewById(R.id.state);
		tv_product = (TextView) findViewById(R.id.product_name);
		tv_delivery = (TextView) findViewById(R.id.delivery_id);
		tv_time = (TextView) findViewById(R.id.delivery_time);
		tv_num = (TextView) findViewById(R.id.num);
		
		tv_product.setText(sapdelivery.getProductName());
		tv_delivery.setText(sapdelivery.getDeliveryId());
		tv_time.setText(sapdelivery.getCheckDateStr());
		tv_num.setText("×"+sapdelivery.getNum());
		
		adapter = new MyBaseAdapter<DeliverInfo>(this, deliverInfolist, R.layout.delivery_list_item) {

			@Override
			protected void convert(ViewHoder hoder, DeliverInfo bean) {

				// Marks the row whose id equals size-1, which after one load is the first row,
				// built from the last server item. Example: three items get ids 2, 1, 0 in list
				// order, so row 0 gets signature_ok and a hidden line, while the others get deli4
				// and a visible line.
				if (bean.getId().equals(String.valueOf(deliverInfolist.size()-1))) {
					hoder.getView(R.id.pic).setBackgroundResource(R.drawable.signature_ok);
					hoder.getView(R.id.line).setVisibility(View.GONE);
				}else {
					hoder.getView(R.id.pic).setBackgroundResource(R.drawable.deli4);
					hoder.getView(R.id.line).setVisibility(View.VISIBLE);
				}
				
				hoder.setText(R.id.state_name, bean.getStateName())
			     .setText(R.id.context, bean.getContext())
			     .setText(R.id.logistic_time, bean.getLogisticTime());
			}

		};
		
		list.setAdapter(adapter);
	}
	
	/**
	 * Posts get_logistics.json with the deliveryId through the shared UrlRequestManager. On
	 * errcode "0" it overwrites the header with server values and fills the tracking list; any
	 * other errcode shows errmsg in a dialog.
	 */
	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		// Tapping the error panel calls loadData again, which queues another request on the same
		// manager.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							
				loadData();
			}
		});
		
		String url = SomeUtils.getUrl(R.string.json_orders) + "get_logistics.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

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
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							if (json.getString("errcode").equals("0")) {
								
								JSONObject jo = json.getJSONObject("data").getJSONObject("order");
								tv_comname.setText(jo.getString("logisticComName"));
								// Only optional fields present in the reply replace the text and
								// become visible; absent ones keep what init set or the layout
								// default. logisticComName is read unconditionally, so if it is
								// missing a JSONException skips everything after it.
								if(jo.has("logisticComPhone")){
									tv_comphone.setText(jo.getString("logisticComPhone"));
									tv_comphone.setVisibility(View.VISIBLE);
								}
								if (jo.has("logisticComQq")) {
									tv_comqq.setText(jo.getString("logisticComQq"));
									tv_comqq.setVisibility(View.VISIBLE);
								}
								if (jo.has("logisticOrder")) {
									tv_order.setText(jo.getString("logisticOrder"));
									tv_order.setVisibility(View.VISIBLE);
								}
								if (jo.has("state")) {
									tv_state.setText(jo.getString("state"));
									tv_state.setVisibility(View.VISIBLE);
								}
								
								JSONArray ja = json.getJSONObject("data").getJSONArray("items");
								
								// Walks the array from its end, so the last server item becomes
								// the first row. id keeps the item's original index as a string,
								// which convert compares with the list size.
								for (int i =ja.length()-1; i >= 0; i--) {
									JSONObject jo1 = (JSONObject) ja.get(i);
									DeliverInfo di = new DeliverInfo();
									
									di.setContext(jo1.getString("context"));
									di.setLogisticOrder(jo1.getString("logisticOrder"));
									di.setLogisticTime(jo1.getString("logisticTime"));
									di.setState(jo1.getString("state"));
									di.setStateName(jo1.getString("stateName"));
									di.setId(String.valueOf(i));
									deliverInfolist.add(di);
								}
								adapter.notifyDataSetChanged();
							}else {
								DialogDiy dd = new DialogDiy();
								dd.showNormalDialog(DeliveryDetailActivity.this, json.getString("errmsg"), null, null, null, null);
							}
							
							
						} catch (JSONException e1) {
							// A malformed reply is only logged: the progress bar is already hidden
							// and the error panel is not shown.
							e1.printStackTrace();
						}
					}
				});
		// The request sends the delivery id from the intent bean, not the logisticOrder text the
		// reply may have put in the header.
		urlbean.addKeyValuePair("deliveryId", sapdelivery.getDeliveryId());
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	
	/**
	 * One tracking entry from an element of data.items. Every field except id is copied from that
	 * element as a string; id is the element's index in the array.
	 */
	private class DeliverInfo{
		private String id;
		private String logisticOrder,context,logisticTime,state,stateName;
		
		public DeliverInfo() {
			
		}
		
		public String getLogisticOrder() {
			return logisticOrder;
		}
		public void setLogisticOrder(String logisticOrder) {
			this.logisticOrder = logisticOrder;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
		public String getLogisticTime() {
			return logisticTime;
		}
		public void setLogisticTime(String logisticTime) {
			this.logisticTime = logisticTime;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getStateName() {
			return stateName;
		}
		public void setStateName(String stateName) {
			this.stateName = stateName;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

}
