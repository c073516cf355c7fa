/*
 * Runs order actions against the store backend (cancelling, changing the address, confirming
 * receipt, commenting, paying and parcel tracking), each as an asynchronous OkHttp call whose
 * callback runs off the calling thread. Every callback writes its outcome into shared fields
 * (message, messageType, orderResult, list) and then posts a Message whose arg1 names the outcome
 * to MainHandler. MainHandler calls the matching method of the registered listener on its own
 * thread. The listener must be set through onSetOrderOperateListener before any reply is handled.
 * Tracking through ExpressByLocal chains three requests: fetch a query description from the
 * backend, call the address it names with its headers and cookies, then send the decoded text back
 * to the backend for parsing.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import anet.channel.util.StringUtils;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Express;
import com.pelvalin.store.model.OrderResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperateNet extends OkHttpUtil {
    /**
     * These seven codes travel in Message.arg1 and select the listener method in MainHandler. They
     * are final ints with constant initializers, so they can serve as case labels there, and each
     * value must stay distinct.
     */
    final int onSystemFail=0;
    final int onDataSuccess=1;
    final int onDataFail=2;
    final int onPaySuccess=3;
    final int onPayFail=4;
    final int onExpressSuccess=5;
    final int onExpressFail=6;
    /**
     * Text handed to the listener with the next posted outcome: a server err_msg, a fixed success
     * or failure text, or an exception message. Each reply overwrites it and nothing clears it.
     */
    String message = "";
    /**
     * Starts at 0, is set to the server err_code on a rejected request and to -1 on a failed
     * parcel lookup, and is never reset. A later onSystemFail or network failure therefore reports
     * whatever value the previous failure left.
     */
    int messageType = 0;
    /**
     * Receives every outcome; handleMessage calls it without a null check, so it has to be set
     * before the first reply is handled.
     */
    onGetOrderOperateListener lis;
    /**
     * Set by Pay just before it posts onPaySuccess; the handler passes it to onPaySuccess.
     */
    OrderResult orderResult;
    /**
     * Holds the parsed tracking entries for onExpressSuccess; both Express and getExpressData
     * write it.
     */
    ArrayList<Express>list;
    public Context context=null;
    
    /**
     * First step of the three-request tracking chain: asks order/express-url for a query
     * description of the parcel with this number, and on err_code 0 passes its "data" object to
     * getExpressInfo. A network failure here posts onDataFail, while a non-zero err_code posts
     * onExpressFail with messageType -1.
     */
    public void ExpressByLocal(String number){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/express-url?number="+number).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    // getInt throws JSONException when err_code is missing or not a number, which
                    // lands in the catch below and posts onSystemFail.
                    if(jsonObject.getInt("err_code")==0){

                        JSONObject jsonObject1=jsonObject.optJSONObject("data");
                        getExpressInfo(jsonObject1);
                    }
                    else {
                        message="查询失败，表稍后再试~";
                        messageType=-1;
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onExpressFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Second step: calls the address in headObj's "url" on a client built only for this call,
     * carrying the headers and cookie string the backend supplied. The decoded response text goes
     * on to getExpressData, while a blank body posts onExpressFail.
     */
    private void getExpressInfo(final JSONObject headObj){
        // Building a separate client keeps the cookie jar and interceptor below off the inherited
        // mOkHttpClient that the backend calls use.
        final OkHttpClient.Builder mOkHttpClient1 = new okhttp3.OkHttpClient.Builder();
        mOkHttpClient1.cookieJar(new CookieJar() {

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // A new list for a host replaces the one stored before.
                cookieStore.put(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // A host with no stored cookies gets an empty list, so the request goes out
                // without jar cookies.
                List<Cookie> cookies = cookieStore.get(url.host());
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        });
        mOkHttpClient1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder1 = chain.request().newBuilder();
                // Every key in headObj's "headers" object is added as a request header with its
                // value as text. When "headers" is absent, neither those headers nor the cookie
                // string below are applied.
                JSONObject headers=headObj.optJSONObject("headers");
                if(headers!=null){
                    Iterator key= headers.keys();
                    while (key.hasNext()){
                        String key1=key.next().toString();
                        builder1.addHeader(key1,headers.optString(key1));
                    }
                    try {
                        // getString returns the text "null" for a JSON null, so that value is
                        // excluded. A missing "cookies" key throws, which is caught and logged,
                        // and the request proceeds without it. header() replaces any Cookie header
                        // already added from the headers map above.
                        if(headObj.getString("cookies")!=null&&!"null".equals(headObj.getString("cookies"))){
                            builder1.header("Cookie",headObj.optString("cookies"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return chain.proceed(builder1.build());
            }
        });
        Request request = new Request.Builder().url(headObj.optString("url")).get().build();
        Log.i("okHttpUtil",headObj.optString("url"));
        final Call call = mOkHttpClient1.build().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("okHttpUtil","error");
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // unicode2String returns null for a blank body, and the check below treats that
                // the same as empty content.
                String content=unicode2String(response.body().string());
                if(content!=null&&content.length()>0){
                    getExpressData(content);
                }
                else {
                    message="查询失败，表稍后再试~";
                    messageType=-1;
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onExpressFail;
                    MainHandler.sendMessage(m);
                }
            }
            // Decodes backslash-u hex escape sequences in the response text
            private String unicode2String(String s){
                if (StringUtils.isBlank(s)) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                int i =0;
                while(true) {
                    // Each pass copies the text before the next backslash-u and, if four
                    // characters follow it, parses them as hex into one char. Example: input a,
                    // backslash, u, 0041, b is 8 chars long. j is 1, 6 < 8 passes, i becomes 7,
                    // 0041 parses to 65 and appends A, and the next pass copies b, giving aAb.
                    int j=s.indexOf("\\u", i);
                    if (j==-1) {
                        sb.append(s.substring(i));
                        break;
                    }
                    sb.append(s.substring(i, j));
                    // The test j+5 < length holds when the four characters at j+2 through j+5
                    // exist. Otherwise the rest of the text from the backslash on is copied
                    // unchanged and scanning stops.
                    if(j+5<s.length()){
                        i=j+6;
                        try {
                            sb.append((char)Integer.parseInt(s.substring(j+2, i), 16));
                        } catch (NumberFormatException e) {
                            // Not four hex digits: the backslash-u is kept as it is and decoding
                            // goes on right after it.
                            sb.append("\\u");
                            i=j+2;
                        }
                    }
                    else {
                        sb.append(s.substring(j));
                        break;
                    }
                }
                return sb.toString();
            }
        });
    }
    /**
     * Third step: posts the decoded text as form field "data" to order/express-process and parses
     * the reply with jsonToExpressList. getString renders a nested object as its JSON text, so the
     * reply's "data" may be an object or a string holding JSON; either way it must itself parse as
     * an object. A network failure posts onDataFail.
     */
    private void getExpressData(String content){
        RequestBody formbody = new FormBody.Builder()
                .add("data",content)
                .build();
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/express-process").post(formbody).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String content=response.body().string();
                    if(content!=null&&content.length()>0){
                        JSONObject jsonObject=new JSONObject(content);
                        list=jsonToExpressList(jsonObject.getString("data"));
                        // A null list means jsonToExpressList has already posted onSystemFail, so
                        // nothing more is posted.
                        if(list==null) return;
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onExpressSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message="查询失败，表稍后再试~";
                        messageType=-1;
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onExpressFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Keeps a single listener; a later call replaces it, and replies still pending are then
     * delivered to the new one.
     */
    public void onSetOrderOperateListener(onGetOrderOperateListener lis)
    {
        this.lis=lis;
    }

    /**
     * Asks order/cancel to cancel the order, with user_id, order_id and reason as query
     * parameters. err_code 0 posts onDataSuccess with a fixed success text, while a rejection
     * passes err_msg and err_code to onDataFail. A network failure also posts onDataFail, and an
     * unparseable reply posts onSystemFail. ChangeAddress, Recive and SubmitComment follow this
     * same outcome pattern.
     */
    public void CancelOrder(int user_id,String order_id,String reason){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/cancel?user_id="+user_id+"&order_id="+order_id+"&reason="
                +reason).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        message="成功取消订单";
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        // A rejection that lacks err_msg throws here and is reported through
                        // onSystemFail instead of onDataFail.
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Points the order at another saved address through order/update-address; outcomes are as in
     * CancelOrder, with its own success text.
     */
    public void ChangeAddress(String order_id,int address_id){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/update-address?order_id="+order_id+
                "&address_id="+address_id).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        message="成功修改地址";
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Confirms receipt through order/receive; outcomes are as in CancelOrder, with its own success
     * text.
     */
    public void Recive(int user_id,String order_id){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/receive?order_id="+order_id+
                "&user_id="+user_id).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        message="确认收货成功";
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Uploads a review as a multipart form to comment/create. Each non-null file in imgs becomes
     * its own part under the repeated field name "images", named after the file, followed by
     * user_id, order_id and content. imgs itself must not be null, and an empty list sends only
     * the text fields.
     */
    public void SubmitComment(int user_id,String order_id,String content,ArrayList<File>imgs){
        String Url=BaseAPI.BaseURL+"comment/create";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file;
        for (int i=0;i<imgs.size();i++){
            file=imgs.get(i);
            if (file!=null){
                builder.addFormDataPart("images",file.getName(), RequestBody.create(MediaType.parse("image/jpeg;image/png"),file));
            }
        }
        // Appending an empty string turns the int into its decimal text, since the part value is a
        // string.
        builder.addFormDataPart("user_id",user_id+"");
        builder.addFormDataPart("order_id",order_id);
        builder.addFormDataPart("content",content);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(Url).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onDataFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        message="添加评论成功";
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onDataFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }

    /**
     * Requests payment through order/pay. On err_code 0 the reply's "data" is parsed by
     * jsonToWechatOrderResult when payment_name equals exactly "wechat", and by jsonToOrderResult
     * otherwise. Rejections and network failures post onPayFail, and payment_name is final so the
     * anonymous callback can read it.
     */
    public void Pay(String order_id,final String payment_name,int use_balance){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/pay?order_id="+order_id+
                "&payment_name="+payment_name+"&use_balance="+use_balance).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onPayFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        if(payment_name.equals("wechat"))
                            orderResult=jsonToWechatOrderResult(jsonObject.getString("data"));
                        else
                            orderResult=jsonToOrderResult(jsonObject.getString("data"));
                        // A null result means a parse method already posted onSystemFail, so
                        // onPaySuccess is skipped.
                        if(orderResult==null) return;

                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onPaySuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onPayFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }
    /**
     * Tracks a parcel in one backend request to order/express, by number and express_id, and
     * parses the reply's "data" as getExpressData does. Unlike the ExpressByLocal chain, a network
     * failure here posts onExpressFail rather than onDataFail.
     */
    public void Express(String number,String express_id){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"order/express?number="+number+
                "&express_id="+express_id).get().build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onExpressFail;
                MainHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    if(jsonObject.getInt("err_code")==0){
                        list=jsonToExpressList(jsonObject.getString("data"));
                        if(list==null) return;
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onExpressSuccess;
                        MainHandler.sendMessage(m);
                    }
                    else {
                        message=jsonObject.getString("err_msg");
                        messageType=jsonObject.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onExpressFail;
                        MainHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message m = MainHandler.obtainMessage();
                    m.arg1 = onSystemFail;
                    MainHandler.sendMessage(m);
                }
            }
        });
    }

    /**
     * On a parse error, onSystemFail is posted and null is returned, so Pay posts no
     * onPaySuccess.
     */
    public  OrderResult jsonToOrderResult(String data){
        OrderResult order=new OrderResult();
        try {
            JSONObject jsonObject=new JSONObject(data);
            // All four keys are required: a missing one, or a need_online_pay that is not a
            // number, throws and takes the catch path.
            order.setOrder_id(jsonObject.getString("order_id"));
            order.setPayment_config(jsonObject.getString("payment_config"));
            order.setPayment_name(jsonObject.getString("payment_name"));
            order.setNeed_online_pay(jsonObject.getInt("need_online_pay"));
        }
        catch (JSONException ex) {
            message = "解析json时发生错误：" + ex.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return order;
    }
    /**
     * Same as jsonToOrderResult except that payment_config is a nested object. getString renders
     * it as JSON text, which jsonToPaymentconfig then parses again into the fields a WeChat
     * payment call needs.
     */
    public OrderResult jsonToWechatOrderResult(String data){
        OrderResult order=new OrderResult();
        try {
            JSONObject jsonObject=new JSONObject(data);
            order.setOrder_id(jsonObject.getString("order_id"));
            order.setWechatresult(jsonToPaymentconfig(jsonObject.getString("payment_config")));
            // When the inner parse failed it has already posted onSystemFail; returning null here
            // stops parsing, so Pay posts nothing further.
            if(order.getWechatresult()==null) return null;
            order.setPayment_name(jsonObject.getString("payment_name"));
            order.setNeed_online_pay(jsonObject.getInt("need_online_pay"));
        }
        catch (JSONException ex) {
            message = "解析json时发生错误：" + ex.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return order;
    }
    /**
     * payment_config is read as a JSON object whose key "package" maps to setWechatpackage. A
     * failure here posts onSystemFail and returns null, and the outer parse then returns null.
     */
    public OrderResult jsonToPaymentconfig(String data){
        OrderResult order=new OrderResult();
        try {
            JSONObject jsonObject=new JSONObject(data);
            // All seven keys are required and each is read as text, so a numeric value such as a
            // number timestamp arrives in its string form.
            order.setAppid(jsonObject.getString("appid"));
            order.setPartnerid(jsonObject.getString("partnerid"));
            order.setPrepayid(jsonObject.getString("prepayid"));
            order.setWechatpackage(jsonObject.getString("package"));
            order.setNoncestr(jsonObject.getString("noncestr"));
            order.setTimestamp(jsonObject.getString("timestamp"));
            order.setSign(jsonObject.getString("sign"));
        }
        catch (JSONException ex) {
            message = "解析json时发生错误：" + ex.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return order;
    }
    /**
     * Each array item must carry time, ftime and context; no array under "data" means no entries.
     * On a parse error, onSystemFail is posted and null is returned, so the caller posts no
     * onExpressSuccess.
     */
    public ArrayList<Express> jsonToExpressList(String data){
        ArrayList<Express>list=new ArrayList<>();
        try {
            JSONObject jsonObject=new JSONObject(data);
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            Express express;
            JSONObject item;
            for (int i=0;jsonArray!=null&&i<jsonArray.length();i++) {
                express=new Express();
                // getJSONObject throws when an item is not an object, so one bad item discards the
                // whole list through the catch path.
                item=jsonArray.getJSONObject(i);
                express.setTime(item.getString("time"));
                express.setFtime(item.getString("ftime"));
                express.setContext(item.getString("context"));
                list.add(express);
            }
        }
        catch (JSONException ex) {
            message = "解析json时发生错误：" + ex.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return list;
    }
    /**
     * Cookie lists by host name, filled and read by the cookie jar of each getExpressInfo client.
     * The map lives as long as this instance, so cookies set during one lookup are sent on later
     * lookups to the same host.
     */
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object. The instance must therefore be created on a thread with a Looper, and every
     * listener call runs there rather than on OkHttp's callback threads.
     */
    private final Handler MainHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The listener arguments are read from the shared fields when the message is handled,
            // not when it is posted. A code outside the seven cases is ignored.
            switch (msg.arg1){
                case onSystemFail:
                    lis.onSystemFail(messageType,message);
                    break;
                case onDataSuccess:
                    lis.onDataSuccess(message);
                    break;
                case onDataFail:
                    lis.onDataFail(messageType,message);
                    break;
                case onPaySuccess:
                    lis.onPaySuccess(orderResult);
                    break;
                case onPayFail:
                    lis.onPayFail(messageType,message);
                    break;
                case onExpressSuccess:
                    lis.onExpressSuccess(list);
                    break;
                case onExpressFail:
                    lis.onExpressFail(messageType,message);
                    break;
            }
        }
    };
    /**
     * Failure methods receive messageType and message, onDataSuccess gets the fixed success text,
     * and onPaySuccess and onExpressSuccess get the parsed result objects.
     */
    public interface onGetOrderOperateListener{
        void onSystemFail(int messageType,String message);
        void onDataSuccess(String message);
        void onDataFail(int messageType,String message);
        void onPaySuccess(OrderResult orderResult);
        void onPayFail(int messageType,String message);
        void onExpressSuccess(ArrayList<Express>list);
        void onExpressFail(int messageType,String message);
    }
}
