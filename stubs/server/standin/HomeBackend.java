/*
 * Stand-in: the part of the app's backend for the home tab, the lucky wheel, the product tab and the shop pages.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed:
 *   news/ and news2/ home_topic, home_ppt: the home tab's news (the "newsTopics" of the news list, pinned first,
 *   then newest) and banners, by dir;
 *   shop_home/ (the grade-1 dealer's shop: a grade-1 dealer's own, a grade-2 dealer's superior's) and shop_home2/
 *   (the signed-in dealer's own shop): top_info (header and banners), home_products (the best sellers of each
 *   brand), list_hik and list_other (the products of a brand as CatalogBackend.productList finds them: by keyword,
 *   category or promotion, sorted and paged), topics (the
 *   shop's news, newest first, paged), topic (one of them by id), about (the shop's page);
 *   draw_lottery/ list (the current wheel) and drawCoupon (each account draws once; the prizes come round in turn).
 */
package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeBackend extends AppPart {

    /** The routes this part answers. */
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "news/home_topic.json", "news2/home_topic.json", "news/home_ppt.json", "news2/home_ppt.json",
            "draw_lottery/list.json", "draw_lottery/drawCoupon.json",
            "shop_home/top_info.json", "shop_home/home_products.json", "shop_home/list_hik.json", "shop_home/list_other.json",
            "shop_home/topics.json", "shop_home/topic.json", "shop_home/about.json",
            "shop_home2/top_info.json", "shop_home2/home_products.json", "shop_home2/list_hik.json", "shop_home2/list_other.json",
            "shop_home2/topics.json", "shop_home2/topic.json", "shop_home2/about.json"));

    /** How many products of each brand the shop's home tab shows. */
    private static final int HOME_PRODUCTS = 6;

    /** Accounts that have drawn in the current lottery. */
    private final Set<String> drawn = new HashSet<>();
    private int draws;

    HomeBackend(AppBackend app) {
        super(app);
    }

    @Override
    boolean owns(String route) {
        return ROUTES.contains(route);
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        String dir = route.substring(0, route.lastIndexOf('/'));
        String name = route.substring(route.lastIndexOf('/') + 1);
        switch (route) {
            case "news/home_topic.json":
            case "news2/home_topic.json": {
                List<JSONObject> rows = AppBackend.pinnedFirst(AppBackend.list(app.byDir("newsTopics", dir)));
                JSONArray topics = new JSONArray();
                for (JSONObject t : rows) {
                    topics.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title")).put("dateStr", t.getString("dateStr")));
                }
                return AppBackend.ok().put("topics", topics);
            }
            case "news/home_ppt.json":
            case "news2/home_ppt.json":
                return AppBackend.ok().put("ppts", app.byDir("ppts", dir));
            case "draw_lottery/list.json":
            case "draw_lottery/drawCoupon.json":
                return lottery(a, name.equals("drawCoupon.json"), r);
            default:
                return shop(dir, name, a, r);
        }
    }

    private JSONObject shop(String dir, String name, JSONObject a, StandInServer.Request r) throws JSONException {
        String owner = "shop_home".equals(dir) && "2".equals(a.optString("userGrade")) ? a.optString("superior") : a.getString("userName");
        JSONObject shop = seed.has("shops") ? seed.getJSONObject("shops").optJSONObject(owner) : null;
        if (shop == null) {
            return AppBackend.fail(8001, "该店铺尚未建立");
        }
        switch (name) {
            case "top_info.json": {
                JSONObject info = new JSONObject(shop.toString());
                return AppBackend.ok().put("ppts", info.remove("ppts")).put("shop", info);
            }
            case "home_products.json":
                return AppBackend.ok().put("hikPl", new JSONArray(bestSellers("own"))).put("othPl", new JSONArray(bestSellers("other")));
            case "list_hik.json":
            case "list_other.json":
                // by keyword, category or promotion, as the mall list (the search and item picker of grade 2 send them)
                return CatalogBackend.productList(app, name.equals("list_hik.json") ? "own" : "other", r);
            case "topics.json":
                return AppBackend.page(newestFirst(app.byDir("shopTopics", owner)), r.param("p"));
            case "topic.json":
                for (JSONObject t : newestFirst(app.byDir("shopTopics", owner))) {
                    if (t.getString("id").equals(r.param("id"))) {
                        return AppBackend.ok().put("topic", t);
                    }
                }
                return AppBackend.fail(8002, "该活动不存在");
            default: {
                JSONObject about = seed.optJSONObject("shopAbout");
                if (about == null || !about.has(owner)) {
                    return AppBackend.fail(8003, "店铺暂无介绍");
                }
                return AppBackend.ok().put("about", new JSONObject().put("content", about.getString(owner)));
            }
        }
    }

    /** The HOME_PRODUCTS best-selling products of a brand, best first. */
    private List<JSONObject> bestSellers(String brand) throws JSONException {
        List<JSONObject> rows = app.products(brand);
        rows.sort((x, y) -> Integer.compare(y.optInt("sales"), x.optInt("sales")));
        return rows.subList(0, Math.min(HOME_PRODUCTS, rows.size()));
    }

    private static List<JSONObject> newestFirst(JSONArray list) throws JSONException {
        List<JSONObject> rows = AppBackend.list(list);
        rows.sort((x, y) -> y.optString("dateStr").compareTo(x.optString("dateStr")));
        return rows;
    }

    /** The current lottery; each account draws once, the prizes come round in turn. */
    private JSONObject lottery(JSONObject a, boolean draw, StandInServer.Request r) throws JSONException {
        JSONObject lottery = seed.optJSONObject("lottery");
        if (lottery == null) {
            return AppBackend.fail(43000, "暂无抽奖活动");
        }
        if (!draw) {
            return AppBackend.ok().put("id", lottery.getInt("id")).put("dateDiskPicUrl", lottery.getString("dateDiskPicUrl"));
        }
        if (!lottery.optString("id").equals(r.param("id"))) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        if (!drawn.add(a.getString("userName"))) {
            return AppBackend.fail(43001, "您已参加过本次抽奖");
        }
        JSONArray prizes = lottery.getJSONArray("prizes");
        JSONObject prize = prizes.getJSONObject(draws++ % prizes.length());
        return AppBackend.ok().put("errmsg", prize.getString("errmsg")).put("angle", prize.getInt("angle"));
    }
}
