/*
 * Shows a paged, pull-to-refresh list of promotions fetched as JSON, where each row opens that
 * promotion's detail screen. myOnCreate builds the adapter over the shared promotionlist, resets
 * paging, and then requests the first page. Pulling up calls loadData(LOAD), while pulling down,
 * the title refresh button, the error view or refreshData call loadData(REFRESH). Each response
 * either shows the no-data view or lets readjson append rows and advance pageindex, after which
 * the adapter is updated and the swipe spinners are stopped. Once readjson sets islast,
 * pull-to-load is turned off until a refresh with records turns it back on.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.MyApplication;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends ActivityBase implements SwipeRefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TitleManager.RefreshBtnEvent {

	private ListView promotionlistview;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Page number sent with the next LOAD request; initstate sets it to 1 and readjson moves it to
	 * the server's pageIndex + 1, so after page 2 of 5 it becomes 3.
	 */
	private int pageindex;
	/**
	 * Set by readjson when the server's pageIndex equals totalPage; pageindex is then left as it
	 * was and pull-to-load is disabled after the response.
	 */
	private boolean islast;
	// ListView适配器
	private MyBaseAdapter<PromotionBean> adapter;
	/**
	 * The same list object the adapter shows; refreshes and initstate clear it, and readjson
	 * appends to it.
	 */
	private List<PromotionBean> promotionlist = new ArrayList<PromotionBean>();

	/**
	 * Type flags for loadData, compared with == against its type argument.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.promotion);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.promotion, null);

		TitleManager titleManager = new TitleManager(this,
				TitleManager.NavType.promote, null, null);
		titleManager.setText("所有促销");

		// initView must run before initstate, because initstate uses the adapter and
		// swipeRefreshLayout that initView assigns. The first request uses LOAD with the pageindex
		// of 1 that initstate just set, so it fetches page 1 without taking the REFRESH clearing
		// path.
		initView();
		initstate();
		loadData(LOAD);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initView() {
		promotionlistview = (ListView) findViewById(R.id.promotion_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);

		adapter = new MyBaseAdapter<PromotionBean>(this, promotionlist,
				R.layout.promotion_list_item) {

			@Override
			protected void convert(ViewHoder hoder, final PromotionBean bean) {
				// The image URL is the configured image base joined with the bean's relative
				// picUrl. Both the enter button and the whole row open the detail screen with the
				// promotion id and its remaining-seconds string.
				hoder.setImageLoader(R.id.promotion_pic,
						SomeUtils.getUrl(R.string.json_img_url) + bean.getPicUrl(), null)
						.setText(R.id.promotion_title, bean.getTitle())
						.setText(R.id.promotion_typename,
								"[" + bean.getTypename() + "]")
						.setClick(R.id.promotion_enter, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								PromotionDetailActivity.actionStart(PromotionActivity.this, bean.getId(), bean.getRestSeconds());
							}
						});
				hoder.getView(R.id.main).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PromotionDetailActivity.actionStart(PromotionActivity.this, bean.getId(), bean.getRestSeconds());
					}
				});
				// readjson stores restSeconds as a decimal string. A positive value is shown as a
				// countdown text through TimerUtil.fmt, and zero or less shows the ended label.
				if (Integer.parseInt(bean.getRestSeconds())>0) {
					hoder.setText(R.id.promotion_resttime,TimerUtil.fmt(Long.valueOf(bean.getRestSeconds())));
				}else {
					hoder.setText(R.id.promotion_resttime,"已结束");
                }
			}
		};
		promotionlistview.setAdapter(adapter);

		// When the screen is opened from a notification, its NOTIFICATION_ID extra goes to
		// SomeUtils.messageOnclick; the outer hasExtra check skips this when no "from" extra is
		// present.
		if (getIntent().hasExtra("from")) {
			if (getIntent().getStringExtra("from").equals("NOTIFICATION")) {
				SomeUtils.messageOnclick(getIntent().getStringExtra("NOTIFICATION_ID"));
			}
		}
	}

	/**
	 * 获取数据data
	 * 
	 * @param type
	 *            标志 REFRESH:刷新 LOAD:加载更多
	 */
	private void loadData(final int type) {
		// REFRESH asks for page 1 and resets paging only when data arrives. LOAD keeps the
		// pageindex that readjson advanced.
		if (type == REFRESH) {
			swipeRefreshLayout.setEnabled(true);
		}

		// The status views are looked up on each call and captured by the callbacks below.
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText("对不起，没有相关促销信息");
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_promotions) + "list.json";

		// Tapping the error view clears rows and paging, then requests page 1 again.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initstate();
				loadData(REFRESH);
			}
		});

		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						noDateLayout.setVisibility(View.GONE);
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						JSONObject jo;
						try {
							// pageData.totalRecord decides between the empty path and parsing;
							// readjson later reads the same pageData again.
							jo = json.getJSONObject("pageData");
							// With no records, the no-data view is shown and the method returns
							// before parsing; a refresh also empties the list.
							if (jo.getInt("totalRecord") > 0) {
								if (type == REFRESH) {
									// A refresh that returns records re-enables pull-to-load,
									// which an earlier last page may have switched off.
									swipeRefreshLayout.setPull2load(true);
									// On refresh, old rows are dropped before the new page is
									// added.
									promotionlist.clear();
									islast = false;
									pageindex = 1;
								} else if (type == LOAD) {

								}
							} else {
								// 如果没有记录，显示暂无记录
								if (type == REFRESH) {
									promotionlist.clear();
									adapter.onDataChange(promotionlist);
									islast = false;
									pageindex = 1;
								}
								// Both the loading and the refreshing indicators are stopped,
								// because this callback serves both gestures.
								swipeRefreshLayout.setLoading(false);
								swipeRefreshLayout.setRefreshing(false);
								noDateLayout.setVisibility(View.VISIBLE);
								return;
							}
							// readjson appends the page to promotionlist and updates islast or
							// pageindex before the adapter is given the list.
							readjson(json);
							adapter.onDataChange(promotionlist);

							swipeRefreshLayout.setLoading(false);
							swipeRefreshLayout.setRefreshing(false);

							if (islast) {
								swipeRefreshLayout.setPull2load(false);
							}
						} catch (JSONException e) {
							// On a JSONException the trace is printed and the remaining steps of
							// this callback do not run.
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						// The error view stays visible until tapped, and tapping it starts a full
						// refresh.
						errMsg.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
		// A REFRESH asks for page 1; a LOAD reads pageindex when the request is built.
		urlbean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
		// The request is queued on the shared manager and then started.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		loadData(LOAD);
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 *            json对象
	 */
	public void readjson(JSONObject json) {

		JSONObject jo;
		try {
			jo = json.getJSONObject("pageData");
			// If the server reports pageIndex 3 and totalPage 3, islast becomes true and pageindex
			// keeps its value. If it reports pageIndex 1 of 3, pageindex becomes 2.
			if (jo.getInt("pageIndex") == jo.getInt("totalPage")) {
				islast = true;
			} else {
				pageindex = jo.getInt("pageIndex") + 1;
			}

			JSONArray jsonArray = json.getJSONObject("pageData").getJSONArray(
					"data");
			// Each array element becomes one PromotionBean, and restSeconds is read as a long and
			// kept as a string. A missing field throws, which ends the loop, and rows already
			// added stay in the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jar = (JSONObject) jsonArray.get(i);
				PromotionBean sale = new PromotionBean();
				sale.setId(jar.getString("id"));
				sale.setTitle(jar.getString("title"));
				sale.setTypename(jar.getString("typeName"));
				sale.setRestSeconds(String.valueOf(jar.getLong("restSeconds")));
				sale.setPicUrl(jar.getString("picUrl"));
				promotionlist.add(sale);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化所有数据
	 */
	public void initstate() {
		// The list is cleared and the adapter notified so old rows vanish at once; pull-to-load is
		// not re-enabled here, only by a refresh response that has records.
		promotionlist.clear();
		adapter.onDataChange(promotionlist);
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so only isapplication runs and the default
		// back handling does not.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isapplication();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * If MyApplication.isopen() returns true the screen just finishes; otherwise ExitActivity is
	 * started first and then this screen finishes.
	 */
	private void isapplication() {
		boolean isopen = MyApplication.isopen();
		if (isopen) {
			finish();
		} else {
			Intent intent = new Intent(this, ExitActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int buttonid=v.getId();
		switch (buttonid) {
		case R.id.top_left_ibtn2:
			isapplication();
			break;
		// The top-right button and the error image both reset state before refreshing, exactly
		// like a tap on the error view.
		case R.id.top_right_ibtn1:
			initstate();
			loadData(REFRESH);
			break;
		case R.id.err_img:
			initstate();
			loadData(REFRESH);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshData() {
		// Unlike the button paths, this does not call initstate, so current rows stay visible
		// until the response clears and replaces them.
		loadData(REFRESH);
	}
}
