/*
 * Stand-in: the part of the app's backend for the orders of both grades: lists, details, linked orders,
 * logistics, the plain order actions and e-signing an order. It keeps every order; the parts that make
 * orders (checkout, the flash sale, splits, returns, swaps) make them through create().
 *
 * The order model, for the parts that change orders (their methods below stay as they are):
 *  - an order is one JSONObject holding the fields the app reads as "order" (id, sid, orderStatus,
 *    statusName, actions, amounts, linkman, shipAddr, ...) plus the model's own keys (INTERNAL): userName,
 *    items (the lines given to create), orderItems (the app's item rows), sapItems, sapDeliveries, saleType
 *    ("1" = a grade-2 dealer's other-brand order), relation (split/return/swap/buy) of an order linked to
 *    the one named by orderReferId, shopOwner/subSid (an order from a superior's shop);
 *  - find(id), status(order, code) (sets statusName and the actions the status allows, see actionsFor),
 *    recompute(order) (amounts from the live item rows), link(parent, child, relation), detail(order)
 *    (the reply of detail.json / fj_confirm.json), takeSign(signId, orderId) (a signId that a json_esign
 *    sign_order_pre_* route handed out for that order, used once).
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderBackend extends AppPart {

    /** Status code -> name, as the app's order screens name them. */
    static final Map<Integer, String> STATUS = new LinkedHashMap<>();
    /** The model's own keys, left out of what the app is sent as "order". */
    static final List<String> INTERNAL = Arrays.asList("userName", "items", "orderItems", "sapItems", "sapDeliveries",
            "saleType", "relation", "shopOwner", "subSid", "totalNum", "address", "remark", "totalAmount", "cartItemType",
            "promotionId", "couponUserId");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        String[] names = {"-2:已合并", "-1:待签章", "0:待提交", "1:待审核", "2:待付款", "3:待发货", "4:已撤单", "5:部分发货",
                "6:已发货", "7:已确认收货", "8:退货中", "9:已退货", "10:已确认退货", "20:超限额", "200:处理收款中"};
        for (String s : names) {
            STATUS.put(Integer.valueOf(s.substring(0, s.indexOf(':'))), s.substring(s.indexOf(':') + 1));
        }
    }

    /** Every order, as the order screens read it; each names its account by "userName". */
    final List<JSONObject> orders = new ArrayList<>();
    private int lastId;
    private int lastItemId;
    private int lastDeliveryId;
    /** signId -> orderId, handed out by the sign_order_pre_* routes. */
    private final Map<String, String> signs = new HashMap<>();
    private int lastSignId;

    OrderBackend(AppBackend app) {
        super(app);
        try {
            JSONObject all = seed.optJSONObject("orders");
            for (String user : new String[]{"dealer1", "dealer5"}) {
                JSONArray list = all != null ? all.optJSONArray(user) : null;
                List<JSONObject> made = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    made.add(seedOrder(app.accounts.get(user), list.getJSONObject(i)));
                }
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (list.getJSONObject(i).has("refer")) {
                        link(made.get(list.getJSONObject(i).getInt("refer")), made.get(i), list.getJSONObject(i).getString("relation"));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad \"orders\" seed: " + e.getMessage(), e);
        }
    }

    /**
     * A seeded order: {lines [{product id, number}], status, date, received (its deliveries received), and
     * fields; refer (the index of another seed of the same dealer) with relation: linked to it}.
     */
    private JSONObject seedOrder(JSONObject account, JSONObject s) throws Exception {
        JSONArray lines = new JSONArray();
        JSONArray given = s.getJSONArray("lines");
        for (int i = 0; i < given.length(); i++) {
            lines.put(new JSONObject().put("product", app.product(given.getJSONObject(i).getInt("product")))
                    .put("number", given.getJSONObject(i).getInt("number")));
        }
        JSONObject fields = new JSONObject(s.toString()).put("createDateStr", s.getString("date"));
        for (String k : new String[]{"lines", "refer", "relation", "status", "date", "received"}) {
            fields.remove(k);
        }
        JSONObject order = create(account, lines, fields);
        status(order, s.getInt("status"));
        if (s.optBoolean("received")) {
            for (JSONObject d : AppBackend.list(order.getJSONArray("sapDeliveries"))) {
                d.put("received", "true");
            }
        }
        // seeded orders keep the seed's order (newest first)
        orders.remove(order);
        orders.add(order);
        return order;
    }

    /**
     * A new order of the account from lines, each {"product": the product's JSON, "number": n}, and fields
     * (address, remark, saleType, ...) that the order keeps; later lists and details show it.
     * Amounts come from the fields where the caller computed them (orderReceipt, orderPreference, orderDiscount,
     * orderActualReceipt, or totalAmount), else from the lines; the status from fields.orderStatus, else 待签章
     * for a grade-1 dealer and 待审核 for a grade-2 dealer.
     */
    JSONObject create(JSONObject account, JSONArray lines, JSONObject fields) throws Exception {
        JSONObject order = new JSONObject(fields.toString()).put("id", String.valueOf(++lastId))
                .put("userName", account.getString("userName")).put("items", lines);
        defaults(order, "createDateStr", LocalDateTime.now().format(TIME));
        order.put("sid", "SO" + order.getString("createDateStr").substring(0, 10).replace("-", "") + String.format("%05d", lastId))
                .put("userId", account.getString("userSid")).put("userSid", account.getString("userSid"));
        boolean miao = "miao".equals(order.optString("saleType"));
        defaults(order, "orderType", miao ? "MS" : "PT", "orderTypeName", miao ? "秒杀订单" : "普通订单",
                "orderSapType", "ZOR ", "orderIsDiscount", "0", "isShop", "0", "split", "0", "payType", "1",
                "payTypeName", "信用支付", "orderBend", "0.00", "orderRemark", order.optString("remark"));
        JSONObject address = order.optJSONObject("address");
        defaults(order, "linkman", address != null ? address.optString("userName") : account.optString("name"),
                "shipAddr", address != null ? address.optString("address") : account.optString("companyName"));
        if ("2".equals(account.optString("userGrade")) && "1".equals(order.optString("saleType"))) {
            // another brand's goods come from the superior's shop
            order.put("isShop", "1").put("shopOwner", account.optString("superior")).put("subSid", account.getString("userSid"))
                    .put("shopOsid", "OS" + order.getString("sid").substring(2)).put("subDealerName", account.optString("companyName"));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject line : AppBackend.list(lines)) {
            JSONObject p = line.getJSONObject("product");
            BigDecimal price = new BigDecimal(p.getString("price"));
            int n = line.getInt("number");
            rows.put(new JSONObject().put("id", String.valueOf(++lastItemId)).put("itemId", p.get("id").toString())
                    .put("itemName", p.getString("title")).put("itemPrice", AppBackend.money(price)).put("itemQuantity", String.valueOf(n))
                    .put("itemReceipt", AppBackend.money(price.multiply(BigDecimal.valueOf(n))))
                    .put("itemActualRecipt", AppBackend.money(price.multiply(BigDecimal.valueOf(n)))).put("itemBen", "0.00")
                    .put("orderDiscount", "0.00").put("itemPreference", "0.00").put("itemSid", "P" + String.format("%05d", p.getInt("id")))
                    .put("itemStatus", "0").put("orderId", order.getString("id")).put("itemPicUrl", p.optString("picUrl"))
                    .put("deliveryNum", "0"));
        }
        order.put("orderItems", rows).put("sapItems", new JSONArray()).put("sapDeliveries", new JSONArray());
        if (!order.has("orderReceipt")) {
            if (order.has("totalAmount")) {
                BigDecimal t = new BigDecimal(order.getString("totalAmount"));
                order.put("orderReceipt", AppBackend.money(t)).put("orderActualReceipt", AppBackend.money(t));
            } else {
                recompute(order);
            }
        }
        defaults(order, "orderPreference", "0.00", "orderDiscount", "0.00", "orderActualReceipt", order.getString("orderReceipt"));
        int code = order.has("orderStatus") ? order.getInt("orderStatus") : "2".equals(account.optString("userGrade")) ? 1 : -1;
        orders.add(0, order);
        status(order, code);
        return order;
    }

    private static void defaults(JSONObject o, String... keyValues) throws JSONException {
        for (int i = 0; i < keyValues.length; i += 2) {
            if (!o.has(keyValues[i])) {
                o.put(keyValues[i], keyValues[i + 1]);
            }
        }
    }

    /** The order with that id, or null. */
    JSONObject find(String id) {
        return AppBackend.byId(orders, id);
    }

    /** The account's order (its own, or one from its shop) with that id, or null. */
    JSONObject find(JSONObject account, String id) throws JSONException {
        JSONObject o = find(id);
        return o != null && mine(account, o) ? o : null;
    }

    private static boolean mine(JSONObject a, JSONObject o) throws JSONException {
        return a.getString("userName").equals(o.optString("userName")) || a.getString("userName").equals(o.optString("shopOwner"));
    }

    /**
     * The actions a status allows: 待签章 sign, edit, edit_item_swap (a promotion's order) or edit_item_num,
     * cancel; 待提交 fj_confirm (split_confirm for an order
     * split into others), cancel; 待审核/待付款 cancel; 待发货 split (split_shop for a shop order), cancel;
     * 部分发货/已发货 received_confirm; 已确认收货 return, swap (a borrowed order, orderType JY: jy_buy,
     * jy_return); 已退货 returned_confirm; the rest none.
     */
    static JSONArray actionsFor(JSONObject order) {
        String[] a;
        switch (order.optInt("orderStatus", -9)) {
            case -1:
                // a promotion's lines may only be swapped within it; other lines change in number or are cancelled
                a = new String[]{"sign", "edit", order.has("promotionId") ? "edit_item_swap" : "edit_item_num", "cancel"};
                break;
            case 0:
                a = new String[]{order.has("splitId") ? "split_confirm" : "fj_confirm", "cancel"};
                break;
            case 1:
            case 2:
                a = new String[]{"cancel"};
                break;
            case 3:
                a = new String[]{"1".equals(order.optString("isShop")) ? "split_shop" : "split", "cancel"};
                break;
            case 5:
            case 6:
                a = new String[]{"received_confirm"};
                break;
            case 7:
                a = "JY".equals(order.optString("orderType")) ? new String[]{"jy_buy", "jy_return"} : new String[]{"return", "swap"};
                break;
            case 9:
                a = new String[]{"returned_confirm"};
                break;
            default:
                a = new String[0];
        }
        return new JSONArray(Arrays.asList(a));
    }

    /**
     * Moves the order to a status: its name and actions follow; from 待发货 on it has ERP lines, from
     * 部分发货/已发货 a delivery of its lines (not yet received).
     */
    void status(JSONObject order, int code) throws JSONException {
        order.put("orderStatus", String.valueOf(code)).put("statusName", STATUS.get(code));
        order.put("actions", actionsFor(order));
        boolean approved = code == 3 || code == 5 || code == 6 || code == 7;
        if (approved && order.getJSONArray("sapItems").length() == 0) {
            order.put("orderSapId", "45" + String.format("%08d", order.getInt("id")));
            for (JSONObject item : live(order)) {
                order.getJSONArray("sapItems").put(new JSONObject().put("productName", item.getString("itemName"))
                        .put("num", item.getString("itemQuantity")).put("amount", item.getString("itemActualRecipt"))
                        .put("itemPreference", item.getString("itemPreference")).put("creditStatus", "通过")
                        .put("deliveryStatus", "未发货").put("denyReason", "").put("orderSapType", order.getString("orderSapType")));
            }
        }
        if ((code == 5 || code == 6 || code == 7) && order.getJSONArray("sapDeliveries").length() == 0) {
            LocalDate day = LocalDate.parse(order.getString("createDateStr").substring(0, 10));
            for (JSONObject item : live(order)) {
                order.getJSONArray("sapDeliveries").put(new JSONObject().put("deliveryId", "80" + String.format("%08d", ++lastDeliveryId))
                        .put("orderSid", order.getString("sid")).put("productName", item.getString("itemName"))
                        .put("num", item.getString("itemQuantity")).put("orderSapType", order.getString("orderSapType"))
                        .put("logisticName", "示例物流").put("logisticOrderId", "WL" + String.format("%010d", lastDeliveryId))
                        .put("flight", "").put("phone", "0571-88880000").put("checkDateStr", day.plusDays(1).toString())
                        .put("arrivalDateStr", day.plusDays(3).toString()).put("checkStatusName", "是").put("received", "false"));
                item.put("deliveryNum", item.getString("itemQuantity"));
                if (code == 5) {
                    break;
                }
            }
            for (JSONObject s : AppBackend.list(order.getJSONArray("sapItems"))) {
                s.put("deliveryStatus", code == 5 ? "部分发货" : "已发货");
            }
        }
    }

    /** The item rows still in the order (itemStatus "0"). */
    static List<JSONObject> live(JSONObject order) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : AppBackend.list(order.getJSONArray("orderItems"))) {
            if ("0".equals(item.optString("itemStatus"))) {
                rows.add(item);
            }
        }
        return rows;
    }

    /** orderReceipt from the live item rows; orderActualReceipt = receipt - preference - discount (not below 0). */
    void recompute(JSONObject order) throws JSONException {
        BigDecimal receipt = BigDecimal.ZERO;
        for (JSONObject item : live(order)) {
            BigDecimal line = new BigDecimal(item.getString("itemPrice")).multiply(new BigDecimal(item.getString("itemQuantity")));
            item.put("itemReceipt", AppBackend.money(line)).put("itemActualRecipt", AppBackend.money(line));
            receipt = receipt.add(line);
        }
        BigDecimal off = new BigDecimal(order.optString("orderPreference", "0")).add(new BigDecimal(order.optString("orderDiscount", "0")));
        order.put("orderReceipt", AppBackend.money(receipt)).put("orderActualReceipt", AppBackend.money(receipt.subtract(off).max(BigDecimal.ZERO)));
    }

    /**
     * Links a new order to the one it came from: relation "split", "swap" (the parent shows it under
     * splitSid / swapSid and follows it by splitId / swapId), "return" or "buy" (the parent lists it under
     * returnOrders / buyOrders); the child names its parent by orderReferId.
     */
    void link(JSONObject parent, JSONObject child, String relation) throws JSONException {
        child.put("relation", relation).put("orderReferId", parent.getString("id")).put("orderReferSid", parent.getString("sid"));
        if ("split".equals(relation) || "swap".equals(relation)) {
            parent.put(relation + "Id", child.getString("id"));
        }
        if ("return".equals(relation)) {
            child.put("orderType", "TH").put("orderTypeName", "退货订单").put("orderSapType", "ZRE ");
        }
        parent.put("actions", actionsFor(parent));
    }

    /** The children of the order with that relation. */
    List<JSONObject> linked(JSONObject parent, String relation) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            if (parent.getString("id").equals(o.optString("orderReferId")) && relation.equals(o.optString("relation"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** The order as the app reads "order": the model's own keys left out. */
    static JSONObject view(JSONObject order) throws JSONException {
        JSONObject v = new JSONObject(order.toString());
        for (String k : INTERNAL) {
            v.remove(k);
        }
        return v;
    }

    /** The reply of detail.json and fj_confirm.json: orderDO, sapItems, sapDeliveries, orderSignOpen. */
    JSONObject detail(JSONObject order) throws JSONException {
        JSONObject orderDO = new JSONObject().put("order", view(order)).put("orderItems", order.getJSONArray("orderItems"))
                .put("statusName", order.getString("statusName")).put("orderTypeName", order.getString("orderTypeName"));
        for (String rel : new String[]{"split", "swap"}) {
            JSONObject child = find(order.optString(rel + "Id"));
            if (child != null) {
                orderDO.put(rel + "Sid", child.getString("sid"));
            }
        }
        for (String rel : new String[]{"buy", "return"}) {
            List<JSONObject> children = linked(order, rel);
            if (!children.isEmpty()) {
                JSONArray a = new JSONArray();
                for (JSONObject c : children) {
                    a.put(view(c));
                }
                orderDO.put(rel + "Orders", a);
            }
        }
        JSONObject reply = AppBackend.ok().put("orderDO", orderDO).put("sapItems", order.getJSONArray("sapItems"))
                .put("orderSignOpen", "1".equals(app.accounts.get(order.getString("userName")).optString("userGrade")));
        if (order.getJSONArray("sapDeliveries").length() > 0) {
            reply.put("sapDeliveries", order.getJSONArray("sapDeliveries"));
        }
        JSONObject rule = promotionRule(order);
        if (rule != null) {
            reply.put("promotionRule", rule);
        }
        return reply;
    }

    /** The seeded promotion an order was placed under (promotionId) with the rule its amount reaches, or null. */
    private JSONObject promotionRule(JSONObject order) throws JSONException {
        for (JSONObject p : AppBackend.list(seed.optJSONArray("promotions"))) {
            if (!p.get("id").toString().equals(order.optString("promotionId", null))) {
                continue;
            }
            BigDecimal receipt = new BigDecimal(order.getString("orderReceipt"));
            JSONObject best = null;
            int index = 0;
            List<JSONObject> rules = AppBackend.list(p.optJSONArray("rules"));
            for (int i = 0; i < rules.size(); i++) {
                if (receipt.compareTo(BigDecimal.valueOf(rules.get(i).getDouble("minAmount"))) >= 0) {
                    best = rules.get(i);
                    index = i + 1;
                }
            }
            if (best == null) {
                return null;
            }
            BigDecimal amount = receipt.multiply(BigDecimal.valueOf(best.getDouble("percent"))).divide(BigDecimal.valueOf(100));
            return new JSONObject().put("promotion", new JSONObject().put("id", p.get("id").toString()).put("picUrl", p.optString("picUrl"))
                    .put("restSeconds", String.valueOf(Math.max(0, p.optLong("endsInSeconds")))).put("title", p.getString("title"))
                    .put("typeName", p.optString("typeName")))
                    .put("rule", new JSONObject().put("amount", AppBackend.money(amount)).put("minAmount", best.get("minAmount").toString())
                    .put("percent", best.get("percent").toString()).put("ruleId", p.get("id") + "-" + index).put("title", best.getString("title")));
        }
        return null;
    }

    /** Whether the order's actions hold that action now. */
    static boolean allows(JSONObject order, String action) throws JSONException {
        JSONArray a = order.getJSONArray("actions");
        for (int i = 0; i < a.length(); i++) {
            if (action.equals(a.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether signId was handed out for that order by a sign_order_pre_* route; it is used up. */
    boolean takeSign(String signId, String orderId) {
        return signId != null && orderId != null && orderId.equals(signs.remove(signId));
    }

    // ---- routes

    @Override
    boolean owns(String route) {
        switch (route) {
            case "orders/list.json":
            case "orders/detail.json":
            case "orders/linked_orders.json":
            case "orders/get_logistics.json":
            case "actions/cancel.json":
            case "actions/received.json":
            case "actions/confirm_delivery.json":
            case "actions1/cancel.json":
            case "actions1/received.json":
            case "order1/list_hik.json":
            case "order1/list_other.json":
            case "order1/detail_hik.json":
            case "order1/detail_other.json":
            case "esign/sign_order.json":
            case "esign/sign_order_pre_order_edit.json":
            case "esign/sign_order_pre_cancel_item.json":
            case "esign/sign_order_pre_fj_accept.json":
            case "user/get_sub_dealer.json":
                return true;
            default:
                return false;
        }
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        switch (route) {
            case "orders/list.json":
                return list(a, r, null);
            case "order1/list_hik.json":
                return list(a, r, "0");
            case "order1/list_other.json":
                return list(a, r, "1");
            case "user/get_sub_dealer.json":
                return subDealers(a);
            default:
                break;
        }
        String id = r.param("id") != null ? r.param("id") : r.param("orderId");
        JSONObject order = find(a, id);
        if (order == null) {
            return route.equals("orders/get_logistics.json") ? logistics(a, r.param("deliveryId")) : AppBackend.fail(43000, "订单不存在");
        }
        switch (route) {
            case "orders/detail.json":
            case "order1/detail_hik.json":
            case "order1/detail_other.json":
                return detail(order);
            case "orders/linked_orders.json": {
                JSONArray rows = new JSONArray().put(view(order));
                for (JSONObject c : linked(order, "split")) {
                    rows.put(view(c));
                }
                return AppBackend.ok().put("orders", rows);
            }
            case "actions/cancel.json":
            case "actions1/cancel.json":
                return act(order, "cancel", 4, "当前订单不能撤单");
            case "actions/received.json":
            case "actions1/received.json":
                return act(order, "received_confirm", 7, "当前订单不能确认收货");
            case "actions/confirm_delivery.json":
                return confirmDelivery(order, r.param("deliveryId"));
            case "esign/sign_order.json":
                if (!sealed(r)) {
                    return AppBackend.fail(44001, "签章信息有误");
                }
                return act(order, "sign", 1, "当前订单不需要签章");
            default:
                // the sign_order_pre_* routes: a signature for the change that follows
                if (!sealed(r)) {
                    return AppBackend.fail(44001, "签章信息有误");
                }
                String signId = "SG" + (++lastSignId);
                signs.put(signId, order.getString("id"));
                return AppBackend.ok().put("signId", signId);
        }
    }

    /** The e-sign SDK's answer passed on: a code and a seal id. */
    private static boolean sealed(StandInServer.Request r) {
        return r.param("code") != null && !r.param("code").isEmpty() && r.param("sealId") != null && r.param("sealId").matches("\\d+");
    }

    private JSONObject act(JSONObject order, String action, int to, String refusal) throws JSONException {
        if (!allows(order, action)) {
            return AppBackend.fail(43001, refusal);
        }
        if (to == 7) {
            for (JSONObject d : AppBackend.list(order.getJSONArray("sapDeliveries"))) {
                d.put("received", "true");
            }
        }
        status(order, to);
        return AppBackend.ok();
    }

    private JSONObject confirmDelivery(JSONObject order, String deliveryId) throws JSONException {
        JSONObject found = null;
        boolean all = true;
        for (JSONObject d : AppBackend.list(order.getJSONArray("sapDeliveries"))) {
            if (d.getString("deliveryId").equals(deliveryId)) {
                found = d;
                d.put("received", "true");
            }
            all &= "true".equals(d.getString("received"));
        }
        if (found == null) {
            return AppBackend.fail(43002, "发货单不存在");
        }
        if (all && "6".equals(order.getString("orderStatus"))) {
            status(order, 7);
        }
        return AppBackend.ok();
    }

    /** The logistics steps of a delivery: picked up, in transit, out for delivery, and signed for once received. */
    private JSONObject logistics(JSONObject a, String deliveryId) throws JSONException {
        for (JSONObject o : orders) {
            if (!mine(a, o)) {
                continue;
            }
            for (JSONObject d : AppBackend.list(o.getJSONArray("sapDeliveries"))) {
                if (d.getString("deliveryId").equals(deliveryId)) {
                    LocalDate day = LocalDate.parse(d.getString("checkDateStr"));
                    String[][] steps = {{"0", "已揽收", "快件已被示例物流揽收"}, {"1", "运输中", "快件已发往杭州转运中心"},
                            {"2", "派送中", "快件正在派送, 派送员电话 0571-88880000"}, {"3", "已签收", "快件已签收, 签收人: " + o.getString("linkman")}};
                    boolean received = "true".equals(d.getString("received"));
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < (received ? 4 : 3); i++) {
                        items.put(new JSONObject().put("state", steps[i][0]).put("stateName", steps[i][1]).put("context", steps[i][2])
                                .put("logisticOrder", d.getString("logisticOrderId")).put("logisticTime", day.plusDays(i) + " 10:00:00"));
                    }
                    JSONObject head = new JSONObject().put("logisticComName", d.getString("logisticName"))
                            .put("logisticComPhone", d.getString("phone")).put("logisticComQq", "800000000")
                            .put("logisticOrder", d.getString("logisticOrderId")).put("state", received ? "已签收" : "运输中");
                    return AppBackend.ok().put("data", new JSONObject().put("order", head).put("items", items));
                }
            }
        }
        return AppBackend.fail(43002, "发货单不存在");
    }

    /** Accounts whose superior is the caller. */
    private JSONObject subDealers(JSONObject a) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject other : app.accounts.values()) {
            if (a.getString("userName").equals(other.optString("superior"))) {
                data.put(new JSONObject().put("companyName", other.optString("companyName")).put("userSid", other.getString("userSid")));
            }
        }
        return AppBackend.ok().put("data", data);
    }

    /**
     * One page of the account's orders, newest first, filtered as the filter screens ask: orderSid,
     * orderSapId, deliveryId (parts of the number), subSid, beginDate/endDate (y-M-d, inclusive), pType
     * (1 shipped to the dealer, 2 from a shop), keyword (an item name), linkman, addr, orderSapType,
     * orderStatus. saleType "0"/"1": a grade-2 dealer's own-brand or other-brand list.
     */
    private JSONObject list(JSONObject a, StandInServer.Request r, String saleType) throws Exception {
        LocalDate begin;
        LocalDate end;
        try {
            begin = AppBackend.date(r.param("beginDate"));
            end = AppBackend.date(r.param("endDate"));
        } catch (RuntimeException e) {
            return AppBackend.fail(43003, "日期格式有误");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            if (!mine(a, o) || saleType != null && !saleType.equals("1".equals(o.optString("saleType")) ? "1" : "0")) {
                continue;
            }
            LocalDate day = LocalDate.parse(o.getString("createDateStr").substring(0, 10));
            String items = "";
            for (JSONObject item : AppBackend.list(o.getJSONArray("orderItems"))) {
                items += item.getString("itemName") + "\n";
            }
            boolean delivery = AppBackend.empty(r.param("deliveryId"));
            for (JSONObject d : AppBackend.list(o.getJSONArray("sapDeliveries"))) {
                delivery |= has(d.getString("deliveryId"), r.param("deliveryId"));
            }
            boolean keep = has(o.getString("sid"), r.param("orderSid")) && has(o.optString("orderSapId"), r.param("orderSapId"))
                    && delivery
                    && (AppBackend.empty(r.param("subSid")) || r.param("subSid").equals(o.optString("subSid")))
                    && (begin == null || !day.isBefore(begin)) && (end == null || !day.isAfter(end))
                    && (!"1".equals(r.param("pType")) || !"1".equals(o.getString("isShop")))
                    && (!"2".equals(r.param("pType")) || "1".equals(o.getString("isShop")))
                    && has(items, r.param("keyword")) && has(o.getString("linkman"), r.param("linkman"))
                    && has(o.getString("shipAddr"), r.param("addr"))
                    && (AppBackend.empty(r.param("orderSapType")) || r.param("orderSapType").trim().equals(o.getString("orderSapType").trim()))
                    && (AppBackend.empty(r.param("orderStatus")) || r.param("orderStatus").equals(o.getString("orderStatus")));
            if (keep) {
                JSONArray pics = new JSONArray();
                int total = 0;
                for (JSONObject item : live(o)) {
                    pics.put(new JSONObject().put("itemPicUrl", item.getString("itemPicUrl")));
                    total += Integer.parseInt(item.getString("itemQuantity"));
                }
                rows.add(new JSONObject().put("order", view(o)).put("orderItems", pics).put("totalNum", total)
                        .put("statusName", o.getString("statusName")).put("orderTypeName", o.getString("orderTypeName")));
            }
        }
        rows.sort((x, y) -> y.optJSONObject("order").optString("createDateStr").compareTo(x.optJSONObject("order").optString("createDateStr")));
        return AppBackend.page(rows, r.param("p"));
    }

    private static boolean has(String value, String part) {
        return AppBackend.empty(part) || value.contains(part.trim());
    }
}
