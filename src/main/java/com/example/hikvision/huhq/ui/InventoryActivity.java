/*
 * Loads the user's list of saved products from the server each time the screen resumes and splits
 * it into two sections, "dataHik" and "dataOther". Each section is rendered in an AutoLinerLayout
 * through its own MyLinerAdapter. The reply also sets share content on the title bar from
 * shareUrl. A row's remove button asks for confirmation, then deleteItem calls the server, drops
 * the row by id and rebuilds that section's adapter. checkData runs after every reply to toggle
 * the two sections and the empty-state text.
 */
package com.example.hikvision.huhq.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.huhq.cn.sharesdk.BaseShareContent;
import com.example.hikvision.huhq.json.InventoryBean;
import com.example.hikvision.huhq.widget.AutoLinerLayout;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清单列表
 */
public class InventoryActivity extends ActivityBase {
	/**
	 * Rows from "dataHik", which deleteItem addresses with type 0.
	 */
	private ArrayList<InventoryBean> inventoryBeansHIk = new ArrayList<InventoryBean>();
	/**
	 * Rows from "dataOther", which deleteItem addresses with any non-zero type.
	 */
	private ArrayList<InventoryBean> inventoryBeansElse = new ArrayList<InventoryBean>();
	private MyLinerAdapter hikAdapter;
	private MyLinerAdapter elseAdapter;
	private RelativeLayout mHikItem;
	private RelativeLayout mElseItem;
	private AutoLinerLayout mHikPro;
	private AutoLinerLayout mElsePro;
	private TextView mNoData;//无数据时显示

