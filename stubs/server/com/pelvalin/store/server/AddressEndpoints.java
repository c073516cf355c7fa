// Part of the stand-in for the shop's API server: the members' delivery addresses (address/*).
package com.pelvalin.store.server;

import com.pelvalin.store.server.StoreServer.Refusal;
import com.pelvalin.store.server.StoreServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AddressEndpoints {
    /** Area names by area_id, read from the area list the app's picker shows (its assets/area.json). */
    private static Map<Integer, String> areas;

    static void register(Store store) {
        store.route("address/list", req -> {
            JSONObject member = store.member(req);
            JSONArray out = new JSONArray();
            for (JSONObject a : of(store, member)) out.put(a);
            return out;
        });
        store.route("address/create", req -> {
            JSONObject member = store.member(req);
            JSONObject a = new JSONObject().put("address_id", store.nextId()).put("user_id", member.getInt("user_id"))
                    .put("created_at", Store.now());
            store.addresses.add(fill(store, member, a, req));
            return a;
        });
        store.route("address/update", req -> fill(store, store.member(req), known(store, req), req));
        store.route("address/view", req -> known(store, req));
        store.route("address/delete", req -> {
            store.addresses.remove(known(store, req));
            return "删除成功";
        });
        store.route("address/set-default", req -> {
            JSONObject a = known(store, req);
            for (JSONObject other : of(store, store.member(req))) other.put("default", 0);
            a.put("default", 1);
            return "设置成功";
        });
        store.route("address/get-default", req -> {
            JSONObject a = defaultOf(store, store.member(req));
            if (a == null) throw new Refusal(404, "暂无默认地址");
            return a;
        });
    }

    static JSONObject find(Store store, JSONObject member, int addressId) {
        for (JSONObject a : of(store, member)) if (a.optInt("address_id") == addressId) return a;
        return null;
    }

    static JSONObject defaultOf(Store store, JSONObject member) {
        for (JSONObject a : of(store, member)) if (a.optInt("default") == 1) return a;
        return null;
    }

    private static List<JSONObject> of(Store store, JSONObject member) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.addresses) if (a.optInt("user_id") == member.optInt("user_id")) out.add(a);
        return out;
    }

    private static JSONObject known(Store store, Req req) throws Refusal {
        JSONObject a = find(store, store.member(req), req.num("address_id", -1));
        if (a == null) throw new Refusal(404, "地址不存在");
        return a;
    }

    /** Writes the form the app sends (create and update) into the address; a missing field is refused. */
    private static JSONObject fill(Store store, JSONObject member, JSONObject a, Req req) throws Exception {
        int flag = number(req, "default"), province = number(req, "province_id"), city = number(req, "city_id");
        int district = number(req, "district_id");
        String name = req.need("name"), phone = req.need("phone"), street = req.need("street");
        if (flag == 1) for (JSONObject other : of(store, member)) other.put("default", 0);
        return a.put("name", name).put("phone", phone).put("province_id", province).put("city_id", city)
                .put("district_id", district).put("street", street).put("default", flag)
                .put("address", area(province) + area(city) + area(district) + street).put("updated_at", Store.now());
    }

    static int number(Req req, String name) throws Refusal {
        req.need(name);
        int v = req.num(name, -1);
        if (v < 0) throw new Refusal(400, "参数错误 " + name);
        return v;
    }

    private static String area(int id) throws Exception {
        if (areas == null) {
            areas = new HashMap<>();
            File file = new File("src/main/assets/area.json");
            if (file.exists()) names(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).optJSONArray("data"));
        }
        String name = areas.get(id);
        return name == null ? "" : name;
    }

    private static void names(JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject area = list.optJSONObject(i);
            areas.put(area.optInt("area_id"), area.optString("name"));
            names(area.optJSONArray("children"));
        }
    }
}
