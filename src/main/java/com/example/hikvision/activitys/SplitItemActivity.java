/*
 * Lets the user choose how many units of each order line to keep by editing each bean's modify
 * quantity, then hands the list back to the caller. The list arrives in the intent under
 * "orderdetaillist" and is shown through a MyBaseAdapter. Each row has minus and plus buttons and
 * a tappable count that opens showDialog. Every change is written into the same bean objects the
 * adapter holds. Submit copies those beans into orderdetaillist1 and returns it with RESULT_OK, so
 * the caller receives the edited quantities.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.TitleManager.NavType;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplitItemActivity extends ActivityBase {
	private ListView listview;
	private MyBaseAdapter<OrderDetailBean> adapter;
	private Button bt_submit;
	/**
	 * Beans from the caller; the adapter shows them, and every quantity edit is written into these
	 * same objects.
	 */
	private List<OrderDetailBean> orderdetaillist=new ArrayList<OrderDetailBean>();
	private List<OrderDetailBean> orderdetaillist1=new ArrayList<OrderDetailBean>();
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_choose);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_choose, null);
		new TitleManager(this, NavType.normal, null, null ).setText("商品清单");
		init();
	}
	private void init() {
		Intent intent=getIntent();
		orderdetaillist=(List<OrderDetailBean>) intent.getSerializableExtra("orderdetaillist");
		bt_submit=(Button) findViewById(R.id.submit);

		bt_submit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cleared first so that a second tap does not append the beans twice; the loop
				// then copies each edited bean in order.
				orderdetaillist1.clear();
				for(int i=0;i<orderdetaillist.size();i++){
					OrderDetailBean od=orderdetaillist.get(i);
					orderdetaillist1.add(od);
				}
				Intent intent1=new Intent();
				// The caller reads the list back under this key.
				intent1.putExtra("orderdetaillist1", (Serializable)orderdetaillist1);
				SplitItemActivity.this.setResult(RESULT_OK,intent1);
				SplitItemActivity.this.finish();
			}
			
		});
		listview=(ListView) this.findViewById(R.id.split_list);


		adapter = new MyBaseAdapter<OrderDetailBean>(this, orderdetaillist, R.layout.split_list_item) {

			@Override
			protected void convert(ViewHoder hoder, final OrderDetailBean bean) {
				hoder.setImageLoader(R.id.mod_img, SomeUtils.getUrl(R.string.json_img_url)+bean.getItemPicUrl(), null)
				.setText(R.id.productname, bean.getItemName())
				.setText(R.id.num, bean.getItemQuantity())
				.setText(R.id.price, "￥"+bean.getItemReceipt())
				.setText(R.id.modify_list_num, bean.getModifyQuantity());
				final TextView tv_num=(TextView) hoder.getView(R.id.modify_list_num);
				// Original quantity of the line, used as the upper bound by the plus button and by
				// the dialog.
				final int num=Integer.parseInt(bean.getItemQuantity());
				hoder.setClick(R.id.dele, new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reads the count from the row text rather than the bean; a result of -1
						// is ignored, so the count can reach 0 but not go below it, e.g. 1 becomes
						// 0, while 0 stays 0.
						int a=Integer.parseInt(tv_num.getText().toString())-1;
						if(a!=-1){
							hoder.setText(R.id.modify_list_num, String.valueOf(a));
							bean.setModifyQuantity(String.valueOf(a));
						}
					}
					
				});
				hoder.setClick(R.id.increase, new OnClickListener(){

					@Override
					public void onClick(View v) {
						int b=Integer.parseInt(tv_num.getText().toString())+1;
						// With an original quantity of 3, a shown 3 would become 4, which exceeds
						// num, so a toast is shown and nothing changes.
						if(b>num){
							Toast.makeText(SplitItemActivity.this, "不能大于原订单数量", Toast.LENGTH_SHORT).show();
						}else{
							hoder.setText(R.id.modify_list_num, String.valueOf(b));
							bean.setModifyQuantity(String.valueOf(b));
						}
					}
					
				});
				hoder.setClick(R.id.modify_list_num, new OnClickListener(){

					@Override
					public void onClick(View v) {
						showDialog(bean,bean.getModifyQuantity(),num,(TextView) hoder.getView(R.id.modify_list_num));
					}
					
				});
			}
		};
		listview.setAdapter(adapter);
	}

	/**
	 * num is the value put in the edit box, num1 the upper bound, and tv the row's count view,
	 * which is updated only when the entry is accepted.
	 */
	private void showDialog(final OrderDetailBean bean,String num,final int num1,final TextView tv) {
		AlertDialog build = new AlertDialog.Builder(this).create();
		build.show();
		build.setCancelable(false);
		final Window window = build.getWindow();// 在show后面写
		window.setContentView(R.layout.modify_num);
		// 清除该标志并设置输入法模式，以便弹出键盘
		build.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		build.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText et_num = (EditText) window.findViewById(R.id.count_item);
		et_num.setText(num);
		window.findViewById(R.id.dele_count).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = et_num.getText().toString().trim();
				if (s.isEmpty())
					return;
				int i = Integer.parseInt(s);
				// The dialog's minus stops at 1, unlike the row's minus, which allows 0; plus has
				// no limit here because the bound is checked on confirm.
				if (i > 1)
					et_num.setText(String.valueOf(i - 1));
			}
		});
		window.findViewById(R.id.add_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = et_num.getText().toString().trim();
				if (s.isEmpty())
					return;
				int i = Integer.parseInt(s);
				et_num.setText(String.valueOf(i+1));
			}
		});
		// 确认按钮
		window.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = et_num.getText().toString().trim();
				// Parsing and re-formatting drops leading zeros, e.g. "007" becomes "7"; an empty
				// box stays empty and is rejected below.
				String str = input.isEmpty() ? "" : String.valueOf(Integer.parseInt(input));
				Log.d("test", str);
				// The dialog closes before validation, so a rejected value also ends the dialog
				// and the user has to tap the count again.
				build.dismiss();
				if (str.isEmpty() || Integer.parseInt(str) < 1) {
					Toast.makeText(SplitItemActivity.this, "数量不能小于1", Toast.LENGTH_SHORT).show();
				} else {
					if(Integer.parseInt(str)>num1){
						Toast.makeText(SplitItemActivity.this, "不能大于原订单数量", Toast.LENGTH_SHORT).show();
					}else{
						bean.setModifyQuantity(str);
						tv.setText(str);
						// Redraws the list from the beans so every row matches the stored
						// quantities.
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 取消按钮
		window.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
}
