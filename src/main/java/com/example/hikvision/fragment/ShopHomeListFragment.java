/*
 * Shows a shop home page with two product grids filled from one JSON request: one grid from the
 * response's hikPl array and one from othPl. onCreateView picks the URL from the gtype argument,
 * builds the view once and reuses it, then clears both lists and calls loadData. loadData queues a
 * request through UrlRequestManager and wires callbacks that switch the progress, empty and retry
 * views. On success readJson turns the arrays into MyBean rows appended to the two lists the
 * adapters share, and the adapters redraw. A request that goes to login sets the static toRefresh
 * flag so that onResume reloads.
 */
package com.example.hikvision.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ProductDetailsActivity;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.huhq.ProductFragment;
import com.example.hikvision.huhq.ui.ProductDetailForInventoryActivity;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.CanGoToLoginActivity;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;
import com.example.hikvision.widget.gridviewpager.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on the two "more" labels and the custom SwipeRefreshLayout's load and refresh
 * callbacks; both callbacks end in loadData, each with its own mode.
 */
public class ShopHomeListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    // 刷新
    private static int REFRESH = 0;
    /**
     * Mode codes compared with ==: LOAD (1) parses into the lists as they stand, while REFRESH (0)
     * clears them once data arrives. Neither field is final.
     */
    private static int LOAD = 1;

    /**
     * Labels that change the parent ProductFragment's radio selection in onClick.
     */
    private TextView hkMore;
    private TextView otherMore;

    /**
     * One grid per product group, each bound to its own adapter in initView.
     */
    private ScrollGridView mListViewHk;
    private ScrollGridView mListViewOther;
    private View view;

    /**
     * These list instances are handed to the adapters, so clear() and add() here change what the
     * grids show once onDataChange is called.
     */
    private List<MyBean> mDataHk = new ArrayList<MyBean>();
    private List<MyBean> mDataOther = new ArrayList<MyBean>();
    private MyBaseAdapter<MyBean> adapterHk;
    private MyBaseAdapter<MyBean> adapterOther;

    /**
     * Set from gtype in onCreateView and fetched by every loadData call.
     */
    private String mShopurl = "";
    /**
     * gtype argument: 0 and 1 both use json_shop_home, any other value uses json_shop_home2. It
     * also chooses which detail screen a tapped row opens.
     */
    private int mgType = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request in flight, if any. Each finishing callback sets it back to null, so a new loadData
     * only flags a request that has not finished yet.
     */
    private UrlRequestBean nowRequesting;
    /**
     * Shared by every instance: beforeGOlogin sets it, and the next onResume of any instance
     * clears it and reloads.
     */
    public static boolean toRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mgType = getArguments().getInt("gtype");
            if (mgType == 0) {
                mShopurl = SomeUtils.getUrl(R.string.json_shop_home) + "home_products.json";
            } else if (mgType == 1) {
                mShopurl = SomeUtils.getUrl(R.string.json_shop_home) + "home_products.json";
            } else {
                mShopurl = SomeUtils.getUrl(R.string.json_shop_home2) + "home_products.json";
            }
        }
        // The inflated view is kept across onCreateView calls. If it is still attached to an
        // earlier container it is detached first, because Android throws IllegalStateException
        // when a view that already has a parent is added again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

        } else {
            view = inflater.inflate(R.layout.shop_home_fragment, null);
            // initView runs only on a fresh inflate, so adapters and listeners are bound once per
            // fragment instance.
            initView(view);

        }
        // Clearing both lists before the fetch makes this LOAD start from empty instead of
        // appending to rows from an earlier view.
        initstate();
        loadData(LOAD);
        return view;
    }

    /**
     * Empties both shared lists and disables the swipe layout. It uses swipeRefreshLayout from
     * initView, so it needs initView to have run first.
     */
    public void initstate(){
        mDataHk.clear();
        mDataOther.clear();
        swipeRefreshLayout.setEnabled(false);
    }

    private void initView(View view) {
        mListViewHk = (ScrollGridView) view.findViewById(R.id.listview_hk);
        mListViewOther = (ScrollGridView) view.findViewById(R.id.listviewother);
        hkMore = (TextView) view.findViewById(R.id.hk_more);
        otherMore = (TextView) view.findViewById(R.id.other_more);

        hkMore.setOnClickListener(this);
        otherMore.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.promotion_refresh);

        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Both adapters use the same row layout and the same binding. They differ only in their
        // data list and in the last argument passed to the detail screens: 0 here, 1 for the other
        // grid.
        adapterHk = new MyBaseAdapter<MyBean>(getActivity(), mDataHk, R.layout.product_center_item) {

            @Override
            public void convert(ViewHoder holder, MyBean bean) {
                final String id = bean.getId();
                holder.setText(R.id.item_model, bean.getTitle())
                        .setText(R.id.item_price, bean.getPrice())
                        .setText(R.id.item_id, bean.getId())
                        .setImageLoader(R.id.item_img, bean.getImgurl(), null)
                        .setClick(R.id.left_box, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // userGrade "1" opens ProductDetailsActivity, through
                                // actionStartForShow when gtype is 1. Grade "2" opens the
                                // inventory detail screen when gtype is 2 and
                                // ProductDetailsActivity otherwise. Any other grade shows a dialog
                                // whose callback sends the top activity to login.
                                if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
                                    if (mgType == 1) {
                                        ProductDetailsActivity.actionStartForShow(mContext, "" + id, mgType, 0);
                                    } else {
                                        ProductDetailsActivity.actionStart(mContext, "" + id, mgType, 0);
                                    }
                                } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
                                    if (mgType == 2) {
                                        ProductDetailForInventoryActivity.actionStart(mContext, "" + id, mgType, 0);
                                    } else {
                                        ProductDetailsActivity.actionStart(mContext, "" + id, mgType, 0);
                                    }
                                } else {
                                    DialogDiy dd = new DialogDiy();
                                    dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CanGoToLoginActivity c = new CanGoToLoginActivity();
                                            c.goToLoginActivity(MyApplication.getTopActivity());
                                        }
                                    });
                                }
                            }
                        });
                // The badge is set on every bind, so a row without a saleTag hides it.
                ImageView iv = (ImageView) holder.getView(R.id.item_state);
                setBackground(iv, bean.getStatus());
            }

            // A null status hides the badge and "1" to "4" each pick a drawable. Any other
            // non-null value makes the badge visible without setting an image.
            private void setBackground(ImageView iv, String status) {
                if (status == null) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    switch (status) {
                        case "1":
                            iv.setImageResource(R.drawable.product_firstsell);
                            break;
                        case "2":
                            iv.setImageResource(R.drawable.product_newitem);
                            break;
                        case "3":
                            iv.setImageResource(R.drawable.product_hot);
                            break;
                        case "4":
                            iv.setImageResource(R.drawable.product_shock);
                            break;
                    }
                }
            }
        };
        // Same binding and routing as adapterHk, except the detail screens receive 1 instead of 0.
        adapterOther = new MyBaseAdapter<MyBean>(getActivity(), mDataOther, R.layout.product_center_item) {

            @Override
            public void convert(ViewHoder holder, MyBean bean) {
                final String id = bean.getId();
                holder.setText(R.id.item_model, bean.getTitle())
                        .setText(R.id.item_price, bean.getPrice())
                        .setText(R.id.item_id, bean.getId())
                        .setImageLoader(R.id.item_img, bean.getImgurl(), null)
                        .setClick(R.id.left_box, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (DButil.getValue(getActivity(), "userGrade").equals("1")) {
                                    if (mgType == 1) {
                                        ProductDetailsActivity.actionStartForShow(mContext, "" + id, mgType, 1);
                                    } else {
                                        ProductDetailsActivity.actionStart(mContext, "" + id, mgType, 1);
                                    }
                                } else if (DButil.getValue(getActivity(), "userGrade").equals("2")) {
                                    if (mgType == 2) {
                                        ProductDetailForInventoryActivity.actionStart(mContext, "" + id, mgType, 1);
                                    } else {
                                        ProductDetailsActivity.actionStart(mContext, "" + id, mgType, 1);
                                    }
                                } else {
                                    DialogDiy dd = new DialogDiy();
                                    dd.showNormalDialog(getActivity(), "账号信息异常,请重新登录", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CanGoToLoginActivity c = new CanGoToLoginActivity();
                                            c.goToLoginActivity(MyApplication.getTopActivity());
                                        }
                                    });
                                }
                            }
                        });
                ImageView iv = (ImageView) holder.getView(R.id.item_state);
                setBackground(iv, bean.getStatus());
            }

            private void setBackground(ImageView iv, String status) {
                if (status == null) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    switch (status) {
                        case "1":
                            iv.setImageResource(R.drawable.product_firstsell);
                            break;
                        case "2":
                            iv.setImageResource(R.drawable.product_newitem);
                            break;
                        case "3":
                            iv.setImageResource(R.drawable.product_hot);
                            break;
                        case "4":
                            iv.setImageResource(R.drawable.product_shock);
                            break;
                    }
                }
            }
        };

        // Both grids get their adapters here, and the scrollbars are turned off on each.
        mListViewHk.setAdapter(adapterHk);
        mListViewHk.setVerticalScrollBarEnabled(false);
        mListViewHk.setHorizontalScrollBarEnabled(false);
        mListViewOther.setAdapter(adapterOther);
        mListViewOther.setVerticalScrollBarEnabled(false);
        mListViewOther.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Starts one fetch of mShopurl. REFRESH disables the swipe layout now and clears both lists
     * only when the response arrives. LOAD parses into the lists as they are, so callers that want
     * a clean list call initstate first, as onCreateView and onResume do.
     */
    public void loadData(final int  type) {
        // 1. 取消先前请求
        if (null != nowRequesting) {
            // The old request is only flagged. It is not removed from the manager here.
            nowRequesting.isCanel = true;
        }
        if (type == REFRESH) {
            swipeRefreshLayout.setEnabled(false);
        }

        // The status views are looked up on each call from the cached root view.
        final LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.no_date);
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.re_load);
        // Tapping the retry view reloads in LOAD mode. setOnClickListener replaces the earlier
        // listener, so repeated calls leave only one.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LOAD);
            }
        });

        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this.getActivity(), mShopurl, new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        noDateLayout.setVisibility(View.GONE);
                        errMsg.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // On failure the progress bar is hidden, the retry view is shown and both
                        // swipe indicators stop. The lists keep the rows they already had.
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                        nowRequesting = null;
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        // REFRESH clears the lists only after data has arrived, so the old rows
                        // stay on screen while the request runs.
                        if (type == REFRESH) {
                            swipeRefreshLayout.setPull2load(true);
                            mDataHk.clear();
                            mDataOther.clear();
                        } else if (type == LOAD) {
                        }
                        nowRequesting = null;


                        tishiBar.setVisibility(View.GONE);
                        // readJson appends to the lists, and the adapters then redraw from those
                        // same lists. Example: a REFRESH whose response holds two hikPl items and
                        // no othPl leaves two rows in mDataHk and none in mDataOther.
                        readJson(json);
                        adapterOther.onDataChange(mDataOther);
                        adapterHk.onDataChange(mDataHk);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void beforeGOlogin() {
                        // 标记返回时重新加载
                        toRefresh = true;
                        // Ends the request like onError, but does not show the retry view.
                        nowRequesting = null;
                        tishiBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setLoading(false);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        // The request is queued, then recorded in nowRequesting, then started. The next loadData
        // flags whatever is recorded here unless a callback has already cleared it.
        requestManager.addRequest(urlBean);
        // 保存当前请求, 用于取消
        nowRequesting = urlBean;
        requestManager.begin();


    }

    /**
     * Appends MyBean rows to mDataHk and mDataOther without clearing them first. Each array is
     * optional. Inside an item, id, title and price are required and picUrl and saleTag are
     * optional.
     */
    protected void readJson(JSONObject json) {
        JSONArray jsonArray;
        JSONObject jar;
        String url;
        try {
            // An errcode of 8001 hides the whole refresh area and adds no products. If errcode is
            // missing, getInt throws and the catch below empties both lists and shows the retry view.
            if (json.getInt("errcode") == 8001) {
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                if (json.has("hikPl")) {
                    jsonArray = json.getJSONArray("hikPl");
                    url = SomeUtils.getUrl(R.string.json_img_url);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jar = (JSONObject) jsonArray.get(i);
                        MyBean bean = new MyBean();
                        bean.setId(jar.getString("id"));
                        bean.setTitle(jar.getString("title"));
                        // Example: {"id":"7","title":"A","price":"99"} with no picUrl or saleTag
                        // gives the price "¥  99", an image URL made of the json_img_url base
                        // alone, and a null status, which hides the badge.
                        bean.setPrice("¥  " + jar.getString("price"));
                        bean.setImgurl(url + (jar.has("picUrl") ? jar.getString("picUrl") : ""));
                        if (jar.has("saleTag")) {
                            String saleTag = jar.getString("saleTag");
                            bean.setStatus(saleTag);
                        }
                        mDataHk.add(bean);
                    }
                }
                if (json.has("othPl")) {
                    jsonArray = json.getJSONArray("othPl");
                    url = SomeUtils.getUrl(R.string.json_img_url);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jar = (JSONObject) jsonArray.get(i);
                        MyBean bean = new MyBean();
                        bean.setId(jar.getString("id"));
                        bean.setTitle(jar.getString("title"));
                        // Rows from othPl use an "RMB  " price prefix instead of "¥  ".
                        bean.setPrice("RMB  " + jar.getString("price"));
                        bean.setImgurl(url + (jar.has("picUrl") ? jar.getString("picUrl") : ""));
                        if (jar.has("saleTag")) {
                            String saleTag = jar.getString("saleTag");
                            bean.setStatus(saleTag);
                        }
                        mDataOther.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing required field in any item stops parsing. Both lists are then emptied,
            // including rows from earlier loads, so the grids redraw empty with the retry view
            // showing.
            e.printStackTrace();
            mDataHk.clear();
            mDataOther.clear();
            view.findViewById(R.id.re_load).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Row model shared by both grids. status stays null unless the item has a saleTag, and a null
     * status hides the badge.
     */
    private class MyBean implements Bean {
        private String   id;
        private String   title;
        private String   price;
        private String   imgurl;
        private String    status;

        public MyBean() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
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

    @Override
    public void onClick(View v) {
        // Switches the parent's radio selection to 1 for the hikPl group and 2 for othPl. The cast
        // needs this fragment to sit inside a ProductFragment, or it throws ClassCastException.
        int viewId = v.getId();
        ProductFragment parent = (ProductFragment) this.getParentFragment();
        switch (viewId) {
            case R.id.hk_more:
                parent.setMyRadioCheck(1);
                break;
            case R.id.other_more:
                parent.setMyRadioCheck(2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 需要时重新加载
        if (ShopHomeListFragment.toRefresh == true) {
            toRefresh = false;
            initstate();
            loadData(LOAD);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh callback: the lists are replaced once new data arrives.
        loadData(REFRESH);
    }

    @Override
    public void onLoad() {
        // Shows the go-to-top view, then fetches again in LOAD mode without clearing, so parsed
        // rows are added after the existing ones.
        view.findViewById(R.id.gotop).setVisibility(View.VISIBLE);
        loadData(LOAD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
