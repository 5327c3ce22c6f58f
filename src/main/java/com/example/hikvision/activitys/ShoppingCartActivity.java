/*
 * Shows the user's shopping carts as list rows and reloads them from the server each time the
 * screen resumes, and again when refreshData is called. loadData sends the request and toggles the
 * spinner, error and empty views. On success it passes the JSON to readJsonValue, which turns the
 * "dataHik" and "dataOther" arrays into ShoppingListBean rows in mDatas. The adapter is built once
 * from mDatas, and after each refill readJsonValue calls adapter.notifyDataSetChanged. A tap on
 * the error view reloads the list, and the empty-cart link opens ProductActivity.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.adapter.ShoppingCartListAdapter;
import com.example.hikvision.beans.ShoppingListBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartActivity extends ActivityBase implements
		TitleManager.RefreshBtnEvent {
	private ListView mListView;// 需要动态加载的listView
	/**
	 * Created once in init from mDatas and the shopping_cart_item row layout; later loads only
	 * refill mDatas and notify this adapter.
	 */
	private MyBaseAdapter<ShoppingListBean> adapter;
	/**
	 * Shown only through showEmptyMsg, and hidden again by beforeRequest at the start of each
	 * load.
	 */
	private LinearLayout emptyMsg;// 空信息提示
	/**
	 * The list the adapter was built from; readJsonValue and showEmptyMsg clear and refill this
	 * same list instead of replacing it.
	 */
	private List<ShoppingListBean> mDatas = new ArrayList<ShoppingListBean>();

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shopping_cart);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.shopping_cart, null);
		// TitleManager gets the cart navigation type; this class implements
		// TitleManager.RefreshBtnEvent, whose refreshData reloads the list.
		new TitleManager(this, TitleManager.NavType.cart, null, null).setText("购物车");

		init();
	}

	protected void init() {
		mListView = (ListView) findViewById(R.id.shopping_cart_list);
		mListView.setVerticalScrollBarEnabled(false);
		emptyMsg = (LinearLayout) findViewById(R.id.empty_msg);
		TextView goToSeleCenter = (TextView) findViewById(R.id.go_to_sale_center);
		// The link in the empty-cart message opens ProductActivity.
		goToSeleCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("test", "onclick");
				Intent intent = new Intent(ShoppingCartActivity.this,
						ProductActivity.class);
				startActivity(intent);
			}
		});
		// 设置适配器
		adapter = new ShoppingCartListAdapter(this, mDatas,
				R.layout.shopping_cart_item, 0);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * 加载购物车列表
	 */
	public void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		// The retry listener is set on every load; a tap runs the same request again.
		errMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_shop_cart) + "list.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						// Both the error and the empty messages are hidden before the request, so
						// only the spinner shows while it runs.
						errMsg.setVisibility(View.GONE);
						emptyMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
					}

					@Override
					public void beforeGOlogin() {
						// When the request turns into a login redirect, only the spinner is hidden
						// and the list is left untouched.
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						readJsonValue(json);
					}
				});
		requestManager.addRequest(urlBean);
		requestManager.begin();
	}

	/**
	 * 解析购物车列表json数据
	 * 
	 * @param json
	 */
	protected void readJsonValue(JSONObject json) {
		// The list is cleared first so a reload replaces rows instead of adding to them.
		mDatas.clear();
		// Money values get two decimals, rounding half up, so 7.2 becomes "7.20" and 3.14159
		// becomes "3.14".
		DecimalFormat df = new DecimalFormat("0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		try {
			// If both arrays are absent, the method shows the empty message and returns;
			// showEmptyMsg clears the list and notifies the adapter itself.
			if (!json.has("dataHik") && !json.has("dataOther")) {
				showEmptyMsg();
				return;
			}
			// "dataHik" is optional, but "dataOther" below is read without a has check. If it is
			// missing, that read throws into the outer catch, and the dataHik rows added so far
			// are still shown because notify runs after the catch.
			if (json.has("dataHik")) {
				JSONArray jsonArray = json.getJSONArray("dataHik");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Both thumbnails start as the bare image base URL, and a product's picUrl is
					// appended only when present. A cart with one item therefore keeps the bare
					// base for the second image.
					String img1 = SomeUtils.getUrl(R.string.json_img_url),
					img2 = SomeUtils.getUrl(R.string.json_img_url);
					// In this group each element keeps its items and totals under "cartVO", while
					// the promotion data, needAmount, nextRulePercent and cartKey sit on the
					// element itself.
					JSONObject jsonObject = jsonArray.getJSONObject(i)
							.getJSONObject("cartVO");
					// If the image lookup fails, for example because "items" is absent and the
					// length check below throws, the error is logged and the row is still built
					// with whatever image URLs were set.
					try {
						if (jsonObject.has("items")
								&& jsonObject.getJSONArray("items").length() > 0) {
							JSONObject json1 = jsonObject.getJSONArray("items")
									.getJSONObject(0).getJSONObject("product");
							if (json1.has("picUrl")) {
								img1 = img1 + json1.getString("picUrl");
							}
						}
						if (jsonObject.getJSONArray("items").length() > 1) {
							JSONObject json2 = jsonObject.getJSONArray("items")
									.getJSONObject(1).getJSONObject("product");
							if (json2.has("picUrl")) {
								img2 = img2 + json2.getString("picUrl");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogContent.printErrLog(e, this);
					}
					// This flag decides between the promotion row, which gets a sale title, hint
					// and discount, and the plain row, where those fields are empty strings.
					boolean isPromotion = jsonArray.getJSONObject(i)
							.getBoolean("promotion");
					ShoppingListBean bean;
					if (isPromotion) {
						String saleInfo = jsonArray.getJSONObject(i)
								.getJSONObject("promotion").getString("title");
						String typeName = jsonArray.getJSONObject(i)
								.getJSONObject("promotion")
								.getString("typeName");
						// The amount is formatted first and then parsed back, so the zero test
						// uses the rounded value: 0.004 becomes "0.00", which gives no hint. With
						// needAmount 20 and nextRulePercent "5", the hint shows "20.00" and "5%"
						// in red font tags.
						String needAmount = df.format(jsonArray
								.getJSONObject(i).getDouble("needAmount"));
						String nextRulePercent = jsonArray.getJSONObject(i)
								.getString("nextRulePercent");
						String subtractAmount = df.format(jsonArray
								.getJSONObject(i).getJSONObject("cartVO")
								.getDouble("subtractAmount"));
						// The last argument marks the row's group: "102" for dataHik rows and "30"
						// for dataOther rows.
						bean = new ShoppingListBean(
								"示例购物车·促销",
								saleInfo + "[" + typeName + "]",
								img1,
								img2,
								df.parse(needAmount).doubleValue() == 0.0 ? ""
										: ("您的订单还差<font color=\"#f74949\">"
												+ needAmount
												+ "</font>元，总价就能减<font color=\"#f74949\">"
												+ nextRulePercent + "%</font>"),
								jsonObject.getString("totalNumber"),
								subtractAmount, "￥"
										+ df.format(jsonObject
												.getDouble("totalActualPrice")),
								jsonArray.getJSONObject(i).getString("cartKey"),
								"102");
						bean.setIsPromotion(isPromotion);
					} else {
						bean = new ShoppingListBean(
								"示例购物车",
								"",
								img1,
								img2,
								"",
								jsonObject.getString("totalNumber"),
								"",
								"￥"
										+ df.format(jsonObject
												.getDouble("totalActualPrice")),
								jsonArray.getJSONObject(i).getString("cartKey"),
								"102");
						bean.setIsPromotion(isPromotion);
					}
					mDatas.add(bean);
				}
			}
			// dataOther has the same shape, but each element nests its cart data under a
			// "dataOther" key instead of "cartVO".
			JSONArray jsonArray = json.getJSONArray("dataOther");
			for (int i = 0; i < jsonArray.length(); i++) {
				String img1 = SomeUtils.getUrl(R.string.json_img_url),
				img2 = SomeUtils.getUrl(R.string.json_img_url);
				JSONObject jsonObject = jsonArray.getJSONObject(i)
						.getJSONObject("dataOther");
				try {
					if (jsonObject.has("items")
							&& jsonObject.getJSONArray("items").length() > 0) {
						JSONObject json1 = jsonObject.getJSONArray("items")
								.getJSONObject(0).getJSONObject("product");
						if (json1.has("picUrl")) {
							img1 = img1 + json1.getString("picUrl");
						}
					}
					if (jsonObject.getJSONArray("items").length() > 1) {
						JSONObject json2 = jsonObject.getJSONArray("items")
								.getJSONObject(1).getJSONObject("product");
						if (json2.has("picUrl")) {
							img2 = img2 + json2.getString("picUrl");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogContent.printErrLog(e, this);
				}

				boolean isPromotion = jsonArray.getJSONObject(i).getBoolean(
						"promotion");
				ShoppingListBean bean;
				if (isPromotion) {
					String saleInfo = jsonArray.getJSONObject(i)
							.getJSONObject("promotion").getString("title");
					String typeName = jsonArray.getJSONObject(i)
							.getJSONObject("promotion").getString("typeName");
					String needAmount = df.format(jsonArray.getJSONObject(i)
							.getDouble("needAmount"));
					String nextRulePercent = jsonArray.getJSONObject(i)
							.getString("nextRulePercent");
					// Unlike the dataHik branch, subtractAmount is read from the nested object,
					// the same object that holds the totals.
					String subtractAmount = df.format(jsonObject
							.getDouble("subtractAmount"));
					bean = new ShoppingListBean(
							"其他购物车·促销",
							saleInfo + "[" + typeName + "]",
							img1,
							img2,
							df.parse(needAmount).doubleValue() == 0.0 ? ""
									: ("您的订单还差<font color=\"#f74949\">"
											+ needAmount
											+ "</font>元，总价就能减<font color=\"#f74949\">"
											+ nextRulePercent + "%</font>"),
							jsonObject.getString("totalNumber"),
							subtractAmount,
							"￥"
									+ df.format(jsonObject
											.getDouble("totalActualPrice")),
							jsonArray.getJSONObject(i).getString("cartKey"),
							"30");
					bean.setIsPromotion(isPromotion);
				} else {
					bean = new ShoppingListBean("其他购物车", "", img1, img2, "",
							jsonObject.getString("totalNumber"), "", "￥"
									+ df.format(jsonObject
											.getDouble("totalActualPrice")),
							jsonArray.getJSONObject(i).getString("cartKey"),
							"30");
					bean.setIsPromotion(isPromotion);
				}
				mDatas.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, this);
		}
		// 刷新当前列表
		adapter.notifyDataSetChanged();
	}

	/**
	 * 空消息
	 */
	private void showEmptyMsg() {
		// Stale rows from an earlier load are removed, so the empty message never appears over old
		// data.
		mDatas.clear();
		adapter.notifyDataSetChanged();
		emptyMsg.setVisibility(View.VISIBLE);
	}

	@Override
	public void refreshData() {
		loadData();
	}

}
