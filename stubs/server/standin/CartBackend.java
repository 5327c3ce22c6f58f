/*
 * Stand-in: the part of the app's backend for the carts, cart details, checkout, vouchers and the address book.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed.
 *
 * The cart is the account's "cart" lines ({product, number, promotionId?, cartItemType?}; add.json and total.json
 * are other parts'); each line gets an "id" here, the skuId the screens send back (for points lines, whose skuId the app
 * reads as the points item's id, it is the item's id). The lines form the carts a dealer sees: grade 1
 * (shopping_cart) one plain cart, one per promotion and the points cart; grade 2 (shop_cart) the own-brand, the
 * other-brand and the points cart. Checkout (order/ and order1/ confirm, confirm_create) prices the chosen lines,
 * takes the promotion's best reached rule and a voucher off, makes the order through OrderBackend.create, empties
 * the lines from the cart, uses up the voucher and draws the amount from the dealer's credit (past it, the rest
 * counts as borrowed); points lines cost nothing there (their points are paid at the exchange, and a change of
 * their pieces in the cart pays or gives back the difference). Vouchers
 * ("vouchers"), addresses ("addresses", region ids of the seed's "regions") and credit ("credit") are seeded per
 * dealer and kept on the account; "cartLines" adds lines to a dealer's cart.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits each owned route into its directory and file name and sends it to the cart, checkout,
 * voucher page or address book code, all of which change the account's own JSON object, so later
 * requests see the change. The constructor copies seeded cart lines, addresses, vouchers and
 * credit onto each account, skipping a key the account already has. Every call to lines() gives
 * any line without an id the next free one, so the skuIds that find() matches exist before any
 * lookup. List, detail and checkout all price through cartVO over lines grouped by carts().
 * Addresses store region ids, which addressVO turns into names.
 */
class CartBackend extends AppPart {

    private static final Set<String> ROUTES = new HashSet<>();

    static {
        for (String dir : new String[]{"shopping_cart/", "shop_cart/"}) {
            for (String name : new String[]{"list", "detail", "update", "plus", "minus", "delete"}) {
                ROUTES.add(dir + name + ".json");
            }
        }
        for (String dir : new String[]{"order/", "order1/"}) {
            ROUTES.add(dir + "confirm.json");
            ROUTES.add(dir + "confirm_create.json");
        }
        ROUTES.add("cash/list.json");
        for (String dir : new String[]{"address/", "address2/"}) {
            for (String name : new String[]{"list", "province", "save", "delete", "set_default", "default"}) {
                ROUTES.add(dir + name + ".json");
            }
        }
    }

    private final OrderBackend orders;

