/*
 * Stand-in for the app's own backend (the hosts of the json_* bases in res/values/http_strings.xml):
 * sign-in with its SMS step, mobile binding, the account application with its region lists and the
 * update check; it holds the accounts and sessions that the other parts (AppPart) share, and the
 * helpers they answer with. It answers by path with the envelope
 * the app reads: errcode (0 is success) and errmsg; lists under pageData {pageIndex, totalPage,
 * totalRecord, data}. State lives in memory, seeded from the "app" key of stubs/server/seed.json; what
 * a request changes, later requests see. A request that carries the login token (access_token,
 * app_secret, user_name) this stand-in did not hand out is answered errcode 42001: the session is over.
 * No SMS leaves it: every code it "sends" is the seed's smsCode, and it prints where it went.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBackend implements StandInServer.Routes {

    private static final int PAGE_SIZE = 10;

    final JSONObject seed;
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** access_token -> {userName, secret} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** Accounts whose password was right and that now wait for the SMS code. */
    private final Set<String> waitingForSms = new HashSet<>();
    /** mobile -> code sent there for binding */
    private final Map<String, String> bindCodes = new HashMap<>();
    /** phone -> the application form sent from it */
    private final Map<String, JSONObject> applications = new LinkedHashMap<>();

    public AppBackend(JSONObject seed) {
        this.seed = seed != null ? seed : new JSONObject();
        JSONArray list = this.seed.optJSONArray("accounts");
        try {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject a = new JSONObject(list.getJSONObject(i).toString());
                accounts.put(a.getString("userName"), a);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad \"app\" seed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized StandInServer.Response answer(StandInServer.Request r) throws Exception {
        String route = route(r);
        if (route == null) {
            return null;
        }
        switch (route) {
            case "login/login.json":
                return StandInServer.Response.json(login(r));
            case "login/send_sms_code.json":
                return StandInServer.Response.json(sendSmsCode(r));
            case "login/check_sms_code.json":
                return StandInServer.Response.json(checkSmsCode(r));
            case "register/region.json":
                return StandInServer.Response.json(regions(r));
            case "register/regSub.json":
                return StandInServer.Response.json(apply(r));
            case "update/check_version.json":
            case "user/bind_mobile.json":
                break;
            default:
                return null;
        }
        JSONObject a = account(r);
        return StandInServer.Response.json(a == null ? expired() : signedIn(route, a, r));
    }

    /** "dir/name.json" of a request to a json_* base; null for any other path. */
    static String route(StandInServer.Request r) {
        return r.path.startsWith("/json/") && r.path.endsWith(".json") ? r.path.substring(6) : null;
    }

    /** The account whose login token (access_token, app_secret, user_name) the request carries; null if none. */
    JSONObject account(StandInServer.Request r) {
        String[] session = sessions.get(r.param("access_token"));
        if (session == null || !session[1].equals(r.param("app_secret")) || !session[0].equals(r.param("user_name"))) {
            return null;
        }
        return accounts.get(session[0]);
    }

    static JSONObject expired() throws JSONException {
        return fail(42001, "登录已失效,请重新登录");
    }

    private JSONObject signedIn(String route, JSONObject a, StandInServer.Request r) throws JSONException {
        switch (route) {
            case "update/check_version.json":
                return older(r.param("app_version"), seed.optString("latestAppVersion", "0"))
                        ? fail(42302, "发现新版本") : ok();
            default:
                return bindMobile(a, r);
        }
    }

    private JSONObject login(StandInServer.Request r) throws JSONException {
        if (older(r.param("app_version"), seed.optString("minAppVersion", "0"))) {
            return fail(42302, "当前应用不是最新版本");
        }
        JSONObject a = accounts.get(r.param("user_name"));
        if (a == null || !a.getString("password").equals(r.param("user_pass"))) {
            return fail(40001, "用户名或密码错误");
        }
        if (a.optBoolean("smsCheck")) {
            waitingForSms.add(a.getString("userName"));
            return fail(40000, "请输入短信验证码");
        }
        return signIn(a);
    }

    private JSONObject sendSmsCode(StandInServer.Request r) throws JSONException {
        String name = r.param("user_name");
        if (!waitingForSms.contains(name)) {
            return fail(40002, "请先输入用户名和密码");
        }
        sms(accounts.get(name).optString("mobile"));
        return ok();
    }

    private JSONObject checkSmsCode(StandInServer.Request r) throws JSONException {
        String name = r.param("user_name");
        if (!waitingForSms.contains(name) || !seed.optString("smsCode").equals(r.param("sms_code"))) {
            return fail(40003, "验证码错误");
        }
        waitingForSms.remove(name);
        return signIn(accounts.get(name));
    }

    private JSONObject signIn(JSONObject a) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{a.getString("userName"), secret});
        JSONObject o = ok().put("access_token", token).put("app_secret", secret)
                .put("companyName", a.optString("companyName")).put("userSid", a.getString("userSid"))
                .put("userGrade", a.getString("userGrade")).put("isBindMobile", a.optString("isBindMobile", "0"))
                .put("userStatus", a.optInt("userStatus", 0));
        if (a.has("reason")) {
            o.put("reason", a.getString("reason"));
        }
        return o;
    }

    /** GET with mobile: sends a code there; POST with mobile, code and bind=1: binds the mobile. */
    private JSONObject bindMobile(JSONObject a, StandInServer.Request r) throws JSONException {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(42005, "手机号码有误");
        }
        if (!"1".equals(r.param("bind"))) {
            bindCodes.put(mobile, sms(mobile));
            return ok();
        }
        if (r.param("code") == null || !r.param("code").equals(bindCodes.get(mobile))) {
            return fail(42003, "验证码错误");
        }
        for (JSONObject other : accounts.values()) {
            if (other != a && mobile.equals(other.optString("mobile"))) {
                return fail(42004, "此电话号已绑定其他账号");
            }
        }
        bindCodes.remove(mobile);
        a.put("mobile", mobile).put("isBindMobile", "1");
        return ok();
    }

    /** regionFlag "p": the provinces; "o": the regions under regionPid. */
    private JSONObject regions(StandInServer.Request r) throws JSONException {
        String pid = "p".equals(r.param("regionFlag")) ? "0" : r.param("regionPid");
        JSONArray data = new JSONArray();
        JSONArray all = seed.optJSONArray("regions");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optString("pid").equals(pid)) {
                data.put(all.getJSONObject(i));
            }
        }
        return ok().put("data", data);
    }

    /** An application for a dealer account; the password goes out by email once it is approved. */
    private JSONObject apply(StandInServer.Request r) throws JSONException {
        String[][] required = {{"linkman", "联系人"}, {"phone", "手机号"}, {"companyName", "公司名称"},
                {"companyAddr", "公司地址"}, {"userEmail", "邮箱"}, {"province", "省"}, {"city", "市"},
                {"szo", "照片"}, {"szt", "照片"}, {"szr", "照片"}};
        for (String[] field : required) {
            if (r.param(field[0]) == null || r.param(field[0]).trim().isEmpty()) {
                return fail(41001, "请填写" + field[1]);
            }
        }
        String referrer = r.param("dealerSid");
        boolean known = referrer == null || referrer.isEmpty();
        for (JSONObject a : accounts.values()) {
            known |= a.getString("userSid").equals(referrer);
        }
        if (!known) {
            return fail(41002, "推荐人编号不存在");
        }
        if (applications.containsKey(r.param("phone"))) {
            return fail(41003, "该手机号已提交过申请");
        }
        applications.put(r.param("phone"), new JSONObject(r.params));
        return ok();
    }

    private String sms(String mobile) {
        String code = seed.optString("smsCode");
        System.out.println("stand-in: SMS code " + code + " sent to " + mobile);
        return code;
    }

    JSONArray byDir(String key, String dir) {
        JSONObject all = seed.optJSONObject(key);
        JSONArray list = all != null ? all.optJSONArray(dir) : null;
        return list != null ? list : new JSONArray();
    }

    List<JSONObject> products(String brand) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = seed.optJSONArray("products");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (brand.equals(all.getJSONObject(i).optString("brand"))) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    JSONObject product(int id) throws JSONException {
        JSONArray all = seed.optJSONArray("products");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** sortField "time", "sale" or "price"; sortType "asc" sorts up, anything else down. */
    static List<JSONObject> sorted(List<JSONObject> rows, StandInServer.Request r) {
        String field = r.param("sortField");
        Comparator<JSONObject> by;
        if ("price".equals(field)) {
            by = Comparator.comparingDouble(p -> p.optDouble("price"));
        } else if ("sale".equals(field)) {
            by = Comparator.comparingInt(p -> p.optInt("sales"));
        } else {
            by = Comparator.comparing(p -> p.optString("time"));
        }
        rows.sort("asc".equals(r.param("sortType")) ? by : Collections.reverseOrder(by));
        return rows;
    }

    static JSONObject page(List<JSONObject> rows, String p) throws JSONException {
        return page(rows, p, null);
    }

    /** One page of the rows, n a page where the app asks for a size (n), else 10. */
    static JSONObject page(List<JSONObject> rows, String p, String n) throws JSONException {
        int size = number(n == null ? "" : n) > 0 ? number(n) : PAGE_SIZE;
        int totalPage = Math.max(1, (rows.size() + size - 1) / size);
        int index = 1;
        try {
            index = Math.min(Math.max(1, Integer.parseInt(p)), totalPage);
        } catch (NumberFormatException e) {
            index = 1;
        }
        List<JSONObject> data = rows.subList((index - 1) * size, Math.min(rows.size(), index * size));
        return ok().put("pageData", new JSONObject().put("pageIndex", index).put("totalPage", totalPage)
                .put("totalRecord", rows.size()).put("data", new JSONArray(data)));
    }

    /** Whether dotted version a is below b ("0.9" < "1.0" < "1.10"). */
    private static boolean older(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? number(x[i]) : 0;
            int v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** When the stand-in started: the seed's offsets in seconds ("startsInSeconds", "endsInSeconds") count from it. */
    final long started = System.currentTimeMillis();

    /** Seconds left until the seed's offset from the stand-in's start; 0 once it has passed. */
    long rest(long offsetSeconds) {
        return Math.max(0, (started + offsetSeconds * 1000 - System.currentTimeMillis() + 999) / 1000);
    }

    /** The points item of this cart item type ("20" coin, "21" points) and id; null if the seed has none. */
    JSONObject pointsItem(String cartItemType, String id) throws JSONException {
        for (JSONObject item : list(seed.optJSONArray("pointsItems"))) {
            if (item.optString("id").equals(id) && item.optString("cartItemType").equals(cartItemType)) {
                return item;
            }
        }
        return null;
    }

    /** The account's address with that id, or null. */
    static JSONObject address(JSONObject account, String id) throws JSONException {
        for (JSONObject address : list(account.optJSONArray("addresses"))) {
            if (id != null && id.equals(address.optString("id"))) {
                return address;
            }
        }
        return null;
    }

    /** Draws an amount on the dealer's "credit" (if it has one): past the amount left, the rest counts as borrowed. */
    static void draw(JSONObject account, BigDecimal amount) throws JSONException {
        JSONObject credit = account.optJSONObject("credit");
        if (credit != null) {
            BigDecimal left = BigDecimal.valueOf(credit.getDouble("amount")).subtract(amount);
            credit.put("amount", left.max(BigDecimal.ZERO).doubleValue());
            credit.put("amountBorrow", BigDecimal.valueOf(credit.getDouble("amountBorrow")).add(left.min(BigDecimal.ZERO).negate()).doubleValue());
        }
    }

    /** News topics pinned ("isTop") first, then newest first (by "dateStr"); sorts the rows in place. */
    static List<JSONObject> pinnedFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject t) -> t.optString("isTop")).thenComparing(t -> t.optString("dateStr")).reversed());
        return rows;
    }

    /**
     * A date y-M-d as the screens send it (month and day unpadded or not); null when blank. Text that is
     * no calendar date throws a RuntimeException: each caller answers that as its screen expects.
     */
    static LocalDate date(String s) {
        if (empty(s)) {
            return null;
        }
        String[] p = s.trim().split("-");
        if (p.length != 3) {
            throw new IllegalArgumentException("not y-M-d: " + s);
        }
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The non-empty parts of a comma list ("12,34," the app sends), trimmed. */
    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String s : (list == null ? "" : list).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** The row whose "id" is id, or null. */
    static JSONObject byId(List<JSONObject> rows, String id) {
        for (JSONObject row : rows) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The objects of a JSON array (none for null), in a new list; the objects themselves are shared. */
    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            rows.add(a.getJSONObject(i));
        }
        return rows;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("errcode", 0).put("errmsg", "ok");
    }

    static JSONObject fail(int errcode, String errmsg) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
    }
}
