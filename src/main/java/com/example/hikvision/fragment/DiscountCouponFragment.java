/*
 * Shows a paged list of discount-coupon records fetched as JSON, with pull-to-refresh,
 * pull-to-load-more, and a search popup that filters by coupon number and a date range.
 * onCreateView builds the adapter over the discountCouponBeens list and starts the first load.
 * onRefresh, onLoad, the popup's confirm button and the error view all lead into loadData, which
 * sends pageindex and the filter fields, then replaces or extends the list from the response. The
 * fields pageindex, islast, sid, starttiem, endtiem and isSearch carry state between these paths:
 * initstate resets them, the popup sets the filters and isSearch before a refresh, and each
 * response either advances pageindex or marks the last page.
 */
package com.example.hikvision.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.beans.DiscountCouponBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DisplayUtil;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCouponFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, RebateActivity.display, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number sent as "p"; initstate sets it to 1, and a response that is not the last page
     * sets it to the server's pageIndex plus one.
     */
    private int pageindex;
    private MyBaseAdapter<DiscountCouponBean> adapter;
    private ArrayList<DiscountCouponBean> discountCouponBeens = new ArrayList<>();
    /**
     * Set once the response's pageIndex equals totalPage; load-more then stays off until initstate
     * or a plain refresh clears it.
     */
    private boolean islast;
    private PopupWindow popupwindow;
    private View mMenuView;
    private String sid;
    private String starttiem;
    private String endtiem;
    private ListView list;
    /**
     * REFRESH and LOAD tell loadData whether a non-empty response replaces the list (REFRESH) or
     * appends to it (LOAD).
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    /**
     * True only from the popup's confirm until the next response or error; while true, loadData's
     * REFRESH branch keeps the filters instead of blanking them.
     */
    private boolean isSearch = false;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance, and so its list and paging fields, when the activity is
        // recreated on a configuration change.
        setRetainInstance(true);

        // The search button is in the activity's layout, so it is found through getActivity();
        // each click dims the window to 30% alpha, builds a new popup and shows it below R.id.od.
        getActivity().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                initpopwindow();
                popupwindow.showAsDropDown(getActivity().findViewById(R.id.od));

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because loadData and onLoad look up the status views and the go-to-top
        // button from it.
        view = inflater.inflate(R.layout.discount_coupon_content, container, false);
        list = (ListView) view.findViewById(R.id.list);
        list.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        list.setDividerHeight(DisplayUtil.dip2px(getActivity(), 10));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        adapter = new MyBaseAdapter<DiscountCouponBean>(getActivity(), discountCouponBeens, R.layout.discount_coupon_list_item) {
            @Override
            protected void convert(ViewHoder hoder, DiscountCouponBean bean) {
                // Type 0 and 1 get fixed labels; any other value, including the -1 used when the
                // JSON has no type, shows an empty label.
                if (bean.getDiscountCouponType() == 0) {
                    hoder.setText(R.id.discount_coupon_type, "类型:二级下单");
                } else if (bean.getDiscountCouponType() == 1) {
                    hoder.setText(R.id.discount_coupon_type, "类型:二级注册");
                } else {
                    hoder.setText(R.id.discount_coupon_type, "");
                }
                hoder.setText(R.id.discount_coupon_time, bean.getDiscountCouponCreateTimeStr())
                        .setText(R.id.discount_coupon_company, bean.getDiscountCouponSubDelearName())
                        .setText(R.id.discount_coupon_id, "单号:" + bean.getDiscountCouponSapId());
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // initstate calls the adapter and swipeRefreshLayout, so it must come after both are set;
        // loadData(LOAD) then fetches page 1 and appends it to the emptied list.
        initstate();
        loadData(LOAD);
        return view;
    }

    /**
     * Builds a new popup on every call, replacing popupwindow and mMenuView; dates are written as
     * year-month-day with no zero padding, with one added to Calendar.MONTH because it counts from
     * 0.
     */
    private void initpopwindow() {
        final Calendar calendar = Calendar.getInstance();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.pop_rebate, null);
        popupwindow = new PopupWindow(mMenuView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        final TextView tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
        final TextView tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
        final EditText dt = (EditText) mMenuView.findViewById(R.id.sid);
        dt.setHint("点击填写优惠券单号");
        // The end date defaults to today.
        tv_end.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        // The start date defaults to one month before today.
        Calendar start = (Calendar) calendar.clone();
        // Calendar.add carries into the year, so a January date moves back to December of the
        // previous year.
        start.add(Calendar.MONTH, -1);
        tv_start.setText(start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.DAY_OF_MONTH));
        mMenuView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initstate clears the list, paging and old filters first; the new filters are
                // then read from the popup, and isSearch is set so loadData(REFRESH) does not
                // blank them again.
                initstate();
                sid = dt.getText().toString().trim();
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
                // The picker always opens on today's date, not on the date shown in the field.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        mMenuView.findViewById(R.id.end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // Closing the popup by any route restores full window alpha.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // The listener covers the whole popup view; the touch's y is compared with the top and
        // bottom of R.id.main, and returning true consumes every touch it receives.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.main).getBottom();
                int height1 = mMenuView.findViewById(R.id.main).getTop();
                int y = (int) event.getY();
                Log.d("test", y + "    " + height);
                // dismiss when the touch is released outside the main panel
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height || y < height1) {
                        popupwindow.dismiss();
                    }
                }
                return true;
            }
        });


    }

    @Override
    public void onLoad() {
        // The first load-more shows the go-to-top button, which scrolls the list back to row 0;
        // the request then uses the pageindex left by the previous response.
        ImageView iv = (ImageView) view.findViewById(R.id.gotop);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setSelection(0);
            }
        });
        loadData(LOAD);
    }

    @Override
    public void onRefresh() {
        // Without an active search, loadData resets filters and paging to page 1; the rows are
        // replaced only when the response arrives.
        loadData(REFRESH);
    }

    @Override
    public void display() {
        // Rebinds the search button the same way as onCreate, but sets only the alpha and does not
        // add FLAG_DIM_BEHIND.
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

    private void loadData(final int type) {

        // A search refresh skips this reset because the confirm handler already ran initstate and
        // then stored the new filters.
        if (type == REFRESH && !isSearch) {
            sid = "";
            starttiem = "";
            endtiem = "";
            islast = false;
            pageindex = 1;
            swipeRefreshLayout.setEnabled(true);
        }
        // The status views are looked up on every call; clicking the error view clears all state
        // and starts again from page 1.
        final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
        ((TextView) view.findViewById(R.id.text)).setText("对不起，没有相关优惠券信息");
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initstate();
                loadData(REFRESH);
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        // The endpoint is the base URL that SomeUtils.getUrl returns for json_rebate, plus the
        // list file name.
        String url = SomeUtils.getUrl(R.string.json_rebate) + "list_yhj.json";
        UrlRequestBean urlbean = new UrlRequestBean(getActivity(), url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                // While the request runs, only the progress bar is visible.
                noDateLayout.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // isSearch is reset here too, so after a failed search the next plain refresh
                // drops the stored filters.
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                isSearch = false;
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                try {
                    //共几条数据
                    int size = json.getJSONObject("pageData").getInt("totalRecord");
                    // On REFRESH, load-more is turned back on and old rows are cleared before
                    // appending; on LOAD the new rows are added after the existing ones.
                    if (size > 0) {
                        if (type == REFRESH) {
                            swipeRefreshLayout.setPull2load(true);
                            discountCouponBeens.clear();
                        } else if (type == LOAD) {

                        }
                        JSONArray ja = json.getJSONObject("pageData").getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = (JSONObject) ja.get(i);
                            DiscountCouponBean discountCouponBean = new DiscountCouponBean();
                            // Missing keys get defaults, so a record without fields still becomes
                            // a row; a missing type becomes -1, which shows an empty label.
                            discountCouponBean.setDiscountCouponAmount(jo.has("amount") ? jo.getInt("amount") : 0);
                            discountCouponBean.setDiscountCouponCreateTimeStr(jo.has("createDateStr") ? jo.getString("createDateStr") : "1970-01-01");
                            discountCouponBean.setDiscountCouponSapId(jo.has("sapId") ? jo.getString("sapId") : "10000");
                            discountCouponBean.setDiscountCouponSubDelearName(jo.has("subDelearName") ? jo.getString("subDelearName") : "未知");
                            discountCouponBean.setDiscountCouponType(jo.has("type") ? jo.getInt("type") : -1);
                            discountCouponBeens.add(discountCouponBean);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty refresh clears the rows, but an empty load-more keeps what is
                        // already shown under the no-data layout.
                        if (type == REFRESH) {
                            discountCouponBeens.clear();
                        }
                        noDateLayout.setVisibility(View.VISIBLE);
                    }
                    //分页总页数
                    String maxPage = json.getJSONObject("pageData").getString("totalPage");
                    //当前页数
                    String pageIndex = json.getJSONObject("pageData").getString("pageIndex");

                    // Compared as strings: pageIndex "3" with totalPage "3" marks the last page,
                    // while "2" with "3" sets pageindex to 3 for the next load.
                    if (pageIndex.equals(maxPage)) {
                        islast = true;
                    } else {
                        pageindex = json.getJSONObject("pageData").getInt("pageIndex") + 1;
                    }
                    swipeRefreshLayout.setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                    // After the last page, pull-to-load stays off until a REFRESH response with
                    // records turns it back on.
                    if (islast) {
                        swipeRefreshLayout.setPull2load(false);
                    }

                } catch (JSONException e) {
                    // A missing pageData key stops parsing here; rows added before the failure
                    // stay, and the adapter is still notified below.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // Cleared after every response, so a later plain refresh drops the search filters.
                isSearch = false;
            }
        });
        // Eight records per page; when no search is active the filter values are empty strings.
        urlbean.addKeyValuePair("p", String.valueOf(pageindex));
        urlbean.addKeyValuePair("n", "8");
        urlbean.addKeyValuePair("sapId", sid);
        urlbean.addKeyValuePair("createDateBegin", starttiem);
        urlbean.addKeyValuePair("createDateEnd", endtiem);

        requestManager.addRequest(urlbean);
        // The request is queued on the shared manager instance, and begin is called after
        // addRequest.
        requestManager.begin();
    }

    /**
     * Resets the list, paging and filters, and refreshes the adapter.
     */
    public void initstate() {
        // Uses the adapter and swipeRefreshLayout, so this must not run before onCreateView has
        // set them.
        discountCouponBeens.clear();
        adapter.notifyDataSetChanged();
        islast = false;
        pageindex = 1;
        sid = "";
        starttiem = "";
        endtiem = "";
        swipeRefreshLayout.setEnabled(true);
    }
}
