/*
 * Loads one page of frozen-amount records for a user and reports the parsed list to a registered
 * onGetFreezeListListener. getFreezeList enqueues a GET whose callback runs off the main thread
 * and parses the data array with jsonToOrderList. The callback stores the outcome in the shared
 * fields list, message and messageType, then posts an arg1 code to MainHandler. MainHandler calls
 * the listener on its own thread, passing the list together with hasmoredata. The listener has to
 * be set before a reply arrives.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.MitangAPI;
import com.pelvalin.store.model.Freeze;
import com.pelvalin.store.model.MitangItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreezeListNet extends OkHttpUtil{
    /**
     * arg1 codes passed from the network callbacks to MainHandler to choose the listener method.
     */
    final int onSystemFail = 0;
    final int onGetOrderListSuccess = 1;
    final int onGetOrderListFail = 2;
    String message = "";
    ArrayList<Freeze> list;
    int messageType = 0;
    public Context context = null;
    /**
     * Passed to onGetOrderListSuccess as the has-more flag; it starts out true.
     */
    boolean hasmoredata = true;
    public interface onGetFreezeListListener {
        void onGetOrderListSuccess(ArrayList<Freeze> list, boolean hasmore);
        void onGetOrderListFail(int messageType, String message);
        void onSystemFail (int messageType, String message);
    }

    onGetFreezeListListener lis;

    public void onSetFreezeListListener(onGetFreezeListListener lis) {
        this.lis = lis;
    }

    //Android主线程
    private final Handler MainHandler = new Handler() {
        // Reads list, message and messageType, which the callback writes before sending. The
        // Handler is bound to the Looper of the thread that constructs this object.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    lis.onSystemFail(messageType,message);
                    break;
                case onGetOrderListSuccess:
                    lis.onGetOrderListSuccess(list,hasmoredata);
                    break;
                case onGetOrderListFail:
                    lis.onGetOrderListFail(messageType,message);
                    break;
            }
        }
    };

    // 获取冻结列表 以get方式传递user_id page pageSize
    public void getFreezeList(int user_id, int page, int pageSize){
        // The query text is appended directly to freezeListURL, so that URL must already end in
        // '?' or '&'. For example, user 7, page 1 and size 20 add user_id=7&page=1&pageSize=20.
        Request request = new Request.Builder()
                .url(MitangAPI.freezeListURL+"user_id="+user_id+"&page="+page+"&pageSize="+pageSize)
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Network errors surface as onGetOrderListFail, carrying the exception text.
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onGetOrderListFail;
                MainHandler.sendMessage(m);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int err_code = json.getInt("err_code");

                    if (err_code == 0) {
                        // data is handed on as text and must hold a JSON array.
                        list = jsonToOrderList(json.getString("data"));
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetOrderListSuccess;
                        MainHandler.sendMessage(m);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetOrderListFail;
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
     * Builds one Freeze per array element using opt getters, so a missing key gives an empty
     * string, or 0 for created_at, instead of an error. Only a non-array input or a non-object
     * element throws; in that case onSystemFail is posted and the records parsed so far are
     * returned.
     */
    public ArrayList<Freeze> jsonToOrderList(String json) {
        ArrayList<Freeze> list = new ArrayList<>();
        try {
            JSONArray Orderlist = new JSONArray(json);
            for (int i=0; i < Orderlist.length(); i++) {
                Freeze o = new Freeze();
                JSONObject o1 = Orderlist.getJSONObject(i);
                o.setOrder_id(o1.optString("order_id"));
                o.setUnfreeze_text(o1.optString("unfreeze_text"));
                o.setOrder_id(o1.optString("order_id"));
                o.setOrder_user_nickname(o1.optString("order_user_nickname"));
                o.setAmount(o1.optString("amount"));
                o.setOrder_status_text(o1.optString("order_status_text"));
                o.setCreated_at(o1.optLong("created_at"));

                list.add(o);
            }
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
        }
        return list;
    }

    /**
     * Creates one MitangItem per array element. Each element must be a JSON object; otherwise
     * parsing stops, onSystemFail is posted and the items created so far are returned.
     */
    public ArrayList<MitangItem> jsonToOrderItemList(String json) {
        ArrayList<MitangItem> list = new ArrayList<>();
        try {
            JSONArray Orderlist = new JSONArray(json);
            for (int i=0; i < Orderlist.length(); i++) {
                MitangItem o = new MitangItem();
                Orderlist.getJSONObject(i);
                list.add(o);
            }
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
        }
        return list;
    }

}
