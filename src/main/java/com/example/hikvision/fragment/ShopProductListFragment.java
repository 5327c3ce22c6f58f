/*
 * Shows a paged grid of products fetched as JSON, with sort tabs, pull-to-refresh and load-more.
 * onCreateView picks the list endpoint from the "gtype" and "btype" arguments, reuses the inflated
 * view across calls, resets paging and asks for the first page. loadData flags any earlier request
 * as cancelled and sends a new one with category, page and sort parameters; on success readJson
 * appends parsed items to mData, which the adapter renders, while pageindex and islast carry
 * paging from one call to the next. The public static fields cid, name, pidName and toRefresh are
 * read in onResume to show the category line and to reload once. For grade "2" users with gtype 2,
 * a separate request fills the inventory count label.
 */
package com.example.hikvision.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.MainActivity;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.activitys.ShoppingCartClassifyActivity;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.aftersale.utils.Redirect;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.beans.UrlRequestBean.Options;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.ui.ProductDetailForInventoryActivity;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.SwipeRefreshLayout.OnLoadListener;
import com.example.hikvision.utils.SwipeRefreshLayout.OnRefreshListener;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProductListFragment extends Fragment implements OnClickListener, OnLoadListener, OnRefreshListener {
	private View view;
	private GridView mListView;
	private MyBaseAdapter<MyBean> adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Next page to ask for: readJson sets it to the server's pageIndex plus one unless that page
	 * was the last, and initstate puts it back to 1.
	 */
	private int pageindex;
	private ImageView goTopIv;
	private List<MyBean> mData = new ArrayList<MyBean>();
	/**
	 * Becomes true once the server reports pageIndex equal to totalPage; onGetData then turns
	 * pull-to-load off.
	 */
	private boolean islast;
	/**
	 * Set when a request hands over to login (beforeGOlogin); onResume consumes it once and
	 * reloads from page 1.
	 */
	public static boolean toRefresh;
	public static String name;
	public static String pidName;
	/**
	 * Category filter, sent and shown only when mbType is 0 and cid is positive; onDestroy resets
	 * it to 0.
	 */
	public static int cid = 0;
	private TextView default_tv, sellnum_tv, price_tv, time_tv, mInventory;
	private TextView mUpdateInventoryNum;
	/**
	 * The request in flight; cleared on data, error or login handoff, and flagged as cancelled
	 * when loadData starts another.
	 */
	private UrlRequestBean nowRequesting;
	/**
	 * REFRESH asks for page 1 and resets paging and items only when data arrives; LOAD asks for
	 * pageindex and appends.
	 */
	private static int REFRESH = 0, LOAD = 1;
	private String sortField = "time";
	private String sortType = "dasc";
	private TextView seconditem, firstitem;
	private LinearLayout screen_line_v;
	/**
	 * lastClick and sameClick let judge toggle sortType on repeated clicks of the same view.
	 */
	private int lastClick = 0;
	private int sameClick = 0;
	private String userGrade;
	private String mShopurl = "";
	private String mDetailurl = "";
	/**
	 * Both stay 0 when there are no arguments, which leaves mShopurl and mDetailurl empty.
	 */
	private int mgType = 0;
	private int mbType = 0;

	/**
	 * gType<br>
	 * 0商城商品列表<br>
	 * 1首页<br>
	 * 2清单商品列表<br>
	 * bType<br>
	 * 0本品牌商品,其他为供应商商品<br>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Bundle.getInt gives 0 for a missing key. gtype 0 uses the items list whatever btype is;
		// gtype 1 and every other value choose the hik or other files by btype, e.g. gtype 2 with
		// btype 3 gives list_other.json under json_shop_home2.
		if (getArguments() != null) {
			mgType = getArguments().getInt("gtype");
			mbType = getArguments().getInt("btype");
			if (mgType == 0) {
				mShopurl = SomeUtils.getUrl(R.string.json_items) + "list.json";
				mDetailurl = SomeUtils.getUrl(R.string.json_items) + "detail.json";
			} else if (mgType == 1) {
				if (mbType == 0) {
					mShopurl = SomeUtils.getUrl(R.string.json_shop_home) + "list_hik.json";
					mDetailurl = SomeUtils.getUrl(R.string.json_shop_home) + "item_hik.json";
				} else {
					mShopurl = SomeUtils.getUrl(R.string.json_shop_home) + "list_other.json";
					mDetailurl = SomeUtils.getUrl(R.string.json_shop_home) + "item_other.json";
				}
			} else {
				if (mbType == 0) {
					mShopurl = SomeUtils.getUrl(R.string.json_shop_home2) + "list_hik.json";
					mDetailurl = SomeUtils.getUrl(R.string.json_shop_home2) + "item_hik.json";
				} else {
					mShopurl = SomeUtils.getUrl(R.string.json_shop_home2) + "list_other.json";
					mDetailurl = SomeUtils.getUrl(R.string.json_shop_home2) + "item_other.json";
				}
			}
		}
		// A reused view must be taken out of its old parent before it is returned, since Android
		// refuses to add a view that already has a parent.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.shop_product_fragment, null);
			initView(view);
		}
		// These run on every call, even with a reused view: paging and items are reset, the grade
		// is read again and page 1 is asked for with LOAD, since initstate has just set pageindex
		// to 1.
		initstate();
		resolveGrade();
		loadData(LOAD);
		return view;
	}

	private void resolveGrade() {
		DButil dUtil = new DButil();
		userGrade = dUtil.getValue(getActivity(), "userGrade");
		// The inventory label is shown and counted only for grade "2" with gtype 2; otherwise it
		// keeps the visibility from the layout.
		if ("2".equals(userGrade) && mgType == 2) {
			mInventory.setVisibility(View.VISIBLE);
			loadInventoryNum();
		}
	}

	public void initstate() {
		// Needs swipeRefreshLayout, so initView must have run first; the adapter sees the cleared
		// list when onGetData next calls onDataChange.
		mData.clear();
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	private void initView(View view) {
		mInventory = (TextView)view.findViewById(R.id.tv_inventory);
		mInventory.setOnClickListener(this);
		mUpdateInventoryNum = (TextView)view.findViewById(R.id.tv_update);
		default_tv = (TextView)view.findViewById(R.id.default_tv);
		// The default tab starts highlighted, matching the initial sortField "time".
		default_tv.setTextColor(Color.rgb(225, 33, 33));
		sellnum_tv = (TextView)view.findViewById(R.id.sellnum_tv);
		price_tv = (TextView)view.findViewById(R.id.price_tv);
		time_tv = (TextView)view.findViewById(R.id.time_tv);
		seconditem = (TextView)view.findViewById(R.id.seconditem);
		firstitem = (TextView)view.findViewById(R.id.firstitem);
		TextView screen_tv = (TextView)view.findViewById(R.id.screen_tv);
		// The screen tab that opens the category picker is kept only for gtype 0.
		if (mgType != 0) {
			screen_tv.setVisibility(View.GONE);
		}
		goTopIv = (ImageView)view.findViewById(R.id.gotop);
		screen_line_v = (LinearLayout)view.findViewById(R.id.screen_line);
		default_tv.setOnClickListener(this);
		sellnum_tv.setOnClickListener(this);
		price_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		screen_tv.setOnClickListener(this);
		goTopIv.setOnClickListener(this);
		mListView = (GridView)view.findViewById(R.id.listview);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		adapter = new MyBaseAdapter<MyBean>(getActivity(), mData, R.layout.product_center_item) {
			@Override
			public void convert(ViewHoder holder, MyBean bean) {
				final String id = bean.getId();
				// The item click reads the grade again at click time: grade 1 opens
				// ProductDetailsActivity (the show variant on gtype 1); grade 2 opens the
				// inventory detail on gtype 2 and ProductDetailsActivity otherwise; any other
				// grade asks the user to log in again.
				holder.setText(R.id.item_model, bean.getTitle()).setText(R.id.item_price, bean.getPrice()).setText(R.id.item_id, bean.getId()).setImageLoader(R.id.item_img, bean.getImgurl(), null).setClick(R.id.left_box, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String userGrade = DButil.getValue(getActivity(), "userGrade");
						if (userGrade.equals("1")) {
							if (mgType == 1) {
								ProductDetailsActivity.actionStartForShow(mContext, "" + id, mgType, mbType);
							} else {
								ProductDetailsActivity.actionStart(mContext, "" + id, mgType, mbType);
							}
						} else if (userGrade.equals("2")) {
							if (mgType == 2) {
								ProductDetailForInventoryActivity.actionStart(mContext, "" + id, mgType, mbType);
							} else {
								ProductDetailsActivity.actionStart(mContext, "" + id, mgType, mbType);
							}
						} else {
							DialogDiy dd = new DialogDiy();
							dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
									new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
								}
							});
						}
					}
				});
				ImageView iv = (ImageView)holder.getView(R.id.item_state);
				setBackground(iv, bean.getStatus());
			}

			// A null status hides the badge; saleTag "1" to "4" picks one of four drawables
			// through an index, and any other non-null value leaves the view visible with no new
			// image set.
			private void setBackground(ImageView iv, String status) {
				if (status == null) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
					int val = -1;
					switch (status) {
						case "1":
							val = 0;
							break;
						case "2":
							val = 1;
							break;
						case "3":
							val = 2;
							break;
						case "4":
							val = 3;
							break;
					}
					switch (val) {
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
					}
				}
			}
		};
		mListView.setAdapter(adapter);
		mListView.setVerticalScrollBarEnabled(false);
	}

	public void loadData(int type) {
		if (nowRequesting != null) {
			nowRequesting.isCanel = true;
		}
		// A refresh requests page 1 but resets paging and mData only when data arrives (see
		// onGetData). The old items and paging stay if the request fails.
		final LinearLayout noDateLayout = (LinearLayout)view.findViewById(R.id.no_date);
		final ProgressBar tishiBar = (ProgressBar)view.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout)view.findViewById(R.id.re_load);
		// Tapping the error layout retries with LOAD, so it asks again for the current pageindex.
		errMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LOAD);
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		final UrlRequestBean urlBean = new UrlRequestBean(getActivity(), mShopurl, new Options() {
			@Override
			public void beforeRequest() {
				noDateLayout.setVisibility(View.GONE);
				errMsg.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
				goTopIv.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
				nowRequesting = null;
				swipeRefreshLayout.setLoading(false);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void beforeGOlogin() {
				// Makes the next onResume reload from page 1.
				toRefresh = true;
				nowRequesting = null;
				tishiBar.setVisibility(View.GONE);
				swipeRefreshLayout.setLoading(false);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onGetData(JSONObject json) {
				// On a successful REFRESH, paging is reset and pull-to-load turned back on before
				// the new page is parsed into the emptied list.
				if (type == REFRESH) {
					swipeRefreshLayout.setPull2load(true);
					islast = false;
					pageindex = 1;
					swipeRefreshLayout.setEnabled(true);
					mData.clear();
				} else if (type == LOAD) {
				}
				nowRequesting = null;
				tishiBar.setVisibility(View.GONE);
				readJson(json);
				adapter.onDataChange(mData);
				swipeRefreshLayout.setLoading(false);
				swipeRefreshLayout.setRefreshing(false);
				// After the last page, pull-to-load stays off until a refresh succeeds.
				if (islast) {
					swipeRefreshLayout.setPull2load(false);
				}
			}
		});
		// Parameters are added after the bean is queued; begin must come last so the request goes
		// out with all of them.
		requestManager.addRequest(urlBean);
		if (mbType == 0 && cid > 0) {
			urlBean.addKeyValuePair("cid", "" + cid);
		}
		// Example: after page 2 has loaded pageindex is 3, so LOAD sends p=3 while REFRESH sends
		// p=1.
		urlBean.addKeyValuePair("p", String.valueOf(type == REFRESH ? 1 : pageindex));
		urlBean.addKeyValuePair("sortField", "" + sortField);
		urlBean.addKeyValuePair("sortType", "" + sortType);
		nowRequesting = urlBean;
		requestManager.begin();
	}

	protected void readJson(JSONObject json) {
		try {
			// errcode "8001" shows a dialog and adds no items; confirming returns MainActivity to
			// home or finishes a SupportFragmentActivity, and paging is left unchanged.
			if (json.getString("errcode").equals("8001")) {
				DialogDiy dd = new DialogDiy();
				dd.showNormalDialog(getActivity(), "该店铺尚未建立,无数据!", null, "确定", new MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new MyDialogOnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof MainActivity) {
							((MainActivity)getActivity()).switchToHome();
						} else if (getActivity() instanceof SupportFragmentActivity) {
							getActivity().finish();
						}
					}
				});
			} else {
				JSONObject jo = json.getJSONObject("pageData");
				// Example: pageIndex 2 of totalPage 5 sets pageindex to 3; pageIndex 5 of 5 sets
				// islast and leaves pageindex as it was.
				if (jo.getInt("pageIndex") == jo.getInt("totalPage")) {
					islast = true;
				} else {
					pageindex = jo.getInt("pageIndex") + 1;
				}
				if (jo.has("data")) {
					JSONArray jsonArray = jo.getJSONArray("data");
					String url = SomeUtils.getUrl(R.string.json_img_url);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jar = (JSONObject)jsonArray.get(i);
						MyBean bean = new MyBean();
						bean.setId(jar.getString("id"));
						bean.setTitle(jar.getString("title"));
						bean.setPrice("¥  " + jar.getString("price"));
						// Without picUrl, the image URL is the base image URL alone.
						bean.setImgurl(url + (jar.has("picUrl") ? jar.getString("picUrl") : ""));
						if (jar.has("saleTag")) {
							String saleTag = jar.getString("saleTag");
							bean.setStatus(saleTag);
						}
						mData.add(bean);
					}
					// The go-top button stays hidden only for a single first page that is also the
					// last and holds fewer than 5 items.
					if (!islast || pageindex != 1 || jsonArray.length() >= 5) {
						goTopIv.setVisibility(View.VISIBLE);
					}
				} else if (jo.getString("totalRecord").equals("0")) {
					view.findViewById(R.id.no_date).setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			// On a parse failure the retry layout is shown; items added before the failing element
			// stay in mData.
			e.printStackTrace();
			view.findViewById(R.id.re_load).setVisibility(View.VISIBLE);
		}

	}

	private void loadInventoryNum() {
		String url = SomeUtils.getUrl(R.string.json_inventory) + "total.json";
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url, new Options() {

			@Override
			public void beforeRequest() {
			}

			@Override
			public void onError() {
				// On failure the update hint replaces the count label.
				mUpdateInventoryNum.setVisibility(View.VISIBLE);
				mInventory.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				mUpdateInventoryNum.setVisibility(View.GONE);
				mInventory.setVisibility(View.VISIBLE);
				readJsonNum(json);
			}
		});
		requestManager.addRequest(urlBean);
		requestManager.begin();
	}

	private void readJsonNum(JSONObject json) {
		try {
			int buyCar = json.getInt("cartNum");
			// The count is capped for display: 120 shows as 99+, 7 shows as the number itself.
			if (buyCar > 99) {
				mInventory.setText("清单(99+)");
			} else {
				mInventory.setText("清单（" + String.valueOf(buyCar) + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearColor() {
		// Every tab goes grey; each caller then highlights the chosen one.
		default_tv.setTextColor(Color.rgb(91, 91, 91));
		sellnum_tv.setTextColor(Color.rgb(91, 91, 91));
		price_tv.setTextColor(Color.rgb(91, 91, 91));
		time_tv.setTextColor(Color.rgb(91, 91, 91));
	}

	/**
	 * One grid item: the price already carries the currency prefix, and imgurl is the full image
	 * URL.
	 */
	private class MyBean implements Bean {
		private String title;
		private String price;
		private String imgurl;
		private String id;
		private String status;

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

	/**
	 * Trace: a first click on the price tab sets sortType to ""; a second click makes sameClick 1,
	 * giving "asc"; a third makes it 2, giving "" again. Clicking another view resets the count,
	 * and since every click passes through here, gotop, screen and inventory clicks reset it too.
	 */
	private void judge(int viewId) {
		Boolean isSecond = lastClick == viewId;
		if (isSecond) {
			sameClick++;
			if (sameClick % 2 == 0) {
				sortType = "";
			} else {
				sortType = "asc";
			}
		} else {
			sameClick = 0;
			lastClick = viewId;
			sortType = "";
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		judge(viewId);
		switch (viewId) {
			case R.id.gotop:
				try {
					// Scrolls the grid back to its first item.
					mListView.setSelection(0);
				} catch (NullPointerException e) {
					e.printStackTrace();
					LogContent.printErrLog(e, this);
				}
				break;
			case R.id.default_tv:
				clearColor();
				default_tv.setTextColor(Color.rgb(225, 33, 33));
				sortField = "time";
				// Each sort tab resets paging and loads page 1 with the new sortField and the
				// sortType judge chose; the default and time tabs both sort by "time".
				initstate();
				loadData(LOAD);
				break;
			case R.id.sellnum_tv:
				clearColor();
				sellnum_tv.setTextColor(Color.rgb(225, 33, 33));
				sortField = "sale";
				initstate();
				loadData(LOAD);
				break;
			case R.id.price_tv:
				clearColor();
				price_tv.setTextColor(Color.rgb(225, 33, 33));
				sortField = "price";
				initstate();
				loadData(LOAD);
				break;
			case R.id.time_tv:
				clearColor();
				time_tv.setTextColor(Color.rgb(225, 33, 33));
				sortField = "time";
				initstate();
				loadData(LOAD);
				break;
			case R.id.screen_tv:
				Intent intent = new Intent();
				// Tells the category screen which screen opened it.
				intent.putExtra("fromName", "ShopProductListFragment");
				intent.setClass(getActivity(), ShoppingCartClassifyActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_inventory:
				Redirect.startInventoryList(getActivity());
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter line shows the parent and child category names kept in the static fields.
		if (mbType == 0 && cid > 0) {
			firstitem.setText(pidName);
			seconditem.setText(name);
			screen_line_v.setVisibility(View.VISIBLE);
		} else {
			screen_line_v.setVisibility(View.GONE);
		}
		if (toRefresh) {
			// Cleared before reloading so the reload happens only once per handoff.
			toRefresh = false;
			initstate();
			loadData(LOAD);
		}
	}

	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

	@Override
	public void onLoad() {
		// Loading more shows the go-top button and asks for the next pageindex.
		view.findViewById(R.id.gotop).setVisibility(View.VISIBLE);
		loadData(LOAD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets a new instance start without a category filter.
		cid = 0;
	}

}
