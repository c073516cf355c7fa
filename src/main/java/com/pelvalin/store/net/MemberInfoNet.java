/*
 * Sends member-profile edits and avatar uploads to the server through OkHttp and reports each
 * result to a registered onGetMemberListener. The callbacks run on OkHttp threads, store their
 * results in the shared fields message, messageType and member, and post a result code in
 * Message.arg1. MainHandler then calls the listener method for that code on its own thread. Any
 * JSON error is reported as onSystemFail rather than as the request's own failure code, so
 * listeners must handle both.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.MemberInfoAPI;
import com.pelvalin.store.model.Member;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoNet extends OkHttpUtil {
    /**
     * Code 0 is posted for JSON errors from any request here. The other codes name a request and
     * whether it succeeded.
     */
    final int onSystemFail = 0;
    final int onEditMemberInfoSuccess = 1;
    final int onEditMemberInfoFail = 2;
    final int onEditMemberAvatarSuccess = 3;
    final int onEditMemberAvatarFail = 4;
    final int onGetMemberSuccess = 5;
    final int onGetMemberFail = 6;
    /**
     * Written on the OkHttp thread before each post and read later on the handler thread, so they
     * hold only the most recent result. messageType changes only in the server-error branches.
     */
    String message ="";
    int messageType=0;
    Member member;
    public Context context = null;

    onGetMemberListener memberlis = null;

    public void setonGetMemberListener(onGetMemberListener memlis) {
        this.memberlis = memlis;
    }

    /**
     * The id is sent as its decimal text, so 42 becomes "42". The response data is parsed into the
     * member that onEditMemberInfoSuccess receives.
     */
    public void EditMemberInfo(int id,String nickname, String gender, String province, String city) {
        RequestBody formBody = new FormBody.Builder()
                .add("user_id", id + "")
                .add("nickname", nickname)
                .add("gender", gender)
                .add("province", province)
                .add("city", city)
                .build();
        Request request = new Request.Builder().url(MemberInfoAPI.editMemberInfoURL).post(formBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onEditMemberInfoFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    if (0 == jsonObj.getInt("err_code")) {
                        member = null;
                        // On a parse error, jsonToMember posts onSystemFail and still returns the
                        // partly filled Member. This branch then goes on to post
                        // onEditMemberInfoSuccess, so the listener receives both calls, in that
                        // order.
                        member = jsonToMember(jsonObj.getString("data"));
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onEditMemberInfoSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = jsonObj.getString("err_msg");
                        messageType = jsonObj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onEditMemberInfoFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Uploads imageFile as a multipart form, with the file in the part named "data" and the id in
     * "user_id". The request body reads the file when OkHttp writes the request on its own thread.
     */
    public void EditMemberAvatar(int id, String nickname, File imageFile) {
        String url = MemberInfoAPI.editMemberAvatarURL;
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg;image/png");
        RequestBody avatar = RequestBody.create(MEDIA_TYPE_JPG, imageFile);
        MultipartBody mBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", imageFile.getName(), avatar)
                .addFormDataPart("user_id", id + "")
                .build();
        Request request = new Request.Builder().url(url).post(mBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onEditMemberAvatarFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    if (0 == jsonObj.getInt("err_code")) {
                        member = null;
                        // On success, the server's data string is sent through the message field
                        // to onEditMemberAvatarSuccess. The member field is cleared here.
                        message = jsonObj.getString("data");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onEditMemberAvatarSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = jsonObj.getString("err_msg");
                        messageType = jsonObj.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onEditMemberAvatarFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Reads the same profile keys as the login parser except im_token and invite_code, and marks
     * the member as logged in. Every key is required, because getString and getInt throw on a
     * missing key.
     */
    public Member jsonToMember(String s){
        member=new Member();
        try {
            JSONObject jsonObj = new JSONObject(s);
            member.setGender(jsonObj.getString("gender"));
            member.setPhone(jsonObj.getString("mobile"));
            member.setNickname(jsonObj.getString("nickname"));
            member.setAvatar(jsonObj.getString("avatar"));
            member.setMemberid(jsonObj.getInt("user_id"));
            member.setUser_token(jsonObj.getString("user_token"));
            member.setBalance(jsonObj.getString("balance"));
            member.setCredit(jsonObj.getInt("credit"));
            member.setLevel(jsonObj.getString("level"));
            member.setIsLogin(1);
        }catch (JSONException e){
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return member;
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that built
     * this object. memberlis must be set before any result arrives, because it is called without a
     * null check.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    memberlis.onSystemFail(messageType, message);
                    break;
                case onEditMemberInfoSuccess:
                    memberlis.onEditMemberInfoSuccess(member);
                    break;
                case onEditMemberInfoFail:
                    memberlis.onEditMemberInfoFail(messageType, message);
                    break;
                case onEditMemberAvatarSuccess:
                    memberlis.onEditMemberAvatarSuccess(message);
                    break;
                case onEditMemberAvatarFail:
                    memberlis.onEditMemberAvatarFail(messageType, message);
                    break;
                case onGetMemberSuccess:
                    memberlis.onGetMemberSuccess(member);
                    break;
                case onGetMemberFail:
                    memberlis.onGetMemberFail(messageType, message);
                    break;
            }
        }
    };

    /**
     * Every method runs on MainHandler's thread. onSystemFail receives the JSON error text along
     * with the last stored messageType.
     */
    public interface onGetMemberListener {
        void onEditMemberInfoSuccess(Member member);

        void onEditMemberInfoFail(int messageType, String message);

        void onEditMemberAvatarSuccess(String message);

        void onEditMemberAvatarFail(int messageType, String message);

        void onGetMemberSuccess(Member member);

        void onGetMemberFail(int messageType, String message);

        void onSystemFail(int messageType, String message);
    }
}
