/*
 * Wraps four shopping-cart requests (add, list, edit quantity and delete), each sent
 * asynchronously through the inherited mOkHttpClient. Every response is a JSON object in which
 * err_code 0 means success. On success the data payload is parsed into a field: shopCartslist,
 * shopcarttotal, editshopcart with goodsid, or message. On failure, err_msg and err_code go into
 * message and messageType. The callback then posts a Message whose arg1 is one of the nine codes,
 * and MainHandler passes the stored field to the matching listener method. All four requests share
 * these fields, and the handler reads whatever they hold when it processes its message.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvalin.store.api.ShopCartAPI;
import com.pelvalin.store.model.ShopCart;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartNet extends OkHttpUtil
{
	public Context context = null;

	onGetShopCartListener lis;

	/**
	 * arg1 codes. Transport failures use each request's own Fail code, while JSON parse errors use
	 * onSystemFail.
	 */
	final int onSystemFail = 0;
	final int onGetShopCartListSuccess = 1;
	final int onGetShopCartListFail = 2;
	final int onAddToShopCartSuccess = 3;
	final int onAddToShopCartFail = 4;
	final int onEditShopCartSuccess = 5;
	final int onEditShopCartFail = 6;
	final int onDeleteShopCartSuccess = 7;
	final int onDeleteShopCartFail = 8;
	String message = "";
	int messageType = 0;
	ArrayList<ShopCart> shopCartslist;
	ArrayList<ShopCart> addshopCartslist;
	ArrayList<ShopCart> editshopCartslist;
	ShopCart editshopcart;
	int shopcarttotal = 0;
	Long goodsid;

	/**
	 * handleMessage calls lis directly, so this must be called before any response is handled.
	 */
	public void onSetShopCart(onGetShopCartListener list)
	{
		lis = list;
	}

	public interface onGetShopCartListener
	{
		void onSystemFail(int messageType, String message);

		void onGetShopCartListSuccess(ArrayList<ShopCart> shopcarts);

		void onGetShopCartListFail(int messageType, String message);

		void onAddToShopCartSuccess(int shopcarttotal);

		void onAddToShopCartFail(int messageType, String message);

		void onEditShopCartSuccess(ShopCart editshopcart, Long GoodsId);

		void onEditShopCartFail(int messageType, String message);

		void onDeleteShopCartSuccess(String message);

		void onDeleteShopCartFail(int messageType, String message);
	}

	/**
	 * Posts user_id, sku_id, qty and goods_id as a form. On success only cart_total from the data
	 * object is kept; for example, data {"cart_total":3} leads to onAddToShopCartSuccess(3).
	 */
	public void AddShopCart(int user_id, String skuid, int qty, int goods_id)
	{
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("user_id", user_id + "");
		builder.add("sku_id", skuid);
		builder.add("qty", qty + "");
		builder.add("goods_id", goods_id + "");
		FormBody form = builder.build();
		Request request = new Request.Builder().url(ShopCartAPI.addtoshopcartURL).post(form).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// Transport failure: message gets the exception text, and messageType keeps the
				// value an earlier call left.
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onAddToShopCartFail;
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
						// data is read as a string and parsed a second time, so it must hold JSON
						// object text or a nested object.
						String data = jsonobj.getString("data");
						jsonobj = new JSONObject(data);
						shopcarttotal = jsonobj.getInt("cart_total");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onAddToShopCartSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						message = jsonobj.getString("err_msg");
						messageType = jsonobj.getInt("err_code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onAddToShopCartFail;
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

	public void GetShopCartList(int user_id)
	{
		// user_id is appended right after getshopcartURL with no separator; user_id 5 gives
		// getshopcartURL followed by "user_id=5".
		Request request = new Request.Builder().url(ShopCartAPI.getshopcartURL + "user_id=" + user_id).get().build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onGetShopCartListFail;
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
						Log.i("/////////////", jsonobj.getString("data") + "");
						// If an element fails to parse, jsonToShopCartList posts onSystemFail
						// itself and returns the items parsed before it. This path then still
						// posts the success message, so the listener can receive both.
						shopCartslist = jsonToShopCartList(jsonobj.getString("data"));
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onGetShopCartListSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						message = jsonobj.getString("err_msg");
						messageType = jsonobj.getInt("err_code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onGetShopCartListFail;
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
	 * id is final because the callback copies it into goodsid. It is handed back with the parsed
	 * result so the listener can tell which row the edit applied to.
	 */
	public void EditShopCart(int user_id, final Long id, int qty)
	{
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("user_id", user_id + "");
		builder.add("id", id + "");
		builder.add("qty", qty + "");
		FormBody form = builder.build();
		Request request = new Request.Builder().url(ShopCartAPI.editshopcartURL).post(form).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onEditShopCartFail;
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
						// jsonToEdit already assigns editshopcart; this assignment stores the same
						// object again.
						editshopcart = jsonToEdit(jsonobj.getString("data"));
						goodsid = id;
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onEditShopCartSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						message = jsonobj.getString("err_msg");
						messageType = jsonobj.getInt("err_code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onEditShopCartFail;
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

	public void DeleteShopCart(int user_id, String ids)
	{
		// ids is concatenated as given, without URL encoding; user_id 5 and ids "3" give
		// deleteshopcartURL followed by "user_id=5&ids=3".
		Request request = new Request.Builder().url(ShopCartAPI.deleteshopcartURL + "user_id=" + user_id + "&ids=" + ids).get().build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				message = e.getMessage();
				Message msg = MainHandler.obtainMessage();
				msg.arg1 = onDeleteShopCartFail;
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
						// On success the data value, read as a string, is passed to the listener
						// as the message text.
						message = jsonobj.getString("data");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onDeleteShopCartSuccess;
						MainHandler.sendMessage(msg);
					}
					else
					{
						message = jsonobj.getString("err_msg");
						messageType = jsonobj.getInt("err_code");
						Message msg = MainHandler.obtainMessage();
						msg.arg1 = onDeleteShopCartFail;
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
	 * Builds one ShopCart per array element using get* accessors, so a missing or mistyped key
	 * throws. For example, with three elements where the second lacks "profit", only the first
	 * item is returned and onSystemFail is posted.
	 */
	public ArrayList<ShopCart> jsonToShopCartList(String jsonobj)
	{
		ArrayList<ShopCart> shopCartsslist = new ArrayList<ShopCart>();
		try
		{
			JSONArray jsonarray = new JSONArray(jsonobj);
			for (int i = 0; i < jsonarray.length(); i++)
			{
				ShopCart shopCarts = new ShopCart();
				JSONObject data = jsonarray.getJSONObject(i);
				shopCarts.setId(data.getLong("id"));
				shopCarts.setGoods_id(data.getInt("goods_id"));
				shopCarts.setSku_id(data.getInt("sku_id"));
				shopCarts.setTitle(data.getString("title"));
				shopCarts.setName(data.getString("name"));
				shopCarts.setImage(data.getString("image"));
				shopCarts.setMarket_price(data.getString("market_price"));
				shopCarts.setPrice(data.getString("price"));
				shopCarts.setQty(data.getInt("qty"));
				shopCarts.setStock(data.getInt("stock"));
				shopCarts.setLimit_num(data.getInt("limit_num"));
				shopCarts.setType(data.getInt("type"));
				shopCarts.setRecommend_user_id(data.getInt("recommend_user_id"));
				shopCarts.setProfit(data.getInt("profit"));
				shopCartsslist.add(shopCarts);
			}
		}
		catch (JSONException e1)
		{
			message = "解析json时发生错误：" + e1.getMessage();
			Message msg = MainHandler.obtainMessage();
			msg.arg1 = onSystemFail;
			MainHandler.sendMessage(msg);
		}
		return shopCartsslist;
	}

	/**
	 * optInt returns 0 for a missing or non-numeric key, so only an unparsable string reaches the
	 * catch. For example, {"qty":2} gives qty 2 and reward, limit_num and stock 0. The new object
	 * is also stored in the editshopcart field.
	 */
	public ShopCart jsonToEdit(String jsonobj)
	{
		editshopcart = new ShopCart();
		try
		{
			JSONObject data = new JSONObject(jsonobj);
			editshopcart.setReward(data.optInt("reward"));
			editshopcart.setLimit_num(data.optInt("limit_num"));
			editshopcart.setStock(data.optInt("stock"));
			editshopcart.setQty(data.optInt("qty"));
		}
		catch (JSONException e1)
		{
			message = "解析json时发生错误：" + e1.getMessage();
			Message msg = MainHandler.obtainMessage();
			msg.arg1 = onSystemFail;
			MainHandler.sendMessage(msg);
		}
		return editshopcart;
	}

	/**
	 * Runs on the Looper of the thread that built this object. Each case reads the fields that
	 * were set just before its message was sent.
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
				case onGetShopCartListSuccess:

					lis.onGetShopCartListSuccess(shopCartslist);
					break;
				case onGetShopCartListFail:

					lis.onGetShopCartListFail(messageType, message);
					break;
				case onAddToShopCartSuccess:

					lis.onAddToShopCartSuccess(shopcarttotal);
					break;
				case onAddToShopCartFail:
					lis.onAddToShopCartFail(messageType, message);
					break;
				case onEditShopCartSuccess:

					lis.onEditShopCartSuccess(editshopcart, goodsid);
					break;
				case onEditShopCartFail:

					lis.onEditShopCartFail(messageType, message);
					break;
				case onDeleteShopCartSuccess:

					lis.onDeleteShopCartSuccess(message);
					break;
				case onDeleteShopCartFail:

					lis.onDeleteShopCartFail(messageType, message);
					break;
			}
		}
	};
}
