/*
 * Fetches goods categories, paged goods lists and an upgrade goods list from the store's HTTP API,
 * and reports each result to one listener. Each request method enqueues an OkHttp call on the
 * client inherited from OkHttpUtil. Its callback runs on OkHttp's worker thread, parses the JSON
 * reply, writes the outcome to shared fields and posts a Message whose arg1 holds a result code.
 * MainHandler then reads those fields and calls the matching listener method, so onSetGoodCategory
 * must be called before any reply is handled.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.GoodsAPI;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodsList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodCategoryNet extends OkHttpUtil{
    /**
     * Result codes carried in Message.arg1 to MainHandler. They must stay distinct, and they must
     * stay final with constant initializers, because the switch in handleMessage uses them as case
     * labels.
     */
    final int onSystemFail = 0;
    final int onGetGoodCategoryListSuccess = 1;
    final int onGetGoodCategoryListFail = 2;
    final int onGetGoodListSuccess = 3;
    final int onGetGoodListFail = 4;
    /**
     * Holds err_msg on rejection, or the exception text on a network or parse failure. It is
     * written on OkHttp's thread and read later by MainHandler, so it holds whatever the most
     * recent writer stored.
     */
    String message = "";
    /**
     * Only the err_code branches set this field. On network or parse failures the listener gets
     * the last value it held, which is 0 before any rejection.
     */
    int messageType = 0;
    public Context context = null;
    boolean hasmoredata = true;
    ArrayList<GoodsList> goodsLists;
    ArrayList<GoodCategory> goodCategorylist;

    /**
     * Every method runs on MainHandler's thread, not OkHttp's. type is the server err_code and
     * message is the matching text.
     */
    public interface onGetGoodCategoryListener {
        void onGetGoodListSuccess(ArrayList<GoodsList> goodsLists,Boolean hasMoreData);
        void onGetGoodListFail(int type, String message);
        void onSystemFail(int type, String message);
        void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> goodCategorylist);
        void onGetGoodCategoryListFail(int type, String message);
    }

    onGetGoodCategoryListener lis;

    public void onSetGoodCategory(onGetGoodCategoryListener lis) {
        this.lis = lis;
    }

    /**
     * err_code 0 parses data recursively and posts onGetGoodCategoryListSuccess. Any other
     * err_code posts onGetGoodCategoryListFail with err_msg. A body that is not JSON of this shape
     * posts onSystemFail.
     */
    public void GetGoodCategoryList(){
        final Request request = new Request.Builder()
                .url(GoodsAPI.goodscategoryURL)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A request with no response is reported as a category failure, not as
                // onSystemFail.
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetGoodCategoryListFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        String data = object.getString("data");
                        // The list is stored before the message is posted, because MainHandler
                        // reads goodCategorylist only when it handles the message.
                        goodCategorylist = jsonToGoodCategoryList(data);
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodCategoryListSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodCategoryListFail;//失败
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
     * Parameters are concatenated directly after GoodsAPI.goodslistURL, with no separator before
     * page= and no URL encoding. For example, page 2, pageSize 10, sort "price", keyword "" and
     * category_id 5 give goodslistURL + "page=2&pageSize=10&sort=price&keyword=&category_id=5".
     */
    public void GetGoodListList(final int page,int pageSize,String sort,String keyword,int category_id){
        final Request request = new Request.Builder()
                .url(GoodsAPI.goodslistURL+"page="+page+"&pageSize="+pageSize+"&sort="+sort+"&keyword="+keyword+"&category_id="+category_id)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetGoodListFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        String data = object.getString("data");
                        goodsLists = jsonToGoodListList(data);
                        // _meta is read as a string and parsed again into its own object. If _meta
                        // or pageCount is missing, JSONException posts onSystemFail after
                        // goodsLists has already been replaced.
                        String meta = object.getString("_meta");
                        JSONObject metaObject = new JSONObject(meta);
                        // Paging ends at the last page. With pageCount 3, pages 1 and 2 give
                        // true and page 3 or above gives false, as does page 1 of pageCount 0.
                        if(metaObject.getInt("pageCount")<=page) {
                            hasmoredata = false;
                        }else{
                            hasmoredata = true;
                        }
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodListSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodListFail;//失败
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
     * Loads the whole upgrade list in one request. It reports through the same goods-list codes as
     * GetGoodListList, so the listener cannot tell the two apart.
     */
    public void GetUpgradeGoodListList(){
        final Request request = new Request.Builder()
                .url(GoodsAPI.upgradeURL)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();//异常的返回信息
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetGoodListFail;//失败
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("err_code") == 0) {
                        String data = object.getString("data");
                        goodsLists = jsonToGoodListList(data);
                        // No _meta is read here, so hasmoredata is fixed at false and the listener
                        // sees no further page.
                        hasmoredata = false;
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodListSuccess;//成功
                        MainHandler.sendMessage(msg);
                    } else {
                        message = object.getString("err_msg");
                        messageType = object.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetGoodListFail;//失败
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
     * null or "" gives an empty list. Every element needs all seven fields read below. Otherwise
     * JSONException ends the loop, posts onSystemFail and returns the items parsed before the bad
     * element.
     */
    public ArrayList<GoodCategory> jsonToGoodCategoryList(String json){
        if(json==null||"".equals(json)){
            return new ArrayList<GoodCategory>();
        }
        ArrayList<GoodCategory> gcllist=new ArrayList<>();
        try {
            JSONArray jarray = new JSONArray(json);
            for(int i=0;i<jarray.length();i++) {
                GoodCategory gc = new GoodCategory();
                org.json.JSONObject jsonObject = jarray.getJSONObject(i);
                gc.setCategory_id(jsonObject.getInt("category_id"));
                gc.setDepth(jsonObject.getInt("depth"));
                gc.setGoods_num(jsonObject.getInt("goods_num"));
                gc.setImage(jsonObject.getString("image"));
                gc.setIntro(jsonObject.getString("intro"));
                gc.setName(jsonObject.getString("name"));
                gc.setParent_id(jsonObject.getInt("parent_id"));
                // Only depth-1 entries get a children list, built by recursion. optString returns
                // "" when children is absent, and the empty-input check turns that into an empty
                // list.
                if(jsonObject.getInt("depth")==1) {
                    String childrenjson = jsonObject.optString("children");
                    gc.setChildrenlist(jsonToGoodCategoryList(childrenjson));
                }
                gcllist.add(gc);
            }
        } catch (JSONException e) {
            // An error inside a nested children list posts onSystemFail from the recursive call.
            // The outer loop then continues with that partial list.
            message = "解析json时发生错误："+e.getMessage();//异常的返回信息
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;//失败
            MainHandler.sendMessage(msg);
        }
        return gcllist;
    }

    /**
     * There is no empty-input check here, so "" throws JSONException. On any failure it posts
     * onSystemFail and returns the goods parsed so far, possibly none.
     */
    public ArrayList<GoodsList> jsonToGoodListList(String json){
        ArrayList<GoodsList> gcllist=new ArrayList<>();
        try {
            JSONArray jarray = new JSONArray(json);
            for(int i=0;i<jarray.length();i++){
                GoodsList gl=new GoodsList();
                org.json.JSONObject jsonObject=jarray.getJSONObject(i);
                gl.setGoods_id(jsonObject.getInt("goods_id"));
                gl.setCategory_id(jsonObject.getInt("category_id"));
                gl.setSubtitle(jsonObject.getString("subtitle"));
                gl.setName(jsonObject.getString("name"));
                gl.setCover_image(jsonObject.getString("cover_image"));
                // Prices and counters stay strings. Only the ids, recommend and free_freight use
                // getInt, which throws when a value cannot be read as a number.
                gl.setMarket_price(jsonObject.getString("market_price"));
                gl.setPrice(jsonObject.getString("price"));
                gl.setView_num(jsonObject.getString("view_num"));
                gl.setSale_num(jsonObject.getString("sale_num"));
                gl.setCollect_num(jsonObject.getString("collect_num"));
                gl.setComment_num(jsonObject.getString("comment_num"));
                gl.setRecommend(jsonObject.getInt("recommend"));
                gl.setFree_freight(jsonObject.getInt("free_freight"));
                gcllist.add(gl);
            }
        } catch (JSONException e) {
            message = "解析json时发生错误："+e.getMessage();//异常的返回信息
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;//失败
            MainHandler.sendMessage(msg);
        }
        return gcllist;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object. Each case reads the shared fields as they stand when the message is handled, not
     * when it was posted.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onGetGoodListSuccess:
                    lis.onGetGoodListSuccess(goodsLists,hasmoredata);
                    break;
                case onGetGoodListFail:
                    lis.onGetGoodListFail(messageType,message);
                    break;
                case onSystemFail:
                    lis.onSystemFail(messageType,message);
                    break;
                case onGetGoodCategoryListSuccess:
                    lis.onGetGoodCategoryListSuccess(goodCategorylist);
                    break;
                case onGetGoodCategoryListFail:
                    lis.onGetGoodCategoryListFail(messageType,message);
                    break;
                default:
                    break;
            }
        }
    };
}
