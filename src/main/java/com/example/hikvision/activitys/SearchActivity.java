/*
 * A product search screen: the search button opens the product list for the typed keyword, and a
 * suggestion list, when loaded, opens a product's details. myOnCreate reads the optional
 * "fromName" and "searchText" extras and calls init to wire the views and adapter. Only a
 * non-blank passed-in text triggers loadData. loadData flags any request still in flight, queues a
 * suggest request for the keyword, and on success readJson rebuilds mDatas before the adapter
 * refreshes. Tapping a suggestion routes on the stored "userGrade" value or asks the user to log
 * in again.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.SearchItemBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.NetworkStateManager;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @invoke 首页产品搜索界面
 */
public class SearchActivity extends ActivityBase {

	private ImageView mDeletInputCountent;//删除搜索文本框内容图标
	/** 输入字符长度(char) */
	private int inputLength = 1;
	private EditText mInputText;
	private List<SearchItemBean> mDatas = new ArrayList<SearchItemBean>();// 联想搜索展示数据
	private MyBaseAdapter<SearchItemBean> mAdapter;// 联想搜索结果适配器
	private String fromName = "";
	/**
	 * 正在请求的对象标记
	 */
	private UrlRequestBean nowRequesting;
	/**
	 * Filled from the "searchText" extra in init and sent as the keyword by loadData; the search
	 * button reads the input box instead.
	 */
	private String searchText = "";//搜索文本框内容
	
	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_pager);
		Intent intent = getIntent();
		if(intent.hasExtra("fromName")){
			fromName = intent.getStringExtra("fromName");
		}
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_pager, null);
		new TitleManager(this, TitleManager.NavType.normal, null, null).setText("产品搜索");
		init();
		// init must run first, because it fills searchText from the intent; a null or blank value
		// skips the suggestion request.
		if(searchText != null && !"".equals(searchText.trim())){
			loadData();
		}
	}
	
	/**
	 * 初始做控件和数据相关的东西
	 */
	protected void init() {
		mDeletInputCountent = (ImageView) findViewById(R.id.dele_icon);
		ListView mSearchList = (ListView) findViewById(R.id.search_result_list);
		mInputText = (EditText) findViewById(R.id.search_edit);
		// 页面传过来搜索文本时填入输入框
		if(getIntent().hasExtra("searchText")){
			searchText = getIntent().getStringExtra("searchText");
			mInputText.setText(searchText);
		}
		TextView search = (TextView) findViewById(R.id.search);
		// 图标添加监听
		mDeletInputCountent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setText("") fires onTextChanged, which shows the icon, so the icon is hidden
				// only after that; the suggestion list is emptied at the same time.
				mInputText.setText("");
				mDatas.clear();
				mDeletInputCountent.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});
		mInputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Any edit, including clearing the box, shows the delete icon; typing does not
				// start a request.
				mDeletInputCountent.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local variable shadows the searchText field, so the field keeps the value
				// from the intent.
				String searchText = String.valueOf(mInputText.getText());
				boolean net = NetworkStateManager.instance().isNetworkConnected();
				// With no network connection the user gets a toast and no screen opens.
				if(!net){
					Toast.makeText(SearchActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				//跳转到商品列表界面
				if(searchText==null){
					searchText = "";
				}
				Intent intent = new Intent(SearchActivity.this, ProductActivity.class);
				// The keyword is trimmed, so " abc " is passed as "abc".
				intent.putExtra("searchText", searchText.trim());
				startActivity(intent);
			}
		});
		
		// 联想搜索数据对象
		mAdapter = new MyBaseAdapter<SearchItemBean>(SearchActivity.this, mDatas, R.layout.search_pager_list_item) {
			@Override
			protected void convert(ViewHoder hoder, final SearchItemBean bean) {
				hoder.setText(R.id.search_item, bean.getTitle()).setClick(R.id.search_item_layout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// userGrade "1" opens the details with 0 as the third argument and "2"
						// with 1; any other value shows a dialog whose button sends the top
						// activity to login. The integer ID is turned into a string, e.g. 42
						// becomes "42".
						if (DButil.getValue(SearchActivity.this, "userGrade").equals("1")) {
					 		ProductDetailsActivity.actionStart(SearchActivity.this, bean.getId()+"",0,0);
					 	}else if(DButil.getValue(SearchActivity.this, "userGrade").equals("2")){
					 		ProductDetailsActivity.actionStart(SearchActivity.this, bean.getId()+"",1,0);
					 	}else{
					 		DialogDiy dd=new DialogDiy();
							dd.showNormalDialog(SearchActivity.this, "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
								@Override
								public void onClick(View v) {
									CanGoToLoginActivity login=new CanGoToLoginActivity();
									login.goToLoginActivity(MyApplication.getTopActivity());
								}
							});//跳转登陆
					 	}
					}
				});
			}

		};
		mSearchList.setAdapter(mAdapter);
	}

	/**
	 * 读取服务器数据
	 */
	protected void readJson(JSONObject json) {
		// The list is cleared first, so a response without "data" leaves it empty; on a parse
		// error, items added before the failure stay in it.
		mDatas.clear();
		try {
			// 未查询到数据
			if(!json.has("data")){
				mAdapter.notifyDataSetChanged();
				return;
			}
			// 数组数据
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element needs a "title" and an integer "id"; e.g. {"title":"A","id":5}
				// becomes one item that opens product "5".
				String title = jsonArray.getJSONObject(i).getString("title");
				int id = jsonArray.getJSONObject(i).getInt("id");
				SearchItemBean bean = new SearchItemBean(title,id);
				mDatas.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogContent.printErrLog(e, SearchActivity.this);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// A request still marked in flight gets isCanel set before the next one is built; each
		// callback clears nowRequesting, so a finished request is never flagged.
		if (nowRequesting != null) {
			nowRequesting.isCanel = true;
		}
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
	 	String url =SomeUtils.getUrl(R.string.json_shopping_category_tree) + "suggest.json";
		UrlRequestBean urlBean = new UrlRequestBean(SearchActivity.this, url, new UrlRequestBean.Options() {
			@Override
			public void onError() {
				nowRequesting = null;
			}

			@Override
			public void beforeRequest() {
			}
			
			@Override
			public void beforeGOlogin() {
				nowRequesting = null;
			}

			@Override
			public void onGetData(JSONObject json) {
				// The in-flight mark is cleared first; readJson only refreshes the adapter itself
				// on the no-data path, so the refresh here covers the normal case.
				nowRequesting = null;
				readJson(json);
				mAdapter.notifyDataSetChanged();
			}
		});
		requestManager.addRequest(urlBean);
		// The keyword is added after queuing but before begin(), and nowRequesting is set so a
		// later loadData can flag this request.
		urlBean.addKeyValuePair("keyword", searchText);
		nowRequesting = urlBean;
		requestManager.begin();
	}
	
}
