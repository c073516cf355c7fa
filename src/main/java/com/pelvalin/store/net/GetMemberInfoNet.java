/*
 * Fetches a user's profile, including order counters and the frozen balance, and hands it to a
 * registered onGetMemberListener. GetMemberInfo enqueues a GET whose background callback parses
 * the data object through jsonToMember, which uses jsonToOrder for the nested order counts.
 * Results go into the shared fields member, message and messageType, and a Message with an arg1
 * code is then posted to MainHandler, which calls the listener on its own thread. When a helper
 * fails to parse, it posts onSystemFail itself and returns null, and the callback then stops
 * without posting success.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.MemberInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberInfoNet extends OkHttpUtil{
    /**
     * arg1 codes exchanged between the callbacks and MainHandler.
     */
    final int onSystemFail = 0;
    final int onGetMemberInfoSuccess = 1;
    final int onGetMemberInfoFail = 2;

    String message = "";
    MemberInfo member;
    int messageType = 0;
    public Context context = null;

    public interface onGetMemberListener {
        void onGetMemberInfoSuccess(MemberInfo member);
        void onGetMemberInfoFail(int messageType, String message);
        void onSystemFail (int messageType, String message);
    }

    /**
     * Must be set through setonGetMemberListener before a reply is dispatched, because MainHandler
     * calls it directly.
     */
    onGetMemberListener memberlis = null;

    public void setonGetMemberListener(onGetMemberListener lis) {
        this.memberlis = lis;
    }

    //Android主线程
    private final Handler MainHandler = new Handler() {
        // Runs on the Looper of the thread that built this object and reads the fields the
        // callback wrote before posting.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    memberlis.onSystemFail(messageType,message);
                    break;
                case onGetMemberInfoSuccess:
                    memberlis.onGetMemberInfoSuccess(member);
                    break;
                case onGetMemberInfoFail:
                    memberlis.onGetMemberInfoFail(messageType,message);
                    break;
            }
        }
    };

    // 获取用户信息 以get方式传递user_id
    public void GetMemberInfo(int user_id){
        // The id goes into the query, so 15 gives user/get-profile?user_id=15 after BaseURL.
        Request request = new Request.Builder()
                .url(BaseAPI.BaseURL + "user/get-profile?user_id="+user_id)
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Connection errors are reported as onGetMemberInfoFail, with the exception text.
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onGetMemberInfoFail;
                MainHandler.sendMessage(m);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int err_code = json.getInt("err_code");
                    if (err_code == 0) {
                        member = jsonToMember(json.getString("data"));
                        // null means a helper already posted onSystemFail, so returning here
                        // avoids a second callback.
                        if (member == null) return;
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetMemberInfoSuccess;
                        MainHandler.sendMessage(m);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetMemberInfoFail;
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

    public MemberInfo jsonToMember(String json) {   //解析成Member对象
        // The member field is replaced before parsing starts. When parsing fails, null is returned
        // and no success is posted.
        member = new MemberInfo();
        try {
            JSONObject user = new JSONObject(json);
            member.setUser_id(user.getInt("user_id"));
            member.setMobile(user.getString("mobile"));
            member.setGender(user.getString("gender"));
            member.setNickname(user.getString("nickname"));
            member.setAvatar(user.getString("avatar"));
            member.setIm_token(user.getString("im_token"));
            member.setUser_token(user.getString("user_token"));
            member.setBalance(user.getString("balance"));
            member.setCredit(user.getString("credit"));
            // integral is the only optional key here: when it is absent it becomes an empty
            // string, while a missing key read with a get getter throws.
            member.setIntegral(user.optString("integral"));
            member.setLevel(user.getString("level"));
            member.setInvite_code(user.getInt("invite_code"));
            member.setCoupon_num(user.getInt("coupon_num"));
            member.setParent(user.getString("parent"));
            // The nested order object is parsed into a separate MemberInfo that holds only the
            // five counters and is attached with setOrder.
            member.setOrder(jsonToOrder(user.getString("order")));
            // jsonToOrder has already posted onSystemFail, so null is returned without posting
            // again.
            if (member.getOrder() == null) return null;
            String amount = "0";
            try {
                // "freeze":{"0":{"amount":"12.50"}} yields "12.50". If freeze or its "0" entry is
                // missing, the null dereference is caught and amount stays "0". If only amount is
                // missing, optString gives an empty string.
                JSONObject freeze = user.optJSONObject("freeze");
                amount = freeze.optJSONObject("0").optString("amount");
            }catch (Exception e1) {
                // 没有冻结数据时金额保持为"0"
            }
            member.setFreezeAmount(amount);
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return member;
    }

    /**
     * All five counters must be integers. On a parse error, onSystemFail is posted and null is
     * returned.
     */
    public MemberInfo jsonToOrder(String json) {   //解析成order对象
        MemberInfo u = new MemberInfo();
        try {
            JSONObject member = new JSONObject(json);
            u.setWait_pay(member.getInt("wait_pay"));
            u.setWait_send(member.getInt("wait_send"));
            u.setWait_receive(member.getInt("wait_receive"));
            u.setWait_comment(member.getInt("wait_comment"));
            u.setService(member.getInt("service"));
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
            return null;
        }
        return u;
    }
}
