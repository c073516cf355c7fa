/*
 * Fetches the feedback categories and submits feedback posts through the inherited OkHttp client,
 * then reports each outcome to one registered onGetFeedBackListener. Both requests are enqueued,
 * so their callbacks run off the main thread. The callbacks store results in the shared fields
 * message, messageType and feedBack, then post a Message whose arg1 holds one of the five codes.
 * MainHandler reads those fields back on its own thread and calls the matching listener method. A
 * listener must be set with onSetFeedbackListener before any reply arrives, and concurrent
 * requests write to the same fields.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.FeedBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackNet extends OkHttpUtil{
    /**
     * Codes carried in Message.arg1 from the network callbacks to MainHandler; each value selects
     * one listener method.
     */
    final int onSystemFail = 0;
    final int onGetFeedBackTypeSuccess = 1;
    final int onGetFeedBackTypeFail = 2;
    final int onSubmitSuccess = 3;
    final int onSubmitFail = 4;
    /**
     * Text handed to the listener: an exception message, the server's err_msg, or, after a
     * successful submit, the server's data string.
     */
    String message = "";
    FeedBack feedBack;
    /**
     * Server err_code of the latest rejected request; it stays 0 until a non-zero err_code is
     * recorded.
     */
    int messageType = 0;
    public Context context = null;
    /**
     * Receives every outcome on MainHandler's thread; which method fires depends on the request
     * and on whether the transport, the server or JSON parsing failed.
     */
    public interface onGetFeedBackListener {
        void onGetFeedBackTypeSuccess(FeedBack feedBack);
        void onGetFeedBackTypeFail(int messageType, String message);
        void onSubmitSuccess(String message);
        void onSubmitFail(int messageType, String message);
        void onSystemFail (int messageType, String message);
    }

    onGetFeedBackListener lis;

    public void onSetFeedbackListener(onGetFeedBackListener lis) {
        this.lis = lis;
    }

    //Android主线程
    private final Handler MainHandler = new Handler() {
        // Dispatches on arg1 and reads the shared fields only after the callback has written them.
        // The no-argument Handler constructor binds to the Looper of the thread that creates this
        // object, so the object must be created on a thread that has one, normally the main
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    lis.onSystemFail(messageType,message);
                    break;
                case onGetFeedBackTypeSuccess:
                    lis.onGetFeedBackTypeSuccess(feedBack);
                    break;
                case onGetFeedBackTypeFail:
                    lis.onGetFeedBackTypeFail(messageType,message);
                    break;
                case onSubmitSuccess:
                    lis.onSubmitSuccess(message);
                    break;
                case onSubmitFail:
                    lis.onSubmitFail(messageType,message);
                    break;
            }
        }
    };

    // 获取反馈类型 URL：/feedback/type  get方式
    public void GetFeedBackType(){
        // The path is appended to BaseURL with no separator, so BaseURL must end with '/' to form
        // a valid feedback/type address.
        Request request = new Request.Builder()
                .url(BaseAPI.BaseURL + "feedback/type")
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Transport failures such as no connection or a timeout are reported as
            // onGetFeedBackTypeFail with the exception text, not as onSystemFail.
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onGetFeedBackTypeFail;
                MainHandler.sendMessage(m);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as text; a reply like {"err_code":0,"data":{...}}
                    // takes the success branch.
                    JSONObject json = new JSONObject(response.body().string());
                    int err_code = json.getInt("err_code");

                    if (err_code == 0) {
                        // The data object is passed on as text and re-parsed into the four
                        // category strings.
                        feedBack = jsonToFeedBack(json.getString("data"));
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetFeedBackTypeSuccess;
                        MainHandler.sendMessage(m);
                    } else {
                        // A non-zero err_code such as 1001 reaches the listener as messageType
                        // 1001, together with err_msg.
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onGetFeedBackTypeFail;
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
     * Sends a multipart form POST to feedback/create. img must be non-null, and null entries in it
     * are skipped, so [a.jpg, null, b.png] yields two parts, each named img, placed before the
     * user_id, type and content fields.
     */
    public void SubmitFeedback(int user_id, String type, String content, ArrayList<File> img){  //URL:/feedback/create
        String path = BaseAPI.BaseURL + "feedback/create";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i=0;i<img.size();i++) {
            File file = img.get(i);
            if (file != null) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg;image/png"), file);
                builder.addFormDataPart("img", file.getName(),fileBody);
            }
        }
        // Concatenation turns the id into form text, so 42 becomes "42".
        builder.addFormDataPart("user_id", ""+user_id);
        builder.addFormDataPart("type", type);
        builder.addFormDataPart("content", content);
        MultipartBody body = builder.build();
        final Request request = new Request.Builder()
                .url(path)
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // As with the type request, transport errors become onSubmitFail rather than
            // onSystemFail.
            @Override
            public void onFailure(Call call, IOException e) {
                message = e.getMessage();
                Message m = MainHandler.obtainMessage();
                m.arg1 = onSubmitFail;
                MainHandler.sendMessage(m);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int err_code = json.getInt("err_code");

                    if (err_code == 0) {
                        // On success the server's data value becomes the message passed to
                        // onSubmitSuccess.
                        message = json.getString("data");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onSubmitSuccess;
                        MainHandler.sendMessage(m);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message m = MainHandler.obtainMessage();
                        m.arg1 = onSubmitFail;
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
     * Reads four required string keys: advice, exception, goods and other. A missing key throws,
     * onSystemFail is posted, and the FeedBack is returned holding whatever setters ran before the
     * failure.
     */
    public FeedBack jsonToFeedBack(String json) {   //解析成feedback对象
        FeedBack f = new FeedBack();
        try {
            JSONObject o = new JSONObject(json);
            f.setAdvice(o.getString("advice"));
            f.setException(o.getString("exception"));
            f.setGoods(o.getString("goods"));
            f.setOther(o.getString("other"));

        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message m = MainHandler.obtainMessage();
            m.arg1 = onSystemFail;
            MainHandler.sendMessage(m);
        }
        return f;
    }

}