	/**
	 * Link taken from the detail reply and passed to the title bar's share content.
	 */
	private String shareUrl;

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_inventory);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the lists after returning from another screen. Each
		// successful reply replaces both lists.
		getInventoryInfo();
	}

	private void getInventoryInfo() {
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		final ProgressBar tishiBar = (ProgressBar)findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout)findViewById(R.id.err_msg);

		String url = SomeUtils.getUrl(R.string.json_inventory) + "detail.json";
		// Tapping the error layout retries the request. The listener is set again on every call.
		errMsg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getInventoryInfo();
			}
		});
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						errMsg.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							if("0".equals(json.getString("errcode"))) {
								// Both lists are cleared before the arrays are read. If "dataHik",
								// "dataOther" or "shareUrl" is missing, the JSONException leaves
								// both lists empty and checkData shows the empty view.
								inventoryBeansHIk.clear();
								inventoryBeansElse.clear();
								JSONArray jaHik = json.getJSONArray("dataHik");
								JSONArray jsElse = json.getJSONArray("dataOther");
								shareUrl = json.getString("shareUrl");

								BaseShareContent baseShareContent = new BaseShareContent();
								baseShareContent.setTitle("我的清单列表");
								baseShareContent.setText("快来海康经销来看一看吧!");
								baseShareContent.setUrl(shareUrl);
								titleManager.setBaseShareContent(baseShareContent);

								for(int i = 0; i < jaHik.length(); i++) {
									InventoryBean bean = new InventoryBean();
									bean.setId(jaHik.getJSONObject(i).getInt("id"));
									bean.setItemId(jaHik.getJSONObject(i).getInt("itemId"));
									bean.setProductId(jaHik.getJSONObject(i).getInt("productId"));
									bean.setShopId(jaHik.getJSONObject(i).getInt("shopId"));
									bean.setType(jaHik.getJSONObject(i).getInt("type"));
									bean.setGmtCreate(jaHik.getJSONObject(i).getString("gmtCreate"));
									bean.setGmtModify(jaHik.getJSONObject(i).getString("gmtModify"));
									bean.setItemName(jaHik.getJSONObject(i).getString("itemName"));
									bean.setPicUrl(jaHik.getJSONObject(i).getString("picUrl"));
									bean.setProductName(jaHik.getJSONObject(i).getString("productName"));
									inventoryBeansHIk.add(bean);
								}

								for(int i = 0; i < jsElse.length(); i++) {
									InventoryBean bean = new InventoryBean();
									bean.setId(jsElse.getJSONObject(i).getInt("id"));
									bean.setItemId(jsElse.getJSONObject(i).getInt("itemId"));
									bean.setProductId(jsElse.getJSONObject(i).getInt("productId"));
									bean.setShopId(jsElse.getJSONObject(i).getInt("shopId"));
									bean.setType(jsElse.getJSONObject(i).getInt("type"));
									bean.setGmtCreate(jsElse.getJSONObject(i).getString("gmtCreate"));
									bean.setGmtModify(jsElse.getJSONObject(i).getString("gmtModify"));
									bean.setItemName(jsElse.getJSONObject(i).getString("itemName"));
									bean.setPicUrl(jsElse.getJSONObject(i).getString("picUrl"));
									bean.setProductName(jsElse.getJSONObject(i).getString("productName"));
									inventoryBeansElse.add(bean);
								}



								// New adapters are built over the refilled lists instead of
								// notifying the existing ones.
								hikAdapter = new MyLinerAdapter(InventoryActivity.this,inventoryBeansHIk);
								mHikPro.setAdapter(hikAdapter);
								elseAdapter = new MyLinerAdapter(InventoryActivity.this,inventoryBeansElse);
								mElsePro.setAdapter(elseAdapter);
							} else {
								// On a non-zero errcode the lists are left as they were, and
								// checkData reflects those previous rows.
								ToastUtils.show(InventoryActivity.this,json.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both the success and error-code paths, but not from onError,
						// which only shows the retry layout.
						checkData();
					}
				});
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	private void initView() {
		mHikItem = (RelativeLayout)findViewById(R.id.rl_hik);
		mElseItem = (RelativeLayout)findViewById(R.id.rl_else);
		mHikPro = (AutoLinerLayout)findViewById(R.id.hik_pro);
		mElsePro = (AutoLinerLayout)findViewById(R.id.else_pro);
		mNoData = (TextView)findViewById(R.id.no_data);

	}

	private void initTitle() {
		titleManager = new TitleManager(this, TitleManager.NavType.contactUs,null,null);
		titleManager.setText("清单列表");

	}

	/**
	 * 检查数据，控制视图状态
	 */
	public void checkData() {
		// With both sections empty, only the "no data" text is shown.
		if(inventoryBeansElse.size()==0 && inventoryBeansHIk.size()==0) {
			mHikItem.setVisibility(View.GONE);
			mElseItem.setVisibility(View.GONE);
			mNoData.setVisibility(View.VISIBLE);
		}else {
			mNoData.setVisibility(View.GONE);
			// At most one section is hidden here; a section with rows is shown again.
			mHikItem.setVisibility(inventoryBeansHIk.size() == 0 ? View.GONE : View.VISIBLE);
			mElseItem.setVisibility(inventoryBeansElse.size() == 0 ? View.GONE : View.VISIBLE);
		}
	}



	/**
	 * Binds one section's rows into row views. Each getView inflates a fresh inventor_item layout
	 * without reusing convertView, fills the item name, product name and image, and wires the
	 * remove button to a confirmation dialog.
	 */
	public class MyLinerAdapter extends BaseAdapter{
		private ArrayList<InventoryBean> lists;
		private Context context;



		public MyLinerAdapter(Context context, ArrayList<InventoryBean> list) {
			super();
			this.context = context;
			lists = list;

		}





		@Override
		public int getCount() {
			// A null or empty list yields 0 rows.
			return  lists == null || lists.size() == 0 ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			view = ((LayoutInflater) InventoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.inventor_item, null);
			Button cacelInventory = (Button)view.findViewById(R.id.inventory_cancel);
			TextView mProductName = (TextView) view.findViewById(R.id.product_name);
			TextView mProductParam = (TextView)view.findViewById(R.id.product_param);
			ImageView mProductImg = (ImageView) view.findViewById(R.id.iv_product);
			mProductName.setText(lists.get(position).getItemName());
			mProductParam.setText(lists.get(position).getProductName());
			// The stored picUrl is relative and is prefixed with the configured image base URL.
			SomeUtils.setImageLoader2(mProductImg, SomeUtils.getUrl(R.string.json_img_url) + lists.get(position).getPicUrl());

			cacelInventory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogDiy dd = new DialogDiy();
					dd.showNormalDialog(
									InventoryActivity.this,
									"确定将该产品从清单移除?",
									"取消",
									"确定",
									new DialogDiy.MyDialogOnClickListener() {
										// The cancel button's listener does nothing.
										@Override
										public void onClick(View v) {
										}
									},
									new DialogDiy.MyDialogOnClickListener() {
										@Override
										public void onClick(View v) {
											// Passes the row's position together with its own
											// type, so deleteItem indexes the same list this
											// adapter shows: type 0 selects the dataHik list.
											deleteItem(position,lists.get(position).getType());
										}
									});
				}
			});

			return view;
		}



		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * position must index the list chosen by type when the request is built; the reply removes
	 * the row by its id.
	 */
	private void deleteItem(final int position,final int type) {
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_inventory) + "delete.json";
		// The row id is captured when the request is built, so removal still finds the right row
		// if positions shift before the reply. For example, with rows [A,B,C], deleting B
		// (position 1) and then C (position 2) still removes C by id even after B's reply has
		// moved C to position 1.
		final long rowId = (type==0 ? inventoryBeansHIk : inventoryBeansElse).get(position).getId();
		final ProgressBar tishiBar = (ProgressBar)findViewById(R.id.tishi_bar);
		UrlRequestBean urlbean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);

						try {
							if("0".equals(json.getString("errcode"))) {
								// Only the affected section is changed, and its adapter is rebuilt
								// over the shortened list.
								if(type==0){
									removeById(inventoryBeansHIk, rowId);
									hikAdapter = new MyLinerAdapter(InventoryActivity.this,inventoryBeansHIk);
									mHikPro.setAdapter(hikAdapter);
								}else {
									removeById(inventoryBeansElse, rowId);
									elseAdapter = new MyLinerAdapter(InventoryActivity.this,inventoryBeansElse);
									mElsePro.setAdapter(elseAdapter);
								}

							} else {
								// A server error is shown in a dialog with a single confirm
								// button.
								DialogDiy dd = new DialogDiy();
								dd.showNormalDialog(
										InventoryActivity.this,
										json.getString("errmsg"),
										"确定",
										null,
										null,
										null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						checkData();
					}
				});
		if(type==0){
			// The id sent here is the same id captured in rowId above.
			urlbean.addKeyValuePair("id", String.valueOf(inventoryBeansHIk.get(position).getId()));
		}else {
			urlbean.addKeyValuePair("id", String.valueOf(inventoryBeansElse.get(position).getId()));
		}
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	/**
	 * Removes the first row whose id matches and then stops. It does nothing when no row matches,
	 * for example when the row was already removed.
	 */
	private void removeById(ArrayList<InventoryBean> list, long rowId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == rowId) {
				list.remove(i);
				return;
			}
		}
	}

}
