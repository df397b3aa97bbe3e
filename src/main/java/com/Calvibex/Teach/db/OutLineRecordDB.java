/*
 * Queues messages received while offline in the outlinerecord table, which has the same columns as
 * chatcontent. Messages are added one at a time or in a transactional batch, counted and read per
 * sid, read per conversation by rid and sid, and removed per conversation or for a whole sid.
 * getOutHistory reshapes the stored rows into ChatHistory summaries.
 */
package com.Calvibex.Teach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.Teach.entrys.Chat;
import com.Calvibex.Teach.entrys.ChatHistory;

import java.util.ArrayList;

public class OutLineRecordDB {

	private SQLiteHelper oHelper;

	public OutLineRecordDB(Context context) {
		oHelper = new SQLiteHelper(context);
	}

	public void addRecord(Chat chat) {
		SQLiteDatabase sd = oHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sid", chat.getSId());
		cv.put("rid", chat.getRId());
		cv.put("rn", chat.getRName());
		cv.put("content", chat.getContent());
		cv.put("type", chat.getType());
		cv.put("sor", chat.getSendOrRecieve());
		cv.put("time", chat.getTime());
		cv.put("flag", chat.getFlag());
		// Each call opens and closes its own handle, so adding many messages this way costs one
		// open per message; insertList writes a whole list in one transaction instead.
		sd.insert("outlinerecord", null, cv);
		sd.close();
	}

	public void deleteByRid(String rid, String sid) {
		SQLiteDatabase sd = oHelper.getWritableDatabase();
		sd.delete("outlinerecord", "rid=? and sid=?", new String[] { rid, sid });
		sd.close();
	}
	
	public void deleteBySid(String sid){
		SQLiteDatabase sd = oHelper.getWritableDatabase();
		sd.delete("outlinerecord", " sid=?", new String[] {  sid });
		sd.close();
	}

	public int getAllCount(String sid) {
		int i = 0;

		SQLiteDatabase sd = oHelper.getReadableDatabase();
		// The count comes from Cursor.getCount over a select of all matching rows, and it is 0
		// when the sid has no queued messages.
		Cursor c = sd.rawQuery("select * from outlinerecord where sid=?",
				new String[] { sid });
		i = c.getCount();
		c.close();
		sd.close();
		return i;
	}

	public ArrayList<Chat> getRecordByRid(String rid, String sid) {
		SQLiteDatabase sd = oHelper.getReadableDatabase();
		Cursor c = sd.rawQuery("select * from outlinerecord where rid=? and sid=?",
				new String[] { rid, sid });
		ArrayList<Chat> list = new ArrayList<Chat>();
		// Rows come back in whatever order SQLite returns them, since the query has no ORDER BY.
		while (c.moveToNext()) {
			Chat chat = new Chat();
			chat.setSId(c.getString(c.getColumnIndex("sid")));
			chat.setRId(c.getString(c.getColumnIndex("rid")));
			chat.setRName(c.getString(c.getColumnIndex("rn")));
			chat.setContent(c.getString(c.getColumnIndex("content")));
			chat.setType(c.getInt(c.getColumnIndex("type")));
			chat.setTime(c.getString(c.getColumnIndex("time")));
			chat.setSendOrRecieve(c.getInt(c.getColumnIndex("sor")));
			chat.setFlag(c.getInt(c.getColumnIndex("flag")));
			list.add(chat);
		}
		c.close();
		sd.close();
		return list;
	}

	public void insertList(ArrayList<Chat> list) {
		SQLiteDatabase sd = oHelper.getWritableDatabase();
		// The batch commits only if every insert completes. When an exception occurs it is logged,
		// success is not marked, and endTransaction rolls back every row of the batch.
		sd.beginTransaction();
		try {
			for (Chat chat : list) {
				ContentValues cv = new ContentValues();
				cv.put("sid", chat.getSId());
				cv.put("rid", chat.getRId());
				cv.put("rn", chat.getRName());
				cv.put("content", chat.getContent());
				cv.put("type", chat.getType());
				cv.put("sor", chat.getSendOrRecieve());
				cv.put("time", chat.getTime());
				cv.put("flag", chat.getFlag());
				sd.insert("outlinerecord", null, cv);
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("OutLineRecordDB", e.getMessage());
		} finally {
			sd.endTransaction();
		}
		sd.close();
	}

	/**
	 * 获取离线消息的记录
	 */
	public ArrayList<ChatHistory> getOutHistory(String sid) {
		SQLiteDatabase sd = oHelper.getReadableDatabase();
		Cursor c = sd.rawQuery(
				"select * from outlinerecord where sid=? ",
				new String[] { sid });
		ArrayList<ChatHistory> histories = new ArrayList<ChatHistory>();
		// One ChatHistory is produced per stored message, not per partner, so a partner with three
		// queued messages appears three times; imgurl is not filled in.
		while (c.moveToNext()) {
			ChatHistory h = new ChatHistory();
			h.setSid(c.getString(c.getColumnIndex("sid")));
			h.setRid(c.getString(c.getColumnIndex("rid")));
			h.setRname(c.getString(c.getColumnIndex("rn")));
			h.setLastContent(c.getString(c.getColumnIndex("content")));
			h.setLastTime(c.getString(c.getColumnIndex("time")));
			h.setType(c.getInt(c.getColumnIndex("type")));
			histories.add(h);
		}
		c.close();
		sd.close();
		return histories;
	}
}