    CartBackend(AppBackend app, OrderBackend orders) {
        super(app);
        this.orders = orders;
        try {
            for (JSONObject a : app.accounts.values()) {
                JSONArray more = seed.has("cartLines") ? seed.getJSONObject("cartLines").optJSONArray(a.getString("userName")) : null;
                for (int i = 0; more != null && i < more.length(); i++) {
                    lines(a).put(new JSONObject(more.getJSONObject(i).toString()));
                }
                for (String key : new String[]{"addresses", "vouchers", "credit"}) {
                    Object mine = seed.has(key) ? seed.getJSONObject(key).opt(a.getString("userName")) : null;
                    if (mine != null && !a.has(key)) {
                        a.put(key, mine instanceof JSONArray ? new JSONArray(mine.toString()) : new JSONObject(mine.toString()));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad cart seed: " + e.getMessage(), e);
        }
    }

    @Override
    boolean owns(String route) {
        return ROUTES.contains(route);
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        String dir = route.substring(0, route.indexOf('/'));
        String name = route.substring(dir.length() + 1);
        switch (dir) {
            case "shopping_cart":
            case "shop_cart":
                return cart(name, "shop_cart".equals(dir), a, r);
            case "order":
            case "order1":
                return checkout("confirm_create.json".equals(name), a, r);
            case "cash":
                return AppBackend.page(vouchers(a), r.param("p"));
            default:
                return address(name, a, r);
        }
    }

    // ---- the cart ----

    private JSONObject cart(String name, boolean shopCart, JSONObject a, StandInServer.Request r) throws JSONException {
        JSONArray lines = lines(a);
        switch (name) {
            case "list.json":
                return list(a, shopCart);
            case "detail.json":
                return detail(r.param("key"), shopCart, a);
            case "delete.json": {
                List<JSONObject> gone = chosen(a, r.param("skuId"), r.param("cartItemType"));
                if (gone.isEmpty()) {
                    return AppBackend.fail(46001, "商品不在购物车中");
                }
                for (JSONObject line : gone) {
                    pay(a, line, -line.getInt("number"));
                }
                remove(a, gone);
                return AppBackend.ok();
            }
            default: {
                JSONObject line = find(lines, r.param("skuId"), r.param("cartItemType"));
                if (line == null) {
                    return AppBackend.fail(46001, "商品不在购物车中");
                }
                int n = line.getInt("number");
                if ("plus.json".equals(name)) {
                    n++;
                } else if ("minus.json".equals(name)) {
                    n--;
                } else {
                    try {
                        n = Integer.parseInt(r.param("num"));
                    } catch (NumberFormatException e) {
                        n = 0;
                    }
                }
                if (n < 1) {
                    return AppBackend.fail(46003, "数量不能小于1");
                }
                if (!pay(a, line, n - line.getInt("number"))) {
                    return AppBackend.fail(44003, "积分不足，无法兑换");
                }
                line.put("number", n);
                return AppBackend.ok();
            }
        }
    }

    private JSONObject list(JSONObject a, boolean shopCart) throws JSONException {
        JSONObject o = AppBackend.ok();
        for (Map.Entry<String, List<JSONObject>> cart : carts(a, shopCart).entrySet()) {
            String key = cart.getKey();
            JSONObject vo = cartVO(cart.getValue(), promotion(cart.getValue().get(0)), shopCart);
            JSONObject row = new JSONObject().put("cartKey", key);
            if ("points".equals(key)) {
                add(o, shopCart ? "dataJifen" : "hkbCarts", vo.put("cartKey", key));
            } else if ("other".equals(key)) {
                JSONObject shop = seed.has("shops") ? seed.getJSONObject("shops").optJSONObject(a.optString("superior")) : null;
                add(o, "dataOther", vo.put("cartKey", key).put("shopTitle", shop != null ? shop.optString("titleFull") : ""));
            } else if (shopCart) {
                add(o, "dataHik", row.put("promotion", false).put("cartVO", vo));
            } else {
                if (vo.has("promotionVO")) {
                    row.put("promotion", vo.remove("promotionVO")).put("needAmount", vo.get("needAmount"))
                            .put("nextRulePercent", vo.get("nextRulePercent"));
                }
                add(o, "carts", row.put("cartVO", vo));
            }
        }
        return o;
    }

    private static void add(JSONObject o, String key, JSONObject row) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        o.getJSONArray(key).put(row);
    }

    /** One cart by its key; without a key (the screen opened after adding items) the plain own-brand cart. */
    private JSONObject detail(String key, boolean shopCart, JSONObject a) throws JSONException {
        key = key == null || key.isEmpty() ? "own" : key;
        List<JSONObject> lines = carts(a, shopCart).get(key);
        if (lines == null) {
            lines = new ArrayList<>();
        }
        String type = "other".equals(key) ? "30" : "points".equals(key) ? (shopCart ? "21" : "20") : "0";
        JSONObject cart = new JSONObject().put("cartItemType", Integer.parseInt(type));
        if (!"0".equals(type)) {
            JSONArray items = new JSONArray();
            for (JSONObject line : lines) {
                items.put(item(line));
            }
            return AppBackend.ok().put("cart", cart.put("items", items));
        }
        JSONObject vo = cartVO(lines, lines.isEmpty() ? null : promotion(lines.get(0)), shopCart);
        if (vo.has("promotionVO")) {
            cart.put("promotion", vo.remove("promotionVO")).put("rules", vo.remove("rules"))
                    .put("needAmount", vo.get("needAmount")).put("nextRulePercent", vo.get("nextRulePercent"));
        }
        return AppBackend.ok().put("cart", cart.put("cartVO", vo));
    }

    /** The carts the dealer sees, by cart key, in the order the lines came. */
    private Map<String, List<JSONObject>> carts(JSONObject a, boolean shopCart) throws JSONException {
        Map<String, List<JSONObject>> carts = new LinkedHashMap<>();
        JSONArray lines = lines(a);
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject goods = goods(line);
            if (goods == null) {
                continue;
            }
            String key;
            if (points(line)) {
                key = "points";
            } else if ("other".equals(goods.optString("brand"))) {
                key = "other"; // a cart of its own, whichever list asks
            } else if (shopCart) {
                key = "own";
            } else {
                key = promotion(line) != null ? "promotion-" + line.get("promotionId") : "own";
            }
            carts.computeIfAbsent(key, k -> new ArrayList<>()).add(line);
        }
        return carts;
    }

    /**
     * Counts and prices of lines: items, totalNumber, totalPrice, subtractAmount and totalActualPrice; with a
     * promotion (grade 1) also its best reached rule's discount (subtractAmount, orderDiscountAmount), what is
     * still needed for the next rule (needAmount, nextRulePercent), the promotion (promotionVO) and its rules.
     */
    private JSONObject cartVO(List<JSONObject> lines, JSONObject promotion, boolean shopCart) throws JSONException {
        JSONArray items = new JSONArray();
        int number = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject line : lines) {
            items.put(item(line));
            number += line.getInt("number");
            total = total.add(price(line).multiply(BigDecimal.valueOf(line.getInt("number"))));
        }
        JSONObject vo = new JSONObject().put("items", items).put("totalNumber", number)
                .put("totalPrice", total.doubleValue()).put("subtractAmount", 0);
        BigDecimal discount = BigDecimal.ZERO;
        if (promotion != null && !shopCart) {
            JSONArray rules = promotion.optJSONArray("rules");
            JSONObject reached = null;
            JSONObject next = null;
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (total.compareTo(new BigDecimal(rule.getString("minAmount"))) >= 0) {
                    reached = rule;
                } else if (next == null) {
                    next = rule;
                }
            }
            if (reached != null) {
                discount = total.multiply(new BigDecimal(reached.getString("percent"))).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
            }
            vo.put("promotion", true).put("orderDiscountAmount", discount.doubleValue()).put("subtractAmount", discount.doubleValue())
                    .put("needAmount", next == null ? 0 : new BigDecimal(next.getString("minAmount")).subtract(total).doubleValue())
                    .put("nextRulePercent", next == null ? 0 : next.get("percent"))
                    .put("rules", rules)
                    .put("promotionVO", new JSONObject().put("id", promotion.get("id")).put("title", promotion.optString("title"))
                            .put("typeName", promotion.optString("typeName")));
        }
        return vo.put("totalActualPrice", total.subtract(discount).doubleValue());
    }

    /** A cart line as the detail and checkout screens read it. */
    private JSONObject item(JSONObject line) throws JSONException {
        JSONObject goods = goods(line);
        String sku = points(line) ? line.optString("product") : line.optString("id");
        JSONObject item = new JSONObject().put("skuId", sku).put("productId", sku).put("itemId", goods.get("id"))
                .put("price", price(line).doubleValue()).put("quantity", line.getInt("number"));
        if (goods.has("saleType")) {
            item.put("saleType", goods.get("saleType"));
        }
        String title = goods.optString("title", goods.optString("name"));
        JSONObject product = new JSONObject().put("name", title).put("productName", title);
        if (goods.has("picUrl")) {
            product.put("picUrl", goods.getString("picUrl"));
        }
        return new JSONObject().put("item", item).put("product", product);
    }

    /** The account's cart lines; a line that came without an id gets the next one. */
    private static JSONArray lines(JSONObject a) throws JSONException {
        JSONArray lines = a.optJSONArray("cart");
        if (lines == null) {
            lines = new JSONArray();
            a.put("cart", lines);
        }
        int last = 0;
        for (int i = 0; i < lines.length(); i++) {
            last = Math.max(last, lines.getJSONObject(i).optInt("id"));
        }
        for (int i = 0; i < lines.length(); i++) {
            if (!lines.getJSONObject(i).has("id")) {
                lines.getJSONObject(i).put("id", ++last);
            }
        }
        return lines;
    }

    private static boolean points(JSONObject line) {
        String type = line.optString("cartItemType");
        return "20".equals(type) || "21".equals(type);
    }

    /** The line with this skuId among the lines of the cart item type ("20"/"21": points lines by item id). */
    private static JSONObject find(JSONArray lines, String sku, String type) throws JSONException {
        boolean points = "20".equals(type) || "21".equals(type);
        for (int i = 0; sku != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (points(line) == points && sku.trim().equals(line.optString(points ? "product" : "id"))) {
                return line;
            }
        }
        return null;
    }

    /** The lines a comma-separated skuId list names (the trailing comma the app adds is fine). */
    private static List<JSONObject> chosen(JSONObject a, String skus, String type) throws JSONException {
        List<JSONObject> chosen = new ArrayList<>();
        JSONArray lines = lines(a);
        for (String sku : (skus == null ? "" : skus).split(",")) {
            JSONObject line = find(lines, sku, type);
            if (line != null && !chosen.contains(line)) {
                chosen.add(line);
            }
        }
        return chosen;
    }

    private static void remove(JSONObject a, List<JSONObject> gone) throws JSONException {
        JSONArray lines = lines(a);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            if (!gone.contains(lines.getJSONObject(i))) {
                kept.put(lines.getJSONObject(i));
            }
        }
        a.put("cart", kept);
    }

    /** The product of a line, or for a points line the points item; null if the seed has none. */
    private JSONObject goods(JSONObject line) throws JSONException {
        if (!points(line)) {
            return app.product(line.getInt("product"));
        }
        return app.pointsItem(line.optString("cartItemType"), line.optString("product"));
    }

    /**
     * A points line's change of pieces moves the balance its exchange paid from (CatalogBackend.add): more pieces
     * pay their points, fewer give them back; false, and nothing paid, when the balance is short.
     */
    private boolean pay(JSONObject a, JSONObject line, int change) throws JSONException {
        return !points(line) || CatalogBackend.pay(a, line.getString("cartItemType"),
                new BigDecimal(goods(line).getString("price")).multiply(BigDecimal.valueOf(change)));
    }

    /** What a line's unit costs at checkout; a points item's points are paid in the cart (exchange, pay). */
    private BigDecimal price(JSONObject line) throws JSONException {
        return points(line) ? BigDecimal.ZERO : new BigDecimal(goods(line).getString("price"));
    }

    /** The seeded promotion (with rules) a line was added under; null for a plain line. */
    private JSONObject promotion(JSONObject line) throws JSONException {
        String id = line.optString("promotionId");
        JSONArray all = seed.optJSONArray("promotions");
        for (int i = 0; !id.isEmpty() && all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id) && all.getJSONObject(i).has("rules")) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- checkout ----

    /**
     * confirm.json: the chosen lines priced, the default address, the usable vouchers and the credit;
     * confirm_create.json: the order made from them. Replies carry no errmsg unless they fail: the
     * screen takes any errmsg for an error.
     */
    private JSONObject checkout(boolean create, JSONObject a, StandInServer.Request r) throws Exception {
        String type = r.param("cartItemType");
        List<JSONObject> lines = chosen(a, r.param("skuId"), type);
        String promotionId = r.param("promotionId");
        for (JSONObject line : lines) {
            if (promotionId != null && !promotionId.equals(line.optString("promotionId"))) {
                return AppBackend.fail(46004, "商品不属于该促销活动");
            }
        }
        if (lines.isEmpty()) {
            return AppBackend.fail(46002, "请选择要结算的商品");
        }
        boolean grade2 = "2".equals(a.optString("userGrade"));
        JSONObject vo = cartVO(lines, promotionId == null ? null : promotion(lines.get(0)), grade2);
        vo.remove("promotionVO");
        vo.remove("rules");
        vo.put("subtractAmount", 0);
        BigDecimal actual = BigDecimal.valueOf(vo.getDouble("totalActualPrice")).setScale(2, RoundingMode.HALF_UP);
        JSONObject credit = a.optJSONObject("credit");
        if (!create) {
            JSONObject o = new JSONObject().put("errcode", 0).put("cartVO", vo);
            JSONObject address = defaultAddress(a);
            if (address != null) {
                o.put("defaultAddressVO", addressVO(address));
            }
            JSONArray usable = new JSONArray();
            for (JSONObject v : vouchers(a)) {
                if (v.getInt("status") == 1 && actual.compareTo(BigDecimal.valueOf(v.optInt("needMeetAmount"))) >= 0) {
                    usable.put(v);
                }
            }
            if (usable.length() > 0) {
                o.put("couponUserVOs", usable);
            }
            if (credit != null) {
                o.put("amount", credit.getDouble("amount")).put("amountBorrow", credit.getDouble("amountBorrow"))
                        .put("overAmount", actual.compareTo(BigDecimal.valueOf(credit.getDouble("amount"))) > 0);
            }
            return o;
        }
        JSONObject address = AppBackend.address(a, r.param("addressId"));
        if (address == null) {
            return AppBackend.fail(45003, "请选择收货地址");
        }
        JSONObject voucher = null;
        BigDecimal pay = actual;
        if (r.param("couponUserId") != null) {
            for (JSONObject v : vouchers(a)) {
                voucher = v.optString("id").equals(r.param("couponUserId")) ? v : voucher;
            }
            if (voucher == null || voucher.getInt("status") != 1) {
                return AppBackend.fail(47001, "该代金券不可用");
            }
            if (actual.compareTo(BigDecimal.valueOf(voucher.optInt("needMeetAmount"))) < 0) {
                return AppBackend.fail(47002, "订单满" + voucher.optInt("needMeetAmount") + "元才能使用该代金券");
            }
            pay = actual.subtract(BigDecimal.valueOf(voucher.getInt("amount"))).max(BigDecimal.ZERO);
        }
        JSONObject addressVO = addressVO(address);
        JSONObject shipTo = new JSONObject(addressVO.getJSONObject("address").toString())
                .put("province", addressVO.optString("province")).put("city", addressVO.optString("city"))
                .put("district", addressVO.optString("district"));
        JSONObject fields = new JSONObject().put("addressId", address.getString("id")).put("address", shipTo)
                .put("orderRemark", r.param("orderRemark") == null ? "" : r.param("orderRemark"))
                .put("cartItemType", type == null ? "0" : type).put("totalNum", vo.getInt("totalNumber"))
                .put("orderReceipt", AppBackend.money(BigDecimal.valueOf(vo.getDouble("totalPrice"))))
                .put("orderPreference", AppBackend.money(BigDecimal.valueOf(vo.optDouble("orderDiscountAmount", 0))))
                .put("orderDiscount", AppBackend.money(actual.subtract(pay)))
                .put("orderActualReceipt", AppBackend.money(pay));
        if (promotionId != null) {
            fields.put("promotionId", promotionId).put("split", "1".equals(r.param("split")) ? "1" : "0");
        }
        if (voucher != null) {
            fields.put("couponUserId", voucher.get("id"));
        }
        if (grade2 && "30".equals(type)) {
            fields.put("saleType", "1");
        }
        JSONArray items = new JSONArray();
        for (JSONObject line : lines) {
            // a points line costs nothing here: its item goes in at price 0
            JSONObject goods = points(line) ? new JSONObject(goods(line).toString()).put("price", "0") : goods(line);
            items.put(new JSONObject().put("product", goods).put("number", line.getInt("number")));
        }
        JSONObject order = orders.create(a, items, fields);
        remove(a, lines);
        if (voucher != null) {
            voucher.put("status", 2);
        }
        AppBackend.draw(a, pay);
        JSONObject reply = new JSONObject().put("id", order.get("id")).put("sid", order.optString("sid", String.valueOf(order.get("id"))))
                .put("orderActualReceipt", AppBackend.money(pay));
        for (String key : new String[]{"saleType", "actions", "split"}) {
            if (order.has(key)) {
                reply.put(key, order.get(key));
            }
        }
        JSONObject to = addressVO.getJSONObject("address");
        return new JSONObject().put("errcode", 0).put("order", reply)
                .put("addressVO", new JSONObject().put("address", new JSONObject().put("address", to.getString("address"))
                        .put("userName", to.getString("userName"))
                        .put("mobile", to.getString("mobile").isEmpty() ? to.getString("phone") : to.getString("mobile"))));
    }

    /** The account's vouchers as the voucher list reads them. */
    private static List<JSONObject> vouchers(JSONObject a) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = a.optJSONArray("vouchers");
        for (int i = 0; all != null && i < all.length(); i++) {
            rows.add(all.getJSONObject(i).put("userSid", a.optString("userSid")));
        }
        return rows;
    }

    // ---- the address book ----

    private JSONObject address(String name, JSONObject a, StandInServer.Request r) throws JSONException {
        JSONArray all = a.optJSONArray("addresses");
        if (all == null) {
            all = new JSONArray();
            a.put("addresses", all);
        }
        switch (name) {
            case "list.json": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    data.put(addressVO(all.getJSONObject(i)));
                }
                return AppBackend.ok().put("data", data);
            }
            case "default.json": {
                JSONObject address = defaultAddress(a);
                return address == null ? AppBackend.fail(45001, "暂无默认收货地址") : AppBackend.ok().put("data", addressVO(address));
            }
            case "province.json": {
                String parent = r.param("parentId") == null ? "0" : r.param("parentId");
                JSONArray data = new JSONArray();
                JSONArray regions = seed.optJSONArray("regions");
                for (int i = 0; regions != null && i < regions.length(); i++) {
                    JSONObject region = regions.getJSONObject(i);
                    if (region.optString("pid").equals(parent)) {
                        data.put(new JSONObject(region.toString()).put("dataKey", level(region)));
                    }
                }
                return AppBackend.ok().put("data", data);
            }
            case "save.json":
                return save(a, all, r);
            default: {
                JSONObject address = AppBackend.address(a, r.param("id"));
                if (address == null) {
                    return AppBackend.fail(45002, "收货地址不存在");
                }
                if ("set_default.json".equals(name)) {
                    for (int i = 0; i < all.length(); i++) {
                        all.getJSONObject(i).put("isDefault", all.getJSONObject(i) == address ? "1" : "0");
                    }
                    return AppBackend.ok();
                }
                if ("1".equals(address.optString("isDefault"))) {
                    return AppBackend.fail(45004, "默认收货地址不能删除");
                }
                JSONArray kept = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i) != address) {
                        kept.put(all.getJSONObject(i));
                    }
                }
                a.put("addresses", kept);
                return AppBackend.ok();
            }
        }
    }

    /** A new address (no id) or a change to one; the regions must be a province, its city and that city's district. */
    private JSONObject save(JSONObject a, JSONArray all, StandInServer.Request r) throws JSONException {
        JSONObject province = region(r.param("province"));
        JSONObject city = region(r.param("city"));
        String districtId = r.param("district") == null || r.param("district").isEmpty() ? "0" : r.param("district");
        JSONObject district = region(districtId);
        if (province == null || !"province".equals(level(province))) {
            return AppBackend.fail(45005, "请选择省份");
        }
        if (city == null || !city.optString("pid").equals(province.optString("id"))) {
            return AppBackend.fail(45006, "请选择城市");
        }
        if (!"0".equals(districtId) && (district == null || !district.optString("pid").equals(city.optString("id")))) {
            return AppBackend.fail(45007, "请选择区县");
        }
        for (String field : new String[]{"userName", "address"}) {
            if (r.param(field) == null || r.param(field).trim().isEmpty()) {
                return AppBackend.fail(45008, "请填写收货人和街道地址");
            }
        }
        JSONObject address;
        if (r.param("id") != null) {
            address = AppBackend.address(a, r.param("id"));
            if (address == null) {
                return AppBackend.fail(45002, "收货地址不存在");
            }
        } else {
            int last = 0;
            for (int i = 0; i < all.length(); i++) {
                last = Math.max(last, all.getJSONObject(i).optInt("id"));
            }
            address = new JSONObject().put("id", String.valueOf(last + 1)).put("isDefault", all.length() == 0 ? "1" : "0");
            all.put(address);
        }
        address.put("province", province.getString("id")).put("city", city.getString("id")).put("district", districtId);
        for (String field : new String[]{"userName", "address", "zipcode", "mobile", "phone"}) {
            address.put(field, r.param(field) == null ? "" : r.param(field).trim());
        }
        return AppBackend.ok();
    }

    private static JSONObject defaultAddress(JSONObject a) throws JSONException {
        JSONArray all = a.optJSONArray("addresses");
        for (int i = 0; all != null && i < all.length(); i++) {
            if ("1".equals(all.getJSONObject(i).optString("isDefault"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** An address as the list, the default and checkout read it: region names beside the record. */
    private JSONObject addressVO(JSONObject address) throws JSONException {
        JSONObject record = new JSONObject(address.toString());
        JSONObject vo = new JSONObject().put("address", record);
        for (String level : new String[]{"province", "city", "district"}) {
            JSONObject region = region(address.optString(level));
            if (region != null) {
                vo.put(level, region.getString("dataValue"));
            } else {
                record.remove(level);
            }
        }
        for (String field : new String[]{"zipcode", "mobile", "phone"}) {
            record.put(field, record.optString(field));
        }
        return vo;
    }

    private JSONObject region(String id) throws JSONException {
        JSONArray regions = seed.optJSONArray("regions");
        for (int i = 0; id != null && regions != null && i < regions.length(); i++) {
            if (regions.getJSONObject(i).optString("id").equals(id)) {
                return regions.getJSONObject(i);
            }
        }
        return null;
    }

    /** "province", "city" or "district", by how far the region is below the top. */
    private String level(JSONObject region) throws JSONException {
        if ("0".equals(region.optString("pid"))) {
            return "province";
        }
        JSONObject parent = region(region.optString("pid"));
        return parent != null && "0".equals(parent.optString("pid")) ? "city" : "district";
    }
}
