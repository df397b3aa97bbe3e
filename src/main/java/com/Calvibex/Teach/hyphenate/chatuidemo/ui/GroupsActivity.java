/*
 * Lists the ids of all group-chat conversations the Hyphenate client holds and opens ChatActivity
 * for the one tapped. Groups are found by scanning local conversations, so a group without a
 * conversation does not appear.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信群列表：会话里的群，点开进群聊
 */
public class GroupsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the click listener can map a row position back to its group id; the adapter
		// shows this same list, so positions line up.
		final List<String> groups = new ArrayList<String>();
		for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (c.getType() == EMConversation.EMConversationType.GroupChat) {
				groups.add(c.getUserName());
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groups));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
				// 2 is the value ChatActivity maps to a group chat.
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", groups.get(position));
				startActivity(intent);
			}
		});
		setContentView(list);
	}
}
