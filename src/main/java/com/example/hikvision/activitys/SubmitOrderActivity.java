/*
 * Runs the order settlement screen. It reads the selected SKUs, shop and cart type from the
 * launching intent and posts them to a confirm endpoint, then renders the reply: delivery address,
 * up to four thumbnails, balance, discounts and payable total. The same readJsonValue also handles
 * the reply from confirm_create and tells the two apart by whether the JSON carries "addressVO";
 * an order reply opens SubmitSuccActivity. Replies and user choices fill addressId, cashInfo,
 * split and totalPrice, which submit and upDateTotalPrice read later. The static toRefresh flag is
 * set before a login redirect so that onResume reloads the confirm data once.
 */
package com.example.hikvision.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hikvision.R;
import com.example.hikvision.aftersale.utils.ToastUtils;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.ItemBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.huhq.json.CashInfo;
import com.example.hikvision.huhq.ui.CashGiftActivity;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.TitleManager.NavType;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 结算页
 * 思路：从购物车页面传过来skuId集合和promotionId，先加载数据confirm，有confirm_create提交
 * 
 * */

public class SubmitOrderActivity extends ActivityBase implements
        OnClickListener {
    /**
     * Joined into one comma-terminated string on every request, e.g. ["11","12"] becomes "11,12,".
     */
    private ArrayList<String> skuIds;
    /**
     * Optional. When it is null, neither promotionId nor split is sent.
     */
    private String promotionId;

    /**
     * Filled from the server's default address or from the address picker. It is sent on submit
     * and handed to the picker as the "select" extra.
     */
    private String addressId;

    private EditText fhbeizhu;
    /**
     * These two rows act as a radio pair. Each shows a selected or unselected circle on its left
     * and sets split.
     */
    private TextView oneSelect, twoSelect;

    /**
     * Kept as the server's string. It is shown in the labels and forwarded to OrderItemsActivity.
     */
    private String totalNumber;

    /**
     * Request codes that onActivityResult uses to tell the address picker and the coupon picker
     * apart.
     */
    private static final int SELCECT_ADDRESS = 1;
    private static final int ORDER_CASH_REQUEST = 2;

    /**
     * 0 after tapping one_select and 1 after confirming the dialog on two_select; it starts at 0.
     * It is sent only when promotionId is present.
     */
    private int split;

    /**
     * Passed through unchanged as shopId and cartItemType on both the confirm and create requests.
     */
    private String mshopId, mcartItemType;

    /**
     * Static, so it survives the trip to the login screen. It is set in the confirm request's
     * beforeGOlogin, and onResume clears it and reloads exactly once.
     */
    public static boolean toRefresh;

    /**
     * Rebuilt from cartVO.items on each confirm reply. The same list object is handed to
     * OrderItemsActivity through its static Beans field.
     */
    public ArrayList<ItemBean> itemBeans = new ArrayList<ItemBean>();

    private TextView mCashAmount;
    private RelativeLayout mCash;
    /**
     * Base URL chosen in init from the gtype extra. The endpoint file names are appended to it.
     */
    private String mCartOrderUrl = "";

    private LinearLayout errLayout;
    private ProgressBar tishiBar;

    /**
     * The coupon picked in CashGiftActivity, or null when none is chosen. Its amount is deducted
     * in upDateTotalPrice and its id is sent as couponUserId.
     */
    private CashInfo cashInfo;
    private ArrayList<CashInfo> cashInfos = new ArrayList<CashInfo>();

    /**
     * Taken from the reply's "overAmount" when "amount" is present. When it is true, submitting
     * first asks for confirmation.
     */
    private boolean overAmount;

    /**
     * Set to true once any reply contains "couponUserVOs" and never set back to false in this
     * class. It gates opening the coupon picker.
     */
    private boolean isCashCanUse = false;

    /**
     * The gtype extra, defaulting to 0. A value of 0 selects json_order and any other value
     * selects json_order1.
     */
    private int mgtype;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_settlement);
        new TitleManager(this, NavType.normal, null, null).setText("确认订单");
        // init must run first, because loadData reads skuIds, the URL base and the progress and
        // error views that init assigns.
        init();
        itemBeans.clear();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before reloading so that one login round trip triggers only one reload.
        if (toRefresh) {
            toRefresh = false;
            itemBeans.clear();
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        itemBeans.clear();
    }

    private void init() {

        // All routing data comes from the launching intent. skuIds is used without a null check in
        // both requests.
        skuIds = getIntent().getStringArrayListExtra(
                "skuIds");
        promotionId = getIntent().getStringExtra("promotionId");

        mshopId = getIntent().getStringExtra("shopId");
        mcartItemType = getIntent().getStringExtra("cartItemType");

        mCash = (RelativeLayout) findViewById(R.id.cash_instead);
        mCashAmount = (TextView) findViewById(R.id.cash_amount);
        mgtype = getIntent().getIntExtra("gtype", 0);

        // Chooses which of the two order URL bases both endpoints are appended to.
        if (mgtype == 0) {
            mCartOrderUrl = SomeUtils.getUrl(R.string.json_order);
        } else {
            mCartOrderUrl = SomeUtils.getUrl(R.string.json_order1);
        }

        tishiBar = (ProgressBar) findViewById(R.id.tishi_bar);

        errLayout = (LinearLayout) findViewById(R.id.err_msg);
        // Tapping the error panel shown by onError retries the confirm request.
        errLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();

            }
        });
        fhbeizhu = (EditText) findViewById(R.id.fhbeizhu);
        RelativeLayout adds = (RelativeLayout) findViewById(R.id.content_user);// 选择地址页面
        adds.setOnClickListener(this);

        oneSelect = (TextView) findViewById(R.id.one_select);
        twoSelect = (TextView) findViewById(R.id.two_select);

        oneSelect.setOnClickListener(this);
        twoSelect.setOnClickListener(this);

        TextView submmitBtn = (TextView) findViewById(R.id.submit);
        submmitBtn.setOnClickListener(this);

        // The coupon row is handled in onClick, which opens the picker only when isCashCanUse is
        // true.
        mCash.setOnClickListener(this);

    }

    // 加载数据的方法
    public void loadData() {
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = mCartOrderUrl + "confirm.json";
        // beforeRequest and onError swap the progress bar and the error panel. beforeGOlogin arms
        // toRefresh so that the page reloads after login.
        final UrlRequestBean urlBean = new UrlRequestBean(this, url,
                new UrlRequestBean.Options() {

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

                    @Override
                    public void beforeGOlogin() {
                        toRefresh = true;
                        tishiBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGetData(JSONObject json) {
                        readJsonValue(json);

                    }
                });
        // The bean is queued before its parameters are added. Every key/value pair is attached
        // before begin() is called at the end.
        requestManager.addRequest(urlBean);

        // Builds the trailing-comma list, e.g. two ids "5" and "9" give "5,9,".
        String skuId = "";
        for (int i = 0; i < skuIds.size(); i++) {
            skuId = skuId + skuIds.get(i) + ",";
        }

        urlBean.addKeyValuePair("skuId", skuId);// 商品id
        urlBean.addKeyValuePair("shopId", mshopId);
        urlBean.addKeyValuePair("cartItemType", mcartItemType);
        // promotionId is optional, so the key is added only when the intent supplied one.
        if (promotionId != null){
            urlBean.addKeyValuePair("promotionId", promotionId);
        }

        requestManager.begin();

    }

    // 获取选择地址的内容
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled picker leaves the current address and coupon
        // untouched.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case SELCECT_ADDRESS:
                    // The picker returns an AddressBean. A null bean keeps the previous addressId
                    // and display.
                    final AddressBean bean = (AddressBean) data
                            .getSerializableExtra("address");
                    if (bean != null) {
                        addressId = bean.getId();
                        TextView mNoAddress = (TextView) findViewById(R.id.no_address_text);
                        TextView mUerName = (TextView) findViewById(R.id.user);
                        TextView mUserAddress = (TextView) findViewById(R.id.address);
                        TextView mUserPhone = (TextView) findViewById(R.id.phone);
                        mUerName.setVisibility(View.VISIBLE);
                        mUserAddress.setVisibility(View.VISIBLE);
                        mUserPhone.setVisibility(View.VISIBLE);
                        mNoAddress.setVisibility(View.GONE);
                        mUserAddress.setText(bean.getAddress());
                        mUerName.setText("收货人：" + bean.getName());
                        // Only an exact empty mobile falls back to the landline phone. Any other
                        // value, including whitespace, is shown as the mobile.
                        if ("".equals(bean.getMobile())) {
                            mUserPhone.setText(bean.getPhone());
                        } else {
                            mUserPhone.setText(bean.getMobile());
                        }

                    }
                    break;
                case ORDER_CASH_REQUEST:
                    // A missing bundle, or a bundle without "cash_item", means no coupon. Both
                    // paths clear or replace cashInfo before the total is recomputed.
                    Bundle bundle = data.getBundleExtra("cash");
                    if (bundle != null) {
                        cashInfo = (CashInfo) bundle
                                .getSerializable("cash_item");
                        if (cashInfo != null) {
                            mCashAmount
                                    .setText("使用代金券:" + cashInfo.getAmount());
                        } else {
                            mCashAmount.setText("不使用代金券");
                        }
                    } else {
                        cashInfo = null;
                        mCashAmount.setText("不使用代金券");
                    }
                    // Re-renders the payable amount from the stored totalPrice, so a coupon change
                    // needs no new request.
                    upDateTotalPrice();

                    break;

                default:
                    break;
            }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The a1 row only gets this listener inside readJsonValue, so it responds only after a
            // reply has been rendered. The item list is passed through a static field, not the
            // intent.
            case R.id.a1:
                Intent intent = new Intent(SubmitOrderActivity.this,
                        OrderItemsActivity.class);
                intent.putExtra("totalNumber", totalNumber);
                intent.putExtra("from", "shoppingcart");
                OrderItemsActivity.Beans = itemBeans;
                startActivity(intent);
                break;
            case R.id.submit:// 提交
                // With an over-limit balance, a two-button dialog appears. Its first button does
                // nothing and its second calls submit.
                if (overAmount) {
                    DialogDiy dd = new DialogDiy();
                    dd.showNormalDialog(SubmitOrderActivity.this, "您的可用余额不足！确定继续提交订单？",
                            "不，不提交订单", "是，提交订单",
                            new MyDialogOnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }, new MyDialogOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    submit();
                                }
                            });
                } else {
                    submit();
                }
                break;

            // Opens the address picker with the current addressId. The result arrives in
            // onActivityResult under SELCECT_ADDRESS.
            case R.id.content_user:// 选择地址的contentview
                Intent intent2 = new Intent(SubmitOrderActivity.this,
                        PersonalAddressActivity.class);
                intent2.putExtra("select", addressId);
                startActivityForResult(intent2, SELCECT_ADDRESS);
                break;
            case R.id.cash_instead:
                // Passes the currently chosen coupon id, if any, to the picker. Without coupon
                // data in a reply, a toast is shown instead.
                if (isCashCanUse) {

                    Intent intent3 = new Intent(this, CashGiftActivity.class);

                    intent3.putExtra("from", "order");
                    if (cashInfo != null) {
                        intent3.putExtra("cash_id", cashInfo.getId());
                    }
                    startActivityForResult(intent3, ORDER_CASH_REQUEST);
                } else {
                    ToastUtils.showShort(this, "该订单不可使用代金券!");
                }

                break;

            // Choosing the second option goes through a non-cancelable notice dialog. Only its
            // right button switches the circles and sets split to 1; the left button keeps the
            // previous choice.
            case R.id.two_select:
                final Drawable drawable1 = getResources().getDrawable(
                        R.drawable.no_select_circle);
                final Drawable drawable2 = getResources().getDrawable(
                        R.drawable.selected_circle);

                final AlertDialog ad = new AlertDialog.Builder(
                        SubmitOrderActivity.this).create();
                ad.show();
                ad.setCancelable(false);
                Window window = ad.getWindow();
                window.setContentView(R.layout.muti_address_notic);

                window.findViewById(R.id.dialog_left).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ad.dismiss();

                            }
                        });

                window.findViewById(R.id.dialog_right).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (drawable1 != null) {
                                    int minWidth = drawable1.getMinimumWidth();
                                    int minHeight = drawable1.getMinimumHeight();
                                    // setCompoundDrawables draws with the drawable's own bounds,
                                    // so the bounds are set to the intrinsic minimum size first,
                                    // or the icon would not appear.
                                    drawable1.setBounds(0, 0, minWidth,
                                            minHeight);
                                    oneSelect.setCompoundDrawables(drawable1,
                                            null, null, null);
                                }
                                if (drawable2 != null) {
                                    int minWidth = drawable2.getMinimumWidth();
                                    int minHeight = drawable2.getMinimumHeight();
                                    drawable2.setBounds(0, 0, minWidth,
                                            minHeight);
                                    twoSelect.setCompoundDrawables(drawable2,
                                            null, null, null);
                                }
                                split = 1;
                                ad.dismiss();

                            }
                        });
                break;
            // The first option is applied at once with no dialog. It swaps the circles and resets
            // split to 0.
            case R.id.one_select:

                Drawable drawable = getResources().getDrawable(
                        R.drawable.no_select_circle);
                if (drawable != null) {
                    int minWidth = drawable.getMinimumWidth();
                    int minHeight = drawable.getMinimumHeight();
                    drawable.setBounds(0, 0, minWidth, minHeight);
                    twoSelect.setCompoundDrawables(drawable, null, null, null);
                }
                drawable = getResources().getDrawable(R.drawable.selected_circle);
                if (drawable != null) {
                    int minWidth = drawable.getMinimumWidth();
                    int minHeight = drawable.getMinimumHeight();
                    drawable.setBounds(0, 0, minWidth, minHeight);
                    oneSelect.setCompoundDrawables(drawable, null, null, null);
                }
                split = 0;
                break;

            default:
                break;
        }

    }

    // 提交数据的方法
    private void submit() {
        String beizhu = null;
        // The trimmed remark is encoded with the platform default charset and decoded as UTF-8.
        // beizhu stays null only if UTF-8 is unsupported, and then an empty remark is sent.
        byte bt[] = fhbeizhu.getText().toString().trim().getBytes();
        try {
            beizhu = new String(bt, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = mCartOrderUrl + "confirm_create.json";

        // Unlike loadData, onError here only hides the spinner and shows no retry panel. A
        // successful reply goes through readJsonValue, which treats a reply that carries addressVO
        // as a created order.
        final UrlRequestBean urlBean = new UrlRequestBean(this, url,
                new UrlRequestBean.Options() {

                    @Override
                    public void beforeRequest() {

                        errLayout.setVisibility(View.GONE);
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
                        readJsonValue(json);

                    }

                });
        requestManager.addRequest(urlBean);

        String skuId = "";
        for (int i = 0; i < skuIds.size(); i++) {
            skuId = skuId + skuIds.get(i) + ",";
        }

        urlBean.addKeyValuePair("skuId", skuId);// 商品id
        if (promotionId != null) {
            urlBean.addKeyValuePair("promotionId", promotionId);
        }
        urlBean.addKeyValuePair("addressId", addressId);
        urlBean.addKeyValuePair("orderRemark", beizhu != null ? beizhu : "");
        // split is meaningful only with a promotion, matching the condition that makes promotionId
        // itself optional.
        if (promotionId != null){
            urlBean.addKeyValuePair("split", "" + split);
        }
        urlBean.addKeyValuePair("shopId", mshopId);
        urlBean.addKeyValuePair("cartItemType", mcartItemType);

        // The chosen coupon travels as couponUserId, taken from the same CashInfo id passed to the
        // picker.
        if (cashInfo != null) {
            urlBean.addKeyValuePair("couponUserId",
                    String.valueOf(cashInfo.getId()));
        }

        requestManager.begin();
    }

    public void readJsonValue(JSONObject json) {
        tishiBar.setVisibility(View.GONE);
        // The list is cleared even for an order reply, and then only the confirm branch refills
        // it.
        itemBeans.clear();
        RelativeLayout goToShoppingCartDetails = (RelativeLayout) findViewById(R.id.a1);
        // Registered here, not in init, so the item-detail row works only once data is on screen.
        goToShoppingCartDetails.setOnClickListener(this);

        try {
            // A server error message is shown and the method returns at once. Everything
            // previously rendered, including isCashCanUse, stays as it was.
            if (json.has("errmsg")) {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(SubmitOrderActivity.this,
                        json.getString("errmsg"), null, "确定",
                        new MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }, new MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                return;
            }

            if (json.has("couponUserVOs")) {
                isCashCanUse = true;
            }
            // Unlike errmsg, this warning dialog does not stop processing, and the rest of the
            // reply is still rendered.
            if (json.has("nearlyStopMsg")) {
                DialogDiy dd = new DialogDiy();
                dd.showNormalDialog(SubmitOrderActivity.this,
                        json.getString("nearlyStopMsg"), null, "确定",
                        new MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }, new MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
            }

            // A reply without addressVO is treated as confirm data. A reply with it is treated as
            // a created order in the else branch.
            if (!json.has("addressVO")) {

                TextView mUerName = (TextView) findViewById(R.id.user);
                TextView mUserAddress = (TextView) findViewById(R.id.address);
                TextView mUserPhone = (TextView) findViewById(R.id.phone);
                TextView mNoAddress = (TextView) findViewById(R.id.no_address_text);

                if (json.has("defaultAddressVO")) {
                    JSONObject addressAll = json.getJSONObject("defaultAddressVO");
                    // Region parts are concatenated without separators and followed by a newline,
                    // e.g. province "A", city "B", district "C" and street "D" give "ABC\nD".
                    String address = (addressAll.has("province") ? addressAll
                            .getString("province") : "")
                            + (addressAll.has("city") ? addressAll
                            .getString("city") : "")
                            + (addressAll.has("district") ? addressAll
                            .getString("district") : "") + "\n";
                    JSONObject addressInfo = addressAll.getJSONObject("address");
                    address = address
                            + (addressInfo.has("address") ? addressInfo
                            .getString("address") : "");
                    String uerName = addressInfo.has("userName") ? addressInfo
                            .getString("userName") : "";
                    // Mobile is preferred over phone, and phone over an empty string. Unlike the
                    // picker branch, only the key's presence is checked.
                    String userPhone = addressInfo.has("mobile") ? addressInfo
                            .getString("mobile") : (addressInfo.has("phone") ? addressInfo
                            .getString("phone") : "");
                    // A missing id throws, and the catch at the end then abandons the rest of the
                    // rendering.
                    addressId = addressInfo.getString("id");

                    mUserAddress.setVisibility(View.VISIBLE);
                    mUerName.setVisibility(View.VISIBLE);
                    mUserPhone.setVisibility(View.VISIBLE);
                    mNoAddress.setVisibility(View.GONE);
                    mUserAddress.setText(address);
                    mUerName.setText("收货人：" + uerName);
                    mUserPhone.setText(userPhone);

                } else {
                    // With no default address, the placeholder is shown and addressId keeps
                    // whatever value it had.
                    mNoAddress.setVisibility(View.VISIBLE);
                    mUserAddress.setVisibility(View.GONE);
                    mUerName.setVisibility(View.GONE);
                    mUserPhone.setVisibility(View.GONE);

                }

                // 读取订单信息，并放入itembean类中
                ImageView imag1 = (ImageView) findViewById(R.id.img1);
                ImageView imag2 = (ImageView) findViewById(R.id.img2);
                ImageView imag3 = (ImageView) findViewById(R.id.img3);
                ImageView imag4 = (ImageView) findViewById(R.id.img4);
                ImageView[] imagContent = {imag1, imag2, imag3, imag4};

                JSONObject cartVO = json.getJSONObject("cartVO");

                // Only a JSON boolean true reveals the split selector. A string "true" or a false
                // value leaves its visibility unchanged.
                if (cartVO.has("promotion")) {
                    if (cartVO.get("promotion") instanceof Boolean) {
                        if (cartVO.getBoolean("promotion")) {
                            findViewById(R.id.select).setVisibility(View.VISIBLE);
                        }
                    }
                }

                totalNumber = cartVO.getString("totalNumber");

                JSONArray items = cartVO.getJSONArray("items");
                String httpUrl = SomeUtils.getUrl(R.string.json_img_url);
                // Every item becomes an ItemBean. "productName" wins over "name" because it is
                // checked second, and a missing picUrl leaves img null.
                for (int i = 0; i < items.length(); i++) {
                    ItemBean itemBean = new ItemBean();
                    String img = null;
                    if (items.getJSONObject(i).getJSONObject("product")
                            .has("picUrl")) {
                        img = httpUrl
                                + items.getJSONObject(i).getJSONObject("product")
                                .getString("picUrl");
                    }

                    String num = items.getJSONObject(i).getJSONObject("item")
                            .getString("quantity");
                    String title = "";
                    if (items.getJSONObject(i).getJSONObject("product")
                            .has("name")) {
                        title = items.getJSONObject(i).getJSONObject("product")
                                .getString("name");
                    }
                    if (items.getJSONObject(i).getJSONObject("product")
                            .has("productName")) {
                        title = items.getJSONObject(i).getJSONObject("product")
                                .getString("productName");
                    }
                    String price = items.getJSONObject(i).getJSONObject("item")
                            .getString("price");

                    // Every bean built here gets item status "0".
                    itemBean.setItemstatus("0");

                    itemBean.setItemId(items.getJSONObject(i)
                            .getJSONObject("item").getString("itemId"));
                    itemBean.setPrice(price);
                    itemBean.setTitle(title);
                    itemBean.setItemNum(num);
                    itemBean.setImg(img);

                    itemBeans.add(itemBean);

                }

                int length = items.length();
                // Only the first four items get a thumbnail. Each of those is made visible even
                // without a picUrl, and then no image is loaded.
                for (int i = 0; i < length && i < 4; i++) {
                    JSONObject item = items.getJSONObject(i).getJSONObject("product");
                    boolean hasImag = item.has("picUrl");
                    imagContent[i].setVisibility(View.VISIBLE);
                    if (hasImag) {
                        SomeUtils.setImageLoader(imagContent[i], httpUrl + item.getString("picUrl"));
                    }
                }

                TextView mTotalNumber = (TextView) findViewById(R.id.item_num);
                mTotalNumber.setText("共" + totalNumber + "件");

                DecimalFormat df = new DecimalFormat("0.00");
                // Amounts are shown with two decimals, rounding half up, e.g. 3 shows "3.00" and
                // 7.1 shows "7.10".
                df.setRoundingMode(RoundingMode.HALF_UP);

                // When "amount" is present, "amountBorrow" and "overAmount" must be present too,
                // or the JSON error ends rendering here.
                if (json.has("amount")) {
                    String amount = "当前可用余额：<font color=\"#e74141\">"
                            + df.format(json.getDouble("amount")) + "元</font>";
                    String amountBorrow = "累计已借用金额：<font color=\"#e74141\">"
                            + df.format(json.getDouble("amountBorrow")) + "元</font>";
                    overAmount = json.getBoolean("overAmount");
                    TextView mAmountBorrowTishi = (TextView) findViewById(R.id.yijieyong_tishi);
                    // The over-limit hint is only ever hidden here. Nothing in this class shows it
                    // again.
                    if (!overAmount) {
                        mAmountBorrowTishi.setVisibility(View.GONE);
                    }
                    TextView mAmountBorrow = (TextView) findViewById(R.id.yijieyong);
                    mAmountBorrow.setText(Html.fromHtml(amountBorrow));
                    TextView mAmount = (TextView) findViewById(R.id.yue);
                    mAmount.setText(Html.fromHtml(amount));
                }

                String totalPriceAndTotalNum = "共" + totalNumber + "件商品 合计：￥"
                        + df.format(cartVO.getDouble("totalPrice"));
                TextView mTotalPrice = (TextView) findViewById(R.id.text_price);
                mTotalPrice.setText(Html.fromHtml(totalPriceAndTotalNum));

                if (cartVO.has("orderDiscountAmount")) {
                    String orderDiscountAmount = "促销金额：<font color=\"#f34747\">￥"
                            + df.format(cartVO.getDouble("orderDiscountAmount"))
                            + "</font>";
                    TextView mOrderDiscountAmount = (TextView) findViewById(R.id.cuxiao);
                    mOrderDiscountAmount.setText(Html
                            .fromHtml(orderDiscountAmount));
                }

                if (cartVO.has("subtractAmount")) {
                    String subtractAmount = "商品优惠金额：<font color=\"#f34747\">￥"
                            + df.format(cartVO.getDouble("subtractAmount"))
                            + "</font>";
                    TextView mSubtractAmount = (TextView) findViewById(R.id.youhui);
                    mSubtractAmount.setText(Html.fromHtml(subtractAmount));
                }

                // The raw server amount is kept for upDateTotalPrice. This label shows it without
                // any coupon deduction.
                totalPrice = cartVO.getDouble("totalActualPrice");
                String totalActualPrice = "￥"
                        + df.format(cartVO.getDouble("totalActualPrice"));
                mTotalActualPrice = (TextView) findViewById(R.id.jage_all);
                mTotalActualPrice.setText(totalActualPrice);
            } else {// 下订单
                // The order reply must carry order.id, sid, orderActualReceipt and the address's
                // address and userName, or no screen is opened.
                List<String> actions = new ArrayList<String>();
                JSONObject jo = json.getJSONObject("order");
                JSONObject jo1 = json.getJSONObject("addressVO").getJSONObject(
                        "address");
                Intent mintent = new Intent(SubmitOrderActivity.this,
                        SubmitSuccActivity.class);
                mintent.putExtra("id", jo.getString("id"));
                mintent.putExtra("sid", jo.getString("sid"));
                mintent.putExtra("price", jo.getString("orderActualReceipt"));
                mintent.putExtra("address", jo1.getString("address"));
                mintent.putExtra("userName", jo1.getString("userName"));
                // Mobile is used when present. Otherwise optString gives the phone, or an empty
                // string when both are missing.
                mintent.putExtra("mobile", jo1.has("mobile") ? jo1.getString("mobile") : jo1.optString("phone"));
                // When the server omits saleType, "0" is passed: SubmitSuccActivity reads it as a
                // number for grade "2".
                if (jo.has("saleType")) {
                    mintent.putExtra("saleType", jo.getString("saleType"));
                } else {
                    mintent.putExtra("saleType", "0");
                }

                // Each action is cast to String, so a non-string element throws and the success
                // screen is not opened.
                if (jo.has("actions")) {
                    JSONArray ja = jo.getJSONArray("actions");
                    for (int i = 0; i < ja.length(); i++) {
                        actions.add((String) ja.get(i));
                    }
                }
                // Passed as a Serializable ArrayList, empty when the order has no actions.
                mintent.putExtra("actions", (Serializable) actions);
                if (jo.has("split")) {
                    mintent.putExtra("split", jo.getString("split"));
                }

                startActivity(mintent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigned in the confirm branch of readJsonValue, and upDateTotalPrice depends on that having
     * run.
     */
    private TextView mTotalActualPrice;
    private double totalPrice;

    private void upDateTotalPrice() {
        // No rounding mode is set here, so DecimalFormat's default HALF_EVEN applies, unlike the
        // HALF_UP format in readJsonValue.
        DecimalFormat df = new DecimalFormat("0.00");
        double showPrice = totalPrice;
        // The coupon is subtracted only when one is chosen, and the result is floored at zero. For
        // example, 80.00 with a 100 coupon shows "￥0.00", and 150.00 with a 20 coupon shows
        // "￥130.00".
        if (cashInfo != null) {
            showPrice -= cashInfo.getAmount();
            showPrice = showPrice > 0 ? showPrice : 0;
        }
        mTotalActualPrice.setText("￥" + df.format(showPrice));
    }

}
