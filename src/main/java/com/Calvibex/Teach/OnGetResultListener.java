/*
 * Callback interface that hands a single int height to its implementer.
 */
package com.Calvibex.Teach;

public interface OnGetResultListener {

	public void onGetListener(int height);
}
