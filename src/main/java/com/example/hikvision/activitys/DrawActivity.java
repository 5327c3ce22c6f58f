/*
 * Shows a paged list of draws loaded from list.json and opens a detail screen for each entry
 * according to its type. Paging state lives in pageindex and islast: loadData sends p=pageindex,
 * and the reply either advances pageindex or marks the last page, which turns pull-to-load off.
 * Pull-down, the title refresh event and REFRESH mode restart at page 1 and replace the list when
 * the reply arrives, while pull-up and LOAD append to it. The top-right button and the error panel
 * call initstate before loading, so they clear the list at once. Back and the top-left button both
 * go through isapplication.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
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

public class DrawActivity extends ActivityBase implements SwipeRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener,TitleManager.RefreshBtnEvent
{

	private SwipeRefreshLayout swipe;
	private ListView list;
	
	private List<DrawBean> drawlist = new ArrayList<DrawActivity.DrawBean>();
	private MyBaseAdapter<DrawBean> adapter;
	
	/**
	 * Set when the reply's pageIndex equals totalPage, which turns pull-to-load off. Refresh and
	 * initstate reset it.
	 */
	private boolean islast;
	/**
	 * Page number sent as parameter p. It starts at its default 0, so the first load from init
	 * sends p=0. Refresh and initstate set it to 1, and each reply moves it to pageIndex+1 unless
	 * that reply is the last page.
	 */
	private int pageindex;

	/**
	 * Mode flags for loadData: REFRESH restarts from page 1 and replaces the list on reply, while
	 * LOAD appends the page fetched.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	
	/**
	 * Called through TitleManager.RefreshBtnEvent; it reloads from page 1 the same way a pull-down
	 * does.
	 */
	@Override
	public void refreshData()
	{
		loadData(REFRESH);
	}
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.draw);
		
		new TitleManager(this, TitleManager.NavType.promote, null, null).setText("抽奖");
		
		init();
	}

	private void init() {

		list = (ListView) findViewById(R.id.list);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setOnLoadListener(this);
		swipe.setOnRefreshListener(this);
		
		// Empties the list and requests page 1 in LOAD mode, so the callback appends to the
		// now-empty list instead of clearing it.
		this.findViewById(R.id.top_right_ibtn1).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				initstate();
				loadData(LOAD);
			}
			
		});
		// Leaves the screen the same way the back key does.
		this.findViewById(R.id.top_left_ibtn2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				isapplication();
			}
		});
		
		
		adapter = new MyBaseAdapter<DrawActivity.DrawBean>(this, drawlist, R.layout.draw_listitem) {

			@Override
			protected void convert(ViewHoder hoder,final DrawBean bean) {

				// restSecondsEnd holds the decimal text of a long, so Long.valueOf parses it back
				// before TimerUtil.fmt formats it.
				hoder.setText(R.id.draw_time, TimerUtil.fmt(Long.valueOf(bean.getRestSecondsEnd())))
				     .setText(R.id.draw_title, bean.getTitle())
				     .setText(R.id.start_time, bean.getDateStartStr())
				     .setText(R.id.end_time, bean.getDateEndStr())
				     .setImageLoader(R.id.draw_pic, SomeUtils.getUrl(R.string.json_img_url)+bean.getPicUrl(), null);
				
				// A new listener is set on every bind, so a recycled row always opens the item it
				// currently shows.
				hoder.getView(R.id.main).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// type picks the detail screen: "3", "2", "0" and "6" each open their own
						// activity with the item id under "id". For any other type the tap does
						// nothing.
						if (bean.getType().equals("3")) {
							Intent intent = new Intent(DrawActivity.this,DrawDetail5Activity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}else if (bean.getType().equals("2")) {
							Intent intent = new Intent(DrawActivity.this,DrawDetail4Activity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}else if (bean.getType().equals("0")) {
							Intent intent = new Intent(DrawActivity.this,DrawDetail2Activity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}else if (bean.getType().equals("6")) {
							Intent intent = new Intent(DrawActivity.this,DrawDetail1Activity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}
					}
				});
			}


		};
		
		// hasExtra is checked first, so equals never runs on a missing extra. A launch marked as
		// coming from a notification passes its NOTIFICATION_ID to SomeUtils.messageOnclick.
		if(this.getIntent().hasExtra("from")&&this.getIntent().getStringExtra("from").equals("NOTIFICATION"))
		{
			SomeUtils.messageOnclick(this.getIntent().getStringExtra("NOTIFICATION_ID"));
		}

		list.setAdapter(adapter);
		list.setItemsCanFocus(false);

		loadData(LOAD);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onLoad() {

		loadData(LOAD);
	}

	@Override
	public void onRefresh() {
						
		loadData(REFRESH);
	}

	/**
	 * Queues one list.json request for page pageindex on the shared UrlRequestManager. The mode is
	 * copied into the final local aa so the callback can tell whether to clear the list before
	 * adding the page.
	 */
	private void loadData(int type) {

		if (type == REFRESH) {

			islast = false;
			pageindex = 1;
			swipe.setEnabled(true);
		}

		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		// The error panel retries from scratch: it empties the list and reloads from page 1.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				initstate();
				loadData(LOAD);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		final int aa = type;
		
		String url = SomeUtils.getUrl(R.string.json_lottery)+"list.json";
		UrlRequestBean urlbean=new UrlRequestBean(this,url,
				new UrlRequestBean.Options()
		{

			@Override
			public void beforeRequest()
			{
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}
			@Override
			public void onError()
			{
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				// Both swipe indicators are stopped so another pull can start.
				swipe.setRefreshing(false);
				swipe.setLoading(false);
			}
			@Override
			public void beforeGOlogin()
			{
				tishiBar.setVisibility(View.GONE);
			}
			@Override
			public void onGetData(JSONObject json)
			{
				tishiBar.setVisibility(View.GONE);
				
				try
				{
					// A refresh clears the old rows only when the reply arrives, so they stay
					// visible while loading.
					if (aa == REFRESH)
					{
						swipe.setPull2load(true);
						drawlist.clear();
					}
					else if (aa == LOAD)
					{
						
					}
					// Paging is read before errcode is checked. Example: pageIndex 2 of totalPage
					// 5 sets pageindex to 3 for the next load, while pageIndex 5 of 5 sets islast
					// and leaves pageindex unchanged.
					if (json.getJSONObject("pageData").getInt("pageIndex") == json.getJSONObject("pageData").getInt("totalPage"))
					{
						islast = true;
					}
					else
					{
						pageindex = json.getJSONObject("pageData").getInt("pageIndex") + 1;
					}

					if (json.getString("errcode").equals("0"))
					{
						JSONArray ja = json.getJSONObject("pageData").getJSONArray("data");
						
						for (int i = 0; i < ja.length(); i++)
						{
							JSONObject jo = (JSONObject) ja.get(i);
							DrawBean db = new DrawBean();

							db.setDateEndStr(jo.getString("dateEndStr"));
							db.setDateStartStr(jo.getString("dateStartStr"));
							db.setId(jo.getString("id"));
							db.setIsTry(jo.getString("isTry"));
							db.setPicUrl(jo.getString("picUrl"));
							// Both countdowns are read as longs and stored as their decimal text.
							db.setRestSecondsEnd(String.valueOf(jo.getLong("restSecondsEnd")));
							db.setRestSecondsStart(String.valueOf(jo.getLong("restSecondsStart")));
							db.setStatus(jo.getString("status"));
							db.setTitle(jo.getString("title"));
							db.setType(jo.getString("type"));

							drawlist.add(db);
						}
						
						// On the last page pull-to-load is turned off until a refresh turns it
						// back on.
						if (islast)
						{
							swipe.setPull2load(false);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// The finally block still stops both indicators and redraws whatever rows were
					// added before the failure.
					errMsg.setVisibility(View.VISIBLE);
				}
				finally
				{
					swipe.setRefreshing(false);
					swipe.setLoading(false);
					adapter.notifyDataSetChanged();
				}
			}});
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Empties the list at once and resets paging to page 1 without sending a request; callers
	 * follow it with loadData(LOAD).
	 */
	public void initstate(){
		
		drawlist.clear();
		adapter.notifyDataSetChanged();
		islast = false;
		pageindex = 1;
		swipe.setEnabled(true);
	}
	
	/**
	 * Finishes this screen, first opening ExitActivity when MyApplication.isopen() returns false.
	 */
	private void isapplication()
	{
		boolean isopen = MyApplication.isopen();
		if(isopen)
		{
			this.finish();
		}
		else
		{
			Intent intent=new Intent(this,ExitActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 4 is the value of KeyEvent.KEYCODE_BACK. The back key is consumed and routed through
		// isapplication; all other keys get the default handling.
		if (keyCode == 4)
		{
			isapplication();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * One list entry from an element of pageData.data. Every field is kept as a string, including
	 * the two countdown values.
	 */
	public class DrawBean{
		private String id;
		private String dateEndStr,dateStartStr,isTry,picUrl,restSecondsEnd,restSecondsStart,status,title,type;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getDateEndStr() {
			return dateEndStr;
		}
		public void setDateEndStr(String dateEndStr) {
			this.dateEndStr = dateEndStr;
		}
		public String getDateStartStr() {
			return dateStartStr;
		}
		public void setDateStartStr(String dateStartStr) {
			this.dateStartStr = dateStartStr;
		}
		public String getIsTry() {
			return isTry;
		}
		public void setIsTry(String isTry) {
			this.isTry = isTry;
		}
		public String getPicUrl() {
			return picUrl;
		}
		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}
		public String getRestSecondsEnd() {
			return restSecondsEnd;
		}
		public void setRestSecondsEnd(String restSecondsEnd) {
			this.restSecondsEnd = restSecondsEnd;
		}
		public String getRestSecondsStart() {
			return restSecondsStart;
		}
		public void setRestSecondsStart(String restSecondsStart) {
			this.restSecondsStart = restSecondsStart;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		
		
		
	}

}
