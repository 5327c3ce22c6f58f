/*
 * Stand-in: the part of the app's backend for changing orders: modify, split, ship from a shop, return, borrow to buy, swap.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 *
 * Every change works on OrderBackend's orders (see its model) and, where it makes an order, makes it through
 * OrderBackend.create and links it to the order it came from:
 *  - modify (orders/edit.json to load, actions/edit.json, actions/cancel_item.json): the address and remark
 *    ("edit"), the numbers of the lines ("edit_item_num", or cancel one with a reason) or a line swapped to
 *    another product of its category ("edit_item_swap"); the amounts follow. Where the order is signed
 *    (orderSignOpen) the change needs the signId a json_esign sign_order_pre_* route handed out for it;
 *  - split (actions/split.json) moves numbers of lines into a new order to another address, the rest stays and
 *    a grade-1 dealer's order is to be signed again; split_all.json moves a shop order whole (the old one is then
 *    已合并); split_confirm.json submits an order with the orders split from it, fj_confirm.json a decomposed one;
 *  - return (actions/return.json) makes a return order of received numbers, the old order is then 退货中;
 *    returned.json confirms a returned one;
 *  - borrow to buy (actions/buy.json) makes a purchase of borrowed numbers, drawn from the dealer's credit;
 *  - swap: a swap cart per order (orders/swap_cart.json, swap_order/add_item_return, add_item_buy, delete_item)
 *    of received lines to give back, each with the products wanted instead; submit.json makes the swap order
 *    (or, with nothing wanted instead, a return order) and empties the cart.
 * Seed: "returnReasons" (key -> reason), "orderChanges" (more orders per dealer, as OrderBackend's "orders": a
 * promotion's order to swap lines of, an order split into another, both 待提交).
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderActionsBackend extends AppPart {

    private final OrderBackend orders;
    /** orderId -> the order's swap cart: its entries {item, buyNum, deliveryNum, children}. */
    private final Map<String, List<JSONObject>> swapCarts = new HashMap<>();
    private int lastCartId;

    OrderActionsBackend(AppBackend app, OrderBackend orders) {
        super(app);
        this.orders = orders;
        try {
            JSONObject more = seed.optJSONObject("orderChanges");
            JSONArray users = more != null ? more.names() : null;
            for (int u = 0; users != null && u < users.length(); u++) {
                String user = users.getString(u);
                List<JSONObject> made = new ArrayList<>();
                for (JSONObject s : AppBackend.list(more.getJSONArray(user))) {
                    JSONArray lines = new JSONArray();
                    for (JSONObject l : AppBackend.list(s.getJSONArray("lines"))) {
                        lines.put(new JSONObject().put("product", app.product(l.getInt("product"))).put("number", l.getInt("number")));
                    }
                    JSONObject fields = new JSONObject(s.toString()).put("createDateStr", s.getString("date"))
                            .put("orderStatus", s.getString("status"));
                    for (String k : new String[]{"lines", "date", "status", "refer", "relation"}) {
                        fields.remove(k);
                    }
                    JSONObject order = orders.create(app.accounts.get(user), lines, fields);
                    if (s.has("refer")) {
                        orders.link(made.get(s.getInt("refer")), order, s.getString("relation"));
                    }
                    made.add(order);
                    // older than the other seeds: the end of the list
                    orders.orders.remove(order);
                    orders.orders.add(order);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad \"orderChanges\" seed: " + e.getMessage(), e);
        }
    }

    @Override
    boolean owns(String route) {
        switch (route) {
            case "orders/edit.json":
            case "orders/fj_confirm.json":
            case "orders/swap_cart.json":
            case "orders/get_return_reason.json":
            case "actions/edit.json":
            case "actions/cancel_item.json":
            case "actions/split.json":
            case "actions/split_all.json":
            case "actions/split_confirm.json":
            case "actions/fj_confirm.json":
            case "actions/return.json":
            case "actions/returned.json":
            case "actions/buy.json":
            case "swap_order/add_item_return.json":
            case "swap_order/add_item_buy.json":
            case "swap_order/delete_item.json":
            case "swap_order/submit.json":
                return true;
            default:
                return false;
        }
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        if ("orders/get_return_reason.json".equals(route)) {
            return AppBackend.ok().put("data", new JSONObject(seed.optJSONObject("returnReasons").toString()));
        }
        JSONObject order = "actions/cancel_item.json".equals(route) ? orderOfItem(a, r.param("orderItemId"))
                : orders.find(a, r.param("orderId") != null ? r.param("orderId") : r.param("id"));
        if (order == null) {
            return AppBackend.fail(43000, "订单不存在");
        }
        switch (route) {
            case "orders/edit.json":
                return editView(a, order);
            case "orders/fj_confirm.json":
                return orders.detail(order);
            case "orders/swap_cart.json":
                return swapCart(order);
            case "actions/edit.json":
                return edit(a, order, r);
            case "actions/cancel_item.json":
                return cancelItem(order, r);
            case "actions/split.json":
                return split(a, order, r);
            case "actions/split_all.json":
                return splitAll(a, order, r);
            case "actions/split_confirm.json":
                if (!OrderBackend.allows(order, "split_confirm")) {
                    return AppBackend.fail(43001, "当前订单不能提交");
                }
                for (JSONObject child : orders.linked(order, "split")) {
                    if ("0".equals(child.getString("orderStatus"))) {
                        orders.status(child, 1);
                    }
                }
                orders.status(order, 1);
                return AppBackend.ok();
            case "actions/fj_confirm.json":
                if (!OrderBackend.allows(order, "fj_confirm")) {
                    return AppBackend.fail(43001, "当前订单不能提交");
                }
                if (!signed(order, r)) {
                    return AppBackend.fail(44002, "请先签章");
                }
                orders.status(order, 1);
                return AppBackend.ok();
            case "actions/return.json":
                return giveBack(a, order, r);
            case "actions/returned.json":
                if (!OrderBackend.allows(order, "returned_confirm")) {
                    return AppBackend.fail(43001, "当前订单不能确认退货");
                }
                orders.status(order, 10);
                return AppBackend.ok();
            case "actions/buy.json":
                return buy(a, order, r);
            default:
                return swap(route, a, order, r);
        }
    }

    /** The account's order holding the item row with that id, or null. */
    private JSONObject orderOfItem(JSONObject a, String itemId) throws JSONException {
        for (JSONObject o : orders.orders) {
            for (JSONObject item : AppBackend.list(o.getJSONArray("orderItems"))) {
                if (item.getString("id").equals(itemId)) {
                    return orders.find(a, o.getString("id"));
                }
            }
        }
        return null;
    }

    /** Whether the change may go ahead: the order is not signed, or signId was handed out for this change. */
    private boolean signed(JSONObject order, StandInServer.Request r) throws JSONException {
        return !orders.detail(order).optBoolean("orderSignOpen") || orders.takeSign(r.param("signId"), order.getString("id"));
    }

    // ---- modify

    /** orders/edit.json: the order as the modify screen reads it, with the dealer's credit and the ship-to. */
    private JSONObject editView(JSONObject a, JSONObject order) throws JSONException {
        JSONArray vos = new JSONArray();
        for (JSONObject item : AppBackend.list(order.getJSONArray("orderItems"))) {
            JSONObject row = new JSONObject(item.toString()).put("iid", item.getString("itemId"))
                    .put("itemDiscount", item.optString("orderDiscount", "0.00"));
            vos.put(new JSONObject().put("item", row).put("deliveryNum", item.optString("deliveryNum", "0")));
        }
        JSONObject credit = a.optJSONObject("credit");
        JSONObject to = order.optJSONObject("address");
        return AppBackend.ok().put("orderSignOpen", orders.detail(order).optBoolean("orderSignOpen"))
                .put("amount", credit != null ? credit.optLong("amount") : 0)
                .put("amountBorrow", credit != null ? credit.optLong("amountBorrow") : 0)
                .put("address", new JSONObject().put("userName", order.getString("linkman"))
                        .put("mobile", to != null && !to.optString("mobile").isEmpty() ? to.getString("mobile") : a.optString("mobile"))
                        .put("address", order.getString("shipAddr")))
                .put("orderDO", new JSONObject().put("order", OrderBackend.view(order)).put("itemVOs", vos));
    }

    /** actions/edit.json: addressId and orderRemark ("edit"), itemNum "id:n," ("edit_item_num"), itemSwap "id:productId," ("edit_item_swap"). */
    private JSONObject edit(JSONObject a, JSONObject order, StandInServer.Request r) throws JSONException {
        boolean edit = OrderBackend.allows(order, "edit");
        boolean num = OrderBackend.allows(order, "edit_item_num");
        boolean swap = OrderBackend.allows(order, "edit_item_swap");
        if (!edit && !num && !swap) {
            return AppBackend.fail(43001, "当前订单不能修改");
        }
        JSONObject address = null;
        if (edit && !AppBackend.empty(r.param("addressId"))) {
            address = AppBackend.address(a, r.param("addressId"));
            if (address == null) {
                return AppBackend.fail(45003, "收货地址不存在");
            }
        }
        Map<JSONObject, Integer> numbers = num ? pairs(order, r.param("itemNum")) : new HashMap<>();
        if (numbers == null || numbers.containsValue(0)) {
            return AppBackend.fail(43004, "商品数量有误");
        }
        Map<JSONObject, JSONObject> swaps = new LinkedHashMap<>();
        if (swap && !AppBackend.empty(r.param("itemSwap"))) {
            Map<JSONObject, Integer> given = pairs(order, r.param("itemSwap"));
            if (given == null) {
                return AppBackend.fail(43004, "商品有误");
            }
            for (Map.Entry<JSONObject, Integer> e : given.entrySet()) {
                JSONObject from = app.product(Integer.parseInt(e.getKey().getString("itemId")));
                JSONObject to = app.product(e.getValue());
                if (to == null || from == null || !from.optString("cid").equals(to.optString("cid"))) {
                    return AppBackend.fail(43014, "只能换成同类商品");
                }
                swaps.put(e.getKey(), to);
            }
        }
        if (!signed(order, r)) {
            return AppBackend.fail(44002, "请先签章");
        }
        if (address != null) {
            order.put("addressId", address.getString("id")).put("address", new JSONObject(address.toString()))
                    .put("linkman", address.getString("userName")).put("shipAddr", address.getString("address"));
        }
        if (edit && r.param("orderRemark") != null) {
            order.put("orderRemark", r.param("orderRemark"));
        }
        for (Map.Entry<JSONObject, Integer> e : numbers.entrySet()) {
            e.getKey().put("itemQuantity", String.valueOf(e.getValue()));
        }
        for (Map.Entry<JSONObject, JSONObject> e : swaps.entrySet()) {
            JSONObject p = e.getValue();
            e.getKey().put("itemId", String.valueOf(p.getInt("id"))).put("itemName", p.getString("title"))
                    .put("itemPrice", AppBackend.money(new BigDecimal(p.getString("price"))))
                    .put("itemSid", "P" + String.format("%05d", p.getInt("id"))).put("itemPicUrl", p.optString("picUrl"));
        }
        orders.recompute(order);
        return AppBackend.ok();
    }

    /** actions/cancel_item.json: one line of the order cancelled, with a reason. */
    private JSONObject cancelItem(JSONObject order, StandInServer.Request r) throws JSONException {
        if (!OrderBackend.allows(order, "edit_item_num")) {
            return AppBackend.fail(43001, "当前订单不能取消商品");
        }
        JSONObject item = null;
        for (JSONObject row : OrderBackend.live(order)) {
            item = row.getString("id").equals(r.param("orderItemId")) ? row : item;
        }
        if (item == null) {
            return AppBackend.fail(43015, "该商品已取消");
        }
        if (AppBackend.empty(r.param("cancelReason"))) {
            return AppBackend.fail(43005, "请填写取消原因");
        }
        if (OrderBackend.live(order).size() == 1) {
            return AppBackend.fail(43006, "订单只剩这一件商品,请直接取消订单");
        }
        if (!signed(order, r)) {
            return AppBackend.fail(44002, "请先签章");
        }
        item.put("itemStatus", "1").put("cancelReason", r.param("cancelReason").trim());
        orders.recompute(order);
        return AppBackend.ok();
    }

    // ---- split

    /** actions/split.json: itemNum "id:n," of the order's lines moves to a new order to addressId (the order's own if none). */
    private JSONObject split(JSONObject a, JSONObject order, StandInServer.Request r) throws Exception {
        if (!OrderBackend.allows(order, "split") && !OrderBackend.allows(order, "split_shop")) {
            return AppBackend.fail(43001, "当前订单不能拆分");
        }
        Map<JSONObject, Integer> moves = pairs(order, r.param("itemNum"));
        if (moves == null) {
            return AppBackend.fail(43004, "商品数量有误");
        }
        moves.values().removeIf(n -> n == 0);
        int whole = 0;
        for (Map.Entry<JSONObject, Integer> e : moves.entrySet()) {
            int has = Integer.parseInt(e.getKey().getString("itemQuantity"));
            if (e.getValue() > has) {
                return AppBackend.fail(43010, "不能大于原订单数量");
            }
            whole += e.getValue() == has ? 1 : 0;
        }
        if (moves.isEmpty()) {
            return AppBackend.fail(43007, "拆分数量不能都为0");
        }
        if (whole == OrderBackend.live(order).size()) {
            return AppBackend.fail(43008, "不能全部拆分到新订单");
        }
        JSONObject fields = shipTo(a, order, r.param("addressId"), r.param("orderRemark"));
        if (fields == null) {
            return AppBackend.fail(45003, "收货地址不存在");
        }
        JSONObject child = orders.create(a, lines(moves), fields);
        orders.link(order, child, "split");
        for (Map.Entry<JSONObject, Integer> e : moves.entrySet()) {
            int left = Integer.parseInt(e.getKey().getString("itemQuantity")) - e.getValue();
            e.getKey().put("itemQuantity", String.valueOf(left));
            if (left == 0) {
                e.getKey().put("itemStatus", "2");
            }
        }
        orders.recompute(order);
        // the changed numbers are signed again by a grade-1 dealer
        boolean grade1 = "1".equals(app.accounts.get(order.getString("userName")).optString("userGrade"));
        orders.status(order, grade1 ? -1 : order.getInt("orderStatus"));
        return AppBackend.ok().put("orderId", child.getString("id"));
    }

    /** actions/split_all.json: a shop order moves whole into a new order of the shop to addressId. */
    private JSONObject splitAll(JSONObject a, JSONObject order, StandInServer.Request r) throws Exception {
        if (!OrderBackend.allows(order, "split_shop")) {
            return AppBackend.fail(43001, "当前订单不能整单拆分");
        }
        if (AppBackend.empty(r.param("addressId"))) {
            return AppBackend.fail(45003, "请选择收货地址");
        }
        JSONObject fields = shipTo(a, order, r.param("addressId"), r.param("orderRemark"));
        if (fields == null) {
            return AppBackend.fail(45003, "收货地址不存在");
        }
        Map<JSONObject, Integer> all = new LinkedHashMap<>();
        for (JSONObject item : OrderBackend.live(order)) {
            all.put(item, Integer.parseInt(item.getString("itemQuantity")));
        }
        JSONObject child = orders.create(a, lines(all), fields);
        orders.link(order, child, "split");
        orders.status(order, -2);
        return AppBackend.ok().put("orderId", child.getString("id"));
    }

    /** The new order's ship-to and remark: the dealer's address with that id, or the order's own when none is given; null for an unknown one. */
    private JSONObject shipTo(JSONObject a, JSONObject order, String addressId, String remark) throws JSONException {
        JSONObject fields = new JSONObject().put("orderRemark", remark == null ? "" : remark)
                .put("orderType", order.getString("orderType")).put("orderTypeName", order.getString("orderTypeName"))
                .put("orderSapType", order.getString("orderSapType"));
        if (AppBackend.empty(addressId)) {
            fields.put("linkman", order.getString("linkman")).put("shipAddr", order.getString("shipAddr"));
            if (order.has("address")) {
                fields.put("addressId", order.optString("addressId")).put("address", order.getJSONObject("address"));
            }
            return fields;
        }
        JSONObject address = AppBackend.address(a, addressId);
        return address == null ? null : fields.put("addressId", addressId).put("address", new JSONObject(address.toString()));
    }

    // ---- return and borrow to buy

    /** actions/return.json: itemReturn "id:n," of received numbers, a reason key and a remark make a return order. */
    private JSONObject giveBack(JSONObject a, JSONObject order, StandInServer.Request r) throws Exception {
        if (!OrderBackend.allows(order, "return") && !OrderBackend.allows(order, "jy_return")) {
            return AppBackend.fail(43001, "当前订单不能退货");
        }
        String reason = seed.optJSONObject("returnReasons").optString(r.param("reason") == null ? "" : r.param("reason"), null);
        if (reason == null) {
            return AppBackend.fail(43009, "请选择退货原因");
        }
        Map<JSONObject, Integer> back = pairs(order, r.param("itemReturn"));
        if (back == null || back.containsValue(0)) {
            return AppBackend.fail(43004, "商品数量有误");
        }
        if (back.isEmpty()) {
            return AppBackend.fail(43011, "请选择需要退货的商品");
        }
        for (Map.Entry<JSONObject, Integer> e : back.entrySet()) {
            if (e.getValue() > Integer.parseInt(e.getKey().optString("deliveryNum", "0"))) {
                return AppBackend.fail(43010, "退货数量不能大于已收货数量");
            }
        }
        JSONObject fields = shipTo(a, order, null, r.param("remark")).put("returnReason", reason);
        JSONObject child = orders.create(a, lines(back), fields);
        orders.link(order, child, "return");
        orders.status(order, 8);
        return AppBackend.ok().put("orderId", child.getString("id"));
    }

    /** actions/buy.json: itemBuy "id:n," of a borrowed order bought; the amount is drawn from the dealer's credit. */
    private JSONObject buy(JSONObject a, JSONObject order, StandInServer.Request r) throws Exception {
        if (!OrderBackend.allows(order, "jy_buy")) {
            return AppBackend.fail(43001, "当前订单不能转购买");
        }
        Map<JSONObject, Integer> bought = pairs(order, r.param("itemBuy"));
        if (bought == null || bought.containsValue(0)) {
            return AppBackend.fail(43004, "商品数量有误");
        }
        if (bought.isEmpty()) {
            return AppBackend.fail(43011, "请选择商品");
        }
        for (Map.Entry<JSONObject, Integer> e : bought.entrySet()) {
            if (e.getValue() > Integer.parseInt(e.getKey().getString("itemQuantity"))) {
                return AppBackend.fail(43012, "不能大于已收货数量");
            }
        }
        JSONObject fields = shipTo(a, order, null, r.param("remark"));
        fields.remove("orderType");
        fields.remove("orderTypeName");
        JSONObject child = orders.create(a, lines(bought), fields);
        orders.link(order, child, "buy");
        for (Map.Entry<JSONObject, Integer> e : bought.entrySet()) {
            int left = Integer.parseInt(e.getKey().getString("itemQuantity")) - e.getValue();
            e.getKey().put("itemQuantity", String.valueOf(left)).put("deliveryNum", String.valueOf(left));
            if (left == 0) {
                e.getKey().put("itemStatus", "2");
            }
        }
        orders.recompute(order);
        AppBackend.draw(a, new BigDecimal(child.getString("orderActualReceipt")));
        return AppBackend.ok().put("orderId", child.getString("id"));
    }

    // ---- swap

    private JSONObject swap(String route, JSONObject a, JSONObject order, StandInServer.Request r) throws Exception {
        if (!OrderBackend.allows(order, "swap")) {
            return AppBackend.fail(43001, "当前订单不能退换货");
        }
        List<JSONObject> cart = cart(order);
        switch (route) {
            case "swap_order/add_item_return.json": {
                List<JSONObject> rows = new ArrayList<>();
                for (String id : AppBackend.ids(r.param("itemReturn"))) {
                    JSONObject item = row(order, id);
                    if (item == null || Integer.parseInt(item.optString("deliveryNum", "0")) == 0) {
                        return AppBackend.fail(43015, "该商品不能退换");
                    }
                    // a line already in the cart stays there once
                    boolean there = rows.contains(item);
                    for (JSONObject e : cart) {
                        there |= e.getJSONObject("item").getString("orderItemId").equals(id);
                    }
                    if (!there) {
                        rows.add(item);
                    }
                }
                if (AppBackend.ids(r.param("itemReturn")).isEmpty()) {
                    return AppBackend.fail(43011, "请选择商品");
                }
                for (JSONObject item : rows) {
                    JSONObject line = new JSONObject().put("id", String.valueOf(++lastCartId)).put("orderItemId", item.getString("id"))
                            .put("itemId", item.getString("itemId")).put("productId", item.getString("itemId")).put("num", "1")
                            .put("price", item.getString("itemPrice")).put("productSid", item.getString("itemSid"))
                            .put("productName", item.getString("itemName")).put("picUrl", item.optString("itemPicUrl"));
                    cart.add(new JSONObject().put("item", line).put("buyNum", item.getString("itemQuantity"))
                            .put("deliveryNum", item.getString("deliveryNum")).put("children", new JSONArray()));
                }
                return AppBackend.ok();
            }
            case "swap_order/add_item_buy.json": {
                JSONObject entry = entry(cart, r.param("parentId"));
                if (entry == null) {
                    return AppBackend.fail(43017, "请先添加退货商品");
                }
                List<JSONObject> products = new ArrayList<>();
                for (String sku : AppBackend.ids(r.param("skuId"))) {
                    JSONObject p = sku.matches("\\d+") ? app.product(Integer.parseInt(sku)) : null;
                    if (p == null) {
                        return AppBackend.fail(46001, "商品不存在");
                    }
                    products.add(p);
                }
                if (products.isEmpty()) {
                    return AppBackend.fail(43011, "请选择换货商品");
                }
                for (JSONObject p : products) {
                    entry.getJSONArray("children").put(new JSONObject().put("id", String.valueOf(++lastCartId))
                            .put("itemId", String.valueOf(p.getInt("id"))).put("productId", String.valueOf(p.getInt("id"))).put("num", "1")
                            .put("price", AppBackend.money(new BigDecimal(p.getString("price")))).put("picUrl", p.optString("picUrl"))
                            .put("productSid", "P" + String.format("%05d", p.getInt("id"))).put("productName", p.getString("title")));
                }
                return AppBackend.ok();
            }
            case "swap_order/delete_item.json": {
                for (JSONObject e : cart) {
                    if (e.getJSONObject("item").getString("id").equals(r.param("id"))) {
                        cart.remove(e);
                        return AppBackend.ok();
                    }
                    JSONArray children = e.getJSONArray("children");
                    for (int i = 0; i < children.length(); i++) {
                        if (children.getJSONObject(i).getString("id").equals(r.param("id"))) {
                            children.remove(i);
                            return AppBackend.ok();
                        }
                    }
                }
                return AppBackend.fail(43018, "退换货清单中没有该商品");
            }
            default:
                return submitSwap(a, order, cart, r.param("idNum"));
        }
    }

    /** swap_order/submit.json: the numbers "id:n," of every row; the cart becomes a swap order (a return order if nothing is wanted instead). */
    private JSONObject submitSwap(JSONObject a, JSONObject order, List<JSONObject> cart, String idNum) throws Exception {
        if (cart.isEmpty()) {
            return AppBackend.fail(43011, "退换货清单为空");
        }
        Map<String, Integer> numbers = new HashMap<>();
        for (String pair : AppBackend.ids(idNum)) {
            String[] p = pair.split(":");
            if (p.length != 2 || !p[1].matches("\\d+") || Integer.parseInt(p[1]) == 0) {
                return AppBackend.fail(43004, "商品数量有误");
            }
            numbers.put(p[0], Integer.valueOf(p[1]));
        }
        Map<JSONObject, Integer> back = new LinkedHashMap<>();
        Map<JSONObject, Integer> wanted = new LinkedHashMap<>();
        BigDecimal returned = BigDecimal.ZERO;
        for (JSONObject e : cart) {
            JSONObject line = e.getJSONObject("item");
            int n = numbers.containsKey(line.getString("id")) ? numbers.get(line.getString("id")) : line.getInt("num");
            if (n > e.getInt("buyNum")) {
                return AppBackend.fail(43010, "不能大于已收货数量");
            }
            JSONObject item = row(order, line.getString("orderItemId"));
            if (item == null) {
                return AppBackend.fail(43015, "该商品不能退换");
            }
            back.put(item, n);
            returned = returned.add(new BigDecimal(line.getString("price")).multiply(BigDecimal.valueOf(n)));
            for (JSONObject c : AppBackend.list(e.getJSONArray("children"))) {
                // two lines wanting the same product add up
                wanted.merge(app.product(c.getInt("productId")), numbers.containsKey(c.getString("id")) ? numbers.get(c.getString("id")) : c.getInt("num"),
                        Integer::sum);
            }
        }
        JSONObject child;
        if (wanted.isEmpty()) {
            child = orders.create(a, lines(back), shipTo(a, order, null, "退货"));
            orders.link(order, child, "return");
        } else {
            JSONArray lines = new JSONArray();
            for (Map.Entry<JSONObject, Integer> w : wanted.entrySet()) {
                lines.put(new JSONObject().put("product", w.getKey()).put("number", w.getValue()));
            }
            // the goods given back pay for the goods wanted
            JSONObject fields = shipTo(a, order, null, "换货").put("orderPreference", AppBackend.money(returned))
                    .put("orderTypeName", "换货订单");
            child = orders.create(a, lines, fields);
            orders.link(order, child, "swap");
        }
        cart.clear();
        orders.status(order, 8);
        return AppBackend.ok().put("orderId", child.getString("id"));
    }

    private JSONObject swapCart(JSONObject order) throws JSONException {
        List<JSONObject> cart = cart(order);
        BigDecimal totalReturn = BigDecimal.ZERO;
        BigDecimal totalBuy = BigDecimal.ZERO;
        for (JSONObject e : cart) {
            JSONObject line = e.getJSONObject("item");
            totalReturn = totalReturn.add(new BigDecimal(line.getString("price")).multiply(new BigDecimal(line.getString("num"))));
            for (JSONObject c : AppBackend.list(e.getJSONArray("children"))) {
                totalBuy = totalBuy.add(new BigDecimal(c.getString("price")).multiply(new BigDecimal(c.getString("num"))));
            }
        }
        JSONObject reply = AppBackend.ok().put("swapCount", String.valueOf(cart.size()))
                .put("swapCartVO", new JSONObject().put("totalReturn", AppBackend.money(totalReturn))
                        .put("totalBuy", AppBackend.money(totalBuy)).put("itemDOs", new JSONArray(cart)));
        if (order.has("promotionId")) {
            reply.put("promotion", new JSONObject().put("id", order.getString("promotionId")));
        }
        return reply;
    }

    private List<JSONObject> cart(JSONObject order) {
        return swapCarts.computeIfAbsent(order.optString("id"), k -> new ArrayList<>());
    }

    private static JSONObject entry(List<JSONObject> cart, String id) throws JSONException {
        for (JSONObject e : cart) {
            if (e.getJSONObject("item").getString("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    // ---- helpers

    /** "id:n,id:n," of the order's live rows: row -> n; null when an id is not one of them or n is not a number. */
    private static Map<JSONObject, Integer> pairs(JSONObject order, String given) throws JSONException {
        Map<JSONObject, Integer> out = new LinkedHashMap<>();
        for (String pair : AppBackend.ids(given)) {
            String[] p = pair.split(":");
            JSONObject item = p.length == 2 && p[1].matches("\\d+") ? row(order, p[0]) : null;
            if (item == null) {
                return null;
            }
            out.put(item, Integer.valueOf(p[1]));
        }
        return out;
    }

    /** The order's live item row with that id, or null. */
    private static JSONObject row(JSONObject order, String id) throws JSONException {
        return AppBackend.byId(OrderBackend.live(order), id);
    }

    /** Lines for OrderBackend.create: each row's product and a number. */
    private JSONArray lines(Map<JSONObject, Integer> numbers) throws JSONException {
        JSONArray lines = new JSONArray();
        for (Map.Entry<JSONObject, Integer> e : numbers.entrySet()) {
            JSONObject p = app.product(Integer.parseInt(e.getKey().getString("itemId")));
            lines.put(new JSONObject().put("product", p).put("number", e.getValue()));
        }
        return lines;
    }
}
