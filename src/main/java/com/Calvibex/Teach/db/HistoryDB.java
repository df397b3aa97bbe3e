/*
 * Maintains one summary row per conversation in the historyrecord table, scoped by the owning sid.
 * Each row holds the partner's id and name, the last message text and time, an avatar URL and a
 * message type. Callers add a row when a conversation first appears and refresh it later with
 * updateHistory, while reads and deletes filter by sid and, for single deletes, also by rid.
 */
package com.Calvibex.Teach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Calvibex.Teach.entrys.ChatHistory;

import java.util.ArrayList;

public class HistoryDB {
	private final String TABLE = "historyrecord";
	private final String RID = "rid";
	private final String RN = "rn";
	private final String LC = "lc";
	/**
	 * The last-time value is stored in the column named ls, which matches the historyrecord
	 * schema.
	 */
	private final String LT = "ls";
	private final String IMG = "imgurl";
	private final String SID = "sid";
	private final String TYPE = "type";

	private SQLiteHelper helper;

	public HistoryDB(Context c) {
		helper = new SQLiteHelper(c);
	}

	/**
	 * Inserts unconditionally, so calling this twice for the same rid and sid leaves two rows;
	 * updateHistory is the path for a conversation that already has a row.
	 */
	public void addHistory(ChatHistory history) {
		SQLiteDatabase sd = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RID, history.getRid());
		values.put(RN, history.getRname());
		values.put(LC, history.getLastContent());
		values.put(LT, history.getLastTime());
		values.put(IMG, history.getImgurl());
		values.put(SID, history.getSid());
		values.put(TYPE, history.getType());
		sd.insert(TABLE, null, values);
		sd.close();
	}
	
	public void updateHistory(ChatHistory history) {
		SQLiteDatabase sd = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(LC, history.getLastContent());
		values.put(LT, history.getLastTime());
		values.put(TYPE, history.getType());
		// Only the last content, last time and type change. If no row matches rid and sid, nothing
		// is written and no row is created.
		sd.update(TABLE, values, "rid=? and sid=?", new String[]{history.getRid(),history.getSid()});
		sd.close();
	}

	public ArrayList<ChatHistory> getHistoryList(String sid) {
		SQLiteDatabase sd = helper.getReadableDatabase();
		ArrayList<ChatHistory> list = new ArrayList<ChatHistory>();
		// The sid is passed as a bound argument, while the table and column names come from the
		// constants above.
		Cursor c = sd.rawQuery("select * from " + TABLE + " where " + SID + "=?",
				new String[] { sid });
		while (c.moveToNext()) {
			ChatHistory h = new ChatHistory();
			h.setRid(c.getString(c.getColumnIndex(RID)));
			h.setRname(c.getString(c.getColumnIndex(RN)));
			h.setLastContent(c.getString(c.getColumnIndex(LC)));
			h.setLastTime(c.getString(c.getColumnIndex(LT)));
			h.setImgurl(c.getString(c.getColumnIndex(IMG)));
			h.setSid(c.getString(c.getColumnIndex(SID)));
			h.setType(c.getInt(c.getColumnIndex(TYPE)));
			list.add(h);
		}
		c.close();
		sd.close();
		return list;
	}

	/**
	 * 删除单条聊天记录
	 * @param rid
	 * @param sid
	 */
	public void deleteHistoryByRid(String rid, String sid) {
		SQLiteDatabase sd = helper.getWritableDatabase();
		sd.delete(TABLE, RID + "=? and " + SID + "=?", new String[] { rid, sid });
		sd.close();
	}
	
	/**
	 * 删除全部聊天记录
	 * @param sid
	 */
	public void deleteAllHistory(String sid) {
		SQLiteDatabase sd = helper.getWritableDatabase();
		sd.delete(TABLE, SID + "=?", new String[] { sid });
		sd.close();
	}
}
