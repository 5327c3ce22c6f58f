/*
 * Shows a shopping cart's lines, lets the user select, delete and settle them, and shows
 * full-reduction promotion totals. myOnCreate runs init, which picks the base cart URL from the
 * gtype extra and binds the views, then loadData, which requests detail.json and hands the
 * response to readJson. readJson rebuilds mDatas from one of four cartItemType layouts, sets a new
 * adapter over it and, for a promotion cart, works out the discount through DiscountCalculation
 * and updateView. Selection lives on the beans and in the static IS_SELECT_ALL flag. Settling
 * passes the checked skuIds to SubmitOrderActivity, and deleting sends them comma-joined to
 * delete.json and removes the beans only on errcode 0.
 */
package com.example.hikvision.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.adapter.ShoppingCartDetailsAdapter;
import com.example.hikvision.beans.DiscountBean;
import com.example.hikvision.beans.ShoppingCartDetailsBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.interFace.Bean;
import com.example.hikvision.manager.NetworkStateManager;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DiscountCalculation;
import com.example.hikvision.utils.LogContent;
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
 * 购物车Activity
 */

public class ShoppingCartDetailsActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Delete button. Its click listener is set only in readJson, so a tap does nothing until the
     * first response has been parsed.
     */
    private ImageButton mDeleCart;
    /**
     * Lines on screen and the list behind the adapter. readJson clears and refills it on each
     * load, and a successful delete removes the checked beans from it.
     */
    private List<ShoppingCartDetailsBean> mDatas = new ArrayList<>();
    private ShoppingCartDetailsAdapter shoppingCartDetailsAdapter;
    private ListView mListView;
    /**
     * True after select_all has checked every line, so the next tap on select_all clears them
     * instead. Being public and static, it is one value for the whole process, which is why init
     * and onNewIntent reset it to false.
     */
    public static boolean IS_SELECT_ALL = false;
    private TextView selectAll;
    private TextView goToSettle;
    private TextView totalPrice;
    /**
     * Two-decimal formatter built in init. Prices are stored on the beans as its output and read
     * back later with Double.valueOf. The Locale.US symbols keep that text parseable, because the
     * decimal point is always '.' and the pattern has no grouping, e.g. 1234.5 gives "1234.50".
     */
    private DecimalFormat df;
    /**
     * Popup panel that the top_right_ibtn2 and close_dialog clicks toggle between VISIBLE and
     * GONE.
     */
    private LinearLayout myDialog;
    /**
     * Cart key from the "key" extra, or "" when the extra is absent. It is sent with detail.json
     * and forwarded to SubmitOrderActivity as cartKey.
     */
    private String mShoppingCartKey;
    /**
     * Null until a promotion cart is parsed. Once set, it is forwarded to settlement and to the
     * add-item screen.
     */
    private String promotionId;
    /**
     * Decides whether totals go through DiscountCalculation and which screen add_item opens. Only
     * the cartItemType 0 branch of readJson writes it.
     */
    private boolean isPromotion = false;
    /**
     * Promotion rule array from the response. It stays null for carts that never had a promotion,
     * and it is still passed to the adapter and to DiscountCalculation.
     */
    private JSONArray rules;
    private String titleDesc;
    private String typeName;
    /**
     * Rule titles joined by readJson for the sale_count row.
     */
    private String saleInfo = "";
    private DiscountBean discountBean;
    /**
     * HTML hint built by readJson and shown through Html.fromHtml, with its two numbers in red.
     */
    private String needAmount;
    /**
     * Value of the "gtype" extra, default 0. A value of 0 selects the json_shopping_cart base URL
     * and any other value selects json_shop_cart. It is also passed on to SubmitOrderActivity.
     */
    private int  mgType  = 0;
    /**
     * Base cart URL chosen in init. "detail.json" and "delete.json" are appended to it.
     */
    private String mCartrUrl = "";
    /**
     * Shop id from the last response that carried one, otherwise "". It goes with delete requests
     * and with settlement.
     */
    private String mshopId = "";
    /**
     * Type of the last parsed cart as a string: "0", "30", "20" or "21". It is written onto every
     * bean and sent with delete and settlement.
     */
    private String mcartItemType = "";


    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shopping_cart_details);
        View top = LayoutInflater.from(this).inflate(R.layout.shopping_cart_details, null);
        TitleManager titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        titleManager.setText("购物车详情");
        // init must run before loadData, because the request URL, the key and the views that
        // readJson fills are all set there.
        init();
        loadData();

    }

    protected void init() {

        // A missing extra gives the default 0, which picks the json_shopping_cart URL below.
        mgType = getIntent().getIntExtra("gtype",0);
        // A new screen starts with nothing selected, whatever an earlier one left in the static.
        IS_SELECT_ALL = false;
        if (mgType ==0){
            mCartrUrl = SomeUtils.getUrl(R.string.json_shopping_cart);
        }else {
            mCartrUrl = SomeUtils.getUrl(R.string.json_shop_cart);
        }



        myDialog = (LinearLayout) findViewById(R.id.mydialog);
        ImageButton mAddCart = (ImageButton) findViewById(R.id.add_item);
        mDeleCart = (ImageButton) findViewById(R.id.dele_select_item);
        goToSettle = (TextView) findViewById(R.id.go_to_settle);

        selectAll = (TextView) findViewById(R.id.select_all);
        totalPrice = (TextView) findViewById(R.id.totle_price);
        // hasExtra is checked first, so a missing key becomes "" rather than a null value sent as
        // the key parameter.
        mShoppingCartKey = getIntent().hasExtra("key") ? getIntent().getExtras().getString("key") : "";
        mListView = (ListView) findViewById(R.id.list_item);
        mListView.setVerticalScrollBarEnabled(false);
        goToSettle.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        mAddCart.setOnClickListener(this);
        // The pattern 0.00 always gives two decimals, e.g. 12 gives "12.00" and 3.5 gives "3.50".
        // HALF_UP decides the last digit when more decimals remain.
        df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
    }

    public void loadData() {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_msg);
        //从服务器重新加载数据
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel repeats the whole request. Each call to loadData sets
                // this listener again, replacing the previous one.
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        // Every load fetches detail.json under the base URL picked in init.
        String url = mCartrUrl + "detail.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                // Clears any earlier error panel, so a retry starts with only the progress bar
                // showing.
                errMsg.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                // When the request goes to login instead, only the spinner is hidden. The list is
                // left as it was and no error panel appears.
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                // The list changes only here, because readJson both parses the response and
                // rebuilds the adapter.
                readJson(json);
            }
        });
        // The request is queued first, and its key parameter is added to the same bean before
        // begin() starts the queue.
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("key", mShoppingCartKey);
        requestManager.begin();
    }

    protected void readJson(JSONObject json) {
        // Clearing first means each load replaces the lines rather than appending to them. If
        // parsing fails part-way, the beans added before the failure remain and are still shown.
        mDatas.clear();
        try {
            //获取商品的信息
            JSONObject jsonObject = json.getJSONObject("cart");
            // shopId is optional. Without it, mshopId keeps whatever an earlier load set, starting
            // from "".
            if (jsonObject.has("shopId")){
                mshopId = jsonObject.getString("shopId");
            }

            // cartItemType picks the JSON layout. Type 0 reads cartVO.items and may carry a
            // promotion. Type 30 reads top-level items with productId and productName. Types 20
            // and 21 read top-level items with skuId and name. Any other value leaves the list
            // empty.
            if (jsonObject.getInt("cartItemType") == 0) {
                mcartItemType = "0";
                JSONArray jsonBeans = jsonObject.getJSONObject("cartVO").getJSONArray("items");
                // A promotion counts only when it is a JSON object, so a JSON null or a string
                // does not enable it. Each load sets isPromotion afresh.
                isPromotion = jsonObject.has("promotion") && jsonObject.get("promotion") instanceof JSONObject;
                if (isPromotion) {
                    // rules is read only when a promotion is present, so a cart without one keeps
                    // the rules from an earlier load, or null.
                    rules = jsonObject.getJSONArray("rules");
                    TextView aa = (TextView) findViewById(R.id.aa);
                    // For a promotion cart the total label reads 结算价.
                    aa.setText("结算价:");
                    titleDesc = jsonObject.getJSONObject("promotion").getString("title");
                    typeName = jsonObject.getJSONObject("promotion").getString("typeName");
                    promotionId = jsonObject.getJSONObject("promotion").getString("id");
                    // Rule titles are joined with ";", so rules titled A and B give "A;B".
                    for (int j = 0; j < rules.length(); j++) {
                        // If rules is empty, the loop never runs and saleInfo keeps its earlier
                        // text.
                        if (j == 0) {
                            saleInfo = rules.getJSONObject(j).getString("title");
                        } else {
                            saleInfo += ";" + rules.getJSONObject(j).getString("title");
                        }
                    }
                    //"您的订单还差<font color=\"#f74949\">15.00</font>元，总价就能减<font color=\"#f74949\">20%</font>"
                    String needAmountNum = df.format(jsonObject.getDouble("needAmount"));
                    // Both numbers pass through df, so needAmount 15 and nextRulePercent 20 give
                    // the red figures "15.00" and "20.00%".
                    String nextRulePercent = df.format(jsonObject.getDouble("nextRulePercent"));
                    needAmount = "您的订单还差" + "<font color=\"#f74949\">" + needAmountNum + "</font>" + "元，总价就能减"
                            + "<font color=\"#f74949\">" + nextRulePercent + "%</font>";
                }
                //从配置文件中读取图片URL地址
                String url = SomeUtils.getUrl(R.string.json_img_url);
                // One bean is built per item. A missing item, product or required key throws
                // JSONException, which ends the parse at that item.
                for (int i = 0; i < jsonBeans.length(); i++) {
                    ShoppingCartDetailsBean bean = new ShoppingCartDetailsBean();
                    JSONObject jor = jsonBeans.getJSONObject(i);
                    String skuId = jor.getJSONObject("item").getString("skuId");//获取商品skuId;
                    String title = jor.getJSONObject("product").getString("name");//商品名
                    String price = df.format(jor.getJSONObject("item").getDouble("price"));//商品价格，保留两位小数，exp: 2.00; 12.00;3.58
                    // Quantity is kept as the raw string. getTotlePrice and select_all parse it
                    // later, so a non-numeric value only causes an error there.
                    String count = jor.getJSONObject("item").getString("quantity");//商品数量
                    //获取saleType类型
                    if (jor.getJSONObject("item").has("saleType")) {
                        String saleType = jor.getJSONObject("item").getString("saleType");
                        bean.setmSaleType(saleType);
                    } else {
                        bean.setmSaleType("0");
                    }
                    // Only an integer stopProFlag counts. A string, a missing key or any other
                    // type is stored as "0".
                    if (jor.has("stopProFlag") && jor.get("stopProFlag") instanceof Integer) {//判断是否停售
                        bean.setmstopProFlag(Integer.toString(jor.getInt("stopProFlag")));
                    } else {
                        bean.setmstopProFlag("0");
                    }
                    // In this layout, any line with a non-zero flag hides the select-all control.
                    // Nothing in this class shows it again.
                    if (!bean.getmstopProFlag().equals("0")) {
                        selectAll.setVisibility(View.INVISIBLE);
                    }
                    //获得图片
                    String imge = url + (jor.getJSONObject("product").has("picUrl") ? jor.getJSONObject("product").getString("picUrl") : "");
                    /*
                    ShoppingCartDetailsBean类需要的属性
                     */
                    bean.setmItemId(jor.getJSONObject("item").getString("itemId"));//item的Id;
                    bean.setmTitle(title);//商品名
                    bean.setmPrice(price);//商品价格
                    bean.setmCount(count);//商品数量
                    // Without picUrl, the image address is just the json_img_url base.
                    bean.setmImageId(imge);
                    bean.setmSkuId(skuId);
                    bean.setmshopId(mshopId);
                    bean.setmcartItemType(mcartItemType);
                    mDatas.add(bean);
                }
                // Promotion views are shown after the loop, once titleDesc, typeName, saleInfo and
                // needAmount have all been set.
                isShowPromotionPage(isPromotion);
            } else if (jsonObject.getInt("cartItemType") == 30) {
                mcartItemType = "30";
                // This layout keeps items directly under cart and names the fields differently.
                // The product id is stored as the bean's skuId, and the title comes from
                // productName.
                JSONArray jsonBeans = jsonObject.getJSONArray("items");
                //从配置文件中读取图片URL地址
                String url = SomeUtils.getUrl(R.string.json_img_url);
                for (int i = 0; i < jsonBeans.length(); i++) {
                    ShoppingCartDetailsBean bean = new ShoppingCartDetailsBean();
                    JSONObject jor = jsonBeans.getJSONObject(i);
                    String skuId = jor.getJSONObject("item").getString("productId");//获取商品skuId;
                    String title = jor.getJSONObject("product").getString("productName");//商品名
                    String price = df.format(jor.getJSONObject("item").getDouble("price"));//商品价格，保留两位小数，exp: 2.00; 12.00;3.58
                    String count = jor.getJSONObject("item").getString("quantity");//商品数量
                    //获得图片
                    String imge = url + (jor.getJSONObject("product").has("picUrl") ? jor.getJSONObject("product").getString("picUrl") : "");
                    //获取saleType类型
                    if (jor.getJSONObject("item").has("saleType")) {
                        String saleType = jor.getJSONObject("item").getString("saleType");
                        bean.setmSaleType(saleType);
                    } else {
                        bean.setmSaleType("0");
                    }
                    if (jor.has("stopProFlag") && jor.get("stopProFlag") instanceof Integer) {//判断是否停售
                        bean.setmstopProFlag(Integer.toString(jor.getInt("stopProFlag")));
                    } else {
                        bean.setmstopProFlag("0");
                    }
                    /*
                    ShoppingCartDetailsBean类需要的属性
                     */
                    bean.setmItemId(jor.getJSONObject("item").getString("itemId"));//item的Id;
                    bean.setmTitle(title);//商品名
                    bean.setmPrice(price);//商品价格
                    bean.setmCount(count);//商品数量
                    bean.setmImageId(imge);
                    bean.setmSkuId(skuId);
                    bean.setmshopId(mshopId);
                    bean.setmcartItemType(mcartItemType);
                    mDatas.add(bean);
                }
                isShowPromotionPage(false);
            } else if (jsonObject.getInt("cartItemType") == 20) {
                mcartItemType = "20";
                // Types 20 and 21 use the same field names as type 0 but read items at the top
                // level. They have no promotion and never hide select-all.
                JSONArray jsonBeans = jsonObject.getJSONArray("items");
                //从配置文件中读取图片URL地址
                String url = SomeUtils.getUrl(R.string.json_img_url);
                for (int i = 0; i < jsonBeans.length(); i++) {
                    ShoppingCartDetailsBean bean = new ShoppingCartDetailsBean();
                    JSONObject jor = jsonBeans.getJSONObject(i);
                    String skuId = jor.getJSONObject("item").getString("skuId");//获取商品skuId;
                    String title = jor.getJSONObject("product").getString("name");//商品名
                    String price = df.format(jor.getJSONObject("item").getDouble("price"));//商品价格，保留两位小数，exp: 2.00; 12.00;3.58
                    String count = jor.getJSONObject("item").getString("quantity");//商品数量
                    //获得图片
                    String imge = url + (jor.getJSONObject("product").has("picUrl") ? jor.getJSONObject("product").getString("picUrl") : "");
                    //获取saleType类型
                    if (jor.getJSONObject("item").has("saleType")) {
                        String saleType = jor.getJSONObject("item").getString("saleType");
                        bean.setmSaleType(saleType);
                    } else {
                        bean.setmSaleType("0");
                    }
                    if (jor.has("stopProFlag") && jor.get("stopProFlag") instanceof Integer) {//判断是否停售
                        bean.setmstopProFlag(Integer.toString(jor.getInt("stopProFlag")));
                    } else {
                        bean.setmstopProFlag("0");
                    }
                    /*
                    ShoppingCartDetailsBean类需要的属性
                     */
                    bean.setmItemId(jor.getJSONObject("item").getString("itemId"));//item的Id;
                    bean.setmTitle(title);//商品名
                    bean.setmPrice(price);//商品价格
                    bean.setmCount(count);//商品数量
                    bean.setmImageId(imge);
                    bean.setmSkuId(skuId);
                    bean.setmshopId(mshopId);
                    bean.setmcartItemType(mcartItemType);
                    mDatas.add(bean);
                }
            } else if (jsonObject.getInt("cartItemType") == 21) {
                mcartItemType = "21";
                // Same parse as type 20. Only the stored type string differs.
                JSONArray jsonBeans = jsonObject.getJSONArray("items");
                //从配置文件中读取图片URL地址
                String url = SomeUtils.getUrl(R.string.json_img_url);
                for (int i = 0; i < jsonBeans.length(); i++) {
                    ShoppingCartDetailsBean bean = new ShoppingCartDetailsBean();
                    JSONObject jor = jsonBeans.getJSONObject(i);
                    String skuId = jor.getJSONObject("item").getString("skuId");//获取商品skuId;
                    String title = jor.getJSONObject("product").getString("name");//商品名
                    String price = df.format(jor.getJSONObject("item").getDouble("price"));//商品价格，保留两位小数，exp: 2.00; 12.00;3.58
                    String count = jor.getJSONObject("item").getString("quantity");//商品数量
                    //获得图片
                    String imge = url + (jor.getJSONObject("product").has("picUrl") ? jor.getJSONObject("product").getString("picUrl") : "");
                    //获取saleType类型
                    if (jor.getJSONObject("item").has("saleType")) {
                        String saleType = jor.getJSONObject("item").getString("saleType");
                        bean.setmSaleType(saleType);
                    } else {
                        bean.setmSaleType("0");
                    }
                    if (jor.has("stopProFlag") && jor.get("stopProFlag") instanceof Integer) {//判断是否停售
                        bean.setmstopProFlag(Integer.toString(jor.getInt("stopProFlag")));
                    } else {
                        bean.setmstopProFlag("0");
                    }
                    /*
                    ShoppingCartDetailsBean类需要的属性
                     */
                    bean.setmItemId(jor.getJSONObject("item").getString("itemId"));//item的Id;
                    bean.setmTitle(title);//商品名
                    bean.setmPrice(price);//商品价格
                    bean.setmCount(count);//商品数量
                    bean.setmImageId(imge);
                    bean.setmSkuId(skuId);
                    bean.setmshopId(mshopId);
                    bean.setmcartItemType(mcartItemType);
                    mDatas.add(bean);
                }
            }

        } catch (Exception e) {
            // Parse errors are logged and swallowed, so the adapter below is still built from
            // whatever mDatas holds.
            e.printStackTrace();
            LogContent.printErrLog(e, ShoppingCartDetailsActivity.class);
        }
        // A new adapter is built on every load, over the same mDatas list and the current rules.
        shoppingCartDetailsAdapter = new ShoppingCartDetailsAdapter(this, mDatas, R.layout.shopping_cart_details_item, rules);

        mListView.setAdapter(shoppingCartDetailsAdapter);
        mDeleCart.setOnClickListener(this);
        if (isPromotion) {
            try {
                // Promotion totals are worked out from checked lines only. A failure here is
                // logged, and the totals keep their earlier text.
                discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                updateView(discountBean);
            } catch (Exception e) {
                e.printStackTrace();
                LogContent.printErrLog(e, this);
            }

        }
    }


    /**
     * Fills and shows the promotion header, the rule row and the hint from fields readJson set.
     * When passed false, it leaves every view unchanged.
     */
    private void isShowPromotionPage(boolean isPromotion) {
        if (isPromotion) {
            TextView tv = (TextView) findViewById(R.id.desc);
            tv.setText(titleDesc + "[" + typeName + "]");
            tv.setVisibility(View.VISIBLE);
            RelativeLayout rel = (RelativeLayout) findViewById(R.id.sale_count);
            rel.setVisibility(View.VISIBLE);
            TextView tv2 = (TextView) findViewById(R.id.text_sale_count);
            tv2.setText(saleInfo);
            TextView tv3 = (TextView) findViewById(R.id.aa3111);
            tv3.setText(Html.fromHtml(needAmount));
            TextView tv4 = (TextView) findViewById(R.id.ee11);
            tv4.setVisibility(View.VISIBLE);
            TextView tv5 = (TextView) findViewById(R.id.ee22);
            tv5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums price × count over checked lines only. For example, checked lines of 12.50 × 2 and 3.00
     * × 1 give 28.0, while an empty list or no checked line gives 0.0. Both strings are parsed
     * with Double.valueOf, so a malformed value throws NumberFormatException to the caller; both
     * callers catch it.
     */
    private double getTotlePrice(List<ShoppingCartDetailsBean> mm) {
        Double aa = 0.0;
        for (ShoppingCartDetailsBean bean : mm) {
            if (bean.isChecked()) {
                // 计算价格
                aa += Double.valueOf(bean.getmPrice()) * Double.valueOf(bean.getmCount());
            }
        }
        return aa;
    }

    /**
     * Writes the discounted total and the subtracted amount, then shows the next-rule hint only
     * when the DiscountBean has a needPrice, hiding it otherwise. A null bean leaves every view as
     * it is. It writes the same totle_price view as totalPrice, so its value replaces a plain
     * total set just before.
     */
    private void updateView(DiscountBean bean) {
        if (bean != null) {
            TextView tv = (TextView) findViewById(R.id.totle_price);
            tv.setText("￥" + bean.getTotalActualPrice());
            TextView tv2 = (TextView) findViewById(R.id.ee22);
            tv2.setText("￥" + bean.getSubtractAmount());
            TextView tv3 = (TextView) findViewById(R.id.aa3111);
            if (bean.getNeedPrice() != null) {
                tv3.setVisibility(View.VISIBLE);
                String aa = "您的订单还差" + "<font color=\"#f74949\">" + bean.getNeedPrice() + "</font>"
                        + "元，总价就能减" + "<font color=\"#f74949\">" + bean.getNextRulePercent() + "%</font>";
                tv3.setText(Html.fromHtml(aa));
            } else {
                tv3.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Sends the delete request for the given beans. Only when the response has errcode 0 are they
     * removed from mDatas and the count and total zeroed. Any other errcode, or an onError
     * callback, leaves the list as it was.
     */
    protected void readJsonToDeletItems(String url, final List<String> key, List<String> value, final List<ShoppingCartDetailsBean> beans) {
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                try {
                    if (json.getInt("errcode") == 0) {
                        // Drops the beans collected for this request from the list the adapter
                        // shows, then redraws it.
                        mDatas.removeAll(beans);
                        shoppingCartDetailsAdapter.notifyDataSetChanged();
                        // Every checked line was in the removed set, so the settle count and total
                        // go back to zero.
                        goToSettle.setText("去结算(" + 0 + ")");
                        totalPrice.setText("￥" + "0.00");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogContent.printErrLog(e, ShoppingCartDetailsActivity.this);
                }
            }
        });
        requestManager.addRequest(urlBean);
        String skuId = "";
        // The skuId parameter concatenates the value entry for each key index. With the
        // one-element lists from showMyDeleDialog, it is just the comma list, e.g. "A1,B2".
        for (int i = 0; i < key.size(); i++) {//value中是逗号分隔的skuId
            skuId += value.get(i);
        }
        urlBean.addKeyValuePair("skuId", skuId);
        // The shopId and cartItemType from the last load go with the request.
        urlBean.addKeyValuePair("shopId", mshopId);
        urlBean.addKeyValuePair("cartItemType", mcartItemType);
        requestManager.begin();

    }

    /**
     * Handles each button by its view id. select_all, go_to_settle and add_item are registered in
     * init, and dele_select_item in readJson.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all: {
                // IS_SELECT_ALL true means every line is checked, so this tap clears them all.
                if (IS_SELECT_ALL) {
                    TextView tv2 = (TextView)  findViewById(R.id.aa3111);
                    // The next-rule hint is made visible again. The discount pass below decides
                    // whether it stays visible.
                    tv2.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.select_all);
                    assert drawable != null;
                    // setCompoundDrawables needs bounds that are already set, so they are set to
                    // the drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAll.setCompoundDrawables(drawable, null, null, null);
                    for (Bean bean : mDatas) {
                        ((ShoppingCartDetailsBean) bean).setChecked(false);
                    }
                    //更新数据，总数量和总价
                    shoppingCartDetailsAdapter.notifyDataSetChanged();
                    totalPrice.setText("￥" + "0.00");
                    goToSettle.setText("去结算(" + 0 + ")");
                    IS_SELECT_ALL = false;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.is_checked);
                    assert drawable != null;
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    selectAll.setCompoundDrawables(drawable, null, null, null);
                    int a = 0;
                    Double price = 0.0;
                    for (Bean bean : mDatas) {
                        ((ShoppingCartDetailsBean) bean).setChecked(true);
                        // Select-all sums quantities, and price × quantity, over every line. For
                        // example, 2 × 12.50 and 1 × 3.00 show "去结算(3)" and "￥28.00".
                        a += Integer.valueOf(((ShoppingCartDetailsBean) bean).getmCount());
                        price += Double.valueOf(((ShoppingCartDetailsBean) bean).getmPrice()) * Double.valueOf(((ShoppingCartDetailsBean) bean).getmCount());
                    }
                    //更新数据，总数量和总价
                    shoppingCartDetailsAdapter.notifyDataSetChanged();
                    goToSettle.setText("去结算(" + a + ")");
                    totalPrice.setText("￥" + df.format(price));
                    IS_SELECT_ALL = true;
                }
                // The discount pass runs in both branches and for any cart, passing rules even
                // when it is null. What updateView writes replaces the total set above, and an
                // exception leaves that total as it is.
                try {
                    discountBean = DiscountCalculation.discountFullReduction(getTotlePrice(mDatas), rules);
                    updateView(discountBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogContent.printErrLog(e, this);
                }
                break;
            }
            case R.id.go_to_settle: {
                Intent intent = new Intent(this,SubmitOrderActivity.class);
                boolean hasSelect = false;
                ArrayList<String> skuId = new ArrayList<>();
                // Only checked lines go to settlement, in list order.
                for (ShoppingCartDetailsBean bean : mDatas) {
                        if (bean.isChecked()) {
                        skuId.add(bean.getmSkuId());
                        hasSelect = true;
                    }
                }
                intent.putExtra("cartKey",mShoppingCartKey);
                // promotionId is added whenever an earlier promotion load has set it.
                if (promotionId != null) {
                    intent.putExtra("promotionId", promotionId);
                }
                intent.putStringArrayListExtra("skuIds",skuId);
                intent.putExtra("gtype",mgType);
                intent.putExtra("shopId",mshopId);
                intent.putExtra("cartItemType",mcartItemType);
                // With nothing checked, the settle screen is not opened. The dialog says no item
                // has been chosen, and its listener does nothing.
                if (hasSelect){
                    startActivity(intent);
                }else {
                    showMyDeleDialog(false);
                }
                break;
            }
            case R.id.top_left_ibtn2:
                onBackPressed();
                break;
            case R.id.top_right_ibtn2:
                // top_right_ibtn2 and close_dialog share the same toggle. A hidden popup (GONE or
                // INVISIBLE) is shown, and a visible one is hidden with GONE.
                if (myDialog.getVisibility() == View.GONE || myDialog.getVisibility() == View.INVISIBLE) {
                    myDialog.setVisibility(View.VISIBLE);
                } else {
                    myDialog.setVisibility(View.GONE);
                }
                break;
            case R.id.close_dialog:
                if (myDialog.getVisibility() == View.GONE || myDialog.getVisibility() == View.INVISIBLE) {
                    myDialog.setVisibility(View.VISIBLE);
                } else {
                    myDialog.setVisibility(View.GONE);
                }
                break;
            case R.id.dialog_index:
                MainActivity.actionStart(this);
                break;
            case R.id.add_item:
                // A promotion cart adds items through the add-item screen, with the promotion id.
                // An ordinary cart opens the category screen.
                if (!isPromotion) {
                    Intent i = new Intent(this, ShoppingCartClassifyActivity.class);
                    startActivity(i);
                } else {
                    AddCommonItem2ShoppingCartActivity.actionStart(this, -1, null, null,
                            promotionId);

                }

                break;
            case R.id.dele_select_item:
                boolean flag = false;
                // The confirm dialog opens only when at least one line is checked. Otherwise the
                // tap does nothing.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).isChecked()) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    showMyDeleDialog(true);
                }
                break;
        }
    }


    /**
     * Shows a two-button dialog: true gives the delete confirmation and false gives the
     * nothing-selected notice. Its listener acts only when hasSelect is true. With no network it
     * shows a toast; otherwise it collects the checked beans and their skuIds and calls
     * readJsonToDeletItems.
     */
    private void showMyDeleDialog(final boolean hasSelect) {
        String text = "确定删除该商品？";
        if (!hasSelect) {
            text = "您尚未选择任何商品!";
        }
        DialogDiy dialogDiy = new DialogDiy();
        dialogDiy.showNormalDialog(this, text, "取消", "确定", null, new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelect) {
                    NetworkStateManager networkStateManager = NetworkStateManager.instance();
                    boolean net = networkStateManager.isNetworkConnected();
                    if (!net) {
                        Toast.makeText(ShoppingCartDetailsActivity.this, "删除失败,请检查网络连接!", Toast.LENGTH_LONG).show();
                    } else {
                        List<ShoppingCartDetailsBean> aay = new ArrayList<>();
                        List<String> key = new ArrayList<>();
                        List<String> value = new ArrayList<>();
                        String url = mCartrUrl + "delete.json";
                        key.add("skuId");
                        String ay = "";
                        // Checked skuIds are joined with commas and no trailing comma, e.g. A and
                        // B give "A,B". aay keeps the matching beans, to be removed once the
                        // server answers with errcode 0.
                        for (int i = 0; i < mDatas.size(); i++) {
                            ShoppingCartDetailsBean bean = mDatas.get(i);
                            if (bean.isChecked()) {
                                aay.add(bean);
                                if (ay.length() == 0) {
                                    ay += bean.getmSkuId();
                                } else {
                                    ay += "," + bean.getmSkuId();
                                }
                            }
                        }
                        value.add(ay);
                        // Nothing is sent when no line is still checked by the time the dialog is
                        // confirmed.
                        if (aay.size() > 0) {
                            readJsonToDeletItems(url, key, value, aay);
                        }
                    }
                }
            }
        });
    }


    /** The item picker brings this screen back (CLEAR_TOP, SINGLE_TOP) after its adds: the lines load again. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resetting the flag makes the next select_all tap check every reloaded line.
        IS_SELECT_ALL = false;
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, the settle count and total text are reset to
        // zero. This relies on init having set goToSettle, totalPrice and df.
        goToSettle.setText("去结算(" + 0 + ")");
        totalPrice.setText("￥" + df.format(0d));
    }
}
