/*
 * Stand-in: the part of the app's backend for search, product details, the category tree, adding to the cart, the inventory and points exchange.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed:
 *   items/ list (the mall's own-brand products by keyword and category, or a promotion's, sorted and paged), detail,
 *   page_product (the products an order line may swap to: those of its category), list_hkb (the coin items
 *   with the grade-1 balance); shop_home/ and shop_home2/ item_hik and item_other (one product of that brand);
 *   category/ category_tree (the "categories" tree), suggest (titles matching a keyword);
 *   shopping_cart/ and shop_cart/ add (puts products, or points items with cartItemType 20/21, into the
 *   account's "cart" lines; an exchange takes its points at once);
 *   inventory/ detail, total, add, delete (the grade-2 shop's list, "inventory" by dealer);
 *   jifen/ list_jifen (the points items with the grade-2 balance).
 * A product has one sku whose id is the product's id; a points item's sku is its own id.
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CatalogBackend extends AppPart {

    CatalogBackend(AppBackend app) {
        super(app);
    }

    @Override
    boolean owns(String route) {
        switch (route) {
            case "items/list.json":
            case "items/detail.json":
            case "items/page_product.json":
            case "items/list_hkb.json":
            case "shop_home/item_hik.json":
            case "shop_home/item_other.json":
            case "shop_home2/item_hik.json":
            case "shop_home2/item_other.json":
            case "category/category_tree.json":
            case "category/suggest.json":
            case "shopping_cart/add.json":
            case "shop_cart/add.json":
            case "inventory/detail.json":
            case "inventory/total.json":
            case "inventory/add.json":
            case "inventory/delete.json":
            case "jifen/list_jifen.json":
                return true;
            default:
                return false;
        }
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        switch (route) {
            case "items/list.json":
                return productList(app, "own", r);
            case "items/detail.json":
                return detail("own", r.param("id"));
            case "items/page_product.json":
                return swapProducts(r);
            case "items/list_hkb.json":
                return pointsItems(a, 20, r);
            case "jifen/list_jifen.json":
                return pointsItems(a, 21, r);
            case "shop_home/item_hik.json":
            case "shop_home2/item_hik.json":
                return detail("own", r.param("id"));
            case "shop_home/item_other.json":
            case "shop_home2/item_other.json":
                return detail("other", r.param("id"));
            case "category/category_tree.json":
                return AppBackend.ok().put("data", new JSONObject().put("children", categories(0)));
            case "category/suggest.json":
                return suggest(r.param("keyword"));
            case "shopping_cart/add.json":
            case "shop_cart/add.json":
                return add(a, r);
            default:
                return inventory(route, a, r);
        }
    }

    /**
     * The products of a brand matching keyword (in the title) and cid (the category or its parent), or with
     * promotionId those of that promotion ("promotions" items), sorted and paged; the rows carry categoryId and
     * skuId. Also the shop lists' answer (HomeBackend), which the search and the item picker of grade 2 read.
     */
    static JSONObject productList(AppBackend app, String brand, StandInServer.Request r) throws JSONException {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        int cid = number(r.param("cid"));
        JSONObject promotion = r.param("promotionId") != null ? promotion(app, r.param("promotionId")) : null;
        List<Integer> promoted = promotion != null ? promoted(promotion) : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : app.products(brand)) {
            boolean in = r.param("promotionId") != null ? promoted != null && promoted.contains(p.getInt("id"))
                    : cid <= 0 || inCategory(app, p, cid);
            if (p.getString("title").toLowerCase().contains(keyword) && in) {
                rows.add(row(p));
            }
        }
        JSONObject o = AppBackend.page(AppBackend.sorted(rows, r), r.param("p"));
        if (rows.isEmpty()) {
            // nothing found: the lists show their empty view when "data" is absent
            o.getJSONObject("pageData").remove("data");
        }
        return o;
    }

    /** The own-brand products of the category of the order line's product (productId), paged. */
    private JSONObject swapProducts(StandInServer.Request r) throws JSONException {
        JSONObject line = app.product(number(r.param("productId")));
        if (line == null) {
            return AppBackend.fail(46001, "商品不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : app.products("own")) {
            if (p.optString("cid").equals(line.optString("cid"))) {
                rows.add(row(p).put("itemId", p.getInt("id")).put("name", p.getString("title")));
            }
        }
        return AppBackend.page(rows, r.param("p"));
    }

    /** The seeded promotion with that id, or null. */
    private static JSONObject promotion(AppBackend app, String id) throws JSONException {
        return AppBackend.byId(AppBackend.list(app.seed.optJSONArray("promotions")), id);
    }

    /** The ids of the promotion's products. */
    private static List<Integer> promoted(JSONObject promotion) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject item : AppBackend.list(promotion.optJSONArray("items"))) {
            ids.add(item.getInt("product"));
        }
        return ids;
    }

    /** A product's list row: the product with its categoryId and skuId. */
    private static JSONObject row(JSONObject p) throws JSONException {
        JSONObject o = new JSONObject(p.toString()).put("skuId", String.valueOf(p.getInt("id")));
        if (p.has("cid")) {
            o.put("categoryId", number(p.getString("cid")));
        }
        return o;
    }

    /** Whether the product is in the category cid or in a child of it. */
    private static boolean inCategory(AppBackend app, JSONObject p, int cid) throws JSONException {
        int own = number(p.optString("cid"));
        JSONArray all = app.seed.optJSONArray("categories");
        for (int i = 0; own != cid && all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == own) {
                return all.getJSONObject(i).getInt("parentId") == cid;
            }
        }
        return own == cid;
    }

    /** The categories under parent, each as {category, children}. */
    private JSONArray categories(int parent) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = seed.optJSONArray("categories");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("parentId") == parent) {
                out.put(new JSONObject().put("category", c).put("children", categories(c.getInt("id"))));
            }
        }
        return out;
    }

    /** Up to ten own-brand product titles containing the keyword; no "data" for a blank keyword. */
    private JSONObject suggest(String keyword) throws JSONException {
        JSONObject o = AppBackend.ok();
        if (keyword == null || keyword.trim().isEmpty()) {
            return o;
        }
        JSONArray data = new JSONArray();
        for (JSONObject p : app.products("own")) {
            if (data.length() < 10 && p.getString("title").toLowerCase().contains(keyword.trim().toLowerCase())) {
                data.put(new JSONObject().put("title", p.getString("title")).put("id", p.getInt("id")));
            }
        }
        return o.put("data", data);
    }

    /** One product of the brand with its sku, model and description ("productDetails"). */
    private JSONObject detail(String brand, String id) throws JSONException {
        JSONObject p = app.product(number(id));
        if (p == null || !brand.equals(p.optString("brand"))) {
            return AppBackend.fail(46001, "商品不存在");
        }
        JSONObject item = row(p);
        JSONObject details = seed.has("productDetails") ? seed.getJSONObject("productDetails").optJSONObject(id) : null;
        item.put("model", details != null ? details.optString("model") : "");
        item.put("content", details != null ? details.optString("content") : "<p>" + p.getString("title") + "</p>");
        return AppBackend.ok().put("item", item);
    }

    /** The points items of a cart item type (20 coin, 21 points), paged, with the account's balance as "score". */
    private JSONObject pointsItems(JSONObject a, int cartItemType, StandInServer.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = seed.optJSONArray("pointsItems");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("cartItemType") == cartItemType) {
                rows.add(all.getJSONObject(i));
            }
        }
        return AppBackend.page(rows, r.param("p")).put("score", a.optString(balanceKey(cartItemType), "0"));
    }

    /** The account field an exchange pays from: grade 1's coins ("score") for 20, grade 2's points ("coin") for 21. */
    private static String balanceKey(int cartItemType) {
        return cartItemType == 20 ? "score" : "coin";
    }

    /** Takes the points (a negative cost gives them back) from the balance of the cart item type; false, and nothing taken, when short. */
    static boolean pay(JSONObject a, String cartItemType, BigDecimal cost) throws JSONException {
        String key = balanceKey(number(cartItemType));
        BigDecimal left = new BigDecimal(a.optString(key, "0")).subtract(cost);
        if (left.signum() < 0) {
            return false;
        }
        a.put(key, a.opt(key) instanceof String ? left.toPlainString() : left);
        return true;
    }

    /**
     * Puts the skus (skuId "a,b,", else itemId) into the cart lines, num (default 1) each: a line of the same
     * product, cartItemType and promotionId grows, else a line is appended with the cartItemType and
     * promotionId sent. cartItemType 20/21 puts points items and pays their points at once. A promotionId
     * must name a running promotion that holds every product, else nothing is added; without one, itemIds of a
     * promotion's items (the promotion search's) name it.
     */
    private JSONObject add(JSONObject a, StandInServer.Request r) throws JSONException {
        List<Integer> ids = ids(r.param("skuId"));
        if (ids.isEmpty()) {
            ids = ids(r.param("itemId"));
        }
        if (ids.isEmpty()) {
            return AppBackend.fail(44001, "请选择商品");
        }
        String type = r.param("cartItemType");
        boolean exchange = "20".equals(type) || "21".equals(type);
        int n = Math.max(1, number(r.param("num")));
        // checkout applies the promotion's rules: only a running promotion's own products go in under it
        String promotionId = r.param("promotionId") != null ? r.param("promotionId") : promotionOf(r.param("itemId"));
        List<Integer> promoted = null;
        if (promotionId != null && !promotionId.isEmpty()) {
            JSONObject promotion = promotion(app, promotionId);
            if (promotion == null) {
                return AppBackend.fail(44004, "促销活动不存在");
            }
            if (app.rest(promotion.optLong("endsInSeconds")) <= 0) {
                return AppBackend.fail(44004, "该促销活动已结束");
            }
            promoted = promoted(promotion);
        }
        BigDecimal cost = BigDecimal.ZERO;
        for (int id : ids) {
            JSONObject item = exchange ? app.pointsItem(type, String.valueOf(id)) : app.product(id);
            if (item == null) {
                return AppBackend.fail(44002, "商品不存在或已下架");
            }
            if (promoted != null && !promoted.contains(id)) {
                return AppBackend.fail(44005, "该商品不参加此促销活动");
            }
            cost = cost.add(new BigDecimal(item.getString("price")).multiply(BigDecimal.valueOf(n)));
        }
        if (exchange && !pay(a, type, cost)) {
            return AppBackend.fail(44003, "积分不足，无法兑换");
        }
        if (!a.has("cart")) {
            a.put("cart", new JSONArray());
        }
        JSONArray lines = a.getJSONArray("cart");
        for (int id : ids) {
            JSONObject line = null;
            for (int i = 0; i < lines.length() && line == null; i++) {
                JSONObject l = lines.getJSONObject(i);
                if (l.getInt("product") == id && l.optString("cartItemType", "0").equals(type == null ? "0" : type)
                        && l.optString("promotionId").equals(promotionId == null ? "" : promotionId)) {
                    line = l;
                }
            }
            if (line == null) {
                line = new JSONObject().put("product", id).put("number", 0);
                line.putOpt("cartItemType", type).putOpt("promotionId", promotionId);
                lines.put(line);
            }
            line.put("number", line.getInt("number") + n);
        }
        return AppBackend.ok();
    }

    /** The id of the seeded promotion with an item (by the item's own id) among itemIds, or null. */
    private String promotionOf(String itemIds) throws JSONException {
        List<Integer> ids = ids(itemIds);
        for (JSONObject p : AppBackend.list(seed.optJSONArray("promotions"))) {
            for (JSONObject item : AppBackend.list(p.optJSONArray("items"))) {
                if (ids.contains(item.getInt("id"))) {
                    return p.optString("id");
                }
            }
        }
        return null;
    }

    /** The grade-2 shop's inventory ("清单"): detail, total, add (itemId, type) and delete (id). */
    private JSONObject inventory(String route, JSONObject a, StandInServer.Request r) throws JSONException {
        JSONObject inventory = seed.optJSONObject("inventory");
        if (inventory == null) {
            inventory = new JSONObject();
            seed.put("inventory", inventory);
        }
        if (!inventory.has(a.getString("userName"))) {
            inventory.put(a.getString("userName"), new JSONObject().put("shopId", 0).put("lines", new JSONArray()));
        }
        JSONObject own = inventory.getJSONObject(a.getString("userName"));
        JSONArray lines = own.getJSONArray("lines");
        switch (route) {
            case "inventory/total.json":
                return AppBackend.ok().put("cartNum", lines.length());
            case "inventory/add.json": {
                JSONObject p = app.product(number(r.param("itemId")));
                int type = number(r.param("type"));
                if (p == null || !(type == 0 ? "own" : "other").equals(p.optString("brand"))) {
                    return AppBackend.fail(45001, "商品不存在");
                }
                int next = 1;
                for (int i = 0; i < lines.length(); i++) {
                    if (lines.getJSONObject(i).getInt("productId") == p.getInt("id")) {
                        return AppBackend.fail(45002, "该商品已在清单中");
                    }
                    next = Math.max(next, lines.getJSONObject(i).getInt("id") + 1);
                }
                String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                lines.put(new JSONObject().put("id", next).put("productId", p.getInt("id")).put("type", type).put("gmtCreate", now));
                return AppBackend.ok();
            }
            case "inventory/delete.json":
                for (int i = 0; i < lines.length(); i++) {
                    if (String.valueOf(lines.getJSONObject(i).getInt("id")).equals(r.param("id"))) {
                        lines.remove(i);
                        return AppBackend.ok();
                    }
                }
                return AppBackend.fail(45003, "清单中没有该商品");
            default: {
                JSONArray own0 = new JSONArray();
                JSONArray other = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    JSONObject p = app.product(line.getInt("productId"));
                    JSONObject details = seed.has("productDetails")
                            ? seed.getJSONObject("productDetails").optJSONObject(String.valueOf(p.getInt("id"))) : null;
                    (line.getInt("type") == 0 ? own0 : other).put(new JSONObject().put("id", line.getInt("id"))
                            .put("itemId", p.getInt("id")).put("productId", p.getInt("id")).put("shopId", own.getInt("shopId"))
                            .put("type", line.getInt("type")).put("gmtCreate", line.getString("gmtCreate"))
                            .put("gmtModify", line.optString("gmtModify", line.getString("gmtCreate")))
                            .put("itemName", p.getString("title")).put("picUrl", p.optString("picUrl"))
                            .put("productName", details != null ? details.optString("model") : ""));
                }
                return AppBackend.ok().put("dataHik", own0).put("dataOther", other)
                        .put("shareUrl", "http://app.dealer.example/share/inventory/" + a.getString("userSid"));
            }
        }
    }

    /** The ids of a list like "12,34," (blanks skipped, -1 for one that is no number). */
    private static List<Integer> ids(String list) {
        return AppBackend.ids(list).stream().map(CatalogBackend::number).collect(Collectors.toList());
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
