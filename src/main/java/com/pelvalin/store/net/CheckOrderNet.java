/*
 * Requests a checkout preview from the server, either for one goods item bought at once or for
 * chosen cart entries, and turns the JSON reply into a CheckOutOrder. Both request methods queue
 * an OkHttp call whose callback runs off the main thread. The callback parses the body, stores the
 * result or error text in instance fields, and posts a Message whose arg1 picks the outcome.
 * MainHandler reads those shared fields back and calls the listener, so onSetCheckOutListener must
 * be called before a reply arrives. The parse helpers post onSystemFail themselves and return
 * null, which tells the caller to stop without posting again.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Address;
import com.pelvalin.store.model.CheckOutOrder;
import com.pelvalin.store.model.Coupon;
import com.pelvalin.store.model.OrderItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderNet extends OkHttpUtil{
	/**
	 * These values travel in Message.arg1 and are used as case labels in MainHandler's switch, so
	 * each must stay a distinct compile-time constant.
	 */
	final int onSystemFail=0;
	final int onSuccess=1;
	final int onFail=2;
	final int onGetAddressSuccess=3;
	final int onGetAddressFail=4;
	final int onGetcouponListSuccess=5;
	final int onGetcouponListFail=6;
	final int onGetItemListSuccess=7;
	final int onGetItemListFail=8;
	onGetCheckOutListener lis;
	CheckOutOrder checkOutOrder;
	Address address;
	ArrayList<Coupon> couponlist;
	ArrayList<OrderItem> itemlist;
	/**
	 * message and messageType are written on the network thread and read by MainHandler when the
	 * message is handled, so they hold whatever the latest reply set. messageType is set only on a
	 * server error; transport and parse failures leave its earlier value, which starts at 0.
	 */
	String message="";
	int messageType=0;
	public Context context=null;
	public interface onGetCheckOutListener
	{
		public abstract void onSystemFail(int messageType, String message);
		public abstract void onSuccess(CheckOutOrder checkOutOrder);
		public abstract void onFail(int messageType, String message);
	}
	public void onSetCheckOutListener(onGetCheckOutListener l)
	{
		this.lis=l;
	}
	/*
	 * 描述：会员结算，商品立即购买
	 * 参数：goodid，购买的商品id，userid,购买的用户id,goodnum购买商品的数量,sku_id商品的规格id
	 * 结果：成功时通过监听器的onSuccess返回CheckOutOrder
	 */
	public void CheckOutGood(int goodid,int userid,int goodnum,String sku_id)
	{
		 Request request=new Request.Builder()
			.url(BaseAPI.BaseURL+"checkout/goods?user_id="+userid+"&goods_id="+goodid+"&qty="+goodnum+"&sku_id="+sku_id)
			.get()
			.build();
		 // enqueue returns at once and the reply is handled on an OkHttp worker thread, which is
		 // why results reach the listener through MainHandler.
		 mOkHttpClient.newCall(request).enqueue(new Callback() {
				
				@Override
				public void onResponse(Call arg0, Response arg1) throws IOException {
					try {
						// An err_code of 0 marks success. Any other value is treated as a server
						// error, and its err_msg and code go to onFail.
						JSONObject jsobject=new JSONObject( arg1.body().string());
						if(jsobject.getInt("err_code")==0)
						{
							//返回成功时的数据
							checkOutOrder=jsonToCheckOutOrder(jsobject.getString("data"));
							// A null result means a parse helper has already posted onSystemFail,
							// so returning here avoids a second callback for the same reply.
							if(checkOutOrder==null) return;
							Message m=MainHandler.obtainMessage();
							m.arg1=onSuccess;
							MainHandler.sendMessage(m);
						}else{
							//返回失败时的信息
							message=jsobject.getString("err_msg");
							messageType=jsobject.getInt("err_code");
							Message m=MainHandler.obtainMessage();
							m.arg1=onFail;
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
					// A transport failure is reported through onFail, not onSystemFail, and
					// messageType keeps its earlier value.
					message=arg1.getMessage();
					Message m=MainHandler.obtainMessage();
					m.arg1=onFail;
					MainHandler.sendMessage(m);
				}
			});
	}
	/*
	 * 描述：会员购物车中结算
	 * 参数：cartid,购物车中的id；userid,用户id;
	 * 结果：成功时通过监听器的onSuccess返回CheckOutOrder
	 */
	public void CheckOutCart(int userid,String cartid)
	{
		// Uses the same reply handling as CheckOutGood. Only the endpoint differs, along with the
		// ids parameter, which carries cartid as given.
		Request request=new Request.Builder()
		.url(BaseAPI.BaseURL+"checkout/cart?user_id="+userid+"&ids="+cartid)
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
						checkOutOrder=jsonToCheckOutOrder(jsobject.getString("data"));
						if(checkOutOrder==null) return;
						Message m=MainHandler.obtainMessage();
						m.arg1=onSuccess;
						MainHandler.sendMessage(m);
					}else{
						//返回失败时的信息
						message=jsobject.getString("err_msg");
						messageType=jsobject.getInt("err_code");
						Message m=MainHandler.obtainMessage();
						m.arg1=onFail;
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
				m.arg1=onFail;
				MainHandler.sendMessage(m);
			}
		});
	}
	/**
	 * Fills the fields in order. When a key is absent or mistyped, here or in a nested part,
	 * onSystemFail is posted and null is returned.
	 */
	public CheckOutOrder jsonToCheckOutOrder(String data)
	{
		CheckOutOrder co=new CheckOutOrder();
		try {
			JSONObject js=new JSONObject(data);
			// The server sends "[]" when there is no address, and that becomes a null address. Any
			// other value must parse as an address object.
			if(!js.getString("address").equals("[]"))
				co.setAddress(jsonToAddress(js.getString("address")));
			else
				co.setAddress(null);
			// A null address with a non-"[]" string means jsonToAddress failed and has already
			// posted onSystemFail.
			if(co.getAddress()==null&&!js.getString("address").equals("[]")) return null;
			// Unlike the other amounts, this one is optional: optDouble yields NaN when the key is
			// missing or not numeric.
			co.setIntegral_deduction_amount(js.optDouble("integral_deduction_amount"));
			co.setAddress_id(js.getInt("address_id"));
			co.setAmount(js.getDouble("amount"));
			co.setTotal(js.getInt("total"));
			co.setGoods_amount(js.getDouble("goods_amount"));
			co.setReward(js.getDouble("reward"));
			co.setFreight(js.getDouble("freight"));
			co.setPromotion_discount(js.getDouble("promotion_discount"));
			co.setCoupon_discount(js.getDouble("coupon_discount"));
			co.setBalance(js.getDouble("balance"));
			co.setCoupon_list(jsonTocouponList(js.getString("coupon_list")));
			co.setItems(jsonToOrderItemList(js.getString("items")));
			// Either list being null means its parser has already posted onSystemFail. Empty lists
			// pass.
			if(co.getCoupon_list()==null||co.getItems()==null) return null;
			// current_coupon must be a JSON object. Anything else throws here.
			String tempcoupon=js.getString("current_coupon");
			JSONObject tempjs=new JSONObject(tempcoupon);
			// Only the amount of the current coupon is kept, and it is read as an int.
			co.setAmountcoupon(tempjs.getInt("amount"));
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
			return null;
		}
		
		return co;
	}
	/**
	 * Every key is required. At the first missing one, onSystemFail is posted and null is
	 * returned.
	 */
	public Address jsonToAddress(String data)
	{
		Address ad=new Address();
		try {
			JSONObject js=new JSONObject(data);
			ad.setAddress_id(js.getInt("address_id"));
			ad.setUser_id(js.getInt("user_id"));
			ad.setAddress(js.getString("address"));
			ad.setName(js.getString("name"));
			ad.setPhone(js.getString("phone"));
			ad.setDefaultflag(js.getInt("default"));
			ad.setStreet(js.getString("street"));
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
			return null;
		}
		
		return ad;
	}
	/**
	 * An empty array gives an empty list. A bad entry posts onSystemFail and gives null.
	 */
	public ArrayList<Coupon> jsonTocouponList(String data)
	{
		ArrayList<Coupon> clist=new ArrayList<Coupon>();
		try {
			JSONArray js=new JSONArray(data);
			for(int i=0;i<js.length();i++)
			{
				Coupon couponitem=new Coupon();
				JSONObject tempjs=js.getJSONObject(i);
				couponitem.setCoupon_id(tempjs.getInt("coupon_id"));
				couponitem.setUser_id(tempjs.getInt("user_id"));
				couponitem.setName(tempjs.getString("name"));
				// amount, condition and the times are stored as strings, while the ids and used
				// are ints. org.json's getString also accepts a number and returns it as text.
				couponitem.setAmount(tempjs.getString("amount"));
				couponitem.setCondition(tempjs.getString("condition"));
				couponitem.setStart_time(tempjs.getString("start_time"));
				couponitem.setEnd_time(tempjs.getString("end_time"));
				couponitem.setUsed(tempjs.getInt("used"));
				couponitem.setUse_time(tempjs.getString("use_time"));
				clist.add(couponitem);
			}
			
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
			return null;
		}
		return clist;
	}
	/**
	 * Same rule as the coupon list: a bad entry gives null. id, prices and profit stay strings.
	 */
	public ArrayList<OrderItem> jsonToOrderItemList(String data)
	{
		ArrayList<OrderItem> clist=new ArrayList<OrderItem>();
		try {
			JSONArray js=new JSONArray(data);
			for(int i=0;i<js.length();i++)
			{
				OrderItem orderitem=new OrderItem();
				JSONObject tempjs=js.getJSONObject(i);
				orderitem.setId(tempjs.getString("id"));
				orderitem.setGoods_id(tempjs.getInt("goods_id"));
				orderitem.setSku_id(tempjs.getInt("sku_id"));
				orderitem.setName(tempjs.getString("name"));
				orderitem.setTitle(tempjs.getString("title"));
				orderitem.setImage(tempjs.getString("image"));
				orderitem.setMarket_price(tempjs.getString("market_price"));
				orderitem.setPrice(tempjs.getString("price"));
				orderitem.setQty(tempjs.getInt("qty"));
				orderitem.setStock(tempjs.getInt("stock"));
				orderitem.setLimit_num(tempjs.getInt("limit_num"));
				orderitem.setType(tempjs.getInt("type"));
				orderitem.setRecommend_user_id(tempjs.getInt("recommend_user_id"));
				orderitem.setProfit(tempjs.getString("profit"));
				clist.add(orderitem);
			}
			
		} catch (JSONException e) {
			message="解析json时发生错误："+e.getMessage();
			Message m=MainHandler.obtainMessage();
			m.arg1=onSystemFail;
			MainHandler.sendMessage(m);
			return null;
		}
		return clist;
	}
	/**
	 * The Handler is created with no Looper argument, so it binds to the Looper of the thread that
	 * constructs this object. Building the object on the UI thread makes the listener calls run
	 * there. Any other arg1 value matches no case and is dropped.
	 */
	private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {			
        	switch(msg.arg1)
        	{
        	case onSystemFail:
        		lis.onSystemFail(messageType, message);
        		break;
        	case onSuccess:
        		lis.onSuccess(checkOutOrder);
        		break;
        	case onFail:
        		lis.onFail(messageType, message);
        		break;
        	}
		 }
    };
}
