// Part of the stand-in for the shop's API server: sign-in by SMS code or WeChat unionid, profiles, avatars,
// invited members, the app's settings and web pages, and the chat service's token call (user/getToken.json).
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Page;
import com.pelvalin.store.server.StoreServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountEndpoints {
    static final String NORMAL = "普通会员";
    private static final Random RANDOM = new Random();

    static void register(Store store) throws JSONException {
        Map<String, String> codes = store.smsCodes;
        JSONArray seeded = store.seed.getJSONObject("account").optJSONArray("members");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject m = fill(store, seeded.getJSONObject(i));
            store.members.put(m.getInt("user_id"), m);
        }

        store.route("service/send-sms", req -> {
            String mobile = req.str("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Refusal(400, "手机号格式不正确");
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            codes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return new JSONObject().put("require_invite_code", byMobile(store, mobile) == null ? 1 : 0);
        });
        store.route("user/login-by-mobile", req -> {
            String mobile = req.str("mobile");
            String code = codes.get(mobile);
            if (code == null || !code.equals(req.str("captcha"))) throw new Refusal(1, "验证码错误或已失效");
            JSONObject member = byMobile(store, mobile);
            if (member == null) {
                JSONObject inviter = byInviteCode(store, req.str("invite_code"));
                if (inviter == null) throw new Refusal(2, req.str("invite_code").isEmpty() ? "请输入邀请码" : "邀请码不存在");
                member = fill(store, new JSONObject().put("user_id", store.nextId()).put("mobile", mobile)
                        .put("inviter_id", inviter.getInt("user_id")));
                store.members.put(member.getInt("user_id"), member);
            }
            codes.remove(mobile);
            return signIn(member, req.str("push_token"));
        });
        store.route("user/login-by-sns", req -> {
            String unionid = req.need("unionid");
            JSONObject bound = null;
            for (JSONObject m : store.members.values()) if (unionid.equals(m.optString("unionid"))) bound = m;
            if (!req.str("user_id").isEmpty()) {
                JSONObject member = store.member(req);
                if (bound != null && bound != member) throw new Refusal(3, "该微信已绑定其他账号");
                member.put("unionid", unionid);
                return signIn(member, req.str("push_token"));
            }
            return bound == null ? (Object) 401 : signIn(bound, req.str("push_token"));
        });
        store.route("user/get-profile", req -> {
            JSONObject member = store.member(req);
            JSONObject inviter = store.members.get(member.optInt("inviter_id"));
            JSONObject order = new JSONObject().put("service", 0);
            for (int s = 0; s < 4; s++) order.put(OrderEndpoints.STATUS[s], 0);
            for (JSONObject o : store.orders) {
                String status = OrderEndpoints.STATUS[o.getInt("status")];
                if (o.getInt("user_id") == member.getInt("user_id") && order.has(status)) order.put(status, order.getInt(status) + 1);
            }
            int coupons = 0;
            JSONArray all = MoneyEndpoints.coupons(store, member);
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optInt("status") == 0) coupons++;
            return reply(member).put("integral", money(member.optDouble("credit", 0)))
                    .put("coupon_num", coupons).put("parent", inviter == null ? "" : inviter.getString("nickname"))
                    .put("order", order)
                    .put("freeze", new JSONObject().put("0", new JSONObject().put("amount", MoneyEndpoints.frozen(store, member))));
        });
        store.route("user/update-profile", req -> {
            JSONObject member = store.member(req);
            for (String key : new String[]{"nickname", "gender", "province", "city"}) {
                if (!req.str(key).isEmpty()) member.put(key, req.str(key));
            }
            return reply(member);
        });
        store.route("user/update-avatar", req -> {
            JSONObject member = store.member(req);
            byte[] bytes = null;
            for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                if (file.getKey().startsWith("data#")) bytes = file.getValue();
            }
            if (bytes == null || bytes.length == 0) throw new Refusal(400, "请选择头像图片");
            member.put("avatar", GoodsEndpoints.upload(store, bytes));
            return member.getString("avatar");
        });
        store.route("user/children", req -> {
            int userId = store.member(req).getInt("user_id");
            String type = req.str("type"), keyword = req.str("keyword");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : store.members.values()) {
                if (m.optInt("inviter_id") != userId) continue;
                if (type.equals("vip") == NORMAL.equals(m.optString("level"))) continue;
                if (!keyword.isEmpty() && !m.optString("nickname").contains(keyword) && !m.optString("mobile").contains(keyword)
                        && !String.valueOf(m.optInt("user_id")).equals(keyword)) continue;
                list.add(new JSONObject().put("user_id", m.getInt("user_id")).put("nickname", m.getString("nickname"))
                        .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getString("created_at")).getTime() / 1000)
                        .put("mobile", m.getString("mobile"))
                        .put("avatar", m.getString("avatar")).put("level_name", m.getString("level")));
            }
            return Store.paged(list, req.num("page", 1), req.num("pageSize", 10));
        });
        store.route("service/setting", req -> new JSONObject()
                .put("vip_url", store.base + "page/vip").put("about_url", store.base + "page/about")
                .put("free_url", store.base + "page/free").put("res_url", store.base)
                .put("default_avatar", store.base + "img/avatar.png")
                .put("share_url", store.base + "page/free").put("share_title", "免费获取商品")
                .put("share_image", store.base + "img/share.png").put("share_description", "邀请朋友注册，免费获取商品")
                .put("auditing", 0).put("cancel_reason", new JSONArray().put("不想买了").put("信息填写错误").put("其他原因")));
        store.route("page/about", req -> page("关于我们", "<p>关于我们：本商城的会员购物、邀请返利与VIP服务说明。</p>"));
        store.route("page/vip", req -> {
            JSONObject member = store.members.get(req.num("user_id", -1));
            StringBuilder body = new StringBuilder("<p>VIP会员专区：购买升级商品成为VIP，享受推广返利。</p><p>当前等级："
                    + (member == null ? "未登录" : member.getString("level")) + "</p>");
            body.append("<button onclick=\"android.h5ListUpgrade()\">查看全部升级商品</button>");
            for (JSONObject g : GoodsEndpoints.all(store)) {
                if (g.optInt("upgrade") == 1) body.append("<p><button onclick=\"android.h5GoodsView(").append(g.getInt("goods_id"))
                        .append(")\">").append(g.getString("name")).append("</button></p>");
            }
            return page("VIP", body.toString());
        });
        store.route("page/free", req -> {
            StringBuilder body = new StringBuilder("<p>免费领商品：邀请朋友注册，即可免费领取以下商品。</p>");
            for (JSONObject g : GoodsEndpoints.all(store)) {
                if (g.optInt("free") == 1) body.append("<p>").append(g.getString("name")).append(" <button onclick=\"android.buyGoods(")
                        .append(g.getInt("goods_id")).append(")\">免费领取</button></p>");
            }
            return page("免费领商品", body.toString());
        });
        store.route("user/getToken.json", req -> {
            JSONObject reply = new JSONObject();
            if (req.str("userId").isEmpty()) {
                reply.put("code", 1002).put("errorMessage", "userId is required");
            } else {
                JSONObject member = store.members.get(req.num("userId", -1));
                String token = member == null ? newToken() : member.getString("im_token");
                reply.put("code", 200).put("userId", req.str("userId")).put("token", token);
            }
            return new Page(reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
    }

    /** A member with every key the sign-in replies read, keeping the ones given. */
    private static JSONObject fill(Store store, JSONObject m) throws JSONException {
        String mobile = m.getString("mobile");
        int code;
        do code = 100000 + RANDOM.nextInt(900000); while (byInviteCode(store, String.valueOf(code)) != null);
        JSONObject defaults = new JSONObject().put("nickname", "用户" + mobile.substring(mobile.length() - 4))
                .put("avatar", store.base + "img/avatar.png").put("user_token", newToken()).put("invite_code", code)
                .put("inviter_id", 0).put("unionid", "").put("level", NORMAL).put("balance", 0.0).put("credit", 0.0)
                .put("gender", "").put("province", "").put("city", "").put("push_token", "")
                .put("im_token", newToken()).put("created_at", Store.now());
        for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!m.has(key)) m.put(key, defaults.get(key));
        }
        return m;
    }

    private static JSONObject signIn(JSONObject member, String pushToken) throws JSONException {
        member.put("user_token", newToken());
        if (!pushToken.isEmpty()) member.put("push_token", pushToken);
        return reply(member);
    }

    /** The member keys that the login, profile and edit parsers read. */
    private static JSONObject reply(JSONObject m) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"user_id", "mobile", "nickname", "avatar", "user_token", "gender", "level", "im_token", "invite_code"}) {
            out.put(key, m.get(key));
        }
        return out.put("balance", money(m.getDouble("balance"))).put("credit", (int) m.getDouble("credit"));
    }

    private static JSONObject byMobile(Store store, String mobile) {
        for (JSONObject m : store.members.values()) if (mobile.equals(m.optString("mobile"))) return m;
        return null;
    }

    private static JSONObject byInviteCode(Store store, String code) {
        for (JSONObject m : store.members.values()) if (!code.isEmpty() && code.equals(m.optString("invite_code"))) return m;
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static Page page(String title, String body) {
        return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }
}
