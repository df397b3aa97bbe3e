/*
 * Runs a one-to-one chat with the peer held in the static rid, over a TCP chat server. On open it
 * turns pending offline records into chat rows, shows the newest ten stored rows and logs in to
 * the chat server. Typed text is stored and shown with isSend false, then sent as one delimited
 * string through SocketThreadManager; the handler marks it sent when SUCCESS returns that same
 * string. Server responses arrive through a receiver registered for Const.BC, and incoming
 * messages from rid are parsed, stored and acknowledged. Each pause writes the last shown row into
 * ChatHistory.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.Chat;
import com.Calvibex.Teach.entrys.ChatHistory;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.socket.Const;
import com.Calvibex.Teach.socket.SocketThreadManager;
import com.Calvibex.Teach.socket.thread.LoginChat;
import com.Calvibex.Teach.utils.ConnectedUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单聊界面（走自己的 TCP 聊天服务器）：extra rid/rn 为对方，或 userId。
 * 发出：sid:..sn:..rid:..rn:..c:内容token:type:textcomid:..；收到：sid:..sn:..sc:内容st:..type:..rm:回执号，
 * 收到后回执 type:ran^dom1。右上角进历史记录（ChatHistoryActivity）。
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Values of msg.what that the handler receives from LoginChat and SocketThreadManager.sendMsg.
	 */
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;
	/**
	 * Codes stored in Chat.type; getRecieveMessage maps the wire words "image" and "record" to
	 * these, and any other word to TYPE_TEXT.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMG = 1;
	private static final int TYPE_RECORD = 2;

	/** 聊天界面是否在前台，后台服务据此决定是否提醒 */
	public static boolean isTopActivity;
	/** 正在聊天的对方 id */
	public static String rid;

	/**
	 * Peer display name: the "rn" extra, or the name findPerson returns when that extra is absent.
	 */
	private String rn;
	private CalviBexApp app;
	private DbUtils db;
	private ListView chatListView;
	private EditText mEtInput;
	private PtrClassicFrameLayout ptrFrame;
	private ArrayList<Chat> chatContent = new ArrayList<Chat>();
	private ChatAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Peer avatar URL from findPerson; it stays null when the peer is not found, and it is reused
	 * for every received bubble and for ChatHistory.
	 */
	private String rimg;
	/**
	 * Read once in onCreate from the chatSetting preferences (default 16), then applied to the
	 * input box and every bubble.
	 */
	private int textSize;
	/**
	 * Row index where the next page of stored messages starts; 0 means the first page, which is
	 * the only case that scrolls to the bottom.
	 */
	private int offset = 0;

	/**
	 * For SUCCESS, msg.obj is the exact string that was sent, which sendMessage also stored as
	 * Chat.info. Matching on it finds the row to mark.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:// 发送成功
				// Scans from the newest row backwards and stops at the first match, so at most one
				// row is flipped to sent per SUCCESS.
				for (int i = chatContent.size() - 1; i >= 0; i--) {
					Chat chat = chatContent.get(i);
					if (chat.getInfo() != null && chat.getInfo().equals(msg.obj.toString())) {
						chat.setIsSend(true);
						try {
							// Naming the column makes the update write only isSend and leave the
							// rest of the stored row alone.
							db.update(chat, "isSend");
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case FAIL:// 发送失败
				// A failure updates only the app-wide out-of-service flag; no row is changed, so
				// unsent rows keep their warning mark after the refresh.
				app.setOutService(true);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only two kinds of response matter here. "send: ok" clears the out-of-service flag, and
	 * strings whose sender id equals rid are treated as incoming messages. For example,
	 * "sid:7sn:..." yields substring(4, indexOf("sn:")) = "7", which is handled only while rid is
	 * "7"; all other responses are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getStringExtra("response");
			if (s == null) {
				return;
			}
			if (s.equals("send: ok")) {
				app.setOutService(false);
			} else if (s.startsWith("sid:") && s.indexOf("sn:") > 0 && s.substring(4, s.indexOf("sn:")).equals(rid)) {
				getRecieveMessage(s);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		app = (CalviBexApp) getApplication();
		// Reuses the application's DbUtils when it has one, so all screens share the same database
		// handle.
		db = app.db == null ? app.createDbUtil() : app.db;
		rid = getIntent().getStringExtra("rid");
		rn = getIntent().getStringExtra("rn");
		// Falls back to the "userId" extra. If neither extra is present, rid stays null and
		// findPerson returns {null, null}.
		if (rid == null) {
			rid = getIntent().getStringExtra("userId");
		}
		String[] person = findPerson(rid);
		if (rn == null) {
			rn = person[0];
		}
		rimg = person[1];
		// The default of 16 applies until a size has been saved under "textsize".
		textSize = getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize", 16);
		ConnectedUtils.checkConnection(getApplicationContext());
		FaceConversionUtil.getInstace().getFileText(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The order matters: initView creates the adapter that getChatRecord refreshes, and
		// readOutline must finish first so converted offline messages fall into the first page.
		initView();
		readOutline();
		getChatRecord(offset);
		// 登录聊天服务器（每个进程一次）
		new LoginChat(this, handler).sendLogin();
		// Registered only after the first page is loaded; onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter(Const.BC));
	}

	private void initView() {
		((TextView) findViewById(R.id.titlename)).setText(rn);
		chatListView = (ListView) findViewById(R.id.chat_contentlist);
		mEtInput = (EditText) findViewById(R.id.chat_edit_edittext);
		mEtInput.setTextSize(textSize);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.history).setOnClickListener(this);
		adapter = new ChatAdapter();
		chatListView.setAdapter(adapter);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.chat_refreshtextframelayout);
		// A pull is allowed only when the list is scrolled to the top. Each pull loads the ten
		// stored rows just older than those already shown.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 下拉加载更早的10条
				offset = chatContent.size();
				getChatRecord(offset);
				// getChatRecord runs synchronously, so the pull indicator can be closed straight
				// away.
				ptrFrame.refreshComplete();
			}
		});
	}

	/** 对方发来、还没看的离线消息转为聊天记录 */
	private void readOutline() {
		try {
			// Records with a non-null q_id are skipped and also survive the delete below, so only
			// plain chat records are moved.
			List<OutlineRecord> outs = db.findAll(Selector.from(OutlineRecord.class).where("rId", "=", rid)
					.and("uid", "=", app.getUid()));
			for (OutlineRecord o : outs) {
				if (o.getQ_id() != null) {
					continue;
				}
				Chat chat = new Chat();
				chat.set_id(o.get_id());
				chat.setRId(rid);
				chat.setRName(o.getRName());
				chat.setSId(app.getUid());
				chat.setContent(o.getContent());
				chat.setImgurl(o.getImgurl());
				chat.setTime(o.getTime());
				chat.setType(o.getType());
				// sendOrRecieve 1 marks a received row. The record's own id and time are kept, so
				// these rows sort among the stored history by their original time.
				chat.setSendOrRecieve(1);
				chat.setFlag(1);
				chat.setUid(app.getUid());
				db.save(chat);
			}
			// If any save above throws, this delete is skipped and every offline record for this
			// peer stays in its table.
			db.delete(OutlineRecord.class, WhereBuilder.b("rId", "=", rid).and("uid", "=", app.getUid()).and("q_id", "is", null));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 从本地取10条记录（offset 起，最新在后） */
	private void getChatRecord(int offset) {
		try {
			// orderBy with true sorts by time descending, so offset 0 with limit 10 picks the ten
			// newest rows, offset 10 the ten before them, and so on.
			List<Chat> chats = db.findAll(Selector.from(Chat.class).where("rId", "=", rid)
					.and("uid", "=", app.getUid()).and("q_id", "is", null).orderBy("time", true)
					.offset(offset).limit(10));
			// Re-sorts the page by Chat's own ordering, then inserts it at index 0 so an older
			// page lands above the rows already shown.
			Collections.sort(chats);
			chatContent.addAll(0, chats);
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		if (offset == 0) {
			chatListView.setSelection(chatContent.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			String text = mEtInput.getText().toString();
			// Whitespace-only input is ignored, but the text that is sent is untrimmed.
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			if (!CalviBexApp.isConnet) {
				Toast.makeText(getApplication(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			sendMessage(text);
			mEtInput.setText("");
			break;
		case R.id.history:
			Intent intent = new Intent(this, ChatHistoryActivity.class);
			intent.putExtra("rid", rid);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}

	private void sendMessage(String text) {
		long date = System.currentTimeMillis();
		// Example: uid 5, name A, rid 7, rn B, text hi, comid 3 gives
		// "sid:5sn:Arid:7rn:Bc:hitoken:type:textcomid:3".
		String message = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + rid + "rn:" + rn + "c:" + text
				+ "token:type:textcomid:" + app.getComid();
		Chat chat = new Chat();
		// The current millis become the row id, and time uses the same value.
		chat.set_id("" + date);
		chat.setRId(rid);
		chat.setRName(rn);
		chat.setSId(app.getUid());
		chat.setContent(text);
		chat.setTime(date);
		chat.setType(TYPE_TEXT);
		chat.setSendOrRecieve(0);
		chat.setFlag(1);
		// Keeps the full wire string so the SUCCESS branch of the handler can find this row again.
		chat.setInfo(message);
		chat.setIsSend(false);
		chat.setUid(app.getUid());
		addChat(chat);
		// getBytes() uses the platform default charset. Passing handler makes the outcome come
		// back as SUCCESS or FAIL.
		SocketThreadManager.sharedInstance().sendMsg(message.getBytes(), handler);
	}

	/** 存下一条消息并显示在最后 */
	private void addChat(Chat chat) {
		// The row is shown even if the save fails; a failed save is only logged.
		chatContent.add(chat);
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		chatListView.setSelection(chatContent.size() - 1);
	}

	/** 解析收到的消息：sid:..sn:..sc:内容[^图片]st:..type:..[rm:回执号] */
	private void getRecieveMessage(String s) {
		Chat chat = new Chat();
		chat.set_id("" + System.currentTimeMillis());
		chat.setRId(rid);
		// Every field is cut by indexOf, so sn:, sc:, st: and type: must all be present with sc:
		// after sn: and st: after sc:, otherwise substring throws.
		chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
		String content = s.substring(s.indexOf("sc:") + 3, s.indexOf("st:"));
		// Example: content "hi^pic.jpg" becomes text "hi" with imgurl "pic.jpg". Only the first
		// caret splits.
		if (content.contains("^")) {
			chat.setImgurl(content.substring(content.indexOf("^") + 1));
			content = content.substring(0, content.indexOf("^"));
		}
		chat.setContent(content);
		// The st: field is not used; the row gets the local receive time instead.
		chat.setTime(System.currentTimeMillis());
		// With "...type:imagerm:42" the type is "image"; without rm: it runs to the end of the
		// string.
		String type = s.contains("rm:") ? s.substring(s.indexOf("type:") + 5, s.indexOf("rm:")) : s.substring(s.indexOf("type:") + 5);
		chat.setType(type.equals("image") ? TYPE_IMG : type.equals("record") ? TYPE_RECORD : TYPE_TEXT);
		chat.setSId(app.getUid());
		chat.setSendOrRecieve(1);
		chat.setFlag(1);
		chat.setUid(app.getUid());
		addChat(chat);
		// The receipt's c: field carries the text after "rm:" (42 in the example above). It is
		// sent with a null handler, so its result is never reported.
		if (s.contains("rm:")) {
			// 回执：告诉服务器已收到
			String receipt = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + rid + "rn:" + chat.getRName()
					+ "c:" + s.substring(s.indexOf("rm:") + 3) + "token:type:ran^dom1comid:" + app.getComid();
			SocketThreadManager.sharedInstance().sendMsg(receipt.getBytes(), null);
		}
	}

	/** 在老师和各班孩子里找这个人：{名字, 头像}，找不到时名字就是 uid */
	private String[] findPerson(String uid) {
		// Teachers are searched before classmates, and the first uid match wins. Each class must
		// have a non-null classbaby list.
		if (app.getTeachers() != null) {
			for (Teacher teacher : app.getTeachers()) {
				if (teacher.getUid().equals(uid)) {
					return new String[] { teacher.getTruename(), teacher.getImageurl() };
				}
			}
		}
		if (app.getClasses() != null) {
			for (MultipleClassEntry classes : app.getClasses()) {
				for (Classmate classmate : classes.getClassbaby()) {
					if (classmate.getUid().equals(uid)) {
						return new String[] { classmate.getBabyname(), classmate.getImageurl() };
					}
				}
			}
		}
		return new String[] { uid, null };
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTopActivity = true;
	}

	/** 离开时把最后一条写进会话列表 */
	@Override
	protected void onPause() {
		isTopActivity = false;
		// Upserts one ChatHistory per uid and rid pair. The last row can be either a sent or a
		// received message.
		if (chatContent.size() > 0) {
			Chat last = chatContent.get(chatContent.size() - 1);
			try {
				ChatHistory history = db.findFirst(Selector.from(ChatHistory.class).where("uid", "=", app.getUid())
						.and("rid", "=", rid));
				boolean isNew = history == null;
				if (isNew) {
					history = new ChatHistory();
				}
				history.setRid(rid);
				history.setRname(rn);
				history.setSid(app.getUid());
				history.setUid(app.getUid());
				history.setImgurl(rimg);
				history.setLastContent(last.getContent());
				history.setLastTime(last.getTime());
				history.setType(last.getType());
				if (isNew) {
					db.save(history);
				} else {
					db.update(history);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * Bubbles come from chatContent. Row ids are simply positions.
	 */
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chatContent.size();
		}

		@Override
		public Object getItem(int position) {
			return chatContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Chat chat = chatContent.get(position);
			boolean self = chat.getSendOrRecieve() == 0;
			// A fresh view is inflated for every row, ignoring convertView, because own and
			// received rows use different layouts.
			View view = View.inflate(ChatActivity.this, self ? R.layout.layout_chat_item_self : R.layout.layout_chat_item_other, null);
			TextView text = (TextView) view.findViewById(self ? R.id.send_chat_text : R.id.other_text);
			ImageView image = (ImageView) view.findViewById(self ? R.id.send_chat_image : R.id.other_image);
			CircleImageView pro = (CircleImageView) view.findViewById(self ? R.id.send_chat_pro : R.id.other_pro);
			text.setTextSize(textSize);
			if (chat.getType() == TYPE_IMG) {
				// Prefers imgurl and otherwise treats the content itself as the image address.
				imageLoader.displayImage(chat.getImgurl() != null && !chat.getImgurl().isEmpty() ? chat.getImgurl() : chat.getContent(), image, options);
			} else if (chat.getType() == TYPE_RECORD) {
				text.setText("语音");
			} else {
				text.setText(FaceConversionUtil.getInstace().getExpressionString(ChatActivity.this, chat.getContent()));
			}
			if (self) {
				imageLoader.displayImage(app.getImageUrl(), pro, options);
				// 没发出去的显示感叹号
				view.findViewById(R.id.img_un_send).setVisibility(chat.getIsSend() ? View.INVISIBLE : View.VISIBLE);
			} else {
				imageLoader.displayImage(rimg, pro, options);
				((TextView) view.findViewById(R.id.rename)).setText(chat.getRName());
			}
			TextView timeView = (TextView) view.findViewById(R.id.tv_chat_time_show);
			// The time label is always hidden.
			timeView.setVisibility(View.GONE);
			return view;
		}
	}
}
