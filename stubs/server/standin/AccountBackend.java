/*
 * Stand-in: the part of the app's backend for the me tab, account details and settings, the shake game, rebates and invoices.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed: the me tab's user
 * and coin info, the account details with their update and the password change (later sign-ins check the
 * new one), the shake events (countdowns from this stand-in's clock, one submitted count per account and
 * event, its score added to the account), the four rebate lists with their date and number filters and the
 * invoices with their lines. Seeded dates are "daysAgo" (before today); amounts come from the seeded
 * products' prices and the lines.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountBackend extends AppPart {

    private static final String[] ROUTES = {"user/info.json", "user/get_account.json", "user/update_account.json",
            "user/update_pwd.json", "user/get_user_amount.json", "coin/info.json", "shake/list.json",
            "shake/detail.json", "shake/submit.json", "shake/result.json", "rebate/list_af.json",
            "rebate/detailAf.json", "rebate/list_cj.json", "rebate/list_yhj.json", "rebate/list_other.json",
            "invoices/list.json", "invoices/sa_list.json"};
    private static final Map<Integer, String> INVOICE_STATUS = new HashMap<>();

    static {
        INVOICE_STATUS.put(1, "待处理");
        INVOICE_STATUS.put(2, "部分开票");
        INVOICE_STATUS.put(3, "已开票");
        INVOICE_STATUS.put(5, "已撤销");
    }

    /** When this stand-in started: the shake events' times are seeded relative to it. */
    private final long started = Instant.now().toEpochMilli();
    /** "userName|eventId" -> the submitted number of shakes */
    private final Map<String, Integer> shakes = new HashMap<>();

    AccountBackend(AppBackend app) {
        super(app);
    }

    @Override
    boolean owns(String route) {
        for (String owned : ROUTES) {
            if (owned.equals(route)) {
                return true;
            }
        }
        return false;
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        String user = a.getString("userName");
        JSONObject details = details(user);
        switch (route) {
            case "user/info.json": {
                JSONObject o = AppBackend.ok().put("name", a.optString("name", user)).put("rank", a.optString("rank"))
                        .put("avatarUrl", details.optString("avatarUrl"));
                if (a.has("score")) {
                    o.put("score", a.get("score"));
                }
                if (details.has("amountPay")) {
                    o.put("amountPay", details.get("amountPay"));
                }
                return o;
            }
            case "coin/info.json":
                return AppBackend.ok().put("score", a.optString("coin", "0.0"));
            case "user/get_account.json":
                return AppBackend.ok().put("userSid", a.getString("userSid")).put("userGrade", a.getString("userGrade"))
                        .put("companyName", a.optString("companyName")).put("userLogin", user)
                        .put("mobile", a.optString("mobile")).put("email", details.optString("email"))
                        .put("legalman", details.optString("legalman")).put("address", details.optString("address"))
                        .put("linkman", details.optString("linkman")).put("phone", details.optString("phone"))
                        .put("isReceiveSms", details.optString("isReceiveSms", "0"));
            case "user/update_account.json":
                return updateAccount(a, details, r);
            case "user/update_pwd.json":
                if (!a.getString("password").equals(r.param("pwdOld"))) {
                    return AppBackend.fail(40004, "原密码错误");
                }
                if (r.param("pwdNew") == null || r.param("pwdNew").length() < 6) {
                    return AppBackend.fail(40005, "新密码至少6位");
                }
                a.put("password", r.param("pwdNew"));
                return AppBackend.ok();
            case "user/get_user_amount.json": {
                // the credit that checkout and borrow-to-buy draw on (CartBackend puts the seed's "credit" on the account)
                JSONObject credit = a.optJSONObject("credit");
                return AppBackend.ok().put("amount", credit == null ? 0 : credit.optLong("amount"))
                        .put("amountBorrow", String.format("%.2f", credit == null ? 0 : credit.optDouble("amountBorrow")));
            }
            default:
                break;
        }
        if (route.startsWith("shake/")) {
            return shake(route, a, r);
        } else if (route.startsWith("invoices/")) {
            return invoices(route, user, r);
        }
        return rebates(route, user, r);
    }

    private JSONObject details(String user) throws JSONException {
        JSONObject all = seed.optJSONObject("accountDetails");
        if (all == null) {
            all = new JSONObject();
            seed.put("accountDetails", all);
        }
        if (!all.has(user)) {
            all.put(user, new JSONObject());
        }
        return all.getJSONObject(user);
    }

    /** Contact, landline and the SMS switch; the mobile changes only by binding a new one (bind_mobile.json). */
    private JSONObject updateAccount(JSONObject a, JSONObject details, StandInServer.Request r) throws JSONException {
        String phone = r.param("phone");
        if (r.param("linkman") == null || r.param("linkman").trim().isEmpty()) {
            return AppBackend.fail(42010, "请填写联系人").put("success", "false");
        }
        if (phone == null || !phone.matches("^(\\(\\d{3,4}\\)|\\d{3,4}-)?\\d{7,8}(-\\d{1,4})?$")) {
            return AppBackend.fail(42011, "联系电话有误").put("success", "false");
        }
        if (!a.optString("mobile").equals(r.param("mobile"))) {
            return AppBackend.fail(42012, "更换手机号码请先验证新号码").put("success", "false");
        }
        details.put("linkman", r.param("linkman")).put("phone", phone)
                .put("isReceiveSms", "1".equals(r.param("isReceiveSms")) ? "1" : "0");
        return AppBackend.ok().put("success", "true");
    }

    private JSONObject shake(String route, JSONObject a, StandInServer.Request r) throws JSONException {
        if ("shake/list.json".equals(route)) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray all = seed.optJSONArray("shakes");
            for (int i = 0; all != null && i < all.length(); i++) {
                rows.add(event(all.getJSONObject(i), a));
            }
            rows.sort((x, y) -> Long.compare(y.optLong("start"), x.optLong("start")));
            return AppBackend.page(rows, r.param("p"));
        }
        JSONObject seeded = null;
        JSONArray all = seed.optJSONArray("shakes");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(r.param("id"))) {
                seeded = all.getJSONObject(i);
            }
        }
        if (seeded == null) {
            return AppBackend.fail(44001, "活动不存在").put("data", new JSONObject());
        }
        JSONObject event = event(seeded, a);
        String key = a.getString("userName") + "|" + seeded.getInt("id");
        switch (route) {
            case "shake/detail.json":
                return AppBackend.ok().put("data", event);
            case "shake/submit.json": {
                int num;
                try {
                    num = Integer.parseInt(r.param("num"));
                } catch (NumberFormatException e) {
                    num = 0;
                }
                if (event.getLong("restSecondsStart") > 0 || event.getLong("restSecondsEnd") == 0) {
                    return AppBackend.fail(44002, "活动未开始或已结束");
                }
                if (shakes.containsKey(key)) {
                    return AppBackend.fail(44003, "您已提交过成绩");
                }
                if (num <= 0) {
                    return AppBackend.fail(44004, "摇动次数有误");
                }
                shakes.put(key, num);
                if (seeded.optBoolean("award")) {
                    a.put("score", a.optInt("score") + num * seeded.optInt("scorePerShake"));
                }
                return AppBackend.ok();
            }
            default: {
                Integer num = shakes.get(key);
                if (num == null) {
                    return AppBackend.fail(44005, "暂无成绩");
                }
                JSONObject o = AppBackend.ok().put("num", num.intValue());
                return seeded.optBoolean("award") ? o.put("score", num * seeded.optInt("scorePerShake")) : o;
            }
        }
    }

    /** A shake event as the app reads it, its countdowns from now. */
    private JSONObject event(JSONObject s, JSONObject a) throws JSONException {
        long now = Instant.now().toEpochMilli();
        long start = started + s.getLong("startsInMinutes") * 60000;
        long end = started + s.getLong("endsInMinutes") * 60000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long restStart = Math.max(0, (start - now) / 1000);
        long restEnd = Math.max(0, (end - now) / 1000);
        boolean submitted = shakes.containsKey(a.getString("userName") + "|" + s.getInt("id"));
        return new JSONObject().put("id", s.getString("id")).put("title", s.getString("title"))
                .put("picUrl", s.optString("picUrl")).put("start", start)
                .put("dateStartStr", f.format(new Date(start))).put("dateEndStr", f.format(new Date(end)))
                .put("restSecondsStart", restStart).put("restSecondsEnd", restEnd)
                .put("status", s.optBoolean("award") ? 0 : -1).put("shakeSeconds", s.getLong("shakeSeconds"))
                .put("canShake", restStart == 0 && restEnd > 0 && !submitted);
    }

    private JSONObject rebates(String route, String user, StandInServer.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        switch (route) {
            case "rebate/list_af.json":
            case "rebate/detailAf.json":
                for (JSONObject rebate : seeded("rebates", user)) {
                    LocalDate day = day(rebate);
                    List<JSONObject> lines = new ArrayList<>();
                    BigDecimal total = BigDecimal.ZERO;
                    int num = 0;
                    JSONArray seededLines = rebate.getJSONArray("lines");
                    for (int i = 0; i < seededLines.length(); i++) {
                        JSONObject line = seededLines.getJSONObject(i);
                        JSONObject product = app.product(line.getInt("product"));
                        BigDecimal amount = amount(product, line.getInt("num"), line.getString("rate"));
                        total = total.add(amount);
                        num += line.getInt("num");
                        lines.add(new JSONObject().put("id", rebate.getString("id") + "-" + (i + 1))
                                .put("rebateId", rebate.getString("id")).put("amount", amount.toPlainString())
                                .put("gmtCreate", String.valueOf(millis(day))).put("num", String.valueOf(line.getInt("num")))
                                .put("orderSid", line.getString("orderSid")).put("productName", product.getString("title"))
                                .put("productSid", product.getString("id")));
                    }
                    if (route.endsWith("detailAf.json")) {
                        if (rebate.getString("id").equals(r.param("rebateId"))) {
                            return AppBackend.page(lines, r.param("p"), r.param("n"));
                        }
                        continue;
                    }
                    if (matches(rebate.getString("sid"), r.param("sid")) && inRange(day, r)) {
                        JSONObject first = lines.get(0);
                        rows.add(new JSONObject().put("id", rebate.getString("id")).put("rebateId", rebate.getString("id"))
                                .put("sid", rebate.getString("sid")).put("sapId", rebate.getString("sapId"))
                                .put("status", rebate.getString("status")).put("gmtCreate", String.valueOf(millis(day)))
                                .put("amount", total.toPlainString()).put("price", total.toPlainString())
                                .put("num", String.valueOf(num)).put("productName", first.getString("productName"))
                                .put("productSid", first.getString("productSid")));
                    }
                }
                if (route.endsWith("detailAf.json")) {
                    return AppBackend.page(rows, r.param("p"), r.param("n"));
                }
                break;
            case "rebate/list_cj.json":
                for (JSONObject draw : seeded("draws", user)) {
                    LocalDate day = day(draw);
                    if (matches(draw.getString("sid"), r.param("sid")) && inRange(day, r)) {
                        JSONObject row = new JSONObject(draw.toString());
                        row.remove("daysAgo");
                        rows.add(row.put("createDateStr", day.toString()).put("gmtCreate", String.valueOf(millis(day))));
                    }
                }
                break;
            case "rebate/list_yhj.json":
                for (JSONObject coupon : seeded("coupons", user)) {
                    LocalDate day = day(coupon);
                    if (matches(coupon.getString("sapId"), r.param("sapId")) && inRange(day, r)) {
                        JSONObject sub = app.accounts.get(coupon.getString("subDealer"));
                        rows.add(new JSONObject().put("sapId", coupon.getString("sapId")).put("type", coupon.getInt("type"))
                                .put("amount", coupon.getInt("amount")).put("createDateStr", day.toString())
                                .put("subDelearName", sub != null ? sub.optString("companyName") : ""));
                    }
                }
                break;
            default:
                for (JSONObject other : seeded("otherRebates", user)) {
                    LocalDate day = day(other);
                    if (!matches(other.getString("sapId"), r.param("sapId")) || !inRange(day, r)) {
                        continue;
                    }
                    String type = r.param("orderType");
                    JSONArray items = new JSONArray();
                    JSONArray seededItems = other.getJSONArray("items");
                    for (int i = 0; i < seededItems.length(); i++) {
                        JSONObject item = seededItems.getJSONObject(i);
                        if (type != null && !type.isEmpty() && !"0".equals(type) && !type.equals(item.getString("orderType"))) {
                            continue;
                        }
                        JSONObject product = app.product(item.getInt("product"));
                        items.put(new JSONObject().put("amount", amount(product, item.getInt("num"), item.getString("rate")).toPlainString())
                                .put("createDate", String.valueOf(millis(day))).put("createDateStr", day.toString())
                                .put("orderType", item.getString("orderType"))
                                .put("orderTypeNameBoth", "1".equals(item.getString("orderType")) ? "价保" : "其它")
                                .put("productName", product.getString("title")).put("productSid", product.getString("id"))
                                .put("sapId", other.getString("sapId")).put("sapType", other.getString("sapType")));
                    }
                    if (items.length() > 0) {
                        rows.add(new JSONObject().put("sapId", other.getString("sapId")).put("items", items));
                    }
                }
                break;
        }
        return AppBackend.page(rows, r.param("p"), r.param("n"));
    }

    private JSONObject invoices(String route, String user, StandInServer.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject invoice : seeded("invoices", user)) {
            int status = invoice.getInt("status");
            String checked = String.valueOf(status == 3);
            String reversed = String.valueOf(status == 5);
            List<JSONObject> lines = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            JSONArray seededLines = invoice.getJSONArray("lines");
            for (int i = 0; i < seededLines.length(); i++) {
                JSONObject line = seededLines.getJSONObject(i);
                JSONObject product = app.product(line.getInt("product"));
                BigDecimal amount = new BigDecimal(product.getString("price")).multiply(BigDecimal.valueOf(line.getInt("num")));
                boolean back = line.optBoolean("return");
                total = back ? total.subtract(amount) : total.add(amount);
                JSONObject row = new JSONObject().put("id", invoice.getString("id") + "-" + (i + 1))
                        .put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("checked", checked)
                        .put("invoiceStatus", String.valueOf(status)).put("invoiceStatusName", INVOICE_STATUS.get(status))
                        .put("statusName", INVOICE_STATUS.get(status)).put("orderSapId", line.getString("orderSapId"))
                        .put("orderSapType", back ? "ZRE" : "ZOR").put("productName", product.getString("title"))
                        .put("return", String.valueOf(back)).put("reversed", reversed)
                        .put("num", String.valueOf(line.getInt("num"))).put("orderSid", invoice.getString("orderSid"));
                if (line.has("deliveryId")) {
                    row.put("deliveryId", line.getString("deliveryId"));
                }
                if (status == 3) {
                    row.put("invoiceSapId", invoice.optString("invoiceSapId")).put("invoiceTaxId", invoice.optString("invoiceTaxId"));
                }
                lines.add(row);
            }
            if ("invoices/sa_list.json".equals(route)) {
                if (invoice.getString("id").equals(r.param("invoiceId"))) {
                    return AppBackend.page(lines, r.param("p"), r.param("n"));
                }
                continue;
            }
            String wanted = r.param("invoiceStatus");
            LocalDate day = day(invoice);
            if (matches(invoice.getString("orderSid"), r.param("orderSid"))
                    && (wanted == null || wanted.isEmpty() || "0".equals(wanted) || wanted.equals(String.valueOf(status)))
                    && inRange(day, r.param("checkDateBegin"), r.param("checkDateEnd"))) {
                rows.add(new JSONObject().put("id", invoice.getString("id")).put("sid", invoice.getString("sid"))
                        .put("amount", total.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("checked", checked)
                        .put("createDate", day.toString()).put("invoiceStatus", String.valueOf(status))
                        .put("invoiceStatusName", INVOICE_STATUS.get(status)).put("statusName", INVOICE_STATUS.get(status))
                        .put("return", "false").put("reversed", reversed));
            }
        }
        if ("invoices/sa_list.json".equals(route)) {
            return AppBackend.fail(45001, "发票不存在");
        }
        if (rows.isEmpty()) {
            return AppBackend.ok().put("pageData", new JSONObject().put("pageIndex", 1).put("totalPage", 1).put("totalRecord", 0));
        }
        return AppBackend.page(rows, r.param("p"), r.param("n"));
    }

    /** The account's seeded rows under the key, newest first. */
    private List<JSONObject> seeded(String key, String user) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject all = seed.optJSONObject(key);
        JSONArray list = all != null ? all.optJSONArray(user) : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            rows.add(list.getJSONObject(i));
        }
        rows.sort((x, y) -> Integer.compare(x.optInt("daysAgo"), y.optInt("daysAgo")));
        return rows;
    }

    private static BigDecimal amount(JSONObject product, int num, String rate) throws JSONException {
        return new BigDecimal(product.getString("price")).multiply(BigDecimal.valueOf(num)).multiply(new BigDecimal(rate))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private static LocalDate day(JSONObject row) {
        return LocalDate.now().minusDays(row.optInt("daysAgo"));
    }

    private static long millis(LocalDate day) {
        return day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** An empty filter matches all; otherwise the number contains it. */
    private static boolean matches(String value, String filter) {
        return filter == null || filter.trim().isEmpty() || value.contains(filter.trim());
    }

    private static boolean inRange(LocalDate day, StandInServer.Request r) {
        return inRange(day, r.param("createDateBegin"), r.param("createDateEnd"));
    }

    /**
     * Whether the day lies within the dates (y-M-d as the app writes them, either may be empty); a
     * date that is no calendar date ("2026-0-15") matches nothing.
     */
    private static boolean inRange(LocalDate day, String begin, String end) {
        try {
            LocalDate from = AppBackend.date(begin);
            LocalDate to = AppBackend.date(end);
            return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
