/*
 * Shows a shopping cart list: on every resume it requests a cart list from a URL chosen by the
 * "gtype" argument, flattens up to five cart groups in the JSON reply into ShoppingListBean rows,
 * and shows them through a ShoppingCartListAdapter that shares the mDatas list. onCreateView must
 * run first, because it inflates the view field in which initTitle, initView and loadData all look
 * up their controls. The request callbacks switch between a progress bar, an error panel and the
 * empty-cart panel. Tapping the error panel or the title's second right button reloads, and a
 * reply with none of the recognised keys clears the list and shows the empty panel.
 */
package com.example.hikvision.huhq.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.activitys.SupportFragmentActivity;
import com.example.hikvision.adapter.ShoppingCartListAdapter;
import com.example.hikvision.beans.ShoppingListBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment behind the cart screen; refreshData fulfils TitleManager.RefreshBtnEvent, so a title
 * refresh runs the same loadData path as onResume.
 */
public class ShoppingFragement extends BaseFragment implements TitleManager.RefreshBtnEvent{

    /**
     * The same list instance is handed to the adapter in initView. readJsonValue clears and
     * refills it in place and then notifies the adapter, so assigning a new list here would leave
     * the adapter showing the old one.
     */
    private List<ShoppingListBean> mDatas = new ArrayList<ShoppingListBean>();
    private ListView mListView;
    private MyBaseAdapter<ShoppingListBean> adapter;
    private String mCartUrl = "";//根据不同类型的购物车显示不同的url
    /**
     * 0 selects the json_shopping_cart URL and any other value selects json_shop_cart. It is also
     * passed to the adapter, to SupportFragmentActivity.actionStart and, shifted by one, to
     * SomeUtils.pttest.
     */
    private int mgType = 0;
    private LinearLayout emptyMsg;
    /**
     * Kept after onCreateView so the title delegate and every later loadData call can find views
     * inside the inflated layout.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, mgType stays 0 and mCartUrl keeps its initial value.
        if(getArguments() != null){
            mgType = getArguments().getInt("gtype");
            if(mgType == 0){
                // The base URL comes from a string resource, and "list.json" is appended for the
                // list request; the other branch differs only in which resource supplies the base.
                mCartUrl = SomeUtils.getUrl(R.string.json_shopping_cart) + "list.json";
            }else {
                mCartUrl = SomeUtils.getUrl(R.string.json_shop_cart) + "list.json";
            }
        }
        // Must be assigned before initTitle and initView, since both read the view field rather
        // than a parameter from this method.
        view = inflater.inflate(R.layout.fragment_shop_cart, container, false);
        initTitle();
        initView(view);
        // Sends mgType + 1, so a type-0 cart passes 1 and any other type passes its value plus
        // one.
        SomeUtils.pttest(getActivity(), mgType+1, 11);
        return view;
    }

    @Override
    public void initView(View view){
        mListView = (ListView) view.findViewById(R.id.shopping_cart_list);
        // Looks up the list and the empty-cart panel. The panel stays hidden until showEmptyMsg
        // makes it visible, and loadData's beforeRequest hides it again.
        mListView.setVerticalScrollBarEnabled(false);
        emptyMsg =  (LinearLayout) view.findViewById(R.id.empty_msg);
        TextView goToSeleCenter = (TextView) view.findViewById(R.id.go_to_sale_center);
        goToSeleCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test","onclick");
                // Opens SupportFragmentActivity with the same mgType, so the screen it starts
                // matches this cart's type.
                SupportFragmentActivity.actionStart(getActivity(),"1",mgType);
            }
        });
        // The adapter wraps mDatas directly, so rows appear only after readJsonValue fills the
        // list and calls notifyDataSetChanged.
        adapter = new ShoppingCartListAdapter(getActivity(), mDatas, R.layout.shopping_cart_item,mgType);
        mListView.setAdapter(adapter);
    }
    @Override
    public void initTitle() {
        // The delegate's diy callback binds top_right_ibtn2 in the inflated view to refreshData.
        // The view passed in must already be inflated, which onCreateView ensures by calling this
        // after inflate.
        titleManager = new TitleManager(getActivity(), TitleManager.NavType.cart,new TitleManager.NavDelegate() {

            @Override
            public void diy() {
            	view.findViewById(R.id.top_right_ibtn2).setOnClickListener(new View.OnClickListener() {
                	public void onClick(View v) {
                		refreshData();
                	}
                });
            }
            
        },view);
        // Matches the host activity's toString against the class name, so the back button is shown
        // only when hosted by SupportFragmentActivity; in other hosts it keeps whatever visibility
        // TitleManager gives it.
        if(getActivity().toString().indexOf("SupportFragmentActivity") != -1 ){
            titleManager.backBtn.setVisibility(View.VISIBLE);
            titleManager.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips onBackPressed once the activity is already finishing, so repeated taps
                    // during the close do not trigger it again.
                    if(!getActivity().isFinishing())
                    getActivity().onBackPressed();
                }
            });
        }
        titleManager.setText("购物车");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning from another screen, such as the one opened by
        // the go_to_sale_center button, shows fresh cart contents.
        loadData();
    }
    public void loadData(){
        // Views are looked up on each call. The error panel's listener is set again each time and
        // simply calls loadData, so tapping it retries the same request.
        final ProgressBar tishiBar = (ProgressBar) view.findViewById(R.id.tishi_bar);
        final LinearLayout errMsg = (LinearLayout) view.findViewById(R.id.err_msg);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The request is queued on the shared manager and then started; without begin the queued
        // request would not run.
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(getActivity(), mCartUrl, new UrlRequestBean.Options(){
            @Override
            public void beforeRequest(){
                // Hides the error and empty panels and shows the spinner, so a retry or refresh
                // starts from a clean screen instead of stacking panels.
                errMsg.setVisibility(View.GONE);
                emptyMsg.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError() {
                // On failure only the spinner and error panel change, so rows from the previous
                // successful load stay in the list behind the error panel.
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                // When the manager redirects to login, only the spinner is hidden and no panel is
                // shown.
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                // Parsing runs after the spinner is hidden; readJsonValue alone decides between
                // filled rows and the empty panel.
                readJsonValue(json);
            }
        });
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }
    /**
     * 解析购物车列表数据
     */
    protected void readJsonValue(JSONObject json) {
        // Clearing first keeps repeated loads from duplicating rows, since every resume and
        // refresh appends into the same list.
        mDatas.clear();
        // US symbols keep the decimal point a dot on any device locale, which matters because
        // needAmount is parsed back with Double.valueOf. HALF_UP to two places turns 1.999 into
        // "2.00" and 2.5 into "2.50".
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        try {
           // Groups are appended in the order carts, hkbCarts, dataHik, dataJifen, dataOther,
           // which sets the row order. A recognised key holding an empty array leaves the list
           // empty without showing the empty panel.
           if(json.has("dataHik") || json.has("dataOther") || json.has("dataJifen") || json.has("carts") || json.has("hkbCarts")){
               if(json.has("carts")) {
                   // Each carts entry wraps its items and totals in cartVO, while promotion,
                   // needAmount, nextRulePercent and cartKey sit on the entry itself.
                   JSONArray jsonArray = json.getJSONArray("carts");
                   for (int i = 0; i < jsonArray.length(); i++) {
                       // Both thumbnails start as the image base URL and get picUrl appended only
                       // when the product has one; otherwise the bare base URL is kept.
                       String URL = SomeUtils.getUrl(R.string.json_img_url);
                       String img1 = URL, img2 = URL;
                       JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("cartVO");
                       // Image lookup failures are caught here, for example an empty items array
                       // making getJSONObject(0) throw, so the row is still built with the base
                       // URLs.
                       try {
                           if (jsonObject.getJSONArray("items").length() > 1) {
                               JSONObject product1 = jsonObject.getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               JSONObject product2 = jsonObject.getJSONArray("items").getJSONObject(1).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                               if (product2.has("picUrl")) {
                                   img2 = img2 + product2.getString("picUrl");
                               }
                           } else {
                               JSONObject product1 = jsonObject.getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           LogContent.printErrLog(e, getActivity());
                       }

                       // In this group the flag needs only the promotion key. A promotion value
                       // that is not an object takes the plain branch below but still sets the
                       // flag to true.
                       boolean isPromotion = jsonArray.getJSONObject(i).has("promotion");
                       ShoppingListBean bean;
                       if (jsonArray.getJSONObject(i).has("promotion") && jsonArray.getJSONObject(i).get("promotion") instanceof JSONObject) {
                           String saleInfo = jsonArray.getJSONObject(i).getJSONObject("promotion").getString("title"),
                                   typeName = jsonArray.getJSONObject(i).getJSONObject("promotion").getString("typeName");
                           // needAmount is formatted and then parsed back for the zero test: 0.004
                           // becomes "0.00", so the hint is empty, while 15.5 becomes "15.50" and
                           // yields the red-highlighted hint with nextRulePercent inserted
                           // unformatted.
                           String needAmount = df.format(jsonArray.getJSONObject(i).getDouble("needAmount")),
                                   nextRulePercent = jsonArray.getJSONObject(i).getString("nextRulePercent");
                           String subtractAmount = df.format(jsonArray.getJSONObject(i).getJSONObject("cartVO").getDouble("subtractAmount"));
                           bean = new ShoppingListBean("示例购物车·促销",
                                   saleInfo + "[" + typeName + "]", img1, img2,
                                   (Double.valueOf(needAmount) == 0) ? "" :
                                           "您的订单还差<font color=\"#f74949\">" + needAmount + "</font>元，总价就能减<font color=\"#f74949\">" + nextRulePercent + "%</font>",
                                   jsonObject.getString("totalNumber"), subtractAmount, "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                                   jsonArray.getJSONObject(i).getString("cartKey"), "102");
                           bean.setIsPromotion(isPromotion);
                       } else {
                           bean = new ShoppingListBean("示例购物车", "", img1, img2, "",
                                   jsonObject.getString("totalNumber"), "", "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                                   jsonArray.getJSONObject(i).getString("cartKey"), "102");
                           bean.setIsPromotion(isPromotion);
                       }
                       mDatas.add(bean);

                   }
               }
               // hkbCarts entries hold items, totals and cartKey directly, with no cartVO wrapper
               // and no promotion data, so every row uses the gift label and empty hint fields.
               if(json.has("hkbCarts")){
                   JSONArray jsonArray = json.getJSONArray("hkbCarts");
                   for(int i = 0; i < jsonArray.length(); i++){
                       String URL = SomeUtils.getUrl(R.string.json_img_url);
                       String img1 = URL, img2 = URL;
                       try {
                           if (jsonArray.getJSONObject(i).getJSONArray("items").length() > 1) {
                               JSONObject product1 = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               JSONObject product2 = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(1).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                               if (product2.has("picUrl")) {
                                   img2 = img2 + product2.getString("picUrl");
                               }
                           } else {
                               JSONObject product1 = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           LogContent.printErrLog(e, getActivity());
                       }
                       // setIsPromotion is not called for these rows, so the bean keeps whatever
                       // default ShoppingListBean gives it.
                       ShoppingListBean bean = new ShoppingListBean("示例购物车·礼品","",img1, img2, "",
                               jsonArray.getJSONObject(i).getString("totalNumber"),
                               "","￥" + df.format(jsonArray.getJSONObject(i).getDouble("totalActualPrice")),
                               jsonArray.getJSONObject(i).getString("cartKey"), "102");
                       mDatas.add(bean);
                   }
               }
               if (json.has("dataHik")){
                   JSONArray jsonArray = json.getJSONArray("dataHik");
                   for (int i = 0; i < jsonArray.length(); i++) {
                       String URL = SomeUtils.getUrl(R.string.json_img_url);
                       String img1 = URL, img2 = URL;
                       JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("cartVO");
                       try {
                           // The first image is guarded by has and length checks. The second check
                           // calls getJSONArray without has, so an entry with no items key throws
                           // into the catch, having already set neither image.
                           if (jsonObject.has("items") && jsonObject.getJSONArray("items").length() > 0) {
                               JSONObject product1 = jsonObject.getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                           }
                           if (jsonObject.getJSONArray("items").length() > 1) {
                               JSONObject product2 = jsonObject.getJSONArray("items").getJSONObject(1).getJSONObject("product");
                               if (product2.has("picUrl")) {
                                   img2 = img2 + product2.getString("picUrl");
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           LogContent.printErrLog(e, getActivity());
                       }

                       // opt returns null for a missing key, and null is never an instance of
                       // JSONObject, so only an object-valued promotion selects the promotion
                       // branch here.
                       boolean isPromotion = jsonArray.getJSONObject(i).opt("promotion") instanceof JSONObject;
                       ShoppingListBean bean;
                       if (isPromotion) {
                           String saleInfo = jsonArray.getJSONObject(i).getJSONObject("promotion").getString("title"),
                                   typeName = jsonArray.getJSONObject(i).getJSONObject("promotion").getString("typeName");
                           String needAmount = df.format(jsonArray.getJSONObject(i).getDouble("needAmount")),
                                   nextRulePercent = jsonArray.getJSONObject(i).getString("nextRulePercent");
                           String subtractAmount = df.format(jsonArray.getJSONObject(i).getJSONObject("cartVO").getDouble("subtractAmount"));
                           bean = new ShoppingListBean("示例购物车·促销",
                                   saleInfo + "[" + typeName + "]", img1, img2,
                                   (Double.valueOf(needAmount) == 0) ? "" :
                                           "您的订单还差<font color=\"#f74949\">" + needAmount + "</font>元，总价就能减<font color=\"#f74949\">" + nextRulePercent + "%</font>",
                                   jsonObject.getString("totalNumber"), subtractAmount, "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                                   jsonArray.getJSONObject(i).getString("cartKey"), "102");
                           bean.setIsPromotion(isPromotion);
                       } else {
                           bean = new ShoppingListBean("示例购物车", "", img1, img2, "",
                                   jsonObject.getString("totalNumber"), "", "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                                   jsonArray.getJSONObject(i).getString("cartKey"), "102");
                           bean.setIsPromotion(isPromotion);
                       }
                       mDatas.add(bean);
                   }
               }
               // dataJifen and dataOther entries are flat objects holding items and totals
               // themselves; their rows pass "30" where the other groups pass "102".
               if(json.has("dataJifen")) {
                   JSONArray jsonArray = json.getJSONArray("dataJifen");
                   for (int i = 0; i < jsonArray.length(); i++) {
                       String URL = SomeUtils.getUrl(R.string.json_img_url);
                       String img1 = URL, img2 = URL;
                       JSONObject jsonObject = jsonArray.getJSONObject(i);
                       try {
                           if (jsonObject.has("items") && jsonObject.getJSONArray("items").length() > 0) {
                               JSONObject product1 = jsonObject.getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                           }
                           if (jsonObject.getJSONArray("items").length() > 1) {
                               JSONObject product2 = jsonObject.getJSONArray("items").getJSONObject(1).getJSONObject("product");
                               if (product2.has("picUrl")) {
                                   img2 = img2 + product2.getString("picUrl");
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           LogContent.printErrLog(e, getActivity());
                       }
                       // Required fields such as totalNumber, totalActualPrice and cartKey are
                       // read outside the image try, so a missing one throws to the outer catch
                       // and stops every later entry and group.
                       ShoppingListBean bean = new ShoppingListBean("示例购物车·礼品", "",
                               img1, img2, "",
                               jsonObject.getString("totalNumber"),
                               "", "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                               jsonArray.getJSONObject(i).getString("cartKey"), "30");
                       bean.setIsPromotion(false);
                       if (jsonObject.has("shopTitle")){

                       }
                       mDatas.add(bean);
                   }
               }

               // Same flattening as dataJifen, but with the other-cart label and shopTitle copied
               // into the bean when present.
               if (json.has("dataOther")) {
                   JSONArray jsonArray = json.getJSONArray("dataOther");
                   for (int i = 0; i < jsonArray.length(); i++) {
                       String URL = SomeUtils.getUrl(R.string.json_img_url);
                       String img1 = URL, img2 = URL;
                       JSONObject jsonObject = jsonArray.getJSONObject(i);
                       try {
                           if (jsonObject.has("items") && jsonObject.getJSONArray("items").length() > 0) {
                               JSONObject product1 = jsonObject.getJSONArray("items").getJSONObject(0).getJSONObject("product");
                               if (product1.has("picUrl")) {
                                   img1 = img1 + product1.getString("picUrl");
                               }
                           }
                           if (jsonObject.getJSONArray("items").length() > 1) {
                               JSONObject product2 = jsonObject.getJSONArray("items").getJSONObject(1).getJSONObject("product");
                               if (product2.has("picUrl")) {
                                   img2 = img2 + product2.getString("picUrl");
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           LogContent.printErrLog(e, getActivity());
                       }
                       ShoppingListBean bean = new ShoppingListBean("其他购物车", "",
                               img1, img2, "",
                               jsonObject.getString("totalNumber"),
                               "", "￥" + df.format(jsonObject.getDouble("totalActualPrice")),
                               jsonArray.getJSONObject(i).getString("cartKey"), "30");
                       bean.setIsPromotion(false);
                       if (jsonObject.has("shopTitle")){
                           bean.setmShoppingTitle(jsonObject.getString("shopTitle"));
                       }
                       mDatas.add(bean);
                    }
               }

           }else {
               // Returning skips the notifyDataSetChanged at the end, since showEmptyMsg already
               // notifies after clearing.
               showEmptyMsg();
               return;
           }

        } catch (Exception e) {
            e.printStackTrace();
            LogContent.printErrLog(e,getActivity());
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * 购物车为空显示
     */
    private void showEmptyMsg() {
        // Clears and notifies before showing the panel, so no stale rows remain visible beside the
        // empty-cart message.
        mDatas.clear();
        adapter.notifyDataSetChanged();
        emptyMsg.setVisibility(View.VISIBLE);
    }
    /**
     * 刷新页面数据
     */
	@Override
	public void refreshData() {
		// Reached from the title's refresh button through the diy delegate and through
		// RefreshBtnEvent; it runs exactly the same request as onResume.
		loadData();
	}
}
