/*
 * Return and exchange request screen that reads the order, its detail list and a type string from
 * the Intent built by actionStart. It puts them in one Bundle shared as arguments by two fragments
 * and switches R.id.content between them with the return and swap tabs. Swap1Fragment is shown
 * first, and onResume shows the order's sid and status each time the screen returns.
 */
package com.example.hikvision.activitys;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.fragment.Swap1Fragment;
import com.example.hikvision.fragment.Swap2Fragment;
import com.example.hikvision.manager.TitleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 退换货申请
 * 
 * 
 */
public class SwapOrderActivity extends ActivityBase implements View.OnClickListener {

	private TextView tv_sid, tv_status, tv_return, tv_swap;
	private List<OrderDetailBean> orderdetaillist = new ArrayList<OrderDetailBean>();
	/**
	 * Both fragments are created once in init and reused on every tab switch rather than rebuilt.
	 */
	private Swap2Fragment swap2;
	private Swap1Fragment swap1;
	private OrderBean order;
	/**
	 * The same Bundle instance is the arguments of both fragments.
	 */
	private Bundle bundle;
	private String type;// 订单类型

	public static void actionStart(Context context, OrderBean order,
			List<OrderDetailBean> orderdetaillist, String type) {
		Intent intent = new Intent(context, SwapOrderActivity.class);
		intent.putExtra("order", order);
		// The cast needs the runtime list to implement Serializable, as ArrayList does.
		intent.putExtra("orderdetaillist", (Serializable) orderdetaillist);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_swap);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_swap, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("退换货申请");

		// init must run before the transaction, because swap1 is created there.
		init();

		FragmentTransaction transaction1 = getFragmentManager()
				.beginTransaction();
		transaction1.replace(R.id.content, swap1);
		transaction1.commit();
	}

	private void init() {
		swap1 = new Swap1Fragment();
		swap2 = new Swap2Fragment();

		tv_sid = (TextView) findViewById(R.id.sid);
		tv_status = (TextView) findViewById(R.id.status);
		tv_return = (TextView) findViewById(R.id.order_return);
		tv_swap = (TextView) findViewById(R.id.swap);
		tv_return.setOnClickListener(this);
		tv_swap.setOnClickListener(this);

		orderdetaillist = (List<OrderDetailBean>) getIntent()
				.getSerializableExtra("orderdetaillist");
		type = getIntent().getStringExtra("type");
		order = (OrderBean) getIntent().getSerializableExtra("order");

		bundle = new Bundle();
		bundle.putSerializable("orderdetaillist", (Serializable) orderdetaillist);
		bundle.putSerializable("order", order);
		// type is stored with putSerializable, so the fragments read it under the key "type" as a
		// Serializable.
		bundle.putSerializable("type", type);
		swap1.setArguments(bundle);
		swap2.setArguments(bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// order comes only from the "order" extra, so the Intent must carry it or this line fails.
		tv_sid.setText(order.getSid());
		tv_status.setText(order.getStatusName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.swap:// 换货
			// The selected tab is drawn in red and the other in black, and its fragment replaces
			// whatever is in R.id.content.
			tv_swap.setTextColor(Color.parseColor("#e74141"));
			tv_return.setTextColor(Color.BLACK);
			FragmentTransaction transaction1 = getFragmentManager()
					.beginTransaction();
			transaction1.replace(R.id.content, swap2);
			transaction1.commit();

			break;
		case R.id.order_return:// 退货退款
			tv_return.setTextColor(Color.parseColor("#e74141"));
			tv_swap.setTextColor(Color.BLACK);
			FragmentTransaction transaction2 = getFragmentManager()
					.beginTransaction();
			transaction2.replace(R.id.content, swap1);
			transaction2.commit();
			break;

		default:
			break;
		}
	}

}
