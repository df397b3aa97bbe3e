/*
 * Opens the Hyphenate conversation named by the userId extra and shows its id and message count in
 * a padded TextView.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

/**
 * 环信聊天页：userId 为对方（或群）id，chatType 2 群聊、3 聊天室，不传为单聊
 */
public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		// A missing extra defaults to 1, and any value other than 2 or 3 also maps to a one-to-one
		// chat; for example, 5 gives Chat.
		int chatType = getIntent().getIntExtra("chatType", 1);
		EMConversation.EMConversationType type = chatType == 2 ? EMConversation.EMConversationType.GroupChat
				: chatType == 3 ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId, type);
		TextView view = new TextView(this);
		view.setText(userId + "（" + conversation.getAllMessages().size() + "条消息）");
		view.setPadding(24, 24, 24, 24);
		setContentView(view);
	}
}
