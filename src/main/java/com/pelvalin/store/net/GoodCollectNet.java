/*
 * Adds, deletes and pages through a user's collected goods on the store's HTTP API, and reports
 * each outcome to one listener. Each public method enqueues an OkHttp call on the inherited
 * client. Its callback parses the JSON reply on OkHttp's worker thread, writes the outcome to
 * shared fields and posts a Message whose arg1 carries a result code. MainHandler then calls the
 * matching listener method on the thread whose Looper it was built with, so
 * onSetGoodCollectListener must be called first. For add and delete, the server's data string
 * becomes the success message.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.GoodsAPI;
import com.pelvalin.store.model.GoodCollect;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodCollectNet extends OkHttpUtil{
    /**
     * Result codes carried in Message.arg1. They must stay distinct compile-time constants,
     * because the switch in MainHandler uses them as case labels.
     */
    final int onSystemFail = 0;
    final int onAddGoodCollectSuccess = 3;
    final int onAddGoodCollectFail = 4;
    final int onDeleteGoodCollectSuccess = 5;
    final int onDeleteGoodCollectFail = 6;
    final int onGetGoodCollectListSuccess = 7;
    final int onGetGoodCollectListFail = 8;
    /**
     * Holds err_msg on rejection, the exception text on network or parse failure, and the data
     * text on a successful add or delete.
     */
    String message = "";
    /**
     * Set only from err_code on rejection. Other failure paths leave its last value, which starts
     * at 0.
     */
    int messageType = 0;
    public Context context = null;
    boolean hasmoredata = true;

    /**
     * Latest parsed collection page. It is null after a parse failure in jsonToGoodCollectList.
     */
    ArrayList<GoodCollect> gclist;

    /**
     * Methods run on MainHandler's thread. Failures receive err_code with err_msg, or the last
     * messageType with the exception text.
     */
    public interface onGoodCollectListener {
        void onAddGoodCollectSuccess(String message);
        void onAddGoodCollectFail(int type,String message);
        void onDeleteGoodCollectSuccess(String message);
        void onDeleteGoodCollectFail(int type,String message);
        void onGetGoodCollectListSuccess(ArrayList<GoodCollect> gclist, Boolean hasmoredata);
        void onGetGoodCollectListFail(int type,String message);
        void onSystemFail(int type, String message);
    }

    onGoodCollectListener lis;

    public void onSetGoodCollectListener(onGoodCollectListener lis) {
        this.lis = lis;
    }

    /**
     * The ids go as form fields in a POST body. err_code 0 posts onAddGoodCollectSuccess, any
     * other err_code posts onAddGoodCollectFail, and a non-JSON body or missing field posts
     * onSystemFail.
     */
    public void AddCollect(int user_id,int goods_id){
        FormBody formbody=new FormBody.Builder()
                .add("user_id",""+user_id)
                .add("goods_id",""+goods_id)
                .build();
        final Request request = new Request.Builder()
                .url(GoodsAPI.addgoodcollectURL)
                .post(formbody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A request with no response is reported as an add failure, and messageType is
                // left unchanged.
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onAddGoodCollectFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        // getString also accepts a non-string data value and hands its text form
                        // to the listener.
                        message = object.getString("data");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onAddGoodCollectSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onAddGoodCollectFail;//失败
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();//异常的返回信息
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;//失败
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Deletes with a GET whose query parameter is named goods_ids. For example, user 7 and goods
     * 42 give deletegoodcollectURL + "user_id=7&goods_ids=42", with nothing inserted between the
     * constant and user_id.
     */
    public void DeleteGoodCollect(int user_id,int goods_id){
        final Request request = new Request.Builder()
                .url(GoodsAPI.deletegoodcollectURL+"user_id="+user_id+"&goods_ids="+goods_id)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onDeleteGoodCollectFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        message = object.getString("data");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDeleteGoodCollectSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDeleteGoodCollectFail;//失败
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();//异常的返回信息
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;//失败
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds the query by plain concatenation. For example, user 7, page 1 and pageSize 10 give
     * getgoodcollectlistURL + "user_id=7&page=1&pageSize=10". page is final so the callback can
     * compare it with pageCount.
     */
    public void GetGoodsCollectList(int user_id, final int page, int pageSize){
        final Request request = new Request.Builder()
                .url(GoodsAPI.getgoodcollectlistURL+"user_id="+user_id+"&page="+page+"&pageSize="+pageSize)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetGoodCollectListFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        String data = object.getString("data");
                        // The list is stored before the success message is posted, because
                        // MainHandler reads gclist only when it handles that message.
                        gclist = jsonToGoodCollectList(data);
                        // A bad list has already posted onSystemFail: no success follows it.
                        if (gclist == null) return;
                        // If _meta or pageCount is missing, onSystemFail is posted after gclist
                        // has already been replaced.
                        String meta = object.getString("_meta");
                        JSONObject metaObject = new JSONObject(meta);
                        // hasmoredata is false once the requested page reaches pageCount. For
                        // example, pageCount 2 gives true for page 1 and false for page 2 or 3,
                        // and pageCount 0 gives false for page 1.
                        if(metaObject.getInt("pageCount")<=page) {
                            hasmoredata = false;
                        }else{
                            hasmoredata = true;
                        }
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodCollectListSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodCollectListFail;//失败
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();//异常的返回信息
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;//失败
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * There is no empty-input check. "" throws JSONException, which posts onSystemFail and yields
     * null, as does a bad element.
     */
    public ArrayList<GoodCollect> jsonToGoodCollectList(String json){
        // getString accepts numeric ids too, so every field, including created_at, is kept as
        // text.
        ArrayList<GoodCollect> gcllist=new ArrayList<>();
        try {
            JSONArray jarray = new JSONArray(json);
            for(int i=0;i<jarray.length();i++){
                GoodCollect gc=new GoodCollect();
                org.json.JSONObject jsonObject=jarray.getJSONObject(i);
                gc.setUser_id(jsonObject.getString("user_id"));
                gc.setGoods_id(jsonObject.getString("goods_id"));
                gc.setName(jsonObject.getString("name"));
                gc.setCover_image(jsonObject.getString("cover_image"));
                gc.setPrice(jsonObject.getString("price"));
                gc.setCreated_at(jsonObject.getString("created_at"));
                gcllist.add(gc);
            }
        } catch (JSONException e) {
            message = "解析json时发生错误："+e.getMessage();//异常的返回信息
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;//失败
            MainHandler.sendMessage(msg);
            // The caller checks for null here, not for a partial list, so items parsed before the
            // bad element are dropped.
            return null;
        }
        return gcllist;
    }

    /**
     * Each case calls lis directly and reads the shared fields as they stand when the message is
     * handled.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onAddGoodCollectSuccess:
                    lis.onAddGoodCollectSuccess(message);
                    break;
                case onAddGoodCollectFail:
                    lis.onAddGoodCollectFail(messageType,message);
                    break;
                case onDeleteGoodCollectSuccess:
                    lis.onDeleteGoodCollectSuccess(message);
                    break;
                case onDeleteGoodCollectFail:
                    lis.onDeleteGoodCollectFail(messageType,message);
                    break;
                case onGetGoodCollectListSuccess:
                    lis.onGetGoodCollectListSuccess(gclist,hasmoredata);
                    break;
                case onGetGoodCollectListFail:
                    lis.onGetGoodCollectListFail(messageType,message);
                    break;
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                default:
                    break;
            }
        }
    };
}
