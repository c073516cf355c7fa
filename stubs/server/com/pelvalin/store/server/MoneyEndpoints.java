// Part of the stand-in for the shop's API server: bank cards, wallet (ledger, withdrawals, points, frozen amounts), coupons, messages, feedback.
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Refusal;
import com.pelvalin.store.server.StoreServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class MoneyEndpoints {
    private static final String[] COUPON_STATUS = {"valid", "invalid", "overdue"};

    static void register(Store store) {
        store.route("service/bank-data", req -> {
            JSONArray recommend = new JSONArray(), banks = new JSONArray(), seed = store.seed.getJSONArray("banks");
            Map<String, JSONArray> groups = new TreeMap<>();
            for (int i = 0; i < seed.length(); i++) {
                JSONObject bank = seed.getJSONObject(i);
                if (bank.optBoolean("recommend")) recommend.put(bank.getString("name"));
                if (!groups.containsKey(bank.getString("first_word"))) groups.put(bank.getString("first_word"), new JSONArray());
                groups.get(bank.getString("first_word")).put(bank.getString("name"));
            }
            for (Map.Entry<String, JSONArray> g : groups.entrySet()) banks.put(new JSONObject().put("first_word", g.getKey()).put("banks", g.getValue()));
            return new JSONObject().put("recommend", recommend).put("banks", banks);
        });
        store.route("bank-card/list", req -> list(store.member(req), "cards"));
        store.route("bank-card/create", req -> {
            JSONObject member = store.member(req);
            JSONObject card = new JSONObject().put("name", req.need("name")).put("id_number", req.need("id_number"));
            card(card, req).put("card_id", store.nextId()).put("user_id", member.getInt("user_id")).put("created_at", Store.now());
            list(member, "cards").put(card);
            return card;
        });
        store.route("bank-card/update", req -> card(card(store, req), req));
        store.route("bank-card/delete", req -> {
            JSONArray cards = list(store.member(req), "cards");
            JSONObject card = card(store, req);
            for (int i = 0; i < cards.length(); i++) if (cards.get(i) == card) cards.remove(i);
            return "删除成功";
        });

        store.route("finance/list", req -> {
            JSONObject member = store.member(req);
            String flow = req.str("fund_flow");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : store.ledger) {
                if (e.getInt("user_id") == member.getInt("user_id") && (flow.isEmpty() || flow.equals(e.getString("status")))) out.add(e);
            }
            Collections.reverse(out);
            return paged(out, req, "pageSize");
        });
        store.route("finance/withdraw", req -> {
            JSONObject member = store.member(req);
            String type = req.str("type");
            if (!type.equals("balance") && !type.equals("credit")) throw new Refusal(400, "提现类型不正确");
            double amount;
            try {
                amount = Double.parseDouble(req.need("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) throw new Refusal(400, "提现金额不正确");
            if (amount > member.optDouble(type)) throw new Refusal(403, type.equals("balance") ? "余额不足" : "米糖不足");
            member.put(type, Math.round((member.optDouble(type) - amount) * 100) / 100.0);
            if (type.equals("balance")) {
                record(store, member, "提现", -amount);
            } else {
                list(member, "integrals").put(new JSONObject().put("integral_id", store.nextId()).put("type", "提现")
                        .put("amount", money(-amount)).put("content", "米糖提现").put("created_at", seconds()));
            }
            return "提现申请已提交";
        });
        store.route("integral/list", req -> {
            JSONArray all = list(store.member(req), "integrals");
            List<JSONObject> out = new ArrayList<>();
            for (int i = all.length() - 1; i >= 0; i--) out.add(all.getJSONObject(i));
            return paged(out, req, "pageSize");
        });
        store.route("freeze/list", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : rebates(store, store.member(req))) {
                if (!r.getBoolean("frozen")) continue;
                out.add(new JSONObject().put("order_id", r.get("order_id")).put("amount", r.get("rebate_amount"))
                        .put("order_user_nickname", r.get("nickname")).put("order_status_text", r.get("order_status_text"))
                        .put("unfreeze_text", r.get("unfreeze_text")).put("created_at", r.get("created_at")));
            }
            Collections.reverse(out);
            return Store.page(out, Math.max(1, req.num("page", 1)), req.num("pageSize", 10));
        });

        store.route("coupon/list", req -> {
            int status = Arrays.asList(COUPON_STATUS).indexOf(req.str("status"));
            if (status < 0) throw new Refusal(400, "优惠券状态不正确");
            JSONArray all = coupons(store, store.member(req));
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("status") == status) out.add(all.getJSONObject(i));
            return paged(out, req, "pagesize");
        });

        store.route("message/index", req -> {
            JSONObject member = store.member(req);
            JSONArray types = store.seed.getJSONObject("messages").getJSONArray("types"), out = new JSONArray();
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                List<JSONObject> list = messages(store, member, type.getString("type"));
                out.put(new JSONObject().put("type", type.getString("type")).put("title", type.getString("title"))
                        .put("icon", type.getString("icon")).put("num", list.size())
                        .put("time", list.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(list.get(0).getLong("created_at") * 1000))));
            }
            return out;
        });
        for (String type : new String[]{"express", "rebate", "upgrade"}) {
            store.route("message/" + type, req -> paged(messages(store, store.member(req), type), req, "pageSize"));
        }

        store.route("feedback/type", req -> store.seed.getJSONObject("feedback_types"));
        store.route("feedback/create", req -> {
            JSONObject member = store.member(req);
            if (!store.seed.getJSONObject("feedback_types").has(req.str("type"))) throw new Refusal(400, "反馈类型不正确");
            if (req.str("content").trim().isEmpty()) throw new Refusal(400, "请填写反馈内容");
            list(member, "feedbacks").put(new JSONObject().put("type", req.str("type")).put("content", req.str("content"))
                    .put("images", req.files.size()).put("created_at", Store.now()));
            return "提交成功";
        });
    }

    /** The member's coupons, made from the seed on first use; a coupon past its end is expired (status 2). */
    static JSONArray coupons(Store store, JSONObject member) throws JSONException {
        JSONArray mine = list(member, "coupons");
        long now = seconds();
        if (mine.length() == 0) {
            JSONArray seed = store.seed.getJSONArray("coupons");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject c = seed.getJSONObject(i);
                long end = now + c.getLong("days") * 86400;
                mine.put(new JSONObject().put("coupon_id", store.nextId()).put("user_id", member.getInt("user_id"))
                        .put("name", c.getString("name")).put("amount", c.getDouble("amount"))
                        .put("min_amount", c.getDouble("min_amount")).put("condition", money(c.getDouble("min_amount")))
                        .put("start_time", end - 30 * 86400).put("end_time", end).put("status", 0).put("use_time", ""));
            }
        }
        for (int i = 0; i < mine.length(); i++) {
            JSONObject c = mine.getJSONObject(i);
            if (c.getInt("status") == 0 && c.getLong("end_time") < now) c.put("status", 2);
            c.put("used", c.getInt("status") == 1 ? 1 : 0);
        }
        return mine;
    }

    /** Adds a finance/list entry: income for a positive amount, payout for a negative one. */
    static void record(Store store, JSONObject member, String title, double amount) throws JSONException {
        store.ledger.add(new JSONObject().put("user_id", member.getInt("user_id")).put("amount", money(amount))
                .put("status", amount < 0 ? "payout" : "income").put("content", title).put("updated_at", seconds()));
    }

    private static JSONObject card(Store store, Req req) throws Refusal, JSONException {
        JSONArray cards = list(store.member(req), "cards");
        for (int i = 0; i < cards.length(); i++) if (cards.getJSONObject(i).getInt("card_id") == req.num("card_id", -1)) return cards.getJSONObject(i);
        throw new Refusal(404, "银行卡不存在");
    }

    /** Writes the card fields that create and update send; a missing one is refused. */
    private static JSONObject card(JSONObject card, Req req) throws Refusal, JSONException {
        return card.put("card_number", req.need("card_number")).put("bank_name", req.need("bank_name"))
                .put("province_id", AddressEndpoints.number(req, "province_id")).put("city_id", AddressEndpoints.number(req, "city_id"))
                .put("area", req.need("area")).put("subbranch_name", req.need("subbranch_name")).put("updated_at", Store.now());
    }

    /** The messages of one type, newest first. */
    private static List<JSONObject> messages(Store store, JSONObject member, String type) throws JSONException {
        JSONObject template = store.seed.getJSONObject("messages").getJSONObject(type);
        List<JSONObject> out = new ArrayList<>();
        if (type.equals("express")) {
            for (JSONObject o : store.orders) {
                if (o.optInt("user_id") != member.getInt("user_id") || o.optString("express_number").isEmpty()) continue;
                JSONArray items = o.optJSONArray("items");
                out.add(fill(template, o).put("order_id", o.get("order_id")).put("express_id", o.optInt("express_id"))
                        .put("express_number", o.getString("express_number"))
                        .put("image", items == null || items.length() == 0 ? "" : items.getJSONObject(0).optString("image"))
                        .put("created_at", o.optLong("shipped_at", o.optLong("created_at"))));
            }
        } else if (type.equals("rebate")) {
            for (JSONObject r : rebates(store, member)) out.add(fill(template, r).put("avatar", r.get("avatar")).put("order_id", r.get("order_id"))
                    .put("order_amount", r.get("order_amount")).put("rebate_amount", r.get("rebate_amount"))
                    .put("status", r.get("status")).put("created_at", r.get("created_at")));
        } else {
            JSONArray log = list(member, "level_log");
            if (log.length() == 0) log.put(new JSONObject().put("level", AccountEndpoints.NORMAL).put("created_at", seconds()));
            if (!log.getJSONObject(log.length() - 1).getString("level").equals(member.optString("level"))) {
                log.put(new JSONObject().put("level", member.optString("level")).put("created_at", seconds()));
            }
            for (int i = 1; i < log.length(); i++) {
                out.add(fill(template, log.getJSONObject(i)).put("avatar", member.optString("avatar"))
                        .put("created_at", log.getJSONObject(i).getLong("created_at")));
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** Rebates on the paid orders of the members this member invited, at the seed's rate; frozen until received. */
    private static List<JSONObject> rebates(Store store, JSONObject member) throws JSONException {
        JSONObject template = store.seed.getJSONObject("messages").getJSONObject("rebate");
        JSONObject statusText = template.getJSONObject("order_status");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : store.orders) {
            JSONObject buyer = store.members.get(o.optInt("user_id"));
            String status = OrderEndpoints.STATUS[o.optInt("status")];
            if (buyer == null || buyer.optInt("inviter_id") != member.getInt("user_id") || !statusText.has(status)) continue;
            boolean frozen = statusText.getJSONObject(status).getBoolean("frozen");
            out.add(new JSONObject().put("order_id", o.get("order_id")).put("order_amount", money(o.optDouble("amount")))
                    .put("rebate_amount", money(o.optDouble("amount") * template.getDouble("rate")))
                    .put("nickname", buyer.optString("nickname")).put("avatar", buyer.optString("avatar"))
                    .put("frozen", frozen).put("status", frozen ? "冻结中" : "已解冻").put("order_status_text", statusText.getJSONObject(status).getString("text"))
                    .put("unfreeze_text", frozen ? template.getString("unfreeze_text") : "").put("created_at", o.optLong("created_at")));
        }
        return out;
    }

    /** The sum of the member's frozen rebates: the profile's frozen amount. */
    static String frozen(Store store, JSONObject member) throws JSONException {
        double sum = 0;
        for (JSONObject r : rebates(store, member)) if (r.getBoolean("frozen")) sum += r.getDouble("rebate_amount");
        return money(sum);
    }

    /** The template's title and content with {key} replaced by the values' keys. */
    private static JSONObject fill(JSONObject template, JSONObject values) throws JSONException {
        String title = template.getString("title"), content = template.getString("content");
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            title = title.replace("{" + key + "}", values.optString(key));
            content = content.replace("{" + key + "}", values.optString(key));
        }
        return new JSONObject().put("title", title).put("content", content);
    }

    private static JSONArray list(JSONObject member, String key) throws JSONException {
        if (member.optJSONArray(key) == null) member.put(key, new JSONArray());
        return member.getJSONArray(key);
    }

    private static StoreServer.Paged paged(List<JSONObject> items, Req req, String sizeName) {
        return Store.paged(items, Math.max(1, req.num("page", 1)), req.num(sizeName, 10));
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }
}
