/*
 * Fetches one page of a user's orders over HTTP with OkHttp, turns the JSON reply into
 * MyOrderListIntem objects and reports the outcome to a registered listener. GetOrderList enqueues
 * the request, and its callback stores what it finds in the shared fields message, messageType,
 * list and hasmoredata. It then posts a Message whose arg1 names the outcome, and MainHandler
 * reads those fields back to call the matching listener method. The listener must be set through
 * onSetOrderListListener before a reply arrives. jsonToOrderList builds the orders, and
 * jsonToOrderItemList builds each order's nested items.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.OrderAPI;
import com.pelvalin.store.model.MyOrderListIntem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListNet extends OkHttpUtil {
    /**
     * These outcome codes travel in Message.arg1 and must stay distinct, since handleMessage
     * switches on them; being final ints with constant values lets them serve as case labels.
     */
    final int onSystemFail = 0;
    final int onGetOrderListSuccess=1;
    final int onGetOrderListFail=2;
    /**
     * message and messageType are written by the network callback and read later by MainHandler,
     * so each post delivers whatever values they hold when handleMessage runs.
     */
    String message="";
    ArrayList<MyOrderListIntem> list;
    /**
     * Only the err_code branch sets this, so onFailure and parse errors report the last stored
     * value, which starts at 0.
     */
    int messageType=0;
    public Context context=null;
    /**
     * Starts true and changes only when a reply with err_code 0 is parsed.
     */
    boolean hasmoredata=true;
    public void onSetOrderListListener(onGetOrderListListener l){
        this.lis=l;
    }
    onGetOrderListListener lis;
    /**
     * page is final because the callback compares it with pageCount: with pageCount 3, page 2
     * leaves hasmoredata true and page 3 sets it false.
     */
    public void GetOrderList(int u_id,String status,final int page,int pageSize){
        Request request = new Request.Builder()
                .url(OrderAPI.orderlistURL+"user_id="+u_id+"&status="+status+"&page="+page+"&pageSize="+pageSize)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure leaves messageType unchanged, so the listener gets the
                // previous code with this exception text.
                message=e.getMessage();
                Message msg=MainHandler.obtainMessage();
                msg.arg1=onGetOrderListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The whole body is read as a string, and a body that is not a JSON object
                    // throws JSONException, which ends in onSystemFail.
                    JSONObject json = new JSONObject(response.body().string());
                    // Zero means success; any other code is passed on with the server's err_msg.
                    int err_code=json.getInt("err_code");
                    if (err_code==0){

                        // data is taken as text and parsed again as an array by jsonToOrderList.
                        String data= json.getString("data");
                        list=jsonToOrderList(data);

                        JSONObject _meta=new JSONObject(json.getString("_meta"));
                        // The last page, or any page past pageCount (page 1 of an empty list
                        // too), ends paging.
                        if (_meta.getInt("pageCount")<=page) {
                            hasmoredata=false;
                        }else{
                            hasmoredata=true;
                        }

                        Message msg=MainHandler.obtainMessage();
                        msg.arg1=onGetOrderListSuccess;
                        MainHandler.sendMessage(msg);
                    }else{
                        // A reply without err_msg or err_code throws here and is reported through
                        // the catch below instead.
                        message=json.getString("err_msg");
                        messageType=json.getInt("err_code");
                        Message msg=MainHandler.obtainMessage();
                        msg.arg1=onGetOrderListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message=e.getMessage();
                    Message msg=MainHandler.obtainMessage();
                    msg.arg1=onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }
    // Delivers the network results to the listener on the handler's thread.
    private final Handler MainHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.arg1){
                case onSystemFail:
                    lis.onSystemFail(messageType,message);
                    break;
                case onGetOrderListSuccess:
                    lis.onGetOrderListSuccess(list,hasmoredata);
                    break;
                case onGetOrderListFail:
                    lis.onGetOrderListFail(messageType,message);
                    break;
                default:
                    break;
            }
        }
    };
    public interface onGetOrderListListener{
        void onSystemFail(int messageType, String message);
        void onGetOrderListSuccess(ArrayList<MyOrderListIntem> list, boolean hasmoredata);
        void onGetOrderListFail(int messageType, String message);
    }
    /**
     * Each array element becomes one order; on a parse error the list keeps the orders read so
     * far, so if the third order lacks amount, two orders are returned.
     */
    public ArrayList<MyOrderListIntem> jsonToOrderList(String s){
        ArrayList<MyOrderListIntem> list=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for(int i=0;i<jsonArray.length();i++){
                MyOrderListIntem intem=new MyOrderListIntem();
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                intem.setOrder_id(jsonObject.getString("order_id"));
                intem.setParent_nick(jsonObject.getString("parent_nick"));
                intem.setQty(jsonObject.getString("qty"));
                intem.setCreated_at(jsonObject.getString("created_at"));
                intem.setAmount(jsonObject.getString("amount"));
                intem.setStatus(jsonObject.getString("status"));
                // Nested items reuse the same class through its Item-prefixed setters.
                intem.setItems(jsonToOrderItemList(jsonObject.getString("items")));
                list.add(intem);
            }
        }catch (JSONException e){
            // This posts onSystemFail, yet GetOrderList still posts success afterwards, so the
            // listener can receive both.
            message="解析json时发生错误："+e.getMessage();
            Message msg=MainHandler.obtainMessage();
            msg.arg1=onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return list;
    }
    /**
     * Same pattern as jsonToOrderList, for the items array of a single order.
     */
    public ArrayList<MyOrderListIntem> jsonToOrderItemList(String s){
        ArrayList<MyOrderListIntem> list=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for(int i=0;i<jsonArray.length();i++){
                MyOrderListIntem intem = new MyOrderListIntem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                intem.setItemorder_id(jsonObject.getString("order_id"));
                // goods_id, sku_id, qty, weight, type, recommend_user_id, shop_id and rank are
                // read as ints, the rest as strings, and a missing key throws.
                intem.setItemgoods_id(jsonObject.getInt("goods_id"));
                intem.setItemsku_id(jsonObject.getInt("sku_id"));
                intem.setItemname(jsonObject.getString("name"));
                intem.setItemtitle(jsonObject.getString("title"));
                intem.setItemimage(jsonObject.getString("image"));
                intem.setItemprice(jsonObject.getString("price"));
                intem.setItemqty(jsonObject.getInt("qty"));
                intem.setItemsubtotal(jsonObject.getString("subtotal"));
                intem.setItemweight(jsonObject.getInt("weight"));
                intem.setItemfreight(jsonObject.getString("freight"));
                intem.setItemsubtract_type(jsonObject.getString("subtract_type"));
                intem.setItemtype(jsonObject.getInt("type"));
                intem.setItemprofit(jsonObject.getString("profit"));
                intem.setItemrecommend_user_id(jsonObject.getInt("recommend_user_id"));
                intem.setItemshop_id(jsonObject.getInt("shop_id"));
                intem.setItemrank(jsonObject.getInt("rank"));
                list.add(intem);
            }
        }catch (JSONException e){
            // The caught error stays inside this method, so the enclosing order is still added
            // with the items read before the failure.
            message="解析json时发生错误："+e.getMessage();
            Message msg=MainHandler.obtainMessage();
            msg.arg1=onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return list;
    }
}
