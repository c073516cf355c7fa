/*
 * Fetches a user's message categories and three paged message lists (express, rebate, upgrade)
 * from the server with OkHttp, and reports each outcome to one registered onMessageListener. Each
 * request method enqueues an asynchronous GET and parses the JSON reply on OkHttp's callback
 * thread. It stores the result in shared fields (a list, hasmoredata, message, messageType) and
 * posts an android.os.Message whose arg1 holds one of the integer codes. MainHandler then reads
 * those fields and calls the matching listener method. Replies carry err_code and err_msg or data,
 * plus _meta.pageCount for the paged lists. MainHandler calls lis directly, so
 * onSetMessageListener must run before the first reply is delivered.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Message;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNet extends OkHttpUtil{
    public Context context = null;

    /**
     * Callbacks that MainHandler invokes. Each Fail method and onSystemFail gets a numeric code
     * and a text message. Each list Success method gets the parsed page plus whether a later page
     * exists.
     */
    public static interface onMessageListener {
        void onSystemFail(int code, String msg);

        void onGetMessageTypeSuccess(ArrayList<Message> messagetypelist);
        void onGetMessageTypeFail(int code, String msg);
        void onGetUpgradeListSuccess(ArrayList<Message> upgradelist, boolean hasmore);
        void onGetUpgradeListFail(int code, String msg);
        void onGetRebateListSuccess(ArrayList<Message> rebatelist, boolean hasmore);
        void onGetRebateListFail(int code, String msg);
        void onGetExpressListSuccess(ArrayList<Message> expresslist, boolean hasmore);
        void onGetExpressListFail(int code, String msg);
    }

    /**
     * Codes put into android.os.Message.arg1 to tell MainHandler which listener method to call.
     * They must stay distinct and match the case labels in its switch.
     */
    final int onSystemFail = 0;
    final int onGetMessageTypeSuccess = 1;
    final int onGetMessageTypeFail = 2;
    final int onGetUpgradeListSuccess = 3;
    final int onGetUpgradeListFail = 4;
    final int onGetRebateListSuccess = 5;
    final int onGetRebateListFail = 6;
    final int onGetExpressListSuccess = 7;
    final int onGetExpressListFail = 8;

    /**
     * Written by the network callbacks and read by MainHandler only when the posted message is
     * handled. One set of fields serves every request, so a callback reports whatever values the
     * fields hold at that moment.
     */
    String message = "";
    /**
     * Set only from err_code in a failing server reply. Transport and parse failures leave it at
     * its previous value, or 0 if no such reply has come yet.
     */
    int messageType = 0;
    /**
     * One flag shared by the express, rebate and upgrade lists, so each list success passes
     * whichever list request last set it.
     */
    boolean hasmoredata;
    ArrayList<Message> expresslist;
    ArrayList<Message> rebatelist;
    ArrayList<Message> upgradelist;
    ArrayList<Message> messagetypelist;

    onMessageListener lis;

    public void onSetMessageListener(onMessageListener lis) {
        this.lis = lis;
    }

    /**
     * Requests the message categories for user_id, which is appended to the query string as is.
     * The reply's data array becomes messagetypelist.
     */
    public void MessageType(int user_id) {
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"message/index?user_id="+user_id).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as no connection or a timeout reports the exception
                // text through onGetMessageTypeFail, with messageType left unchanged.
                message = e.getMessage();
                android.os.Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetMessageTypeFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // This reads the whole body as a string. A body that is not JSON, or one
                    // missing err_code, throws JSONException and is reported as onSystemFail
                    // rather than as a type failure.
                    JSONObject jsonobj = new JSONObject(response.body().string());

                    if(jsonobj.getInt("err_code") == 0){
                        // data is passed on as JSON text and parsed again by jsonToMessageType. If
                        // an element there is malformed, that method posts onSystemFail itself,
                        // and this branch still posts success with the items parsed before it.
                        messagetypelist = jsonToMessageType(jsonobj.getString("data"));
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetMessageTypeSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        // For a server-side error, err_msg and err_code must both be present. If
                        // either is missing, the JSONException path reports onSystemFail instead.
                        message = jsonobj.getString("err_msg");
                        messageType = jsonobj.getInt("err_code");
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetMessageTypeFail;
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
     * Requests one page of express messages. page and pageSize go into the query, and page is also
     * compared with _meta.pageCount to set hasmoredata.
     */
    public void  GetExpressMessageList(int user_id,int page,int pageSize){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"message/express?user_id="+user_id+"&page="+page+"&pageSize="+pageSize).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                android.os.Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetExpressListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonobj = new JSONObject(response.body().string());
                    if(jsonobj.getInt("err_code") == 0) {
                        expresslist = jsonToExpressList(jsonobj.getString("data"));
                        // _meta is a nested object. getString returns its JSON text, which the
                        // next line parses again so pageCount can be read.
                        String meta = jsonobj.getString("_meta");
                        JSONObject jsonMeta = new JSONObject(meta);
                        // hasmoredata is false from the last page on. With pageCount 3, page 2
                        // gives true while pages 3 and 4 give false, and so does an empty result
                        // with pageCount 0 and page 1.
                        if (jsonMeta.getInt("pageCount") <= page) {
                            hasmoredata = false;
                        } else {
                            hasmoredata = true;
                        }
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetExpressListSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        message = jsonobj.getString("err_msg");
                        messageType = jsonobj.getInt("err_code");
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetExpressListFail;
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
     * Follows the same path as GetExpressMessageList, but against message/rebate, filling
     * rebatelist and applying the same pageCount rule to hasmoredata.
     */
    public void  GetRebateMessageList( int user_id,int page,int pageSize){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"message/rebate?user_id="+user_id+"&page="+page+"&pageSize="+pageSize).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                android.os.Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetRebateListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonobj = new JSONObject(response.body().string());
                    if(jsonobj.getInt("err_code") == 0){
                        // jsonToRebateList posts its own onSystemFail on a bad element and returns
                        // the partial list, which this branch still reports as success.
                        rebatelist = jsonToRebateList(jsonobj.getString("data"));
                        String meta = jsonobj.getString("_meta");
                        JSONObject jsonMeta = new JSONObject(meta);
                        // For example, pageCount 5 with page 4 gives true, and page 5 gives false.
                        if(jsonMeta.getInt("pageCount") <= page){
                            hasmoredata = false;
                        }else{
                            hasmoredata = true;
                        }
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetRebateListSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        message = jsonobj.getString("err_msg");
                        messageType = jsonobj.getInt("err_code");
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetRebateListFail;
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
     * Follows the same path as GetExpressMessageList, but against message/upgrade, filling
     * upgradelist.
     */
    public void  GetUpgradeMessageList(int user_id,int page,int pageSize){
        Request request = new Request.Builder().url(BaseAPI.BaseURL+"message/upgrade?user_id="+user_id+"&page="+page+"&pageSize="+pageSize).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                android.os.Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetUpgradeListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonobj = new JSONObject(response.body().string());

                    if(jsonobj.getInt("err_code") == 0){
                        upgradelist = jsonToUpgradeList(jsonobj.getString("data"));
                        String meta = jsonobj.getString("_meta");
                        JSONObject jsonMeta = new JSONObject(meta);
                        // This uses the same last-page rule as the express list. With pageCount 1,
                        // page 1 already gives false.
                        if(jsonMeta.getInt("pageCount") <= page){
                            hasmoredata = false;
                        }else{
                            hasmoredata = true;
                        }
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetUpgradeListSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        message = jsonobj.getString("err_msg");
                        messageType = jsonobj.getInt("err_code");
                        android.os.Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetUpgradeListFail;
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
     * Builds one Message per element of the data array. title, icon, time and type are read as
     * strings, and num as an int. Any missing key throws and ends the loop at that element.
     */
    public ArrayList<Message> jsonToMessageType(String jsondata) {
        ArrayList<Message> messageList = new ArrayList<Message>();
        Message message;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                message = new Message();
                JSONObject jsonobj = jsonarry.getJSONObject(i);
                message.setTitle(jsonobj.getString("title"));
                message.setIcon(jsonobj.getString("icon"));
                message.setNum(jsonobj.getInt("num"));
                message.setTime(jsonobj.getString("time"));
                message.setType(jsonobj.getString("type"));
                messageList.add(message);
            }

        } catch (JSONException e) {
            // this. is needed because the local Message variable shadows the field. The method
            // returns the elements added before the error, or an empty list when the text is not
            // an array.
            this.message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return messageList;
    }
    /**
     * Reads title, avatar, content and created_at for each element, all required. The first
     * element missing one of them stops parsing and posts onSystemFail.
     */
    public ArrayList<Message> jsonToUpgradeList(String jsondata) {
        ArrayList<Message> messageList = new ArrayList<Message>();
        Message message;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                message = new Message();
                JSONObject jsonobj = jsonarry.getJSONObject(i);
                message.setTitle(jsonobj.getString("title"));

                message.setAvatar(jsonobj.getString("avatar"));
                message.setContent(jsonobj.getString("content"));
                message.setCreated_at(jsonobj.getString("created_at"));
                messageList.add(message);
            }

        } catch (JSONException e) {
            this.message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return messageList;
    }
    /**
     * content is read with optString, so a missing content becomes an empty string. title, avatar,
     * order_id, order_amount, rebate_amount and status are required, and a missing one ends
     * parsing with onSystemFail.
     */
    public ArrayList<Message> jsonToRebateList(String jsondata) {
        ArrayList<Message> messageList = new ArrayList<Message>();
        Message message;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                message = new Message();
                JSONObject jsonobj = jsonarry.getJSONObject(i);
                message.setTitle(jsonobj.getString("title"));
                message.setContent(jsonobj.optString("content"));
                message.setAvatar(jsonobj.getString("avatar"));
                message.setOrder_id(jsonobj.getString("order_id"));
                message.setOrder_amount(jsonobj.getString("order_amount"));
                message.setRebate_amount(jsonobj.getString("rebate_amount"));
                message.setStatus(jsonobj.getString("status"));

                messageList.add(message);
            }

        } catch (JSONException e) {
            this.message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return messageList;
    }
    /**
     * Every field is required here, with express_id read as an int. An element lacking any of them
     * stops the loop, posts onSystemFail and leaves the earlier elements in the returned list.
     */
    public ArrayList<Message> jsonToExpressList(String jsondata) {
        ArrayList<Message> messageList = new ArrayList<Message>();
        Message message;
        JSONArray jsonarry;
        try {
            jsonarry = new JSONArray(jsondata);
            for(int i=0;i<jsonarry.length();i++){
                message = new Message();
                JSONObject jsonobj = jsonarry.getJSONObject(i);
                message.setTitle(jsonobj.getString("title"));
                message.setImage(jsonobj.getString("image"));
                message.setOrder_id(jsonobj.getString("order_id"));
                message.setContent(jsonobj.getString("content"));
                message.setExpress_id(jsonobj.getInt("express_id"));
                message.setExpress_number(jsonobj.getString("express_number"));
                message.setCreated_at(jsonobj.getString("created_at"));
                messageList.add(message);
            }

        } catch (JSONException e) {
            this.message = "解析json时发生错误："+e.getMessage();
            android.os.Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return messageList;
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread constructing this
     * object. So this class must be created on a thread with a looper, and the listener methods
     * run on that thread.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Dispatch uses arg1 alone. A code outside the nine constants is ignored.
            switch (msg.arg1) {
                case onSystemFail:
                    // For JSON and transport failures messageType was not updated, so this passes
                    // whatever code an earlier server error left, or 0.
                    lis.onSystemFail(messageType, message);
                    break;
                case onGetMessageTypeSuccess:
                    lis.onGetMessageTypeSuccess(messagetypelist);
                    break;
                case onGetMessageTypeFail:
                    lis.onGetMessageTypeFail(messageType, message);
                    break;
                case onGetUpgradeListSuccess:
                    lis.onGetUpgradeListSuccess(upgradelist,hasmoredata);
                    break;
                case onGetUpgradeListFail:
                    lis.onGetUpgradeListFail(messageType, message);
                    break;
                case onGetRebateListSuccess:
                    lis.onGetRebateListSuccess(rebatelist,hasmoredata);
                    break;
                case onGetRebateListFail:
                    lis.onGetRebateListFail(messageType, message);
                    break;
                case onGetExpressListSuccess:
                    lis.onGetExpressListSuccess(expresslist,hasmoredata);
                    break;
                case onGetExpressListFail:
                    lis.onGetExpressListFail(messageType, message);
                    break;
            }
        }
    };
}
