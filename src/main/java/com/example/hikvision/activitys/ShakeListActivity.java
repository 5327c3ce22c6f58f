/*
 * Shows a paged list of shake sales. myOnCreate builds the adapter, resets paging with initstate
 * and loads page 1. Each loadData fetches page pageindex, and readJson appends its rows and either
 * advances pageindex or sets islast. The pull-up load (onLoad) then fetches the next page until
 * the last one disables the refresh layout. The title-bar refresh and the toRefresh flag, set when
 * a request is diverted to login, restart from page 1. Tapping a row's image or info opens
 * TestSensorActivity with that sale's id.
 */
package com.example.hikvision.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.TimerUtil;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摇一摇
 */
public class ShakeListActivity extends ActivityBase implements SwipeRefreshLayout.OnLoadListener,
		TitleManager.RefreshBtnEvent {

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set once the server's pageIndex equals totalPage; after that loading is disabled.
	 */
	private boolean islast;
	/**
	 * Next page number to request; initstate resets it to 1 and readJson advances it.
	 */
	private int pageindex;
	private List<MyBean> mData = new ArrayList<MyBean>();
	private MyBaseAdapter<MyBean> adapter;
	/**
	 * Public and static, so the flag outlives this instance; onResume consumes it by resetting and
	 * reloading from page 1.
	 */
	public static boolean toRefresh;

	@Override
	public void refreshData() {
		initstate();
		loadData();
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shake_all);
		new TitleManager(ShakeListActivity.this, TitleManager.NavType.promote, null, null)
		.setText("摇一摇");
		init();
		initstate();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (toRefresh) {
			toRefresh = false;
			initstate();
			loadData();
		}

	}

	private void init() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		ListView shakeList = (ListView) findViewById(R.id.shake_list);
		adapter = new MyBaseAdapter<MyBean>(this, mData, R.layout.shake_list_countent) {

			@Override
			public void convert(ViewHoder holder, final MyBean bean) {
				View.OnClickListener next = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TestSensorActivity.actionStart(ShakeListActivity.this, bean.getSaleId());
					}
				};
				// sale_time shows the seconds left until the sale ends, formatted by
				// TimerUtil.fmt; the value is fixed at parse time.
				holder.setText(R.id.sale_time, TimerUtil.fmt(bean.getLastSecond()))
						.setText(R.id.sale_title, bean.getTitle())
						.setText(R.id.time, bean.getBeganTime())
						.setClick(R.id.sale_item_img, next)
						.setClick(R.id.sale_info, next)
						.setImageLoader(R.id.sale_item_img, bean.getImgUrls(), null);
				
					// Every row gets the same "ing" badge; saleStatus is not consulted here.
					holder.setImageBackground(R.id.imageView, R.drawable.ing);

			}
		};
		shakeList.setAdapter(adapter);
	}

	@Override
	public void onLoad() {
		loadData();
	}

	/**
	 * Must run before loadData for a fresh list: it drops the old rows, returns to page 1 and
	 * re-enables loading.
	 */
	public void initstate() {
		mData.clear();
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	public void loadData() {
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.a3a3);
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_shake) + "list.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				errMsg.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setLoading(false);
			}

			@Override
			public void beforeGOlogin() {
				toRefresh = true;
				tishiBar.setVisibility(View.GONE);
				swipeRefreshLayout.setLoading(false);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				readJson(json);
				adapter.onDataChange(mData);
				swipeRefreshLayout.setLoading(false);
				// Stops further pull-up loads once the last page has arrived.
				if (islast)
					swipeRefreshLayout.setEnabled(false);
			}
		});
		requestManager.addRequest(urlBean);
		// The page number goes to the server as "p".
		urlBean.addKeyValuePair("p", String.valueOf(pageindex));
		requestManager.begin();
	}

	private void readJson(JSONObject json) {
		try {
			JSONObject pageData = json.getJSONObject("pageData");
			// Example: pageIndex 2 of totalPage 3 sets pageindex to 3; pageIndex 3 of 3 sets
			// islast and leaves pageindex alone.
			if (pageData.getInt("pageIndex") == pageData.getInt("totalPage")) {
				islast = true;
			} else {
				pageindex = pageData.getInt("pageIndex") + 1;
			}
			// A page without "data" adds no rows but still updates the paging state.
			if (pageData.has("data")) {
				JSONArray json1 = pageData.getJSONArray("data");
				String url = SomeUtils.getUrl(R.string.json_img_url);
				for (int i = 0; i < json1.length(); i++) {
					JSONObject json2 = (JSONObject) json1.get(i);
					MyBean bean = new MyBean();
					// The image URL is the configured base plus picUrl, or the bare base when
					// picUrl is missing.
					bean.setImgUrls(url
							+ (json2.has("picUrl") ? json2.getString("picUrl") : ""));
					bean.setTitle(json2.getString("title"));
					bean.setBeganTime(json2.getString("dateStartStr"));
					bean.setLastTime(json2.getString("dateEndStr"));
					bean.setBeganSecond(json2.getLong("restSecondsStart"));
					bean.setLastSecond(json2.getLong("restSecondsEnd"));
					bean.setSaleId(json2.getString("id"));
					bean.setSaleStatus(json2.getString("status"));
					mData.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One sale row as parsed by readJson and bound by the adapter.
	 */
	private class MyBean implements Bean {
		private String title;
		private String beganTime;
		private String lastTime;
		private long lastSecond;
		private long beganSecond;
		private String saleId;
		private String imgUrls;
		private String saleStatus;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setBeganTime(String beganTime) {
			this.beganTime = beganTime;
		}

		public String getBeganTime() {
			return beganTime;
		}

		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

		public String getLastTime() {
			return lastTime;
		}

		public void setLastSecond(long lastSecond) {
			this.lastSecond = lastSecond;
		}

		public long getLastSecond() {
			return lastSecond;
		}

		public void setBeganSecond(long beganSecond) {
			this.beganSecond = beganSecond;
		}

		public long getBeganSecond() {
			return beganSecond;
		}

		public void setSaleId(String saleId) {
			this.saleId = saleId;
		}

		public String getSaleId() {
			return saleId;
		}

		public void setImgUrls(String imgUrls) {
			this.imgUrls = imgUrls;
		}

		public String getImgUrls() {
			return imgUrls;
		}

		public void setSaleStatus(String saleStatus) {
			this.saleStatus = saleStatus;
		}

		public String getSaleStatus() {
			return saleStatus;
		}
	}

}
