/*
 * Opens the local user.db SQLite file at schema version 1 and, when the file is first created,
 * builds the single MEMBER table that MemberDAO reads and writes.
 */
package com.pelvalin.store.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	static String name = "user.db";
	static int version = 1;

	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With version at 1, the MEMBER table is created whenever the database file is made for
		// the first time.
		if (version == 1) {
			db.execSQL("CREATE TABLE MEMBER(_id integer primary key autoincrement,"
					+ "userid integer,mobile varchar(20),wechatid varchar(20),"
					+ "qqid varchar(20),nickname varchar(20),gender varchar(2),"
					+ "user_token varchar(128),avatar varchar(128),"
					+ "province varchar(20),city varchar(20),isLogin integer,level varchar(30),im_token varchar(128),invite_code varchar(30),state integer)");
		}
	}

	/**
	 * Nothing is migrated here, so raising version would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
