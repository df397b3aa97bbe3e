/*
 * Callbacks for a refresh and for loading more content.
 */
package com.Calvibex.Teach.entrys;

public interface OnRefreshListener {

    void onRefresh();
    void onLoadMoring();
}
