/*
 * Shows the products of one seckill session; the id and title passed by actionStart select and
 * label the session. init builds one adapter over the shared beans list, and loadData fetches the
 * session's items. readJson refills that list in place, and the success callback notifies the
 * adapter. myOnCreate runs init before loadData, because the success callback uses the adapter.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.SaleActivityBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleItemActivity extends ActivityBase {
	public static void actionStart(Context context,String id,String title){
		Intent intent=new Intent(context,SaleItemActivity.class);
		intent.putExtra("id",id);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}
	private List<SaleActivityBean> beans=new ArrayList<SaleActivityBean>();
	/**
	 * Created once in init and reused; reloads only refresh it through notifyDataSetChanged.
	 */
	private MyBaseAdapter<SaleActivityBean> adapter;
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sale_item_list);
		
		init();
		loadData();
	}

	/**
	 * Each call sets a fresh click listener on the error layout, so tapping it retries the fetch.
	 * A failed request shows the layout, and the next attempt hides it again.
	 */
	public void loadData(){
		LinearLayout errImgLayout = (LinearLayout) findViewById(R.id.err_img_layout);
		errImgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		final LinearLayout err_img_layout =errImgLayout;
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
		UrlRequestBean.Options options = new UrlRequestBean.Options() {

			@Override
			public void beforeRequest() {
				err_img_layout.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				err_img_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				readJson(json);
				adapter.notifyDataSetChanged();
			}
		};
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_miao)+"items.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, options);
		requestManager.addRequest(urlBean);
		
		// The session id comes from the launching intent; the session list passes its row's id
		// through actionStart.
		String id = getIntent().getStringExtra("id");
		// The id is attached after queuing but before begin() starts the queue.
		urlBean.addKeyValuePair("id", id);
		requestManager.begin();
	}

	public void init(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		ImageView closeSaleItemBtn = (ImageView) findViewById(R.id.close);

		closeSaleItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button behaves like the back key.
				onBackPressed();
			}
		});

		adapter = new MyBaseAdapter<SaleActivityBean>(
				SaleItemActivity.this, beans, R.layout.sale_list_content) {

			@Override
			public void convert(ViewHoder holder, SaleActivityBean bean) {
				// The view with id pric_old shows the old price struck through, and pric_now
				// shows the sale price.
				TextView priceOld = (TextView) holder.getView(R.id.pric_old);
				priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				priceOld.setText(bean.getOldPrice());

				TextView prico = (TextView) holder.getView(R.id.pric_now);
				prico.setText(bean.getNowPrice());
				holder.setText(R.id.sale_item_title, bean.getTitle())
					.setText(R.id.sale_item_count, "数量："+bean.getCount())
					.setImageLoader(R.id.sale_item_img,bean.getPicUrl(),null)
				;
			}
		};

		ListView mListView = (ListView) findViewById(R.id.sale_item_list_content);
		mListView.setAdapter(adapter);
	}

	/**
	 * Clears and refills beans in place, so the adapter built in init sees the new rows. With no
	 * data key the list ends up empty. A JSONException stops the loop, keeping only the items
	 * parsed so far.
	 */
	private void readJson(JSONObject json) {
		beans.clear();
		try {
			if(json.has("data")){
				JSONArray jsonArray = json.getJSONArray("data");

				String url=SomeUtils.getUrl(R.string.json_img_url);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jar = (JSONObject) jsonArray.get(i);
					SaleActivityBean bean = new SaleActivityBean();
					bean.setId(jar.getString("id"));
					bean.setTitle(jar.getString("productName"));
					bean.setCount(jar.getInt("num"));
					// Both prices get the "￥" prefix here; the session list in SaleActivity keeps
					// its raw strings.
					bean.setNowPrice("￥"+jar.getString("price"));
					bean.setOldPrice("￥"+jar.getString("productPrice"));
					bean.setPicUrl(url+(jar.has("picUrl")?jar.getString("picUrl"):""));
					beans.add(bean);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
}
