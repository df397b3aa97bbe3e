// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no Maven registry serves.
// Written from the app's call sites: SwipeMenu.addMenuItem(SwipeMenuItem).
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The menu that a swipe to the left shows at the right end of one row: its items, left to right. */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
