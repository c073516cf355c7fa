/*
 * Fetches app settings with a GET to BaseURL plus "service/setting?version=1.0" and turns the data
 * object into a SystemSetting. An err_code of 0 means success; otherwise err_msg and err_code
 * become message and messageType. The network callback stores the result or the error in fields
 * and posts a Message with a code in arg1. MainHandler, on the constructing thread's Looper, then
 * passes those fields to the listener.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.SystemSetting;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingNet extends OkHttpUtil
{
	public Context context = null;

	onGetSystemSettingListener lis;

	final int onSystemFail = 0;
	final int onSystemSettingSuccess = 1;
	final int onSystemSettinglFail = 2;
	String message = "";
	int messageType = 0;
	SystemSetting systemSetting;

	public void onSetSystemSettingListener(onGetSystemSettingListener list)
	{
		lis = list;
	}

	public interface onGetSystemSettingListener
	{
		void onSystemFail(int messageType, String message);

		void onSystemSettingSuccess(SystemSetting systemSetting);

		void onSystemSettinglFail(int messageType, String message);
	}

	public void GetSystemSetting()
	{
		Request request = new Request.Builder().url(BaseAPI.BaseURL + "service/setting?version=1.0").get().build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// A transport failure sends the Fail code, not onSystemFail, and messageType keeps
				// its prior value.
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onSystemSettinglFail;
				MainHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				JSONObject jsonobj = null;
				try
				{
					jsonobj = new JSONObject(response.body().string());

					int errCode = jsonobj.getInt("err_code");
					if (errCode == 0)
					{
						// If jsonToSystemSetting hits a parse error, both onSystemFail and
						// onSystemSettingSuccess are posted, in that order, and the success
						// callback gets the partly filled object.
						systemSetting = jsonToSystemSetting(jsonobj.getString("data"));
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onSystemSettingSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						message = jsonobj.getString("err_msg");
						messageType = jsonobj.getInt("err_code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onSystemSettinglFail;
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
	 * Every key except auditing is read with optString, which yields "" when the key is missing.
	 * auditing is read with getInt, so a missing value throws and onSystemFail is posted. For
	 * example, {"vip_url":"a"} sets vip_url to "a" and res_url through about_url to "", then stops
	 * at auditing, leaving free_url and the cancel reasons unset.
	 */
	public SystemSetting jsonToSystemSetting(String jsonobj)
	{
		// This local variable shadows the field of the same name; the caller assigns the returned
		// object to that field.
		SystemSetting systemSetting = new SystemSetting();
		try
		{

			JSONObject jsonObject = new JSONObject(jsonobj);
			systemSetting.setVip_url(jsonObject.optString("vip_url"));
			systemSetting.setRes_url(jsonObject.optString("res_url"));
			systemSetting.setShare_image(jsonObject.optString("share_image"));
			systemSetting.setShare_title(jsonObject.optString("share_title"));
			systemSetting.setShare_url(jsonObject.optString("share_url"));
			systemSetting.setDefault_avatar(jsonObject.optString("default_avatar"));
			systemSetting.setShare_description(jsonObject.optString("share_description"));
			systemSetting.setAbout_url(jsonObject.optString("about_url"));
			systemSetting.setAuditing(jsonObject.getInt("auditing"));
			systemSetting.setFree_url(jsonObject.optString("free_url"));
			systemSetting.setCancel_reasonlist(jsonObject.optString("cancel_reason"));

		}
		catch (JSONException e1)
		{
			message = "解析json时发生错误：" + e1.getMessage();
			Message msg = MainHandler.obtainMessage();
			msg.arg1 = onSystemFail;
			MainHandler.sendMessage(msg);
		}
		return systemSetting;
	}

	/**
	 * Created with Handler(), so it belongs to the Looper of the constructing thread. lis must be
	 * set through onSetSystemSettingListener before any message arrives, because it is called
	 * without a check.
	 */
	private final Handler MainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
				case onSystemFail:// 异常信息

					lis.onSystemFail(messageType, message);

					break;
				case onSystemSettingSuccess:

					lis.onSystemSettingSuccess(systemSetting);
					break;
				case onSystemSettinglFail:

					lis.onSystemSettinglFail(messageType, message);
					break;
			}
		}
	};
}
