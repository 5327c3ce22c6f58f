/*
 * Shows a paged, pull-to-refresh list of prize records fetched as JSON, with a popup that filters
 * by date range and claim status. onCreateView builds the adapter and requests the first page.
 * LoadData sends the current filter fields and page number, parses the response into prizelist and
 * moves pageindex forward until the server reports the last page. A pull-down calls onRefresh,
 * which clears the filters. Reaching the bottom calls onLoad for the next page, and the popup's
 * confirm button resets state, copies the chosen filters and loads page one. The search button is
 * bound in onCreate and bound again by display, which onActivityCreated also calls.
 */
package com.example.hikvision.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.example.hikvision.R;
import com.example.hikvision.activitys.AllDrawDetailActivity;
import com.example.hikvision.activitys.MyPrizeActivity;
import com.example.hikvision.beans.PrizeBean;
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

public class AllFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, View.OnClickListener, MyPrizeActivity.display, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Binds prizelist to rows. It has to be told with notifyDataSetChanged after prizelist is
     * changed in place.
     */
    private MyBaseAdapter<PrizeBean> adapter;
    /**
     * Owned by this fragment and shared with the adapter. It is cleared and appended to, never
     * replaced, so the adapter always sees the current items.
     */
    private List<PrizeBean> prizelist = new ArrayList<PrizeBean>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private View view;
    private static int REFRESH = 0; // 刷新
    private static int LOAD = 1; // 加载更多
    /**
     * Becomes true when the response's pageIndex equals its totalPage. After that, pull-to-load is
     * switched off until initstate or a refresh resets it.
     */
    private boolean islast;
    /**
     * Next page to request, starting at 1 and sent as parameter p.
     */
    private int pageindex;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_type;
    /**
     * The three filter fields are sent with every request. An empty string means no filter, and
     * type holds "", "1" or "0" as chosen in the popup.
     */
    private String starttiem;
    private String endtiem;
    private String type;
    private Button bt_all;
    private Button bt_already;
    private Button bt_no;
    /**
     * Built again on every search click by initpopwindow, so it always holds the most recent
     * popup.
     */
    private PopupWindow popupwindow;
    private View mMenuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, the list data included, when the activity is recreated.
        setRetainInstance(true);
        getActivity().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers the whole window's opacity to 0.3 while the popup is open. The popup's
                // dismiss listener sets it back to 1.0.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                initpopwindow();
                // Anchors the popup below the view with id od.
                popupwindow.showAsDropDown(getActivity().findViewById(R.id.od));
            }
        });
    }

    /**
     * onCreate runs once for this retained fragment, so a recreated activity (savedInstanceState is
     * then set) gets its search button bound here while this tab is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && !isHidden()) {
            display();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.all_prize, container, false);
        list = (ListView) view.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Each row shows the lottery title, the record amount after a yen sign and the status.
        // Tapping a row opens AllDrawDetailActivity with the bean as the "prize" extra.
        adapter = new MyBaseAdapter<PrizeBean>(getActivity(), prizelist, R.layout.prize_list_item) {

            @Override
            protected void convert(ViewHoder hoder, final PrizeBean bean) {
                hoder.setText(R.id.lottery_title, bean.getLotteryTitle())
                        .setText(R.id.price, "￥" + bean.getRecord().getAmount()).setText(R.id.status, bean.getStatusName())
                        ;
                hoder.getView(R.id.main).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AllDrawDetailActivity.class);
                        intent.putExtra("prize", bean);
                        startActivity(intent);
                    }
                });
            }
        };
        list.setAdapter(adapter);
        // Clears the list and filters before the first load. This also covers a recreated view on
        // the retained fragment, where prizelist may still hold old items that would otherwise be
        // followed by page 1 again.
        initstate();
        LoadData(LOAD);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * REFRESH keeps the old items on screen until data arrives; they are cleared only when a
     * response arrives. LOAD always appends, so callers that need a fresh list call initstate
     * first.
     */
    private void LoadData(final int loadType) {
        // A refresh drops every filter and restarts at page 1. Unlike initstate, it does not clear
        // the list here.
        if (loadType == REFRESH) {
            this.starttiem = "";
            this.endtiem = "";
            this.type = "";
            this.islast = false;
            this.pageindex = 1;
            swipeRefreshLayout.setEnabled(true);
        }
        ProgressBar tishi = (ProgressBar) view.findViewById(R.id.loding_progress);
        final ProgressBar tishiBar = tishi;
        LinearLayout err_layout = (LinearLayout) view.findViewById(R.id.err_img_layout);
        final LinearLayout errMsg = err_layout;
        final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);
        TextView textview = (TextView) view.findViewById(R.id.text);
        final TextView text = textview;
        // Text for the empty-state layout, which the request shows when totalRecord is 0.
        text.setText("对不起，没有相关奖品信息");

        // Tapping the error layout retries from page 1 with the filters cleared and the list
        // emptied.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initstate();
                LoadData(LOAD);
            }
        });

        // The shared request manager takes this request and then runs its queue, so addRequest
        // must come before begin.
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_prizes)+ "list.json";
        UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                // Each request starts by hiding the empty and error layouts and showing the
                // spinner.
                noDateLayout.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                JSONObject j = json;
                tishiBar.setVisibility(View.GONE);
                try {
                    // When totalRecord is 0, the empty layout is shown and the loading flags are
                    // reset. A refresh also empties the list. The page number is left untouched.
                    if (Integer.parseInt(j.getJSONObject("pageData").getString("totalRecord")) > 0) {
                        if (loadType == REFRESH) {
                            // Pull-to-load is switched on again because an earlier last page may
                            // have switched it off.
                            swipeRefreshLayout.setPull2load(true);
                            // The list is cleared only after a successful response, so a
                            // failed refresh still shows the previous items.
                            prizelist.clear();
                        } else if (loadType == LOAD) {
                        }
                        // Each item needs every field read with getString, and also a record
                        // object. A missing key throws JSONException, which ends the loop and
                        // keeps only the items added before it. datePrizeTitle and ratePrizeTitle
                        // are optional and default to "".
                        JSONArray ja = j.getJSONObject("pageData").getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = (JSONObject) ja.get(i);
                            PrizeBean pb = new PrizeBean();
                            pb.setCreateDateStr(jo.getString("createDateStr"));
                            pb.setCurrentMonth(jo.getString("currentMonth"));
                            pb.setHasProgress(jo.getString("hasProgress"));
                            pb.setIsFrontTask(jo.getString("isFrontTask"));
                            pb.setLotteryTitle(jo.getString("lotteryTitle"));
                            pb.setLotteryType(jo.getString("lotteryType"));
                            pb.setPrizeTitle(jo.getString("prizeTitle"));
                            pb.setStatusName(jo.getString("statusName"));
                            pb.setDatePrizeTitle(jo.has("datePrizeTitle") ? jo.getString("datePrizeTitle") : "");
                            pb.setRatePrizeTitle(jo.has("ratePrizeTitle") ? jo.getString("ratePrizeTitle") : "");
                            JSONObject jo1 = jo.getJSONObject("record");
                            PrizeBean.recordBean rb = new PrizeBean.recordBean();
                            rb.setAmount(jo1.getString("amount"));
                            rb.setId(jo1.getString("id"));
                            rb.setLotteryId(jo1.getString("lotteryId"));
                            rb.setPrizeId(jo1.getString("prizeId"));
                            rb.setStatus(jo1.getString("status"));
                            pb.setRecord(rb);
                            prizelist.add(pb);
                        }
                        // Compares pageIndex and totalPage as strings. For example, pageIndex "3"
                        // with totalPage "3" marks the last page, while pageIndex 2 of 3 sets
                        // pageindex to 3 for the next onLoad.
                        if (j.getJSONObject("pageData").getString("pageIndex").equals(j.getJSONObject("pageData").getString("totalPage"))) {
                            islast = true;
                        } else {
                            pageindex = j.getJSONObject("pageData").getInt("pageIndex") + 1;
                        }
                        // Ends whichever indicator started this request, refresh or load.
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                        if (islast) {
                            swipeRefreshLayout.setPull2load(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        noDateLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                        if (loadType == REFRESH) {
                            prizelist.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed. The error layout is not shown and the
                    // list keeps whatever items were added.
                    e.printStackTrace();
                }
            }
        });

        // The filter and page fields are read at this point, so they must already be set by
        // initstate, REFRESH or the confirm handler.
        urlbean.addKeyValuePair("createDateBegin", starttiem);
        urlbean.addKeyValuePair("createDateEnd", endtiem);
        urlbean.addKeyValuePair("status", type);
        urlbean.addKeyValuePair("p", String.valueOf(pageindex));
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    @Override
    public void onLoad() {
        // Shows the go-top button once paging starts. A tap jumps the list back to its first row.
        ImageView iv = (ImageView) view.findViewById(R.id.gotop);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setSelection(0);
            }
        });
        // Asks for pageindex with the current filters and appends the results.
        LoadData(LOAD);
    }

    private void initpopwindow() {
        final Calendar calendar = Calendar.getInstance();
        // A new view and popup are created on every call, and the date fields start from their
        // defaults each time. The popup is focusable, so it takes input until it is dismissed.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        mMenuView = inflater.inflate(R.layout.draw_search, null);
        popupwindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
        tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
        tv_type = (TextView) mMenuView.findViewById(R.id.type);
        bt_all = (Button) mMenuView.findViewById(R.id.all);
        bt_no = (Button) mMenuView.findViewById(R.id.no);
        bt_already = (Button) mMenuView.findViewById(R.id.already);

        mMenuView.findViewById(R.id.confirm).setOnClickListener(
                this);
        bt_all.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        bt_already.setOnClickListener(this);
        mMenuView.findViewById(R.id.start_time).setOnClickListener(
                this);
        mMenuView.findViewById(R.id.end_time).setOnClickListener(
                this);
        // The end date defaults to today as year-month-day without zero padding. One is added to
        // the month because Calendar months start at 0.
        tv_end.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        // The start date defaults to one month before today.
        Calendar start = (Calendar) calendar.clone();
        // Calendar.add clamps the day to the shorter month. For example, going back one month from
        // the 31st into a 30-day month gives the 30th.
        start.add(Calendar.MONTH, -1);
        tv_start.setText(start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.DAY_OF_MONTH));

        // Restores full window opacity however the popup closes.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        // Dismiss the popup when a touch ends outside the content area
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Compares the touch's y position with the top and bottom of the main content
                // view. Only a finger lifted above or below it closes the popup.
                int height = mMenuView.findViewById(R.id.main)
                        .getBottom();
                int height1 = mMenuView.findViewById(R.id.main)
                        .getTop();
                int y = (int) event.getY();
                Log.d("test", y + "    " + height);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height || y < height1) {
                        popupwindow.dismiss();
                    }
                }
                // Returns true for every event, so touches on the popup's root view are always
                // consumed.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both date pickers open at today's date whatever the fields currently show.
        final Calendar calendar = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.start_time:
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Log.d("test", year + "-" + monthOfYear + "-" + dayOfMonth);
                                // The picker reports a 0-based month, so one is added to match the
                                // default format.
                                tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.end_time:
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog1.show();
                break;
            case R.id.confirm:
                // initstate empties the list and resets the filters and page before the chosen
                // filters are read back from the popup. The local text views hide the fields of
                // the same name but point to the same views.
                this.initstate();
                TextView tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
                this.starttiem = tv_start.getText().toString().trim();
                TextView tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
                this.endtiem = tv_end.getText().toString().trim();
                // Maps the chosen label to the status parameter. Any other text leaves the "" that
                // initstate set, which means no status filter.
                if (tv_type.getText().toString().trim().equals("全部")) {
                    this.type = "";
                } else if (tv_type.getText().toString().trim().equals("已领奖")) {
                    this.type = "1";
                } else if (tv_type.getText().toString().trim().equals("未领奖")) {
                    this.type = "0";
                }
                popupwindow.dismiss();
                // Because initstate set the page to 1, this LOAD fetches the first page of the
                // filtered results.
                this.LoadData(LOAD);
                break;
            // The three buttons work as one choice. The picked button gets price2 and the other
            // two get price1, and tv_type records the label that confirm reads.
            case R.id.all:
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
            default:
                break;
        }
    }

    /**
     * Unlike REFRESH, this empties the list at once, before any response arrives.
     */
    private void initstate() {
        this.starttiem = "";
        this.endtiem = "";
        this.type = "";
        this.prizelist.clear();
        adapter.notifyDataSetChanged();
        this.islast = false;
        this.pageindex = 1;
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void display() {
        // Binds the same search action as onCreate but does not add FLAG_DIM_BEHIND.
        getActivity().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                initpopwindow();
                popupwindow.showAsDropDown(getActivity().findViewById(R.id.od));
            }
        });
    }

    @Override
    public void onRefresh() {
        this.LoadData(REFRESH);
    }

}
