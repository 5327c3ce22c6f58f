/*
 * Lists rebate records in a pull-to-refresh list, fetched page by page from the list_af.json
 * endpoint and filtered through a popup with a sid field and a start/end date range. Page number,
 * last-page flag and filter strings are shared fields. initstate and a plain refresh reset them,
 * while the popup's confirm fills the filters and sets isSearch so loadData keeps them. Each reply
 * either replaces (REFRESH) or appends to (LOAD) the bean list the adapter draws, and tapping a
 * row opens the detail screen with that bean.
 */
package com.example.hikvision.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.BRebateDetailActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.beans.RebateBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BRebateFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,
		RebateActivity.display,SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Backing list the adapter renders directly; every load changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<RebateBean> rebatebeanlist = new ArrayList<RebateBean>();
	private ListView list;
	private MyBaseAdapter<RebateBean> adapter;
	private String sid;
	private String starttiem;
	private String endtiem;
	/**
	 * Next page number, sent as p; set to 1 on reset and to the server's pageIndex plus one after
	 * each non-final page.
	 */
	private int pageindex;
	/**
	 * Set once the server's pageIndex equals totalPage; pull-to-load is then turned off until a
	 * reset.
	 */
	private boolean islast;
	/**
	 * Request kinds passed to loadData: REFRESH replaces the list from page 1, LOAD appends the
	 * next page.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	private View view;
	private PopupWindow popupwindow;
	private View mMenuView;
	/**
	 * True from the popup's confirm until the next reply or failure, telling loadData to keep the
	 * filter fields instead of blanking them.
	 */
	private boolean isSearch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fields, including the loaded list and paging, across configuration changes.
		setRetainInstance(true);
		// The search button lives in the host activity, so the listener is attached there; it dims
		// the window to 30% alpha and rebuilds the popup on every click before showing it under
		// the od view.
		getActivity().findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						getActivity().getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						initpopwindow();
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));

					}
				});
	}

	/**
	 * Builds a fresh filter popup each time, with the date fields defaulting to a one-month range
	 * ending today; dates are written as year-month-day with a 1-based month and no zero padding,
	 * so Calendar.MONTH 2 with day 5 ends in -3-5.
	 */
	private void initpopwindow() {
		final Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// 宣告一個view將實際畫面讀入
		mMenuView = inflater.inflate(R.layout.pop_rebate, null);
		popupwindow = new PopupWindow(mMenuView,
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

		final TextView tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
		final TextView tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
		final EditText sidEdit = (EditText) mMenuView.findViewById(R.id.sid);
		sidEdit.setHint("点击填写暗返单号");
		tv_end.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// The start date defaults to one month before today.
		Calendar start = (Calendar) calendar.clone();
		start.add(Calendar.MONTH, -1);
		tv_start.setText(start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DAY_OF_MONTH));
		mMenuView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// initstate runs first because it blanks sid and both dates; reading the fields
				// after it keeps the user's values, and isSearch stops loadData from blanking them
				// again.
				initstate();
				sid = sidEdit.getText().toString().trim();
				starttiem = tv_start.getText().toString().trim();
				endtiem = tv_end.getText().toString().trim();
				popupwindow.dismiss();
				isSearch = true;
				loadData(REFRESH);
			}
		});
		mMenuView.findViewById(R.id.start_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the date the popup was built, not on the text currently
				// shown in the field.
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
									tv_start.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);

							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		//设置结束时间
		mMenuView.findViewById(R.id.end_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								tv_end.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);

							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();

			}
		});

		// Restores full window alpha however the popup is closed.
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		/*
		 * mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		 */
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches above the top or below the bottom of the main panel count as outside;
				// the listener consumes every event by returning true.
				int height = mMenuView.findViewById(R.id.main).getBottom();
				int top=mMenuView.findViewById(R.id.main).getTop();
				int y = (int) event.getY();
				Log.d("test", y+"    "+height);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height || y < top) {
						popupwindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.brebate_content, container, false);
		list = (ListView) view.findViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		// Rows show the price prefixed with a yuan sign, the creation date, the sid and the SAP
		// id.
		adapter = new MyBaseAdapter<RebateBean>(getActivity(), rebatebeanlist,
				R.layout.brebate_list_item) {
			@Override
			protected void convert(ViewHoder hoder, RebateBean bean) {
				 hoder.setText(R.id.price, "￥" + bean.getPrice())
						.setText(R.id.time, bean.getGmtCreate())
						.setText(R.id.sid, bean.getSid())
						.setText(R.id.sap_id, bean.getSapId());

			}
		};
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						BRebateDetailActivity.class);
				// The clicked bean goes to the detail activity as the Serializable extra rebate;
				// position indexes the same list the adapter shows.
				intent.putExtra("rebate", (Serializable) rebatebeanlist.get(position));
				startActivity(intent);
			}
		});
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		// initstate needs the adapter and refresh layout created above; after it the first page
		// loads with no filters.
		initstate();

		loadData(LOAD);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData(final int type) {
		// A plain refresh drops the filters and returns to page 1, while after a confirmed search
		// the popup's filters are kept. The list itself is cleared only when the reply arrives, so
		// old rows stay visible while loading.
		if (type == REFRESH || isSearch) {
			// 通过从新获取数据的时候没有输入新的内容,就默认获取所有内容不用提交搜索命令,因此为了和上次一样就清除上次的数据.
			if (type == REFRESH && !isSearch) {
				sid = "";
				starttiem = "";
				endtiem = "";
				islast = false;
				pageindex = 1;
				swipeRefreshLayout.setEnabled(true);
			}
		}
		final LinearLayout noDateLayout = (LinearLayout) view
				.findViewById(R.id.no_date);
		final ProgressBar tishiBar = (ProgressBar) view
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view
				.findViewById(R.id.err_img_layout);
		TextView test = (TextView) view.findViewById(R.id.text);
		test.setText("对不起，没有相关暗返信息");
		// Tapping the error image restarts from page 1 with no filters.
		errMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initstate();
				loadData(REFRESH);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_rebate) + "list_af.json";

		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						noDateLayout.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						// 请求失败的时候显示中间的图片
						tishiBar.setVisibility(View.GONE);
						// Stops both the refresh and the load spinners so the list can be pulled
						// again.
						errMsg.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
						isSearch = false;
					}

					@Override
					public void beforeGOlogin() {
						// 账号过期,跳转登陆界面
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(View.GONE);
						try {
							// 获取的json存在
							if (json.getJSONObject("pageData").getInt(
									"totalRecord") > 0) {

								// Only a refresh discards the old rows and turns pull-to-load back
								// on; a LOAD reply appends after the existing rows.
								if (type == REFRESH) {
									swipeRefreshLayout.setPull2load(true);
									rebatebeanlist.clear();
								} else if (type == LOAD) {
								}

								JSONArray ja = json.getJSONObject("pageData")
										.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = (JSONObject) ja.get(i);
									RebateBean rb = new RebateBean();
									rb.setAmount(jo.getString("amount"));

									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");

									// gmtCreate arrives as epoch milliseconds in a string and is
									// shown as yyyy-MM-dd in the device's time zone; a non-numeric
									// value throws NumberFormatException, which the JSONException
									// catch does not handle.
									rb.setGmtCreate(sdf
											.format(new Date(Long
													.parseLong(jo.getString("gmtCreate")))));
									rb.setId(jo.getString("id"));
									rb.setNum(jo.getString("num"));
									rb.setPrice(jo.getString("price"));
									rb.setProductName(jo.getString("productName"));
									rb.setProductSid(jo.getString("productSid"));

									rb.setRebateId(jo.getString("rebateId"));
									rb.setStatus(jo.getString("status"));
									rb.setSapId(jo.getString("sapId"));
									rb.setSid(jo.getString("sid"));

									// 把数据组织成list
									rebatebeanlist.add(rb);

								}

								adapter.notifyDataSetChanged();
							} else {
								// With zero records, a refresh empties the list and shows the
								// empty-state layout; on a LOAD the existing rows stay.
								if (type == REFRESH)
									rebatebeanlist.clear();
								noDateLayout.setVisibility(View.VISIBLE);
							}
							// pageIndex and totalPage are compared as strings. For example,
							// pageIndex 2 of totalPage 5 sets the next p to 3, while pageIndex 5
							// of 5 marks the last page and leaves pageindex unchanged.
							if (json.getJSONObject("pageData").getString(
									"pageIndex").equals(
									json.getJSONObject("pageData").getString(
											"totalPage"))) {
								islast = true;
							} else {
								pageindex = json.getJSONObject("pageData")
										.getInt("pageIndex") + 1;
							}
							swipeRefreshLayout.setLoading(false);
							swipeRefreshLayout.setRefreshing(false);
							if (islast == true) {
								swipeRefreshLayout.setPull2load(false);
							}
						} catch (JSONException e) {
							// A malformed reply skips the rest of the try block, including the
							// spinner resets, but rows parsed before the bad entry stay in the
							// list.
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						
						// Cleared after every reply or failure, so the next plain refresh wipes the
						// search filters.
						isSearch = false;
					}

				});
		// 添加请求参数
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		// Empty strings are sent when no filter is set.
		urlbean.addKeyValuePair("sid", sid);
		urlbean.addKeyValuePair("createDateBegin", starttiem);
		urlbean.addKeyValuePair("createDateEnd", endtiem);
		// The request is queued on the shared manager and started at once.
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onLoad() {
		// Pull-to-load also reveals a go-to-top button that jumps the list back to its first row.
		ImageView iv = (ImageView) view.findViewById(R.id.gotop);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		// LOAD keeps the current filters and uses the pageindex from the previous reply, so the
		// results append.
		loadData(LOAD);
	}

	/**
	 * Resets list and paging to page 1 with no filters, and refreshes the adapter.
	 */
	public void initstate() {
		// Requires onCreateView to have run, since it uses the adapter and the refresh layout;
		// isSearch is left as it is.
		rebatebeanlist.clear();
		adapter.notifyDataSetChanged();
		islast = false;
		pageindex = 1;
		sid = "";
		starttiem = "";
		endtiem = "";
		swipeRefreshLayout.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("test", "BF destory");
	}

	@Override
	public void display() {
		// Callback from RebateActivity that points the activity's shared search button back at
		// this fragment's popup; unlike onCreate, it only lowers window alpha and does not add
		// FLAG_DIM_BEHIND.
		getActivity().findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						initpopwindow();
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));

					}
				});
	}

	
    @Override
	public void onRefresh() {
    	// Clears the filters and resets to page 1 unless a search is pending; the new page
    	// replaces the list once it arrives.
    	loadData(REFRESH);
	}
}
