/*
 * Places orders and confirms payments over HTTP, reporting to two listeners. BalanceOrder,
 * AliOrder and WechatOrder post the same form to the order endpoint and differ only in how they
 * parse the reply and which codes they send. OrderPaySuccess asks the server for a paid order's
 * payment result. Each OkHttp callback runs on a background thread, stores its parsed object or
 * error text in instance fields, then posts a Message whose arg1 picks the listener method. The
 * Handler calls that method on the thread that built this object, sending order codes to lis and
 * pay codes to orderpaylis.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.api.OrderAPI;
import com.pelvalin.store.model.OrderPaySuccess;
import com.pelvalin.store.model.OrderResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新的订单结果
 */


public class OrderNet extends OkHttpUtil {
    /**
     * One result field per payment route, written on the OkHttp thread just before the matching
     * success message and read by the Handler; a newer reply on the same route overwrites it.
     */
    OrderResult balanceorderResult;
    OrderResult wechatOrderResult;
    OrderResult aliorderResult;
    /**
     * Shared by all three order methods and OrderPaySuccess; it is set whenever a reply is parsed
     * as a payment result.
     */
    OrderPaySuccess orderPaySuccess;

    /**
     * arg1 codes passed from the callbacks to the Handler: the balance, Wechat, Ali and system
     * codes go to lis, and the two order-pay codes go to orderpaylis.
     */
    final int onSystemFail = 0x00;
    final int onBalanceSuccess = 0x01;
    final int onBalanceFail = 0x02;
    final int onWechatSuccess = 0x03;
    final int onWechatFail = 0x04;
    final int onAliSuccess = 0x05;
    final int onAliFail = 0x06;
    final int onOrderPaySuccess = 0x07;
    final int onOrderPayFail = 0x08;

    /**
     * Shared with the Handler. messageType changes only on a nonzero err_code, so network and
     * parse failures carry the last code set, 0 at first.
     */
    String message = "";
    int messageType = 0;

    onGetOrederResultListener lis;
    onGetOrederPayListener orderpaylis;

    public Context context = null;

    /**
     * No Looper is passed, so it binds to the constructing thread's Looper. It calls listeners
     * without null checks, so the listener a code targets must be set before the reply arrives.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onBalanceSuccess:
                    lis.onBalanceSuccess(balanceorderResult);
                    break;
                case onBalanceFail:
                    lis.onBalanceFail(messageType, message);
                    break;
                case onWechatSuccess:
                    lis.onWechatSuccess(wechatOrderResult);
                    break;
                case onWechatFail:
                    lis.onWechatFail(messageType, message);
                    break;
                case onAliSuccess:
                    lis.onAliSuccess(aliorderResult);
                    break;
                case onAliFail:
                    lis.onAliFail(messageType, message);
                    break;
                case onOrderPaySuccess:
                    orderpaylis.onOrderPaySuccess(orderPaySuccess);
                    break;
                case onOrderPayFail:
                    orderpaylis.onOrderPayFail(messageType, message);
                    break;
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                    break;
            }
        }
    };


    /**
     * Needed by every order method; it also receives onSystemFail from every parse error except
     * those in jsonToOrderPaySuccess.
     */
    public void onSetOrderResultListener(onGetOrederResultListener lis) {
        this.lis = lis;
    }

    /**
     * Needed by OrderPaySuccess, and by AliOrder and WechatOrder whenever a reply says no online
     * payment is needed.
     */
    public void onSetOrederPayListener(onGetOrederPayListener orderpaylis) {
        this.orderpaylis = orderpaylis;
    }

