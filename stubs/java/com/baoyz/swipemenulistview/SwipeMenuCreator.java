/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.baoyz.swipemenulistview;

/** Fills the swipe menu of a list row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
