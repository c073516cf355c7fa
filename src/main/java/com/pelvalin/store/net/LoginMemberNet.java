/*
 * Sends member login and SMS-captcha requests to the server on OkHttp's background threads and
 * hands each outcome to a registered onGetMemberListener. Each callback stores its result in
 * shared fields (message, messageType, member, require_invite_code) and then posts a Message whose
 * arg1 holds a result code. MainHandler reads that code and those fields on its own thread and
 * calls the matching listener method. The fields hold only the latest result, so a listener call
 * sees whatever the most recent callback stored. Call setonGetMemberListener before starting a
 * request.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.MemberLoginAPI;
import com.pelvalin.store.model.Member;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMemberNet extends OkHttpUtil{
    /**
     * Result codes carried in Message.arg1; MainHandler switches on them to pick the listener
     * method, and they are only compared with each other.
     */
    final int onLoginSuccess = 1;
    final int onLoginFail = 2;
    final int onGetSMScodeSuccess = 3;
    final int onGetSMScodeFail = 4;
    /**
     * Written on the OkHttp callback thread just before a post, then read on the handler thread.
     * messageType is set only in the server-error branches, so network and parse failures report
     * whatever value it last held, 0 at first.
     */
    String message ="";
    int messageType=0;
    Member member;
    /**
     * Set only by a successful captcha response, then passed to onGetSMScodeSuccess.
     */
    int require_invite_code;
    public Context context=null;
    onGetMemberListener memberlis=null;

    public void setonGetMemberListener(onGetMemberListener memlis){
        this.memberlis = memlis;
    }

    /**
     * Posts the phone number and SMS captcha as a form and returns at once. The outcome reaches
     * the listener later as onLoginSuccess or onLoginFail.
     */
    public void onLoginMember(String phone,String code,String push_token,String invite_code){
        RequestBody formBody = new FormBody.Builder()
                .add("mobile", phone)
                .add("captcha", code)
                .add("push_token", push_token)
                .add("platform", "android")
                .add("invite_code",invite_code)
                .build();//创建formBody对象
        Request request = new Request.Builder().url(MemberLoginAPI.getMemberByPhoneURL).post(formBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when no response arrives at all, for example on a connection error or
                // timeout. The exception text becomes the failure message.
                message = e.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onLoginFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Every HTTP status arrives here, so only err_code in the body decides
                    // success. A body that is not JSON, or that lacks err_code, throws
                    // JSONException and goes to the catch below.
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    if (0 == jsonObj.getInt("err_code")) {
                        //成功请求到验证，这时用户登录
                        member = null;
                        member = jsonToPhoneLogin(jsonObj.getString("data"));
                        // When parsing fails, jsonToPhoneLogin has already posted onLoginFail and
                        // returned null. Returning here keeps a success message from following it.
                        if (member == null) return;
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onLoginSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        // A missing err_msg throws here, so the catch replaces the message with
                        // the exception text and leaves messageType unchanged.
                        message = jsonObj.getString("err_msg");
                        messageType = jsonObj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onLoginFail;
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onLoginFail;
                    MainHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Asks the server to send an SMS captcha, passing type through unchanged. On success the
     * listener learns through require_invite_code whether an invite code is needed, which the
     * caller can use when choosing the invite_code for onLoginMember.
     */
    public void onGetCaptcha(String phone,String type){
        RequestBody formBody = new FormBody.Builder()
                .add("mobile", phone)
                .add("type", type)
                .build();//创建formBody对象
        Request request = new Request.Builder().url(MemberLoginAPI.getsmsURL).post(formBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetSMScodeFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    if (0 == jsonObj.getInt("err_code")) {
                        //成功请求到验证码
                        String validationStr = jsonObj.getString("data");
                        JSONObject validationObj=new JSONObject(validationStr);
                        require_invite_code=validationObj.getInt("require_invite_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetSMScodeSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = jsonObj.getString("err_msg");
                        messageType = jsonObj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetSMScodeFail;
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onGetSMScodeFail;
                    MainHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Same request-and-post flow as onLoginMember, but it signs in with a WeChat unionid and a
     * user id instead of a captcha.
     */
    public void loginmemberBysnsURL(String unionid,String userId,String push_token){
        RequestBody formBody = new FormBody.Builder()
                .add("unionid", unionid)
                .add("auth_type", "wechat")
                .add("user_id", userId)
                .add("push_token", push_token)
                .add("platform", "android")
                .build();//创建formBody对象
        Request request = new Request.Builder().url(MemberLoginAPI.getmemberBysnsURL).post(formBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onLoginFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    if (0 == jsonObj.getInt("err_code")) {
                        // optInt yields 0 when data is an object or not a number. For example,
                        // data {"user_id":5,...} gives 0 and is parsed as a member, while data 401
                        // or "401" gives 401 and is reported as onLoginFail with message "401".
                        if (jsonObj.optInt("data") == 401) {
                            message = "401";
                            Message msg = MainHandler.obtainMessage();
                            msg.arg1 = onLoginFail;
                            MainHandler.sendMessage(msg);
                        }else {
                            //成功请求到验证，这时用户登录
                            member = null;
                            member = jsonToPhoneLogin(jsonObj.getString("data"));
                            if (member == null) return;
                            Message msg = MainHandler.obtainMessage();
                            msg.arg1 = onLoginSuccess;
                            MainHandler.sendMessage(msg);
                        }
                    } else {
                        message = jsonObj.getString("err_msg");
                        messageType = jsonObj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onLoginFail;
                        MainHandler.sendMessage(msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onLoginFail;
                    MainHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Builds a Member from the login data and also stores it in member. Every key is required;
     * getString and getInt throw on a missing key, which posts onLoginFail from here and returns
     * null.
     */
    public Member jsonToPhoneLogin(String s){
        // The new Member is assigned to the shared field before parsing, so member holds a partly
        // filled object while the keys are read.
        member=new Member();
        try {
            JSONObject jsonObj=new JSONObject(s);
            member.setGender(jsonObj.getString("gender"));
            member.setPhone(jsonObj.getString("mobile"));
            member.setNickname(jsonObj.getString("nickname"));
            member.setAvatar(jsonObj.getString("avatar"));
            member.setMemberid(jsonObj.getInt("user_id"));
            member.setUser_token(jsonObj.getString("user_token"));
            member.setBalance(jsonObj.getString("balance"));
            member.setCredit(jsonObj.getInt("credit"));
            member.setLevel(jsonObj.getString("level"));
            member.setIm_token(jsonObj.getString("im_token"));
            member.setInvite_code(jsonObj.getInt("invite_code"));
            member.setIsLogin(1);
        } catch (JSONException e){
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onLoginFail;
            MainHandler.sendMessage(msg);
            return null;
        }
        return member;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this object. Instances must therefore be made on a thread with a Looper, usually
     * the main thread, and listener calls run there. memberlis is called without a null check, and
     * an unknown arg1 is ignored.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onLoginSuccess:
                    memberlis.onLoginSuccess(member);
                    break;
                case onLoginFail:
                    memberlis.onLoginFail(messageType, message);
                    break;
                case onGetSMScodeSuccess:
                    memberlis.onGetSMScodeSuccess(require_invite_code);
                    break;
                case onGetSMScodeFail:
                    memberlis.onGetSMScodeFail(messageType, message);
                    break;
            }
        }
    };

    /**
     * All four methods run on MainHandler's thread. The fail methods receive the server's err_code
     * and err_msg, or 0 or the last code together with the exception text.
     */
    public interface onGetMemberListener {
        void onLoginSuccess(Member member);
        void onLoginFail(int messageType, String message);
        void onGetSMScodeSuccess(int require_invite_code);
        void onGetSMScodeFail(int messageType, String message);
    }
}
