/*
 * Shows one order's details and the actions allowed on it, fetching the order JSON by id and
 * refreshing the screen when it resumes. onResume calls initstate() to clear the lists and hide
 * the conditional views, then loadData(). Its response handler fills the fields through the read*
 * parsers, calling readorderjson before readorderitemjson because the item filter reads the order
 * status. Each entry in the order's actions array reveals one button. A tap either opens another
 * screen with the parsed beans or posts an action request whose success dialog calls onResume() to
 * reload. Opening a linked order (refer, swap, split) pushes the current id on orderidstack, and
 * the back key or the top-left button pops it; the tofresh flag decides whether returning to the
 * screen refetches.
 */
package com.example.hikvision.huhq.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.network.TSealNetworkListener;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.activitys.BorrowToBuyActivity;
import com.example.hikvision.activitys.BuyAndReturnActivity;
import com.example.hikvision.activitys.ExitActivity;
import com.example.hikvision.activitys.FromShopActivity;
import com.example.hikvision.activitys.ModifyOrderActivity;
import com.example.hikvision.activitys.OrderItemsActivity;
import com.example.hikvision.activitys.ReturnOrderActivity;
import com.example.hikvision.activitys.SapDeliveryActivity;
import com.example.hikvision.activitys.SapItemActivity;
import com.example.hikvision.activitys.SplitOrderActivity;
import com.example.hikvision.activitys.SwapOrderActivity;
import com.example.hikvision.beans.AddressBean;
import com.example.hikvision.beans.EnumTEsignAction;
import com.example.hikvision.beans.ItemBean;
import com.example.hikvision.beans.OrderBean;
import com.example.hikvision.beans.OrderDetailBean;
import com.example.hikvision.beans.PromotionBean;
import com.example.hikvision.beans.PromotionRuleBean;
import com.example.hikvision.beans.SapDeliveryBean;
import com.example.hikvision.beans.SapItemBean;
import com.example.hikvision.beans.UrlRequestBean;
import com.example.hikvision.db.DButil;
import com.example.hikvision.manager.MyApplication;
import com.example.hikvision.manager.TitleManager;
import com.example.hikvision.manager.UrlRequestManager;
import com.example.hikvision.utils.DialogDiy;
import com.example.hikvision.utils.LogContent;
import com.example.hikvision.utils.MyBaseAdapter;
import com.example.hikvision.utils.SomeUtils;
import com.example.hikvision.utils.ViewHoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: every view wired in intView routes to onClick, which
 * switches on the view id.
 */
