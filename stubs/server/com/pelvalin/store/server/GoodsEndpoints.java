// Part of the stand-in for the shop's API server: categories, goods lists and details, the home page, comments
// with their likes, favourites, and the pictures (img/* drawn as solid placeholders, upload/* as uploaded).
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Page;
import com.pelvalin.store.server.StoreServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class GoodsEndpoints {
    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};
    private static final Map<Store, Map<String, byte[]>> UPLOADS = new HashMap<>();

    static void register(Store store) {
        store.route("category/list", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject parent : list(store.seed.getJSONArray("categories"))) {
                JSONArray children = new JSONArray();
                for (JSONObject child : list(parent.getJSONArray("children"))) children.put(category(store, child, 2, parent.getInt("category_id")));
                out.put(category(store, parent, 1, 0).put("children", children));
            }
            return out;
        });
        store.route("goods/list", req -> {
            int categoryId = req.num("category_id", 0);
            String keyword = req.str("keyword"), sort = req.str("sort").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : all(store)) {
                if (categoryId != 0 && g.getInt("category_id") != categoryId && parentOf(store, g.getInt("category_id")) != categoryId) continue;
                if (!keyword.isEmpty() && !g.getString("name").contains(keyword) && !g.getString("subtitle").contains(keyword)) continue;
                found.add(g);
            }
            String key = sort.replaceAll("^[-+ ]", "");
            Comparator<JSONObject> order = key.equals("price") ? Comparator.comparingDouble(g -> g.optDouble("price"))
                    : key.equals("sale_num") ? Comparator.comparingInt(g -> g.optInt("sales"))
                    : Comparator.comparingInt(g -> -g.optInt("recommend"));
            found.sort(sort.startsWith("-") ? order.reversed() : order);
            return Store.paged(items(store, found), req.num("page", 1), req.num("pageSize", 10));
        });
        store.route("goods/upgrade", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : all(store)) if (g.optInt("upgrade") == 1) found.add(g);
            return new JSONArray(items(store, found));
        });
        store.route("goods/index-list", req -> {
            List<JSONObject> found = all(store);
            found.sort(Comparator.comparingInt(g -> -g.optInt("view_num")));
            return Store.paged(items(store, found), req.num("page", 1), req.num("pagesize", 10));
        });
        store.route("index", req -> {
            List<JSONObject> goods = all(store), recommended = new ArrayList<>();
            goods.sort(Comparator.comparingInt(g -> -g.optInt("sales")));
            JSONArray banner = new JSONArray(), grid = new JSONArray(), categories = new JSONArray(), hot = new JSONArray();
            for (JSONObject g : goods) {
                if (g.optInt("recommend") == 1) recommended.add(g);
                if (banner.length() < 3) banner.put(new JSONObject().put("image", g.getJSONArray("pictures").getString(0))
                        .put("link_type", "keyword").put("link_data", g.getString("name")));
                if (grid.length() < 4) grid.put(new JSONObject().put("image", g.getString("cover"))
                        .put("link_type", "goods").put("link_data", String.valueOf(g.getInt("goods_id"))));
            }
            for (JSONObject parent : list(store.seed.getJSONArray("categories"))) {
                categories.put(new JSONObject().put("data_type", 1).put("name", parent.getString("name"))
                        .put("icon", parent.getString("image")).put("category_id", parent.getInt("category_id")));
                List<JSONObject> inside = new ArrayList<>();
                for (JSONObject g : goods) if (parentOf(store, g.getInt("category_id")) == parent.getInt("category_id")) inside.add(g);
                hot.put(new JSONObject().put("image", parent.getString("image")).put("items", new JSONArray(items(store, inside))));
            }
            String[][] entries = {{"3", "升级专区", "upgrade"}, {"4", "全部分类", "classify"}, {"5", "免费领", "free"}};
            for (String[] e : entries) {
                categories.put(new JSONObject().put("data_type", Integer.parseInt(e[0])).put("name", e[1]).put("icon", store.base + "img/" + e[2] + ".png"));
            }
            return new JSONObject().put("banner", banner).put("grid", grid).put("categories", categories)
                    .put("recommend", new JSONArray(items(store, recommended))).put("hot", hot);
        });
        store.route("goods/view", req -> {
            JSONObject g = store.goods(req.num("goods_id", 0)), member = store.members.get(req.num("user_id", -1));
            g.put("view_num", g.optInt("view_num") + 1);
            JSONArray images = new JSONArray(), values = new JSONArray(), skus = new JSONArray();
            for (int i = 0; i < g.getJSONArray("pictures").length(); i++) images.put(new JSONObject().put("image", g.getJSONArray("pictures").getString(i)));
            for (JSONObject sku : list(g.getJSONArray("skus"))) {
                String id = String.valueOf(sku.getInt("sku_id"));
                values.put(new JSONObject().put("value_id", id).put("value", sku.getString("name")));
                skus.put(new JSONObject().put("sku_id", id).put("spec_list", id).put("title", g.getString("name") + " " + sku.getString("name"))
                        .put("image", sku.getString("image")).put("price", money(sku.getDouble("price")))
                        .put("market_price", money(sku.getDouble("market_price"))).put("stock", String.valueOf(sku.getInt("stock"))));
            }
            JSONArray specs = new JSONArray();
            if (skus.length() > 0) specs.put(new JSONObject().put("name", g.getString("spec_name")).put("values", values));
            return new JSONObject().put("goods_id", g.getInt("goods_id")).put("name", g.getString("name"))
                    .put("subtitle", g.getString("subtitle")).put("price", money(g.getDouble("price")))
                    .put("market_price", money(g.getDouble("market_price"))).put("max_rebate", money(g.getDouble("max_rebate")))
                    .put("goodtype", g.getInt("goodtype")).put("stock", g.getInt("stock")).put("sale_num", String.valueOf(g.getInt("sales")))
                    .put("cart_total", member == null ? 0 : OrderEndpoints.cartTotal(member)).put("cover_image", g.getString("cover"))
                    .put("is_collect", member != null && collected(member, g.getInt("goods_id")) >= 0 ? 1 : 0)
                    .put("share_url", store.base + "page/free").put("share_title", g.getString("name"))
                    .put("share_description", g.getString("subtitle")).put("imagelist", images)
                    .put("serviceslist", g.getJSONArray("services")).put("contentlist", g.getJSONArray("contents"))
                    .put("attributeslist", g.getJSONArray("attributes"))
                    .put("sku", new JSONObject().put("list", skus).put("skuspacelist", specs));
        });
        store.route("comment/goods-comment", req -> {
            JSONObject g = store.goods(req.num("goods_id", 0));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : list(g.optJSONArray("comments"))) {
                out.add(new JSONObject(c.toString()).put("is_zan", liked(c, req.num("user_id", -1)) >= 0 ? 1 : 0));
            }
            Collections.reverse(out);
            return Store.paged(out, req.num("page", 1), req.num("pageSize", 10));
        });
        store.route("comment/zan", req -> {
            int userId = store.member(req).getInt("user_id"), commentId = req.num("comment_id", 0);
            for (JSONObject g : all(store)) {
                for (JSONObject c : list(g.optJSONArray("comments"))) {
                    if (c.getInt("comment_id") != commentId) continue;
                    if (c.optJSONArray("zan_users") == null) c.put("zan_users", new JSONArray());
                    int at = liked(c, userId);
                    if (at >= 0) c.getJSONArray("zan_users").remove(at);
                    else c.getJSONArray("zan_users").put(userId);
                    c.put("zan_num", c.optInt("zan_num") + (at >= 0 ? -1 : 1));
                    return new JSONObject().put("comment_id", commentId).put("zan_num", c.getInt("zan_num")).put("zan_status", at >= 0 ? 0 : 1);
                }
            }
            throw new Refusal(404, "评价不存在");
        });
        store.route("collect/create", req -> {
            JSONObject member = store.member(req), g = store.goods(req.num("goods_id", 0));
            if (collected(member, g.getInt("goods_id")) >= 0) throw new Refusal(400, "您已收藏过该商品");
            collects(member).put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("created_at", Store.now()));
            return "收藏成功";
        });
        store.route("collect/delete", req -> {
            JSONObject member = store.member(req);
            int removed = 0;
            for (String id : req.need("goods_ids").split(",")) {
                int at = collected(member, Integer.parseInt(id.trim()));
                if (at < 0) continue;
                collects(member).remove(at);
                removed++;
            }
            if (removed == 0) throw new Refusal(400, "未收藏该商品");
            return "已取消收藏";
        });
        store.route("collect/list", req -> {
            JSONObject member = store.member(req);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : list(collects(member))) {
                JSONObject g = store.goods(c.getInt("goods_id"));
                out.add(0, new JSONObject().put("user_id", member.getInt("user_id")).put("goods_id", g.getInt("goods_id"))
                        .put("name", g.getString("name")).put("cover_image", g.getString("cover"))
                        .put("price", money(g.getDouble("price"))).put("created_at", c.getString("created_at")));
            }
            return Store.paged(out, req.num("page", 1), req.num("pageSize", 10));
        });
        store.route("img/*", req -> new Page(png(COLOURS[Math.floorMod(req.path.hashCode(), COLOURS.length)]), "image/png"));
        store.route("upload/*", req -> {
            byte[] bytes = uploads(store).get(req.path);
            if (bytes == null) throw new Refusal(404, "图片不存在");
            return new Page(bytes, "image/jpeg");
        });
    }

    /** Keeps uploaded picture bytes (avatars, comment pictures) and returns the URL that serves them. */
    static String upload(Store store, byte[] bytes) {
        String path = "upload/" + store.nextId() + ".jpg";
        uploads(store).put(path, bytes);
        return store.base + path;
    }

    private static Map<String, byte[]> uploads(Store store) {
        return UPLOADS.computeIfAbsent(store, s -> new HashMap<>());
    }

    /** The seeded goods, as a list to filter and sort. */
    static List<JSONObject> all(Store store) throws JSONException {
        return list(store.seed.getJSONArray("goods"));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static int parentOf(Store store, int categoryId) throws JSONException {
        for (JSONObject parent : list(store.seed.getJSONArray("categories"))) {
            for (JSONObject child : list(parent.getJSONArray("children"))) if (child.getInt("category_id") == categoryId) return parent.getInt("category_id");
        }
        return 0;
    }

    private static JSONObject category(Store store, JSONObject c, int depth, int parentId) throws JSONException {
        int count = 0;
        for (JSONObject g : all(store)) {
            if (g.getInt("category_id") == c.getInt("category_id") || parentOf(store, g.getInt("category_id")) == c.getInt("category_id")) count++;
        }
        return new JSONObject().put("category_id", c.getInt("category_id")).put("depth", depth).put("goods_num", count)
                .put("image", c.getString("image")).put("intro", c.getString("intro")).put("name", c.getString("name")).put("parent_id", parentId);
    }

    /** The goods as the list parsers read them (goods lists, home sections, guess-you-like). */
    private static List<JSONObject> items(Store store, List<JSONObject> goods) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goods) {
            int collects = 0;
            for (JSONObject m : store.members.values()) if (collected(m, g.getInt("goods_id")) >= 0) collects++;
            out.add(new JSONObject().put("goods_id", g.getInt("goods_id")).put("category_id", g.getInt("category_id"))
                    .put("name", g.getString("name")).put("subtitle", g.getString("subtitle")).put("cover_image", g.getString("cover"))
                    .put("market_price", money(g.getDouble("market_price"))).put("price", money(g.getDouble("price")))
                    .put("view_num", String.valueOf(g.optInt("view_num"))).put("sale_num", String.valueOf(g.getInt("sales")))
                    .put("collect_num", String.valueOf(collects)).put("comment_num", String.valueOf(list(g.optJSONArray("comments")).size()))
                    .put("recommend", g.optInt("recommend")).put("free_freight", g.optInt("free_freight")));
        }
        return out;
    }

    private static JSONArray collects(JSONObject member) throws JSONException {
        if (member.optJSONArray("collects") == null) member.put("collects", new JSONArray());
        return member.getJSONArray("collects");
    }

    /** Where the member's favourites hold this goods, else -1. */
    private static int collected(JSONObject member, int goodsId) throws JSONException {
        JSONArray all = member.optJSONArray("collects");
        for (int i = 0; all != null && i < all.length(); i++) if (all.getJSONObject(i).getInt("goods_id") == goodsId) return i;
        return -1;
    }

    private static int liked(JSONObject comment, int userId) {
        JSONArray users = comment.optJSONArray("zan_users");
        for (int i = 0; users != null && i < users.length(); i++) if (users.optInt(i) == userId) return i;
        return -1;
    }

    private static String money(double amount) {
        return AccountEndpoints.money(amount);
    }

    /** A small solid PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int w = 96, h = 96;
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
