/*
 * Shows every conversation the Hyphenate client holds, in an EaseConversationList that is the
 * fragment's whole view. Once the activity exists, it calls initView and then setUpView, both
 * overridable hooks. setUpView and refresh rebuild one shared list from a fresh snapshot of all
 * conversations and pass it to the widget.
 */
package com.Calvibex.Teach.hyphenate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信会话列表：创建后先 initView 再 setUpView（子类在两处加自己的内容），列表是 EMClient 里的全部会话
 */
public class EaseConversationListFragmentMy extends Fragment {

	protected EaseConversationList conversationListView;
	/**
	 * The same list instance goes to the widget on every init, so it is cleared and refilled
	 * rather than replaced.
	 */
	private final List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		conversationListView = new EaseConversationList(getActivity());
		return conversationListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
	}

	/** 填入会话 */
	protected void setUpView() {
		conversationList.clear();
		conversationList.addAll(loadConversationList());
		conversationListView.init(conversationList);
	}

	/** 与服务器断开时调用 */
	protected void onConnectionDisconnected() {
	}

	private List<EMConversation> loadConversationList() {
		// Copies the map's values into a new list, so this list stays as it is until the next
		// reload.
		return new ArrayList<EMConversation>(EMClient.getInstance().chatManager().getAllConversations().values());
	}

	/** 重新读会话并刷新列表 */
	public void refresh() {
		// refresh may be called before onCreateView has run; with no view yet it does nothing.
		if (conversationListView == null) {
			return;
		}
		conversationList.clear();
		conversationList.addAll(loadConversationList());
		conversationListView.init(conversationList);
	}
}
