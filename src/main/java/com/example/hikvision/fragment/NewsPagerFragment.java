/*
 * Shows a paged list of news topics in a pull-to-refresh list and opens a detail screen for a
 * tapped row. onCreateView builds the view once and reuses it, picks the base URL from the "gtype"
 * argument, resets paging and requests page 1. loadData sends the page number held in pageindex.
 * Its callback appends parsed rows to newslist, which the adapter reads directly, then either
 * advances pageindex or sets islast. The swipe layout calls onRefresh to reload from page 1 and
 * onLoad to fetch the next page; pull-to-load is turned off once the server reports the last page.
 */
package com.example.hikvision.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.activitys.NewsDetailActivity;
import com.example.hikvision.beans.NewsListBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPagerFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener{
    private ListView mListView;
    private MyBaseAdapter<NewsListBean> adapter;
    /**
     * The adapter is built on this same list object, so changes show on screen only after
     * adapter.notifyDataSetChanged().
     */
    private List<NewsListBean> newslist = new ArrayList<>();


    /**
     * Page number sent as the "p" parameter: 1 after each onCreateView or refresh, then the
     * server's pageIndex + 1 after a page that is not the last.
     */
    private int pageindex;
    /**
     * True once a response's pageIndex equals its totalPage; pageindex then stops advancing and
     * pull-to-load is switched off.
     */
    private boolean islast;

    private SwipeRefreshLayout swip;
    /**
     * Request types passed to loadData: REFRESH restarts at page 1 and replaces the rows, LOAD
     * appends the next page.
     */
    private static  int REFRESH = 0;
    private static  int LOAD = 1;
    /**
     * The "st" argument: sent as a request parameter when it parses to a number above zero, and
     * any value other than "0" hides the row icons.
     */
    private String st;
    /**
     * Read from the "gtype" argument: 0 selects the json_new base URL and any other value selects
     * json_new_two. It is also passed to the detail screen.
     */
    private int  mgType = 0;
    private String mShopurl = "";
    /**
     * Kept across onCreateView calls, so the same view hierarchy, adapter and list are reused when
     * the fragment's view is recreated.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if(view != null){
            Log.d("test","view");
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.news_fragment,null);
            initView(view);
        }
        if(getArguments() != null) {
            mgType = getArguments().getInt("gtype");
        }
        // Example: gtype 2 selects json_new_two; a missing arguments bundle leaves mgType at 0 and
        // selects json_new.
        if(mgType == 0) {
            mShopurl = SomeUtils.getUrl(R.string.json_new);
        }else {
            mShopurl = SomeUtils.getUrl(R.string.json_new_two);
        }
        // Paging and rows are reset on every onCreateView, so the page-1 request can go out as
        // LOAD and simply append to the emptied list.
        pageindex =1;
        islast =false;
        swip.setPull2load(true);
        newslist.clear();
        loadData(LOAD);
        return view;
    }
    private void initView(View view) {
        if(getArguments() != null)
        {
            st = getArguments().getString("st");
        }
        Log.d("test",st);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        swip.setOnLoadListener(this);
        swip.setOnRefreshListener(this);



        mListView = (ListView) view.findViewById(R.id.fragme_list);
        adapter = new MyBaseAdapter<NewsListBean>(getActivity(), newslist, R.layout.news_list_item_new) {
            @Override
            protected void convert(ViewHoder hoder, NewsListBean bean) {
                hoder.setText(R.id.new_title,bean.getTitle());
                // The icon is made visible first, so a row hidden for an earlier bean does not
                // stay hidden if its view is reused for another bean.
                hoder.getView(R.id.news_img).setVisibility(View.VISIBLE);
                // subType "1" to "5" picks an icon. Anything else hides it, including the empty
                // string stored when subType is missing.
                switch (bean.getSubType()){
                    case "1":
                        hoder.setImageBackground(R.id.news_img,R.drawable.tingchan);
                        break;
                    case "2":
                        hoder.setImageBackground(R.id.news_img,R.drawable.huodong);
                        break;
                    case "3":
                        hoder.setImageBackground(R.id.news_img,R.drawable.xinpin);
                        break;
                    case "4":
                        hoder.setImageBackground(R.id.news_img,R.drawable.fanli);
                        break;
                    case "5":
                        hoder.setImageBackground(R.id.news_img,R.drawable.qita);
                        break;
                    default:
                        hoder.getView(R.id.news_img).setVisibility(View.GONE);
                        break;
                }
                // Icons are shown only when st is "0"; any other st hides them whatever the
                // subType.
                if(!st.equals("0"))
                    hoder.getView(R.id.news_img).setVisibility(View.GONE);

            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes newslist directly; the row's id and the current mgType
                // are handed to the detail screen.
                NewsDetailActivity.actionStart(getActivity(),newslist.get(position).getId(),mgType);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void loadData(final int type) {
        // Refresh restarts paging and re-enables the swipe layout. The old rows stay on screen
        // until a response arrives, because they are cleared only in onGetData.
        if(type == REFRESH){
            islast = false;
            pageindex = 1;
            swip.setEnabled(true);
        }


        // These views are looked up in the host activity's layout, not in this fragment's own
        // view.
        final ProgressBar tishiBar = (ProgressBar) getActivity().findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) getActivity().findViewById(R.id.err_img_layout);
        // Retrying repeats the request type that failed, so a failed refresh clears the old rows.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(type);

            }
        });

        final int finalType = type;
        UrlRequestManager urm = UrlRequestManager.Instance;
        // The request URL is the base chosen in onCreateView followed by "list_topic.json".
        String url = mShopurl + "list_topic.json";
        UrlRequestBean urlbean = new UrlRequestBean(getActivity(),
                url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {

                        tishiBar.setVisibility(View.VISIBLE);
                        errMsg.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                        swip.setLoading(false);
                        swip.setRefreshing(false);
                    }
                    @Override
                    public void beforeGOlogin() {
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject response) {
                        tishiBar.setVisibility(View.GONE);

                        try {
                            // REFRESH empties the list only here, once data has arrived, so a
                            // refresh that fails leaves the earlier rows on screen.
                            if(finalType == REFRESH){
                                swip.setPull2load(true);
                                newslist.clear();
                            }else if(finalType == LOAD)
                            {

                            }
                            JSONObject jo1 = response.getJSONObject("pageData");
                            JSONArray ja = response.getJSONObject("pageData").getJSONArray("data");
                            // Example: pageIndex 2 with totalPage 5 sets pageindex to 3 for the
                            // next load. pageIndex 5 with totalPage 5 sets islast and leaves
                            // pageindex unchanged.
                            if(jo1.getInt("pageIndex") == jo1.getInt("totalPage")){
                                islast = true;
                            }else{
                                pageindex = jo1.getInt("pageIndex")+1;
                            }
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = (JSONObject) ja.get(i);
                                NewsListBean nlb = new NewsListBean();
                                nlb.setId(jo.getString("id"));
                                nlb.setDateStr(jo.getString("dateStr"));
                                nlb.setIsTop(jo.getString("isTop"));
                                // subType may be absent and is then stored as an empty string. The
                                // other fields are read with getString, so a missing one throws
                                // JSONException.
                                nlb.setSubType(jo.has("subType")?jo.getString("subType"):"");
                                nlb.setTitle(jo.getString("title"));
                                nlb.setType(jo.getString("type"));

                                newslist.add(nlb);
                            }
                        } catch (JSONException e) {
                            // Rows parsed before the exception stay in newslist. The adapter is
                            // still notified and the swipe indicators are stopped below.
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        swip.setLoading(false);
                        swip.setRefreshing(false);
                        // After the last page, pull-to-load stays off until a refresh or a new
                        // onCreateView turns it back on.
                        if(islast)
                            swip.setPull2load(false);

                    }
                });
        // st is sent only when it parses to a number above zero, while p is sent with every
        // request.
        if(Integer.parseInt(st)>0)
            urlbean.addKeyValuePair("st",st);
        urlbean.addKeyValuePair("p",String.valueOf(pageindex));
        // The request is queued on the shared manager instance, and begin starts processing the
        // queue.
        urm.addRequest(urlbean);
        urm.begin();


    }

    /**
     * Called by the swipe layout for the next page; it uses whatever pageindex the last response
     * set.
     */
    @Override
    public void onLoad() {
        loadData(LOAD);
    }

    /**
     * Called by the swipe layout on pull-to-refresh; reloads from page 1 and replaces the rows
     * once data arrives.
     */
    @Override
    public void onRefresh() {
        loadData(REFRESH);
    }
}
