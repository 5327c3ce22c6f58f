/*
 * Shows one promotion's header, with its title, type, countdown, rule titles and picture, above a
 * paged list of its products that each carry a check mark. onResume clears the product list and
 * paging, and loadData then sends two independent requests: detail.json for the header and
 * list_item.json for product pages. Pulling up loads the next product page, using the pageindex
 * that readproductjson advanced. A countdown started from the detail response repeats the
 * reset-and-load when it finishes, and it is stopped in onPause and when the search button opens
 * PromotionSearchActivity with the id, the joined rules and the ended flag.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.PromotionDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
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

public class PromotionDetailActivity extends ActivityBase implements
		View.OnClickListener {

	private ListView promotionDetaillistview;
	private MyBaseAdapter<PromotionDetailBean> adapter;
	/**
	 * Page number sent with the next product request; initstate sets it to 1 and readproductjson
	 * advances it.
	 */
	private int pageindex;
	private String promotionID;
	private TextView tv_title, tv_resttime, tv_rule, tv_num;
	/**
	 * Rule titles joined with commas by the detail response; it stays empty until that response
	 * arrives and is passed to the search screen.
	 */
	private String promotionrule = "";
	/**
	 * Taken from the launch intent, not from the detail response; the exact string "0" hides every
	 * row's check mark.
	 */
	private String restseconds;
	/**
	 * Handle to the running countdown, kept so it can be stopped before a new one starts, on
	 * pause, and when opening search.
	 */
	private TimerUtil.MyRunnable runnable;
	/**
	 * Set when a product page is the last one; it then disables the whole swipe layout until
	 * initstate runs.
	 */
	private boolean islast = false;
	/**
	 * Rows shown by the adapter; each bean carries its own checked flag.
	 */
	private List<PromotionDetailBean> promotionDetaillist = new ArrayList<PromotionDetailBean>();
	private List<PromotionDetailBean> checkProduct = new ArrayList<PromotionDetailBean>();
	private SwipeRefreshLayout swipe;
	/**
	 * Set to true when the detail response reports zero restSeconds and passed to the search
	 * screen; the code here only ever sets it to true.
	 */
	private boolean isfinish=false;

	/**
	 * The remaining seconds travel as a string, and row binding compares that string with "0".
	 */
	public static void actionStart(Context context, String promotionID, String restseconds) {
		Intent intent = new Intent(context, PromotionDetailActivity.class);
		intent.putExtra("promotionID", promotionID);
		intent.putExtra("restseconds", restseconds);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.promotion_detail);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.promotion_detail, null);

		TitleManager titleManager = new TitleManager(this,
				TitleManager.NavType.productDetail, null, null);
		titleManager.setText("促销详情");

		// init only wires views and the adapter; data is loaded in onResume, so each return to
		// this screen starts again from page 1.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list must be cleared and pageindex reset to 1 before loadData, or the new first page
		// would be appended after the old rows.
		initstate();
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the countdown keeps its onFinished reload from firing while paused; onResume
		// starts a fresh one through the detail request.
		if (runnable!=null) {
			runnable.stop();
		}
	}

	protected void init() {
		promotionID = getIntent().getStringExtra("promotionID");
		restseconds = getIntent().getStringExtra("restseconds");
		promotionDetaillistview = (ListView) findViewById(R.id.promotion_detail_list);
		tv_title = (TextView) findViewById(R.id.promotion_detail_title);
		tv_resttime = (TextView) findViewById(R.id.promotion_detail_resttime);
		tv_rule = (TextView) findViewById(R.id.promotion_detail_rule);
		tv_num=(TextView) findViewById(R.id.num);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		// Only pull-up loading is used here; pull-to-refresh is turned off.
		swipe.setPull2refresh(false);
		swipe.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				loadPromotionProduct();			
			}
		});
		
		findViewById(R.id.promotion_detail_search).setOnClickListener(this);
		
		adapter = new MyBaseAdapter<PromotionDetailBean>(this,
				promotionDetaillist, R.layout.promotion_detail_list_item) {

			@Override
			protected void convert(ViewHoder hoder, final PromotionDetailBean bean) {
				// The check view is made visible first because row views can be reused, and a view
				// hidden for an ended promotion would otherwise stay hidden.
				hoder.getView(R.id.promotion_detail_check).setVisibility(View.VISIBLE);
				hoder.setImageLoader(R.id.promotion_detail_picture,
							SomeUtils.getUrl(R.string.json_img_url) + bean.getPicUrl(), null)
						.setText(R.id.promotion_detail_name, bean.getName())
						.setText(R.id.promotion_detail_price,
								  "￥" + bean.getPrice());
				final ImageView iv = (ImageView) hoder
						.getView(R.id.promotion_detail_check);
				if (restseconds.equals("0")) {
					hoder.getView(R.id.promotion_detail_check).setVisibility(View.GONE);
				}
				if (bean.ischeck()) {
					iv.setImageResource(R.drawable.promotion_detail_check);
				} else {
					iv.setImageResource(R.drawable.promotion_detail_uncheck);
				}

				// A tap flips the bean's flag and the image directly without notifying the
				// adapter; later bindings read the flag to pick the image.
				hoder.getView(R.id.check).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!bean.ischeck()) {
							iv.setImageResource(R.drawable.promotion_detail_check);
							bean.setIscheck(true);
						} else {
							iv.setImageResource(R.drawable.promotion_detail_uncheck);
							bean.setIscheck(false);
						}

					}
				});
			}
		};
		promotionDetaillistview.setAdapter(adapter);
	}

	/**
	 * 获取数据data
	 * 
	 */
	public void loadData() {	
		// Both requests are queued back to back, and each callback updates only its own views.
		loadPromotionDetail();
		loadPromotionProduct();
	}

	private void loadPromotionDetail() {
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
	    String url = SomeUtils.getUrl(R.string.json_promotions) + "detail.json";

		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
					}

					@Override
					public void onGetData(JSONObject json) {
						JSONObject jo;
						JSONArray ja;
						try {
							// The promotion object and the rules array both sit under data.data in
							// the detail response.
							jo = json.getJSONObject("data")
									.getJSONObject("data")
									.getJSONObject("promotion");
							ja = json.getJSONObject("data")
									.getJSONObject("data").getJSONArray("rules");
							// The type name is added in red brackets after the title and rendered
							// through Html.fromHtml.
							String str = jo.getString("title")
									+ "<font color='red'>"
									+ "[" + jo.getString("typeName") + "]"
									+ "</font>";
							tv_title.setText(Html.fromHtml(str));
							// restSeconds is compared as the string "0"; any other value starts a
							// countdown.
							if (jo.getString("restSeconds").equals("0")) {
								tv_resttime.setText("已结束");
								isfinish=true;
							} else {
								// The previous countdown is stopped so that repeated loads do not
								// leave two timers writing to tv_resttime.
								if (runnable!=null) {
									runnable.stop();
								}
								// When the countdown ends, the list is reset and both requests run
								// again, so the refreshed header can show the ended label.
								runnable=new TimerUtil().timeBegan(jo.getLong("restSeconds"),tv_resttime, new TimerUtil.onCompleteListener() {
									
									@Override
									public void onFinished() {
									    initstate();
										loadData();
									}
								});
								// The full remaining time is written right away in the same format
								// that the list screen uses.
								tv_resttime.setText(TimerUtil.fmt(jo
										.getLong("restSeconds")));
							}

							ImageView iv = (ImageView) findViewById(R.id.promotion_detail_iv);
							SomeUtils.setImageLoader(iv, SomeUtils.getUrl(R.string.json_img_url) + jo.getString("picUrl"));
							// Reset before rebuilding; rule titles A, B and C become "A,B,C", with
							// no comma after the last one.
							promotionrule = "";
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jar = (JSONObject) ja.get(i);
								if (i == ja.length() - 1) {
									promotionrule += jar.getString("title");
								} else {
									promotionrule += jar.getString("title")
											+ ",";
								}
							}
							tv_rule.setText(promotionrule);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError() {

					}
				});
		urlbean.addKeyValuePair("promotionId", promotionID);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	
	private void loadPromotionProduct() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);

		// Tapping the error view runs loadData without initstate, so rows already loaded stay and
		// the current pageindex is requested again along with the header.
		errMsg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadData();
		}
	});
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_promotions) + "list_item.json";

		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);	
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						readproductjson(json);
						// The adapter wraps promotionDetaillist itself, so notifying is enough
						// after readproductjson appends to it.
						adapter.notifyDataSetChanged();
						swipe.setLoading(false);
						// After the last page the whole swipe layout is disabled; initstate
						// re-enables it.
						if (islast) {
							swipe.setEnabled(false);
						}
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);	
						swipe.setLoading(false);
					}
				});
		// pageindex is read when the request is built, and readproductjson updates it when the
		// response arrives.
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		urlbean.addKeyValuePair("promotionId", promotionID);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		int buttonid = v.getId();
		switch (buttonid) {
		case R.id.promotion_detail_search:
			// The countdown is stopped when leaving for the search screen; onResume on return
			// reloads the detail and starts a new one.
			PromotionSearchActivity.actionStart(this, promotionID,promotionrule,isfinish);
			if (runnable!=null) {
				runnable.stop();
			}
			break;
		default:
			break;
		}
	}



	/**
	 * 解析促销商品json字段
	 * 
	 * @param json
	 *            促销商品json对象
	 */
	public void readproductjson(JSONObject json) {

		JSONObject jo;
		try {
			jo = json.getJSONObject("pageData");
			// Reporting page 2 of 2 sets islast and leaves pageindex unchanged, while page 1 of 2
			// moves pageindex to 2.
			if (jo.getInt("pageIndex") == jo.getInt("totalPage")) {
				islast = true;
			} else {
				pageindex = jo.getInt("pageIndex") + 1;
			}

			JSONArray jsonArray = json.getJSONObject("pageData").getJSONArray(
					"data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jar = (JSONObject) jsonArray.get(i);
				PromotionDetailBean pdb = new PromotionDetailBean();
				pdb.setId(jar.getString("id"));
				pdb.setItemId(jar.getString("itemId"));
				pdb.setName(jar.getString("name"));
				// picUrl is optional and defaults to an empty string; every other field must be
				// present, or the loop ends with the rows added so far kept.
				pdb.setPicUrl(jar.has("picUrl")?jar.getString("picUrl"):"");
				pdb.setPrice(jar.getString("price"));
				pdb.setSkuId(jar.getString("skuId"));
				// New rows always start unchecked, so check marks do not carry over across
				// reloads.
				pdb.setIscheck(false);
				promotionDetaillist.add(pdb);
			}
			// The server's total record count is shown in parentheses, for example "(12)", and is
			// not the number of rows loaded so far.
			tv_num.setText("("+jo.getString("totalRecord")+")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	// 初始化所有数据
	public void initstate() {
		// initstate clears the rows, notifies the adapter, re-enables swiping and resets paging so
		// the next product request asks for page 1.
		promotionDetaillist.clear();
		adapter.notifyDataSetChanged();
		swipe.setEnabled(true);
		islast = false;
		pageindex = 1;
	}
}
