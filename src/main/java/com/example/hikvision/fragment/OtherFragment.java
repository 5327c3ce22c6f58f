/*
 * Lists rebate records page by page in a pull-to-refresh list and opens a detail screen for a
 * tapped record. A popup search form lets the user filter by number, date range and type. The host
 * activity's search button opens the popup; confirming it stores the filters in fields, sets
 * isSearch and reloads from page 1. loadData sends the page number and filters, then parses each
 * record and its item list into otherlist, which backs the adapter. It then advances pageindex or
 * sets islast from the response. Pull-to-load fetches the next page with the same filters, while a
 * pull-to-refresh not started by a search clears them first.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.OtherDetailActivity;
import com.example.hikvision.activitys.RebateActivity;
import com.example.hikvision.beans.OtherBean;
import com.example.hikvision.beans.OtherDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener, RebateActivity.display ,SwipeRefreshLayout.OnRefreshListener{
    /**
     * Rebuilt by initpopwindow on every tap of the search button; onClick reads the views of the
     * current instance.
     */
    private PopupWindow popupwindow;

    /**
     * Date and type labels inside the popup; confirm reads their text as the filter values.
     */
    private TextView tv_start, tv_end, tv_type;

    private Button bt_jb,bt_qt,bt_all;

    private View mMenuView;
    private ListView list;
    private View view;
    /**
     * The adapter reads this same list object, so changes show on screen only after
     * notifyDataSetChanged.
     */
    private List<OtherBean> otherlist = new ArrayList<>();
    private MyBaseAdapter<OtherBean> adapter;
    /**
     * Set when a response's pageIndex equals its totalPage; pull-to-load is then switched off.
     */
    private boolean islast;
    /**
     * Page number sent as "p": 1 after initstate or a refresh, otherwise the last response's
     * pageIndex + 1.
     */
    private int pageindex;


    /**
     * Set by confirm right before its REFRESH so loadData keeps the new filters. It is reset to
     * false after that request's response or error.
     */
    private boolean isSearch =false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Request types for loadData: REFRESH restarts at page 1 and replaces the rows when records
     * arrive, LOAD appends the next page.
     */
    private static  int REFRESH = 0;
    private static  int LOAD = 1;

    /**
     * Current filters, sent as sapId, createDateBegin, createDateEnd and orderType; each is an
     * empty string when unset.
     */
    private String sapid,starttiem,endtiem,type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes of the activity, and with it
        // otherlist, the filters and the paging fields.
        setRetainInstance(true);
        // The search button lives in the host activity's layout; display() binds it again in the
        // same way.
        getActivity().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Alpha 0.3 dims the window behind the popup; the dismiss listener sets it back to
                // 1.
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // A new popup is built on each tap, so the dates start at their defaults every
                // time the form opens.
                initpopwindow();
                popupwindow.showAsDropDown(getActivity().findViewById(R.id.od));
            }
        });
    }
    private void initpopwindow() {
        LayoutInflater infla = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = infla.inflate(R.layout.rebate_search, null);
        // The final true makes the popup focusable, so its EditText can take keyboard input.
        popupwindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);

        tv_start = (TextView) mMenuView.findViewById(R.id.start_time);
        tv_end = (TextView) mMenuView.findViewById(R.id.end_time);
        Calendar calender = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so a
        // one-digit month or day is written as a single digit.
        tv_end.setText(calender.get(Calendar.YEAR) + "-" + (calender.get(Calendar.MONTH) + 1) + "-" + calender.get(Calendar.DAY_OF_MONTH));
        // The start date defaults to one month before today.
        calender.add(Calendar.MONTH, -1);
        tv_start.setText(calender.get(Calendar.YEAR) + "-" + (calender.get(Calendar.MONTH) + 1) + "-" + calender.get(Calendar.DAY_OF_MONTH));
        EditText et = (EditText) mMenuView.findViewById(R.id.sap_id);
        et.setHint("点击填写返利单号");
        tv_type = (TextView) mMenuView.findViewById(R.id.type);
        bt_jb = (Button) mMenuView.findViewById(R.id.jb);
        bt_qt = (Button) mMenuView.findViewById(R.id.qt);
        bt_all = (Button) mMenuView.findViewById(R.id.all);
        // The confirm button, the three type buttons and both date labels all route to this
        // fragment's onClick.
        mMenuView.findViewById(R.id.confirm).setOnClickListener(this);
        bt_jb.setOnClickListener(this);
        bt_qt.setOnClickListener(this);
        bt_all.setOnClickListener(this);
        mMenuView.findViewById(R.id.start_time).setOnClickListener(this);
        mMenuView.findViewById(R.id.end_time).setOnClickListener(this);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss(){
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
        }});


        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that lifts above the top or below the bottom of R.id.main dismisses the
                // popup. Returning true consumes every touch on the menu view.
                int height = mMenuView.findViewById(R.id.main).getBottom();
                int height1 = mMenuView.findViewById(R.id.main).getTop();
                int y=(int) event.getY();
                Log.d("test",y+"    "+height);
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y>height||y<height1){
                        popupwindow.dismiss();
                    }
                }
                return true;
            }
        });

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is inflated anew on each call, while otherlist and the filters persist with
            // the retained instance. initstate below clears them before the first load.
            view =  inflater.inflate(R.layout.other_content,container,false);

        list = (ListView) view.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        adapter = new MyBaseAdapter<OtherBean>(getActivity(),otherlist,R.layout.other_list_item) {
            @Override
            protected void convert(ViewHoder hoder, OtherBean bean) {
                // Each row shows the first item's date, so a record needs at least one entry in
                // its "items" array.
                hoder.setText(R.id.sapid,bean.getSapid()).
                        setText(R.id.time,bean.getOtherdetail().get(0).getCreateDateStr());

            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), OtherDetailActivity.class);
                // The whole record, including its item list, goes to the detail screen as a
                // Serializable extra.
                intent.putExtra("other",(Serializable) otherlist.get(position));
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
            // Starts from cleared filters and page 1; the LOAD request then appends to the emptied
            // list.
            initstate();
            loadData(LOAD);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    private void loadData(int type) {
        if(type == REFRESH){
            // a search keeps the filters it has just set
            if(!isSearch) {
                sapid = "";
                starttiem = "";
                endtiem = "";
                this.type = "";
            }
            islast = false;
            pageindex = 1;
            swipeRefreshLayout.setEnabled(true);
        }


        // Unlike the news list, these views are looked up in this fragment's own view.
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_img_layout);
        final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);
        TextView textView = (TextView) view.findViewById(R.id.text);
        // This text is shown in the no-data layout when a response reports zero records.
        textView.setText("对不起，没有相关返利信息");

        final int finalType = type;
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry after an error calls initstate and reloads page 1 as LOAD, so a search
                // being retried runs without its filters.
                initstate();
                loadData(LOAD);
            }
        });
        UrlRequestManager urm = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_rebate) + "list_other.json";
        UrlRequestBean urlbean = new UrlRequestBean(getActivity(),
                url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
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
                        // Clearing isSearch here means a later refresh drops the filters again.
                        isSearch = false;
                    }
                    @Override
                    public void beforeGOlogin() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject response) {
                        tishiBar.setVisibility(View.GONE);
                        try {
                            // When totalRecord is 0, the no-data layout is shown and a refresh
                            // empties otherlist. The search path has already emptied it in
                            // initstate.
                            if(response.getJSONObject("pageData").getInt("totalRecord") > 0) {
                                // Refresh replaces the rows only when records came back.
                                if(finalType == REFRESH){
                                    swipeRefreshLayout.setPull2load(true);
                                    otherlist.clear();
                                }else if(finalType == LOAD)
                                {

                                }
                                JSONArray ja = response.getJSONObject("pageData").getJSONArray("data");
                                for (int i = 0; i < ja.length(); i++) {
                                    // Each record gets its own new item list.
                                    List<OtherDetailBean> otherdetaillist = new ArrayList<>();
                                    JSONObject jo = (JSONObject) ja.get(i);
                                    OtherBean ob = new OtherBean();
                                    ob.setSapid(jo.getString("sapId"));
                                    JSONArray ja1 = jo.getJSONArray("items");
                                    // Every item field is read with getString. A missing one
                                    // throws JSONException and stops parsing, which leaves the
                                    // records added so far in otherlist.
                                    for (int j = 0; j < ja1.length(); j++) {
                                        JSONObject jo1 = (JSONObject) ja1.get(j);
                                        OtherDetailBean odb = new OtherDetailBean();
                                        odb.setAmount(jo1.getString("amount"));
                                        odb.setCreateDate(jo1.getString("createDate"));
                                        odb.setCreateDateStr(jo1.getString("createDateStr"));
                                        odb.setOrderType(jo1.getString("orderType"));
                                        odb.setOrderTypeNameBoth(jo1.getString("orderTypeNameBoth"));
                                        odb.setProductName(jo1.getString("productName"));
                                        odb.setProductSid(jo1.getString("productSid"));
                                        odb.setSapId(jo1.getString("sapId"));
                                        odb.setSapType(jo1.getString("sapType"));
                                        otherdetaillist.add(odb);
                                    }
                                    ob.setOtherdetail(otherdetaillist);
                                    otherlist.add(ob);
                                }

                            }else{
                                Log.d("test","11");
                                if(finalType == REFRESH)
                                    otherlist.clear();
                                noDateLayout.setVisibility(View.VISIBLE);
                            }
                            // pageIndex and totalPage are compared as strings. For example, "3"
                            // and "3" set islast, while pageIndex "2" with totalPage "5" sets
                            // pageindex to 3.
                            if (response.getJSONObject("pageData").getString("pageIndex").equals(response.getJSONObject("pageData").getString("totalPage"))) {
                                islast = true;
                            } else {
                                pageindex = response.getJSONObject("pageData").getInt("pageIndex")+1;
                            }
                            swipeRefreshLayout.setLoading(false);
                            swipeRefreshLayout.setRefreshing(false);
                            if(islast)
                                swipeRefreshLayout.setPull2load(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The adapter is notified whether or not parsing succeeded. Clearing
                        // isSearch ends the search, so the next refresh clears the filters.
                        adapter.notifyDataSetChanged();
                        isSearch = false;

                    }
                });

        // All five parameters are sent with every request, as empty strings when no filter is set.
        urlbean.addKeyValuePair("p",String.valueOf(pageindex));
        urlbean.addKeyValuePair("sapId",sapid);
        urlbean.addKeyValuePair("createDateBegin",starttiem);
        urlbean.addKeyValuePair("createDateEnd",endtiem);
        urlbean.addKeyValuePair("orderType",this.type);
        urm.addRequest(urlbean);
        urm.begin();

    }

    @Override
    public void onClick(View v) {
        // Both date pickers open at today's date, not at the date currently shown in the label.
        Calendar calender = Calendar.getInstance();
        switch (v.getId()){
            case R.id.start_time:
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Log.d("test",year+"-"+monthOfYear+"-"+dayOfMonth);
                        // monthOfYear is zero-based, so the +1 keeps the same label format as
                        // initpopwindow.
                        tv_start.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                    }
                },calender.get(Calendar.YEAR),calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.end_time:
                DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_end.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                    }
                },calender.get(Calendar.YEAR),calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
                break;
            case R.id.confirm:
                // initstate clears the old filters and rows first; the popup's values are then
                // read back into the filter fields.
                initstate();
                EditText dt = (EditText) mMenuView.findViewById(R.id.sap_id);
                starttiem = tv_start.getText().toString().trim();
                // The label "价保" maps to orderType "1" and either spelling "其他" or "其它" maps to
                // "2". Anything else, such as "全部", maps to "0". The qt button writes the "其它"
                // spelling.
                if(tv_type.getText().toString().trim().equals("价保")){
                    type = "1";
                }else if(tv_type.getText().toString().trim().equals("其他")
                        || tv_type.getText().toString().trim().equals("其它")){
                    type = "2";
                }else{
                    type = "0";
                }
                // Dates are sent exactly as shown in the labels, in unpadded year-month-day form.
                endtiem = tv_end.getText().toString().trim();
                sapid = dt.getText().toString().trim();
                popupwindow.dismiss();
                // isSearch is set before loadData(REFRESH); otherwise that call would wipe the
                // filters just read.
                isSearch = true;
                loadData(REFRESH);
                break;
            case R.id.jb:
                // The pressed button gets the price2 background and the other two get price1. The
                // label text set here is what confirm reads.
                bt_jb.setBackgroundResource(R.drawable.price2);
                bt_qt.setBackgroundResource(R.drawable.price1);
                bt_all.setBackgroundResource(R.drawable.price1);
                tv_type.setText("价保");
                break;
            case R.id.qt:
                bt_qt.setBackgroundResource(R.drawable.price2);
                bt_jb.setBackgroundResource(R.drawable.price1);
                bt_all.setBackgroundResource(R.drawable.price1);
                tv_type.setText("其它");
                break;
            case R.id.all:
                bt_qt.setBackgroundResource(R.drawable.price1);
                bt_jb.setBackgroundResource(R.drawable.price1);
                bt_all.setBackgroundResource(R.drawable.price2);
                tv_type.setText("全部");
                break;
            default:break;

        }
    }

    /**
     * Resets filters, list and paging and notifies the adapter so the list redraws empty.
     */
    public void initstate(){
        sapid = "";
        starttiem = "";
        endtiem = "";
        type = "";
        otherlist.clear();
        adapter.notifyDataSetChanged();
        islast = false;
        pageindex = 1;
        // Re-enables the swipe layout, which a REFRESH in loadData also does.
        swipeRefreshLayout.setEnabled(true);
    }


    @Override
    public void onLoad() {
        loadData(LOAD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("test","OTHER destory");
    }
    @Override
    public void display() {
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
        loadData(REFRESH);
    }


}
