/*
 * Deletes stored invitation messages from a private SQLite database, opening it and creating the
 * table if needed before each operation, then closing it afterward.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 环信好友、群邀请消息（本地表 new_friends_msgs）
 */
public class InviteMessgeDao {
	private static final String DB_NAME = "invite.db";
	private final Context context;

	public InviteMessgeDao(Context context) {
		// Keeps the application context when there is one, so the DAO does not hold on to an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, reason TEXT, time INTEGER, status INTEGER)");
		return db;
	}

	/** 删除某人（或某群）发来的邀请消息 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = open();
		try {
			// Removes every row whose username equals from, whatever its groupid or status.
			db.delete("new_friends_msgs", "username = ?", new String[] { from });
		} finally {
			db.close();
		}
	}
}
