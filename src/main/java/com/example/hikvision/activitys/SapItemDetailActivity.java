/*
 * Shows every field of one order confirmation item passed in under the key "sapitemdetail".
 * myOnCreate reads the item and looks up the text views once, then onResume copies the item's
 * values into them, so the views are filled again each time the screen returns to the foreground.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.SapItemBean;
import com.example.hikvision.manager.TitleManager;

/**
 * @invoke 订单确认信息详情
 */
public class SapItemDetailActivity extends ActivityBase{

	private SapItemBean si;
	private TextView productName,num,amount,itemPreference,creditStatus,denyReason,deliveryStatus;
	/**
	 * 跳转本界面的方法
	 */
	public static void actionStart(Context context,SapItemBean si){
		Intent intent=new Intent(context,SapItemDetailActivity.class);
		// The bean goes in as a Serializable extra, and myOnCreate reads it back by the same key.
		intent.putExtra("sapitemdetail",si);
		context.startActivity(intent);
	}
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_confirm_details);
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_confirm_details, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("海康订单确认信息");
		// Must be set here, because onResume, which runs after myOnCreate, reads si directly.
		si=(SapItemBean)getIntent().getSerializableExtra("sapitemdetail");
		productName=(TextView)findViewById(R.id.productName);
		num=(TextView)findViewById(R.id.num);
		amount=(TextView)findViewById(R.id.amount);
		itemPreference=(TextView)findViewById(R.id.itemPreference);
		creditStatus=(TextView)findViewById(R.id.creditStatus);
		denyReason=(TextView)findViewById(R.id.denyReason);
		deliveryStatus=(TextView)findViewById(R.id.deliveryStatus);
	}
	@Override
	protected void onResume() {
		super.onResume();
		productName.setText(si.getProductName());
		num.setText(si.getNum());
		amount.setText(si.getAmount());
		itemPreference.setText(si.getItemPreference());
		creditStatus.setText(si.getCreditStatus());
		denyReason.setText(si.getDenyReason());
		deliveryStatus.setText(si.getDeliveryStatus());
	}
}
