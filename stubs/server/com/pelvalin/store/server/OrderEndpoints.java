// Part of the stand-in for the shop's API server: the cart, checkout, orders with their payment requests, express and comments.
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Refusal;
import com.pelvalin.store.server.StoreServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderEndpoints {
    /** The order statuses by the names the app's tabs and screens use; an order's "status" (int) indexes this. */
    static final String[] STATUS = {"wait_pay", "wait_send", "wait_receive", "wait_comment", "success", "close"};
    static final int WAIT_PAY = 0, WAIT_SEND = 1, WAIT_RECEIVE = 2, WAIT_COMMENT = 3, SUCCESS = 4, CLOSE = 5;

    static void register(Store store) {
        store.route("cart/list", req -> {
            JSONArray cart = cart(store.member(req)), out = new JSONArray();
            for (int i = 0; i < cart.length(); i++) out.put(line(store, cart.getJSONObject(i), cart.getJSONObject(i).getInt("qty")));
            return out;
        });
        store.route("cart/create", req -> {
            JSONObject member = store.member(req);
            int goodsId = req.num("goods_id", 0), skuId = req.num("sku_id", 0), qty = req.num("qty", 0);
            if (qty < 1) throw new Refusal(400, "购买数量有误");
            JSONArray cart = cart(member);
            JSONObject entry = null;
            for (int i = 0; i < cart.length(); i++) {
                JSONObject e = cart.getJSONObject(i);
                if (e.getInt("goods_id") == goodsId && e.getInt("sku_id") == skuId) entry = e;
            }
            if (entry != null) qty += entry.getInt("qty");
            check(line(store, goodsId, skuId, qty, 0));
            if (entry == null) cart.put(entry = new JSONObject().put("id", store.nextId()).put("goods_id", goodsId).put("sku_id", skuId));
            entry.put("qty", qty);
            return new JSONObject().put("cart_total", cartTotal(member));
        });
        store.route("cart/update", req -> {
            JSONObject entry = entry(store.member(req), req.str("id"));
            JSONObject line = check(line(store, entry, req.num("qty", 0)));
            entry.put("qty", line.getInt("qty"));
            return new JSONObject().put("qty", line.getInt("qty")).put("stock", line.getInt("stock"))
                    .put("limit_num", line.getInt("limit_num")).put("reward", line.getInt("profit") * line.getInt("qty"));
        });
        store.route("cart/delete", req -> {
            JSONObject member = store.member(req);
            for (String id : req.need("ids").split(",")) cart(member).remove(index(cart(member), entry(member, id)));
            return "删除成功";
        });
        store.route("checkout/goods", req -> checkout(store, store.member(req), lines(store, store.member(req), req, false)));
        store.route("checkout/cart", req -> checkout(store, store.member(req), lines(store, store.member(req), req, true)));
        store.route("order/create", req -> {
            JSONObject member = store.member(req);
            boolean fromCart = !req.str("ids").isEmpty();
            List<JSONObject> lines = lines(store, member, req, fromCart);
            JSONObject address = AddressEndpoints.find(store, member, req.num("address_id", 0)), coupon = null;
            if (address == null) throw new Refusal(400, "请选择收货地址");
            String payment = req.str("payment_name");
            payment(store, payment);
            double goods = goodsAmount(lines), freight = freight(store, lines), discount = 0;
            if (req.num("coupon_id", 0) > 0) {
                JSONArray coupons = valid(store, member, goods);
                for (int i = 0; i < coupons.length(); i++) if (coupons.getJSONObject(i).getInt("coupon_id") == req.num("coupon_id", 0)) coupon = coupons.getJSONObject(i);
                if (coupon == null) throw new Refusal(400, "该现金券不可用");
                discount = Math.min(goods, coupon.optDouble("amount"));
            }
            JSONObject inviter = store.members.get(member.optInt("inviter_id"));
            int orderId = store.nextId(), qty = 0;
            JSONArray items = new JSONArray();
            for (JSONObject line : lines) {
                JSONObject g = store.goods(line.getInt("goods_id")), sku = sku(g, line.getInt("sku_id"));
                items.put(new JSONObject().put("order_id", String.valueOf(orderId)).put("goods_id", line.getInt("goods_id"))
                        .put("sku_id", line.getInt("sku_id")).put("name", line.getString("name")).put("title", line.getString("title"))
                        .put("image", line.getString("image")).put("price", line.getString("price")).put("qty", line.getInt("qty"))
                        .put("subtotal", money(line.getDouble("price") * line.getInt("qty"))).put("weight", g.optInt("weight"))
                        .put("freight", money(0)).put("subtract_type", "order").put("type", line.getInt("type"))
                        .put("profit", String.valueOf(line.getInt("profit"))).put("recommend_user_id", line.getInt("recommend_user_id"))
                        .put("shop_id", g.optInt("shop_id")).put("rank", items.length()));
                qty += line.getInt("qty");
                stock(g, sku, -line.getInt("qty"));
                if (fromCart) cart(member).remove(index(cart(member), entry(member, line.getString("id"))));
            }
            if (coupon != null) coupon.put("status", 1).put("use_time", Store.now());
            JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", member.getInt("user_id")).put("status", WAIT_PAY)
                    .put("paid", 0).put("type", req.str("type")).put("qty", qty).put("items", items)
                    .put("parent_nick", inviter == null ? "" : inviter.optString("nickname"))
                    .put("created_at", System.currentTimeMillis() / 1000).put("goods_amount", money(goods))
                    .put("freight", money(freight)).put("promotion_discount", money(0)).put("coupon_discount", money(discount))
                    .put("integral_deduction_amount", money(0)).put("amount", money(goods + freight - discount))
                    .put("coupon_id", coupon == null ? 0 : coupon.getInt("coupon_id")).put("balance_used", 0)
                    .put("express_id", 0).put("express_number", "").put("express_name", "");
            store.orders.add(address(order, address));
            return pay(store, member, order, payment, req.num("use_balance", 0));
        });
        store.route("order/pay", req -> {
            JSONObject order = order(store, req.str("order_id"));
            if (order.getInt("status") != WAIT_PAY) throw new Refusal(400, "该订单无需支付");
            payment(store, req.str("payment_name"));
            return pay(store, store.members.get(order.getInt("user_id")), order, req.str("payment_name"), req.num("use_balance", 0));
        });
        store.route("order/paid", req -> {
            JSONObject order = order(store, req.str("order_id"));
            return new JSONObject().put("paid", order.getInt("paid")).put("payment_name", order.getString("payment_name"))
                    .put("balance", store.members.get(order.getInt("user_id")).optDouble("balance"))
                    .put("created_at", order.getLong("created_at")).put("amount", order.getString("amount"))
                    .put("use_balance", order.getInt("use_balance"));
        });
        store.route("order/list", req -> {
            int userId = store.member(req).getInt("user_id");
            List<JSONObject> out = new ArrayList<>();
            for (int i = store.orders.size() - 1; i >= 0; i--) {
                JSONObject order = store.orders.get(i);
                if (order.getInt("user_id") == userId && (req.str("status").isEmpty() || STATUS[order.getInt("status")].equals(req.str("status")))) out.add(view(order));
            }
            return Store.paged(out, req.num("page", 1), req.num("pageSize", 10));
        });
        store.route("order/view", req -> view(order(store, req.str("order_id"))));
        store.route("order/cancel", req -> {
            JSONObject member = store.member(req), order = mine(store, member, req);
            if (!pending(order)) throw new Refusal(400, "订单当前状态不能取消");
            double used = order.getDouble("balance_used");
            if (used > 0) {
                member.put("balance", round(member.optDouble("balance") + used));
                MoneyEndpoints.record(store, member, "订单" + order.getInt("order_id") + "取消，退回余额", used);
            }
            JSONArray coupons = MoneyEndpoints.coupons(store, member);
            for (int i = 0; i < coupons.length(); i++) {
                if (coupons.getJSONObject(i).getInt("coupon_id") == order.getInt("coupon_id")) coupons.getJSONObject(i).put("status", 0).put("use_time", "");
            }
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i), g = store.goods(item.getInt("goods_id"));
                stock(g, sku(g, item.getInt("sku_id")), item.getInt("qty"));
            }
            order.put("status", CLOSE).put("balance_used", 0).put("cancel_reason", req.str("reason"));
            return "订单已取消";
        });
        store.route("order/receive", req -> {
            JSONObject order = mine(store, store.member(req), req);
            if (order.getInt("status") != WAIT_RECEIVE) throw new Refusal(400, "订单未发货，不能确认收货");
            order.put("status", WAIT_COMMENT).put("received_at", System.currentTimeMillis() / 1000);
            return "确认收货成功";
        });
        store.route("order/update-address", req -> {
            JSONObject order = order(store, req.str("order_id"));
            if (!pending(order)) throw new Refusal(400, "订单当前状态不能修改地址");
            JSONObject address = AddressEndpoints.find(store, store.members.get(order.getInt("user_id")), req.num("address_id", 0));
            if (address == null) throw new Refusal(404, "地址不存在");
            address(order, address);
            return "修改成功";
        });
        store.route("order/express", req -> {
            JSONObject order = shipped(store, req.str("number"));
            return new JSONObject().put("number", order.getString("express_number"))
                    .put("express_name", order.getString("express_name")).put("data", steps(store, order));
        });
        store.route("order/express-url", req -> {
            JSONObject order = shipped(store, req.str("number"));
            return new JSONObject().put("url", store.base + "order/express?number=" + URLEncoder.encode(order.getString("express_number"), "UTF-8")
                    + "&express_id=" + order.getInt("express_id"));
        });
        store.route("order/express-process", req -> {
            String number;
            try {
                number = new JSONObject(req.need("data")).getJSONObject("data").getString("number");
            } catch (JSONException e) {
                throw new Refusal(400, "物流信息无法识别");
            }
            return new JSONObject().put("data", steps(store, shipped(store, number)));
        });
        store.route("comment/create", req -> {
            JSONObject member = store.member(req), order = mine(store, member, req);
            if (order.getInt("status") != WAIT_COMMENT) throw new Refusal(400, "该订单不能评价");
            String content = req.need("content"), now = Store.now();
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject g = store.goods(items.getJSONObject(i).getInt("goods_id"));
                if (g.optJSONArray("comments") == null) g.put("comments", new JSONArray());
                int commentId = store.nextId();
                JSONArray pictures = new JSONArray();
                for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                    if (file.getKey().startsWith("images#")) pictures.put(new JSONObject().put("comment_id", commentId).put("image", GoodsEndpoints.upload(store, file.getValue())));
                }
                g.getJSONArray("comments").put(new JSONObject().put("comment_id", commentId).put("content", content)
                        .put("created_at", now).put("updated_at", now).put("zan_num", 0).put("images", pictures)
                        .put("user", new JSONObject().put("user_id", member.getInt("user_id"))
                                .put("nickname", member.optString("nickname")).put("avatar", member.optString("avatar"))));
            }
            order.put("status", SUCCESS);
            return "评价成功";
        });
        // Stand-in only: nothing here ships goods, so a run or a test ships a paid order through this endpoint.
        store.route("admin/ship", req -> {
            JSONObject order = order(store, req.str("order_id")), express = conf(store).getJSONObject("express");
            if (order.getInt("status") != WAIT_SEND) throw new Refusal(400, "订单未支付或已发货");
            long now = System.currentTimeMillis() / 1000;
            return view(order.put("status", WAIT_RECEIVE).put("shipped_at", now).put("express_id", express.getInt("express_id"))
                    .put("express_name", express.getString("express_name"))
                    .put("express_number", express.getString("prefix") + now + order.getInt("order_id")));
        });
    }

    /** The number of goods in the member's cart, as the cart badge shows it. */
    static int cartTotal(JSONObject member) throws JSONException {
        int total = 0;
        for (int i = 0; i < cart(member).length(); i++) total += cart(member).getJSONObject(i).getInt("qty");
        return total;
    }

    /** The member's cart: entries {id, goods_id, sku_id, qty}. */
    private static JSONArray cart(JSONObject member) throws JSONException {
        if (member.optJSONArray("cart") == null) member.put("cart", new JSONArray());
        return member.getJSONArray("cart");
    }

    private static JSONObject entry(JSONObject member, String id) throws Exception {
        JSONArray cart = cart(member);
        for (int i = 0; i < cart.length(); i++) if (cart.getJSONObject(i).getString("id").equals(id.trim())) return cart.getJSONObject(i);
        throw new Refusal(404, "购物车中没有该商品");
    }

    private static int index(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) if (array.opt(i) == item) return i;
        return -1;
    }

    private static JSONObject line(Store store, JSONObject entry, int qty) throws Exception {
        return line(store, entry.getInt("goods_id"), entry.getInt("sku_id"), qty, entry.getLong("id"));
    }

    /** A cart or checkout line as the app reads it: the goods (and spec) with its price and stock. */
    private static JSONObject line(Store store, int goodsId, int skuId, int qty, long id) throws Exception {
        JSONObject goods = store.goods(goodsId), sku = sku(goods, skuId), from = sku == null ? goods : sku;
        return new JSONObject().put("id", id).put("goods_id", goodsId).put("sku_id", skuId).put("name", goods.optString("name"))
                .put("title", sku == null ? "" : sku.optString("name")).put("image", sku == null ? goods.optString("cover") : sku.optString("image"))
                .put("market_price", money(from.optDouble("market_price")))
                .put("price", money(from.optDouble("price"))).put("qty", qty).put("stock", from.optInt("stock"))
                .put("limit_num", goods.optInt("limit_num")).put("type", goods.optInt("goodtype")).put("recommend_user_id", 0)
                .put("profit", (int) goods.optDouble("max_rebate", 0));
    }

    private static JSONObject check(JSONObject line) throws Exception {
        if (line.getInt("qty") < 1) throw new Refusal(400, "购买数量有误");
        if (line.getInt("qty") > line.getInt("stock")) throw new Refusal(400, line.getString("name") + " 库存不足");
        return line;
    }

    /** The spec of the goods with this id; null when none is given (the goods itself: free-page buys send none). */
    private static JSONObject sku(JSONObject goods, int skuId) throws Refusal {
        JSONArray skus = goods.optJSONArray("skus");
        if (skuId == 0) return null;
        for (int i = 0; skus != null && i < skus.length(); i++) if (skus.optJSONObject(i).optInt("sku_id") == skuId) return skus.optJSONObject(i);
        throw new Refusal(400, "请选择商品规格");
    }

    private static void stock(JSONObject goods, JSONObject sku, int change) throws JSONException {
        goods.put("stock", goods.optInt("stock") + change).put("sales", goods.optInt("sales") - change);
        if (sku != null) sku.put("stock", sku.optInt("stock") + change);
    }

    /** The lines bought: the goods of a buy-now (goods_id, sku_id, qty) or the chosen cart lines (ids), stock checked. */
    private static List<JSONObject> lines(Store store, JSONObject member, Req req, boolean fromCart) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (!fromCart && req.num("goods_id", 0) != 0) out.add(line(store, req.num("goods_id", 0), req.num("sku_id", 0), req.num("qty", 0), 0));
        for (String id : fromCart ? req.str("ids").split(",") : new String[0]) if (!id.trim().isEmpty()) out.add(line(store, entry(member, id), entry(member, id).getInt("qty")));
        if (out.isEmpty()) throw new Refusal(400, "请选择要结算的商品");
        for (JSONObject line : out) check(line);
        return out;
    }

    private static JSONObject checkout(Store store, JSONObject member, List<JSONObject> lines) throws Exception {
        double goods = goodsAmount(lines), reward = 0;
        int total = 0;
        JSONArray items = new JSONArray(), coupons = valid(store, member, goods);
        for (JSONObject line : lines) {
            items.put(line);
            total += line.getInt("qty");
            reward += line.getInt("profit") * line.getInt("qty");
        }
        JSONObject best = new JSONObject().put("amount", 0), address = AddressEndpoints.defaultOf(store, member);
        for (int i = 0; i < coupons.length(); i++) if (coupons.getJSONObject(i).optDouble("amount") > best.optDouble("amount")) best = coupons.getJSONObject(i);
        return new JSONObject().put("address", address == null ? new JSONArray() : address)
                .put("address_id", address == null ? 0 : address.getInt("address_id")).put("goods_amount", goods)
                .put("freight", freight(store, lines)).put("amount", round(goods + freight(store, lines))).put("total", total)
                .put("reward", reward).put("promotion_discount", 0).put("coupon_discount", 0).put("integral_deduction_amount", 0)
                .put("balance", member.optDouble("balance")).put("coupon_list", coupons).put("items", items).put("current_coupon", best);
    }

    private static double goodsAmount(List<JSONObject> lines) throws JSONException {
        double sum = 0;
        for (JSONObject line : lines) sum += line.getDouble("price") * line.getInt("qty");
        return round(sum);
    }

    /** The seed's freight, unless every goods bought ships free. */
    private static double freight(Store store, List<JSONObject> lines) throws Exception {
        for (JSONObject line : lines) if (store.goods(line.getInt("goods_id")).optInt("free_freight") == 0) return conf(store).getDouble("freight");
        return 0;
    }

    /** The member's unused coupons whose threshold the goods amount reaches. */
    private static JSONArray valid(Store store, JSONObject member, double goods) throws JSONException {
        JSONArray all = MoneyEndpoints.coupons(store, member), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optInt("status") == 0 && c.optDouble("min_amount") <= goods) out.put(c);
        }
        return out;
    }

    private static JSONObject address(JSONObject order, JSONObject address) throws JSONException {
        return order.put("address_id", address.getInt("address_id")).put("address", address.optString("address"))
                .put("name", address.optString("name")).put("phone", address.optString("phone"));
    }

    /** Pays what is due: from the balance first when asked; the rest needs the online payment the reply describes. */
    private static JSONObject pay(Store store, JSONObject member, JSONObject order, String payment, int useBalance) throws Exception {
        double due = round(order.getDouble("amount") - order.getDouble("balance_used")), used = Math.min(due, member.optDouble("balance"));
        order.put("payment_name", payment).put("use_balance", useBalance).put("payment_type", payment(store, payment).getString("label"));
        if (useBalance == 1 && used > 0) {
            member.put("balance", round(member.optDouble("balance") - used));
            order.put("balance_used", round(order.getDouble("balance_used") + used));
            MoneyEndpoints.record(store, member, "订单" + order.getInt("order_id") + "余额支付", -used);
            due = round(due - used);
        }
        JSONObject reply = new JSONObject().put("order_id", String.valueOf(order.getInt("order_id"))).put("payment_name", payment);
        if (due <= 0) {
            order.put("status", WAIT_SEND).put("paid", 1).put("payment_type", "余额支付");
            return reply.put("need_online_pay", 0).put("payment_config", "");
        }
        return reply.put("need_online_pay", 1).put("payment_config", config(store, order, payment, due));
    }

    /** The payment request for the online payment: WeChat's PayReq fields, or Alipay's order string. */
    private static Object config(Store store, JSONObject order, String payment, double due) throws Exception {
        JSONObject p = payment(store, payment);
        String id = String.valueOf(order.getInt("order_id")), time = String.valueOf(System.currentTimeMillis() / 1000);
        if (payment.equals("wechat")) {
            // The prepayid is made here from the current time and the order id, whereas in WeChat
            // Pay a prepay id is issued by WeChat's own order call. The sign below follows
            // WeChat's app-payment rule: the six fields in key order are joined as key=value
            // pairs, "&key=" and the merchant key are appended, and the MD5 is written in
            // upper-case hex.
            JSONObject req = new JSONObject().put("appid", p.getString("appid")).put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())))
                    .put("package", "Sign=WXPay").put("partnerid", p.getString("partnerid")).put("prepayid", "wx" + time + id).put("timestamp", time);
            String text = "appid=" + req.get("appid") + "&noncestr=" + req.get("noncestr") + "&package=Sign=WXPay&partnerid=" + req.get("partnerid")
                    + "&prepayid=" + req.get("prepayid") + "&timestamp=" + time + "&key=" + p.getString("key");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return req.put("sign", String.format("%032X", new BigInteger(1, md5)));
        }
        String biz = new JSONObject().put("out_trade_no", id).put("total_amount", money(due)).put("subject", "订单" + id)
                .put("product_code", "QUICK_MSECURITY_PAY").toString();
        // This order string carries no sign or sign_type field, so it goes out unsigned, unlike
        // the order strings Alipay's app SDK accepts, which carry a signature over these fields.
        return "app_id=" + p.getString("app_id") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8"
                + "&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(Store.now(), "UTF-8") + "&version=1.0";
    }

    private static JSONObject payment(Store store, String name) throws Exception {
        JSONObject p = conf(store).getJSONObject("payment").optJSONObject(name);
        if (p == null) throw new Refusal(400, "不支持的支付方式");
        return p;
    }

    private static JSONObject order(Store store, String id) throws Refusal {
        for (JSONObject order : store.orders) if (String.valueOf(order.optInt("order_id")).equals(id.trim())) return order;
        throw new Refusal(404, "订单不存在");
    }

    private static JSONObject mine(Store store, JSONObject member, Req req) throws Exception {
        JSONObject order = order(store, req.str("order_id"));
        if (order.getInt("user_id") != member.getInt("user_id")) throw new Refusal(404, "订单不存在");
        return order;
    }

    /** Not shipped yet: the address may change and the order may be cancelled. */
    private static boolean pending(JSONObject order) throws JSONException {
        return order.getInt("status") <= WAIT_SEND;
    }

    /** The order as the app reads it: its status by name. */
    private static JSONObject view(JSONObject order) throws JSONException {
        return new JSONObject(order.toString()).put("status", STATUS[order.getInt("status")]);
    }

    private static JSONObject shipped(Store store, String number) throws Refusal {
        for (JSONObject order : store.orders) if (!number.isEmpty() && order.optString("express_number").equals(number)) return order;
        throw new Refusal(404, "未查询到物流信息");
    }

    /** The shipment's steps so far, newest first: the seed's steps, each some minutes after the ship time. */
    private static JSONArray steps(Store store, JSONObject order) throws JSONException {
        JSONArray steps = conf(store).getJSONArray("express_steps"), out = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = steps.length() - 1; i >= 0; i--) {
            long at = (order.getLong("shipped_at") + steps.getJSONObject(i).getLong("after") * 60) * 1000;
            if (at > System.currentTimeMillis()) continue;
            String time = format.format(new Date(at));
            out.put(new JSONObject().put("time", time).put("ftime", time)
                    .put("context", steps.getJSONObject(i).getString("context").replace("{express}", order.getString("express_name"))));
        }
        return out;
    }

    private static JSONObject conf(Store store) throws JSONException {
        return store.seed.getJSONObject("orders");
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
