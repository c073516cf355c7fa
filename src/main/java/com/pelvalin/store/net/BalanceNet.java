/*
 * Submits a withdrawal request over HTTP and reports the outcome to a registered listener on the
 * thread of MainHandler. Balance enqueues an OkHttp GET carrying user id, amount and type code.
 * The callback sets message and messageType, then posts a Message whose arg1 MainHandler maps to
 * one listener method. The listener must be set through onSetBalanceListener before the reply
 * arrives, since handleMessage calls lis directly.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.AccountDetail;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceNet extends OkHttpUtil {
    onGetBalanceListener lis;
    /**
     * These codes are carried in Message.arg1: a success reply maps to onDataSuccess, a server or
     * network error to onDataFail, and a parse error to onSystemFail.
     */
    final int onSystemFail = 0;
    final int onDataSuccess = 1;
    final int onDataFail = 2;
    final int onGetAccountListSuccess = 3;
    final int onGetAccountListFail = 4;
    String message = "";
    int messageType = 0;
    public Context context = null;
    ArrayList<AccountDetail> list;

    /**
     *监听网络请求结束并处理结果
     * @param lis
     */
    public void onSetBalanceListener(onGetBalanceListener lis) {
        this.lis = lis;
    }
    /**
     *处理数据
     */
    public void Balance(int user_id,String amount,String code) {
        // amount and code are concatenated into the query without encoding, so they must already
        // be URL-safe text.
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"finance/withdraw?user_id="+user_id+"&amount="+amount+"&type="+code).get().build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //错误
                message = e.getMessage();
                // A transport failure shares onDataFail with a server error, and messageType keeps
                // whatever an earlier reply left in it.
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onDataFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.getInt("err_code") == 0) {
                        // Success reads only err_code; nothing else from the reply body reaches
                        // the listener besides this fixed message.
                        message = "成功申请提现";
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDataSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = obj.getString("err_msg");
                        messageType = obj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDataFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    //异常
                    e.printStackTrace();
                    // A body that is not JSON or lacks err_code lands here and goes out as
                    // onSystemFail with the parser's message.
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }


    public interface onGetBalanceListener {
        void onSystemFail(int messageType, String message);
        void onDataSuccess(String message);
        void onDataFail(int messageType, String message);
        void onGetAccountListSuccess(ArrayList<AccountDetail> list);
        void onGetAccountListFail(int messageType, String message);

    }

    /**
     * 为防止主线程阻塞，将UI控制放入UI线程中
     */
    private final Handler MainHandler = new Handler() {
        // The handler binds to the looper of the thread constructing BalanceNet, so listener calls
        // arrive on that thread, one per posted message.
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
                case onGetAccountListSuccess:
                    lis.onGetAccountListSuccess(list);
                    break;
                case onGetAccountListFail:
                    lis.onGetAccountListFail(messageType, message);
                    break;
                default:
                    break;
            }
        }
    };
}
