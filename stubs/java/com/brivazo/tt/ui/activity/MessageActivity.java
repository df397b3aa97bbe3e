/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.DB.DBInterface;

import java.util.List;

/**
 * The IM chat screen with one peer. The IM servers are not rebuilt: what is typed is kept in the
 * session (DBInterface) and shown again; nothing is delivered.
 */
public class MessageActivity extends Activity {
	public static final String KEY_SESSION_KEY = "chat_session_key";
	public static final String KEY_PEER_ID = "key_peerid";
	public static final String KEY_NAME = "key_name";

	private List<String> messages;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sessionKey = getIntent().getStringExtra(KEY_SESSION_KEY);
		messages = DBInterface.instance().sessionMessages(sessionKey);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(KEY_NAME));
		title.setTextSize(18);
		root.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		final EditText input = new EditText(this);
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					messages.add(text);
					adapter.notifyDataSetChanged();
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
	}
}
