/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.DB;

import com.brivazo.tt.DB.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM users, kept in memory by id; a user stored again replaces the old row. Also the messages
 * typed in each session.
 */
public class DBInterface {
	private static DBInterface instance;

	/**
	 * Users are kept only in memory and are lost with the process, whereas the SDK's DBInterface
	 * writes them to a database.
	 */
	private Map<Long, UserEntity> users = new ConcurrentHashMap<Long, UserEntity>();

	private DBInterface() {
	}

	public static synchronized DBInterface instance() {
		if (instance == null) {
			instance = new DBInterface();
		}
		return instance;
	}

	private final Map<String, List<String>> messages = new ConcurrentHashMap<String, List<String>>();

	/** The messages of a session, oldest first (the live list). */
	public synchronized List<String> sessionMessages(String sessionKey) {
		List<String> list = messages.get(sessionKey);
		if (list == null) {
			list = new ArrayList<String>();
			messages.put(sessionKey, list);
		}
		return list;
	}

	public void batchInsertOrUpdateUser(List<UserEntity> entityList) {
		for (UserEntity user : entityList) {
			users.put(user.getId(), user);
		}
	}
}
