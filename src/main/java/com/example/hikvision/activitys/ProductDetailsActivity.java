/*
 * Loads one product from the detail endpoint chosen by gtype and type, shows it, and lets the
 * bottom button add it to a cart. myOnCreate reads the extras written by start, initView wires the
 * views, and loadDetail queues a request whose reply readJson turns into title, price, picture,
 * HTML description and skuId. The button stays disabled until readJson succeeds, so an add always
 * follows a read reply. initAddButton, detailUrl, onAddClick and sendAdd are protected so a
 * subclass can change the button, the endpoint and the add request while reusing the loading and
 * dialogs.
 */
package com.example.hikvision.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.SomeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情: one product with its picture, price and description, and "加入购物车".
 * gtype picks the product source like the product lists do (0 mall items, 1 shop home, 2 shop
 * list); type is the list the item came from (0 own brand, other suppliers), or its sale type when
 * opened from the cart. The "show" variant only displays the product.
 */
public class ProductDetailsActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Extra keys shared by start and myOnCreate; the two must use the same names.
     */
    protected static final String EXTRA_ITEM_ID = "itemId";
    protected static final String EXTRA_GTYPE = "gtype";
    protected static final String EXTRA_TYPE = "type";
    protected static final String EXTRA_FOR_SHOW = "forShow";

    protected String itemId;
    protected int gtype;
    protected int type;
    /** The sku of the shown product, read from the detail reply; added to the cart. */
    protected String skuId = "";

    private ImageView productImg;
    private TextView productTitle;
    private TextView productPrice;
    private TextView productId;
    private WebView productContent;
    private LinearLayout productContainer;
    protected TextView addBtn;
    protected ProgressBar tishiBar;
    private LinearLayout errLayout;

    public static void actionStart(Context context, String itemId, int gtype, int type) {
        start(context, ProductDetailsActivity.class, itemId, gtype, type, false);
    }

    /**
     * Same product page without the add-to-cart button.
     */
    public static void actionStartForShow(Context context, String itemId, int gtype, int type) {
        start(context, ProductDetailsActivity.class, itemId, gtype, type, true);
    }

    /**
     * Takes the screen class so a subclass can be started with the same extras; forShow is read
     * only in initAddButton.
     */
    protected static void start(Context context, Class<?> screen, String itemId, int gtype, int type, boolean forShow) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_GTYPE, gtype);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FOR_SHOW, forShow);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_product_details);
        itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        // Missing extras default to 0, the mall item source and own-brand list.
        gtype = getIntent().getIntExtra(EXTRA_GTYPE, 0);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        titleManager = new TitleManager(this, TitleManager.NavType.productDetail, null, null);
        titleManager.setText("商品详情");
        initView();
        // loadDetail runs after initView, whose views its callbacks use.
        loadDetail();
    }

    private void initView() {
        productContainer = (LinearLayout) findViewById(R.id.product_detail_container);
        productImg = (ImageView) findViewById(R.id.product_detail_img);
        productTitle = (TextView) findViewById(R.id.product_detail_title);
        productPrice = (TextView) findViewById(R.id.product_detail_price);
        productId = (TextView) findViewById(R.id.product_detail_id);
        productContent = (WebView) findViewById(R.id.product_detail_content);
        addBtn = (TextView) findViewById(R.id.product_detail_add);
        tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);
        errLayout = (LinearLayout) findViewById(R.id.err_img_layout);
        errLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        // Runs before the button is disabled and wired, so an override sees an existing button and
        // the disabling and click wiring below apply whatever it sets up.
        initAddButton();
        // The button is usable once the product has been read.
        addBtn.setEnabled(false);
        addBtn.setOnClickListener(this);
    }

    /**
     * Sets up the bottom button: "加入购物车", hidden in the show variant.
     */
    protected void initAddButton() {
        addBtn.setText("加入购物车");
        // The show variant hides the button; it is still disabled and wired, but cannot be tapped.
        if (getIntent().getBooleanExtra(EXTRA_FOR_SHOW, false)) {
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The detail endpoint for a product source, matching the list it came from.
     */
    protected String detailUrl() {
        // gtype 0 ignores type and always uses the mall detail.json.
        if (gtype == 0) {
            return SomeUtils.getUrl(R.string.json_items) + "detail.json";
        }
        // Any gtype besides 0 and 1 uses the second shop base; for example gtype 2 with type 3
        // gives json_shop_home2 plus item_other.json.
        int base = gtype == 1 ? R.string.json_shop_home : R.string.json_shop_home2;
        return SomeUtils.getUrl(base) + (type == 0 ? "item_hik.json" : "item_other.json");
    }

    /**
     * Also the retry action of the error view.
     */
    private void loadDetail() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this, detailUrl(), new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                errLayout.setVisibility(View.GONE);
                tishiBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errLayout.setVisibility(View.VISIBLE);
            }

            // Only hides the spinner; the container stays hidden and the button disabled.
            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                readJson(json);
            }
        });
        // The intent's itemId is the only parameter of the detail request.
        urlBean.addKeyValuePair("id", itemId);
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    private void readJson(JSONObject json) {
        try {
            // errcode is compared as a string; getString coerces a numeric 0 to "0", so both forms
            // pass.
            if (!"0".equals(json.getString("errcode"))) {
                errLayout.setVisibility(View.VISIBLE);
                showMessage(json.has("errmsg") ? json.getString("errmsg") : "商品信息获取失败");
                return;
            }
            // item, title and price are required: a missing one throws, shows the error view and
            // leaves the button disabled.
            JSONObject item = json.getJSONObject("item");
            productTitle.setText(item.getString("title"));
            productPrice.setText("¥  " + item.getString("price"));
            // The shown number is the itemId from the intent, not a field of the reply.
            productId.setText("商品编号：" + itemId);
            if (item.has("picUrl")) {
                SomeUtils.setImageLoader2(productImg, SomeUtils.getUrl(R.string.json_img_url) + item.getString("picUrl"));
            }
            // A reply without skuId leaves it empty, and the empty value is what onAddClick sends.
            skuId = item.has("skuId") ? item.getString("skuId") : "";
            if (item.has("content")) {
                // The description HTML is wrapped in a white body before loading.
                String str = "<body style=\"background-color:#ffffff\">" + item.getString("content") + "</body>";
                productContent.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
            }
            productContainer.setVisibility(View.VISIBLE);
            // The first place the button is enabled; sendAdd only re-enables it after its own
            // request.
            addBtn.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
            errLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.product_detail_add) {
            onAddClick();
        }
    }

    /**
     * Puts the product into the cart of the user's grade: grade "1" the shopping cart, otherwise
     * the shop cart.
     */
    protected void onAddClick() {
        // The grade is read on each tap, so it follows a change made since the screen opened.
        final boolean brand = "1".equals(DButil.getValue(this, "userGrade"));
        String url = SomeUtils.getUrl(brand ? R.string.json_shopping_cart : R.string.json_shop_cart) + "add.json";
        // On success the shared dialog offers the cart matching the same grade.
        sendAdd(url, "加入购物车失败", new Runnable() {
            @Override
            public void run() {
                showAddedToCart(ProductDetailsActivity.this, brand);
            }
        }, "itemId", itemId, "skuId", skuId, "cartItemType", "0");
    }

    /**
     * Sends the bottom button's request with the given key/value pairs; the button is off while it
     * runs. errcode 0 runs onAdded, any other answer shows its errmsg (or failText).
     */
    protected void sendAdd(String url, final String failText, final Runnable onAdded, String... keyValues) {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                // Disabled for the request's lifetime so repeated taps send one add; every
                // callback turns it back on.
                addBtn.setEnabled(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
                showMessage(failText + "，请稍后重试");
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
            }

            @Override
            public void onGetData(JSONObject json) {
                tishiBar.setVisibility(View.GONE);
                addBtn.setEnabled(true);
                // optString gives "" for a missing errcode, so an answer without it counts as a
                // failure.
                if ("0".equals(json.optString("errcode"))) {
                    onAdded.run();
                } else {
                    showMessage(json.optString("errmsg", failText));
                }
            }
        });
        // Pairs are read two at a time: six values give three pairs, and an odd last key is
        // dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            urlBean.addKeyValuePair(keyValues[i], keyValues[i + 1]);
        }
        requestManager.addRequest(urlBean);
        requestManager.begin();
    }

    /**
     * "商品已加入购物车", with a button to the cart of the user's grade.
     */
    public static void showAddedToCart(final Activity activity, final boolean brand) {
        // The first button's listener does nothing; the second opens the cart tab picked by brand.
        new DialogDiy().showNormalDialog(activity, "商品已加入购物车", "继续浏览商品", "去购物车结算",
                new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // brand opens tab 0, any other grade tab 1.
                        SupportFragmentActivity.actionStart(activity, SupportFragmentActivity.SUPPORTCART, brand ? 0 : 1);
                    }
                });
    }

    /**
     * Passes null for both button texts and listeners.
     */
    protected void showMessage(String msg) {
        new DialogDiy().showNormalDialog(this, msg, null, null, null, null);
    }
}
