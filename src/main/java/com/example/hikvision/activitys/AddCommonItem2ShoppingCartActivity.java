/*
 * Shows a paged, searchable list of items for one category or one promotion, lets the user tick
 * items, and posts the ticked ids to the cart. actionStart passes the mode in extras. myOnCreate
 * sets the layout and title, and init wires the views. Every resume and every keyword change calls
 * initstate and then loadData to fetch page 1 again. readJsonValue appends each page to the beans
 * list that the adapter also reads, and either advances pageindex or sets islast, and onLoad pulls
 * the next page. loadGeneration lets responses from a load that was reset be ignored. The confirm
 * button sends the checked ids and opens the cart screen.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.adapter.AddCommonItem2ShoppingCartAdapter;
import com.example.hikvision.beans.AddCartListBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCommonItem2ShoppingCartActivity extends ActivityBase implements SwipeRefreshLayout.OnLoadListener,
		View.OnClickListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private EditText mInputSearchView;
	private TextView mSelectAll;
	private AddCommonItem2ShoppingCartAdapter adapter;
	/**
	 * The same list object is handed to the adapter; initstate clears it and readJsonValue appends
	 * to it.
	 */
	private List<AddCartListBean> beans = new ArrayList<AddCartListBean>();
	/**
	 * The 1-based page sent as "p" on the next request; initstate resets it to 1.
	 */
	private int pageindex;
	/**
	 * Bumped on each reset; loadData captures it, and the error and data callbacks drop the
	 * response if it has changed since.
	 */
	private int loadGeneration;
	/**
	 * Set when the server's page index reaches its total page count, after which pull-to-load is
	 * disabled.
	 */
	private boolean islast;
	private String keyword = "";
	/**
	 * Read from the "id" extra, -1 if absent; it is sent only when there is no promotionId.
	 */
	private int cid;
	private String promotionId;
	/**
	 * False means the next selectAllOrNot call ticks every item; true means it clears them.
	 */
	private boolean IS_SELECT_ALL;
	/**
	 * Chooses the list endpoint in loadData: "2" uses the shop list, "1" the items list, and
	 * anything else stops with a re-login dialog.
	 */
	private String userGrade;
    private ImageView deleIcon;

	/**
	 * A null promotionId opens the screen in category mode, with cid and the header names;
	 * otherwise it opens in promotion mode.
	 */
	public static void actionStart(Context context, int cid, String pidName,
			String name, String promotionId) {
		Intent intent = new Intent(context,
				AddCommonItem2ShoppingCartActivity.class);
		intent.putExtra("id", cid);
		intent.putExtra("pidName", pidName);
		intent.putExtra("name", name);
		intent.putExtra("promotionId", promotionId);
		context.startActivity(intent);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_common_item_to_shopping_cart);
		userGrade = DButil.getValue(this, "userGrade");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convert = inflater.inflate(
				R.layout.add_common_item_to_shopping_cart, null);
		TitleManager titleManager = new TitleManager(this, TitleManager.NavType.normal, null,
				null);
		titleManager.setText("选择商品");
        init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming resets to page 1 and rebuilds beans, so ticks made before leaving the screen
		// are not kept.
		initstate();
		loadData();
	}

	protected void init() {
		cid = getIntent().getIntExtra("id", -1);
		String pidName = getIntent().getStringExtra("pidName");
		String name = getIntent().getStringExtra("name");
		promotionId = getIntent().getStringExtra("promotionId");
		findViewById(R.id.totle_price).setVisibility(View.GONE);
		findViewById(R.id.aa).setVisibility(View.GONE);
		findViewById(R.id.chong_zhi).setVisibility(View.VISIBLE);
		TextView goto2 = (TextView) findViewById(R.id.go_to_settle);
		goto2.setText("确定");
		RelativeLayout re = (RelativeLayout) findViewById(R.id.e2e2);
		// In promotion mode the category header is hidden; in category mode it shows pidName and
		// name.
		if (promotionId != null) {
			re.setVisibility(View.GONE);
		} else {
			TextView categoryText = (TextView) findViewById(R.id.category);
			categoryText.setText(pidName);
			TextView name_ = (TextView) findViewById(R.id.a2);
			name_.setText(name);
		}
        deleIcon = (ImageView) findViewById(R.id.dele_icon);
        deleIcon.setOnClickListener(this);
        ListView mListView = (ListView) findViewById(R.id.list_item);
		mListView.setVerticalScrollBarEnabled(false);
		findViewById(R.id.go_to_settle).setOnClickListener(this);
		findViewById(R.id.chong_zhi).setOnClickListener(this);
		mInputSearchView = (EditText) findViewById(R.id.input_text);
		if (promotionId != null) {
			re.setVisibility(View.GONE);
		}
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_refresh);
		swipeRefreshLayout.setOnLoadListener(this);
		mSelectAll = (TextView) findViewById(R.id.select_all);
		mSelectAll.setOnClickListener(this);

		// The saved keyword is set before the watcher is attached, so this does not start a load
		// of its own.
		mInputSearchView.setText(this.keyword);
		mInputSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                // Any edit, including clearing the text, resets the list and reloads it with the
                // new keyword.
                deleIcon.setVisibility(View.VISIBLE);
                keyword = s.toString();
				initstate();
				loadData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		adapter = new AddCommonItem2ShoppingCartAdapter(this, beans,
				R.layout.add_common_item_to_shopping_cart_list_item);
		mListView.setAdapter(adapter);
	}

	public void initstate() {
		// Invalidates any request still in flight before the list is cleared.
		loadGeneration++;
		beans.clear();
		islast = false;
		pageindex = 1;
		// Re-enables pull-to-load, which an error or the last page turned off.
		swipeRefreshLayout.setEnabled(true);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		final int generation = loadGeneration;
        /*
         * 错误信息界面（网络连接错误）的图片监听
         */
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initstate();
				loadData();
			}
		});
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = "";
		if("2".equals(userGrade)){
			url = SomeUtils.getUrl(R.string.json_shop_home)+"list_hik.json";
		}else if("1".equals(userGrade)){
			url = SomeUtils.getUrl(R.string.json_items) + "list.json";
		}else {  //登陆异常
			// The dialog's button goes to the login screen, and no request is sent.
			final DialogDiy dialogDiy = new DialogDiy();
			dialogDiy.showNormalDialog(this,"账号信息异常,请重新登录",null,null,null,new DialogDiy.MyDialogOnClickListener() {
				@Override
				public void onClick(View v) {
					new CanGoToLoginActivity().goToLoginActivity(MyApplication.getTopActivity());
				}
			});
			return;
		}
		UrlRequestBean urlBean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {
					@Override
					public void beforeRequest() {
						// 错误提示图片隐藏
						errMsg.setVisibility(View.GONE);
						// 空提示图片隐藏
						noDateLayout.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						// beforeRequest and beforeGOlogin do not check the generation; only this
						// callback and onGetData do.
						if (generation != loadGeneration) {
							return;
						}
						// 等待动画隐藏
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
						// Pull-to-load stays off after an error until initstate runs again.
						swipeRefreshLayout.setEnabled(false);
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
						swipeRefreshLayout.setEnabled(false);
					}

					@Override
					public void onGetData(JSONObject json) {
						if (generation != loadGeneration) {
							return;
						}
						// 等待动画隐藏
						tishiBar.setVisibility(View.GONE);
						readJsonValue(json);
						adapter.notifyDataSetChanged();
						// Ends the loading indicator; on the last page pull-to-load is then turned
						// off.
						swipeRefreshLayout.setLoading(false);
						if (islast) {
							swipeRefreshLayout.setEnabled(false);
						}
					}
				});
		requestManager.addRequest(urlBean);
		// Promotion mode sends type=1 and promotionId, while category mode sends cid; keyword and
		// page are always added, and begin then starts the queue.
		if (promotionId != null) {
			urlBean.addKeyValuePair("type", "1");
			urlBean.addKeyValuePair("promotionId", promotionId);
		} else {
			urlBean.addKeyValuePair("cid", String.valueOf(cid));
		}
		urlBean.addKeyValuePair("keyword", keyword);
		urlBean.addKeyValuePair("p",String.valueOf(pageindex));
		requestManager.begin();
	}

	private void readJsonValue(JSONObject json) {
		try {
			int errCode = json.getInt("errcode");
			if (errCode == 0) {
				JSONObject pageData = json.getJSONObject("pageData");
				// For example, pageIndex 2 of 5 sets the next p to 3, while 5 of 5 sets islast and
				// leaves pageindex unchanged.
				if (pageData.getInt("pageIndex") == pageData
						.getInt("totalPage")) {
					islast = true;
				} else {
					pageindex = pageData.getInt("pageIndex") + 1;
				}
				if (pageData.has("data")) {
					JSONArray data = pageData.getJSONArray("data");
					// An empty page shows the no-data view and returns; beans from earlier pages
					// stay in the list.
					if (data.length() == 0) {
						LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
						noDateLayout.setVisibility(View.VISIBLE);
						return;
					}
					String imageUrl = SomeUtils.getUrl(R.string.json_img_url);
					for (int i = 0; i < data.length(); i++) {
						AddCartListBean bean = new AddCartListBean();
						bean.setTitle(data.getJSONObject(i)
								.getString("title"));
						// picUrl is appended to the image base URL; an item without one gets an
						// empty URL.
						bean.setImageUrl(data.getJSONObject(i).has("picUrl") ? imageUrl
								+ data.getJSONObject(i).getString("picUrl")
								: "");
						bean.setId(data.getJSONObject(i).getInt("id"));
						bean.setPrice(data.getJSONObject(i).getString("price"));
						bean.setCategoryId(data.getJSONObject(i).getInt("categoryId"));
						beans.add(bean);
					}
				} else {
					// With no "data" key, the no-data view is shown only when totalRecord is "0".
					if (pageData.getString("totalRecord").equals("0")) {
						findViewById(R.id.no_date).setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A non-zero errcode shows the no-data view rather than the error view.
				findViewById(R.id.no_date).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
            e.printStackTrace();
            // A parse failure is logged; beans added before the failing item remain in the list.
            LogContent.printErrLog(e,this);
		}
	}

	/**
	 * 下拉加载
	 */
	@Override
	public void onLoad() {
		// Fetches the stored pageindex without resetting, so the new items are appended.
		loadData();
	}

	private void addSelectedItem2ShoppingCart(){
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_shop_cart)+"add.json";
		UrlRequestBean urlBean = new UrlRequestBean(this, url,
				new UrlRequestBean.Options() {
					@Override
					public void beforeRequest() {
						tishiBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {

						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							int errCode = json.getInt("errcode");
							if (errCode == 0) {
								Toast.makeText(AddCommonItem2ShoppingCartActivity.this,"添加购物车成功",Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AddCommonItem2ShoppingCartActivity.this,ShoppingCartDetailsActivity.class);
								// Together with SINGLE_TOP, an existing cart activity in the task
								// is brought to the front, and the activities above it are closed,
								// instead of a new instance being created.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// a new cart screen shows the cart the adds went to: grade 2's is the shop cart
								intent.putExtra("gtype", "2".equals(userGrade) ? 1 : 0);
								startActivity(intent);
							} else {
								// A failure is shown only when the server sends a non-empty
								// errmsg; otherwise nothing is displayed.
								String errMsg = json.has("errmsg")?json.getString("errmsg"):"";
								if(!"".equals(errMsg)){
									DialogDiy dialogDiy = new DialogDiy();
									dialogDiy.showNormalDialog(AddCommonItem2ShoppingCartActivity.this,errMsg,null,null,null,null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogContent.printErrLog(e,AddCommonItem2ShoppingCartActivity.this);
						}
					}
				});
		requestManager.addRequest(urlBean);
		String skuId = "";
		// Builds a comma-terminated id list. For example, ticked ids 7 and 9 give "7,9,", and no
		// ticks give "".
		for (int i = 0;i<beans.size();i++){
			AddCartListBean bean = beans.get(i);
			if(bean.isChecked()){
				skuId = skuId+bean.getId()+",";
			}
		}
		urlBean.addKeyValuePair("skuId",skuId);
		if (promotionId != null)
			urlBean.addKeyValuePair("promotionId", promotionId);
		requestManager.begin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.dele_icon:
				// setText fires the watcher, which shows the icon and reloads with an empty
				// keyword, so the icon is hidden only after this call.
				mInputSearchView.setText("");
				keyword = "";
				deleIcon.setVisibility(View.GONE);
				break;
			case R.id.select_all:
				selectAllOrNot();
				break;
			case R.id.go_to_settle:
				addSelectedItem2ShoppingCart();
				break;
			case R.id.chong_zhi:
				// Forcing the flag to true makes selectAllOrNot clear every tick and leaves the
				// flag false.
				IS_SELECT_ALL = true;
				selectAllOrNot();
			default:
				break;
		}
	}

	private void selectAllOrNot(){
		// Every bean gets the opposite of the flag: false ticks all of them and true clears all of
		// them.
		for (AddCartListBean bean:beans){
			bean.setChecked(!IS_SELECT_ALL);
		}
		// The is_checked icon goes with ticking everything and the select_all icon with clearing.
		Drawable drawable = getResources().getDrawable(R.drawable.is_checked);
		if(IS_SELECT_ALL){
			drawable = getResources().getDrawable(R.drawable.select_all);
		}
		assert drawable != null;
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon will not appear.
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		mSelectAll.setCompoundDrawables(drawable,null,null,null);
		adapter.notifyDataSetChanged();
		// Flips the flag so the next tap does the reverse.
		IS_SELECT_ALL = !IS_SELECT_ALL;
	}

}
