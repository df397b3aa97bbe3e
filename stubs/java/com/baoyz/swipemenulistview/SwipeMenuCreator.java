// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no Maven registry serves.
// Written from the app's call sites: a creator fills the menu of each row.
package com.baoyz.swipemenulistview;

/** Called once for each new row of a SwipeMenuListView, to add the items of its menu. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
