/*
 * Fetches one page of a user's Mitang record list with OkHttp and turns the reply's data array
 * into MitangItem objects for a registered onGetMitangRecordListListener. getMitangRecordList
 * enqueues an asynchronous GET. On OkHttp's callback thread it stores list, hasmoredata, message
 * and messageType in fields, then posts a code in arg1 to MainHandler. MainHandler reads those
 * fields and calls the listener on its own thread. onSetMitangRecordListListener must be called
 * before any reply is delivered.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;

import com.pelvalin.store.api.MitangAPI;
import com.pelvalin.store.model.MitangItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MitangRecordListNet extends OkHttpUtil{

    public Context context = null;

    public static interface onGetMitangRecordListListener {
        void onSystemFail(int code, String msg);
        void onGetOrderListSuccess(ArrayList<MitangItem> list, boolean hasdata);
        void onGetOrderListFail(int code, String msg);
    }

    /**
     * Values placed in arg1 and matched by MainHandler's switch. They must stay distinct.
     */
    final int onSystemFail = 0;
    final int onGetOrderListSuccess = 1;
    final int onGetOrderListFail = 2;

    /**
     * Filled on the network thread and read by MainHandler when the success message is handled.
     */
    ArrayList<MitangItem> list;
    String message = "";
    int messageType = 0;
    boolean hasmoredata = true;

    onGetMitangRecordListListener lis;

    public void onSetMitangRecordListListener(onGetMitangRecordListListener lis) {
        this.lis = lis;
    }

    /**
     * The query is appended directly to MitangAPI.mitangRecordListURL, so that URL must already
     * end where a parameter can start. page is final because the callback compares it with
     * pageCount.
     */
    public void getMitangRecordList(int userid,final int page, int perpage) {
        Request request = new Request.Builder().url(MitangAPI.mitangRecordListURL+"user_id="+userid+"&page="+page+"&pageSize="+perpage).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported through onGetOrderListFail with the exception
                // text and with messageType unchanged.
                message = e.getMessage();
                android.os.Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetOrderListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonobj = new JSONObject(response.body().string());
                    if(jsonobj.getInt("err_code") == 0) {
                        // If an element fails to parse, jsonToOrderList posts onSystemFail and
                        // returns the items read so far, and this branch then still posts success.
                        list = jsonToOrderList(jsonobj.getString("data"));
                        String meta = jsonobj.getString("_meta");
                        JSONObject jsonMeta = new JSONObject(meta);
                        // This is false from the page equal to pageCount on. With pageCount 2,
                        // page 1 gives true and page 2 or later gives false.
                        if (jsonMeta.getInt("pageCount") <= page) {
                            hasmoredata = false;
                        } else {
                            hasmoredata = true;
                        }
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetOrderListSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        // err_msg and err_code must both be present. If either is missing, the
                        // catch below reports onSystemFail.
                        message = jsonobj.getString("err_msg");
                        messageType = jsonobj.getInt("err_code");
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetOrderListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    android.os.Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * integral_id, type and content use optString and become empty strings when absent. amount and
     * created_at are required, and a missing one stops the loop at that element.
     */
    public ArrayList<MitangItem> jsonToOrderList(String jsondata) {
        ArrayList<MitangItem> l = new ArrayList<MitangItem>();
        MitangItem o;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                o = new MitangItem();
                JSONObject jsonobj = jsonarry.getJSONObject(i);
                o.setIntegral_id(jsonobj.optString("integral_id"));
                o.setType(jsonobj.optString("type"));
                o.setAmount(jsonobj.getString("amount"));
                o.setContent(jsonobj.optString("content"));
                o.setCreated_at(jsonobj.getString("created_at"));
                l.add(o);
            }

        } catch (JSONException e) {
            // The method returns the items added before the error, or an empty list when data is
            // not an array.
            message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return l;
    }

    public ArrayList<MitangItem> jsonToOrderItemList(String jsondata) {
        ArrayList<MitangItem> l = new ArrayList<MitangItem>();
        MitangItem o;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                o = new MitangItem();
                JSONObject jsonobj = jsonarry.getJSONObject(i);

                l.add(o);
            }

        } catch (JSONException e) {
            message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return l;
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that built this
     * object.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    // messageType is set only by a failing server reply, so parse and transport
                    // errors pass the last such code or 0.
                    lis.onSystemFail(messageType, message);
                    break;
                case onGetOrderListSuccess:
                    lis.onGetOrderListSuccess(list, hasmoredata);
                    break;
                case onGetOrderListFail:
                    lis.onGetOrderListFail(messageType, message);
                    break;
            }
        }
    };
}
