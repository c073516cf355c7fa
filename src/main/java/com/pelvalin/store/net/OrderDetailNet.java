/*
 * Fetches one order's details over HTTP and hands the parsed result to a listener. GetOrderDetail
 * sends a GET on the shared client, and its OkHttp callback runs on a background thread. The
 * callback parses the reply with jsonToOrderDetail and jsonToOrderItemList, stores the result or
 * error text in instance fields, and posts a message whose arg1 code picks the listener method.
 * The Handler then reads those fields on the thread that created this object, so a listener must
 * be set before any reply is handled.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.OrderAPI;
import com.pelvalin.store.model.MyOrderListIntem;
import com.pelvalin.store.model.OrderDetail;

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
 * 我的订单结果
 */


public class OrderDetailNet extends OkHttpUtil {
    /**
     * Written on the OkHttp thread just before the success message is posted and read by the
     * Handler; a later reply overwrites it.
     */
    OrderDetail orderDetail;

    /**
     * Codes carried in Message.arg1 from the callback to the Handler, one per listener method.
     */
    final int onSystemFail = 0x00;
    final int onGetOrderDetailSuccess = 0x01;
    final int onGetOrderDetailFail = 0x02;

    /**
     * messageType changes only on a nonzero err_code, so network and parse failures report the
     * last code set, 0 at first.
     */
    String message = "";
    int messageType = 0;

    onGetOrderDetailListener lis;

    public Context context = null;

    /**
     * No Looper is passed, so it binds to the Looper of the thread that constructs this object; an
     * unknown arg1 code does nothing.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onGetOrderDetailSuccess:
                    lis.onGetOrderDetailSuccess(orderDetail);
                    break;
                case onGetOrderDetailFail:
                    lis.onGetOrderDetailFail(messageType, message);
                    break;
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                    break;
            }
        }
    };


    /**
     * Keeps a single listener that a later call replaces; the Handler calls it without a null
     * check.
     */
    public void onSetOrderDetailListener(onGetOrderDetailListener lis) {
        this.lis = lis;
    }


    public void GetOrderDetail(String order_id) {
        Request request = new Request.Builder().url(OrderAPI.orderdetailURL + "order_id=" + order_id).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Assigns the String field: the local Message of the same name is only declared on
                // the next line.
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onGetOrderDetailFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A reply that is not a JSON object, or that lacks err_code, throws
                    // JSONException and ends in onSystemFail.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errcode = jsonObject.getInt("err_code");
                    if (errcode == 0) {
                        String result = jsonObject.getString("data");
                        orderDetail = jsonToOrderDetail(result);
                        // Null means a parser has already posted onSystemFail, so returning here
                        // avoids a second message.
                        if (orderDetail == null) return;
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onGetOrderDetailSuccess;
                        MainHandler.sendMessage(message);
                    } else {
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onGetOrderDetailFail;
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
            * 解析data字符串
            * */
    public OrderDetail jsonToOrderDetail(String json) {
        // Any missing required key or wrong type aborts the whole parse, posts onSystemFail with
        // the exception text and returns null.
        OrderDetail orderdetail = new OrderDetail();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            orderdetail.setOrder_id(jsonObject.getString("order_id"));
            // optString gives an empty string for an absent key, so only integral_deduction_amount
            // and express_name may be missing.
            orderdetail.setIntegral_deduction_amount(jsonObject.optString("integral_deduction_amount"));
            orderdetail.setAmount(jsonObject.getString("amount"));
            orderdetail.setGoods_amount(jsonObject.getString("goods_amount"));
            orderdetail.setPromotion_discount(jsonObject.getString("promotion_discount"));
            orderdetail.setCoupon_discount(jsonObject.getString("coupon_discount"));
            orderdetail.setFreight(jsonObject.getString("freight"));
            orderdetail.setPayment_name(jsonObject.getString("payment_name"));
            orderdetail.setPayment_type(jsonObject.getString("payment_type"));
            orderdetail.setAddress(jsonObject.getString("address"));
            orderdetail.setName(jsonObject.getString("name"));
            orderdetail.setPhone(jsonObject.getString("phone"));
            orderdetail.setType(jsonObject.getString("type"));
            orderdetail.setStatus(jsonObject.getString("status"));
            orderdetail.setExpress_id(jsonObject.getInt("express_id"));
            orderdetail.setExpress_number(jsonObject.getString("express_number"));
            orderdetail.setExpress_name(jsonObject.optString("express_name"));
            orderdetail.setCreated_at(jsonObject.getLong("created_at"));
            // items is read as text and parsed again as an array; a null list means onSystemFail
            // was already posted.
            orderdetail.setItems(jsonToOrderItemList(jsonObject.getString("items")));
            if (orderdetail.getItems() == null) return null;
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return orderdetail;
    }

    /**
     * Converts the items in array order; an empty array yields an empty list, while one bad
     * element discards the list, posts onSystemFail and returns null.
     */
    public ArrayList<MyOrderListIntem> jsonToOrderItemList(String json) {
        ArrayList<MyOrderListIntem> list = new ArrayList<>();
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                MyOrderListIntem orderItem = new MyOrderListIntem();
                jsonObject = jsonArray.getJSONObject(i);
                orderItem.setItemorder_id(jsonObject.getString("order_id"));
                orderItem.setItemgoods_id(jsonObject.getInt("goods_id"));
                orderItem.setItemsku_id(jsonObject.getInt("sku_id"));
                orderItem.setItemname(jsonObject.getString("name"));
                orderItem.setItemtitle(jsonObject.getString("title"));
                orderItem.setItemimage(jsonObject.getString("image"));
                orderItem.setItemprice(jsonObject.getString("price"));
                orderItem.setItemqty(jsonObject.getInt("qty"));
                orderItem.setItemsubtotal(jsonObject.getString("subtotal"));
                orderItem.setItemweight(jsonObject.getInt("weight"));
                orderItem.setItemfreight(jsonObject.getString("freight"));
                orderItem.setItemsubtract_type(jsonObject.getString("subtract_type"));
                orderItem.setItemtype(jsonObject.getInt("type"));
                orderItem.setItemprofit(jsonObject.getString("profit"));
                orderItem.setItemrecommend_user_id(jsonObject.getInt("recommend_user_id"));
                orderItem.setItemshop_id(jsonObject.getInt("shop_id"));
                orderItem.setItemrank(jsonObject.getInt("rank"));
                list.add(orderItem);
            }

        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return list;
    }

    /**
     * 获取订单详情接口回调
     */
    public interface onGetOrderDetailListener {
        /**
         * All three run on the Handler's thread; onSystemFail receives unreadable replies and
         * parse errors.
         */
        void onGetOrderDetailSuccess(OrderDetail orderDetail);

        void onGetOrderDetailFail(int messageType, String message);

        void onSystemFail(int messageType, String message);
    }
}
