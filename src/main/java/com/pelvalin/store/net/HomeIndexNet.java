/*
 * Fetches the store's home page sections over HTTP and hands each parsed list to one listener on
 * the handler's thread. Each Get method queues an OkHttp request, and its callback parses the JSON
 * reply into HomeIndex lists, stores the result in a field and posts a Message whose arg1 picks
 * the listener method that MainHandler calls. The banner, category, grid, recommend and hot lists
 * all come from the same home index URL, each read from a different key of its data object. The
 * guess-you-like list is paged through its own URL. Results and error text travel in shared fields
 * rather than in the Message, so the listener must be set before any reply arrives.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.GoodsAPI;
import com.pelvalin.store.model.HomeIndex;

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
 * Builds its requests with mOkHttpClient, which it takes from OkHttpUtil.
 */
public class HomeIndexNet extends OkHttpUtil{
	/**
	 * These codes go into Message.arg1 and are matched by the switch in MainHandler. They must
	 * stay final compile-time constants with distinct values, or the case labels stop compiling or
	 * collide.
	 */
	final int onSystemFail=0;//系统异常或网络异常
	final int onGetBannerListSuccess=1;//获取轮播列表成功
	final int onGetBannerListFail=2;//获取轮播列表失败
	final int onGetGridListSuccess=3;//获取宫格列表成功
	final int onGetGridListFail=4;//获取宫格列表失败
	final int onGetRecommendListSuccess=5;//获取编辑推荐列表成功
	final int onGetRecommendListFail=6;//获取编辑推荐列表失败
	final int onGetHotListSuccess=7;//获取热门推荐列表成功
	final int onGetHotListFail=8;//获取热门推荐列表失败
	final int onGetCategoriesListSuccess=9;//获取分类列表成功
	final int onGetCategoriesListFail=10;//获取分类列表失败
	final int onGetGuessYouLikeListSuccess=11;//猜你喜欢
	final int onGetGuessYouLikeListFail=12;//猜你喜欢
	/**
	 * Called directly from handleMessage with no null check, so a reply that arrives before
	 * onSetHomeIndexListener has run reaches a null field.
	 */
	onGetHomeIndexListener lis;
	/**
	 * Each section has a success and a fail method, and onSystemFail receives JSON parse errors
	 * from every section.
	 */
	public interface onGetHomeIndexListener {
		public void onSystemFail(int code, String msg);
		public void onGetBannerListSuccess(ArrayList<HomeIndex> banner);
		public void onGetBannerListFail(int code, String msg);
		public void onGetGridListSuccess(ArrayList<HomeIndex> grid);
		public void onGetGridListFail(int code,  String msg);
		public void onGetRecommendListSuccess(ArrayList<HomeIndex> grid);
		public void onGetRecommendListFail(int code,  String msg);
		public void onGetHotListSuccess(ArrayList<HomeIndex> grid);
		public void onGetHotListFail(int code,  String msg);
		public void onGetCategoriesListSuccess(ArrayList<HomeIndex> grid);
		public void onGetCategoriesListFail(int code,  String msg);
		/**
		 * hasmorelist is false once the requested page reaches the server's pageCount, or when the
		 * reply carries no paging data.
		 */
		public void onGetGuessYouLikeListSuccess(ArrayList<HomeIndex> grid,boolean hasmorelist);
		public void onGetGuessYouLikeListFail(int code,  String msg);
	};
	
