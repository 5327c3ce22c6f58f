/*
 * A category picker that downloads the shop category tree and shows its first two levels as an
 * expandable list. readJson flattens the JSON into OrgBean entries. Each entry gets its id, its
 * parent id and its name, plus the name of its top-level category as pidName. Tapping a leaf
 * returns the choice in one of three ways, chosen by the "fromName" extra. For
 * ShopProductListFragment it writes the fragment's static filter fields and finishes. For
 * "Mainactitivy" it sets ProductActivity's static fields and opens it. For anything else it opens
 * AddCommonItem2ShoppingCartActivity with the category.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.adapter.SimpleTreeListViewAdapter;
import com.example.hikvision.adapter.TreeListViewAdapter;
import com.example.hikvision.beans.OrgBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.fragment.ShopProductListFragment;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.Node;
import com.example.hikvision.utils.SomeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车添加---分类
 *
 */
public class ShoppingCartClassifyActivity extends ActivityBase {
	private ListView mTree;// tree
	/**
	 * Cleared and refilled by readJson on each load, then handed to a new
	 * SimpleTreeListViewAdapter.
	 */
	private List<OrgBean> mDatas = new ArrayList<OrgBean>();// tree内容
	/**
	 * With the empty default, the equals checks never see null when the caller passed no extra;
	 * that case selects the AddCommonItem2ShoppingCartActivity route.
	 */
	private String fromName="";

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shopping_cart_add_classify);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.shopping_cart_add_classify, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("筛选");
		// fromName is read before init, because both init and the tree click listener branch on
		// its value.
		if (getIntent().hasExtra("fromName")) {
			fromName = getIntent().getStringExtra("fromName");
		}
		init();
		loadData();
	}

	protected void init() {
		mTree = (ListView) findViewById(R.id.id_listview);
		TextView mSerch = (TextView) findViewById(R.id.search_edit);
		RelativeLayout search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		// When opened from the fragment, search is hidden. The "all" button clears the fragment's
		// static filter (cid 0, empty names), sets toRefresh and closes this screen.
		if (fromName.equals("ShopProductListFragment")) {
			search_layout.setVisibility(View.GONE);
			findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ShopProductListFragment.cid = 0;
					ShopProductListFragment.pidName = "";
					ShopProductListFragment.name = "";
					ShopProductListFragment.toRefresh = true;
					ShoppingCartClassifyActivity.this.finish();
				}
			});
		} else if (fromName.equals("Mainactitivy")) {
			// From "Mainactitivy" only the search bar is hidden, and the "all" view gets no
			// listener here.
			search_layout.setVisibility(View.GONE);
		}
		mSerch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the add-item screen with id -1 and null names and tag.
				AddCommonItem2ShoppingCartActivity.actionStart(ShoppingCartClassifyActivity.this, -1, null, null, null);
			}
		});
		
	}

	/**
	 * 加载商城分类数据
	 */
	public void loadData() {
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		// Tapping the error view repeats the category request.
		errMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url=SomeUtils.getUrl(R.string.json_shopping_category_tree)
				+ "category_tree.json";
		UrlRequestBean urlBean = new UrlRequestBean(this,
				url, new UrlRequestBean.Options() {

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
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						// 读取json转换实体
						readJson(json);
					}
				});
		requestManager.addRequest(urlBean);
		requestManager.begin();
	}

	/**
	 * 读取数据---转换bean类
	 * 
	 * @param json
	 */
	private void readJson(JSONObject json) {
		// Clearing first keeps a retry from duplicating categories already parsed.
		mDatas.clear();
		try {
			// The parser expects data.children[i].category with id, parentId and name, plus a
			// children array under each entry, and it reads only these two levels. For example,
			// top "A" (id 1) with child "B" (id 5, parentId 1) gives two beans, both with pidName
			// "A".
			JSONArray jsonArray = json.getJSONObject("data").getJSONArray(
					"children");
			for (int i = 0; i < jsonArray.length(); i++) {
				int id = jsonArray.getJSONObject(i).getJSONObject("category")
						.getInt("id");
				int pid = jsonArray.getJSONObject(i).getJSONObject("category")
						.getInt("parentId");
				String name = jsonArray.getJSONObject(i)
						.getJSONObject("category").getString("name");
				OrgBean bean = new OrgBean(id, pid, name);
				// A top-level entry uses its own name as pidName, while each child takes its
				// parent's name, so a chosen leaf carries both labels.
				bean.setPidName(name);
				mDatas.add(bean);
				// Every top-level entry must have a "children" array; if one is missing, the catch
				// below shows the error view and no adapter is set.
				JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray(
						"children");
				for (int j = 0; j < jsonArray1.length(); j++) {
					int id1 = jsonArray1.getJSONObject(j)
							.getJSONObject("category").getInt("id");
					int pid1 = jsonArray1.getJSONObject(j)
							.getJSONObject("category").getInt("parentId");
					String name1 = jsonArray1.getJSONObject(j)
							.getJSONObject("category").getString("name");
					OrgBean bean1 = new OrgBean(id1, pid1, name1);
					bean1.setPidName(name);
					mDatas.add(bean1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The method returns before any adapter is built, so the list is not rebound with
			// partial data.
			findViewById(R.id.err_msg).setVisibility(View.VISIBLE);
			return;
		}
		try {
			// A new adapter is built and set on every successful load.
			SimpleTreeListViewAdapter<OrgBean> mAdapter = new SimpleTreeListViewAdapter<OrgBean>(
					mTree, this, mDatas, 0);
			mTree.setAdapter(mAdapter);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					// Only leaf nodes trigger an action; taps on other nodes do nothing in this
					// listener.
					if (node.isLeaf()) {
						if (fromName.equals("ShopProductListFragment")) {
							ShopProductListFragment.cid = node.getId();
							ShopProductListFragment.pidName = node.getPidName();
							ShopProductListFragment.name = node.getName();
							ShopProductListFragment.toRefresh = true;
							ShoppingCartClassifyActivity.this.finish();
						} else if (fromName.equals("Mainactitivy")) {
							// Unlike the fragment route, this one sets ProductActivity's static filter and
							// opens ProductActivity without finishing this screen.
							Intent intent = new Intent(ShoppingCartClassifyActivity.this,ProductActivity.class);
							ProductActivity.cid = node.getId();
							ProductActivity.pidName = node.getPidName();
							ProductActivity.name = node.getName();
							startActivity(intent);
						} else {
							// The chosen category's id, its parent name and its own name are
							// passed on, with null as the last argument.
							AddCommonItem2ShoppingCartActivity.actionStart(ShoppingCartClassifyActivity.this, node.getId(), node.getPidName(), node.getName(), null);
						}
						
					
					}
				}
			});
		} catch (Exception e) {
			// A failure while building the adapter is only logged; no error view is shown.
			e.printStackTrace();
		}
	}
}
