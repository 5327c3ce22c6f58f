/*
 * Shows a paged, pull-to-refresh list of prize records fetched as JSON from list_score.json, and
 * lets the user filter by date range and claim status or claim every unclaimed record loaded so
 * far. LoadData builds one request from the shared filter and paging fields and appends parsed
 * PrizeBean rows to prizelist, the list the adapter reads. initstate resets those fields and
 * empties the list, so it must run before a LOAD that should start again from page one. The search
 * button opens a popup built by initpopwindow whose controls route through onClick, where confirm
 * copies the chosen dates and status into the filter fields and reloads. The activity's
 * top_right_text view triggers GetAllPrize, which posts the ids of unclaimed rows to receive.json.
 */
package com.example.hikvision.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.AllDrawDetailActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.beans.PrizeBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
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

/**
 * One instance is the load, refresh, click and display callback target at once, so onClick must
 * tell activity views and popup views apart by id.
 */
public class HKFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,
		OnClickListener, MyPrizeActivity.display,
		SwipeRefreshLayout.OnRefreshListener {

	private View view;
	/**
	 * The adapter is built over this same list object, so rows are only cleared and appended in
	 * place, followed by notifyDataSetChanged; the field is never reassigned in this class.
	 */
	private List<PrizeBean> prizelist = new ArrayList<>();
	/**
	 * starttiem, endtiem and type are sent as createDateBegin, createDateEnd and status; type is
	 * "1" for the claimed label, "0" for the unclaimed label and "" for all.
	 */
	private String starttiem;
	private String endtiem;
	private String type;
	/**
	 * Next page to request, starting at 1; after each page that is not the last it becomes the
	 * server's pageIndex plus one.
	 */
	private int pageindex;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView list;
	private MyBaseAdapter<PrizeBean> adapter;
	/**
	 * Set once the server's pageIndex equals totalPage, which turns pull-to-load off until a
	 * refresh or initstate clears it.
	 */
	private boolean islast;
	/**
	 * REFRESH and LOAD are the two mode values LoadData accepts.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	private View mMenuView;
	private PopupWindow popupwindow;
	private Button bt_already, bt_all, bt_no;
	private TextView tv_end, tv_start, tv_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity's views are looked up directly, so its layout must already hold
		// top_right_text, search and od when this runs.
		getActivity().findViewById(R.id.top_right_text)
				.setOnClickListener(this);
		// Retaining keeps prizelist, the filters and the paging fields across activity recreation;
		// onActivityCreated then rebinds the new activity's views.
		this.setRetainInstance(true);
		getActivity().findViewById(R.id.search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getActivity().getWindow()
								.getAttributes();
						// The window drops to 0.3 alpha while the popup is open; the popup's
						// dismiss listener sets it back to 1.
						lp.alpha = 0.3f;
						getActivity().getWindow().setAttributes(lp);
						getActivity().getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);

						// A new popup is built on every tap, so the date fields reset to their
						// defaults instead of showing the last search.
						initpopwindow();
						popupwindow.showAsDropDown(getActivity().findViewById(
								R.id.od));

					}
				});
	}

	/**
	 * onCreate runs once for this retained fragment, so a recreated activity (savedInstanceState is
	 * then set) gets its title buttons bound here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			getActivity().findViewById(R.id.top_right_text).setOnClickListener(this);
			if (!isHidden()) {
				display();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_prize, container, false);
		list = (ListView) view.findViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Each row shows the title, the record amount after a yuan sign, and the status name;
		// tapping it opens AllDrawDetailActivity with the bean as the "prize" extra, which needs
		// PrizeBean to be Serializable or Parcelable.
		adapter = new MyBaseAdapter<PrizeBean>(getActivity(), prizelist,
				R.layout.prize_list_item) {
			@Override
			protected void convert(ViewHoder hoder, final PrizeBean bean) {
				hoder.setText(R.id.lottery_title, bean.getLotteryTitle())
						.setText(R.id.price, "￥" + bean.getRecord().getAmount())
						.setText(R.id.status, bean.getStatusName());
				hoder.getView(R.id.main).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										AllDrawDetailActivity.class);
								intent.putExtra("prize", bean);
								startActivity(intent);
							}
						});

			}
		};
		list.setAdapter(adapter);
		// The first load clears state and fetches page one with empty filters.
		initstate();
		LoadData(LOAD);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void LoadData(final int loadType) {

		// A refresh wipes any search filter and starts from page one, but leaves the old rows on
		// screen until the reply arrives.
		if (loadType == REFRESH) {
			starttiem = "";
			endtiem = "";
			type = "";
			islast = false;
			pageindex = 1;
			swipeRefreshLayout.setEnabled(true);
		}

		final ProgressBar tishiBar = (ProgressBar) view
				.findViewById(R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) view
				.findViewById(R.id.err_img_layout);
		final LinearLayout noDateLayout = (LinearLayout) view
				.findViewById(R.id.no_date);
		// The shared empty-state text is set to a no-prize-information message on every call.
		TextView txt = (TextView) view.findViewById(R.id.text);
		txt.setText("对不起，没有相关奖品信息");
		// Tapping the error layout restarts from page one with cleared filters.
		errMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initstate();
				LoadData(LOAD);
			}
		});

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_prizes) + "list_score.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
				new UrlRequestBean.Options() {

					@Override
					public void beforeRequest() {
						// Before each request the empty-state and error views are hidden so only
						// the progress bar shows.
						noDateLayout.setVisibility(View.GONE);
						tishiBar.setVisibility(View.VISIBLE);
						errMsg.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						tishiBar.setVisibility(View.GONE);
						errMsg.setVisibility(View.VISIBLE);
						// Both list indicators are stopped on error so the user can pull again.
						swipeRefreshLayout.setLoading(false);
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void beforeGOlogin() {
						// Only the progress bar is hidden here; the list indicators and error view
						// are left unchanged.
						tishiBar.setVisibility(View.GONE);
					}

					@Override
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try {
							// Paging and appending only happen when totalRecord is above zero.
							// With zero, the empty-state layout is shown, and a refresh also empties
							// prizelist.
							if (Integer.parseInt(s.getJSONObject("pageData")
									.getString("totalRecord")) > 0) {
								// A refresh clears the old rows only once a reply arrives. A LOAD
								// appends to prizelist, so callers wanting a fresh
								// list call initstate() first.
								if (loadType == REFRESH) {
									// A refresh turns pull-to-load back on, since an earlier last
									// page may have turned it off.
									swipeRefreshLayout.setPull2load(true);
									prizelist.clear();
								} else if (loadType == LOAD) {

								}
								JSONArray ja = s.getJSONObject("pageData")
										.getJSONArray("data");
								// Every element must carry the keys read below; a missing one
								// throws JSONException, which the catch only logs, so rows parsed
								// before it stay in prizelist and the indicators are not reset.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = (JSONObject) ja.get(i);
									PrizeBean pb = new PrizeBean();
									pb.setCreateDateStr(jo
											.getString("createDateStr"));
									pb.setCurrentMonth(jo
											.getString("currentMonth"));
									pb.setHasProgress(jo
											.getString("hasProgress"));
									pb.setIsFrontTask(jo
											.getString("isFrontTask"));
									pb.setLotteryTitle(jo
											.getString("lotteryTitle"));
									pb.setLotteryType(jo
											.getString("lotteryType"));
									pb.setPrizeTitle(jo.getString("prizeTitle"));
									pb.setStatusName(jo.getString("statusName"));
									// datePrizeTitle and ratePrizeTitle are optional and default
									// to an empty string.
									pb.setDatePrizeTitle(jo
											.has("datePrizeTitle") ? jo
											.getString("datePrizeTitle") : "");
									pb.setRatePrizeTitle(jo
											.has("ratePrizeTitle") ? jo
											.getString("ratePrizeTitle") : "");
									JSONObject record = jo.getJSONObject("record");

									PrizeBean.recordBean rb = new PrizeBean.recordBean();
									rb.setAmount(record.getString("amount"));
									rb.setId(record.getString("id"));
									rb.setLotteryId(record
											.getString("lotteryId"));
									rb.setPrizeId(record.getString("prizeId"));
									rb.setStatus(record.getString("status"));
									pb.setRecord(rb);
									prizelist.add(pb);
								}
								// The page numbers are compared as strings: pageIndex "3" with
								// totalPage "3" marks the last page, while pageIndex "2" of "3"
								// sets pageindex to 3.
								if (s.getJSONObject("pageData")
										.getString("pageIndex").equals(
												s.getJSONObject("pageData")
														.getString("totalPage"))) {
									islast = true;
								} else {
									pageindex = s.getJSONObject("pageData")
											.getInt("pageIndex") + 1;
								}
								swipeRefreshLayout.setLoading(false);
								swipeRefreshLayout.setRefreshing(false);
								if (islast) {
									swipeRefreshLayout.setPull2load(false);
								}
								adapter.notifyDataSetChanged();
							} else {
								// With totalRecord 0 the empty-state layout stays visible while a
								// LOAD keeps any rows already shown.
								noDateLayout.setVisibility(View.VISIBLE);
								if (loadType == REFRESH) {
									prizelist.clear();
								}
								swipeRefreshLayout.setLoading(false);
								swipeRefreshLayout.setRefreshing(false);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		urlbean.addKeyValuePair("createDateBegin", starttiem);
		urlbean.addKeyValuePair("createDateEnd", endtiem);
		urlbean.addKeyValuePair("status", type);
		urlbean.addKeyValuePair("p", String.valueOf(pageindex));
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}

	@Override
	public void onLoad() {
		// Each pull-to-load also shows the go-top button, which jumps the list back to its first
		// row, then fetches pageindex with the current filters.
		ImageView iv = (ImageView) view.findViewById(R.id.gotop);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		LoadData(LOAD);
	}

	private void initpopwindow() {
		final Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The popup content is inflated with no parent and given full width and wrapped height.
		mMenuView = inflater.inflate(R.layout.draw_search, null);
		// The true argument makes the popup focusable, so it takes input while open.
		popupwindow = new PopupWindow(mMenuView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
		tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
		tv_type = (TextView) mMenuView.findViewById(R.id.type);
		bt_all = (Button) mMenuView.findViewById(R.id.all);
		bt_no = (Button) mMenuView.findViewById(R.id.no);
		bt_already = (Button) mMenuView.findViewById(R.id.already);

		mMenuView.findViewById(R.id.confirm).setOnClickListener(this);
		bt_all.setOnClickListener(this);
		bt_no.setOnClickListener(this);
		bt_already.setOnClickListener(this);
		mMenuView.findViewById(R.id.start_time).setOnClickListener(this);
		mMenuView.findViewById(R.id.end_time).setOnClickListener(this);
		// Dates are written year-month-day without zero padding and with Calendar's zero-based
		// month plus one, so the fourth month's ninth day prints as year-4-9.
		tv_end.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// The start date defaults to one month before today.
		Calendar start = (Calendar) calendar.clone();
		// Calendar.add clamps the day when the earlier month is shorter, so a 31st becomes the
		// last day of that month.
		start.add(Calendar.MONTH, -1);
		tv_start.setText(start.get(Calendar.YEAR) + "-"
				+ (start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DAY_OF_MONTH));
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the vertical bounds of the main view are checked; a release above or below
				// it dismisses the popup, and every touch is consumed by returning true.
				int height = mMenuView.findViewById(R.id.main).getBottom();
				int height1 = mMenuView.findViewById(R.id.main).getTop();
				int y = (int) event.getY();
				Log.d("test", y + "    " + height);

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height || y < height1) {
						popupwindow.dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Unlike a REFRESH, this empties the visible rows at once and notifies the adapter before any
	 * request is sent.
	 */
	private void initstate() {
		starttiem = "";
		endtiem = "";
		type = "";
		prizelist.clear();
		adapter.notifyDataSetChanged();
		islast = false;
		pageindex = 1;
		swipeRefreshLayout.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener listener;
		DatePickerDialog dialog;
		switch (v.getId()) {
		case R.id.all:
			// price2 marks the chosen status button and price1 the other two; confirm later reads
			// the chosen status back from tv_type's text.
			bt_all.setBackgroundResource(R.drawable.price2);
			bt_already.setBackgroundResource(R.drawable.price1);
			bt_no.setBackgroundResource(R.drawable.price1);
			tv_type.setText("全部");
			break;
		case R.id.no:
			bt_no.setBackgroundResource(R.drawable.price2);
			bt_already.setBackgroundResource(R.drawable.price1);
			bt_all.setBackgroundResource(R.drawable.price1);
			tv_type.setText("未领奖");

			break;
		case R.id.already:
			bt_already.setBackgroundResource(R.drawable.price2);
			bt_all.setBackgroundResource(R.drawable.price1);
			bt_no.setBackgroundResource(R.drawable.price1);
			tv_type.setText("已领奖");

			break;
		case R.id.start_time:
			listener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					Log.d("test", year + "-" + monthOfYear + "-" + dayOfMonth);
					tv_start.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			};
			// The picker always opens on today's date, not on the date already shown in the field.
			dialog = new DatePickerDialog(getActivity(), listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();

			break;
		case R.id.end_time:
			listener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					tv_end.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			};
			dialog = new DatePickerDialog(getActivity(), listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.confirm:
			// initstate runs first because it clears the filters; the values read below would be
			// wiped if it ran afterwards.
			initstate();
			TextView tv_start = (TextView) mMenuView
					.findViewById(R.id.start_time);
			starttiem = tv_start.getText().toString().trim();
			TextView tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
			endtiem = tv_end.getText().toString().trim();
			// If the label matches none of the three texts, type keeps the "" that initstate set.
			if (tv_type.getText().toString().trim().equals("全部")) {
				type = "";
			} else if (tv_type.getText().toString().trim().equals("已领奖")) {
				type = "1";
			} else if (tv_type.getText().toString().trim().equals("未领奖")) {
				type = "0";

			}
			popupwindow.dismiss();
			// A LOAD is used rather than REFRESH because REFRESH would clear the filters just set.
			LoadData(LOAD);
			break;
		case R.id.top_right_text:
			GetAllPrize();
			break;
		default:
			break;
		}
	}

	/**
	 * Claims every record in prizelist whose status is "0", across all loaded pages, by sending
	 * their ids as one comma-joined string with a trailing comma, so ids 7 and 9 become "7,9,".
	 */
	private void GetAllPrize() {
		final DialogDiy dd = new DialogDiy();

		// These views are looked up through the activity rather than this fragment's own view.
		final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(
				R.id.loding_progress);
		final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(
				R.id.err_img_layout);

		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_prizes) + "receive.json";
		UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url,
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
					public void onGetData(JSONObject s) {
						tishiBar.setVisibility(View.GONE);
						try {
							// errcode "0" means success; confirming the dialog reloads from page
							// one so the claimed rows show their new status.
							if (s.getString("errcode").equals("0")) {

								dd.showNormalDialog(getActivity(), "领奖成功",
										null, null, null,
										new DialogDiy.MyDialogOnClickListener() {

											@Override
											public void onClick(View v) {
												initstate();
												LoadData(LOAD);
											}
										});

							} else {
								// Any other errcode shows the server's errmsg as a short toast.
								Toast.makeText(getActivity(),
										s.getString("errmsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		String str = "";
		for (int i = 0; i < prizelist.size(); i++) {
			PrizeBean.recordBean recordBean = prizelist.get(i).getRecord();
			if (recordBean.getStatus().equals("0")) {
				str += prizelist.get(i).getRecord().getId() + ",";
			}
		}

		// str only leaves the initial literal when an id is appended, so this holds exactly when
		// no loaded row has status "0"; then only a notice dialog is shown and no request is sent.
		if (str == "") {
			dd.showNormalDialog(getActivity(), "当前页面已全部领奖", null, null, null,
					null);
		} else {
			urlbean.addKeyValuePair("recordIdStr", str);
			requestManager.addRequest(urlbean);
			requestManager.begin();
		}

	}

	@Override
	public void display() {
		// Rebinds the search button to open a freshly built popup with the window at 0.3 alpha.
		getActivity().findViewById(R.id.search).setOnClickListener(
				new OnClickListener() {
					// 显示窗口
					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getActivity().getWindow()
								.getAttributes();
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
		// Pull-to-refresh delegates to LoadData in REFRESH mode.
		LoadData(REFRESH);
	}

}