    /**
     * 余额支付的请求方法
     */
    public void BalanceOrder(int user_id, int address_id, String payment_name, String coupon_id, int use_balance, String sku_id, int qty, String type, int goods_id, String ids) {
        // Integers are sent as decimal text. coupon_id is concatenated with an empty string, so a
        // null coupon_id is sent as the text "null". All three order methods build these same ten
        // fields.
        FormBody body = new FormBody.Builder()
                .add("user_id", user_id + "")
                .add("address_id", address_id + "")
                .add("payment_name", payment_name)
                .add("coupon_id", coupon_id + "")
                .add("use_balance", use_balance + "")
                .add("sku_id", sku_id)
                .add("qty", qty + "")
                .add("type", type)
                .add("goods_id", goods_id + "")
                .add("ids", ids)
                .build();
        Request request = new Request.Builder().url(OrderAPI.orderURL).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Assigns the String field; the local Message of the same name is declared on the
                // following line.
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onBalanceFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A reply that is not JSON or that lacks err_code throws JSONException and
                    // goes to lis as onSystemFail.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errcode = jsonObject.getInt("err_code");
                    if (errcode == 0) {
                        String result = jsonObject.getString("data");
                        // There is no need_online_pay branch here, so a balance reply is parsed as
                        // an OrderResult and must carry payment_config and need_online_pay.
                        balanceorderResult = jsonToOrderResult(result);
                        // Null means the parser has already posted onSystemFail; returning avoids
                        // a second message.
                        if (balanceorderResult == null) return;
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onBalanceSuccess;
                        MainHandler.sendMessage(message);
                    } else {
                        // On a nonzero err_code, the server's err_msg and code go to
                        // onBalanceFail.
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onBalanceFail;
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

    /**
     * 阿里支付的请求方法
     */
    public void AliOrder(int user_id, int address_id, String payment_name, String coupon_id, int use_balance, String sku_id, int qty, String type, int goods_id, String ids) {
        FormBody body = new FormBody.Builder()
                .add("user_id", user_id + "")
                .add("address_id", address_id + "")
                .add("payment_name", payment_name)
                .add("coupon_id", coupon_id + "")
                .add("use_balance", use_balance + "")
                .add("sku_id", sku_id)
                .add("qty", qty + "")
                .add("type", type)
                .add("goods_id", goods_id + "")
                .add("ids", ids)
                .build();
        // Uses the same endpoint and form as BalanceOrder; only the reply handling below differs.
        Request request = new Request.Builder().url(OrderAPI.orderURL).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onAliFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errcode = jsonObject.getInt("err_code");
                    if (errcode == 0) {
                        // data is read here as an object to test need_online_pay and read again
                        // below as text for the parsers. A value of 1 sends the parsed config to
                        // lis through onAliSuccess. Any other value parses data as a payment
                        // result and sends it to orderpaylis.
                        if (jsonObject.optJSONObject("data").getInt("need_online_pay") == 1) {
                            String result = jsonObject.getString("data");
                            // On this route payment_config is kept as raw text rather than split
                            // into fields.
                            aliorderResult = jsonToOrderResult(result);
                            if (aliorderResult == null) return;
                            Message message = MainHandler.obtainMessage();
                            message.arg1 = onAliSuccess;
                            MainHandler.sendMessage(message);
                        } else {
                            String result = jsonObject.getString("data");
                            orderPaySuccess = jsonToOrderPaySuccess(result);
                            // Null means jsonToOrderPaySuccess has already posted onOrderPayFail.
                            if (orderPaySuccess == null) return;
                            Message message = MainHandler.obtainMessage();
                            message.arg1 = onOrderPaySuccess;
                            MainHandler.sendMessage(message);
                        }
                    } else {
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onAliFail;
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

    /**
     * 微信支付的请求方法
     */
    public void WechatOrder(int user_id, int address_id, String payment_name, String coupon_id, int use_balance, String sku_id, int qty, String type, int goods_id, String ids) {

        FormBody body = new FormBody.Builder()
                .add("user_id", user_id + "")
                .add("address_id", address_id + "")
                .add("payment_name", payment_name)
                .add("coupon_id", coupon_id + "")
                .add("use_balance", use_balance + "")
                .add("sku_id", sku_id)
                .add("qty", qty + "")
                .add("type", type)
                .add("goods_id", goods_id + "")
                .add("ids", ids)
                .build();
        Request request = new Request.Builder().url(OrderAPI.orderURL).post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onWechatFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errcode = jsonObject.getInt("err_code");
                    if (errcode == 0) {
                        // Uses the same split as AliOrder, except that the online-pay branch
                        // breaks payment_config into separate fields through
                        // jsonToWechatOrderResult.
                        if (jsonObject.optJSONObject("data").getInt("need_online_pay") == 1) {
                            String result = jsonObject.getString("data");
                            wechatOrderResult = jsonToWechatOrderResult(result);
                            if (wechatOrderResult == null) return;
                            Message message = MainHandler.obtainMessage();
                            message.arg1 = onWechatSuccess;
                            MainHandler.sendMessage(message);
                        } else {
                            String result = jsonObject.getString("data");
                            orderPaySuccess = jsonToOrderPaySuccess(result);
                            if (orderPaySuccess == null) return;
                            Message message = MainHandler.obtainMessage();
                            message.arg1 = onOrderPaySuccess;
                            MainHandler.sendMessage(message);
                        }
                    } else {
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onWechatFail;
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

    /**
     * 微信支付成功之后激活支付成功接口
     */
    public void OrderPaySuccess(String order_id) {
        // The GET URL is BaseAPI.BaseURL, then order/paid, then the id as order_id.
        Request request = new Request.Builder().url(BaseAPI.BaseURL + "order/paid?order_id=" + order_id).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message message = MainHandler.obtainMessage();
                message.arg1 = onOrderPayFail;
                MainHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errcode = jsonObject.getInt("err_code");
                    if (errcode == 0) {
                        String result = jsonObject.getString("data");
                        orderPaySuccess = jsonToOrderPaySuccess(result);
                        // Null means jsonToOrderPaySuccess has already posted onOrderPayFail, so
                        // no second message is sent.
                        if (orderPaySuccess == null) return;
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onOrderPaySuccess;
                        MainHandler.sendMessage(message);
                    } else {
                        message = jsonObject.getString("err_msg");
                        messageType = jsonObject.getInt("err_code");
                        Message message = MainHandler.obtainMessage();
                        message.arg1 = onOrderPayFail;
                        MainHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the order methods, an unreadable reply here goes to orderpaylis as
                    // onOrderPayFail, so this call never reaches lis.
                    message = e.getMessage();
                    Message message = MainHandler.obtainMessage();
                    message.arg1 = onOrderPayFail;
                    MainHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Copies order_id, payment_config as text, payment_name and need_online_pay; all four are
     * required. A missing key posts onSystemFail and returns null.
     */
    public OrderResult jsonToOrderResult(String json) {
        OrderResult orderresult = new OrderResult();
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(json);
            orderresult.setOrder_id(jsonObject.getString("order_id"));
            orderresult.setPayment_config(jsonObject.getString("payment_config"));
            orderresult.setPayment_name(jsonObject.getString("payment_name"));
            orderresult.setNeed_online_pay(jsonObject.getInt("need_online_pay"));

        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return orderresult;
    }

    /**
     * Like jsonToOrderResult, but payment_config is read as text and parsed again by
     * jsonToPaymentconfig. A null from that method means it already posted onSystemFail, so this
     * returns null without another message.
     */
    public OrderResult jsonToWechatOrderResult(String json) {
        OrderResult orderresult = new OrderResult();
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(json);
            orderresult.setOrder_id(jsonObject.getString("order_id"));
            orderresult.setWechatresult(jsonToPaymentconfig(jsonObject.getString("payment_config")));
            if (orderresult.getWechatresult() == null) return null;
            orderresult.setPayment_name(jsonObject.getString("payment_name"));
            orderresult.setNeed_online_pay(jsonObject.getInt("need_online_pay"));

        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return orderresult;
    }

    /**
     * Reads the seven required config strings into a separate OrderResult, which the caller nests
     * inside the outer result; the key package is stored through setWechatpackage.
     */
    public OrderResult jsonToPaymentconfig(String json) {
        OrderResult wechatresult = new OrderResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            wechatresult.setAppid(jsonObject.getString("appid"));
            wechatresult.setPartnerid(jsonObject.getString("partnerid"));
            wechatresult.setPrepayid(jsonObject.getString("prepayid"));
            wechatresult.setWechatpackage(jsonObject.getString("package"));
            wechatresult.setNoncestr(jsonObject.getString("noncestr"));
            wechatresult.setTimestamp(jsonObject.getString("timestamp"));
            wechatresult.setSign(jsonObject.getString("sign"));

        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return wechatresult;
    }

    /**
     * paid, balance and use_balance must be integers and created_at a long. Any failure posts
     * onOrderPayFail rather than onSystemFail, so it reaches orderpaylis, and then returns null.
     */
    public OrderPaySuccess jsonToOrderPaySuccess(String json) {
        OrderPaySuccess orderpaysuccess = new OrderPaySuccess();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            orderpaysuccess.setPaid(jsonObject.getInt("paid"));
            orderpaysuccess.setBalance(jsonObject.getInt("balance"));
            orderpaysuccess.setPayment_name(jsonObject.getString("payment_name"));
            orderpaysuccess.setCreated_at(jsonObject.getLong("created_at"));
            orderpaysuccess.setAmount(jsonObject.getString("amount"));
            orderpaysuccess.setUse_balance(jsonObject.getInt("use_balance"));
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onOrderPayFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return orderpaysuccess;
    }

    /**
     * 添加订单结果回调
     */
    public interface onGetOrederResultListener {
        /**
         * Success methods receive the object parsed for that route. Fail methods receive err_code
         * and err_msg from the server, or exception text for network errors.
         */
        void onBalanceSuccess(OrderResult orderResult);

        void onBalanceFail(int messageType, String message);

        void onWechatSuccess(OrderResult orderResult);

        void onWechatFail(int messageType, String message);

        void onAliSuccess(OrderResult orderResult);

        void onAliFail(int messageType, String message);

        /**
         * Receives unreadable replies and parse failures from every order method.
         */
        void onSystemFail(int messageType, String message);
    }

    /**
     * 第三方订单支付完成回调
     */
    public interface onGetOrederPayListener {
        /**
         * Reached from OrderPaySuccess and from the branch of AliOrder and WechatOrder where no
         * online payment is needed.
         */
        void onOrderPaySuccess(OrderPaySuccess orderPaySuccess);

        /**
         * Covers network errors, nonzero err_code and unreadable replies in OrderPaySuccess, plus
         * parse failures in jsonToOrderPaySuccess on any route.
         */
        void onOrderPayFail(int messageType, String message);
    }
}
