/*
 * Shows the products of one promotion as a paged list, lets the user search them by keyword, tick
 * items and send the ticked ones to the shopping cart, and shows the cart count. Creation reads
 * the promotion id, rule text and a flag from the intent, builds the adapter over one shared list,
 * resets paging and requests the first page. Each pull-up load then asks for the page number held
 * in pageindex. A keyword search clears the same list, fills it with the matches and turns pull
 * loading off. The checked state lives on each bean, and the cart button gathers the checked beans
 * into one request.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.beans.PromotionDetailBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.SwipeRefreshLayout;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *促销商品的搜索页面，
 */

public class PromotionSearchActivity extends ActivityBase implements View.OnClickListener,SwipeRefreshLayout.OnLoadListener {
    private EditText promotion_search_edit;
    private String promotion_rule;
    private TextView promotion_search_rule,tv_car_num;
    private ListView searchlist;
    /**
     * Sent as "promotionId" with both the page request and the keyword search.
     */
    private String promotionID;
    /**
     * The one list the adapter shows: page loads append to it, and a keyword search clears it
     * before refilling it.
     */
    private List<PromotionDetailBean> promotionDetaillist =new ArrayList<PromotionDetailBean>();
    private MyBaseAdapter<PromotionDetailBean> myadapter;
    private SwipeRefreshLayout swipeRefreshLayout;//上拉刷新
    /**
     * Next page number to request: initstate sets it to 1 and readproductjson moves it forward
     * after each page that is not the last.
     */
    private int pageindex;//当前页数

    /**
     * Set by readproductjson once the server's page index equals its total page count. After that
     * pageindex no longer advances, and the swipe layout is disabled when that load finishes.
     */
    private boolean islast=false;//是否是最后一页
    /**
     * Rebuilt from scratch on every add-to-cart click, so items ticked earlier and then unticked
     * are not sent.
     */
    private List<PromotionDetailBean> checkProduct = new ArrayList<PromotionDetailBean>();//选中了的几个商品
    private LinearLayout ll;//没有条目时显示的页面
    /**
     * When true the check icon is hidden and no click listener is set on the row's check area, so
     * no item can be ticked.
     */
    private boolean isfinish;