public class OrderDetailSecondActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Holds the items of the current order that pass the status filter in readorderitemjson. It is
     * handed to the split, return, swap, borrow-to-buy and shop screens, and initstate clears it
     * before each load because the parser only appends.
     */
    private List<OrderDetailBean>orderDetaillist=new ArrayList<>();
    /**
     * Dialog helper created in intView and used for the result dialogs of the action requests.
     */
    private DialogDiy dd;
    /**
     * Id of the order on screen. It is sent as the request id and replaced when a linked order row
     * is tapped; back restores the previous value from orderidstack.
     */
    private String orderId;
    /**
     * Buy-conversion entries from orderDO.buyOrders, filled by readbuyandreturnjson and shown
     * through BuyAndReturnActivity together with returnlist.
     */
    private List<OrderBean> buylist=new ArrayList<>();
    private List<OrderBean> returnlist=new ArrayList<>();
    /**
     * Rows of the sapItems array; the list is only filled when that array is non-empty, and it is
     * handed to SapItemActivity.
     */
    private List<SapItemBean> sapitemlist=new ArrayList<>();
    /**
     * Rows of sapDeliveries, handed to SapDeliveryActivity; their count is written to the
     * deliveries_num text.
     */
    private List<SapDeliveryBean> sapdeliverylist=new ArrayList<>();
    /**
     * Read from the intent with a default of -1. A value of 0 loads detail_hik.json and 1 loads
     * detail_other.json, and the number is also sent as saleType by the receive and cancel
     * requests.
     */
    private int type;
    /**
     * One bean reused across loads: readorderjson overwrites its fields on each response, and its
     * actions list decides which buttons show and which submit path onClick takes.
     */
    private OrderBean order=new OrderBean();
    /**
     * Filled from the order's linkman and shipAddr fields and passed to the split, borrow-to-buy
     * and shop screens.
     */
    private AddressBean address=new AddressBean();
    /**
     * Summary beans for every filtered item (image URL, quantity, name, price, status), handed to
     * OrderItemsActivity through its static Beans field.
     */
    private ArrayList<ItemBean> iblist=new ArrayList<>();//图片
    /**
     * The four thumbnail views in layout order; readorderitemjson loads at most four images and
     * hides the unused views from the end.
     */
    private List<ImageView> ivlist=new ArrayList<>();
    /**
     * Built by readpromotionjson only when the response has promotionRule, and passed to
     * ModifyOrderActivity.
     */
    private PromotionBean promotion=new PromotionBean();
    private String promoitonId;
    /**
     * Read on every successful load and set to false when the key is absent; when true, a
     * fj_confirm submit goes through the signing dialog before the request.
     */
    private boolean orderSignOpen;//订单电子签章提交订单是否开关
    private List<String> actionlist;

    /**
     * Starts this screen for one order; intView reads these two extras back under the same keys.
     */
    public static void actionStart(Context context,String orderId,int type){
        Intent intent=new Intent(context,OrderDetailSecondActivity.class);
        intent.putExtra("orderId",orderId);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * Only builds the layout, the title and the view wiring; the first fetch happens in onResume
     * because tofresh starts out true.
     */
    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_detail_second);
        new TitleManager(this, TitleManager.NavType.newsList, null, null).setText("我的订单");
        intView();
    }

    @Override
    protected void onStart(){
        super.onStart();
        setVisible(true);
    }

    /**
     * Reads the intent and wires every tappable view to onClick. It must run before initstate or
     * loadData, because those dereference the button fields assigned here; onCreate runs it before
     * the first onResume.
     */
    private void intView() {
        dd=new DialogDiy();
        orderId=getIntent().getStringExtra("orderId");
        type=getIntent().getIntExtra("type",-1);
        findViewById(R.id.buyandreturn_layout).setOnClickListener(this);
        findViewById(R.id.confirm_layout).setOnClickListener(this);
        findViewById(R.id.delivery_layout).setOnClickListener(this);
        findViewById(R.id.product).setOnClickListener(this);
        findViewById(R.id.top_left_ibtn2).setOnClickListener(this);
        findViewById(R.id.order_reject_resoures).setOnClickListener(this);
        findViewById(R.id.order_swap_resoures).setOnClickListener(this);
        findViewById(R.id.order_split_resoures).setOnClickListener(this);
        //图片
        ivlist.add((ImageView)findViewById(R.id.order_detail_item1));
        // Order matters: index 0 to 3 must match the thumbnail slots filled and hidden by
        // readorderitemjson.
        ivlist.add((ImageView)findViewById(R.id.order_detail_item2));
        ivlist.add((ImageView)findViewById(R.id.order_detail_item3));
        ivlist.add((ImageView)findViewById(R.id.order_detail_item4));
        //订单操作
        iv_signature=(ImageView)findViewById(R.id.order_signature);
        iv_split=(ImageView)findViewById(R.id.order_split);
        iv_modify=(ImageView)findViewById(R.id.order_modify);
        iv_cancle=(ImageView)findViewById(R.id.order_cancle);
        iv_confirm=(ImageView)findViewById(R.id.order_confirm);
        iv_submit=(ImageView)findViewById(R.id.order_submit);
        iv_borrowtobuy=(ImageView)findViewById(R.id.borrow_to__buy);
        iv_borrowtoreturn=(ImageView)findViewById(R.id.borrow_to__return);
        iv_return=(ImageView)findViewById(R.id.order_return);
        iv_confirm_return=(ImageView)findViewById(R.id.order_confirm_return);
        iv_swap=(ImageView)findViewById(R.id.order_swap);
        iv_shop=(ImageView)findViewById(R.id.from_shop);
        iv_signature.setOnClickListener(this);
        iv_split.setOnClickListener(this);
        iv_modify.setOnClickListener(this);
        iv_cancle.setOnClickListener(this);
        iv_confirm.setOnClickListener(this);
        iv_submit.setOnClickListener(this);
        iv_borrowtobuy.setOnClickListener(this);
        iv_borrowtoreturn.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        iv_confirm_return.setOnClickListener(this);
        iv_swap.setOnClickListener(this);
        // The shop button shares the same listener; its case in onClick opens FromShopActivity.
        iv_shop.setOnClickListener(this);
        //从通知进入时处理消息点击
        if (getIntent().hasExtra("from")&&getIntent().getStringExtra("from").equals("NOTIFICATION")){
            // When the screen was opened from a notification, the notification id is reported
            // through SomeUtils.messageOnclick; hasExtra is checked first so equals only runs when
            // the extra exists.
            SomeUtils.messageOnclick(getIntent().getStringExtra("NOTIFICATION_ID"));
        }

    }

    /**
     * Reloads only when tofresh is true, so returning from the item list, SAP items or buy/return
     * list (which set it false) keeps the current data. initstate must come first because the
     * parsers only append to lists and only make views visible. The action success dialogs also
     * call this method directly to reload.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (tofresh) {
            initstate();
            loadData();

        }

    }

    /**
     * Fetches the order by id and fills the screen in its response handler. Other request methods
     * reuse the same spinner, error layout and button-disabling pattern.
     */
    private void loadData() {
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        // Tapping the error layout repeats this load with the current orderId.
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url = "";
        // Only types 0 and 1 pick an endpoint; any other type leaves url as initialized above.
        if (type==0){
            url= SomeUtils.getUrl(R.string.json_order1)+"detail_hik.json";

        }else if (type==1){
            url= SomeUtils.getUrl(R.string.json_order1)+"detail_other.json";
        }
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
            // Shows the spinner and disables the action views. onError does not re-enable them;
            // they come back only when a later response arrives in onGetData.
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

            // Parses a successful response section by section; errcode "0" means success.
            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if(s.getString("errcode").equals("0")){
                        // Missing orderSignOpen counts as off, so a fj_confirm submit goes
                        // straight to doFjSubmit without signing.
                        if (s.has("orderSignOpen")) {
                            orderSignOpen = s.getBoolean("orderSignOpen");
                        }else{
                            orderSignOpen = false;
                        }
                        // The promotion block is shown only when promotionRule exists and hidden
                        // otherwise, so a previous order's promotion does not stay visible.
                        if (s.has("promotionRule")){
                            findViewById(R.id.order_promotion_detail).setVisibility(View.VISIBLE);
                            readpromotionjson(s);
                        }else{
                            findViewById(R.id.order_promotion_detail).setVisibility(View.GONE);
                        }
                        // Buy and return orders are parsed and their row is shown when orderDO has
                        // either array.
                        if (s.has("orderDO")){
                            if (s.getJSONObject("orderDO").has("buyOrders")||s.getJSONObject("orderDO").has("returnOrders")){
                                readbuyandreturnjson(s);
                                findViewById(R.id.a1).setVisibility(View.VISIBLE);
                                findViewById(R.id.buyandreturn_layout).setVisibility(View.VISIBLE);
                            }
                        }
                        // sapItems must be present and non-empty to show the confirm row, while
                        // sapDeliveries only needs to be present, so an empty deliveries array
                        // still shows its row with a count of 0.
                        if (s.has("sapItems")&&s.getJSONArray("sapItems").length()>0){
                            findViewById(R.id.a1).setVisibility(View.VISIBLE);
                            findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
                            readsapitemjson(s);
                        }
                        if (s.has("sapDeliveries")){
                            readsapdeliveriesjson(s);
                            findViewById(R.id.a1).setVisibility(View.VISIBLE);
                            findViewById(R.id.delivery_layout).setVisibility(View.VISIBLE);
                        }
                        // Picks which separators between the buy/return, SAP item and delivery
                        // rows to show, checked only when sapItems exists. Because these
                        // conditions call getJSONObject("orderDO"), a response without orderDO
                        // throws here and skips the order parsing below.
                        if (s.has("sapItems")){
                            if (((s.getJSONArray("sapItems").length()>0&&s.has("sapDeliveries"))&&s.getJSONObject("orderDO").has("buyOrders"))||s.getJSONObject("orderDO").has("returnOrders")
                                    ){
                                findViewById(R.id.line1).setVisibility(View.VISIBLE);
                                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                            }else if ((s.getJSONObject("orderDO").has("buyOrders")||(s.getJSONObject("orderDO").has("returnOrders")&&s.has("sapDeliveries")))||(s.getJSONArray("sapItems").length()>0&&s.has("sapDeliveries"))){
                                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                            }else if (s.getJSONObject("orderDO").has("buyOrders")||(s.getJSONObject("orderDO").has("returnOrders")&&s.getJSONArray("sapItems").length()>0)){
                                findViewById(R.id.line1).setVisibility(View.VISIBLE);
                            }
                        }
                        // readorderjson must run before readorderitemjson: the item filter reads
                        // order.getOrderStatus(), which readorderjson sets from this response.
                        readorderjson(s);
                        readorderitemjson(s);
                    }else{
                        // A local dialog is used here; closing it finishes the activity, so a
                        // failed load leaves the screen.
                        DialogDiy dd=new DialogDiy();
                        dd.showNormalDialog(OrderDetailSecondActivity.this, s.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // A missing key or wrong type anywhere above stops the remaining steps; only
                    // the stack trace is printed and views already updated stay as set.
                    e.printStackTrace();
                }
            }
        });
        // The order id goes out as "id"; addRequest queues the bean and begin() starts the
        // manager.
        urlbean.addKeyValuePair("id",orderId);
        Log.d("test",url);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }
    //处理转购买和退货
    private void readbuyandreturnjson(JSONObject s) {
        // Both arrays are parsed the same way, and only the orderTypeName label differs between
        // buy and return entries. Every key read is required: a missing one throws and stops
        // parsing at that entry, while entries already added stay in their list.
        try {
            if (s.getJSONObject("orderDO").has("buyOrders")){
                JSONArray ja1=s.getJSONObject("orderDO").getJSONArray("buyOrders");
                for (int i=0;i<ja1.length();i++){
                    List<String> list=new ArrayList<>();
                    OrderBean ob=new OrderBean();
                    JSONObject jo=ja1.getJSONObject(i);
                    // Each entry's action strings are copied into a fresh list, so no two beans
                    // share one list.
                    JSONArray ja=jo.getJSONArray("actions");
                    for (int j=0;j<ja.length();j++){
                        list.add(ja.getString(j));
                    }
                    ob.setActions(list);
                    ob.setCreateDateStr(jo.getString("createDateStr"));
                    ob.setId(jo.getString("id"));
                    ob.setOrderIsDiscount(jo.getString("orderIsDiscount"));
                    ob.setOrderActualReceipt(jo.getString("orderActualReceipt"));
                    ob.setOrderBend(jo.getString("orderBend"));
                    ob.setOrderDiscount(jo.getString("orderDiscount"));
                    ob.setOrderPreference(jo.getString("orderPreference"));
                    ob.setOrderReceipt(jo.getString("orderReceipt"));
                    ob.setOrderSapType(jo.getString("orderSapType"));
                    ob.setOrderStatus(jo.getString("orderStatus"));
                    ob.setOrderType(jo.getString("orderType"));
                    // The label is fixed here rather than read from the entry, so the buy/return
                    // screen tells the two kinds apart by this text.
                    ob.setOrderTypeName("转购买");
                    ob.setSid(jo.getString("sid"));
                    ob.setStatusName(jo.getString("statusName"));
                    buylist.add(ob);
                }
            }
            if (s.getJSONObject("orderDO").has("returnOrders")){
                JSONArray ja2=s.getJSONObject("orderDO").getJSONArray("returnOrders");
                for (int i=0;i<ja2.length();i++){
                    List<String> list=new ArrayList<>();
                    OrderBean ob=new OrderBean();
                    JSONObject jo=ja2.getJSONObject(i);
                    JSONArray ja=jo.getJSONArray("actions");
                    for (int j=0;j<ja.length();j++){
                        list.add(ja.getString(j));
                    }
                    ob.setActions(list);
                    ob.setCreateDateStr(jo.getString("createDateStr"));
                    ob.setId(jo.getString("id"));
                    ob.setOrderIsDiscount(jo.getString("orderIsDiscount"));
                    ob.setOrderActualReceipt(jo.getString("orderActualReceipt"));
                    ob.setOrderBend(jo.getString("orderBend"));
                    ob.setOrderDiscount(jo.getString("orderDiscount"));
                    ob.setOrderPreference(jo.getString("orderPreference"));
                    ob.setOrderReceipt(jo.getString("orderReceipt"));
                    ob.setOrderSapType(jo.getString("orderSapType"));
                    ob.setOrderStatus(jo.getString("orderStatus"));
                    ob.setOrderType(jo.getString("orderType"));
                    ob.setOrderTypeName("退货");
                    ob.setSid(jo.getString("sid"));
                    ob.setStatusName(jo.getString("statusName"));
                    returnlist.add(ob);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //处理发货信息
    private void readsapdeliveriesjson(JSONObject s) {
        // Parses every delivery into sapdeliverylist and shows how many there are.
        TextView tv_deliveries_num=(TextView)findViewById(R.id.deliveries_num);
        try {
            JSONArray ja=s.getJSONArray("sapDeliveries");
            for (int i=0;i<ja.length();i++){
                JSONObject jo=ja.getJSONObject(i);
                SapDeliveryBean sd=new SapDeliveryBean();
                sd.setArrivalDateStr(jo.getString("arrivalDateStr"));
                sd.setCheckDateStr(jo.getString("checkDateStr"));
                sd.setCheckStatusName(jo.getString("checkStatusName"));
                sd.setDeliveryId(jo.getString("deliveryId"));
                sd.setFlight(jo.getString("flight"));
                sd.setLogisticName(jo.getString("logisticName"));
                sd.setLogisticOrderId(jo.getString("logisticOrderId"));
                sd.setNum(jo.getString("num"));
                sd.setOrderSapType(jo.getString("orderSapType"));
                sd.setOrderSid(jo.getString("orderSid"));
                sd.setPhone(jo.getString("phone"));
                sd.setProductName(jo.getString("productName"));
                sd.setReceived(jo.getString("received"));
                sapdeliverylist.add(sd);
            }
            // Set after the loop, so the count appears only when every entry parsed; for example,
            // three deliveries give "3".
            tv_deliveries_num.setText(String.valueOf(ja.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //处理sapItem信息
    private void readsapitemjson(JSONObject s) {
        // amount and itemPreference are optional and become empty strings; every other key is
        // required and a missing one stops the loop.
        try {
            if (s.has("sapItems")){
                JSONArray ja=s.getJSONArray("sapItems");
                for (int i=0;i<ja.length();i++){
                    JSONObject jo=ja.getJSONObject(i);
                    SapItemBean si=new SapItemBean();
                    si.setAmount(jo.has("amount")?jo.getString("amount"):"");
                    si.setCreditStatus(jo.getString("creditStatus"));
                    si.setDeliveryStatus(jo.getString("deliveryStatus"));
                    si.setDenyReason(jo.getString("denyReason"));
                    si.setItemPreference(jo.has("itemPreference")?jo.getString("itemPreference"):"");
                    si.setNum(jo.getString("num"));
                    si.setOrderSapType(jo.getString("orderSapType"));
                    si.setProductName(jo.getString("productName"));
                    sapitemlist.add(si);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //活动信息处理
    private void readpromotionjson(JSONObject json) {
        // Reads promotionRule.promotion and promotionRule.rule into the promotion bean and the two
        // title texts.
        TextView tv_title=(TextView)findViewById(R.id.order_promotion_title);
        TextView tv_rule=(TextView)findViewById(R.id.order_promotion_rule);
        try {
            JSONObject jo=json.getJSONObject("promotionRule").getJSONObject("promotion");
            tv_title.setText(jo.getString("title"));
            tv_rule.setText(json.getJSONObject("promotionRule").getJSONObject("rule").getString("title"));
            // The promotion id is kept both in promoitonId and in the bean.
            promoitonId=jo.getString("id");
            promotion.setId(jo.getString("id"));
            promotion.setPicUrl(jo.getString("picUrl"));
            promotion.setRestSeconds(jo.getString("restSeconds"));
            promotion.setTitle(jo.getString("title"));
            promotion.setTypename(jo.getString("typeName"));
            JSONObject jo1=json.getJSONObject("promotionRule").getJSONObject("rule");
            PromotionRuleBean prb=new PromotionRuleBean();
            prb.setAmount(jo1.getString("amount"));
            prb.setMinAmount(jo1.getString("minAmount"));
            prb.setPercent(jo1.getString("percent"));
            prb.setRuleId(jo1.getString("ruleId"));
            prb.setTitle(jo1.getString("title"));
            // The rule bean is attached only after all its keys parsed; on an earlier failure the
            // promotion keeps its previous rule, and the titles above are already set.
            promotion.setPromotionrule(prb);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //处理订单商品信息
    private void readorderitemjson(JSONObject json) {
        // Builds the filtered item list, the summary beans, the counts and up to four thumbnails
        // from orderDO.orderItems.
        TextView tv=(TextView)findViewById(R.id.order_detail_totalamount);
        TextView tv_num=(TextView)findViewById(R.id.order_num);
        int totalamount=0;
        try {
            JSONArray ja=json.getJSONObject("orderDO").getJSONArray("orderItems");
            for(int i=0;i<ja.length();i++){
                JSONObject jo=ja.getJSONObject(i);
                OrderDetailBean od=new OrderDetailBean();
                od.setId(jo.getString("id"));
                // Optional keys become empty strings, and money fields pass through
                // SomeUtils.numberformat when present.
                od.setIid(jo.has("iid")?jo.getString("iid"):"");
                od.setItemActualRecipt(jo.has("itemActualRecipt")?SomeUtils.numberformat(jo.getString("itemActualRecipt")):"");
                od.setItemBen(jo.has("itemBen")?SomeUtils.numberformat(jo.getString("itemBen")):"");
                od.setItemDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
                od.setItemId(jo.has("itemId")?jo.getString("itemId"):"");
                od.setItemName(jo.getString("itemName"));
                od.setItemPreference(jo.has("itemPreference")?SomeUtils.numberformat(jo.getString("itemPreference")):"");
                od.setItemPrice(jo.has("itemPrice")?SomeUtils.numberformat(jo.getString("itemPrice")):"");
                od.setItemQuantity(jo.getString("itemQuantity"));
                od.setItemReceipt(jo.has("itemReceipt")?SomeUtils.numberformat(jo.getString("itemReceipt")):"");
                od.setItemSid(jo.getString("itemSid"));
                od.setItemStatus(jo.getString("itemStatus"));
                od.setOrderId(jo.getString("orderId"));
                od.setItemPicUrl(jo.has("itemPicUrl")?jo.getString("itemPicUrl"):"");
                od.setDeliveryNum(jo.has("deliveryNum")?jo.getString("deliveryNum"):"");
                // Every item starts each load with a modify quantity of 0 and swap state 初始, and
                // the edit, swap and split screens receive these beans.
                od.setModifyQuantity(String.valueOf(0));//修改后的数量
                od.setSwapstate("初始");//标记是否进行了互换
                // Example: with order status "4" and items in status 0, 1 and 2, the first two are
                // kept; with order status "3" only the status-0 item is kept.
                if (od.getItemStatus().equals("0")||(order.getOrderStatus().equals("4")&&od.getItemStatus().equals("1"))){//状态为0的商品显示；订单状态为4时状态为1的商品也显示
                    orderDetaillist.add(od);
                }

            }
            // Summary beans are built only from the filtered items, so OrderItemsActivity shows
            // the same set that the counts below describe.
            for (int i=0;i<orderDetaillist.size();i++){
                OrderDetailBean ob=orderDetaillist.get(i);
                ItemBean ib=new ItemBean();
                ib.setImg(SomeUtils.getUrl(R.string.json_img_url)+ob.getItemPicUrl());
                ib.setItemNum(ob.getItemQuantity());
                ib.setTitle(ob.getItemName());
                ib.setPrice(ob.getItemActualRecipt());
                ib.setItemstatus(ob.getItemStatus());
                iblist.add(ib);
                // Quantities are summed as integers: items of 2 and 3 pieces give 共5件. A quantity
                // that is not an integer throws NumberFormatException, which the JSONException
                // catch does not handle.
                totalamount+=Integer.parseInt(ob.getItemQuantity());
            }
            tv_num.setText("共有"+orderDetaillist.size()+"款商品");
            tv.setText("共"+totalamount+"件");
            // Caps the thumbnails at four, the number of views in ivlist.
            int itemsize;
            if (orderDetaillist.size()>4){
                itemsize=4;
            }else{
                itemsize=orderDetaillist.size();
            }

            for (int i=0;i<itemsize;i++){
                SomeUtils.setImageLoader(ivlist.get(i), SomeUtils.getUrl(R.string.json_img_url) + orderDetaillist.get(i).getItemPicUrl());
            }
            // Hides slots from the last down to itemsize. For example, 2 items hide indices 3 and
            // 2, 0 items hide all four, and 4 or more hide none; initstate makes them visible
            // again before the next load.
            for (int i=ivlist.size()-1;i>itemsize-1;i--){
                ivlist.get(i).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //处理订单地址信息
    private void readaddressjson(JSONObject json) {
        // Copies a top-level address object into the address bean and the three contact views;
        // every key is required.
        TextView tv_username=(TextView)findViewById(R.id.order_username);
        TextView tv_mobile=(TextView)findViewById(R.id.order_mobile);
        TextView tv_address=(TextView)findViewById(R.id.order_address);
        try {
            JSONObject jo=json.getJSONObject("address");
            address.setAddress(jo.getString("address"));
            address.setCityId(jo.getString("city"));
            address.setDistrictId(jo.getString("district"));
            address.setMobile(jo.getString("mobile"));
            address.setProvinceId(jo.getString("province"));
            address.setName(jo.getString("userName"));
            tv_username.setText(jo.getString("userName"));
            tv_mobile.setText(jo.getString("mobile"));
            tv_address.setText(jo.getString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //处理订单详细信息
    public void  readorderjson(JSONObject json) {
        // Fills the order bean and the header, price, related-order and action views from orderDO
        // and orderDO.order.
        List<String> list=new ArrayList<>();
        TextView tv_ordersid=(TextView)findViewById(R.id.order_detail_ordersid);
        TextView tv_statusname=(TextView)findViewById(R.id.order_detail_statusname);
        TextView tv_typename=(TextView)findViewById(R.id.order_detail_typename);
        TextView tv_actualreceipt=(TextView)findViewById(R.id.order_detail_actualreceipt);
        TextView tv_receipt=(TextView)findViewById(R.id.order_recepit);
        TextView tv_fare=(TextView)findViewById(R.id.order_fare);
        TextView tv_discount=(TextView)findViewById(R.id.order_discount);
        TextView tv_preference=(TextView)findViewById(R.id.order_preference);
        TextView tv_totalprice=(TextView)findViewById(R.id.order_detail_totalprice);
        TextView tv_reject=(TextView)findViewById(R.id.order_reject_resoures);
        TextView tv_split=(TextView)findViewById(R.id.order_split_resoures);
        TextView tv_swap=(TextView)findViewById(R.id.order_swap_resoures);
        TextView tv_remark=(TextView)findViewById(R.id.remark);
        TextView tv_username=(TextView)findViewById(R.id.order_username);
        TextView tv_mobile=(TextView)findViewById(R.id.order_mobile);
        TextView tv_address=(TextView)findViewById(R.id.order_address);
        TextView tv_shop_osid=(TextView)findViewById(R.id.shop_osid);
        TextView tv_subdealer_name=(TextView)findViewById(R.id.subdealer_name);

        try {
            // statusName and orderTypeName come from orderDO itself, while the remaining fields
            // come from the nested order object.
            order.setStatusName(json.getJSONObject("orderDO").getString("statusName"));
            order.setOrderTypeName(json.getJSONObject("orderDO").getString("orderTypeName"));
            JSONObject jo=json.getJSONObject("orderDO").getJSONObject("order");

            JSONObject jo1=json.getJSONObject("orderDO");
            // actions is required. The strings are copied into a new list, so the order bean holds
            // this response's actions only after setActions below.
            JSONArray ja=jo.getJSONArray("actions");
            for (int i=0;i<ja.length();i++){
                list.add(ja.getString(i));
            }
            order.setActions(list);
            // Optional ids become empty strings, optional amounts are formatted when present, and
            // createDateStr keeps its old value when absent.
            order.setAddressId(jo.has("addressId")?jo.getString("addressId"):"");
            if (jo.has("createDateStr")) {
                order.setCreateDateStr(jo.getString("createDateStr"));
            }
            order.setId(jo.getString("id"));
            order.setOrderActualReceipt(jo.has("orderActualReceipt")?SomeUtils.numberformat(jo.getString("orderActualReceipt")):"");
            order.setOrderDiscount(jo.has("orderDiscount")?SomeUtils.numberformat(jo.getString("orderDiscount")):"");
            order.setOrderPreference(jo.has("orderPreference")?SomeUtils.numberformat(jo.getString("orderPreference")):"");
            order.setOrderReceipt(jo.has("orderReceipt")?SomeUtils.numberformat(jo.getString("orderReceipt")):"");
            order.setOrderStatus(jo.getString("orderStatus"));
            order.setOrderType(jo.getString("orderType"));
            order.setSid(jo.getString("sid"));
            order.setUserId(jo.getString("userId"));
            order.setUserSid(jo.getString("userSid"));
            // The contact name and address shown on this screen come from linkman and shipAddr,
            // both required.
            address.setName(jo.getString("linkman"));
            address.setAddress(jo.getString("shipAddr"));
            // These ids are what onClick loads when the matching related-order row is tapped.
            if (jo.has("orderReferId")){
                order.setOrderReferId(jo.getString("orderReferId"));
            }
            if (jo.has("splitId")){
                order.setSplitId(jo.getString("splitId"));
            }
            if (jo.has("swapId")){
                order.setSwapId(jo.getString("swapId"));
            }

            tv_username.setText(address.getName());
            tv_address.setText(address.getAddress());
            // Each related-order row shows the linked order's sid and also reveals the a2 block
            // that holds the rows.
            if (jo1.has("splitSid")){
                findViewById(R.id.a2).setVisibility(View.VISIBLE);
                tv_split.setText(jo1.getString("splitSid"));
                findViewById(R.id.order_split_layout).setVisibility(View.VISIBLE);
            }
            if (jo1.has("swapSid")){
                findViewById(R.id.a2).setVisibility(View.VISIBLE);
                tv_swap.setText(jo1.getString("swapSid"));
                findViewById(R.id.order_swap_layout).setVisibility(View.VISIBLE);
            }
            if (jo.has("orderReferId")){
                findViewById(R.id.a2).setVisibility(View.VISIBLE);
                tv_reject.setText(jo.getString("orderReferSid"));
                findViewById(R.id.order_reject_layout).setVisibility(View.VISIBLE);
            }
            // Separators between the three related rows: all three present shows line4 and line5;
            // refer with split, or split with swap, shows line5 only; refer with swap shows line4
            // only.
            if (jo.has("orderReferId")&&jo1.has("swapSid")&&jo1.has("splitSid")){
                findViewById(R.id.line5).setVisibility(View.VISIBLE);
                findViewById(R.id.line4).setVisibility(View.VISIBLE);
            }else if (jo.has("orderReferId")&&jo1.has("splitSid")||(jo1.has("splitSid")&&jo1.has("swapSid"))){
                findViewById(R.id.line5).setVisibility(View.VISIBLE);
            }else if (jo.has("orderReferId")&&jo1.has("swapSid"))
                findViewById(R.id.line4).setVisibility(View.VISIBLE);
            
            // These three views are hidden on every parse that reaches this point.
            findViewById(R.id.is_shop).setVisibility(View.GONE);
            findViewById(R.id.line3).setVisibility(View.GONE);
            findViewById(R.id.a1).setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The texts below are set even when parsing failed, using whatever the reused order bean
        // currently holds.
        tv_remark.setText(order.getOrderRemark());
        tv_ordersid.setText(order.getSid());
        // The status name is wrapped in braces, for example {待发货} when the server sends 待发货.
        tv_statusname.setText("{"+order.getStatusName()+"}");
        tv_typename.setText(order.getOrderTypeName());
        tv_actualreceipt.setText("￥"+order.getOrderActualReceipt());
        tv_receipt.setText("￥"+order.getOrderReceipt());
        // Freight is always shown as zero, and the total below repeats the actual receipt.
        tv_fare.setText("￥0.00");
        tv_discount.setText("￥"+order.getOrderDiscount());
        tv_preference.setText("￥"+order.getOrderPreference());
        tv_totalprice.setText("￥"+order.getOrderActualReceipt());
        // Each action string reveals one button, and several strings share one: three edit kinds
        // for modify, fj_confirm and split_confirm for submit, swap and swap_pt for swap. Unknown
        // strings are ignored, and initstate has hidden every button beforehand, so only listed
        // actions appear.
        for (int i=0;i<order.getActions().size();i++){
            String str=order.getActions().get(i);
            if (str.equals("sign")){
                iv_signature.setVisibility(View.VISIBLE);
            }else if (str.equals("split")){
                iv_split.setVisibility(View.VISIBLE);
            }else if (str.equals("edit")||str.equals("edit_item_num")||str.equals("edit_item_swap")){
                iv_modify.setVisibility(View.VISIBLE);
            }else if (str.equals("cancel")){
                iv_cancle.setVisibility(View.VISIBLE);
            }else if (str.equals("received_confirm")){
                iv_confirm.setVisibility(View.VISIBLE);
            }else if (str.equals("fj_confirm")||str.equals("split_confirm")){
                iv_submit.setVisibility(View.VISIBLE);
            }else if (str.equals("return")){
                iv_return.setVisibility(View.VISIBLE);
            }else if (str.equals("swap")||str.equals("swap_pt")){
                iv_swap.setVisibility(View.VISIBLE);
            }else if (str.equals("jy_buy")){
                iv_borrowtobuy.setVisibility(View.VISIBLE);
            }else if (str.equals("jy_return")){
                iv_borrowtoreturn.setVisibility(View.VISIBLE);
            }
            else if (str.equals("returned_confirm")){
                iv_confirm_return.setVisibility(View.VISIBLE);
            }else if (str.equals("split_shop")){
                findViewById(R.id.from_shop).setVisibility(View.VISIBLE);
            }
        }
    }

    // 点击签章服务签署
    private void goTESign(final String orderId, EnumTEsignAction action) {
        // Starts signing only when notNeedReLogin returns true; it passes the stored companyName
        // to mTESeal.loginAndSign, and the listener continues the flow with the given action.
        if (UrlRequestManager.Instance.notNeedReLogin(dialogDiy2, this)) {
            String authType = "3,1,4";
            String sealType = "1";
            MyApplication.mTESeal.loginAndSign("", authType, sealType, "",
                    DButil.getValue(this,"companyName"), this, new TSealNetworkListener() {
                        @Override
                        public void onComplete(JSONObject json) {
                            LogContent.printLog("onComplete   " + json.toString());
                            try {
                                int errCode = json.getInt("errCode");
                                String msg = json.getString("msg");
                                // On errCode 0, code and sealId continue the flow: ORDER_TESIGN
                                // posts sign_order, and FJ_SUBMIT runs the pre-accept step and
                                // then fj_confirm. Other action values do nothing. code and sealId
                                // are read only then, so a non-zero errCode shows msg.
                                if (errCode == 0) {
                                    String code = json.getString("code");
                                    String sealId = json.getString("sealId");
                                    switch (action) {
                                        case ORDER_TESIGN:submitOrderTESgin(code, sealId, orderId);
                                            break;
                                        case FJ_SUBMIT: preFjSubmit (code,sealId,orderId);
                                            break;
                                    }
                                } else {
                                    Toast.makeText(OrderDetailSecondActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any exception while reading the result, including a missing code
                                // or sealId, shows the generic failure toast.
                                Toast.makeText(OrderDetailSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(JSONObject json) {
                            Toast.makeText(OrderDetailSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                        }

                        // Cancelling the signing leaves the screen unchanged.
                        @Override
                        public void onCancel(JSONObject jsonObject) {

                        }
                    });
        }
    }

    // 显示使用签章服务的对话框
    private void showTESignDialog(final String orderId, final EnumTEsignAction action) {
        // Wraps goTESign in a confirmation dialog: the first listener does nothing, and the second
        // starts signing with the given action.
        final DialogDiy.MyDialogOnClickListener doNothing = new DialogDiy.MyDialogOnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        };
        final DialogDiy.MyDialogOnClickListener doSign = new DialogDiy.MyDialogOnClickListener() {

            @Override
            public void onClick(View v) {
                goTESign(orderId, action);
            }
        };

        DialogDiy.showTESginDialog(this, doNothing, doSign);
    }

    // 提交订单
    private void submitOrderTESgin(String code, String sealId, String orderId) {
        // Posts code, sealId and orderId to sign_order.json behind a progress dialog the user
        // cannot cancel. Every callback except beforeRequest dismisses the dialog, so it never
        // outlives the request.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交，请稍后……");
        dialog.setCancelable(false);

        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_esign) + "sign_order.json";
        UrlRequestBean urlBean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {

            @Override
            public void beforeRequest() {
            }

            @Override
            public void beforeGOlogin() {
                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                Toast.makeText(OrderDetailSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetData(JSONObject json) {
                dialog.dismiss();
                try {
                    if (json.getString("errcode").equals("0")) {
                        Toast.makeText(OrderDetailSecondActivity.this, "签章成功", Toast.LENGTH_SHORT).show();
                        // Success reloads through onResume; the signature click has set tofresh to
                        // true, so the screen refetches and the sign button disappears once the
                        // server drops that action.
                        OrderDetailSecondActivity.this.onResume();
                    } else {
                        Toast.makeText(OrderDetailSecondActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailSecondActivity.this, "签章失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        requestManager.addRequest(urlBean);
        urlBean.addKeyValuePair("orderId", orderId);
        urlBean.addKeyValuePair("code", code);
        urlBean.addKeyValuePair("sealId", sealId);
        requestManager.begin();
    }

    /**
     * Dispatches all taps. Most branches set tofresh so that returning from the opened screen
     * reloads the order; only the three read-only lists set it false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Behaves like the back key: it pops the previous order id and reloads, or leaves
            // through isapplication when the stack is empty.
            case R.id.top_left_ibtn2:
                if (orderidstack.empty()){
                    isapplication();
                }else {
                    initstate();
                    orderId=orderidstack.pop();
                    loadData();
                }
                tofresh=true;
                break;
            case R.id.delivery_layout:
                // Hands the parsed delivery list to its screen; on return the order reloads.
                SapDeliveryActivity.actionStart(this, orderId, sapdeliverylist);
                tofresh=true;
                break;
            // Signing starts directly here, without the confirmation dialog used for fj_confirm
            // submits.
            case R.id.order_signature:
                //签署订单
                goTESign(orderId, EnumTEsignAction.ORDER_TESIGN);
                tofresh=true;
                break;
            // The first fj_confirm in the actions decides the path and returns: with signing on,
            // the dialog leads to goTESign, preFjSubmit and then doFjSubmit; with signing off,
            // doFjSubmit is called with a null signId.
            case R.id.order_submit:
                //提交订单，任一操作为fj_confirm时走签章提交
                for (int i=0;i<order.getActions().size();i++){
                    if (order.getActions().get(i).equals("fj_confirm")){
                        if (orderSignOpen){
                            showTESignDialog(orderId, EnumTEsignAction.FJ_SUBMIT);
                        }else{
                            doFjSubmit(null,orderId);
                        }
                        tofresh=true;
                        return;

                    }
                }
                // Without fj_confirm, a non-empty action list asks linked_orders.json for the
                // orders to submit together and shows them in ShowDialog; an empty list sends
                // nothing.
                if (!order.getActions().isEmpty()){
                    linkedorder();
                }
                tofresh=true;

                break;
            case R.id.order_split:
                //拆单
               SplitOrderActivity.actionStart(this, address, order, orderDetaillist, true);
                tofresh=true;
                break;
            case R.id.order_modify:
                //修改订单
                ModifyOrderActivity.actionStart(this, orderId, order.getActions(), promotion);
                tofresh=true;
                break;
            // The confirm dialog's first listener does nothing, and the second calls cancleorder.
            case R.id.order_cancle:
                //取消订单
                DialogDiy dd=new DialogDiy();
                dd.showNormalDialog(this, "是否取消订单", "取消", "确定", new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleorder();
                    }
                });
                tofresh=true;
                break;
            case R.id.order_confirm:
                //订单收货
                orderconfirm();
                tofresh=true;
                break;
            case R.id.borrow_to__buy:
                //转购买
                BorrowToBuyActivity.actionStart(this, order, address, orderDetaillist);
                tofresh=true;
                break;
            case R.id.borrow_to__return:
                //转退货
                ReturnOrderActivity.actionStart(this,order,orderDetaillist);
                tofresh=true;
                break;
            case R.id.order_return:
                //退货
                ReturnOrderActivity.actionStart(this,order,orderDetaillist);
                tofresh=true;
                break;
            case R.id.order_confirm_return:
                //确认退货
                ConfirmReturn();
                tofresh=true;
                break;
            case R.id.order_swap:
                //互换
                for (final String str : order.getActions()){

                    // Each swap or swap_pt entry starts SwapOrderActivity with mode "2" or "20";
                    // if both are listed, both starts run in list order.
                    if (str.equals("swap")){
                        SwapOrderActivity.actionStart(this,order,orderDetaillist,"2");
                    }else if (str.equals("swap_pt")){
                        SwapOrderActivity.actionStart(this,order,orderDetaillist,"20");
                    }
                }
                tofresh=true;
                break;
            case R.id.from_shop:
                //转实销
                FromShopActivity.actionStart(this,order,address,orderDetaillist);
                tofresh=true;
                break;
            // Read-only list; tofresh false keeps the current data when the user comes back.
            case R.id.buyandreturn_layout:
                BuyAndReturnActivity.actionStart(this,buylist,returnlist);
                tofresh=false;
                break;
            case R.id.confirm_layout:
                SapItemActivity.actionStart(this,sapitemlist);
                tofresh=false;
                break;
            // The current id is pushed first so back can return to it. The referred order is then
            // loaded in place, and the same pattern serves the swap and split rows below.
            case R.id.order_reject_resoures:
                //退货单
                orderidstack.push(orderId);
                // State is reset before the new id is loaded so the linked order does not inherit
                // this order's lists or buttons.
                initstate();
                orderId=order.getOrderReferId();
                loadData();
                tofresh=true;
                break;
            case R.id.order_swap_resoures:
                //互换单
                orderidstack.push(orderId);
                initstate();
                orderId=order.getSwapId();
                loadData();
                tofresh=true;
                break;
            case R.id.order_split_resoures:
                //母订单
                orderidstack.push(orderId);
                initstate();
                orderId=order.getSplitId();
                loadData();
                tofresh=true;
                break;
            // The item list is passed through a static field and only its size travels in the
            // intent, as a string; for example, 3 beans send "3".
            case R.id.product:
                Intent intent=new Intent(this,OrderItemsActivity.class);
                intent.putExtra("totalNumber",String.valueOf(iblist.size()));
                // iblist itself is assigned, so the next initstate clears the same list the item
                // screen holds.
                OrderItemsActivity.Beans=iblist;
                startActivity(intent);
                tofresh=false;
                break;
            default:
                break;
        }

    }

    //退货确认
    private void ConfirmReturn() {
    // Posts orderId to returned.json with the loadData spinner and error handling; the error
    // layout's retry reloads the order rather than repeating this request.
    final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
    final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
    errMsg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    });
    UrlRequestManager requestManager= UrlRequestManager.Instance;
    String url= SomeUtils.getUrl(R.string.json_actions)+"returned.json";
    UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

        @Override
        public void onGetData(JSONObject s) {
            tishiBar.setVisibility(View.GONE);
            canclick(true);
            try {
            // Only errcode "0" produces a response on screen; its dialog reloads through onResume,
            // for which the click set tofresh to true.
            if(s.getString("errcode").equals("0")){
                dd.showNormalDialog(OrderDetailSecondActivity.this, "确认退货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onResume();
                    }
                });
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
    urlbean.addKeyValuePair("orderId",orderId);
    requestManager.addRequest(urlbean);
    requestManager.begin();
}

    //订单收货
    private void orderconfirm() {
        // Posts orderId and saleType to received.json; success shows 收货成功 and reloads when the
        // dialog is dismissed.
        final ProgressBar tishiBar = (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg = (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager = UrlRequestManager.Instance;
        String url = SomeUtils.getUrl(R.string.json_actions1) + "received.json";
        UrlRequestBean urlbean = new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if (s.getString("errcode").equals("0")) {
                        dd.showNormalDialog(OrderDetailSecondActivity.this, "收货成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("orderId", orderId);
        // type is sent as text, for example 1 becomes "1".
        urlbean.addKeyValuePair("saleType",String.valueOf(type));
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    //提交订单
    private void submit() {
        // Posts orderId to split_confirm.json. It is reached only from the left button of
        // ShowDialog, and success reloads after the dialog.
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url= SomeUtils.getUrl(R.string.json_actions)+"split_confirm.json";
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if(s.getString("errcode").equals("0")){
                        dd.showNormalDialog(OrderDetailSecondActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("orderId",orderId);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }


    //电子签章-防附提交订单
    private void preFjSubmit (String code,String sealId,final  String orderId){
        // First step of a signed fj_confirm submit: it posts code, sealId and orderId to
        // sign_order_pre_fj_accept.json and passes the returned signId to doFjSubmit.
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url= SomeUtils.getUrl(R.string.json_esign)+"sign_order_pre_fj_accept.json";
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if(s.getString("errcode").equals("0")){
                        // signId is required on success; without it the request throws, and the
                        // JSONException catch leaves the spinner hidden and no dialog shown.
                        String signId= s.getString("signId");
                        doFjSubmit(signId,orderId);
                    }else{
                        dd.showNormalDialog(OrderDetailSecondActivity.this, s.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("code",code);
        urlbean.addKeyValuePair("sealId",sealId);
        urlbean.addKeyValuePair("orderId",orderId);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    //电子签章-提交防附加订单
    private void doFjSubmit (String signId,final String orderId){
        // Posts signId and orderId to fj_confirm.json. signId is null when signing is off, and
        // both outcomes show a dialog that reloads on dismissal.
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url= SomeUtils.getUrl(R.string.json_actions)+"fj_confirm.json";
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if(s.getString("errcode").equals("0")){
                        dd.showNormalDialog(OrderDetailSecondActivity.this, "提交成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }else{
                        dd.showNormalDialog(OrderDetailSecondActivity.this, s.getString("errmsg"), null, null, null, new DialogDiy.MyDialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The pair is added even when signId is null, on the unsigned path.
        urlbean.addKeyValuePair("signId",signId);
        urlbean.addKeyValuePair("orderId",orderId);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    //联动单
    private void linkedorder() {
        // Fetches the orders that will be submitted together and shows them for confirmation
        // before submit runs.
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url= SomeUtils.getUrl(R.string.json_orders)+"linked_orders.json";
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                // Order-level values are stored in OrderDetailBean fields: the sid goes in itemSid
                // and the actual receipt in itemActualRecipt, which is what ShowDialog reads.
                List<OrderDetailBean> odlist=new ArrayList<>();
                try {
                    JSONArray ja=s.getJSONArray("orders");
                    for (int i=0;i<ja.length();i++){
                        JSONObject jo=(JSONObject) ja.get(i);
                        OrderDetailBean od=new OrderDetailBean();
                        od.setId(jo.getString("id"));
                        // Only the actual receipt is formatted, since ShowDialog both displays it
                        // and parses it as a number.
                        od.setItemActualRecipt(SomeUtils.numberformat(jo.getString("orderActualReceipt")));
                        od.setItemBen(jo.getString("orderBend"));
                        od.setItemDiscount(jo.getString("orderDiscount"));
                        od.setItemPreference(jo.getString("orderPreference"));
                        od.setItemReceipt(jo.getString("orderReceipt"));
                        od.setItemStatus(jo.getString("orderStatus"));
                        od.setItemSid(jo.getString("sid"));
                        odlist.add(od);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing threw, with whatever entries were added, so the dialog
                // can list fewer orders or none.
                ShowDialog(odlist);
            }
        });
        urlbean.addKeyValuePair("id",orderId);
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    //提示联动单dialog
    private void ShowDialog(List<OrderDetailBean> odlist) {
        // Shows the linked orders with their total; the left button submits all of them through
        // submit and the right one only closes.
        AlertDialog build=new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the dialog window exists and its default content
        // can be replaced with dialog_submit.
        build.show();
        Double all= 0.0;
        build.setCancelable(false);
        Window window=build.getWindow();
        window.setContentView(R.layout.dialog_submit);
        TextView tv_totalprice=(TextView)window.findViewById(R.id.totalprice);
        TextView tv_dialogleft=(TextView)window.findViewById(R.id.dialog_left);
        TextView tv_dialogright=(TextView)window.findViewById(R.id.dialog_right);
        ListView list=(ListView)window.findViewById(R.id.list);
        MyBaseAdapter<OrderDetailBean> baseAdapter=new MyBaseAdapter<OrderDetailBean>(this,odlist,R.layout.submit_splitlist_item) {
            @Override
            protected void convert(ViewHoder hoder, OrderDetailBean bean) {
                hoder.setText(R.id.sid,bean.getItemSid()).setText(R.id.price,bean.getItemActualRecipt());
            }
        };
        list.setAdapter(baseAdapter);
        // Sums the formatted actual receipts as doubles; for example 100.50 and 200.00 give 300.5
        // before numberformat. A value that does not parse as a double throws
        // NumberFormatException here.
        for (int i=0;i<odlist.size();i++){
            all+=Double.parseDouble(odlist.get(i).getItemActualRecipt());
        }

        tv_totalprice.setText(SomeUtils.numberformat(String.valueOf(all)));
        // Left button: send split_confirm, then close the dialog.
        tv_dialogleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                build.dismiss();
            }
        });
        tv_dialogright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
    }

    //取消订单
    private void cancleorder() {
        // Posts orderId and saleType to cancel.json; success shows 取消成功 and reloads after the
        // dialog.
        final ProgressBar tishiBar= (ProgressBar) findViewById(R.id.loding_progress);
        final LinearLayout errMsg= (LinearLayout) findViewById(R.id.err_img_layout);
        errMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        UrlRequestManager requestManager= UrlRequestManager.Instance;
        String url= SomeUtils.getUrl(R.string.json_actions1)+"cancel.json";
        UrlRequestBean urlbean=new UrlRequestBean(this, url, new UrlRequestBean.Options() {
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

            @Override
            public void onGetData(JSONObject s) {
                tishiBar.setVisibility(View.GONE);
                canclick(true);
                try {
                    if(s.getString("errcode").equals("0")){
                        dd.showNormalDialog(OrderDetailSecondActivity.this, "取消成功", null, null, null, new DialogDiy.MyDialogOnClickListener() {
                                     @Override
                            public void onClick(View v) {
                                    onResume();

                                    }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        urlbean.addKeyValuePair("orderId",orderId);
        urlbean.addKeyValuePair("saleType",String.valueOf(type));
        requestManager.addRequest(urlbean);
        requestManager.begin();
    }

    /**
     * Resets per-load state: it clears the six lists the parsers append to, makes the four
     * thumbnails visible again and hides every action button and conditional row. It must run
     * before each loadData, including when switching to a linked order; the order bean itself is
     * not reset here.
     */
    private void initstate(){
        iblist.clear();
        buylist.clear();
        orderDetaillist.clear();
        returnlist.clear();
        sapitemlist.clear();
        sapdeliverylist.clear();
        for (int i=0;i<ivlist.size();i++){
            ivlist.get(i).setVisibility(View.VISIBLE);
        }
        iv_signature.setVisibility(View.GONE);
        iv_split.setVisibility(View.GONE);
        iv_modify.setVisibility(View.GONE);
        iv_cancle.setVisibility(View.GONE);
        iv_confirm.setVisibility(View.GONE);
        iv_submit.setVisibility(View.GONE);
        iv_borrowtobuy.setVisibility(View.GONE);
        iv_borrowtoreturn.setVisibility(View.GONE);
        iv_return.setVisibility(View.GONE);
        iv_confirm_return.setVisibility(View.GONE);
        iv_swap.setVisibility(View.GONE);
        iv_shop.setVisibility(View.GONE);
        findViewById(R.id.a1).setVisibility(View.GONE);
        findViewById(R.id.a2).setVisibility(View.GONE);
        findViewById(R.id.buyandreturn_layout).setVisibility(View.GONE);
        findViewById(R.id.confirm_layout).setVisibility(View.GONE);
        findViewById(R.id.delivery_layout).setVisibility(View.GONE);
        findViewById(R.id.order_split_layout).setVisibility(View.GONE);
        findViewById(R.id.order_reject_layout).setVisibility(View.GONE);
        findViewById(R.id.order_swap_layout).setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
        findViewById(R.id.line2).setVisibility(View.GONE);
        findViewById(R.id.line4).setVisibility(View.GONE);
        findViewById(R.id.line5).setVisibility(View.GONE);
        // The product arrow is the one view this reset shows rather than hides.
        findViewById(R.id.product_arrow).setVisibility(View.VISIBLE);


    }


    /**
     * Starts true so the first onResume loads; the action branches set it true and the read-only
     * list branches set it false.
     */
    private boolean tofresh=true;
    /**
     * History of order ids left by tapping linked-order rows; the back key and the top-left button
     * pop from it in reverse order.
     */
    private Stack<String>orderidstack=new Stack<>();
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is consumed (returns true), so the default handling never runs. This method pops
        // the stack or, when it is empty, leaves through isapplication().
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (orderidstack.empty()){
                isapplication();
            }else {
                // Same reset and reload as a linked-order tap, run in reverse: the popped id
                // replaces the current one.
                initstate();
                orderId=orderidstack.pop();
                loadData();
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Action buttons assigned in intView; initstate hides them all and readorderjson shows those
     * named in the order's actions.
     */
    private ImageView iv_signature;
    private ImageView iv_split;
    private ImageView iv_modify;
    private ImageView iv_cancle;
    private ImageView iv_confirm;
    private ImageView iv_submit;
    private ImageView iv_borrowtobuy;
    private ImageView iv_borrowtoreturn;
    private ImageView iv_return;
    private ImageView iv_confirm_return;
    private ImageView iv_swap;
    private ImageView iv_shop;
    /**
     * Toggles the enabled state of the listed action buttons and rows together; the request
     * methods disable them before sending and enable them when a response arrives.
     */
    public void canclick(boolean iscan){
        findViewById(R.id.order_confirm_return).setEnabled(iscan);
        findViewById(R.id.order_return).setEnabled(iscan);
        findViewById(R.id.order_confirm).setEnabled(iscan);
        findViewById(R.id.order_cancle).setEnabled(iscan);
        findViewById(R.id.order_modify).setEnabled(iscan);
        findViewById(R.id.order_split).setEnabled(iscan);
        findViewById(R.id.promotion_detail).setEnabled(iscan);
        findViewById(R.id.buyandreturn_layout).setEnabled(iscan);
        findViewById(R.id.confirm_layout).setEnabled(iscan);
        findViewById(R.id.delivery_layout).setEnabled(iscan);
        findViewById(R.id.product).setEnabled(iscan);
        findViewById(R.id.order_submit).setEnabled(iscan);
        findViewById(R.id.order_swap).setEnabled(iscan);
        findViewById(R.id.borrow_to__buy).setEnabled(iscan);
        findViewById(R.id.borrow_to__return).setEnabled(iscan);
        findViewById(R.id.order_reject_resoures).setEnabled(iscan);
        findViewById(R.id.order_swap_resoures).setEnabled(iscan);
        findViewById(R.id.order_split_resoures).setEnabled(iscan);
        findViewById(R.id.top_left_ibtn2).setEnabled(iscan);

    }

    /**
     * Leaves the screen: if MyApplication.isopen() returns true it only finishes, otherwise it
     * starts ExitActivity first and then finishes.
     */
    private void isapplication(){
        boolean isopen=MyApplication.isopen();
        if (isopen){
            finish();
        }else {
            Intent intent=new Intent(this,ExitActivity.class);
            startActivity(intent);
            finish();
        }

    }

}
