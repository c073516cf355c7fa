/*
 * Reads and writes the MEMBER table that DBOpenHelper creates, which holds locally stored user
 * records. getLoginMember returns the first row whose isLogin is 1, or null when there is none;
 * WebViewActivity.buyGoods uses it to decide whether to open sign-in. setMember inserts a new row,
 * and UpdateMember and delete change rows through a where clause the caller supplies. Each method
 * gets a database from the helper on every call.
 */
package com.pelvalin.store.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalin.store.model.Member;

public class MemberDAO {
	private DBOpenHelper dbHelper;

	Context context;

	public MemberDAO(Context context) {
		this.context = context;
		dbHelper = new DBOpenHelper(context);
	}

	/**
	 * 根据userid判断该用户是否存在
	 */
	public boolean isLogin(int userid){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor = db.query("MEMBER",
				null,
				"userid=?",
				new String[]{String.valueOf(userid)}, null, null, null);
		if(cursor.moveToFirst()){
			cursor.close();
			return  true ;
		}
		dbHelper.close();
		return false;
	}

	/**
	 * 获取登录该用户所有信息
     */
	public Member getLoginMember(){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor = db.query("MEMBER",
				null,
				"isLogin=?",
				new String[]{String.valueOf(1)}, null, null, null);
		// Only the first matching row is read; if several rows have isLogin 1, the rest are
		// ignored.
		Member member=null;
		if(cursor!=null&&cursor.moveToFirst()){
			member = new Member();
			member.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			member.setMemberid(cursor.getInt(cursor.getColumnIndex("userid")));
			member.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			member.setPhone(cursor.getString(cursor.getColumnIndex("mobile")));
			member.setGender(cursor.getString(cursor.getColumnIndex("gender")));
			member.setUser_token(cursor.getString(cursor.getColumnIndex("user_token")));
			member.setWechatid(cursor.getString(cursor.getColumnIndex("wechatid")));
			member.setQqid(cursor.getString(cursor.getColumnIndex("qqid")));
			member.setProvince(cursor.getString(cursor.getColumnIndex("province")));
			member.setCity(cursor.getString(cursor.getColumnIndex("city")));
			member.setIsLogin(cursor.getInt(cursor.getColumnIndex("isLogin")));
			member.setState(cursor.getInt(cursor.getColumnIndex("state")));
			member.setLevel(cursor.getString(cursor.getColumnIndex("level")));
			member.setIm_token(cursor.getString(cursor.getColumnIndex("im_token")));
			member.setInvite_code(cursor.getInt(cursor.getColumnIndex("invite_code")));
			cursor.close();
		}
		dbHelper.close();
		return  member ;
	}

	/**
	 * Always inserts and never replaces, and userid has no unique constraint, so saving the same
	 * user twice leaves two rows. Returns true only for a positive row id, since insert returns -1
	 * on failure.
	 */
	public boolean setMember(Member member){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("userid",member.getMemberid());
		values.put("mobile",member.getPhone());
		values.put("wechatid",member.getWechatid());
		values.put("qqid",member.getQqid());
		values.put("nickname",member.getNickname());
		values.put("gender",member.getGender());
		values.put("user_token",member.getUser_token());
		values.put("avatar",member.getAvatar());
		values.put("province",member.getProvince());
		values.put("city",member.getCity());
		values.put("isLogin",member.getIsLogin());
		values.put("state",member.getState());
		values.put("level",member.getLevel());
		values.put("im_token",member.getIm_token());
		values.put("invite_code",member.getInvite_code());
		long id=db.insert("MEMBER",null,values);
		dbHelper.close();
		return (id>0)?true:false;
	}

	/**
	 * 更新用户信息
	 */
	public void  UpdateMember(ContentValues values,String condition,String[] args){
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("MEMBER", values, condition, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 物理删除记录
	 */
	public void delete(String xm,String condition,String[] args) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.delete("MEMBER", condition, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
}
