/*
 * Fetches one page of a member's lower-level members, filtered by type and keyword, and hands the
 * list, a has-more flag and the total count to a listener. GetList queues an OkHttp call whose
 * worker-thread callback parses the reply into the list, hasmoredata, totalcount, message and
 * messageType fields. The callback then posts an arg1 code, and MainHandler turns that code into
 * the matching listener call on its own thread.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Children;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenNet extends OkHttpUtil{
	final int onSystemFail=0;
	final int onGetListSuccess=1;
	final int onGetListFail=2;
	onGetListener lis;
	ArrayList<Children> list;
	String message="";
	int messageType=0;
	/**
	 * Starts true and is recomputed from _meta.pageCount on each successful reply.
	 */
	boolean hasmoredata=true;
	int totalcount=0;
	public Context context=null;
	public interface onGetListener
	{
		public abstract void onSystemFail(int messageType, String message);
		public abstract void onGetListSuccess(ArrayList<Children> list,boolean hasmoredata,int totalcount);
		public abstract void onGetListFail(int messageType, String message);
	}
	public void onSetListener(onGetListener l)
	{
		this.lis=l;
	}
	/*
	 * 描述：获取会员下级成员的数据列表
	 * 参数：userid,查看会员的id；type，查看的类型；keyword 查询的关键字；page 分页，第几页；pagesize 每页的个数
	 */
	public void GetList(int userid,String type,String keyword,int page,int pagesize)
	{
		 // Only keyword is URL-encoded. The other values are numbers, or type, which is passed as
		 // given.
		 Request request=new Request.Builder()
			.url(BaseAPI.BaseURL+"user/children?user_id="+userid+"&type="+type+"&keyword="+Uri.encode(keyword)+"&page="+page+"&pageSize="+pagesize)
			.get()
			.build();
		 mOkHttpClient.newCall(request).enqueue(new Callback() {
				
				@Override
				public void onResponse(Call arg0, Response arg1) throws IOException {
					try {
						JSONObject jsobject=new JSONObject( arg1.body().string());
						if(jsobject.getInt("err_code")==0)
						{
							//返回成功时的数据
							list=jsonToList(jsobject.getString("data"));
							String tempdata=jsobject.getString("_meta");
							JSONObject tempjs=new JSONObject(tempdata);
							int pagecount=tempjs.getInt("pageCount");
							// Paging ends at the last page. With pageCount 5, page 5 or 6 gives
							// false, and so does page 1 when pageCount is 0.
							if(pagecount<=page)
								hasmoredata=false;
							else
								hasmoredata=true;
							totalcount=tempjs.getInt("totalCount");
							Message m=MainHandler.obtainMessage();
							m.arg1=onGetListSuccess;
							MainHandler.sendMessage(m);
						}else{
							//返回失败时的信息
							message=jsobject.getString("err_msg");
							messageType=jsobject.getInt("err_code");
							Message m=MainHandler.obtainMessage();
							m.arg1=onGetListFail;
							MainHandler.sendMessage(m);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						message=e.getMessage();
						Message m=MainHandler.obtainMessage();
						m.arg1=onSystemFail;
						MainHandler.sendMessage(m);
					}
				}
				@Override
				public void onFailure(Call arg0, IOException arg1) {
					// Transport failures go to onGetListFail, and messageType keeps its earlier
					// value.
					message=arg1.getMessage();
					Message m=MainHandler.obtainMessage();
					m.arg1=onGetListFail;
					MainHandler.sendMessage(m);
				}
			});
	}
	/**
	 * A missing user_id, avatar or level_name becomes 0 or an empty string through the opt
	 * getters, while a missing nickname, created_at or mobile throws. After a throw it posts
	 * onSystemFail and returns the entries parsed before the bad one. GetList then still posts
	 * onGetListSuccess with that list.
	 */
	public ArrayList<Children> jsonToList(String data)
	{
		ArrayList<Children> tempactive=new ArrayList<Children>();
		try {
			JSONArray jsonary=new JSONArray(data);
			for(int i=0;i<jsonary.length();i++)
			{
				Children temp=new Children();
				JSONObject js=jsonary.getJSONObject(i);
				temp.setUser_id(js.optInt("user_id"));
				temp.setNickname(js.getString("nickname"));
				temp.setCreated_at(js.getString("created_at"));
				temp.setMobile(js.getString("mobile"));
				temp.setAvatar(js.optString("avatar"));
				temp.setLevel_name(js.optString("level_name"));
				tempactive.add(temp);
			}
			
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
		}
		return tempactive;
	}
	/**
	 * Bound to the Looper of the thread that builds this object. Codes other than the three listed
	 * are ignored.
	 */
	private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {			
        	switch(msg.arg1)
        	{
        	case onSystemFail:
        		lis.onSystemFail(messageType, message);
        		break;
        	case onGetListSuccess:
        		lis.onGetListSuccess(list,hasmoredata,totalcount);
        		break;
        	case onGetListFail:
        		lis.onGetListFail(messageType, message);
        		break;
        	}
		 }
    };
}
