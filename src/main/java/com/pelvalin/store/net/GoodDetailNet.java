/*
 * Fetches one goods item's detail over HTTP with OkHttp, parses the JSON reply into a GoodDetail
 * with image, service, content and attribute lists and a Sku tree, and reports the outcome to a
 * listener. GetGoodDetail enqueues the request. Its callbacks run on an OkHttp thread, store the
 * result or error text in the shared goodDetail, message and messageType fields, and then post a
 * code in arg1 to MainHandler. MainHandler calls the listener on the thread that created this
 * object, so onSetGoodDetailListener must be called before any reply is handled.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.GoodsAPI;
import com.pelvalin.store.model.GoodDetail;
import com.pelvalin.store.model.Sku;
import com.pelvalin.store.model.SkuSpecs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodDetailNet extends OkHttpUtil {
    GoodDetail goodDetail;

    /**
     * These codes travel in Message.arg1, not what. handleMessage switches on them and ignores any
     * other value.
     */
    final int onSystemFail = 0x00;
    final int onGetDetailSuccess = 0x01;
    final int onGetDetailListFail = 0x02;

    /**
     * message and messageType are shared with the callbacks. Every failure path writes message
     * before posting, but only the nonzero err_code branch writes messageType, so other failures
     * report whatever value it last held, 0 at first.
     */
    String message = "";
    int messageType = 0;

    onGetGoodDetailListener lis;

    public Context context = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and that thread must have one. handleMessage runs there, which is
     * how listener calls leave OkHttp's threads.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // lis is called without a null check, so every branch needs a listener set beforehand.
            switch (msg.arg1) {
                case onGetDetailSuccess:
                    lis.onGetDetailSuccess(goodDetail);
                    break;
                case onGetDetailListFail:
                    lis.onGetDetailListFail(messageType, message);
                    break;
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                    break;
            }
        }
    };

    public void onSetGoodDetailListener(onGetGoodDetailListener lis) {
        this.lis = lis;
    }

    public void GetGoodDetail(int goods_id, int user_id) {
        // The query parameters are appended straight onto GoodsAPI.getGoodDetailURL with nothing
        // inserted between them. For goods_id 12 and user_id 3, the suffix is
        // goods_id=12&user_id=3.
        Request request = new Request.Builder().url(GoodsAPI.getGoodDetailURL + "goods_id=" + goods_id + "&user_id=" + user_id).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // This assigns the field, because the local Message named message is declared only
                // on the next line. A transport failure is reported through the same code as a
                // server-side error.
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onGetDetailListFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("err_code") == 0) {
                        // data is taken as JSON text and parsed again by jsonToGoodDetail.
                        // goodDetail is assigned before the success code is posted, so
                        // handleMessage reads the new value.
                        goodDetail = jsonToGoodDetail(jsonObject.getString("data"));
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onGetDetailSuccess;
                        MainHandler.sendMessage(message);
                    } else {
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onGetDetailListFail;
                        MainHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message message = MainHandler.obtainMessage();
                    message.arg1 = onSystemFail;
                    MainHandler.sendMessage(message);
                }
            }
        });
    }

    /*
     * 解析data字符串: each JSON key is the name of the model field it fills.
     */
    public GoodDetail jsonToGoodDetail(String json) {
        GoodDetail detail = new GoodDetail();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws on a missing key, so the first absent field ends the filling here
            // and the setters after it do not run.
            detail.setName(jsonObject.getString("name"));
            detail.setSubtitle(jsonObject.getString("subtitle"));
            detail.setPrice(jsonObject.getString("price"));
            detail.setMarket_price(jsonObject.getString("market_price"));
            detail.setMax_rebate(jsonObject.getString("max_rebate"));
            detail.setGoodtype(jsonObject.getInt("goodtype"));
            detail.setStock(jsonObject.getInt("stock"));
            detail.setSale_num(jsonObject.getString("sale_num"));
            detail.setCart_total(jsonObject.getInt("cart_total"));
            detail.setCover_image(jsonObject.getString("cover_image"));
            detail.setIs_collect(jsonObject.getInt("is_collect"));
            detail.setShare_url(jsonObject.getString("share_url"));
            detail.setShare_title(jsonObject.getString("share_title"));
            detail.setShare_description(jsonObject.getString("share_description"));
            // getString on an array value returns its JSON text, which jsonToDetailList parses
            // back. All four lists share one element type.
            detail.setImagelist(jsonToDetailList(jsonObject.getString("imagelist")));
            detail.setServiceslist(jsonToDetailList(jsonObject.getString("serviceslist")));
            detail.setContentlist(jsonToDetailList(jsonObject.getString("contentlist")));
            detail.setAttributeslist(jsonToDetailList(jsonObject.getString("attributeslist")));
            detail.setSku(jsonToSku(jsonObject.getString("sku")));
        } catch (JSONException e) {
            // The error text gets a fixed Chinese prefix before the exception message, and
            // onSystemFail is posted from here. detail is still returned, holding whatever the
            // setters before the failing key stored.
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return detail;
    }

    /*
     * 图片、服务、详情图、属性: image, name and content, ratio and url
     */
    public ArrayList<GoodDetail> jsonToDetailList(String json) throws JSONException {
        ArrayList<GoodDetail> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            GoodDetail item = new GoodDetail();
            // optString yields an empty string for an absent key, so elements may carry only some
            // of these fields. For example, [{"image":"a.jpg"}] gives one item with image a.jpg
            // and the other four fields empty.
            item.setImage(jsonObject.optString("image"));
            item.setName(jsonObject.optString("name"));
            item.setContent(jsonObject.optString("content"));
            item.setRatio(jsonObject.optString("ratio"));
            item.setUrl(jsonObject.optString("url"));
            list.add(item);
        }
        return list;
    }

    /*
     * 规格: list holds the skus, skuspacelist the spec groups with their values
     */
    public Sku jsonToSku(String json) throws JSONException {
        Sku sku = new Sku();
        JSONObject jsonObject = new JSONObject(json);
        ArrayList<Sku> list = new ArrayList<>();
        // Unlike the lists above, every sku key is read with getString or getJSONArray. One
        // missing key in any entry throws and discards the whole Sku.
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            Sku item = new Sku();
            item.setSku_id(obj.getString("sku_id"));
            item.setSpec_list(obj.getString("spec_list"));
            item.setTitle(obj.getString("title"));
            item.setImage(obj.getString("image"));
            item.setPrice(obj.getString("price"));
            item.setMarket_price(obj.getString("market_price"));
            item.setStock(obj.getString("stock"));
            list.add(item);
        }
        sku.setList(list);
        ArrayList<SkuSpecs> specslist = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("skuspacelist");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            SkuSpecs specs = new SkuSpecs();
            specs.setName(obj.getString("name"));
            ArrayList<SkuSpecs> values = new ArrayList<>();
            JSONArray valuesArray = obj.getJSONArray("values");
            for (int j = 0; j < valuesArray.length(); j++) {
                SkuSpecs value = new SkuSpecs();
                value.setValue_id(valuesArray.getJSONObject(j).getString("value_id"));
                value.setValue(valuesArray.getJSONObject(j).getString("value"));
                values.add(value);
            }
            specs.setValues(values);
            specslist.add(specs);
        }
        sku.setSkuspacelist(specslist);
        return sku;
    }

    /**
     * 获取商品详情接口回调
     */
    public interface onGetGoodDetailListener {
        void onGetDetailSuccess(GoodDetail detail);

        /**
         * Receives the server's err_code and err_msg. For a transport failure, it receives the
         * IOException message instead, with messageType left as it was.
         */
        void onGetDetailListFail(int messageType, String message);

        void onSystemFail(int messageType, String message);
    }
}
