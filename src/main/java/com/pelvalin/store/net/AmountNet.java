/*
 * Fetches one page of finance bill records over HTTP and hands the outcome to a registered
 * listener on the thread of MainHandler. getAmountList enqueues an OkHttp call, and its callback
 * parses the reply and stores the result in the shared fields list, hasmoredata, message and
 * messageType. It then posts a Message whose arg1 picks the listener method in MainHandler. A
 * listener must be set with onSetAmountListener before a reply arrives, since handleMessage calls
 * lis directly. Each delivery reads whatever those fields hold when the message is handled.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Bill;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmountNet extends OkHttpUtil{
    onGetAmountListener lis;
    /**
     * These codes travel in Message.arg1 from the callbacks to MainHandler, which maps each code
     * to one listener method.
     */
    final int onSystemFail = 0;
    final int onDataSuccess = 1;
    final int onDataFail = 2;
    final int onGetBillListSuccess = 3;
    final int onGetBillListFail = 4;
    String message = "";
    int messageType = 0;
    public Context context = null;
    ArrayList<Bill> list;
    /**
     * Starts true and is rewritten on each successful page reply.
     */
    boolean hasmoredata = true;
    /**
     *监听网络请求结束并处理结果
     * @param lis
     */
    public void onSetAmountListener(onGetAmountListener lis) {
        this.lis = lis;
    }
    /**
     *处理数据
     */
    public void getAmountList(int user_id,String fund_flow,  final int page, int pageSize) {
        // The query string is built by plain concatenation, so fund_flow is sent exactly as given,
        // with no URL encoding.
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"finance/list?user_id="+user_id+"&page="+page+"&pageSize="+pageSize+"&fund_flow="+fund_flow).get().build();
        // enqueue runs the call asynchronously, and the callbacks below run on an OkHttp worker
        // thread, which is why results go through MainHandler rather than straight to the
        // listener.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //错误
                message = e.getMessage();
                // A network failure is reported as onDataFail, not onGetBillListFail, and leaves
                // messageType at its previous value.
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onDataFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.getInt("err_code") == 0) {
                        // list is assigned before the message is posted, so the handler reads the
                        // new page.
                        list = jsonToBillList(obj.getString("data"));
                        String meta = obj.getString("_meta");
                        JSONObject meata = new JSONObject(meta);
                        // Pages run out once the requested page reaches pageCount. With
                        // pageCount 3, pages 1 and 2 give true and page 3 or later gives false;
                        // with pageCount 0 (no bills), page 1 gives false.
                        if(meata.getInt("pageCount")<=page){
                            hasmoredata = false;
                        }else{
                            hasmoredata = true;
                        }
                        message = "";
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBillListSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        // A nonzero err_code sends the server's err_msg and code through
                        // onGetAmountListFail.
                        message = obj.getString("err_msg");
                        messageType = obj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBillListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    //异常
                    e.printStackTrace();
                    // Any JSON problem in the envelope, such as a missing err_code or _meta key,
                    // ends here as onSystemFail.
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    public interface onGetAmountListener {
        void onSystemFail(int messageType, String message);
        void onDataSuccess(String message);
        void onDataFail(int messageType, String message);
        void onGetAmountListSuccess(ArrayList<Bill> list,boolean hasMoreData);
        void onGetAmountListFail(int messageType, String message);

    }

    /**
     * 为防止主线程阻塞，将UI控制放入UI线程中
     */
    private final Handler MainHandler = new Handler() {
        // A Handler built with no Looper binds to the looper of the thread constructing this
        // object, so an AmountNet created on the UI thread delivers its listener calls there.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                    break;
                case onDataSuccess:
                    lis.onDataSuccess(message);
                    break;
                case onDataFail:
                    lis.onDataFail(messageType, message);
                    break;
                case onGetBillListSuccess:
                    lis.onGetAmountListSuccess(list,hasmoredata);
                    break;
                case onGetBillListFail:
                    lis.onGetAmountListFail(messageType, message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each array element to a Bill; amount and status are required, while content and
     * updated_at fall back to empty text through optString. On a parse error it posts onSystemFail
     * itself and still returns the bills parsed so far, so onResponse goes on to post
     * onGetBillListSuccess with a partial or empty list.
     */
    public ArrayList<Bill> jsonToBillList(String json) {
        JSONArray jsonArray = null;
        ArrayList<Bill> list = new ArrayList<>();
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Bill bill = new Bill();
                JSONObject ab = jsonArray.getJSONObject(i);
                bill.setAmount(ab.getString("amount"));
                bill.setStatus(ab.getString("status"));
                bill.setContent(ab.optString("content"));
                bill.setCreateTime(ab.optString("updated_at"));
                list.add(bill);
            }
        } catch (JSONException e) {
            //异常
            message = "解析json时发生错误："+e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return list;
    }
}
