/*
 * Part of the stand-in for the shop's API server (see StoreServer): the state it keeps while it runs, seeded
 * from seed.json, and the routes that the endpoint groups register on it.
 */
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Refusal;
import com.pelvalin.store.server.StoreServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** One endpoint: the reply's data for a request, or a Refusal. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** This server's base URL, for the page and picture URLs it hands out. */
    public final String base;
    /** The seeded data (categories, goods with SKUs, banks, feedback types, coupons, express steps...), live. */
    public final JSONObject seed;
    /** Members by user_id. */
    public final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    /** Addresses of every member, each with its user_id. */
    public final List<JSONObject> addresses = new ArrayList<>();
    /** Orders of every member, each with its user_id. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Money moves of every member (finance/list), each with its user_id. */
    public final List<JSONObject> ledger = new ArrayList<>();
    /** SMS codes sent, by mobile, until used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private int lastId = 1000;

    Store(String base) throws IOException, JSONException {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base));
        }
        AccountEndpoints.register(this);
        GoodsEndpoints.register(this);
        OrderEndpoints.register(this);
        AddressEndpoints.register(this);
        MoneyEndpoints.register(this);
    }

    /** Serves the path by this endpoint; returns the one it replaces, if any. */
    public Endpoint route(String path, Endpoint endpoint) {
        return routes.put(path, endpoint);
    }

    Object handle(String path, Req req) throws Exception {
        Endpoint endpoint = routes.get(path);
        if (endpoint == null) endpoint = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
        if (endpoint == null) throw new Refusal(404, "no such endpoint: " + path);
        return endpoint.handle(req);
    }

    /** A new id, unique in this run. */
    public int nextId() {
        return ++lastId;
    }

    /** Now as the server writes times: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The member that the request's user_id names, else a refusal. */
    public JSONObject member(Req req) throws Refusal {
        JSONObject member = members.get(req.num("user_id", -1));
        if (member == null) throw new Refusal(401, "请先登录");
        return member;
    }

    /** The seeded goods with this id, else a refusal. */
    public JSONObject goods(int id) throws Refusal {
        JSONArray all = seed.optJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("goods_id") == id) return all.optJSONObject(i);
        }
        throw new Refusal(404, "商品不存在");
    }

    /** The page of a list: page counts from 1, size items a page. */
    public static JSONArray page(List<?> items, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < items.size() && i < page * size; i++) out.put(items.get(i));
        return out;
    }

    /** The page of a list with its pageCount, as the app's paged lists read it (data plus "_meta"). */
    public static StoreServer.Paged paged(List<?> items, int page, int size) {
        return new StoreServer.Paged(page(items, page, size), size < 1 ? 1 : (items.size() + size - 1) / size, items.size());
    }
}
