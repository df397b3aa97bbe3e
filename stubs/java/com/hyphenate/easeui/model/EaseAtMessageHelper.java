/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

/** Remembers the groups in which someone mentioned (@) the current user. */
public class EaseAtMessageHelper {
	private static EaseAtMessageHelper instance;
	private final Set<String> atMeGroups = new HashSet<String>();

	public static synchronized EaseAtMessageHelper get() {
		if (instance == null) {
			instance = new EaseAtMessageHelper();
		}
		return instance;
	}

	public void removeAtMeGroup(String groupId) {
		atMeGroups.remove(groupId);
	}
}
