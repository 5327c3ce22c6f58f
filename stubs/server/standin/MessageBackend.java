/*
 * Stand-in: the part of the app's backend for messages, news, videos, after-sale, sales leads.
 * It answers the routes it owns from the shared state of AppBackend and the "app" seed:
 * - news/ and news2/ (grade 1 and grade 2): list_topic.json (by category st, pinned first, newest
 *   first, paged) and topic.json (one topic), from "newsTopics";
 * - video/: all_type.json (the types and the five filter groups of "videoFilters") and list.json
 *   (the "videos" of a type, filtered by every filter that is set, paged);
 * - sale_message/: list.json (the dealer's "saleLeads" in one status, newest first, paged),
 *   editStatus.json (waiting 1 -> accepted 2 or returned 5, accepted 2 -> done 3 or failed 4) and
 *   detail.json.
 * It also stands in for two other servers:
 * - the after-sale service (host service.example): connect/getConnectUs (the seed's "contact"),
 *   connect/feedback (kept, 1 to 200 characters) and repair/getRepairStatus (the seed's "repairs");
 * - the push server's web API (host push.example): msggeneral.api (one row per message type that
 *   has messages, with its latest message and unread count), msglist.api (a type's messages, newest first, paged by
 *   pageIndex and pageSize) and msgdetail.api (one message). The form field "content" and the reply
 *   are DES-encoded as the push client's DESEncrypt does; loginName is the dealer's userSid. A
 *   message counts as read once its text has been sent to the app (in a list page or its detail).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.androidpn.client.api.DESEncrypt;
import org.json.JSONArray;
import org.json.JSONObject;

class MessageBackend extends AppPart {

    private static final String PUSH_HOST = "push.example";
    private static final String SERVICE_HOST = "service.example";

    /** The dealer's sales leads by userName; editStatus changes them. */
    private final JSONObject leads;
    /** The dealer's messages by userName. */
    private final JSONObject messages;
    /** Ids of the messages whose text the app has been sent. */
    private final Set<String> read = new HashSet<>();
    /** Every feedback sent, oldest first. */
    final List<JSONObject> feedbacks = new ArrayList<>();

    MessageBackend(AppBackend app) {
        super(app);
        try {
            leads = new JSONObject(seed.has("saleLeads") ? seed.getJSONObject("saleLeads").toString() : "{}");
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("bad \"saleLeads\" seed: " + e.getMessage(), e);
        }
        messages = seed.has("messages") ? seed.optJSONObject("messages") : new JSONObject();
    }

    @Override
    boolean owns(String route) {
        switch (route) {
            case "news/list_topic.json":
            case "news2/list_topic.json":
            case "news/topic.json":
            case "news2/topic.json":
            case "video/all_type.json":
            case "video/list.json":
            case "sale_message/list.json":
            case "sale_message/editStatus.json":
            case "sale_message/detail.json":
                return true;
            default:
                return false;
        }
    }

    @Override
    public StandInServer.Response answer(StandInServer.Request r) throws Exception {
        if (PUSH_HOST.equals(r.host) && r.path.endsWith(".api")) {
            synchronized (app) {
                JSONObject in = new JSONObject(des(false, r.param("content")));
                String reply = des(true, push(r.path.substring(r.path.lastIndexOf('/') + 1), in).toString());
                return new StandInServer.Response(200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (SERVICE_HOST.equals(r.host)) {
            synchronized (app) {
                JSONObject o = service(r);
                return o == null ? null : StandInServer.Response.json(o);
            }
        }
        return super.answer(r);
    }

    @Override
    JSONObject answer(String route, JSONObject a, StandInServer.Request r) throws Exception {
        String dir = route.substring(0, route.indexOf('/'));
        switch (route) {
            case "news/list_topic.json":
            case "news2/list_topic.json": {
                List<JSONObject> rows = rows(seed.optJSONObject("newsTopics"), dir);
                String st = r.param("st");
                if (st != null && !"0".equals(st)) {
                    rows.removeIf(t -> !st.equals(t.optString("subType")));
                }
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject t : AppBackend.pinnedFirst(rows)) {
                    JSONObject row = new JSONObject(t.toString());
                    row.remove("content");
                    out.add(row);
                }
                return AppBackend.page(out, r.param("p"));
            }
            case "news/topic.json":
            case "news2/topic.json":
                for (JSONObject t : rows(seed.optJSONObject("newsTopics"), dir)) {
                    if (t.optString("id").equals(r.param("id"))) {
                        return AppBackend.ok().put("topic", t);
                    }
                }
                return AppBackend.fail(44001, "该公告不存在");
            case "video/all_type.json": {
                JSONObject o = AppBackend.ok();
                JSONObject filters = seed.optJSONObject("videoFilters");
                for (String key : new String[]{"types", "xsts", "times", "ddts", "jtts", "jxts"}) {
                    o.put(key, filters != null && filters.has(key) ? filters.getJSONArray(key) : new JSONArray());
                }
                return o;
            }
            case "video/list.json":
                return videos(r);
            case "sale_message/list.json": {
                List<JSONObject> rows = rows(leads, a.getString("userName"));
                rows.removeIf(l -> !l.optString("status").equals(r.param("status")));
                rows.sort(Comparator.comparing((JSONObject l) -> l.optString("createDateStr")).reversed());
                return AppBackend.page(rows, r.param("p"));
            }
            case "sale_message/editStatus.json": {
                JSONObject lead = lead(a, r.param("id"));
                if (lead == null) {
                    return AppBackend.fail(45001, "该销售线索不存在");
                }
                String to = r.param("status");
                int from = lead.getInt("status");
                boolean allowed = from == 1 ? "2".equals(to) || "5".equals(to) : from == 2 && ("3".equals(to) || "4".equals(to));
                if (!allowed) {
                    return AppBackend.fail(45002, "该销售线索状态已变更");
                }
                lead.put("status", Integer.parseInt(to)).put("gmtModifyStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return AppBackend.ok();
            }
            default: {
                JSONObject lead = lead(a, r.param("id"));
                return lead == null ? AppBackend.fail(45001, "该销售线索不存在") : AppBackend.ok().put("leadOrderDetail", lead);
            }
        }
    }

    /** type 1 (or none) is every type; a filter of 0 (or none) is not set. 10 a page, totals at the top. */
    private JSONObject videos(StandInServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = seed.optJSONArray("videos");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            boolean match = true;
            for (String key : new String[]{"type", "xst", "time", "ddt", "jtt", "jxt"}) {
                String want = r.param(key);
                match &= want == null || "0".equals(want) || ("type".equals(key) && "1".equals(want)) || want.equals(v.optString(key));
            }
            if (match) {
                rows.add(v);
            }
        }
        if (rows.isEmpty()) {
            return AppBackend.fail(-5, "暂无视频");
        }
        JSONObject pageData = AppBackend.page(rows, r.param("p")).getJSONObject("pageData");
        return AppBackend.ok().put("pageIndex", pageData.get("pageIndex")).put("totalPage", pageData.get("totalPage"))
                .put("data", pageData.get("data"));
    }

    private JSONObject lead(JSONObject a, String id) throws Exception {
        return AppBackend.byId(rows(leads, a.getString("userName")), id);
    }

    /** The after-sale service: contact record, feedback, repair status; null for any other path. */
    private JSONObject service(StandInServer.Request r) throws Exception {
        if (r.path.endsWith("/connect/getConnectUs")) {
            JSONObject contact = seed.optJSONObject("contact");
            return contact == null ? AppBackend.fail(46000, "暂无联系方式") : AppBackend.ok().put("data", contact);
        } else if (r.path.endsWith("/connect/feedback")) {
            String text = r.param("feedback");
            if (text == null || text.trim().isEmpty() || text.length() > 200) {
                return AppBackend.fail(46002, "意见描述须为1至200个字");
            }
            feedbacks.add(new JSONObject(r.params));
            return AppBackend.ok();
        } else if (r.path.endsWith("/repair/getRepairStatus")) {
            JSONArray repairs = seed.optJSONArray("repairs");
            for (int i = 0; repairs != null && i < repairs.length(); i++) {
                if (repairs.getJSONObject(i).optString("repairNo").equalsIgnoreCase(String.valueOf(r.param("repairNo")).trim())) {
                    return AppBackend.ok().put("repair", repairs.getJSONObject(i));
                }
            }
            return AppBackend.fail(46001, "未查到该维修单");
        }
        return null;
    }

    /** One call of the push web API. */
    private JSONObject push(String api, JSONObject in) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject a : app.accounts.values()) {
            if (a.optString("userSid").equals(in.optString("loginName"))) {
                mine = rows(messages, a.getString("userName"));
            }
        }
        mine.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).reversed());
        if ("msggeneral.api".equals(api)) {
            JSONArray data = new JSONArray();
            JSONArray types = seed.optJSONArray("messageTypes");
            for (int i = 0; types != null && i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                JSONObject row = new JSONObject(type.toString()).put("title", "").put("time", "");
                int unread = 0;
                for (JSONObject m : mine) {
                    if (m.getString("type").equals(type.getString("type"))) {
                        if (row.getString("title").isEmpty()) {
                            row.put("title", m.getString("title")).put("time", m.getString("time"));
                        }
                        unread += read.contains(m.getString("id")) ? 0 : 1;
                    }
                }
                if (!row.getString("title").isEmpty()) {
                    data.put(row.put("num", String.valueOf(unread)));
                }
            }
            return new JSONObject().put("data", data);
        } else if ("msglist.api".equals(api)) {
            mine.removeIf(m -> !m.optString("type").equals(in.optString("type")));
            int size = Math.max(1, Integer.parseInt(in.optString("pageSize", "10")));
            int count = Math.max(1, (mine.size() + size - 1) / size);
            int index = Math.min(Math.max(1, Integer.parseInt(in.optString("pageIndex", "1"))), count);
            JSONArray data = new JSONArray();
            for (JSONObject m : mine.subList((index - 1) * size, Math.min(mine.size(), index * size))) {
                read.add(m.getString("id"));
                data.put(m);
            }
            return new JSONObject().put("pageIndex", index).put("pageCount", count).put("data", data);
        } else if ("msgdetail.api".equals(api)) {
            for (JSONObject m : mine) {
                if (m.getString("id").equals(in.optString("msgid"))) {
                    read.add(m.getString("id"));
                    return new JSONObject().put("title", m.getString("title")).put("time", m.getString("time"))
                            .put("message", m.getString("message"));
                }
            }
            return new JSONObject().put("title", "").put("time", "").put("message", "该消息不存在");
        }
        return new JSONObject();
    }

    /** The rows of key in a seed object (a copy of the list; the rows themselves are shared). */
    private static List<JSONObject> rows(JSONObject byKey, String key) throws Exception {
        return AppBackend.list(byKey != null ? byKey.optJSONArray(key) : null);
    }

    /** The push web API's encoding (see DESEncrypt): DES/CBC/PKCS5Padding, key and IV its KEY, Base64. */
    private static String des(boolean encrypt, String text) throws Exception {
        byte[] key = DESEncrypt.KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