	/**
	 * Replaces any earlier listener, so all later messages go to the new one, including messages
	 * for requests already in flight.
	 */
	public void onSetHomeIndexListener(onGetHomeIndexListener lis) {
	   this.lis=lis;
	}
	/**
	 * Each list field is replaced by a network callback just before its success message is posted,
	 * and the handler reads it when that message is handled. The listener receives the field's
	 * object itself.
	 */
	ArrayList<HomeIndex> bannerlist;//轮播
	ArrayList<HomeIndex> gridlist;//宫格
	ArrayList<HomeIndex> hotlist;//热推
	ArrayList<HomeIndex> recommendlist;//产品
	ArrayList<HomeIndex> categorieslist;//分类
	ArrayList<HomeIndex> guessyoulikelist;//猜你喜欢
	/**
	 * Filled in before a fail or system-fail message is posted and read back in handleMessage.
	 * messageType is set only from a server err_code, and message is also set from IOException and
	 * JSONException text.
	 */
	String message="";
	int messageType=0;
    public Context context = null;
    /**
     * Recomputed for each guess-you-like reply before its success message is posted.
     */
    boolean hasmoredata=true;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * object, so listener calls run on that thread rather than on OkHttp's callback threads.
	 */
	private final Handler MainHandler = new Handler() {
		
	    @Override
	    public void handleMessage(Message m) {
	    	
	        // The callbacks set only arg1. The data is read from the fields when the message is
	        // handled, not when it was sent.
	        switch (m.arg1) {
	        case onSystemFail:
	        	lis.onSystemFail(messageType,message);
	        	break;
	        case onGetBannerListSuccess:
	        	lis.onGetBannerListSuccess(bannerlist);
	        	break;
	        case onGetBannerListFail:
	        	lis.onGetBannerListFail(messageType,message);
	        	break;
	        case onGetGridListSuccess:
	        	lis.onGetGridListSuccess(gridlist);
	        	break;
	        case onGetGridListFail:
	        	lis.onGetGridListFail(messageType,message);
	        	break;
	        case onGetRecommendListSuccess:
	        	lis.onGetRecommendListSuccess(recommendlist);
	        	break;
	        case onGetRecommendListFail:
	        	lis.onGetRecommendListFail(messageType,message);
	        	break;
	        case onGetHotListSuccess:
	        	lis.onGetHotListSuccess(hotlist);
	        	break;
	        case onGetHotListFail:
	        	lis.onGetHotListFail(messageType,message);
	        	break;
	        case onGetCategoriesListSuccess:
	        	lis.onGetCategoriesListSuccess(categorieslist);
	        	break;
	        case onGetCategoriesListFail:
	        	lis.onGetCategoriesListFail(messageType,message);
	        	break;
	        case onGetGuessYouLikeListSuccess:
	        	lis.onGetGuessYouLikeListSuccess(guessyoulikelist,hasmoredata);
	        	break;
	        case onGetGuessYouLikeListFail:
	        	lis.onGetGuessYouLikeListFail(messageType,message);
	        	break;
	        }
	    }
	};
	//获取轮播数据
	public void GetBannerList(int userid){
		// The user id is appended directly after the base URL, so homeindexURL is expected to end
		// ready for a query parameter, as in "...?".
		Request request=new Request.Builder()
				.url(GoodsAPI.homeindexURL+"userid="+userid).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		// enqueue returns at once, and both callbacks run later on an OkHttp worker thread. That
		// is why results go back through MainHandler.
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				// A network or connection failure is reported through the banner fail method, not
				// through onSystemFail.
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetBannerListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Reads the whole body into one string. An IOException from reading it escapes
					// onResponse because only JSONException is caught.
					JSONObject jsonallData=new JSONObject(response.body().string());
					// An err_code of 0 means success. Any other value is passed to the listener as
					// the code, along with err_msg.
					if(jsonallData.getInt("err_code")==0){
						String jsonData=jsonallData.getString("data");
						// The data value is fetched as a string and parsed again as an object, so
						// this step needs data to hold a JSON object.
						JSONObject obj=new JSONObject(jsonData);
						bannerlist=jsonToBannerList(obj.getString("banner"));
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetBannerListSuccess;
						MainHandler.sendMessage(m);
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetBannerListFail;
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
	//获取分类数据
	public void GetCategryList(int userid){
		// Requests the same home index URL as GetBannerList and keeps only the categories array
		// from the reply.
		Request request=new Request.Builder()
				.url(GoodsAPI.homeindexURL+"userid="+userid).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetCategoriesListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonallData=new JSONObject(response.body().string());
					if(jsonallData.getInt("err_code")==0){
						String jsonData=jsonallData.getString("data");
						JSONObject obj=new JSONObject(jsonData);
						// Category entries carry data_type, name, icon and an optional
						// category_id, so they need their own parser.
						categorieslist=jsonToCategoriesList(obj.getString("categories"));
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetCategoriesListSuccess;
						MainHandler.sendMessage(m);
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetCategoriesListFail;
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
	//获取宫格数据
	public void GetGridList(int userid){
		// Requests the same home index URL and keeps only the grid array.
		Request request=new Request.Builder()
				.url(GoodsAPI.homeindexURL+"userid="+userid).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetGridListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonallData=new JSONObject(response.body().string());
					if(jsonallData.getInt("err_code")==0){
						String jsonData=jsonallData.getString("data");
						JSONObject obj=new JSONObject(jsonData);
						// Grid entries have the same image and link fields as banners, so the
						// banner parser is reused.
						gridlist=jsonToBannerList(obj.getString("grid"));
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetGridListSuccess;
						MainHandler.sendMessage(m);
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetGridListFail;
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
	//获取编辑推荐数据
	public void GetRecommendList(int userid){
		// Requests the same home index URL and keeps only the recommend array.
		Request request=new Request.Builder()
				.url(GoodsAPI.homeindexURL+"userid="+userid).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetRecommendListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonallData=new JSONObject(response.body().string());
					if(jsonallData.getInt("err_code")==0){
						String jsonData=jsonallData.getString("data");
						JSONObject obj=new JSONObject(jsonData);
						// Recommend entries are full goods records and use the same parser as the
						// guess-you-like list.
						recommendlist=jsonToRecommandList(obj.getString("recommend"));
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetRecommendListSuccess;
						MainHandler.sendMessage(m);
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetRecommendListFail;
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
	//获取热门主题推荐数据
	public void GetHotList(int userid){
		// Requests the same home index URL and keeps only the hot array, whose entries each
		// contain a nested goods list.
		Request request=new Request.Builder()
				.url(GoodsAPI.homeindexURL+"userid="+userid).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetHotListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonallData=new JSONObject(response.body().string());
					if(jsonallData.getInt("err_code")==0){
						String jsonData=jsonallData.getString("data");
						JSONObject obj=new JSONObject(jsonData);
						hotlist=jsonToHotList(obj.getString("hot"));
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetHotListSuccess;
						MainHandler.sendMessage(m);
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetHotListFail;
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
	//分页加载猜你喜欢数据
	public void GetGuessYouLikeList(int userid,final int page,int pagesize){
		// Sends page and pagesize unchanged, so whatever numbering the server expects is up to the
		// caller.
		Request request=new Request.Builder()
				.url(GoodsAPI.guessyoulikeindexURL+"userid="+userid+"&page="+page+"&pagesize="+pagesize).get().build();
		Call call;
		call=mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {	
			@Override
			public void onFailure(Call call, IOException e) {
				message=e.getMessage();
				Message m=MainHandler.obtainMessage();
				m.arg1=onGetGuessYouLikeListFail;
				MainHandler.sendMessage(m);				
			}  
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonallData=new JSONObject(response.body().string());
					if(jsonallData.getInt("err_code")==0){
						// Unlike the home index reply, data here is the goods array itself rather
						// than an object holding named arrays.
						guessyoulikelist=jsonToRecommandList(jsonallData.getString("data"));
						// If _meta is absent, the page is delivered as the last one.
						String metajsonData=jsonallData.optString("_meta",null);
						// A present _meta that lacks pageCount throws, so the reply is reported
						// through onSystemFail with no success message.
						if(metajsonData!=null){
							JSONObject metaobj=new JSONObject(metajsonData);
							int totalpage=metaobj.getInt("pageCount");
							// Paging ends at the last page. With pageCount 3, page 3 or 4 gives
							// false, and so does page 1 of pageCount 0.
							if(totalpage<=page){//当前请求页数已经为最后一页了
								hasmoredata=false;
							}else{
								hasmoredata=true;								
							}
							Message m=MainHandler.obtainMessage();
							m.arg1=onGetGuessYouLikeListSuccess;
							MainHandler.sendMessage(m);
						}else{
							// Without paging data the list is still delivered, but the caller is
							// told to stop asking for more.
							hasmoredata=false;
							Message m=MainHandler.obtainMessage();
							m.arg1=onGetGuessYouLikeListSuccess;
							MainHandler.sendMessage(m);
						}
					}else{
						message=jsonallData.getString("err_msg");
						messageType=jsonallData.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onGetGuessYouLikeListFail;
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
	 * Parses a JSON array of image, link_data and link_type entries and is used for both banners
	 * and grid cells. Any missing key throws for the whole array.
	 */
	public ArrayList<HomeIndex> jsonToBannerList(String jsonData){
		ArrayList<HomeIndex> m_list = new ArrayList<HomeIndex>();
		try {
			JSONArray jsonarray=new JSONArray(jsonData);
			for (int i = 0; i < jsonarray.length(); i++) {
				HomeIndex item=new HomeIndex();	
				JSONObject jsonobj=jsonarray.getJSONObject(i);
			    item.setImage(jsonobj.getString("image"));
			    item.setLink_data(jsonobj.getString("link_data"));
			    item.setLink_type(jsonobj.getString("link_type"));
			    m_list.add(item);
			}
		} catch (JSONException e) {
			// On a parse error this posts onSystemFail itself and still returns the items parsed
			// up to that point. Its caller then also posts its own success message, so the
			// listener can receive both.
			message = "解析json时发生错误：" + e.getMessage();
			Message m = MainHandler.obtainMessage();
			m.arg1 = onSystemFail;
			MainHandler.sendMessage(m);
		}
		// Never null. It is empty when the array is empty or its first entry fails to parse.
		return m_list;
	}
	/**
	 * data_type, name and icon are required, and any of them missing ends the parse.
	 */
	public ArrayList<HomeIndex> jsonToCategoriesList(String jsonData){
		ArrayList<HomeIndex> m_list = new ArrayList<HomeIndex>();
		try {
			JSONArray jsonarray=new JSONArray(jsonData);
			for (int i = 0; i < jsonarray.length(); i++) {
				HomeIndex item=new HomeIndex();	
				JSONObject jsonobj=jsonarray.getJSONObject(i);
			    item.setData_type(jsonobj.getInt("data_type"));
			    item.setName(jsonobj.getString("name"));
			    item.setIcon(jsonobj.getString("icon"));
			    // optInt gives 0 when category_id is absent or not numeric, so category entries
			    // without an id still parse.
			    item.setCategory_id(jsonobj.optInt("category_id"));
			    m_list.add(item);
			}
		} catch (JSONException e) {
			message = "解析json时发生错误：" + e.getMessage();
			Message m = MainHandler.obtainMessage();
			m.arg1 = onSystemFail;
			MainHandler.sendMessage(m);
		}
		return m_list;
	}
	/**
	 * Every listed key is required. Numeric-looking fields such as price and view_num are read as
	 * strings, and getString also converts a JSON number to its text.
	 */
	public ArrayList<HomeIndex> jsonToRecommandList(String jsonData){
		ArrayList<HomeIndex> m_list = new ArrayList<HomeIndex>();
		try {
			JSONArray jsonarray=new JSONArray(jsonData);
			for (int i = 0; i < jsonarray.length(); i++) {
				HomeIndex item = new HomeIndex();
				JSONObject jsonobj = jsonarray.getJSONObject(i);
				item.setGoods_id(jsonobj.getInt("goods_id"));
				item.setName(jsonobj.getString("name"));
				item.setSubtitle(jsonobj.getString("subtitle"));
				item.setCover_image(jsonobj.getString("cover_image"));
				// Here category_id is required, unlike in the category parser, and an entry
				// without it ends the parse.
				item.setCategory_id(jsonobj.getInt("category_id"));
				item.setMarket_price(jsonobj.getString("market_price"));
				item.setPrice(jsonobj.getString("price"));
				item.setView_num(jsonobj.getString("view_num"));
				item.setSale_num(jsonobj.getString("sale_num"));
				item.setCollect_num(jsonobj.getString("collect_num"));
				item.setComment_num(jsonobj.getString("comment_num"));
				 item.setRecommend(jsonobj.getInt("recommend"));
				item.setFree_freight(jsonobj.getInt("free_freight"));
			     m_list.add(item);
			}
		} catch (JSONException e) {
			message = "解析json时发生错误：" + e.getMessage();
			Message m = MainHandler.obtainMessage();
			m.arg1 = onSystemFail;
			MainHandler.sendMessage(m);
		}
		return m_list;
	}
	/**
	 * Each hot entry pairs a header image with a nested goods list.
	 */
	public ArrayList<HomeIndex> jsonToHotList(String jsonData){
		ArrayList<HomeIndex> m_list = new ArrayList<HomeIndex>();
		try {
			JSONArray jsonarray=new JSONArray(jsonData);
			for (int i = 0; i < jsonarray.length(); i++) {
				HomeIndex item = new HomeIndex();
				JSONObject jsonobj = jsonarray.getJSONObject(i);
				item.setImage(jsonobj.getString("image"));
				// The nested parse catches its own errors. A bad inner item posts onSystemFail and
				// shortens that inner list, but the outer loop continues to the next hot entry.
				item.setHomeIndexArrayList(jsonToRecommandList(jsonobj.getString("items")));
			     m_list.add(item);
			}
		} catch (JSONException e) {
			message = "解析json时发生错误：" + e.getMessage();
			Message m = MainHandler.obtainMessage();
			m.arg1 = onSystemFail;
			MainHandler.sendMessage(m);
		}
		return m_list;
	}
}
