/*
 * Loads one page of reviews for a goods item and toggles a member's like on a single review,
 * reporting each result to a listener. Each public call queues an OkHttp request whose
 * worker-thread callback parses the JSON reply into instance fields: commandlist, hasmoredata,
 * zannum, zanstatus, message and messageType. The callback then posts an arg1 code, and
 * MainHandler, running on the thread that built this object, turns it into the matching listener
 * call. The parse helpers report their own errors through onSystemFail but still return a value,
 * so a success callback can follow.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.GoodsAPI;
import com.pelvalin.store.model.Command;
import com.pelvalin.store.model.Member;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandNet extends OkHttpUtil{
	final int onSystemFail=0;
	final int onGetCommandListSuccess=1;
	final int onGetCommandListFail=2;
	final int onZanSuccess=3;
	final int onZanFail=4;
	onGetCommandListener lis;
	ArrayList<Command> commandlist;
	Command command;
	String message="";
	int messageType=0;
	public Context context=null;
	/**
	 * Like count and status from the last successful toggle reply, read by MainHandler for
	 * onZanSuccess.
	 */
	int zannum=0;
	int zanstatus=0;
	boolean hasmoredata=true;
	public interface onGetCommandListener
	{
		public abstract void onSystemFail(int messageType, String message);
		public abstract void onGetCommandListSuccess(ArrayList<Command> commandlist,boolean hasmoredata);
		public abstract void onGetCommandListFail(int messageType, String message);
		public abstract void onZanSuccess(int zannum,int zanstatus);
		public abstract void onZanFail(int messageType, String message);
	}
	public void onSetCommandListener(onGetCommandListener l)
	{
		this.lis=l;
	}
	/*
	 * 描述：分页获取某个商品的评价列表
	 * 参数：goodid，想要查看的商品id，page，查看分页的第几页；pagesize,分页的一页有几条评价
	 */
	public void GetCommandList(int goodid,int page,int pagesize)
	{
		// Parameters are appended directly after the URL constant, and no separator is added here.
		Request request=new Request.Builder()
		.url(GoodsAPI.getGoodCommandListURL+"goods_id="+goodid+"&page="+page+"&pageSize="+pagesize)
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
						commandlist=jsonToCommandList(jsobject.getString("data"));
						String tempdata=jsobject.getString("_meta");
						JSONObject tempjs=new JSONObject(tempdata);
						int pagecount=tempjs.getInt("pageCount");
						// Same paging rule as elsewhere: pageCount 4 with page 4 or later gives
						// false, and so does page 1 of pageCount 0; earlier pages give true.
						if(pagecount<=page)
							hasmoredata=false;
						else
							hasmoredata=true;
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetCommandListSuccess;
						MainHandler.sendMessage(m);
					}else{
						//返回失败时的信息
						message=jsobject.getString("err_msg");
						messageType=jsobject.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetCommandListFail;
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
				message=arg1.getMessage();
				Message m=MainHandler.obtainMessage();
				// Transport failures go to onGetCommandListFail rather than onSystemFail.
				m.arg1=onGetCommandListFail;
				MainHandler.sendMessage(m);
			}
		});
	}
	/*
	 * 描述：给某条评价点赞或取消点赞
	 * 参数：user_id，点赞的会员id；comment_id，评价id
	 */
	public void AddOrCancelZan(int user_id,int comment_id)
	{
		Request request=new Request.Builder()
		.url(GoodsAPI.addorcancelzanforcommandURL+"user_id="+user_id+"&comment_id="+comment_id)
		.get()
		.build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				// The branches below only set arg1, and the single send after the try posts
				// whichever outcome was chosen.
				Message m=MainHandler.obtainMessage();
				try {
					JSONObject jsobject=new JSONObject( arg1.body().string());
					if(jsobject.getInt("err_code")==0)
					{
						// getJSONObject requires data to be an object. Anything else ends in
						// onSystemFail.
						JSONObject data=jsobject.getJSONObject("data");
						zannum=data.getInt("zan_num");
						zanstatus=data.getInt("zan_status");
						m.arg1=onZanSuccess;
					}else{
						message=jsobject.getString("err_msg");
						messageType=jsobject.getInt("err_code");
						m.arg1=onZanFail;
					}
				} catch (JSONException e) {
					message=e.getMessage();
					m.arg1=onSystemFail;
				}
				MainHandler.sendMessage(m);
			}
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				message=arg1.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onZanFail;
				MainHandler.sendMessage(m);
			}
		});
	}
	/**
	 * Reviews are read in order. A missing key posts onSystemFail and stops the loop, and the
	 * reviews parsed so far are returned.
	 */
	public ArrayList<Command> jsonToCommandList(String data)
	{
		ArrayList<Command> list=new ArrayList<Command>();
		try {
			JSONArray js=new JSONArray(data);
			for(int i=0;i<js.length();i++)
			{
				Command co=new Command();
				JSONObject tempjs=js.getJSONObject(i);
				co.setComment_id(tempjs.getInt("comment_id"));
				co.setContent(tempjs.getString("content"));
				co.setCreated_at(tempjs.getString("created_at"));
				co.setZan_num(tempjs.getInt("zan_num"));
				co.setUpdated_at(tempjs.getString("updated_at"));
				// A JSON null user reads back as the text "null", so such reviews get no Member. A
				// missing user key throws instead.
				if(tempjs.getString("user")!=null&&!tempjs.getString("user").equals("null"))
					co.setMember(jsonToMember(tempjs.getString("user")));
				// Images reuse Command objects that hold only comment_id and image.
				co.setImages(jsonToImageList(tempjs.getString("images")));
				list.add(co);
			}
			
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
		}
		
		return list;
	}
	/**
	 * On a missing key, onSystemFail is posted and the Member is still returned, holding only the
	 * fields set before that key.
	 */
	public Member jsonToMember(String data)
	{
		Member m=new Member();
		try {
			JSONObject js=new JSONObject(data);
			m.setMemberid(js.getInt("user_id"));
			m.setNickname(js.getString("nickname"));
			m.setAvatar(js.getString("avatar"));
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message mm=MainHandler.obtainMessage();
			mm.arg1=onSystemFail;
			MainHandler.sendMessage(mm);
		}
		
		return m;
	}
	public ArrayList<Command> jsonToImageList(String data)
	{
		ArrayList<Command> list=new ArrayList<Command>();
		try {
			JSONArray js=new JSONArray(data);
			for(int i=0;i<js.length();i++)
			{
				Command co=new Command();
				JSONObject tempjs=js.getJSONObject(i);
				co.setComment_id(tempjs.getInt("comment_id"));
				co.setImage(tempjs.getString("image"));
				list.add(co);
			}
			
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
		}
		
		return list;
	}
	/**
	 * Bound to the Looper of the constructing thread. The last case needs no break because nothing
	 * follows it.
	 */
	private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {			
        	switch(msg.arg1)
        	{
        	case onSystemFail:
        		lis.onSystemFail(messageType, message);
        		break;
        	case onGetCommandListSuccess:
        		lis.onGetCommandListSuccess(commandlist,hasmoredata);
        		break;
        	case onGetCommandListFail:
        		lis.onGetCommandListFail(messageType, message);
        		break;
        	case onZanSuccess:
        		lis.onZanSuccess(zannum, zanstatus);
        		break;
        	case onZanFail:
        		lis.onZanFail(messageType, message);
        	}
		 }
    };
}
