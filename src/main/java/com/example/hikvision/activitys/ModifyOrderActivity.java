/*
 * Shows an existing order fetched from the server and lets the user change its address and remark,
 * its item quantities or its swapped items, depending on which action strings the caller passed,
 * then submits the change. actionStart packs the order id, actions and promotion into the intent;
 * init reads them and wires only the editable rows, and onResume calls loadData, whose response
 * the read* methods spread into order, orderDetaillist, addressId and the views. The address and
 * product pickers return results through onActivityResult, which updates the same fields and the
 * display. Confirming calls doSubmitModify directly, or, when the load response set orderSignOpen,
 * goes through showTESignDialog, goTESign and preSubmitModify, which then calls doSubmitModify
 * with the returned signId.
 */
package com.example.hikvision.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.DialogDiy.MyDialogOnClickListener;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.SomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改订单页面
 */
public class ModifyOrderActivity extends ActivityBase implements OnClickListener{

    /**
     * Request codes given to startActivityForResult, so onActivityResult can tell an address
     * result from a product result.
     */
    private static final int SELECT_ADDRESS = 1;
    private static final int SELECT_PRODUCT = 2;
    private TextView tv_title;
    private TextView tv_rule;
    private TextView tv_username;
    private TextView tv_mobile;
    private TextView tv_address;
    private EditText et_remark;
    /**
     * Shows the total piece count ("共N件"), while tv_num shows how many distinct products the order
     * has.
     */
    private TextView tv;
    private TextView tv_num;
    private TextView tv_totalprice;
    private TextView tv_receipt;
    private TextView tv_actualreceipt;
    private String orderId;
    /**
     * Starts as the server's addressId, is replaced by the picked address, and is sent as
     * "addressId" when actions contains "edit".
     */
    private String addressId;
    /**
     * Items with itemStatus "0" from the server, or the list returned by the product picker; it
     * drives thumbnails, totals and the itemNum and itemSwap strings.
     */
    private List<OrderDetailBean> orderDetaillist = new ArrayList<>();
    /**
     * Baseline list that the submit methods pair by index with orderDetaillist to build itemSwap;
     * it stays empty until the product picker is first opened.
     */
    private List<OrderDetailBean> saveDetaillist = new ArrayList<>();
    /**
     * Filled by readorderjson; after a successful submit its id and server-side actions are
     * forwarded to OrderDetailActivity.
     */
    private OrderBean order = new OrderBean();
    /**
     * Action strings from the caller; they decide which rows are clickable in init and which
     * parameters each submit sends.
     */
    private List<String> actions = new ArrayList<>();
    private PromotionBean promoiton;
    private AddressBean ab = new AddressBean();
    /**
     * The four thumbnail views in fixed order, so at most four item pictures are ever shown.
     */
    private List<ImageView> ivlist = new ArrayList<>();
    /**
     * Both start true in init and are cleared before opening a picker; on RESULT_OK they take the
     * picker's "refresh" extra, default true. onResume reloads only when both are true, so local
     * picker edits survive unless the picker asks for a refresh. If a picker returns without
     * RESULT_OK, its flag stays false and later resumes skip the reload.
     */
    private Boolean toRefreshAddress, toRefreshProduct;
    /**
     * Set from the load response (false when the key is absent); it decides the confirm path and
     * is passed on to the product picker.
     */
    private boolean orderSignOpen;//订单签章开关

