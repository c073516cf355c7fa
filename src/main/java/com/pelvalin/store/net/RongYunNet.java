/*
 * Requests a chat token for a member by posting the member's id, nickname and avatar to a token
 * endpoint. The request is signed with a SHA-1 of a secret, a random nonce and the current time.
 * The network callback runs on another thread, so it stores its result in the token, message and
 * messageType fields and posts a Message whose arg1 picks the outcome. MainHandler then reads
 * those fields and calls the listener. Register the listener with onSetListener before any
 * response can arrive, because handleMessage calls it without a check.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.tools.Tools;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RongYunNet extends OkHttpUtil
{
	public Context context = null;

	onGetListener lis;

	/**
	 * Codes carried in Message.arg1 from the network callback to MainHandler; each one maps to
	 * exactly one listener method.
	 */
	final int onSystemFail = 0;
	final int onGetSuccess = 1;
	final int onGetFail = 2;

	String token;
	String message = "";
	int messageType = 0;

	public void onSetListener(onGetListener list)
	{
		lis = list;
	}

	public interface onGetListener
	{
		void onSystemFail(int messageType, String message);

		void onGetSuccess(String token);

		void onGetFail(int messageType, String message);
	}

	public void GetRongYunToken(Member member)
	{
		OkHttpClient mOkHttpClient = new OkHttpClient();
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("userId", member.getMemberid() + "");
		builder.add("name", member.getNickname());
		builder.add("portraitUri", member.getAvatar());
		FormBody form = builder.build();
		// nextInt() can be negative, so the nonce may carry a minus sign; with nonce "-7" and
		// timestamp "1000", the signed string is the secret followed by "-71000".
		String nonce = new Random().nextInt() + "";
		String timestamp = System.currentTimeMillis() + "";

		// The base URL comes from the system property store.rongyun_url, with a fallback;
		// "user/getToken.json" is appended directly, so the property value must end with a slash.
		Request request = new Request.Builder()
				.url(System.getProperty("store.rongyun_url", "https://api.cn.ronghub.com/") + "user/getToken.json")
				.addHeader("App-Key", "YOUR_APP_KEY")
				.addHeader("Nonce", nonce)
				.addHeader("Timestamp", timestamp)
				.addHeader("Signature", Tools.sha1("YOUR_APP_SECRET" + nonce + timestamp))
				.post(form).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onGetFail;
				MainHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				JSONObject jsonobj = null;
				try
				{
					String body = response.body().string();
					jsonobj = new JSONObject(body);

					int Code = jsonobj.getInt("code");

					// Success is decided by the code field in the body being 200, not by the HTTP
					// status. For any other code only messageType is updated, so message keeps
					// whatever text it held before.
					if (Code == 200)
					{
						token = jsonobj.getString("token");
						Log.i("codelalalalal", jsonobj.getInt("code") + "");

						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onGetSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						messageType = jsonobj.getInt("code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onGetFail;
						MainHandler.sendMessage(msg);
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
					message = e1.getMessage();
					Message msg = MainHandler.obtainMessage();
					msg.arg1 = onSystemFail;
					MainHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so the listener
	 * methods run on that thread, and that thread must have a Looper.
	 */
	private final Handler MainHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
				case onSystemFail://异常信息

					lis.onSystemFail(messageType, message);

					break;
				case onGetSuccess:// 获取融云Token成功

					lis.onGetSuccess(token);

					break;
				case onGetFail:// 获取融云Token失败

					lis.onGetFail(messageType, message);

					break;
			}
		}
	};
}
