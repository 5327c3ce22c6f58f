/*
 * Lets the user pick replacement products for one order item. init reads the order id, promotion
 * id, chosen order item and a type string from the launching intent, then loadData fetches
 * candidate products and lists each with a tap-to-toggle check. On confirm, the checked products
 * are gathered into exgitemlist. For type "2" or "20", AddBuyItem sends their sku ids with the
 * order and parent item ids, and the screen closes once the server accepts. For type "3", they are
 * marked "换" and returned to the caller as the activity result.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 换货商品选择 
 * */
public class SelectProductActivity extends ActivityBase implements View.OnClickListener {
	private ListView list;

	/**
	 * Products parsed from the server reply; loadData only ever appends to it, and each bean's
	 * ischeck flag is the selection state read on confirm.
	 */
	private List<OrderDetailBean> orderdetaillist = new ArrayList<OrderDetailBean>();
	/**
	 * The checked subset built on confirm; it is cleared first so repeated confirm taps never
	 * duplicate entries.
	 */
	private List<OrderDetailBean> exgitemlist = new ArrayList<OrderDetailBean>();
	private OrderDetailBean orderitem;
	private String orderId;
	private String promotionId;
	private String type;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.swap_product);
		((LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.swap_product, null);
		new TitleManager(SelectProductActivity.this, TitleManager.NavType.normal, null, null).setText("换货商品列表");
		init();
	}

	private void init() {
		list = (ListView) findViewById(R.id.list);
		orderId = getIntent().getStringExtra("orderId");
		promotionId = getIntent().getStringExtra("promotionId");
		orderitem = (OrderDetailBean) getIntent().getSerializableExtra("orderitem");
		type = getIntent().getStringExtra("type");
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		exgitemlist.clear();
		Log.d("test", type);
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}

		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_items) + "page_product.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				noDateLayout.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				try {
					// errcode "0" means success; any other value shows the server's errmsg in a
					// dialog and leaves the list empty.
					if (json.getString("errcode").equals("0")) {
						if (json.getJSONObject("pageData").getInt("totalRecord") > 0) {
							JSONArray ja = json.getJSONObject("pageData").getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = (JSONObject) ja.get(i);
								OrderDetailBean od = new OrderDetailBean();
								od.setId(jo.getString("id"));
								od.setItemId(jo.getString("itemId"));
								od.setItemName(jo.getString("name"));
								// Every candidate starts unchecked, with quantity 1, an empty
								// picture URL and the swap state "购买".
								od.setItemPrice(SomeUtils.numberformat(jo.getString("price")));
								od.setItemQuantity("1");
								od.setItemPicUrl("");
								od.setIscheck(false);
								od.setSwapstate("购买");
								od.setSkuid(jo.getString("skuId"));
								od.setModifyQuantity("1");
								orderdetaillist.add(od);
							}
							// The confirm/cancel bar is shown only when at least one record came
							// back, so an empty or failed load offers no confirm.
							findViewById(R.id.bottom).setVisibility(View.VISIBLE);
						} else {
							noDateLayout.setVisibility(View.VISIBLE);
						}
					} else {
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(SelectProductActivity.this, json.getString("errmsg"),
								null, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is set even after an error or an empty reply, so the list always
				// reflects orderdetaillist.
				list.setAdapter(new MyBaseAdapter<OrderDetailBean>(SelectProductActivity.this,
						SelectProductActivity.this.orderdetaillist, R.layout.swap_product_item) {
					@Override
					protected void convert(final ViewHoder hoder, final OrderDetailBean bean) {
						hoder.setImageLoader(R.id.item_img, bean.getItemPicUrl(), null)
								.setText(R.id.title, bean.getItemName())
								.setText(R.id.item_price, bean.getItemPrice());
						final ImageView iv = (ImageView) hoder.getView(R.id.check);
						// Rows are recycled, so the icon is re-derived from the bean each bind;
						// the click below flips both icon and bean so they stay in step.
						iv.setImageResource(bean.ischeck() ? R.drawable.promotion_detail_check : R.drawable.select_all);
						hoder.setClick(R.id.select, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!bean.ischeck()) {
									iv.setImageResource(R.drawable.promotion_detail_check);
									bean.setIscheck(true);
								} else {
									iv.setImageResource(R.drawable.select_all);
									bean.setIscheck(false);
								}
							}
						});
					}
				});

			}
		});
		// promotionId is sent only for types "2" and "3", not for "20".
		if (type.equals("2") || type.equals("3"))
			urlbean.addKeyValuePair("promotionId", promotionId);
		urlbean.addKeyValuePair("productId", orderitem.getItemId());
		urlbean.addKeyValuePair("type", type);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// t counts checked products; a type other than "2", "20" or "3" runs neither loop, so
			// t stays 0 and only the toast appears.
			int t = 0;
			exgitemlist.clear();
			if (type.equals("2") || type.equals("20")) {
				for (int i = 0; i < orderdetaillist.size(); i++) {
					OrderDetailBean od = orderdetaillist.get(i);
					if (od.ischeck()) {
						t++;
						exgitemlist.add(od);
					}
				}
			} else if (type.equals("3")) {
				for (int i = 0; i < orderdetaillist.size(); i++) {
					OrderDetailBean od = orderdetaillist.get(i);
					if (od.ischeck()) {
						t++;
						od.setSwapstate("换");
						exgitemlist.add(od);
					}
				}
			}
			if (t == 0) {
				Toast.makeText(this, "请选择换货商品", Toast.LENGTH_SHORT).show();
				break;
			}
			if (type.equals("2") || type.equals("20")) {
				// The screen finishes once the server has added the items, so the swap cart the
				// caller reloads on resume holds them.
				AddBuyItem();
				break;
			}
			// Type "3" path: the checked beans, already marked "换", go back in the result; -1
			// equals Activity.RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("exgitemlist", (Serializable) exgitemlist);
			setResult(-1, intent);
			finish();
			break;
		case R.id.cancle:
			finish();
			break;
		}
	}

	private void AddBuyItem() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
		// Tapping the error layout resends this request.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddBuyItem();
			}

		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_swap_order) + "add_item_buy.json";
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			@Override
			public void beforeRequest() {
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				errMsg.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}

			@Override
			public void onGetData(JSONObject json) {
				tishiBar.setVisibility(View.GONE);
				try {
					if (json.getString("errcode").equals("0")) {
						finish();
					} else {
						DialogDiy dd = new DialogDiy();
						dd.showNormalDialog(SelectProductActivity.this, json.getString("errmsg"),
								null, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows the error layout, whose click resends the same
					// request.
					errMsg.setVisibility(View.VISIBLE);
				}
			}
		});
		urlbean.addKeyValuePair("orderId", orderId);
		// Unlike loadData, only type "2" adds promotionId here.
		if(type.equals("2"))
			urlbean.addKeyValuePair("promotionId", promotionId);
		urlbean.addKeyValuePair("parentId", orderitem.getId());
		// Sku ids are joined with a comma after each, trailing one included: skus A and B give
		// "A,B,".
		String skuId="";
		for (int i = 0; i < exgitemlist.size(); i++) {
			skuId+=exgitemlist.get(i).getSkuid()+",";
		}
		urlbean.addKeyValuePair("skuId", skuId);
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
}
