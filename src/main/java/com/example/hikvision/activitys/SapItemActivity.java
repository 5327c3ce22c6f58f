/*
 * Lists the order confirmation items passed in through the launching intent and opens a detail
 * screen for the tapped row. actionStart stores the list under "sapitem", and init reads it back,
 * sets the row-click listener and binds each item's product name, quantity, preference and
 * delivery status through an adapter.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.hikvision.R;
import com.example.hikvision.beans.SapItemBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @invoke 订单确认信息
 */
public class SapItemActivity extends ActivityBase{

	private List<SapItemBean> sapitemlist=new ArrayList<SapItemBean>();
	private ListView list;
	/**
	 * 跳转本界面的方法
	 */
	public static void actionStart(Context context,List<SapItemBean> sapitem){
		Intent intent=new Intent(context,SapItemActivity.class);
		// The list is cast to Serializable so it fits in the intent extras; init reads it back
		// under the same key.
		intent.putExtra("sapitem", (Serializable)sapitem);
		context.startActivity(intent);
	}
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_confirm_table);
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_confirm_table, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("海康订单确认信息");
		init();
	}
	private void init(){
		// Must be read before the click listener and adapter are set up, since both use this list;
		// the clicked position indexes this same list to pick the item sent to the detail screen.
		sapitemlist=(List<SapItemBean>)getIntent().getSerializableExtra("sapitem");
		list=(ListView)findViewById(R.id.confirm);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SapItemDetailActivity.actionStart(SapItemActivity.this,sapitemlist.get(position));
			}
		});
		list.setAdapter(new MyBaseAdapter<SapItemBean>(SapItemActivity.this, sapitemlist, R.layout.order_confirm_list_item) {
			@Override
			protected void convert(ViewHoder hoder, SapItemBean bean) {
				// Each row shows only four fields; amount, credit status and deny reason appear
				// only on the detail screen.
				hoder.setText(R.id.productName, bean.getProductName()).setText(R.id.num, bean.getNum()).
				setText(R.id.itemPreference, bean.getItemPreference()).setText(R.id.deliveryStatus, bean.getDeliveryStatus());
			}
		});
		
	}
}
