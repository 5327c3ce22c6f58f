/*
 * Shows a paged list of shop news topics fetched as JSON, with pull-to-refresh and
 * pull-to-load-more. onCreateView inflates the layout once, resets paging with initstate and
 * requests the first page through loadData. The request callbacks toggle the progress, empty and
 * error views, and onGetData passes the response to readJson. readJson appends rows to mData and
 * either advances pageindex or sets islast. mData, pageindex, islast and nowRequesting are shared
 * by these callbacks. The static toRefresh flag is set in beforeGOlogin and makes the next
 * onResume reload from page one.
 */
package com.example.hikvision.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ShopNewsDetailActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopNewListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    /** 数据列表 **/
    private List<MyBean> mData = new ArrayList<MyBean>();

    /**
     * Page number sent with the next LOAD request; initstate sets it to 1 and readJson sets it to
     * the response's pageIndex plus one.
     */
    private int pageindex;
    /**
     * Becomes true once a response reports pageIndex equal to totalPage; onGetData then turns off
     * pull-to-load.
     */
    private boolean islast;
    /**
     * Root view kept across onCreateView calls so the inflated layout and adapter are built only
     * once.
     */
    private View view;

    private ImageView goTopIv;
    private MyBaseAdapter<MyBean> adapterNews;
    /**
     * Request modes passed to loadData and compared by value; REFRESH asks for page 1, LOAD asks
     * for pageindex.
     */
    private static int REFRESH = 0;
    private static int LOAD = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request currently queued or running; loadData sets isCanel on it before queuing another, and
     * each callback sets it back to null.
     */
    private UrlRequestBean nowRequesting;

    /**
     * Static, so it is shared by every instance of this fragment; it is consumed and cleared in
     * onResume.
     */
    public static boolean toRefresh = false;
    /**
     * Comes from the "gtype" argument; 2 selects the json_shop_home2 base URL, any other value
     * selects json_shop_home, and it is also forwarded to the detail screen.
     */
    private int mgType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mgType = getArguments().getInt("gtype");
        }

        if (view != null) {
            // Reuse the already inflated view: detach it from its old parent first
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);

            }
        } else {
            view = inflater.inflate(R.layout.shop_news_fragment, null);
            initView(view);
        }
        // Runs on reuse too, so each view creation empties mData and fetches page 1 again with a
        // LOAD request.
        initstate();
        loadData(LOAD);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.news_fragme_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.promotion_refresh);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        goTopIv = (ImageView) view.findViewById(R.id.gotop);
        goTopIv.setOnClickListener(this);

        // Binds each row from a MyBean; the id is copied into a final local so the click listener
        // can open the detail screen for that row.
        adapterNews = new MyBaseAdapter<MyBean>(getActivity(), mData, R.layout.shop_new_item) {

            @Override
            public void convert(ViewHoder holder, MyBean bean) {
                final String id = bean.getId();
                holder.setText(R.id.titlev, bean.getTitle())
                        .setText(R.id.summaryv, bean.getSummary())
                        .setNetImage(R.id.a1, bean.getImgurl())
                        .setClick(R.id.newtab, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShopNewsDetailActivity.actionStart(mContext,mgType ,id +"");

                            }
                        });
            }
        };
        mListView.setAdapter(adapterNews);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Needs swipeRefreshLayout, so it must run after initView; it does not cancel a request
     * already in flight.
     */
    public void initstate() {
        mData.clear();
        islast = false;
        pageindex = 1;
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotop:
                try {
                    // Jumps the list back to its first row; a NullPointerException here is logged
                    // instead of crashing.
                    mListView.setSelection(0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogContent.printErrLog(e, this);
                }
                break;
        }
    }

    /**
     * Builds and queues one request for the topics JSON, wiring its callbacks to the views found
     * below.
     */
    public void loadData(final int type) {
        if (nowRequesting != null) {
            nowRequesting.isCanel = true;
        }

        // REFRESH asks for page 1 but resets paging and clears mData only in onGetData, so the
        // old list stays visible until a response arrives.
        if (type == REFRESH) {
            swipeRefreshLayout.setEnabled(true);
        }

        // Looked up on every call from the retained root; tapping the error layout retries as LOAD
        // with the current pageindex.
        final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.re_load);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LOAD);
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;

        // Appends "topics.json" to the base URL chosen by mgType.
        String url =  SomeUtils.getUrl(mgType == 2 ? R.string.json_shop_home2 : R.string.json_shop_home) + "topics.json";


        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), url,

                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        noDateLayout.setVisibility(View.GONE);
                        errMsg.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                        nowRequesting = null;
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void beforeGOlogin() {
                        toRefresh = true;
                        nowRequesting = null;
                        tishiBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        // A REFRESH response throws away the old rows and paging here; the LOAD
                        // branch does nothing, so new rows are appended after the existing ones.
                        if (type == REFRESH) {
                            swipeRefreshLayout.setPull2load(true);
                            mData.clear();
                            islast = false;
                            pageindex = 1;
                        } else if (type == LOAD) {

                        }
                        nowRequesting = null;
                        tishiBar.setVisibility(View.GONE);
                        // readJson must run before onDataChange so the adapter receives the new
                        // rows, and before the islast check so the last page disables loading.
                        readJson(json);
                        adapterNews.onDataChange(mData);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                        if (islast) {
                            swipeRefreshLayout.setPull2load(false);
                        }
                    }
                });

        requestManager.addRequest(urlBean);

        // The page parameter is 1 for REFRESH, else read from pageindex when this line runs,
        // before begin() starts the queue.
        urlBean.addKeyValuePair("p",String.valueOf(type == REFRESH ? 1 : pageindex));


        // Recorded after queuing so that the next loadData can flag this request as cancelled.
        nowRequesting = urlBean;

        requestManager.begin();
    }

    /**
     * Parses one page from the "pageData" object. For example, pageIndex 2 of totalPage 5 sets
     * pageindex to 3, while pageIndex 5 of 5 sets islast and leaves pageindex unchanged. If there
     * is no "data" array and totalRecord is "0", the empty-state layout is shown. A JSONException
     * stops parsing at that point, and rows added before it stay in mData.
     */
    protected void readJson(JSONObject json) {
        try {
            JSONObject jo = json.getJSONObject("pageData");
            if (jo.getInt("pageIndex") == jo.getInt("totalPage")) {
                islast = true;
            } else {
                pageindex = jo.getInt("pageIndex") + 1;
            }
            if (jo.has("data")) {
                JSONArray jsonArray = jo.getJSONArray("data");
                String url = SomeUtils.getUrl(R.string.json_img_url);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jar = (JSONObject) jsonArray.get(i);
                    MyBean bean = new MyBean();
                    bean.setId(jar.getString("id"));
                    bean.setTitle(jar.getString("title"));
                    bean.setSummary(jar.getString("summary"));
                    bean.setContent(jar.getString("content"));
                    // A missing picUrl leaves an empty image URL; otherwise the image path is
                    // prefixed with the json_img_url base.
                    bean.setImgurl(jar.has("picUrl") ? url + jar.getString("picUrl") : "");
                    mData.add(bean);
                }
            } else if (jo.getString("totalRecord").equals("0")) {
                view.findViewById(R.id.no_date).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so one beforeGOlogin triggers exactly one full reload on
        // return.
        if (toRefresh) {
            toRefresh = false;
            initstate();
            loadData(LOAD);
        }
    }

    @Override
    public void onRefresh() {
        loadData(REFRESH);
    }

    @Override
    public void onLoad() {
        // The go-top button appears once the user has asked for more pages.
        view.findViewById(R.id.gotop).setVisibility(View.VISIBLE);
        loadData(LOAD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * One topic row. Content is parsed and stored, but the row binding shows only title, summary
     * and image, and passes the id.
     */
    private class MyBean implements Bean {
        private String id;
        private  String title;
        private String content;
        private String summary;
        private String imgurl;

        public MyBean() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }
        public String getContent() {
            return content;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
        public String getSummary() {
            return summary;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }
        public String getImgurl() {
            return imgurl;

        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
    }

}
