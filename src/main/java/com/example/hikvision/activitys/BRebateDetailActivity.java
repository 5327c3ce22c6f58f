/*
 * Shows a rebate summary from the "rebate" intent extra and a paged list of its detail lines from
 * detailAf.json, 10 per page. Pull-to-refresh calls onRefresh and pull-to-load calls onLoad; both
 * run through loadData. loadData keeps pageindex and islast, sends the request and appends the
 * parsed rows to the list behind the adapter. The summary text views are set in onResume.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.RebateBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.UrlRequestBean.Options;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.TitleManager.NavType;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BRebateDetailActivity extends ActivityBase implements
		SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set when the server's page index equals its total page count; pull-to-load then stays off
	 * until a refresh resets it.
	 */
	private boolean islast;
	/**
	 * One-based number of the next page to request. Both the first load and a refresh send 1.
	 */
	private int pageindex;
	private RebateBean rb;
	private ListView list;
	private TextView tv_sid, tv_sapid, tv_time, tv_price;
	private List<RebateBean> brebatedetails = new ArrayList<RebateBean>();
	private MyBaseAdapter<RebateBean> adapter;
	/**
	 * Type codes passed to loadData: REFRESH restarts at page 1 and clears the rows, LOAD fetches
	 * the next page.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.brebate_detail);
		init();
	}
	private void init() {
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item=inflater.inflate(R.layout.brebate_detail, null);
		TitleManager titlemanager=new TitleManager(this, NavType.productDetail, null, null);
		titlemanager.setText("我的返利");
		rb=(RebateBean)getIntent().getSerializableExtra("rebate");
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		list=(ListView)findViewById(R.id.list);
		tv_sid=(TextView)findViewById(R.id.sid);
		tv_sapid=(TextView)findViewById(R.id.sap_id);
		tv_time=(TextView)findViewById(R.id.time);
		tv_price=(TextView)findViewById(R.id.price);

		// The adapter holds the same list that loadData fills, so each change only needs
		// notifyDataSetChanged.
		adapter=new MyBaseAdapter<RebateBean>(
				BRebateDetailActivity.this, brebatedetails,
				R.layout.brebate_detail_item) {
			@Override
			protected void convert(ViewHoder hoder, RebateBean bean) {
				hoder.setText(R.id.product_id, bean.getProductSid())
				.setText(R.id.product_name, bean.getProductName())
				.setText(R.id.price, bean.getAmount())
				.setText(R.id.order_sid, bean.getOrderSid());

			}
		};
		list.setAdapter(adapter);
		islast = false;
		pageindex = 1;
		brebatedetails.clear();
		// The first load uses LOAD, but because pageindex is 1 the response handler still clears
		// the list first.
		loadData(LOAD);
	}
	@Override
	protected void onResume() {
		super.onResume();
		tv_sid.setText(rb.getSid());
		tv_sapid.setText(rb.getSapId());
		tv_time.setText(rb.getGmtCreate());
		tv_price.setText(rb.getPrice());	
	}
	
	private void loadData(final int type) {
		// The reset must happen before the parameters below read pageindex.
		if(type==REFRESH){
			islast=false;
			pageindex=1;
			swipeRefreshLayout.setEnabled(true);
		}
		final ProgressBar tishiBar=(ProgressBar)findViewById(R.id.loding_progress);
		final LinearLayout errMsg=(LinearLayout)findViewById(R.id.err_img_layout);
		// Tapping the error area retries with LOAD, which requests the same pageindex again.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);

			}
		});
		UrlRequestManager requestManager=UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_rebate) + "detailAf.json";
		UrlRequestBean urlbean=new UrlRequestBean(BRebateDetailActivity.this, url,new Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}
			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setLoading(false);
				swipeRefreshLayout.setRefreshing(false);
			}
			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				try {
					// When totalRecord is 0 the list and paging state stay unchanged, and finally
					// still stops the spinners.
					if(json.getJSONObject("pageData").getInt("totalRecord")>0){
						// Clearing on refresh or on page 1 keeps a reload from duplicating rows.
						if(type==REFRESH||pageindex==1){
							swipeRefreshLayout.setPull2load(true);
							brebatedetails.clear();
						}else if(type==LOAD){

						}
						JSONArray ja=json.getJSONObject("pageData").getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo=(JSONObject) ja.get(i);
							RebateBean rb=new RebateBean();
							rb.setAmount(jo.getString("amount"));
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
							// gmtCreate is parsed as epoch milliseconds and formatted in the
							// device time zone.
							rb.setGmtCreate(sdf.format(new Date(Long.parseLong(jo.getString("gmtCreate")))));
							rb.setId(jo.getString("id"));
							rb.setNum(jo.getString("num"));
							rb.setOrderSid(jo.getString("orderSid"));
							rb.setProductName(jo.getString("productName"));
							rb.setProductSid(jo.getString("productSid"));
							rb.setRebateId(jo.getString("rebateId"));
							brebatedetails.add(rb);
						}
						// Page numbers are compared as strings. For example, pageIndex "3" of
						// totalPage "3" marks the last page, and "2" of "3" sets pageindex to 3.
						if(json.getJSONObject("pageData").getString("pageIndex").equals(json.getJSONObject("pageData").getString("totalPage"))){
							islast=true;
						}else{
							pageindex=json.getJSONObject("pageData").getInt("pageIndex")+1;
						}
						if(islast){
							swipeRefreshLayout.setPull2load(false);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errMsg.setVisibility(View.VISIBLE);
				} finally {
					swipeRefreshLayout.setLoading(false);
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		// p is the page number and n is the page size of 10.
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		urlbean.addKeyValuePair("n", "10");
		// This reads the activity's rebate field; the rb declared inside the parsing loop shadows
		// it only there.
		urlbean.addKeyValuePair("rebateId", rb.getRebateId());
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onLoad() {
			loadData(LOAD);
	}

	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

}
