/*
 * Shows the detail of one draw record passed in by the caller. actionStart packs a MyDrawBean into
 * the intent, init reads it back, and onResume writes its fields into the text views.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.MyDrawBean;
import com.example.hikvision.manager.TitleManager;

public class DrawDetailActivity extends ActivityBase {
	private TextView tv_name, tv_price, tv_lottery_id, tv_sap_id,tv_time;

	private MyDrawBean db;


	/**
	 * Starting through this helper puts the record under the "draw" key, which init reads back
	 * with getSerializableExtra.
	 */
	public static void actionStart(Context context, MyDrawBean draw) {
		Intent intent = new Intent(context, DrawDetailActivity.class);
		intent.putExtra("draw", draw);
		context.startActivity(intent);
	}
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.draw_detail);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.draw_detail, null);

		new TitleManager(this, TitleManager.NavType.productDetail, null, null).setText("我的返利");
		init();

	}
	private void init() {
		db = (MyDrawBean) getIntent().getSerializableExtra("draw");
		tv_name = (TextView) findViewById(R.id.name);
		tv_price = (TextView) findViewById(R.id.price);
		tv_lottery_id = (TextView) findViewById(R.id.lottery_id);
		tv_sap_id = (TextView) findViewById(R.id.sap_id);
		tv_time = (TextView) findViewById(R.id.time);
	}
	@Override
	protected void onResume() {
		super.onResume();
	
		// The views are refilled on every resume. The name line joins the lottery and prize titles
		// with a colon, and the price gets a yen sign in front, so an amount of 50 shows as "￥50".
		tv_name.setText(db.getLotteryTitle()+":"+db.getPrizeTitle());
		tv_lottery_id.setText(db.getLotteryId());
		tv_price.setText("￥"+ db.getAmount());
		tv_sap_id.setText(db.getSapId());
		tv_time .setText(db.getCreateDateStr());
	}

}
