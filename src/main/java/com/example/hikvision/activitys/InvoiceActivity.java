/*
 * Shows the user's invoices as a paged list fetched from a JSON endpoint, with a popup form for
 * filtering by order number, date range and status. Swipe-to-refresh, pull-to-load, the popup's
 * confirm button and the error panel all end in loadData, which sends the shared filter fields and
 * pageindex and appends parsed Invoice rows to invoicelist. The adapter renders invoicelist in
 * place, and tapping a row opens InvoiceDetailActivity with that invoice's id. init must create
 * the adapter and swipe layout before initstate runs, because initstate touches both.
 */
package com.example.hikvision.activitys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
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

public class InvoiceActivity extends ActivityBase implements TitleManager.SettingEvent,SwipeRefreshLayout.OnLoadListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Filter values sent as request parameters on every load. Both initstate and a REFRESH load
	 * reset them to empty strings, so they persist only across LOAD calls.
	 */
	private String orderSid, starttiem, endtiem, type;
	/**
	 * Set once the server reports its current pageIndex equal to totalPage; pull-to-load is then
	 * switched off until initstate or a refresh turns it back on.
	 */
	private boolean islast;
	/**
	 * Page number sent as "p" on the next request. It starts at 1 and becomes the returned
	 * pageIndex + 1 after each page that is not the last.
	 */
	private int pageindex;
	/**
	 * Values for loadType in loadData: REFRESH wipes filters and restarts at page 1, while LOAD
	 * keeps both.
	 */
	private static int REFRESH = 0;
	private static int LOAD = 1;
	private ListView list;
	private MyBaseAdapter<Invoice> adapter;
	/**
	 * Backing list shared with the adapter and changed in place, so the adapter must be notified
	 * after each change.
	 */
	private List<Invoice> invoicelist = new ArrayList<Invoice>();
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Pull-to-load callback. It shows the go-top button, whose click scrolls back to the first
	 * row, then requests the page in pageindex with the current filters.
	 */
	@Override
	public void onLoad() {
		ImageView iv = (ImageView) findViewById(R.id.gotop);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		loadData(LOAD);
	}
	
	/**
	 * Swipe-refresh callback. The list itself is only cleared once a response with data arrives.
	 */
	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

	/**
	 * Dims the window to 30% alpha while the popup is open; the popup's dismiss listener restores
	 * full alpha. The popup is rebuilt on every call, so earlier selections in it are not kept.
	 */
	@Override
	public void toSetting() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initpopwindow();
		popupwindow.showAsDropDown(findViewById(R.id.od));
	}

	private View mMenuView;
	private PopupWindow popupwindow;

	private TextView tv_start, tv_end, tv_type;
	private Button bt_dcl, bt_bffp, bt_ykp, bt_ycx;
	/**
	 * Builds a fresh popup from invoice_search; the true argument makes it focusable. Every
	 * clickable child routes to this activity's onClick.
	 */
	private void initpopwindow() {
		Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.invoice_search, null);

		popupwindow = new PopupWindow(mMenuView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
		tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
		tv_type = (TextView) mMenuView.findViewById(R.id.type);

		bt_dcl = (Button) mMenuView.findViewById(R.id.dcl);
		bt_bffp = (Button) mMenuView.findViewById(R.id.bffp);
		bt_ykp = (Button) mMenuView.findViewById(R.id.ykp);
		bt_ycx = (Button) mMenuView.findViewById(R.id.ycx);
		mMenuView.findViewById(R.id.confirm).setOnClickListener(this);
		mMenuView.findViewById(R.id.dcl).setOnClickListener(this);
		mMenuView.findViewById(R.id.bffp).setOnClickListener(this);
		mMenuView.findViewById(R.id.ykp).setOnClickListener(this);
		mMenuView.findViewById(R.id.ycx).setOnClickListener(this);
		mMenuView.findViewById(R.id.start_time).setOnClickListener(this);
		mMenuView.findViewById(R.id.end_time).setOnClickListener(this);

		// Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so single-digit
		// months and days are written as one digit.
		tv_end.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		// The start date defaults to one month before today.
		Calendar start = (Calendar) calendar.clone();
		// Calendar clamps the day when the previous month is shorter, so on the 31st the start day
		// becomes that month's last day.
		start.add(Calendar.MONTH, -1);
		tv_start.setText(start.get(Calendar.YEAR) + "-"
				+ (start.get(Calendar.MONTH) + 1) + "-"
				+ start.get(Calendar.DAY_OF_MONTH));

		// 设置popupwindow消失的时候控件恢复原状
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		// 点击外面可以退出popupwindow
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// On ACTION_UP, a touch above the top or below the bottom of R.id.main dismisses the
			// popup. Returning true consumes every touch on the popup's root view.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView
						.findViewById(R.id.main).getBottom();
				int height1 = mMenuView.findViewById(R.id.main).getTop();
				int y = (int) event.getY();
				Log.d("test", y+"    "+height);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if ((y > height)||(y<height1)) {
						popupwindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Handles clicks from the popup's views. The date pickers open on today's date, not on the
	 * date already shown in the field.
	 */
	@Override
	public void onClick(View v) {
		final Calendar calendar = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.start_time:
			DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.d("test", year+"-"+monthOfYear+"-"+dayOfMonth);
							tv_start.setText(year + "-"
									+ (monthOfYear + 1) + "-"
									+ dayOfMonth);
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.end_time:
			DatePickerDialog datePickerDialog1=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					tv_end.setText(year + "-"
							+ (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog1.show();
			break;
		// initstate clears the filter fields and empties the list, so the filters must be read
		// from the popup after it, as done below.
		case R.id.confirm:
			initstate();
			
		
			EditText et_sid = (EditText) mMenuView
					.findViewById(R.id.order_sid);
			TextView tv_start = (TextView) mMenuView
					.findViewById(R.id.start_time);
			starttiem = tv_start.getText().toString().trim();
			TextView tv_end = (TextView) mMenuView
					.findViewById(R.id.end_time);
			endtiem = tv_end.getText().toString().trim();
			orderSid = et_sid.getText().toString().trim();

			// Maps the status label to the code sent as invoiceStatus: 待处理→1, 部分开票→2, 已开票→3,
			// 已撤销→5. Any other text, including 全部, gives 0.
			if (tv_type.getText().toString().trim().equals("待处理")) {
				type = "1";
			} else if (tv_type.getText().toString().trim().equals("部分开票")) {
				type = "2";
			} else if (tv_type.getText().toString().trim().equals("已开票")) {
				type = "3";
			} else if (tv_type.getText().toString().trim().equals("已撤销")) {
				type = "5";
			} else {
				type = "0";
			}
			// LOAD is used so the filters just read survive; REFRESH would wipe them before the
			// request.
			popupwindow.dismiss();
			loadData(LOAD);
			break;
		// The status buttons act as a single-choice toggle held in their tags: "1" means selected,
		// while "0" or null means unselected. Tapping the selected button clears it and sets the
		// label to 全部. Tapping an unselected one highlights it with price2, resets the other three
		// to price1 and tag "0", and sets the label to its status.
		case R.id.dcl:
			if ((bt_dcl.getTag()!=null)&&(!bt_dcl.getTag().equals("0"))) {
				bt_dcl.setTag("0");
				bt_dcl.setBackgroundResource(R.drawable.price1);
				tv_type.setText("全部");
			}else{
				bt_dcl.setBackgroundResource(R.drawable.price2);
				bt_bffp.setBackgroundResource(R.drawable.price1);
				bt_ycx.setBackgroundResource(R.drawable.price1);
				bt_ykp.setBackgroundResource(R.drawable.price1);
				tv_type.setText("待处理");
				bt_dcl.setTag("1");
				bt_bffp.setTag("0");
				bt_ycx.setTag("0");
				bt_ykp.setTag("0");
			}
			break;
		// Same toggle rule as dcl, for the 部分开票 status.
		case R.id.bffp:
			if ((bt_bffp.getTag()!=null)&&(!bt_bffp.getTag().equals("0"))) {
				bt_bffp.setTag("0");
				bt_bffp.setBackgroundResource(R.drawable.price1);
				tv_type.setText("全部");
			}else{
				bt_dcl.setBackgroundResource(R.drawable.price1);
				bt_bffp.setBackgroundResource(R.drawable.price2);
				bt_ycx.setBackgroundResource(R.drawable.price1);
				bt_ykp.setBackgroundResource(R.drawable.price1);
				tv_type.setText("部分开票");
				bt_bffp.setTag("1");
				bt_dcl.setTag("0");
				bt_ycx.setTag("0");
				bt_ykp.setTag("0");
			}
			break;
		// Same toggle rule as dcl, for the 已开票 status.
		case R.id.ykp:
			if ((bt_ykp.getTag()!=null)&&(!bt_ykp.getTag().equals("0"))) {
				bt_ykp.setTag("0");
				bt_ykp.setBackgroundResource(R.drawable.price1);
				tv_type.setText("全部");
			}else{
				bt_dcl.setBackgroundResource(R.drawable.price1);
				bt_bffp.setBackgroundResource(R.drawable.price1);
				bt_ycx.setBackgroundResource(R.drawable.price1);
				bt_ykp.setBackgroundResource(R.drawable.price2);
				tv_type.setText("已开票");
				bt_ykp.setTag("1");
				bt_dcl.setTag("0");
				bt_bffp.setTag("0");
				bt_ycx.setTag("0");
			}
			break;
		// Same toggle rule as dcl, for the 已撤销 status.
		case R.id.ycx:
			if ((bt_ycx.getTag()!=null)&&(!bt_ycx.getTag().equals("0"))) {
				bt_ycx.setTag("0");
				bt_ycx.setBackgroundResource(R.drawable.price1);
				tv_type.setText("全部");
			}else{
				bt_dcl.setBackgroundResource(R.drawable.price1);
				bt_bffp.setBackgroundResource(R.drawable.price1);
				bt_ycx.setBackgroundResource(R.drawable.price2);
				bt_ykp.setBackgroundResource(R.drawable.price1);
				tv_type.setText("已撤销");
				bt_ycx.setTag("1");
				bt_dcl.setTag("0");
				bt_bffp.setTag("0");
				bt_ykp.setTag("0");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Resets filters and paging to page 1 and empties the list.
	 */
	private  void initstate() {
		orderSid = "";
		starttiem = "";
		endtiem = "";
		type = "";
		
		invoicelist.clear();
		adapter.notifyDataSetChanged();
		islast = false;
		pageindex = 1;
		// Re-enables pull-to-load, which the last-page branch of onGetData may have switched off.
		swipeRefreshLayout.setPull2load(true);
	}

	@Override
	protected void myOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_invoice);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_invoice, null);
		TitleManager titleManager0 = new TitleManager(this,
				TitleManager.NavType.orderList, null, null);
		titleManager0.setText("我的发票");
		
		list = (ListView) findViewById(R.id.list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		// Binds sid, statusName, createDate and amount to each row. bean is final so the row's
		// click listener can pass its id to InvoiceDetailActivity as the "id" extra.
		adapter = new MyBaseAdapter<Invoice>(this,invoicelist,R.layout.invoice_item) {

			@Override
			protected void convert(ViewHoder hoder, final Invoice bean) {
				hoder.setText(R.id.sid, bean.getSid()).
				setText(R.id.statusName, bean.getStatusName()).
				setText(R.id.createDate, bean.getCreateDate()).
				setText(R.id.amount, bean.getAmount());
				hoder.setClick(R.id.main, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InvoiceActivity.this, InvoiceDetailActivity.class);
						intent.putExtra("id",bean.getId());
						startActivity(intent);
					}
				});
			}
			
		};
		list.setAdapter(adapter);
		// Must come after the adapter and swipe layout are set, since initstate calls into both;
		// the first page is then loaded with empty filters.
		initstate();
		loadData(LOAD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Builds and queues one list request. The callbacks below update the progress bar, the error
	 * and no-data panels and the swipe indicators, and append the parsed rows.
	 */
	private void loadData(final int loadType) {
		// A REFRESH resets the filters and paging here but leaves the list alone; onGetData clears
		// it only when new data arrives.
		if (loadType == REFRESH) {
			orderSid = "";
			starttiem = "";
			endtiem = "";
			type = "";
			islast = false;
			pageindex = 1;
			swipeRefreshLayout.setEnabled(true);
		}
		final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
		final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
		final LinearLayout nodateLayout = (LinearLayout) findViewById(R.id.no_date);
		
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("对不起，没有相关发票信息");
		
		// Tapping the error panel clears all filters and the list, then reloads page 1.
		errMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initstate();
				loadData(LOAD);
				
			}
		});
		
		UrlRequestManager requestManager = UrlRequestManager.Instance;
		String url = SomeUtils.getUrl(R.string.json_invoices)+"list.json";
		
		UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
			
			@Override
			public void beforeRequest() {
				// Hides the no-data and error panels so only the progress bar shows while the
				// request runs.
				nodateLayout.setVisibility(View.GONE);
				tishiBar.setVisibility(View.VISIBLE);
				errMsg.setVisibility(View.GONE);

			}
			
			@Override
			public void onError() {
				tishiBar.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setLoading(false);
				errMsg.setVisibility(View.VISIBLE);

			}
			
			@Override
			public void beforeGOlogin() {
				tishiBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onGetData(JSONObject response) {
				tishiBar.setVisibility(View.GONE);
				try {
					if (response.getString("errcode").equals("0")) {
						if (response.getJSONObject("pageData").has("data")) {
							if (loadType == REFRESH) {
								swipeRefreshLayout.setPull2load(true);
								invoicelist.clear();
							} else if (loadType == LOAD) {
								
							}

							JSONArray ja = response.getJSONObject("pageData")
									.getJSONArray("data");
							// Paging example: pageIndex 2 of totalPage 5 sets pageindex to 3 for
							// the next pull. pageIndex 5 of 5 sets islast and leaves pageindex
							// unchanged.
							if (response.getJSONObject("pageData").getInt(
									"pageIndex") == response
									.getJSONObject("pageData").getInt(
											"totalPage")) {
								islast = true;
							} else {
								pageindex = response
										.getJSONObject("pageData").getInt(
												"pageIndex") + 1;
							}
							for (int i = 0; i < ja.length(); i++) {
								// Each field is read with getString, so one element missing a key
								// aborts the rest of the page; rows already added stay in the
								// list.
								JSONObject jo = (JSONObject) ja.get(i);
								Invoice invoice = new Invoice();
								invoice.setAmount(jo.getString("amount"));
								invoice.setChecked(jo.getString("checked"));
								invoice.setCreateDate(jo.getString("createDate"));
								invoice.setId(jo.getString("id"));
								invoice.setInvoiceStatus(jo.getString("invoiceStatus"));
								invoice.setInvoiceStatusName(jo.getString("invoiceStatusName"));
								// The JSON key "return" is stored in ireturn, since return is a
								// reserved word in Java.
								invoice.setIreturn(jo.getString("return"));
								invoice.setReversed(jo.getString("reversed"));
								invoice.setSid(jo.getString("sid"));
								invoice.setStatusName(jo.getString("statusName"));
								
								invoicelist.add(invoice);
							}
							swipeRefreshLayout.setRefreshing(false);
							swipeRefreshLayout.setLoading(false);
							if(islast){
								swipeRefreshLayout.setPull2load(false);
							}
						} else {
							// An errcode of "0" with no "data" shows the no-data panel and leaves
							// the current list unchanged.
							nodateLayout.setVisibility(View.VISIBLE);
						}
						
					}
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.setLoading(false);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Filters that were never set, or were reset, are sent as empty strings.
		urlbean.addKeyValuePair("orderSid",orderSid);
		urlbean.addKeyValuePair("checkDateBegin", starttiem);
		urlbean.addKeyValuePair("checkDateEnd", endtiem);
		urlbean.addKeyValuePair("invoiceStatus", type);
		urlbean.addKeyValuePair("old","y");
		
		
		// "p" carries pageindex; "n" is sent as the fixed value 6.
		urlbean.addKeyValuePair("p", pageindex+"");
		urlbean.addKeyValuePair("n", "6");
		// The request goes onto the shared UrlRequestManager.Instance queue and is started by
		// begin().
		requestManager.addRequest(urlbean);
		requestManager.begin();
	}
	
	
	 /**
	  * Holds one element of the response's data array, with every field kept as a String. As a
	  * non-static inner class, each instance keeps a reference to the enclosing activity.
	  */
	 public class Invoice {

		    private String amount;
		    private String checked;
		    private String createDate;
		    private String id;
		    private String invoiceStatus;
		    private String invoiceStatusName;
		    private String ireturn;
		    private String reversed;
		    private String sid;
		    private String statusName;

		    /**
		     * 
		     * @return
		     *     The amount
		     */
		    public String getAmount() {
		        return amount;
		    }

		    /**
		     * 
		     * @param amount
		     *     The amount
		     */
		    public void setAmount(String amount) {
		        this.amount = amount;
		    }

		    /**
		     * 
		     * @return
		     *     The checked
		     */
		    public String getChecked() {
		        return checked;
		    }

		    /**
		     * 
		     * @param checked
		     *     The checked
		     */
		    public void setChecked(String checked) {
		        this.checked = checked;
		    }

		    /**
		     * 
		     * @return
		     *     The createDate
		     */
		    public String getCreateDate() {
		        return createDate;
		    }

		    /**
		     * 
		     * @param createDate
		     *     The createDate
		     */
		    public void setCreateDate(String createDate) {
		        this.createDate = createDate;
		    }

		    /**
		     * 
		     * @return
		     *     The id
		     */
		    public String getId() {
		        return id;
		    }

		    /**
		     * 
		     * @param id
		     *     The id
		     */
		    public void setId(String id) {
		        this.id = id;
		    }

		    /**
		     * 
		     * @return
		     *     The invoiceStatus
		     */
		    public String getInvoiceStatus() {
		        return invoiceStatus;
		    }

		    /**
		     * 
		     * @param invoiceStatus
		     *     The invoiceStatus
		     */
		    public void setInvoiceStatus(String invoiceStatus) {
		        this.invoiceStatus = invoiceStatus;
		    }

		    /**
		     * 
		     * @return
		     *     The invoiceStatusName
		     */
		    public String getInvoiceStatusName() {
		        return invoiceStatusName;
		    }

		    /**
		     * 
		     * @param invoiceStatusName
		     *     The invoiceStatusName
		     */
		    public void setInvoiceStatusName(String invoiceStatusName) {
		        this.invoiceStatusName = invoiceStatusName;
		    }

		    /**
		     * 
		     * @return
		     *     The ireturn
		     */
		    public String getIreturn() {
		        return ireturn;
		    }

		    /**
		     * 
		     * @param ireturn
		     *     The return
		     */
		    public void setIreturn(String ireturn) {
		        this.ireturn = ireturn;
		    }

		    /**
		     * 
		     * @return
		     *     The reversed
		     */
		    public String getReversed() {
		        return reversed;
		    }

		    /**
		     * 
		     * @param reversed
		     *     The reversed
		     */
		    public void setReversed(String reversed) {
		        this.reversed = reversed;
		    }

		    /**
		     * 
		     * @return
		     *     The sid
		     */
		    public String getSid() {
		        return sid;
		    }

		    /**
		     * 
		     * @param sid
		     *     The sid
		     */
		    public void setSid(String sid) {
		        this.sid = sid;
		    }

		    /**
		     * 
		     * @return
		     *     The statusName
		     */
		    public String getStatusName() {
		        return statusName;
		    }

		    /**
		     * 
		     * @param statusName
		     *     The statusName
		     */
		    public void setStatusName(String statusName) {
		        this.statusName = statusName;
		    }

		}

}