    /**
     * init reads these three extras back under the same keys; a missing isfinish is read as false.
     */
    public static void actionStart(Context context, String promotionID,String promotionrule,boolean isfinish) {
        Intent intent = new Intent(context, PromotionSearchActivity.class);
        intent.putExtra("promotionID", promotionID);
        intent.putExtra("promotionrule", promotionrule);
        intent.putExtra("isfinish", isfinish);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.promotion_serach);
        // init has to run first, because initstate uses swipeRefreshLayout and loadData fills the
        // adapter that init creates.
        init();
        initstate();
        loadData();
        promotion_search_rule.setText(promotion_rule);

    }

    private void init() {


        promotion_rule=getIntent().getStringExtra("promotionrule");
        promotionID=getIntent().getStringExtra("promotionID");
        isfinish=getIntent().getBooleanExtra("isfinish",false);
        promotion_search_rule = (TextView) findViewById(R.id.promotion_search_rule);
        tv_car_num= (TextView) findViewById(R.id.promotion_car_num);
        searchlist= (ListView) findViewById(R.id.promotion_search_list);
        promotion_search_edit = (EditText)findViewById(R.id.promotion_search_edit);
        ll= (LinearLayout) findViewById(R.id.promotion_serarch_no_date);//没有的时候可见
        // Only the IME "done" action starts a search. The text is trimmed, and an empty keyword is
        // still sent. Returning false leaves the event to the editor's default handling.
        promotion_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        loadOneProduct(v.getText().toString().trim());
                        break;
                }
                return false;
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.promotion_search_refresh);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setPull2refresh(false);//设置是否启用底部上拉刷新

        findViewById(R.id.promotion_goto_buycar).setOnClickListener(this);
        findViewById(R.id.promotion_join_buycar).setOnClickListener(this);
        findViewById(R.id.promotion_search_exit).setOnClickListener(this);
        //适配器
        myadapter=new MyBaseAdapter<PromotionDetailBean>(this,promotionDetaillist,R.layout.promotion_detail_list_item) {
            @Override
            protected void convert(ViewHoder hoder, final PromotionDetailBean bean) {
                hoder.setImageLoader(R.id.promotion_detail_picture, SomeUtils.getUrl(R.string.json_img_url)+ bean.getPicUrl(), null)
                        .setText(R.id.promotion_detail_name,bean.getName())
                        .setText(R.id.promotion_detail_price,"￥"+bean.getPrice());
                final ImageView iv=(ImageView) hoder.getView(R.id.promotion_detail_check);
                if(isfinish){
                    iv.setVisibility(View.GONE);
                }else{
                    // List rows are reused, so the icon must be reset from the bean every time a
                    // row is bound. Otherwise a reused row would keep the previous item's tick.
                    if(bean.ischeck()){iv.setImageResource(R.drawable.promotion_detail_check);}else{iv.setImageResource(R.drawable.promotion_detail_uncheck);}
                    // The tick is stored on the bean rather than on the view, so it survives
                    // scrolling, and showNotices reads it later.
                    hoder.getView(R.id.check1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!bean.ischeck()){
                                iv.setImageResource(R.drawable.promotion_detail_check);
                                bean.setIscheck(true);

                            }else{
                                iv.setImageResource(R.drawable.promotion_detail_uncheck);
                                bean.setIscheck(false);
                            }
                        }
                    });
                }
            }
        };
        searchlist.setAdapter(myadapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the cart badge is fetched again each time the
        // screen comes back.
        loadShoppingCartInfo();
    }

    /**
     * Requests page pageindex of the promotion. On success it appends that page, refreshes the
     * adapter and ends the loading state. On failure pageindex is unchanged, so a tap on the error
     * view asks for the same page again.
     */
    private void loadData(){
        final LinearLayout noDateLayout = (LinearLayout) findViewById(R.id.no_date);
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
        // The retry listener is set again on each call and replaces the one before.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_promotions) + "list_item.json";
        UrlRequestBean urlbean = new UrlRequestBean(this,
                url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        errMsg.setVisibility(View.GONE);
                        noDateLayout.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);
                        readproductjson(json);
                        myadapter.onDataChange(promotionDetaillist);
                        swipeRefreshLayout.setLoading(false);
                        // On the last page the swipe layout is disabled, so no further pull-up
                        // loads are made.
                        if (islast){
                            swipeRefreshLayout.setEnabled(false);
                        }

                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                    }

                }
        );
        // Sends the page number that readproductjson set on the previous response, or 1 after
        // initstate.
        urlbean.addKeyValuePair("p",String.valueOf(pageindex));
        urlbean.addKeyValuePair("promotionId", promotionID);
        requestManager.addRequest(urlbean);
        // Requests are queued with addRequest and only sent when begin is called.
        requestManager.begin();

    }

    //加载购物车数据
    private void loadShoppingCartInfo() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_shopping_cart) + "total.json";
        UrlRequestBean urlbean = new UrlRequestBean(this,
                url,
                new UrlRequestBean.Options() {

                    @Override
                    public void beforeRequest() {



                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        try {
                            int num=Integer.parseInt(json.getString("cartNum"));
                            // Caps the badge at 99. For example 150 shows "99", and 98 shows "98".
                            tv_car_num.setText(num<99?String.valueOf(num):String.valueOf(99));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {

                    }

                }
        );

        requestManager.addRequest(urlbean);
        requestManager.begin();

    }

    //搜索某个特定的促销商品
    private void loadOneProduct(String keyword){
        // The list is cleared and pull loading is turned off, so the page loader cannot add
        // promotion pages to the search results.
        promotionDetaillist .clear();
        swipeRefreshLayout.setEnabled(false);
        final ProgressBar tishiBar=(ProgressBar)findViewById(R.id.tishi_bar);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
        // After a failed search, a tap on the error view calls loadData, which requests the
        // promotion page at pageindex and not the search.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url =  SomeUtils.getUrl(R.string.json_promotions)+"list_item.json";
        UrlRequestBean urlbean = new UrlRequestBean(this,
                url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {
                        errMsg.setVisibility(View.GONE);
                        ll.setVisibility(View.GONE);
                        tishiBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        tishiBar.setVisibility(View.GONE);
                        try {
                            // A totalRecord of 0 shows the empty view. Otherwise the matches are
                            // parsed with the same fields as readproductjson, and each one starts
                            // unticked.
                            int isnull=json.getJSONObject("pageData").getInt("totalRecord");
                            if(isnull==0){
                                ll.setVisibility(View.VISIBLE);
                            }else{
                                JSONArray jsonArray = json.getJSONObject("pageData").getJSONArray("data");
                                for (int i = 0;i<jsonArray.length();i++){
                                    JSONObject jar = (JSONObject) jsonArray.get(i) ;
                                    PromotionDetailBean pdb=new PromotionDetailBean();
                                    pdb.setId(jar.getString("id"));
                                    pdb.setItemId(jar.getString("itemId"));
                                    pdb.setName(jar.getString("name"));
                                    pdb.setPicUrl(jar.has("picUrl")?jar.getString("picUrl"):"");
                                    pdb.setPrice(jar.getString("price"));
                                    pdb.setSkuId(jar.getString("skuId"));
                                    pdb.setIscheck(false);
                                    promotionDetaillist.add(pdb);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Called even if parsing fails partway, so any beans added before the
                        // exception are still shown.
                        myadapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        tishiBar.setVisibility(View.GONE);
                        errMsg.setVisibility(View.VISIBLE);
                    }

                }
        );
        // No page parameter is sent, so only the data array of this single response is read.
        urlbean.addKeyValuePair("keyword", keyword);
        urlbean.addKeyValuePair("promotionId", promotionID);
        requestManager.addRequest(urlbean);
        requestManager.begin();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.promotion_search_exit:
                finish();
                break;
            case R.id.promotion_goto_buycar:
                SupportFragmentActivity.actionStart(this, "2", 0);
                break;
            case R.id.promotion_join_buycar:
                showNotices();
                break;
            default:
                break;
        }

    }

    //选中了商品点击加入购物车
    private void showNotices(){
        // Collects every bean in the shown list whose tick is set.
        checkProduct.clear();
        for(int i=0;i<promotionDetaillist.size();i++){
            if(promotionDetaillist.get(i).ischeck()){
                checkProduct.add(promotionDetaillist.get(i));
            }
        }
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url =  SomeUtils.getUrl(R.string.json_shopping_cart)+"add.json";
        UrlRequestBean urlbean= new UrlRequestBean(this,
                url,
                new UrlRequestBean.Options() {
                    @Override
                    public void beforeRequest() {

                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        readcartjson(json);
                    }

                    @Override
                    public void onError() {

                    }

                }
        );
        // Joins the ids with a trailing comma. For example items A and B give "A,B,". With nothing
        // ticked both strings stay "" and the request is still sent.
        String itemid="";
        String skuid="";
        for(int i=0;i<checkProduct.size();i++){
            itemid+=checkProduct.get(i).getItemId()+",";
            skuid+=checkProduct.get(i).getSkuId()+",";

        }
        urlbean.addKeyValuePair("itemId",itemid);
        urlbean.addKeyValuePair("skuId", skuid);
        urlbean.addKeyValuePair("cartItemType", "0");
        requestManager.addRequest(urlbean);
        requestManager.begin();

    }
    //加入购物车解析json数据
    private  void readcartjson(JSONObject json){
        try {
            // An errcode of 0 opens the dialog: "continue browsing" does nothing, and the other
            // button opens the cart. Any other errcode shows the single toast that says the
            // selection is empty.
            if(json.getInt("errcode")==0){
                DialogDiy dialogDiy =new DialogDiy();
                dialogDiy.showNormalDialog(this,
                        "商品已加入购物车", "继续浏览商品",
                        "去购物车结算",
                        new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View view) {
//                         取消什么都不做
                            }
                        }, new DialogDiy.MyDialogOnClickListener() {

                            @Override
                            public void onClick(View view) {
//                           确定就跳转到购物车中
                                SupportFragmentActivity.actionStart(PromotionSearchActivity.this, "2", 0);
                            }
                        });
            }else{
                Toast.makeText(this,"所选商品不能为空",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    //上拉刷新加载事件
    public void onLoad() {
        // A pull-up load asks for the next page, using the pageindex left by the last response.
        loadData();
    }

    //解析json
    public void readproductjson(JSONObject json){
        try {
            JSONObject jo=json.getJSONObject("pageData");
            // For example pageIndex 2 of totalPage 5 sets the next request to p=3. With pageIndex
            // 5 of 5, islast is set and pageindex stays put. In both cases the page's data is
            // still appended below.
            if(jo.getInt("pageIndex")==jo.getInt("totalPage")){
                islast=true;
            }else{
                pageindex=jo.getInt("pageIndex")+1;
            }
            JSONArray jsonArray = json.getJSONObject("pageData").getJSONArray("data");
            for (int i = 0;i<jsonArray.length();i++){
                // If an item fails to parse, the items before it stay in the list and the rest of
                // the page is skipped.
                JSONObject jar = (JSONObject) jsonArray.get(i) ;
                PromotionDetailBean pdb=new PromotionDetailBean();
                pdb.setId(jar.getString("id"));
                pdb.setItemId(jar.getString("itemId"));
                pdb.setName(jar.getString("name"));
                pdb.setPicUrl(jar.has("picUrl")?jar.getString("picUrl"):"");
                pdb.setPrice(jar.getString("price"));
                pdb.setSkuId(jar.getString("skuId"));
                pdb.setIscheck(false);
                promotionDetaillist.add(pdb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //页面状态的初始化
    public void initstate(){
        // Resets to page 1 and turns pull loading back on. It needs swipeRefreshLayout, which init
        // assigns.
        promotionDetaillist.clear();
        islast=false;
        pageindex=1;
        swipeRefreshLayout.setEnabled(true);
    }





}
