/*
 * Keeps a local SQLite store with one user table that is created and seeded with a single
 * placeholder row. Any version change drops that table and rebuilds it, so the stored values are
 * lost on upgrade.
 */
package com.example.hikvision.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {

	public Db(Context context) {
		super(context, "hikvision.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(_id integer primary key autoincrement,"
				+"app_secret text default \"\""
				+ " ,access_token text default \"\" "
				+",access_token_time text,login_time text,user_name text,user_sid text,userGrade text "
				+",companyName text,isBindMobile text)");
		// Inserts the single row right after the table is created, with placeholder and empty
		// values.
		db.execSQL("insert into user(app_secret,access_token,access_token_time,login_time,user_name,user_sid,userGrade,companyName,isBindMobile) " +
				"values('a','a','0','0','','','','','0')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion!=newVersion){
			db.execSQL("drop table if exists user");
			onCreate(db);
		}
	}

}