    /**
     * actions is cast to ArrayList for the extra, so callers must pass an ArrayList. promotion
     * must not be null, because onResume calls getId on it without a check.
     */
    public static void actionStart(Context context, String orderId, List<String> actions, PromotionBean promotion){
        Intent intent = new Intent(context, ModifyOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putStringArrayListExtra("actions", (ArrayList<String>) actions);
        intent.putExtra("promotion", promotion);
        context.startActivity(intent);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.order_modify);
        new TitleManager(ModifyOrderActivity.this, TitleManager.NavType.normal,null,null).setText("修改订单");
        init();

    }
    /**
     * 初始化控件,获取传过来的数据
     */
    private void init(){
        orderId = getIntent().getStringExtra("orderId");
        actions = getIntent().getStringArrayListExtra("actions");
        promoiton = (PromotionBean)getIntent().getSerializableExtra("promotion");
        tv_title = (TextView)findViewById(R.id.order_promotion_title);
        tv_rule = (TextView)findViewById(R.id.order_promotion_rule);
        tv_username = (TextView)findViewById(R.id.order_username);
        tv_mobile = (TextView)findViewById(R.id.order_mobile);
        tv_address = (TextView)findViewById(R.id.order_address);
        et_remark = (EditText)findViewById(R.id.remark);
        tv = (TextView)findViewById(R.id.order_detail_totalamount);
        tv_num = (TextView)findViewById(R.id.order_num);
        tv_totalprice = (TextView)findViewById(R.id.order_modify_totalprice);
        tv_receipt = (TextView)findViewById(R.id.order_recepit);
        tv_actualreceipt = (TextView)findViewById(R.id.order_modify_actualreceipt);
        findViewById(R.id.confirm_modify).setOnClickListener(this);
        findViewById(R.id.cancel_modify).setOnClickListener(this);
        findViewById(R.id.promotion_detail).setOnClickListener(this);
        ivlist.add((ImageView)findViewById(R.id.order_detail_item1));
        ivlist.add((ImageView)findViewById(R.id.order_detail_item2));
        ivlist.add((ImageView)findViewById(R.id.order_detail_item3));
        ivlist.add((ImageView)findViewById(R.id.order_detail_item4));
        // Each known action makes its row tappable; "edit_item_num" and "edit_item_swap" both open
        // the product picker, and unknown strings are ignored. Rows without a listener stay inert
        // even though canclick still toggles their enabled state.
        for (String str:actions){
            if (str.equals("edit")){ // 订单地址的修改
                findViewById(R.id.address_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.address_layout).setOnClickListener(this);
            }else if (str.equals("edit_item_num")){ // 订单商品的修改
                findViewById(R.id.product_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.product).setOnClickListener(this);
            }else if (str.equals("edit_item_swap")){ // 商品置换
                findViewById(R.id.product_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.product).setOnClickListener(this);
            }
        }
        // Both flags start true so the first onResume loads the order.
        toRefreshAddress = true;
        toRefreshProduct = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 地址和商品都需要刷新时，才重新加载数据
        if (toRefreshAddress && toRefreshProduct)
            loadData();
        // Runs on every resume: a promotion with a null id hides the whole promotion block,
        // otherwise its title and rule title are shown.
        if (promoiton.getId()!=null){
            tv_title.setText(promoiton.getTitle());
            tv_rule.setText(promoiton.getPromotionrule().getTitle());
        }else{
            findViewById(R.id.order_promotion_detail).setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // The same progress bar and error layout are reused by every request on this screen;
        // tapping the error layout retries this load.
        final  ProgressBar tishiBar = (ProgressBar)findViewById(R.id.loding_progress);
        LinearLayout errMsg =(LinearLayout)findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadData();
            }
        });

        // Requests go through the shared UrlRequestManager: addRequest queues the bean and begin
        // starts it. The callbacks show the spinner and disable the buttons first, then either
        // fill the page or show the error layout.
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_orders)
                + "edit.json";
        UrlRequestBean urlbean = new UrlRequestBean(this,url,new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                try {
                    /**
                     * 根据orderSignOpen判断订单签章开关开关true=开启,false=关闭
                     */
                    if (s.has("orderSignOpen"))
                        orderSignOpen = s.getBoolean("orderSignOpen");
                    else
                        orderSignOpen = false;

                    // Buttons are re-enabled before parsing, so they stay usable even if a reader
                    // below fails.
                    canclick(true);
                    // Each reader catches its own JSONException, so a missing section leaves only
                    // that part of the page empty; the outer catch only covers the orderSignOpen
                    // read.
                    readpaywayjson(s);
                    readorderjson(s);
                    readorderitemjson(s);
                    readaddressjson(s);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }
        });

        // The order id is sent under the key "id" here, whereas the submit requests use "orderId".
        urlbean.addKeyValuePair("id", orderId);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * 支付金额信息
     */
    private void readpaywayjson(JSONObject s){
        TextView tv_amount = (TextView) findViewById(R.id.order_modify_amount);
        TextView tv_amountborrow = (TextView) findViewById(R.id.order_modify_amountborrow);
        try {
            // The amounts are shown as the server sends them, fractional part included.
            tv_amount.setText(s.getString("amount"));
            tv_amountborrow.setText(s.getString("amountBorrow"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 地址信息
     */
    private void readaddressjson(JSONObject json){
        // These locals look up the same view ids as the fields, so they are the same views that
        // onActivityResult later updates with a picked address.
        TextView tv_username = (TextView) findViewById(R.id.order_username);
        TextView tv_mobile = (TextView) findViewById(R.id.order_mobile);
        TextView tv_address = (TextView) findViewById(R.id.order_address);
        try {
            JSONObject jo = json.getJSONObject("address");

            tv_username.setText(jo.getString("userName"));
            tv_mobile.setText(jo.getString("mobile"));
            tv_address.setText(jo.getString("address"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 订单信息
     */
    public void readorderjson(JSONObject json){
        // Collects the server's action list for this order; it is stored on order and forwarded
        // after a successful submit, separate from the actions field taken from the intent.
        List<String> list = new ArrayList<String>();
        RelativeLayout mPayInfo = (RelativeLayout) findViewById(R.id.pay_info);
        TextView mPayTpe = (TextView) findViewById(R.id.order_modify_paytypename);
        TextView tv_ordersid = (TextView) findViewById(R.id.order_modify_ordersid);
        TextView tv_statusname = (TextView) findViewById(R.id.order_modify_statusname);
        TextView tv_typename = (TextView) findViewById(R.id.order_modify_typename);
        TextView tv_fare = (TextView) findViewById(R.id.order_fare);
        TextView tv_discount = (TextView) findViewById(R.id.order_discount);
        TextView tv_preference = (TextView) findViewById(R.id.order_preference);
        try {
            // Order fields sit under orderDO.order in the response.
            JSONObject jo = json.getJSONObject("orderDO").getJSONObject("order");
            JSONArray ja = jo.getJSONArray("actions");
            // A payType of 7 hides the pay-info block. getInt throws when the key is missing or
            // not numeric, which skips every assignment below, but the display lines after the
            // catch still run with whatever order already holds.
            if (jo.getInt("payType") == 7)
                mPayInfo.setVisibility(View.GONE);
            else
                mPayInfo.setVisibility(View.VISIBLE);
            mPayTpe.setText(jo.getString("payTypeName"));
            for (int i = 0; i < ja.length(); i++) {
                list.add(ja.getString(i));
            }
            order.setActions(list);
            // Only addressId, payType, payTypeName and orderRemark fall back to "" when absent;
            // any other missing key throws and leaves the remaining fields unset.
            order.setAddressId(jo.has("addressId")?jo.getString("addressId"):"");
            order.setCreateDateStr(jo.getString("createDateStr"));
            order.setId(jo.getString("id"));
            order.setOrderIsDiscount(jo.getString("orderIsDiscount"));
            order.setIsShop(jo.getString("isShop"));
            // Money fields pass through SomeUtils.numberformat before being stored; the displays
            // below show these stored strings.
            order.setOrderActualReceipt(SomeUtils.numberformat(jo.getString("orderActualReceipt")));
            order.setOrderBend(SomeUtils.numberformat(jo.getString("orderBend")));
            order.setOrderDiscount(SomeUtils.numberformat(jo.getString("orderDiscount")));
            order.setOrderPreference(SomeUtils.numberformat(jo.getString("orderPreference")));
            order.setOrderReceipt(SomeUtils.numberformat(jo.getString("orderReceipt")));
            order.setOrderSapType(jo.getString("orderSapType"));
            order.setOrderStatus(jo.getString("orderStatus"));
            order.setOrderType(jo.getString("orderType"));
            order.setOrderTypeName(jo.getString("orderTypeName"));
            order.setPayType(jo.has("payType")?jo.getString("payType"):"");
            order.setPayTypeName(jo.has("payTypeName")?jo.getString("payTypeName"):"");
            order.setSid(jo.getString("sid"));
            order.setSplit(jo.getString("split"));
            order.setStatusName(jo.getString("statusName"));
            order.setUserId(jo.getString("userId"));
            order.setUserSid(jo.getString("userSid"));
            order.setOrderRemark(jo.has("orderRemark")?jo.getString("orderRemark"):"");

            addressId = jo.has("addressId")?jo.getString("addressId"):"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The display runs after the try, so it also runs when parsing stopped partway.
        et_remark.setText(order.getOrderRemark());
        tv_ordersid.setText(order.getSid());
        tv_statusname.setText(order.getStatusName());
        tv_typename.setText(order.getOrderTypeName());
        tv_actualreceipt.setText(order.getOrderActualReceipt());
        tv_receipt.setText(order.getOrderReceipt());
        // Fare is always shown as the literal "￥0.00", whatever the response contains.
        tv_fare.setText("￥0.00");

        tv_discount.setText(order.getOrderDiscount());
        tv_preference.setText(order.getOrderPreference());
        // Only the bottom total gets the "￥" prefix; tv_actualreceipt above shows the same value
        // without it.
        tv_totalprice.setText("￥"+order.getOrderActualReceipt());
    }


    /**
     * 商品信息
     */
    private void readorderitemjson(JSONObject json){
        // Cleared first so that a reload does not append duplicates.
        orderDetaillist.clear();
        try {
            JSONArray ja = json.getJSONObject("orderDO").getJSONArray("itemVOs");
            for (int i = 0; i < ja.length(); i++) {
                // Each element of orderDO.itemVOs holds an "item" object, with deliveryNum
                // alongside it on the element itself.
                JSONObject jo = ja.getJSONObject(i).getJSONObject("item");
                OrderDetailBean od = new OrderDetailBean();
                od.setId(jo.getString("id"));
                od.setIid(jo.getString("iid"));
                od.setItemActualRecipt(SomeUtils.numberformat(jo.getString("itemActualRecipt")));
                od.setItemBen(SomeUtils.numberformat(jo.getString("itemBen")));
                od.setItemDiscount(SomeUtils.numberformat(jo.getString("itemDiscount")));
                od.setItemId(jo.getString("itemId"));
                od.setItemName(jo.getString("itemName"));
                od.setItemPreference(SomeUtils.numberformat(jo.getString("itemPreference")));
                od.setItemPrice(SomeUtils.numberformat(jo.getString("itemPrice")));
                od.setItemQuantity(jo.getString("itemQuantity"));
                od.setItemReceipt(SomeUtils.numberformat(jo.getString("itemReceipt")));
                od.setItemSid(jo.getString("itemSid"));
                od.setItemStatus(jo.getString("itemStatus"));
                od.setOrderId(jo.getString("orderId"));
                od.setItemPicUrl(jo.has("itemPicUrl")?jo.getString("itemPicUrl"):"");
                od.setDeliveryNum(ja.getJSONObject(i).getString("deliveryNum"));
                // Every item starts as "初始" and unchecked; the submit methods pair only items
                // whose swapstate is "换", which this code never sets itself.
                od.setSwapstate("初始");
                od.setIscheck(false);
                // Only items with status "0" are kept, so dropped items count toward neither the
                // thumbnails nor the totals.
                if (od.getItemStatus().equals("0")) // 只接受状态为正常的商品
                    orderDetaillist.add(od);

            }
            int totalamount = 0;

            // itemsize is the list size capped at four. For example, six items load all four
            // thumbnails and hide none; two items load thumbnails 0 and 1 and hide 3 and 2.
            int itemsize;
            if (orderDetaillist.size() > 4)
                itemsize = 4;
            else
                itemsize = orderDetaillist.size();

            for (int i = 0; i < itemsize; i++) {
                SomeUtils.setImageLoader(ivlist.get(i), SomeUtils.getUrl(R.string.json_img_url) + orderDetaillist.get(i).getItemPicUrl());
            }
            // Walks down from the last thumbnail to itemsize and hides the unused ones. Unlike
            // layoutProductPic, it never sets the others back to VISIBLE.
            for (int i = ivlist.size() - 1; i > itemsize - 1; i--) {
                ivlist.get(i).setVisibility(View.GONE);
            }
            for (int j = 0; j < orderDetaillist.size(); j++) {
                OrderDetailBean od = orderDetaillist.get(j);
                // itemQuantity must parse as an int; a NumberFormatException is not caught by the
                // JSONException handler. For example, quantities 2 and 3 give "共5件" and "共有2款商品".
                totalamount += Integer.parseInt(od.getItemQuantity());
            }
            tv.setText("共"+totalamount+"件");
            tv_num.setText("共有"+orderDetaillist.size()+"款商品");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.promotion_detail:  //促销政策
                PromotionDetailActivity.actionStart(ModifyOrderActivity.this, promoiton.getId(),"100");
                break;
            case R.id.cancel_modify:
                finish();
                break;
            case R.id.confirm_modify:
                // The order list is flagged for refresh as soon as confirm is tapped, before the
                // submit succeeds or fails.
                OrderActivity.toRefresh = true;

                /**
                 * 根据orderSignOpen判断订单签章开关开关true-开启,false-关闭
                 */
                if (orderSignOpen) {
                    showTESignDialog(orderId,EnumTEsignAction.ORDER_MODIFY);
                } else
                    doSubmitModify(null,orderId);
                break;
            case R.id.address_layout: // 选择地址
                // The flag is cleared so that returning from the picker does not reload and
                // overwrite the chosen address, unless the result asks for a refresh.
                toRefreshAddress = false;
                Intent intent = new Intent(this, PersonalAddressActivity.class);
                // The current addressId is passed as "select" to the address picker.
                intent.putExtra("select", addressId);
                startActivityForResult(intent, SELECT_ADDRESS);
                break;
            case R.id.product: // 选择商品
                toRefreshProduct = false;
                // This shares the list rather than copying it. When onActivityResult assigns the
                // returned list to orderDetaillist, saveDetaillist still holds the items as they
                // were before the first selection. The swap pairing in the submit methods depends on that.
                if (saveDetaillist.isEmpty())
                    saveDetaillist = orderDetaillist;
                Intent intents = new Intent(this, ModifyOrderItemActivity.class);
                intents.putExtra("orderId", orderId);
                // The current list, possibly already edited by an earlier pick, is what the picker
                // receives; ArrayList satisfies the Serializable cast.
                intents.putExtra("orderdetail", (Serializable) orderDetaillist);
                intents.putStringArrayListExtra("actions", (ArrayList<String>) actions);
                intents.putExtra("promotionId", promoiton.getId());
                /**
                 * 订单签章开关 true-开启,false-关闭
                 */
                intents.putExtra("orderSignOpen", orderSignOpen);
                startActivityForResult(intents, SELECT_PRODUCT);
                break;

        }
    }

    /**
     * Runs the MyApplication.mTESeal login-and-sign flow with fixed authType and sealType strings
     * and the company name stored under "companyName". A zero errCode leads on to preSubmitModify
     * with the returned code and sealId; any exception while reading the result shows "签章失败", and
     * onCancel does nothing, leaving the page as it was.
     */
    private void goTESign(final String orderId, final EnumTEsignAction action) {
        String authType = "3,1,4";
        String sealType = "1";
        MyApplication.mTESeal.loginAndSign("", authType, sealType, "", DButil.getValue(ModifyOrderActivity.this, "companyName"), ModifyOrderActivity.this,
                new TSealNetworkListener() {

                    @Override
                    public void onComplete(JSONObject json) {
                        LogContent.printLog("onComplete");

                        try {
                            int errCode = json.getInt("errCode");
                            String msg = json.getString("msg");
                            // code and sealId are read only when errCode is zero, so a non-zero
                            // errCode shows msg.
                            if (errCode == 0) {
                                String code = json.getString("code");
                                String sealId = json.getString("sealId");
                                // Only ORDER_MODIFY is handled; any other action value does
                                // nothing after a successful sign.
                                switch (action) {
                                    case ORDER_MODIFY:
                                        preSubmitModify(code, sealId,orderId);
                                        break;
                                }


                            } else {
                                Toast.makeText(ModifyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(ModifyOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onCancel(JSONObject jsonObject) {

                    }

                    @Override
                    public void onError(JSONObject json) {
                        Toast.makeText(ModifyOrderActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 显示TE签名对话框
     */
    private void showTESignDialog(final String orderId, final EnumTEsignAction action) {
        // The first listener does nothing; only the second starts goTESign with the order id and
        // action.
        DialogDiy.showTESginDialog(ModifyOrderActivity.this,
                new MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new MyDialogOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goTESign(orderId, action);
                    }
                });


    }

    /**
     * 订单修改签名后的提交
     */
    private void preSubmitModify(final String code,final String sealId,final String orderId) {
        // str collects the itemNum value and str1 the itemSwap value; both are built after the
        // request bean but before it is queued.
        String str = "";
        String str1 = "";
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
        LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        // The retry on the error layout reloads the order through loadData; it does not resend
        // this request.
        errMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign)
                + "sign_order_pre_order_edit.json";
        UrlRequestBean urlbean = new UrlRequestBean(ModifyOrderActivity.this, url, new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);

                canclick(true);
                try {
                    DialogDiy dd = new DialogDiy();
                    // This endpoint reports success as errcode "0" (lowercase key, a string); the
                    // signId it returns is handed to doSubmitModify, and any other code shows
                    // errmsg in a dialog.
                    if (s.getString("errcode").equals("0")) {
                        String signId = s.getString("signId");

                        doSubmitModify(signId,orderId);
                    } else {
                        dd.showNormalDialog(ModifyOrderActivity.this, s.getString("errmsg"), null, null, null, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }
        });
        urlbean.addKeyValuePair("orderId", orderId);
        urlbean.addKeyValuePair("sealId", sealId);
        urlbean.addKeyValuePair("code", code);
        int i;
        // 接受商品的数量
        for (i = 0; i < orderDetaillist.size(); i++) {
            OrderDetailBean od = orderDetaillist.get(i);
            // Builds "id:quantity," for every item, with a trailing comma. For example, items A
            // with quantity 2 and B with quantity 1 give "A:2,B:1,".
            str += od.getId() + ":" + od.getItemQuantity() + ",";
        }
        // Parameters are added per action string, so unknown actions add nothing and a repeated
        // action adds its parameters again.
        for (String str2 :
                actions) { // 需要根据actions中包含的key传不同的参数给后台
            if (str2.equals("edit")) {
                urlbean.addKeyValuePair("addressId", addressId);
                urlbean.addKeyValuePair("orderRemark", et_remark.getText().toString());
            }else if (str2.equals("edit_item_num")){
                urlbean.addKeyValuePair("itemNum", str);
            }else if (str2.equals("edit_item_swap")){
                // itemSwap is sent only after the product picker has been opened once. Positions
                // marked "换" are paired by index as "originalId:newId,", so both lists must keep
                // the same order and saveDetaillist must be at least as long. For example,
                // original [X, Y] and current [X, Z] with Z marked give "Y:Z,".
                if (saveDetaillist.size() > 0) {
                    for (i = 0; i < orderDetaillist.size(); i++) {
                        if (orderDetaillist.get(i).getSwapstate().equals("换"))
                            str1 += saveDetaillist.get(i).getId() + ":" + orderDetaillist.get(i).getId() + ",";
                    }
                    urlbean.addKeyValuePair("itemSwap", str1);
                }
            }
        }
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * 修改订单提交
     */
    private void doSubmitModify(final String signId,final String orderId) {
        // signId is null when order signing is off and non-null when called from preSubmitModify;
        // the rest of the parameters are built exactly as in preSubmitModify.
        String str = "";
        String str1 = "";
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
        LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions)
                + "edit.json";
        UrlRequestBean urlbean = new UrlRequestBean(ModifyOrderActivity.this, url, new UrlRequestBean.Options() {

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);

                canclick(true);
                try {
                    DialogDiy dd = new DialogDiy();
                    // On success, the dialog's listener finishes this screen and opens
                    // OrderDetailActivity with CLEAR_TOP, so an existing OrderDetailActivity in
                    // the task gets the activities above it removed.
                    if (s.getString("errcode").equals("0")) {
                        dd.showNormalDialog(ModifyOrderActivity.this, "修改成功", null, null, null, new MyDialogOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ModifyOrderActivity.this, OrderDetailActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("orderId", order.getId());
                                // The cast to Serializable holds because readorderjson always
                                // stores an ArrayList on order.
                                intent.putExtra("action", (Serializable) order.getActions());
                                finish();
                                startActivity(intent);
                            }
                        });
                    } else {
                        dd.showNormalDialog(ModifyOrderActivity.this, s.getString("errmsg"), null, null, null, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeRequest() {
                tishiBar.setVisibility(View.VISIBLE);
                errMsg.setVisibility(View.GONE);
                canclick(false);
            }

            @Override
            public void onError() {
                tishiBar.setVisibility(View.GONE);
                errMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeGOlogin() {
                tishiBar.setVisibility(View.GONE);
            }
        });
        urlbean.addKeyValuePair("orderId", orderId);
        urlbean.addKeyValuePair("signId", signId);
        int i;
        // 接受商品的数量
        for (i = 0; i < orderDetaillist.size(); i++) {
            OrderDetailBean od = orderDetaillist.get(i);
            str += od.getId() + ":" + od.getItemQuantity() + ",";
        }
        for (String str2 :
                actions) { // 需要根据actions中包含的key传不同的参数给后台
            if (str2.equals("edit")) {
                urlbean.addKeyValuePair("addressId", addressId);
                urlbean.addKeyValuePair("orderRemark", et_remark.getText().toString());
            }else if (str2.equals("edit_item_num")){
                urlbean.addKeyValuePair("itemNum", str);
            }else if (str2.equals("edit_item_swap")){
                if (saveDetaillist.size() > 0) {
                    for (i = 0; i < orderDetaillist.size(); i++) {
                        if (orderDetaillist.get(i).getSwapstate().equals("换"))
                            str1 += saveDetaillist.get(i).getId() + ":" + orderDetaillist.get(i).getId() + ",";
                    }
                    urlbean.addKeyValuePair("itemSwap", str1);
                }
            }
        }
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so the refresh flag cleared in onClick stays false.
        switch (resultCode){
            case RESULT_OK:
                if (requestCode == SELECT_ADDRESS) {
                    // Updates the visible address and addressId; the submit sends this id when
                    // actions contains "edit".
                    ab = (AddressBean) data.getSerializableExtra("address");
                    tv_username.setText(ab.getName());
                    tv_mobile.setText(ab.getMobile());
                    tv_address.setText(ab.getAddress());
                    addressId = ab.getId();
                    // 修改地址后,刷新地址
                    toRefreshAddress = data.getBooleanExtra("refresh", true);
                    break;
                } else if (requestCode == SELECT_PRODUCT) {
                    // 修改商品后,刷新数据,计算价格
                    orderDetaillist = (List<OrderDetailBean>) data.getSerializableExtra("orderdetail");
                    toRefreshProduct = data.getBooleanExtra("refresh", true);
                    layoutProductPic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新价格,商品图片
     */
    public void layoutProductPic(){
        // Recomputes the totals on the device. For example, quantity 2 at price "10.5" plus
        // quantity 1 at "3" gives 3 pieces and 24.0, shown as "￥24.0", since the Double is
        // concatenated without formatting; every itemPrice must parse as a double.
        int totalamount = 0;
        Double totalprice = 0.0;
        for (int j = 0; j < orderDetaillist.size(); j++) {
            OrderDetailBean od = orderDetaillist.get(j);
            totalamount += Integer.parseInt(od.getItemQuantity());
            totalprice += Integer.parseInt(od.getItemQuantity()) * Double.valueOf(od.getItemPrice());
        }
        int itemsize;
        if (orderDetaillist.size() > 4)
            itemsize = 4;
        else
            itemsize = orderDetaillist.size();

        for (int i = 0; i < itemsize; i++) {
            // Made visible first, because an earlier layout with fewer items may have hidden this
            // thumbnail.
            ivlist.get(i).setVisibility(View.VISIBLE);
            SomeUtils.setImageLoader(ivlist.get(i), SomeUtils.getUrl(R.string.json_img_url) + orderDetaillist.get(i).getItemPicUrl());
        }
        for (int i = ivlist.size() - 1; i > itemsize - 1; i--) {
            ivlist.get(i).setVisibility(View.GONE);
        }
        tv.setText("共"+totalamount+"件");
        tv_num.setText("共有"+orderDetaillist.size()+"款商品");
        // Both the total and the receipt show the plain quantity-times-price sum; the server's
        // discount and preference figures are not applied here.
        tv_totalprice.setText("￥"+totalprice);
        tv_receipt.setText("￥"+totalprice);
    }

    /**
     * 设置可用性
     */
    public void canclick(boolean iscan){
        // Disabled in every beforeRequest and re-enabled in every onGetData; onError leaves them
        // disabled until a retry through the error layout succeeds.
        findViewById(R.id.promotion_detail).setEnabled(iscan);
        findViewById(R.id.address_layout).setEnabled(iscan);
        findViewById(R.id.cancel_modify).setEnabled(iscan);
        findViewById(R.id.confirm_modify).setEnabled(iscan);
        findViewById(R.id.product).setEnabled(iscan);
    }

}
