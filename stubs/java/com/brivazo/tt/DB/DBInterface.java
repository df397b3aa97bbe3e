/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.DB;

import com.brivazo.tt.DB.entity.UserEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The IM users, kept in memory by id; a user stored again replaces the old row. */
public class DBInterface {
	private static DBInterface instance;

	private Map<Long, UserEntity> users = new ConcurrentHashMap<Long, UserEntity>();

	private DBInterface() {
	}

	public static synchronized DBInterface instance() {
		if (instance == null) {
			instance = new DBInterface();
		}
		return instance;
	}

	public void batchInsertOrUpdateUser(List<UserEntity> entityList) {
		for (UserEntity user : entityList) {
			users.put(user.getId(), user);
		}
	}
}
