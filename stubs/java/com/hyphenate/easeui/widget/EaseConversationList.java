/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/** The list of conversations: one row per conversation, with its name and a second line. */
public class EaseConversationList extends ListView {

	/** Gives the second line of a row from the conversation's last message (null: none). */
	public interface EaseConversationListHelper {
		String onSetItemSecondaryText(com.hyphenate.chat.EMMessage lastMessage);
	}

	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private EaseConversationListHelper helper;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a plain TextView with name and second line; EaseUI's rows also show
			// avatar, time and unread count.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			EMConversation c = conversations.get(position);
			String second = null;
			if (helper != null && c.getLastMessage() != null) {
				second = helper.onSetItemSecondaryText(c.getLastMessage());
			}
			row.setText(second == null ? c.getUserName() : c.getUserName() + "\n" + second);
			row.setPadding(24, 24, 24, 24);
			return row;
		}
	};

	public EaseConversationList(Context context) {
		super(context);
	}

	public EaseConversationList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows these conversations. */
	public void init(List<EMConversation> list) {
		conversations.clear();
		conversations.addAll(list);
		setAdapter(adapter);
	}

	public EMConversation getItem(int position) {
		return position < conversations.size() ? conversations.get(position) : null;
	}

	public void setConversationListHelper(EaseConversationListHelper helper) {
		this.helper = helper;
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
