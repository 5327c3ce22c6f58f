/*
 * Shows a paged list of lottery draw records fetched as JSON, with swipe-to-refresh,
 * pull-to-load-more and a popup search by draw number and date range. All loading goes through
 * loadData, which reads the shared paging and filter fields (pageindex, islast, sid, starttiem,
 * endtiem, isSearch). When the response arrives, it fills drawbeanlist and advances the page. A
 * search sets the filters and isSearch before a REFRESH so that the refresh keeps them; without
 * isSearch a REFRESH clears the filters and restarts at page 1.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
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
import com.example.hikvision.activitys.DrawDetailActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.beans.MyDrawBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,
		RebateActivity.display, SwipeRefreshLayout.OnRefreshListener {
	private ListView list;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set once a response reports pageIndex equal to totalPage; pull-to-load is then switched off.
	 */
	private boolean islast;
	/**
	 * Page number sent as the p parameter. It is reset to 1 by initstate and by a non-search
	 * refresh, and set to the returned pageIndex plus one after each response that is not the last
	 * page.
	 */
	private int pageindex;
	/**
	 * Search filters sent with every request, where empty strings mean no filter. Only the search
	 * popup's confirm button sets them to user values.
	 */
	private String sid;
	private String starttiem;
	private String endtiem;
	private List<MyDrawBean> drawbeanlist = new ArrayList<MyDrawBean>();
	private MyBaseAdapter<MyDrawBean> adapter;
	private PopupWindow popupwindow;
	private View mMenuView;
	private View view;
	private final static int REFRESH = 0;
	private final static int LOAD = 1;

	/**
	 * True between a search confirm and its response or error, so the REFRESH that the confirm
	 * triggers keeps the filters instead of resetting them.
	 */
	private boolean isSearch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// The search button belongs to the activity, so whichever fragment last set its listener
		// owns it. onResume (while this tab is shown) and display set it again for this fragment.
		getActivity().findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						// Dims the activity window while the popup is open; the popup's dismiss
						// listener restores alpha to 1.0.
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						getActivity()
								.getWindow()
								.addFlags(
										WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						// A fresh popup is built on every click, so its fields start from the
						// default dates and an empty draw number each time.
						initpopwindow();
						// 显示窗口
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));
					}
				});

	}

	/**
	 * Builds the search popup, whose start and end labels default to one month ago and today.
	 * Dates are kept as year-month-day text without zero padding, so the fifth day of the third
	 * month reads as -3-5, and that text is sent unchanged as the request's date parameters.
	 */
	private void initpopwindow() {
		final Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_rebate, null);
		popupwindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final TextView tv_start = (TextView) mMenuView
				.findViewById(R.id.start_time);
		final TextView tv_end = (TextView) mMenuView
				.findViewById(R.id.end_time);
		final EditText sidEdit = (EditText) mMenuView.findViewById(R.id.sid);
		sidEdit.setHint("点击填写抽奖单号");
		tv_end.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// 默认开始日期为一个月前
		Calendar startCalendar = (Calendar) calendar.clone();
		// Calendar.add rolls the year when needed: a January end date gives a December start date
		// in the previous year.
		startCalendar.add(Calendar.MONTH, -1);
		tv_start.setText(startCalendar.get(Calendar.YEAR) + "-"
				+ (startCalendar.get(Calendar.MONTH) + 1) + "-"
				+ startCalendar.get(Calendar.DAY_OF_MONTH));
		mMenuView.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// initstate clears the list and paging first. The filters are then set and
						// isSearch raised so that loadData(REFRESH) does not wipe them.
						initstate();
						sid = sidEdit.getText().toString().trim();
						starttiem = tv_start.getText().toString().trim();
						endtiem = tv_end.getText().toString().trim();
						popupwindow.dismiss();
						isSearch = true;
						loadData(REFRESH);
					}
				});
		mMenuView.findViewById(R.id.start_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DatePickerDialog datePickerDialog;
						// The picker opens on the date the popup was built, not on the date
						// currently shown. The listener's month is zero-based, hence the +1.
						datePickerDialog = new DatePickerDialog(
								getActivity(),
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										Log.d("test", year + "-" + monthOfYear
												+ "-" + dayOfMonth);
										tv_start.setText(year + "-"
												+ (monthOfYear + 1) + "-"
												+ dayOfMonth);

									}
								}, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();

					}
				});
		mMenuView.findViewById(R.id.end_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DatePickerDialog datePickerDialog;
						// Mirrors the start picker but writes to the end label.
						datePickerDialog = new DatePickerDialog(
								getActivity(),
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										tv_end.setText(year + "-"
												+ (monthOfYear + 1) + "-"
												+ dayOfMonth);

									}
								}, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();

					}
				});

		popupwindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// popupWindow隐藏时恢复屏幕的正常透明度
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 1.0f;
						getActivity().getWindow().setAttributes(lp);

					}
				});
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// R.id.main is the visible panel; lifting a finger above or below it dismisses the
				// popup. Only the vertical position is checked, and returning true consumes every
				// touch on the popup's root.
				int bottom = mMenuView.findViewById(R.id.main).getBottom();
				int top = mMenuView.findViewById(R.id.main).getTop();
				int y = (int) event.getY();
				Log.d("test", y + "    " + bottom);

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > bottom || y < top) {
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

		view = inflater.inflate(R.layout.draw_content, container, false);

		list = (ListView) view.findViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe);
		// Each row shows the draw number, lottery title, prize title and creation date; amount,
		// lotteryId and sapId are parsed but not shown here.
		adapter = new MyBaseAdapter<MyDrawBean>(getActivity(), drawbeanlist,
				R.layout.draw_list_item) {

			@Override
			protected void convert(ViewHoder hoder, MyDrawBean bean) {
				hoder.setText(R.id.sid, bean.getSid())
						.setText(R.id.lottery_title, bean.getLotteryTitle())
						.setText(R.id.prize_title, bean.getPrizeTitle())
						.setText(R.id.time, bean.getCreateDateStr());
			}

		};

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the bean at the clicked row's position in
				// drawbeanlist.
				DrawDetailActivity.actionStart(getActivity(),
						drawbeanlist.get(position));

			}
		});
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		// initstate resets paging and filters, then the first page is fetched as LOAD, which
		// appends onto the now-empty list.
		initstate();
		loadData(LOAD);
		return view;
	}

	@Override
	public void onResume() {
		// A hidden tab leaves the search button to the tab on show.
		if (!isHidden())
		getActivity().findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						initpopwindow();
						// 显示窗口
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));

					}
				});
		// This runs even when the tab is hidden, since the if above guards only the listener call.
		getActivity().findViewById(R.id.search).setEnabled(true);
		super.onResume();
	}

	private void loadData(final int type) {
		// A plain refresh restarts from page 1 with no filters and re-enables the swipe layout.
		// During a search, initstate and the confirm handler have already set these fields.
		if (type == REFRESH && !isSearch) {
			sid = "";
			starttiem = "";
			endtiem = "";
			islast = false;
			pageindex = 1;
			swipeRefreshLayout.setEnabled(true);
		}
		final LinearLayout noDateLayout = (LinearLayout) view
				.findViewById(R.id.no_date);
		final ProgressBar tishiBar = (ProgressBar) view
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view
				.findViewById(R.id.err_img_layout);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText("对不起，没有相关抽奖信息");
		// Tapping the error view discards the list and refetches page 1; isSearch is already false
		// after an error, so filters are dropped too.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initstate();
				loadData(REFRESH);

			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_rebate) + "list_cj.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						noDateLayout.setVisibility(LinearLayout.GONE);
						tishiBar.setVisibility(ProgressBar.VISIBLE);
						errMsg.setVisibility(LinearLayout.GONE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(ProgressBar.GONE);
						errMsg.setVisibility(LinearLayout.VISIBLE);
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
						isSearch = false;
					}

					@Override
					public void beforeGOlogin() {
						tishiBar.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onGetData(JSONObject json) {
						tishiBar.setVisibility(ProgressBar.GONE);
						try {
							// totalRecord counts all matches, not just this page; when it is zero
							// the no-data view is shown.
							if (json.getJSONObject("pageData").getInt(
									"totalRecord") > 0) {

								// REFRESH replaces the list and LOAD appends to it. The list is
								// only cleared once the response arrives; a refresh with zero
								// records empties it.
								if (type == REFRESH) {
									swipeRefreshLayout.setPull2load(true);
									drawbeanlist.clear();
								} else if (type == LOAD) {
									;
								}
								JSONArray dataArray = json.getJSONObject(
										"pageData").getJSONArray("data");

								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject item = (JSONObject) dataArray
											.get(i);
									MyDrawBean drawBean = new MyDrawBean();
									drawBean.setAmount(item
											.getString("amount"));
									drawBean.setCreateDateStr(item
											.getString("createDateStr"));
									drawBean.setGmtCreate(item
											.getString("gmtCreate"));
									drawBean.setLotteryId(item
											.getString("lotteryId"));
									drawBean.setLotteryTitle(item
											.getString("lotteryTitle"));
									drawBean.setPrizeTitle(item
											.getString("prizeTitle"));
									// sapId is optional and defaults to an empty string. Every
									// other key is read with getString, so a missing one throws
									// JSONException, keeping the items read so far and skipping
									// the paging update below.
									drawBean.setSapId(item.has("sapId") ? item
											.getString("sapId") : "");
									drawBean.setSid(item.getString("sid"));
									drawbeanlist.add(drawBean);
								}
							}else {
								if (type == REFRESH)
									drawbeanlist.clear();
								noDateLayout
								.setVisibility(LinearLayout.VISIBLE);
							}
							// pageIndex and totalPage are compared as strings. For example,
							// pageIndex "3" with totalPage "5" sets pageindex to 4 for the next
							// load, while "5" with "5" marks the last page.
							if (json.getJSONObject("pageData")
									.getString("pageIndex")
									.equals(json.getJSONObject("pageData")
											.getString("totalPage"))) {
								islast = true;
							} else {
								pageindex = json.getJSONObject("pageData")
										.getInt("pageIndex") + 1;
							}
							swipeRefreshLayout.setLoading(false);
							swipeRefreshLayout.setRefreshing(false);
							// With pull-to-load off, onLoad is no longer triggered past the end; a
							// later REFRESH that returns records turns it back on.
							if (islast)
								swipeRefreshLayout.setPull2load(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both success and a parse failure, so the list view reflects
						// drawbeanlist. isSearch is dropped so that later refreshes reset the
						// filters again.
						adapter.notifyDataSetChanged();
						isSearch = false;
					}
				});
		// The request carries whatever paging and filter state is current when loadData runs.
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		urlbean.addKeyValuePair("sid", sid);
		urlbean.addKeyValuePair("createDateBegin", starttiem);
		urlbean.addKeyValuePair("createDateEnd", endtiem);
		requestManager.addRequest(urlbean);
		requestManager.begin();

	}

	/**
	 * 恢复状态
	 */
	public void initstate() {
		// Clears the list at once and resets paging and filters; every caller follows it with a
		// request.
		drawbeanlist.clear();
		adapter.notifyDataSetChanged();
		sid = "";
		starttiem = "";
		endtiem = "";
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	@Override
	public void onLoad() {
		// Each load-more shows a back-to-top button that jumps the list to its first row.
		final ImageView iv = (ImageView) view.findViewById(R.id.gotop);
		iv.setVisibility(ImageView.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		// Fetches pageindex, the page after the last one received, and appends it.
		loadData(LOAD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("test", "DRAW destory");

	}

	@Override
	public void display() {
		// Same listener as in onResume, without the dim-behind flag; it hands the activity's
		// search button to this fragment's popup whenever display is called.
		getActivity().findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						initpopwindow();
						// 显示窗口
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));

					}
				});
	}

	@Override
	public void onRefresh() {
		// Swipe-down refresh. Outside a search, this drops any filters left from an earlier
		// search.
		loadData(REFRESH);
	}

}
