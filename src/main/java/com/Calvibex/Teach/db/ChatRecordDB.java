/*
 * Stores chat messages in the chatcontent table through SQLiteHelper and reads them back as Chat
 * objects. Each method opens its own database handle and closes it before returning, so no
 * connection is held between calls. Rows are matched by sender id, receiver id and time for lookup
 * and deletion.
 */
package com.Calvibex.Teach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Calvibex.Teach.entrys.Chat;

import java.util.ArrayList;

public class ChatRecordDB {

	private SQLiteHelper dbhelper;
	public ChatRecordDB(Context c){
		dbhelper = new SQLiteHelper(c);
	}
	public void addChatRecord(ArrayList<Chat> list){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Each message is inserted on its own with no surrounding transaction, so a failed insert
		// does not stop the rest of the list from being written.
		for (Chat chat : list) {
			ContentValues value = new ContentValues();
			value.put("rid", chat.getRId());
			value.put("rn", chat.getRName());
			value.put("sid", chat.getSId());
			value.put("content", chat.getContent());
			value.put("time", chat.getTime());
			value.put("type", chat.getType());
			value.put("flag", chat.getFlag());
			value.put("sor", chat.getSendOrRecieve());
			db.insert("chatcontent", null, value);
		}
		db.close();
	}
	
	public void addSingleRecord(Chat chat){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put("rid", chat.getRId());
			value.put("rn", chat.getRName());
			value.put("sid", chat.getSId());
			value.put("content", chat.getContent());
			value.put("time", chat.getTime());
			value.put("type", chat.getType());
			value.put("flag", chat.getFlag());
			value.put("sor", chat.getSendOrRecieve());
			db.insert("chatcontent", null, value);
		db.close();
	}
	/**
	 * 根据自己的id和对方id  返回双方的聊天记录
	 */
	public ArrayList<Chat> getChatRecord(String rid,String sid){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Matches rid and sid exactly as passed, so messages stored with the two ids in the
		// opposite columns are not returned.
		Cursor c = db.rawQuery("select * from chatcontent where rid=? and sid=?", new String[]{rid,sid});
		ArrayList<Chat> list = new ArrayList<Chat>();
		while(c.moveToNext()){
			Chat chat = new Chat();
			chat.setSId(c.getString(c.getColumnIndex("sid")));
			chat.setRId(c.getString(c.getColumnIndex("rid")));
			chat.setRName(c.getString(c.getColumnIndex("rn")));
			chat.setContent(c.getString(c.getColumnIndex("content")));
			chat.setTime(c.getString(c.getColumnIndex("time")));
			chat.setSendOrRecieve(c.getInt(c.getColumnIndex("sor")));
			chat.setFlag(c.getInt(c.getColumnIndex("flag")));
			chat.setType(c.getInt(c.getColumnIndex("type")));
			list.add(chat);
		}
		c.close();
		db.close();
		return list;
	}
	//清楚全部聊天记录
	public void deleteAllRecord(){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.delete("chatcontent", null, null);
		db.close();
	}
	
	public void deleteRecord(Chat c){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Every row that shares this sender, receiver and time string is removed, so two messages
		// stamped with the same time are deleted together.
		db.delete("chatcontent", "sid=? and rid=? and time=?", new String[]{c.getSId(),c.getRId(),c.getTime()});
		db.close();
	}
	
}
