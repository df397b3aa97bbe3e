/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown when a list row is swiped. */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
