/*
 * Stand-in: the part of the app's backend for promotions, the flash sale, lotteries and prizes.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed:
 * "promotions" (rules and items, ending relative to the stand-in's start), "miao" (flash-sale
 * sessions with their stock and the grades that may buy), "lotteries" (draw chances and tasks per
 * dealer) and "prizes" (each dealer's won prizes, dated days before today). Countdowns come from the
 * stand-in's clock; a flash-sale order takes one from stock, draws on the dealer's "credit" as
 * checkout does and joins the dealer's orders (made through OrderBackend.create); a claimed prize
 * stays claimed; task progress counts the orders the dealer made since the stand-in started. A wheel
 * draw takes one of the dealer's chances and gives the lottery's seeded prize slots in turn (the k-th
 * draw the k-th slot, the angle its middle); a won prize joins the dealer's prizes.
 * shopping_cart/total.json (the cart count of the promotion search) counts the pieces in the cart.
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class PromotionBackend extends AppPart {

    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "promotions/list.json", "promotions/detail.json", "promotions/list_item.json",
            "shopping_cart/total.json",
            "miao/ing.json", "miao/items.json", "miao_order/create_seckill_order.json",
            "lottery/list.json", "lottery/detail.json", "lottery/receive_month_award.json",
            "lottery/get_progress.json", "lottery/add_num.json",
            "lottery/draw_month.json", "lottery/draw_rate.json", "lottery/draw_amount.json", "lottery/draw_score.json",
            "prizes/list.json", "prizes/list_score.json", "prizes/receive.json", "prizes/get_progress.json"));

    private final OrderBackend orders;
    /** Orders that existed before this stand-in started; task progress counts only later ones. */
    private final Set<JSONObject> earlierOrders = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Flash-sale stock left, by session id. */
    private final Map<Integer, Integer> stock = new HashMap<>();
    /** {num, numUsed, task reward taken (0/1)} by userName + "/" + lottery id. */
    private final Map<String, int[]> chances = new HashMap<>();
    /** Each dealer's prize records (copies of the seed; claiming changes "status"). */
    private final Map<String, List<JSONObject>> prizes = new HashMap<>();
    private int lastPrizeId = 900;

    PromotionBackend(AppBackend app, OrderBackend orders) {
        super(app);
        this.orders = orders;
        earlierOrders.addAll(orders.orders);
        try {
            for (JSONObject s : AppBackend.list(seed.optJSONObject("miao") != null ? seed.getJSONObject("miao").optJSONArray("sessions") : null)) {
                stock.put(s.getInt("id"), s.optInt("stock"));
            }
            JSONObject all = seed.optJSONObject("prizes");
            for (String user : names(all)) {
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject p : AppBackend.list(all.getJSONArray(user))) {
                    records.add(new JSONObject(p.toString()));
                }
                prizes.put(user, records);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad promotion seed: " + e.getMessage(), e);
        }
    }

    @Override
    boolean owns(String route) {
        return ROUTES.contains(route);
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        switch (route) {
            case "promotions/list.json":
                return promotionList(r);
            case "promotions/detail.json":
                return promotionDetail(r);
            case "promotions/list_item.json":
                return promotionItems(r);
            case "shopping_cart/total.json":
                return cartTotal(a);
            case "miao/ing.json":
                return sessions(a);
            case "miao/items.json":
                return sessionItems(r);
            case "miao_order/create_seckill_order.json":
                return seckillOrder(a, r);
            case "lottery/list.json":
                return lotteryList(r);
            case "lottery/detail.json":
                return lotteryDetail(a, r);
            case "lottery/receive_month_award.json":
                return monthAward(a, r);
            case "lottery/get_progress.json":
                return taskProgress(a, r);
            case "lottery/add_num.json":
                return addChance(a, r);
            case "lottery/draw_month.json":
            case "lottery/draw_amount.json":
            case "lottery/draw_score.json":
                return draw(a, r, route.substring("lottery/draw_".length(), route.length() - ".json".length()));
            case "lottery/draw_rate.json":
                return drawRate(a, r);
            case "prizes/list.json":
            case "prizes/list_score.json":
                return prizeList(a, r, route.endsWith("list_score.json"));
            case "prizes/receive.json":
                return receivePrize(a, r);
            case "prizes/get_progress.json":
                return prizeProgress(a, r);
            default:
                return null;
        }
    }

    // ---- promotions

    private JSONObject promotionList(StandInServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : AppBackend.list(seed.optJSONArray("promotions"))) {
            rows.add(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                    .put("typeName", p.getString("typeName")).put("picUrl", p.optString("picUrl"))
                    .put("restSeconds", app.rest(p.getLong("endsInSeconds"))));
        }
        return AppBackend.page(rows, r.param("p"));
    }

    private JSONObject promotionDetail(StandInServer.Request r) throws Exception {
        JSONObject p = byId(seed.optJSONArray("promotions"), r.param("promotionId"));
        if (p == null) {
            return AppBackend.fail(44001, "促销活动不存在");
        }
        JSONObject promotion = new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                .put("typeName", p.getString("typeName")).put("picUrl", p.optString("picUrl"))
                .put("restSeconds", app.rest(p.getLong("endsInSeconds")));
        return AppBackend.ok().put("data", new JSONObject().put("data",
                new JSONObject().put("promotion", promotion).put("rules", p.getJSONArray("rules"))));
    }

    /** The promotion's items, those whose name holds the keyword if one is given. */
    private JSONObject promotionItems(StandInServer.Request r) throws Exception {
        JSONObject p = byId(seed.optJSONArray("promotions"), r.param("promotionId"));
        if (p == null) {
            return AppBackend.fail(44001, "促销活动不存在");
        }
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : AppBackend.list(p.getJSONArray("items"))) {
            JSONObject product = app.product(item.getInt("product"));
            if (product != null && product.getString("title").contains(keyword)) {
                rows.add(new JSONObject().put("id", item.getInt("id")).put("itemId", item.getInt("id"))
                        .put("skuId", product.getInt("id")).put("name", product.getString("title"))
                        .put("price", product.getString("price")).put("picUrl", product.optString("picUrl")));
            }
        }
        return AppBackend.page(rows, r.param("p"));
    }

    /** The number of pieces in the dealer's cart. */
    private JSONObject cartTotal(JSONObject a) throws Exception {
        int n = 0;
        for (JSONObject line : AppBackend.list(a.optJSONArray("cart"))) {
            n += line.optInt("number");
        }
        return AppBackend.ok().put("cartNum", n);
    }

    // ---- flash sale

    private List<JSONObject> sessionList() throws Exception {
        JSONObject miao = seed.optJSONObject("miao");
        return AppBackend.list(miao != null ? miao.optJSONArray("sessions") : null);
    }

    /** Sum of number x (the flash price, or the product's price when regular) over the session's items. */
    private BigDecimal sessionPrice(JSONObject s, boolean regular) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject item : AppBackend.list(s.getJSONArray("items"))) {
            String price = regular ? app.product(item.getInt("product")).getString("price") : item.getString("price");
            total = total.add(new BigDecimal(price).multiply(BigDecimal.valueOf(item.getInt("num"))));
        }
        return total;
    }

    /** The dealer's credit left ("credit" amount, which checkout also draws from). */
    private BigDecimal credit(JSONObject a) throws Exception {
        JSONObject c = a.optJSONObject("credit");
        return c != null ? new BigDecimal(c.getString("amount")) : BigDecimal.ZERO;
    }

    private boolean allowed(JSONObject a, JSONObject s) throws Exception {
        JSONArray grades = s.optJSONArray("grades");
        for (int i = 0; grades != null && i < grades.length(); i++) {
            if (grades.getString(i).equals(a.getString("userGrade"))) {
                return true;
            }
        }
        return grades == null;
    }

    private JSONObject sessions(JSONObject a) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject s : sessionList()) {
            BigDecimal now = sessionPrice(s, false);
            JSONObject first = app.product(s.getJSONArray("items").getJSONObject(0).getInt("product"));
            data.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"))
                    .put("restSeconds", app.rest(s.getLong("startsInSeconds"))).put("restSecondsEnd", app.rest(s.getLong("endsInSeconds")))
                    .put("numRest", stock.get(s.getInt("id"))).put("priceNow", now.toPlainString())
                    .put("priceOld", sessionPrice(s, true).toPlainString()).put("picUrl", first.optString("picUrl"))
                    .put("userAllow", allowed(a, s)).put("userAmountValid", credit(a).compareTo(now) >= 0));
        }
        return AppBackend.ok().put("data", data);
    }

    private JSONObject sessionItems(StandInServer.Request r) throws Exception {
        JSONObject s = byId(new JSONArray(sessionList()), r.param("id"));
        if (s == null) {
            return AppBackend.fail(45001, "秒杀场次不存在");
        }
        JSONArray data = new JSONArray();
        for (JSONObject item : AppBackend.list(s.getJSONArray("items"))) {
            JSONObject product = app.product(item.getInt("product"));
            data.put(new JSONObject().put("id", item.getInt("id")).put("productName", product.getString("title"))
                    .put("num", item.getInt("num")).put("price", item.getString("price"))
                    .put("productPrice", product.getString("price")).put("picUrl", product.optString("picUrl")));
        }
        return AppBackend.ok().put("data", data);
    }

    /** One set of the session's items at the flash prices: takes one from stock and the price from the credit. */
    private JSONObject seckillOrder(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject s = byId(new JSONArray(sessionList()), r.param("id"));
        if (s == null) {
            return AppBackend.fail(45001, "秒杀场次不存在");
        }
        if (app.rest(s.getLong("startsInSeconds")) > 0) {
            return AppBackend.fail(45002, "秒杀尚未开始");
        }
        if (app.rest(s.getLong("endsInSeconds")) <= 0) {
            return AppBackend.fail(45003, "本场秒杀已结束");
        }
        if (stock.get(s.getInt("id")) <= 0) {
            return AppBackend.fail(45004, "商品已抢光");
        }
        BigDecimal price = sessionPrice(s, false);
        if (!allowed(a, s)) {
            return AppBackend.fail(45005, "您无权限参加该活动");
        }
        if (credit(a).compareTo(price) < 0) {
            return AppBackend.fail(45006, "您的信用额度不足");
        }
        JSONArray lines = new JSONArray();
        for (JSONObject item : AppBackend.list(s.getJSONArray("items"))) {
            JSONObject product = new JSONObject(app.product(item.getInt("product")).toString()).put("price", item.getString("price"));
            lines.put(new JSONObject().put("product", product).put("number", item.getInt("num")));
        }
        stock.put(s.getInt("id"), stock.get(s.getInt("id")) - 1);
        AppBackend.draw(a, price);
        JSONObject order = orders.create(a, lines, new JSONObject().put("saleType", "miao")
                .put("remark", "秒杀:" + s.getString("title")).put("totalAmount", price.toPlainString()));
        return AppBackend.ok().put("order", new JSONObject().put("id", order.get("id")));
    }

    // ---- lotteries

    private List<JSONObject> lotteries() throws Exception {
        return AppBackend.list(seed.optJSONArray("lotteries"));
    }

    private JSONObject lotteryInfo(JSONObject l) throws Exception {
        long ends = app.rest(l.getLong("endsInSeconds"));
        JSONObject o = new JSONObject().put("id", l.getInt("id")).put("type", l.getString("type"))
                .put("title", l.getString("title")).put("picUrl", l.optString("picUrl"))
                .put("dateStartStr", LocalDate.now().minusDays(l.optInt("startedDaysAgo")).toString())
                .put("dateEndStr", LocalDate.now().plusDays(l.getLong("endsInSeconds") / 86400).toString())
                .put("restSecondsStart", 0).put("restSecondsEnd", ends).put("status", ends > 0 ? "1" : "2")
                .put("isTry", "0").put("isFrontTask", l.optString("isFrontTask", "0"));
        for (String key : new String[]{"dateDiskPicUrl", "rateDiskPicUrl", "scoreLimit"}) {
            if (l.has(key)) {
                o.put(key, l.get(key));
            }
        }
        return o;
    }

    private JSONObject lotteryList(StandInServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : lotteries()) {
            rows.add(lotteryInfo(l));
        }
        return AppBackend.page(rows, r.param("p"));
    }

    /** The dealer's {num, numUsed, task reward taken} in the lottery, from the seed at first. */
    private int[] chances(JSONObject a, JSONObject l) throws Exception {
        String key = a.getString("userName") + "/" + l.getInt("id");
        int[] c = chances.get(key);
        if (c == null) {
            JSONObject seeded = l.optJSONObject("chances") != null ? l.getJSONObject("chances").optJSONObject(a.getString("userName")) : null;
            c = new int[]{seeded != null ? seeded.optInt("num") : 0, seeded != null ? seeded.optInt("numUsed") : 0, 0};
            chances.put(key, c);
        }
        return c;
    }

    private JSONObject lotteryDetail(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        if (l == null) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        int[] c = chances(a, l);
        JSONObject data = new JSONObject().put("num", String.valueOf(c[0])).put("numUsed", String.valueOf(c[1]))
                .put("lottery", lotteryInfo(l));
        // the latest prize the dealer won in this lottery
        for (JSONObject p : newestFirst(a)) {
            if (p.getInt("lotteryId") == l.getInt("id")) {
                if ("0".equals(l.getString("type"))) {
                    data.put("datePrizeTitle", p.optString("datePrizeTitle")).put("ratePrizeTitle", p.optString("ratePrizeTitle"));
                } else {
                    data.put("prizeTitle", p.getString("prizeTitle"));
                }
                break;
            }
        }
        return AppBackend.ok().put("data", data);
    }

    /** A monthly-award lottery: one chance becomes a prize record, unclaimed. */
    private JSONObject monthAward(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        if (l == null || !l.has("award")) {
            return AppBackend.fail(43003, "该活动没有月度奖励");
        }
        int[] c = chances(a, l);
        if (c[0] <= 0) {
            return AppBackend.fail(43004, "暂无可领取的月度奖励");
        }
        c[0]--;
        c[1]++;
        JSONObject award = l.getJSONObject("award");
        records(a).add(0, new JSONObject().put("id", ++lastPrizeId).put("lotteryId", l.getInt("id")).put("prizeId", 0)
                .put("daysAgo", 0).put("status", "0").put("prizeTitle", award.getString("prizeTitle"))
                .put("amount", award.getString("amount")));
        return AppBackend.ok();
    }

    /** What the dealer ordered since the stand-in started: the orders' actual amounts, returns and swaps left out. */
    private BigDecimal orderedSinceStart(JSONObject a) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject o : orders.orders) {
            String relation = o.optString("relation");
            if (earlierOrders.contains(o) || !a.getString("userName").equals(o.optString("userName"))
                    || "return".equals(relation) || "swap".equals(relation)) {
                continue;
            }
            total = total.add(new BigDecimal(o.getString("orderActualReceipt")));
        }
        return total;
    }

    /** The lottery's tasks: the first (an order amount) grows with the dealer's new orders. */
    private JSONArray bars(JSONObject a, JSONObject l) throws Exception {
        JSONArray bars = new JSONArray();
        BigDecimal ordered = orderedSinceStart(a);
        for (JSONObject t : AppBackend.list(l.optJSONArray("tasks"))) {
            BigDecimal done = new BigDecimal(t.getString("amountDone")).add(bars.length() == 0 ? ordered : BigDecimal.ZERO);
            BigDecimal need = new BigDecimal(t.getString("amountNeed"));
            int rate = percent(done, need);
            bars.put(new JSONObject().put("title", t.getString("title")).put("amount", done.toPlainString())
                    .put("amountNeed", need.toPlainString()).put("rate", String.valueOf(rate)));
        }
        return bars;
    }

    private static boolean completed(JSONArray bars) throws Exception {
        for (int i = 0; i < bars.length(); i++) {
            if (!"100".equals(bars.getJSONObject(i).getString("rate"))) {
                return false;
            }
        }
        return bars.length() > 0;
    }

    private JSONObject taskProgress(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        if (l == null) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        JSONArray bars = bars(a, l);
        return AppBackend.ok().put("data", new JSONObject().put("bars", bars)
                .put("allCompleted", String.valueOf(completed(bars) && chances(a, l)[2] == 0)));
    }

    /** Every task done: one more draw, once per lottery. */
    private JSONObject addChance(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        if (l == null) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        int[] c = chances(a, l);
        if (!completed(bars(a, l))) {
            return AppBackend.fail(43005, "任务尚未完成");
        }
        if (c[2] != 0) {
            return AppBackend.fail(43006, "本活动的任务奖励已领取");
        }
        c[0]++;
        c[2] = 1;
        return AppBackend.ok();
    }

    /**
     * The wheel's slot for the dealer's k-th draw in a lottery (k = draws used so far): the slots take
     * turns, and the angle is the middle of that slot when the wheel has equal slots.
     */
    private static JSONObject slot(JSONArray slots, int k) throws Exception {
        int i = k % slots.length();
        return new JSONObject().put("prize", slots.getJSONObject(i).getString("title"))
                .put("angle", String.valueOf(360 * i / slots.length() + 180 / slots.length()));
    }

    /**
     * draw_month (type "0", then draw_rate), draw_amount (type "2"), draw_score (type "3", for a dealer
     * with at least scoreLimit points): takes one chance and gives the slot of "prizes" whose turn it is;
     * a won prize joins the dealer's prizes, unclaimed ("lose" slots win nothing).
     */
    private JSONObject draw(JSONObject a, StandInServer.Request r, String kind) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        String type = "month".equals(kind) ? "0" : "amount".equals(kind) ? "2" : "3";
        if (l == null || !type.equals(l.getString("type")) || !l.has("prizes")) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        if (app.rest(l.getLong("endsInSeconds")) <= 0) {
            return AppBackend.fail(43007, "抽奖活动已结束");
        }
        int[] c = chances(a, l);
        if (c[0] <= 0) {
            return AppBackend.fail(43008, "您的抽奖次数已用完");
        }
        if ("3".equals(type) && a.optInt("score") < l.optInt("scoreLimit")) {
            return AppBackend.fail(43009, "您的积分不足" + l.optInt("scoreLimit"));
        }
        JSONArray slots = l.getJSONArray("prizes");
        JSONObject won = slots.getJSONObject(c[1] % slots.length());
        JSONObject turn = slot(slots, c[1]);
        JSONObject reply = AppBackend.ok().put("angle", turn.get("angle")).put("prize", turn.get("prize"));
        c[0]--;
        c[1]++;
        if (won.optBoolean("lose")) {
            return reply.put("lose", true);
        }
        JSONObject record = new JSONObject().put("id", ++lastPrizeId).put("lotteryId", l.getInt("id"))
                .put("prizeId", won.getInt("id")).put("daysAgo", 0).put("status", "0")
                .put("prizeTitle", won.getString("title")).put("amount", won.getString("amount"));
        if ("0".equals(type)) {
            record.put("datePrizeTitle", won.getString("title")).put("ratePrizeTitle", "").put("rateDue", true);
        }
        records(a).add(0, record);
        return reply.put("lose", false).put("again", false);
    }

    /** The ratio half of a month draw: the "ratePrizes" slot of that draw's turn, added to its prize. */
    private JSONObject drawRate(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), r.param("id"));
        if (l == null || !l.has("ratePrizes")) {
            return AppBackend.fail(43002, "抽奖活动不存在");
        }
        for (JSONObject p : records(a)) {
            if (p.getInt("lotteryId") == l.getInt("id") && p.optBoolean("rateDue")) {
                JSONObject reply = slot(l.getJSONArray("ratePrizes"), chances(a, l)[1] - 1);
                p.put("ratePrizeTitle", reply.getString("prize")).remove("rateDue");
                return AppBackend.ok().put("angle", reply.get("angle")).put("prize", reply.get("prize"));
            }
        }
        return AppBackend.fail(43010, "请先抽取月度奖");
    }

    // ---- prizes

    private List<JSONObject> records(JSONObject a) throws Exception {
        List<JSONObject> records = prizes.get(a.getString("userName"));
        if (records == null) {
            records = new ArrayList<>();
            prizes.put(a.getString("userName"), records);
        }
        return records;
    }

    private List<JSONObject> newestFirst(JSONObject a) throws Exception {
        List<JSONObject> records = new ArrayList<>(records(a));
        records.sort((x, y) -> Integer.compare(x.optInt("daysAgo"), y.optInt("daysAgo")));
        return records;
    }

    /** A prize record as the prize lists read it. */
    private JSONObject prizeRow(JSONObject p) throws Exception {
        JSONObject l = byId(new JSONArray(lotteries()), p.getString("lotteryId"));
        LocalDate date = LocalDate.now().minusDays(p.optInt("daysAgo"));
        boolean claimed = !"0".equals(p.getString("status"));
        JSONObject row = new JSONObject().put("createDateStr", date.toString()).put("currentMonth", String.valueOf(date.getMonthValue()))
                .put("hasProgress", String.valueOf(p.has("progress"))).put("isFrontTask", l != null ? l.optString("isFrontTask", "0") : "0")
                .put("lotteryTitle", l != null ? l.getString("title") : "").put("lotteryType", l != null ? l.getString("type") : "")
                .put("prizeTitle", p.getString("prizeTitle")).put("statusName", claimed ? "已领奖" : "未领奖")
                .put("record", new JSONObject().put("id", p.getInt("id")).put("amount", p.getString("amount"))
                        .put("lotteryId", p.getInt("lotteryId")).put("prizeId", p.optInt("prizeId")).put("status", p.getString("status")));
        if (p.has("datePrizeTitle")) {
            row.put("datePrizeTitle", p.getString("datePrizeTitle")).put("ratePrizeTitle", p.optString("ratePrizeTitle"));
        }
        return row;
    }

    /**
     * The dealer's prizes (list_score: those of score lotteries, type "3"), newest first, created between
     * createDateBegin and createDateEnd (y-M-d, either may be empty) and of status "0"/"1" if given.
     */
    private JSONObject prizeList(JSONObject a, StandInServer.Request r, boolean score) throws Exception {
        LocalDate from = date(r.param("createDateBegin"));
        LocalDate to = date(r.param("createDateEnd"));
        String status = r.param("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : newestFirst(a)) {
            JSONObject row = prizeRow(p);
            LocalDate created = LocalDate.parse(row.getString("createDateStr"));
            if ((score && !"3".equals(row.getString("lotteryType")))
                    || (from != null && created.isBefore(from)) || (to != null && created.isAfter(to))
                    || (status != null && !status.isEmpty() && !status.equals(p.getString("status")))) {
                continue;
            }
            rows.add(row);
        }
        return AppBackend.page(rows, r.param("p"));
    }

    /** recordId: one prize; recordIdStr: "7,9," the listed ones. Claimed prizes stay claimed. */
    private JSONObject receivePrize(JSONObject a, StandInServer.Request r) throws Exception {
        String ids = r.param("recordId") != null ? r.param("recordId") : r.param("recordIdStr");
        List<JSONObject> unclaimed = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            JSONObject p = byId(new JSONArray(records(a)), id.trim());
            if (p == null && !id.trim().isEmpty()) {
                return AppBackend.fail(46001, "奖品不存在");
            }
            if (p != null && "0".equals(p.getString("status"))) {
                unclaimed.add(p);
            }
        }
        for (JSONObject p : unclaimed) {
            p.put("status", "1");
        }
        return unclaimed.isEmpty() ? AppBackend.fail(46002, "奖品已领取") : AppBackend.ok();
    }

    /** A prize's order and delivery progress; the order amount grows with the dealer's new orders. */
    private JSONObject prizeProgress(JSONObject a, StandInServer.Request r) throws Exception {
        JSONObject p = byId(new JSONArray(records(a)), r.param("id"));
        if (p == null || !p.has("progress")) {
            return AppBackend.fail(46003, "该奖品没有任务进度");
        }
        JSONObject g = p.getJSONObject("progress");
        BigDecimal need = new BigDecimal(g.getString("amountNeed"));
        BigDecimal ordered = new BigDecimal(g.getString("orderDone")).add(orderedSinceStart(a));
        BigDecimal delivered = new BigDecimal(g.getString("deliveryDone"));
        return AppBackend.ok().put("data", new JSONObject().put("amountNeed", need.toPlainString())
                .put("orderBar", "true").put("orderAmount", ordered.toPlainString()).put("orderRate", String.valueOf(percent(ordered, need)))
                .put("deliveryBar", "true").put("deliveryAmount", delivered.toPlainString())
                .put("deliveryRate", String.valueOf(percent(delivered, need)))
                .put("deliveryPartBar", "false").put("orderAmountPart", "false"));
    }

    // ---- helpers

    private static int percent(BigDecimal done, BigDecimal need) {
        return done.multiply(BigDecimal.valueOf(100)).divide(need, 0, BigDecimal.ROUND_DOWN).min(BigDecimal.valueOf(100)).intValue();
    }

    /** y-M-d as the screens send it; null when empty or no date (the filter is then left out). */
    private static LocalDate date(String s) {
        try {
            return AppBackend.date(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<String> names(JSONObject o) {
        List<String> names = new ArrayList<>();
        for (Iterator<String> i = o != null ? o.keys() : Collections.<String>emptyIterator(); i.hasNext(); ) {
            names.add(i.next());
        }
        return names;
    }

    private static JSONObject byId(JSONArray a, String id) throws Exception {
        return AppBackend.byId(AppBackend.list(a), id);
    }
}
