/*
 * Product list screen that shows a grid of products fetched page by page from an endpoint chosen
 * by the stored userGrade. Results can be filtered by a search keyword and by the static category
 * id cid, and sorted by a field and direction chosen from header tabs. loadData marks any
 * in-flight request as cancelled and queues a new UrlRequestBean; its callbacks switch the
 * loading, error and empty views. On success, readJson appends products to mData and either
 * advances pageindex or sets islast. Pull-down calls onRefresh (REFRESH) and pull-up calls onLoad
 * (LOAD); a sort or search change first resets paging through initstate. The public statics cid,
 * name and pidName are read here but are not set in this class.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *产品中心
 */
public class ProductActivity extends ActivityBase implements
		SwipeRefreshLayout.OnLoadListener, OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private GridView mListView;
	private MyBaseAdapter<MyBean> adapter;
	/**
	 * Shown as the second filter label when cid is positive; pidName is the first.
	 */
	public static String name;
	public static String pidName;
	private TextView default_tv;
	private TextView sellnum_tv;
	private TextView search;
	private TextView price_tv;
	private TextView time_tv;
	private TextView seconditem;
	private TextView firstitem;
	private ImageView goTopIv;
	private SwipeRefreshLayout swipeRefreshLayout;
	// 分页，当前页面，是否是最后一页
	private int pageindex;
	/**
	 * Set by readJson when the server's pageIndex equals totalPage; onGetData then turns off
	 * pull-to-load.
	 */
	private boolean islast;
	// 商品数据
	private List<MyBean> mData = new ArrayList<MyBean>();
	// 分类id，大于0时按分类筛选
	public static int cid = 0;

	// 排序
	private String sortField = "time";// 字段id
	/**
	 * This initial value is sent only until a sort tab is tapped; after that judge sets it to ""
	 * or "asc".
	 */
	private String sortType = "dasc";// 排序方式

	/**
	 * Holds 0 until the first tab tap, so the first tap on any tab is treated as a new tab.
	 */
	private int lastClick = 0;// 上一个点击的view
	/**
	 * Counts repeated taps on the same tab; its parity picks the sort direction in judge.
	 */
	private int sameClick = 0;// 相同点击的view

	// 下拉刷新加载标记
	private static int REFRESH = 0;
	/**
	 * The two loadData types: REFRESH asks for page 1 and replaces the list on success, while LOAD
	 * asks for pageindex and appends.
	 */
	private static int LOAD = 1;

	private String searchText;
	// 记录刷新状态(解决登录刷新问题)
	public static boolean toRefresh;

	private LinearLayout screen_line;

	// 当前正在进行的请求
	private UrlRequestBean nowRequesting;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_center);

		LayoutInflater layoutinfalter = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutinfalter.inflate(R.layout.product_center, null);
		// 标题
		new TitleManager(ProductActivity.this, TitleManager.NavType.normal,
				null, null).setText("搜索结果");
		// 布局
		init();
		// 从搜索页面接收到的值
		if (getIntent().hasExtra("searchText")) {
			searchText = getIntent().getStringExtra("searchText");
			search.setText(searchText);
		}
		// 初始化加载状态和数据
		initstate();
		// initstate has just set pageindex to 1 and emptied mData, so this LOAD fetches the first
		// page into an empty list.
		loadData(LOAD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cid > 0) {
			firstitem.setText(pidName);
			seconditem.setText(name);
			screen_line.setVisibility(View.VISIBLE);
		} else {
			screen_line.setVisibility(View.GONE);
		}
		// The flag is set by beforeGOlogin before the jump to login. It is cleared first, and the
		// list is then rebuilt from page 1.
		if (toRefresh) {
			toRefresh = false;
			initstate();
			loadData(LOAD);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cid is static and outlives the activity; resetting it keeps the next instance from
		// starting with this category filter.
		cid = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search screen is started for a result here. A RESULT_OK reply is read for a
		// "searchText" extra, and data and its extras are dereferenced without checks.
		switch (resultCode) {
		case RESULT_OK:
			searchText = data.getExtras().getString("searchText");
			search.setText(searchText);
			initstate();
			loadData(LOAD);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		findViewById(R.id.gotop).setVisibility(View.VISIBLE);
		loadData(LOAD);
	}

	/**
	 * Must run before loadData(LOAD) whenever the query changes; otherwise the new results would
	 * be requested from a later page and appended after the old ones.
	 */
	public void initstate() {
		mData.clear();
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	public void loadData(final int type) {

		if (nowRequesting != null) {
			// Flags the previous request as cancelled before a new one is built; each terminal
			// callback below clears nowRequesting, so a finished request is never flagged.
			nowRequesting.isCanel = true;
		}

		// 刷新时请求第1页,当前页在收到数据后才置为1
		if (type == REFRESH) {
			swipeRefreshLayout.setEnabled(true);
		}

		final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.re_load);
		// The retry listener is reattached on every call. A retry repeats the same type of load.
		errMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(type);
			}
		});

		String urlString = "";
		UrlRequestManager requestManager = UrlRequestManager.Instance;

		// 根据全局变量的值判断分销不同用户拿的接口信息
		if (DButil.getValue(this, "userGrade").equals("1")) {// 品牌商
			urlString = SomeUtils.getUrl(R.string.json_items) + "list.json";

		} else if (DButil.getValue(this, "userGrade").equals("2")) {// 集散商
			urlString = SomeUtils.getUrl(R.string.json_shop_home)
					+ "list_hik.json";

		} else {
			DialogDiy dd = new DialogDiy();
			dd.showNormalDialog(this, "账号信息异常,请重新登录", null, null,
					null, new MyDialogOnClickListener() {
						@Override
						public void onClick(View v) {
							new CanGoToLoginActivity()
									.goToLoginActivity(MyApplication
											.getTopActivity());

						}
					});
			return;
		}

		UrlRequestBean urlBean = new UrlRequestBean(this, urlString,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						// 请求数据前 loadding   显示
						noDateLayout.setVisibility(View.GONE);
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
						goTopIv.setVisibility(View.GONE);

					}

					@Override
					public void onError() {
						// 失败时
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
						// Clearing the pointer on every terminal callback leaves the next loadData
						// call nothing to cancel.
						nowRequesting = null;
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void beforeGOlogin() {
						// 跳登录之前 ,记录下来 下次徐需要刷新加载
						toRefresh = true;
						nowRequesting = null;
						tishiBar.setVisibility(View.GONE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onGetData(JSONObject json) {
						// 成功的解析数据,
						if (type == REFRESH) {
							// 刷新时
							swipeRefreshLayout.setPull2load(true);
							mData.clear();
							islast = false;
							pageindex = 1;
						} else if (type == LOAD) {
							// 加载更多时
						}
						nowRequesting = null;
						tishiBar.setVisibility(View.GONE);
						// 设置每条数据
						readJson(json);
						// 刷新适配器
						adapter.onDataChange(mData);
						// 当前没有加载和刷新
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
						// 如果是最后一页数据false，禁止上拉
						if (islast) {
							swipeRefreshLayout.setPull2load(false);
						}
					}
				});
		// The bean is queued first and its parameters are added afterwards, but all of them are in
		// place before begin() starts the request.
		requestManager.addRequest(urlBean);

		// 添加请求参数
		if (searchText != null && !searchText.equals("")) {
			urlBean.addKeyValuePair("keyword", searchText);
		}
		// 请求当前cid !=0 时
		if (cid > 0) {
			urlBean.addKeyValuePair("cid", "" + cid);
		}
		// 加载多少页
		urlBean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
		urlBean.addKeyValuePair("sortField", "" + sortField);
		urlBean.addKeyValuePair("sortType", "" + sortType);
		nowRequesting = urlBean;
		requestManager.begin();
	}

	// 初始化布局
	protected void init() {

		default_tv = (TextView) findViewById(R.id.default_tv);
		// The default tab starts highlighted, matching the initial sortField "time".
		default_tv.setTextColor(0xffe12121);

		sellnum_tv = (TextView) findViewById(R.id.sellnum_tv);

		search = (TextView) findViewById(R.id.search);

		price_tv = (TextView) findViewById(R.id.price_tv);

		time_tv = (TextView) findViewById(R.id.time_tv);

		seconditem = (TextView) findViewById(R.id.seconditem);

		firstitem = (TextView) findViewById(R.id.firstitem);

		TextView screen_tv = (TextView) findViewById(R.id.screen_tv);

		goTopIv = (ImageView) findViewById(R.id.gotop);

		screen_line = (LinearLayout) findViewById(R.id.screen_line);

		default_tv.setOnClickListener(this);
		search.setOnClickListener(this);
		sellnum_tv.setOnClickListener(this);
		price_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		screen_tv.setOnClickListener(this);
		goTopIv.setOnClickListener(this);

		mListView = (GridView) findViewById(R.id.listview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);

		// 初始化适配器
		adapter = new MyBaseAdapter<MyBean>(this, mData,
				R.layout.product_center_item) {
			@Override
			public void convert(ViewHoder holder, final MyBean bean) {
				// 跳转到产品详情页面的id
				final String id = bean.getId();
				holder.setText(R.id.item_model, bean.getTitle())
						.setText(R.id.item_price, bean.getPrice())
						.setText(R.id.item_id, bean.getId())
						.setImageLoader(R.id.item_img, bean.getImgurl(), null)
						.setClick(R.id.left_box, new OnClickListener() {
							@Override
							public void onClick(View view) {
								// The grade is read again on each tap: "1" opens the details
								// screen with mode 0 and "2" with mode 1.
								if (DButil.getValue(ProductActivity.this,
										"userGrade").equals("1")) {// 品牌商
									ProductDetailsActivity.actionStart(
											mContext, id + "", 0, 0);
								} else if (DButil.getValue(
										ProductActivity.this, "userGrade")
										.equals("2")) {// 分销商
									ProductDetailsActivity.actionStart(
											mContext, id + "", 1, 0);
								} else {
									DialogDiy dd = new DialogDiy();
									dd.showNormalDialog(
											ProductActivity.this,
											"账号信息异常,请重新登录",
											null,
											null,
											null,
											new MyDialogOnClickListener() {
												@Override
												public void onClick(View v) {
													new CanGoToLoginActivity()
															.goToLoginActivity(MyApplication
																	.getTopActivity());

												}
											});
									return;
								}

							}
						});
				// 设置角标读取状态值判断显示哪个角标
				ImageView iv = (ImageView) holder.getView(R.id.item_state);
				// A null status hides the badge; statuses "1" to "4" select product_firstsell,
				// product_newitem, product_hot and product_shock in that order.
				setBackground(iv, bean.getStatus());
			}

			private void setBackground(ImageView iv, String status) {
				if (status == null) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
					int state = 0;
					switch (status) {
					case "1":
						state = 0;
						break;
					case "2":
						state = 1;
						break;
					case "3":
						state = 2;
						break;
					case "4":
						state = 3;
						break;
					default:
						state = -1;
						break;
					}

					switch (state) {
					case 0:
						iv.setImageResource(R.drawable.product_firstsell);
						break;
					case 1:
						iv.setImageResource(R.drawable.product_newitem);
						break;
					case 2:
						iv.setImageResource(R.drawable.product_hot);
						break;
					case 3:
						iv.setImageResource(R.drawable.product_shock);
						break;
					default:
						break;
					}
				}

			}
		};
		mListView.setAdapter(adapter);
		mListView.setVerticalScrollBarEnabled(false);
	}


	/**
	 * Greys all four sort tabs so that only the tab tapped next ends up highlighted.
	 */
	private void clearColor() {
		// 点击时按钮颜色
		default_tv.setTextColor(0xff5b5b5b);
		sellnum_tv.setTextColor(0xff5b5b5b);
		price_tv.setTextColor(0xff5b5b5b);
		time_tv.setTextColor(0xff5b5b5b);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 判断升降序排序
		if (id == R.id.default_tv || id == R.id.sellnum_tv
				|| id == R.id.price_tv || id == R.id.time_tv) {
			judge(id);
		}
		switch (id) {
		case R.id.search:
			Intent intent2 = new Intent();
			intent2.putExtra("fromName", "ProductActivity");
			intent2.setClass(this, SearchActivity.class);
			String aa = ((TextView) findViewById(R.id.search)).getText()
					.toString().trim();
			// The current keyword is handed to the search screen only when it is not blank.
			if (aa.length() > 0) {
				intent2.putExtra("searchText", aa);
			}
			startActivityForResult(intent2, 0);
			break;
		case R.id.screen_tv:
			Intent intent = new Intent();
			intent.putExtra("fromName", "ProductActivity");
			intent.setClass(this, ShoppingCartClassifyActivity.class);
			// Started without a result; when this screen returns, onResume shows the filter bar if
			// cid is positive.
			startActivity(intent);
			break;
		case R.id.default_tv:
			clearColor();
			default_tv.setTextColor(0xffe12121);
			// The default tab and the time tab both sort by "time". They differ only in highlight
			// and in judge's tap counting, because their ids differ.
			sortField = "time";
			initstate();
			loadData(LOAD);
			break;
		case R.id.sellnum_tv:
			clearColor();
			sellnum_tv.setTextColor(0xffe12121);
			sortField = "sale";
			initstate();
			loadData(LOAD);
			break;
		case R.id.price_tv:
			clearColor();
			price_tv.setTextColor(0xffe12121);
			sortField = "price";
			initstate();
			loadData(LOAD);
			break;
		case R.id.time_tv:
			clearColor();
			time_tv.setTextColor(0xffe12121);
			sortField = "time";
			initstate();
			loadData(LOAD);
			break;
		case R.id.gotop:
			try {
				mListView.setSelection(0);
			} catch (NullPointerException e) {
				e.printStackTrace();
				LogContent.printErrLog(e, this);
			}
			break;
		default:
			break;
		}
	}

	/*******************************************************************************
	 * 函数名:readJson() 描述:解析商品json数据
	 * 
	 * @return void 返回类型
	 ******************************************************************************/

	protected void readJson(JSONObject json) {
		try {
			// For example, pageIndex 1 of totalPage 3 sets pageindex to 2. pageIndex 3 of 3 sets
			// islast and leaves pageindex unchanged.
			JSONObject jo = json.getJSONObject("pageData");
			if (jo.getInt("pageIndex") == jo.getInt("totalPage")) {
				islast = true;
			} else {
				pageindex = jo.getInt("pageIndex") + 1;
			}
			if (jo.has("data")) {
				JSONArray jsonArray = jo.getJSONArray("data");
				String url = SomeUtils.getUrl(R.string.json_img_url);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jar = (JSONObject) jsonArray.get(i);
					// 创建对象 到MyBean
					MyBean bean = new MyBean();
					bean.setId(jar.getString("id"));
					bean.setTitle(jar.getString("title"));
					// The price is stored already formatted for display, with a "RMB  " prefix.
					bean.setPrice("RMB  " + jar.getString("price"));
					bean.setImgurl(url
							+ (jar.has("picUrl") ? jar.getString("picUrl") : ""));
					if (jar.has("saleTag")) {
						String saleTag = jar.getString("saleTag");
						bean.setStatus(saleTag);
					}
					mData.add(bean);
				}
				// The go-top button stays hidden only when the first page is also the last one and
				// holds fewer than 5 items. For example, pageIndex 1 of 1 with 3 items hides it.
				if (!islast || pageindex != 1 || jsonArray.length() >= 5) {
					goTopIv.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty result comes back without a data array; the empty view is shown only
				// when totalRecord is "0".
				if (jo.getString("totalRecord").equals("0")) {
					findViewById(R.id.no_date).setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			// Parse errors are only logged; items added before the error stay in mData, and paging
			// keeps whatever was set before it.
			e.printStackTrace();
		}
	}

	private void judge(int id) {
		// For example, the first tap on price gives sortType "", the second gives "asc", and the
		// third gives "" again. Tapping a different tab restarts this cycle.
		Boolean isSecond = lastClick == id;
		if (isSecond) { // 已经点击过了,排序
			sameClick++;
			if (sameClick % 2 == 0) { // 按下降序排列
				sortType = "";
			} else {// 按升序排列
				sortType = "asc";
			}
		} else {
			sameClick = 0;
			lastClick = id;
			sortType = "";
		}
	}

	/**
	 * Display-ready product row filled by readJson and read by the adapter's convert. The price
	 * already carries its prefix and the image URL already carries its base.
	 */
	private class MyBean implements Bean {
		private String title;
		private String price;
		private String imgurl;
		private String status;
		private String id;

		public MyBean() {
			super();
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPrice() {
			return price;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh; mData is replaced only after the server answers successfully.
		loadData(REFRESH);

	}

}
