/*
 * Shows the delivery records passed in through the launching intent as a list, opens a detail
 * screen when a row is tapped, and lets the user confirm receipt of a delivery. actionStart packs
 * the order ID and the list into the intent, and myOnCreate sets the title and calls init, which
 * reads both back and binds the list through an adapter. Tapping a row's confirm button calls
 * confirmReceive, which posts the order and delivery IDs to the server. When the reply has errcode
 * "0", it flags every record with that delivery ID as received and refreshes the adapter so the
 * button gets its new background.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.beans.SapDeliveryBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @invoke 发货信息
 */
public class SapDeliveryActivity extends ActivityBase{

	/**
	 * init replaces this with the list from the intent; the row-click listener and confirmReceive
	 * read the field, so all of them work on that one list.
	 */
	private List<SapDeliveryBean> sapdeliverylist=new ArrayList<SapDeliveryBean>();
	private ListView list;
	private MyBaseAdapter<SapDeliveryBean> adapter;
	private String orderId;//订单ID
	/**
	 * 跳转本界面的方法
	 */
	public static void actionStart(Context context,String orderId,List<SapDeliveryBean> sapdelivery){
		Intent intent=new Intent(context,SapDeliveryActivity.class);
		intent.putExtra("orderId", orderId);
		// The list is cast to Serializable so it can travel as an intent extra; init reads it back
		// under the same "sapdelivery" key, so the two keys must stay the same.
		intent.putExtra("sapdelivery", (Serializable)sapdelivery);
		context.startActivity(intent);
	}
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_delivery);
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_delivery, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("海康发货信息");
		init();
	}

	private void init(){
		list=(ListView)findViewById(R.id.delivery);
		// Must be read before the adapter is built, because the adapter is handed this list;
		// orderId is only used later, when confirmReceive builds the request.
		sapdeliverylist=(List<SapDeliveryBean>)getIntent().getSerializableExtra("sapdelivery");
		orderId=getIntent().getStringExtra("orderId");
		adapter=new MyBaseAdapter<SapDeliveryBean>(SapDeliveryActivity.this, sapdeliverylist, R.layout.order_delivery_listitem) {
			@Override
			protected void convert(final ViewHoder hoder, final SapDeliveryBean bean) {
				Button bt=(Button)hoder.getView(R.id.confirm_receive);
				// The confirm button only appears when the check status is "是"; for any other
				// status it is hidden and only the status text shows.
				if (bean.getCheckStatusName().equals("是")) {
					bt.setVisibility(View.VISIBLE);
					// received is kept as the string "true" rather than a boolean; confirmReceive
					// sets it on success, which switches the row to the btn_qrsh background on the
					// next refresh.
					if(bean.getReceived().equals("true")){//已经确收货证明点击过就改成确收货按钮1
						bt.setBackgroundResource(R.drawable.btn_qrsh);
					}else{
						bt.setBackgroundResource(R.drawable.btn_qrsh2);
					}
				} else {
					bt.setVisibility(View.GONE);
				}
				hoder.setText(R.id.productname, bean.getProductName()).
				setText(R.id.num, bean.getNum()).setText(R.id.delivery_id, bean.getDeliveryId()).
				setText(R.id.checkStatusName, bean.getCheckStatusName());//判断是否需要确认收货
				hoder.setClick(R.id.confirm_receive, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// confirmReceive takes the delivery ID from the record at this row
						// position, not from the bean argument.
						confirmReceive(hoder.getmPosition(), bean);
					}
				});
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DeliveryDetailActivity.actionStart(SapDeliveryActivity.this, sapdeliverylist.get(position));
			}
		});
	}
	/**
	 * 确认收货的方法
	 * @param location 点击的是第几个
	 * @param bean 点击的发货信息
	 */
	private void confirmReceive(final int location,SapDeliveryBean bean) {
		// The progress bar and error layout come from the activity's own layout, not the row; the
		// request callbacks below toggle them.
		final ProgressBar tishiBar=(ProgressBar)findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
	 	String url = SomeUtils.getUrl(R.string.json_actions) + "confirm_delivery.json";
	 	UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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
				try{
					// Only errcode "0" updates anything; any other code just leaves the progress
					// bar hidden, and a missing key lands in the catch.
					if(json.getString("errcode").equals("0")){
						//确定收货成功之后显示成功弹出框，把需要额确收货按钮改成状态变成已收货按钮1
						for (int i = 0; i < sapdeliverylist.size(); i++) {
							// Every record that shares the clicked record's delivery ID is
							// flagged, so a delivery spread over several product rows changes all
							// of them; e.g. if rows 0 and 2 both carry ID D1, confirming row 0
							// sets both to "true".
							SapDeliveryBean sdb = sapdeliverylist.get(i);
							if (sdb.getDeliveryId().equals(sapdeliverylist.get(location).getDeliveryId())) {
								sdb.setReceived("true");
							}
						}
						DialogDiy dd=new DialogDiy();
						dd.showNormalDialog(SapDeliveryActivity.this, "确认收货成功", null, null, null, null);
						// Rebinding the rows makes convert pick the btn_qrsh background for the
						// records just flagged.
						adapter.notifyDataSetChanged();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
	 	// The parameters are added before the bean is queued and begin() starts the request.
	 	urlbean.addKeyValuePair("orderId", orderId);
		urlbean.addKeyValuePair("deliveryId", sapdeliverylist.get(location).getDeliveryId());
	    requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
