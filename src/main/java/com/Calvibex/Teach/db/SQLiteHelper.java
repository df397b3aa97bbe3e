/*
 * Opens the lbb_chat SQLite database at schema version 1 and creates the four tables that the DB
 * classes share: conversation summaries, full chat messages, contacts and offline messages.
 */
package com.Calvibex.Teach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE = "lbb_chat";
	private static final String CHATCONTENT = "chatcontent";
	
	public SQLiteHelper(Context context) {
		// Every helper instance opens the same named file, so the DB classes that each create
		// their own helper still share one database.
		super(context, DATABASE, null, 1);
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when the database file is first created, so editing
	 * these statements does not alter the tables of an existing database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//历史聊天记录
		db.execSQL("CREATE table IF NOT EXISTS historyrecord(_id INTEGER PRIMARY KEY AUTOINCREMENT ,sid text not null,rid text not null,rn text not null,lc text not null,ls varchar(20),type INTEGER,imgurl text not null)");
		
		//全部聊天记录
		db.execSQL("CREATE table IF NOT EXISTS " + CHATCONTENT + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,sid text not null,rid varchar(15),rn varchar(20),content text,time text,type INTEGER,sor INTEGER,flag INTEGER)");
		
		//联系人列表
		db.execSQL("CREATE table IF NOT EXISTS contactslist(_id Integer primary key autoincrement,sid text not null,id String not null, name String ,sex String ,image String ,_group integer)");
	
		//离线消息记录
		db.execSQL("CREATE table IF NOT EXISTS outlinerecord(_id INTEGER PRIMARY KEY AUTOINCREMENT,sid text not null,rid varchar(15),rn varchar(20),content text,time text,type INTEGER,sor INTEGER,flag INTEGER)");
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
