/*
 * Fetches one page of a user's coupons with a given status and parses the data array into Coupon
 * objects. It reports through onGetCouponListener on the thread that created the object, using the
 * arg1 code to pick the callback. GetCouponList stores status in a field before sending, and
 * jsonToCouponList reads that field to label each coupon, so the two must run in that order. The
 * reply's _meta.pageCount sets hasmoredata, which the success callback passes along with the list.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Coupon;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券数据访问类
 */
public class MyCouponNet extends OkHttpUtil {
    /**
     * Set by GetCouponList and read by jsonToCouponList on the worker thread. It must be overdue,
     * valid or invalid, because Status.valueOf throws IllegalArgumentException for any other text.
     */
    String status;
    final int onSystemFail = 0;
    final int onGetCouponListSuccess = 1;
    final int onGetCouponListFail = 2;

    ArrayList<Coupon> couponlist;
    String message = "";
    int messageType = 0;
    onGetCouponListener lis;

    public Context context = null;
    /**
     * Starts true and is recomputed on each successful reply; failures leave it unchanged.
     */
    boolean hasmoredata = true;

    //自定义一个接口，实现该接口的类可以获取错误码和错误信息
    public interface onGetCouponListener {
        void onSystemFail(int code, String msg);

        void onGetCouponListSuccess(ArrayList<Coupon> couponlist, boolean hasmoredata);

        void onGetCouponListFail(int code, String msg);
    }

    public void onSetCouponListener(onGetCouponListener lis) {
        //获取实现该接口的类的实例对象
        this.lis = lis;

    }

    //Handler,用来将次线程里获取的数据传递到主线程
    private final Handler MainHandler = new Handler() {
        // The no-argument Handler posts to the Looper of the constructing thread, and lis has no
        // null check, so a listener must be set before a reply arrives.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                //返回状态码arg1:
                case onSystemFail:
                    //将错误消息传递给实现该接口的类
                    lis.onSystemFail(messageType, message);
                    break;
                case onGetCouponListSuccess:
                    lis.onGetCouponListSuccess(couponlist, hasmoredata);
                    break;
                case onGetCouponListFail:
                    lis.onGetCouponListFail(messageType, message);
                    break;

            }

        }
    };

    /**
     * 获取我的优惠券
     *
     * @param user_id   用户id
     * @param status    优惠券状态：overdue、valid、invalid
     * @param page_no   页码
     * @param page_size 每页最多条数
     */
    public void GetCouponList(int user_id, String status, final int page_no, int page_size) {
        this.status = status;
        // For user 4, status valid, page 2 and size 10, the URL ends in
        // coupon/list?user_id=4&status=valid&page=2&pagesize=10.
        Request request = new Request.Builder().url(BaseAPI.BaseURL + "coupon/list?user_id=" + user_id + "&status=" + status + "&page=" + page_no + "&pagesize=" + page_size).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();


                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetCouponListFail;
                MainHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    if (err_code == 0) {

                        String jsonStr = responseJSONObject.getString("data");
                        //转化为数据集合
                        couponlist = jsonToCouponList(jsonStr);
                        // _meta is read as text and parsed again to get pageCount; a missing _meta
                        // or pageCount throws and reports onSystemFail even though the list was
                        // already parsed.
                        String str = responseJSONObject.getString("_meta");
                        JSONObject meta = new JSONObject(str);
                        int pageCount = meta.getInt("pageCount");
                        // The last page and any page past it end paging. With pageCount 3, page 3
                        // gives false and page 2 gives true; page 1 with pageCount 0 gives false.
                        if (pageCount <= page_no) {
                            hasmoredata = false;
                        } else {
                            hasmoredata = true;
                        }


                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetCouponListSuccess;
                        MainHandler.sendMessage(msg);
                    } else {

                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetCouponListFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();
                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }

            }

        });

    }

    /**
     * Maps each status query value to the label stored on every Coupon; valueOf is case-sensitive,
     * so the constant names must match the request strings exactly.
     */
    enum Status {
        overdue("过期"), valid("有效"), invalid("未生效");

        private final String name;

        private Status(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public ArrayList<Coupon> jsonToCouponList(String jsonStr) {
        // On a JSONException this list holds the coupons parsed so far, and onSystemFail is posted
        // from here.
        ArrayList<Coupon> ar = new ArrayList<Coupon>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                Coupon coupon = new Coupon();
                JSONObject couponObj = jsonArray.getJSONObject(i);

                coupon.setCoupon_id(couponObj.getInt("coupon_id"));
                coupon.setUser_id(couponObj.getInt("user_id"));
                coupon.setName(couponObj.getString("name"));
                coupon.setAmount(couponObj.getString("amount"));
                coupon.setCondition(couponObj.getString("condition"));
                coupon.setStart_time(couponObj.getString("start_time"));
                coupon.setEnd_time(couponObj.getString("end_time"));
                // Every coupon on the page gets the same label, taken from the requested status
                // rather than from the coupon JSON.
                coupon.setStatus(Status.valueOf(status).getName());
                ar.add(coupon);
            }
        } catch (JSONException e) {
            //向其他类返回错误消息
            message = "解析json时发生错误：" + e.getMessage();
            //设置状态码
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return ar;
    }
}
