/*
 * Shows the chat tab: a header list of fixed assistant rows (notifications, card-swipe notices,
 * group helper) sits above the inherited conversation list. initView builds that header, imports
 * any offline message file into the local database, and fills historys with one row per assistant
 * for ChatAdapter to draw. setUpView then attaches the header to conversationListView and wires
 * conversation clicks and secondary text. historys and the two unread counts are shared state
 * rebuilt by getNotice and getCardNotice, which must run in that order. A receiver registered in
 * initView and removed in onDestroyView reruns both when matching broadcasts arrive.
 */
package com.Calvibex.Teach.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.CardNoticeActivityNew;
import com.Calvibex.Teach.activitys.GroupNoticeActivity;
import com.Calvibex.Teach.activitys.NoticeActivityNew2;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.ChatCardKeng;
import com.Calvibex.Teach.entrys.ChatHistory;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.hyphenate.EaseConversationListFragmentMy;
import com.Calvibex.Teach.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.Calvibex.Teach.hyphenate.chatuidemo.ui.ChatActivity;
import com.Calvibex.Teach.hyphenate.chatuidemo.ui.GroupsActivity;
import com.Calvibex.Teach.utils.Timeutil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天历史列表页面
 */
public class EaseChatContactsFragmentMy extends EaseConversationListFragmentMy implements AdapterView.OnItemClickListener {

	/**
	 * Header list holding the assistant rows; it lives inside chatLayout, which setUpView adds as
	 * a header view of conversationListView.
	 */
	private ListView chatListView;
	private View chatLayout;

	protected static final int CMODE_FIRST = 6;

	private FragmentTransaction transaction;

	/**
	 * Rebuilt on every getNotice call and sorted newest first, so index 0 supplies the row text.
	 */
	private ArrayList<ChatKeng> notices = null;
	private ArrayList<ChatCardKeng> cardnotices = null;

	/**
	 * Row model for the header: index 0 is the notification row (type 3), index 1 the card-swipe
	 * row (type 4) and index 2 the group helper row (type 6). Only positions after index 2 can be
	 * removed by the long-click delete.
	 */
	private List<ChatHistory> historys = new ArrayList<ChatHistory>();

	/**
	 * These counts drive the badges on rows 0 and 1 in ChatAdapter. They keep their last value if
	 * a database query fails.
	 */
	private int unReadNoticeCount = 0;// 未读的通知数目
	private int unReadCardNoticeCount = 0;// 未读的cardnotices数目

	private CalviBexApp app;

	private ChatAdapter adapter;
	private DbUtils db;

	private String rimg;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private Boolean groupisshow = false;
	private List<OutlineRecord> grouphelper;



	/**
	 * Has no cases of its own; every message falls through to the default branch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {

			default:
				break;
			}
		};
	};


	/**
	 * 收到相关广播时刷新通知条目
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Rebuilds both assistant rows from the database, then sets the adapter again so the list
		// redraws. Any exception while resetting the adapter is ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取未读的notices
			getNotice();
			// 获取未读的cardnotices
			getCardNotice();
			try {
				if (chatListView != null) {
					chatListView.setAdapter(adapter);
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Delegates entirely to the parent; the header layout is built later in initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 存入数据库
	 * @param s
	 */
	private void parseJson(String s) {
		// Expects a JSON array of message objects with the keys sc, imgurl, group, type, sid, st
		// and sn. Each object becomes an OutlineRecord owned by the current uid, marked as
		// received (sendOrRecieve 1) and unread (flag 0). A JSONException stops the loop, but
		// records saved before it stay in the database.
		try {

			JSONArray arry = new JSONArray(s);
			OutlineRecord nn;
			for (int i = 0; i < arry.length(); i++) {
				JSONObject obj = arry.getJSONObject(i);
				nn = new OutlineRecord();
				// Example: at millisecond 1000 the third element (i = 2) gets the id "10002".
				nn.set_id(System.currentTimeMillis() + "" + i);// 同一毫秒内的多条消息主键不重复
				nn.setFlag(0);
				nn.setContent(obj.getString("sc"));
				nn.setImgurl(obj.getString("imgurl"));
				nn.setQ_id(obj.getString("group"));
				// The type is mapped as text to 0, image to 1 and record to 2; any other value
				// leaves the type unset.
				if (obj.getString("type").equals("text")) {
					nn.setType(0);
				}
				if (obj.getString("type").equals("record")) {
					nn.setType(2);
				}
				if (obj.getString("type").equals("image")) {
					nn.setType(1);
				}
				nn.setSendOrRecieve(1);
				nn.setSId(obj.getString("sid"));
				nn.setRId(null);
				nn.setTime(obj.getString("st"));
				nn.setRName(obj.getString("sn"));
				String s1 = app.getUid();
				nn.setUid(s1);
				// A failed save is logged, and the loop continues with the next element.
				try {
					db.save(nn);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 取出离线数据
	 * @return
	 */
	private String readOutLine() {
		// Reads outline.txt from the app's private files directory and joins its lines with no
		// separator. The file is deleted after reading so the same messages are not imported
		// again. Returns an empty string when the file is absent and null on an I/O error.
		File file = new File(getActivity().getFilesDir(), "outline.txt");
		StringBuilder sb = new StringBuilder();
		try {
			if (file.exists()) {

				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fis));
				String line = null;

				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				file.delete();
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * 数据库进行初始化
	 */
	private void initDB() {
		// Creates the shared DbUtils on the application if it has none yet, then makes sure the
		// ChatHistory table exists. app must already be set by initViewListView.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 初始化聊天界面
	 */
	private void initViewListView() {
		// Also assigns app, which the later steps of initView rely on. It loads expression text
		// through FaceConversionUtil for the adapter's getExpressionString calls.
		chatListView = (ListView) chatLayout.findViewById(R.id.chat_list);
		chatListView.setSelector(R.drawable.bgbt);
		app = ((CalviBexApp) getActivity().getApplication());
		FaceConversionUtil.getInstace().getFileText(getActivity());

		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("是否删除该聊天内容");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Rows 0 to 2 are the fixed assistant rows and cannot be
									// deleted. For higher positions the row is removed from both
									// the database and the list.
									if (position > 2) {
										try {
											db.delete(historys.get(position));
											historys.remove(position);
											adapter.notifyDataSetChanged();
										} catch (DbException e) {
											Log.e("ChatFragment", e.getMessage());
											e.printStackTrace();
										}
										// 获取未读的notices
										getNotice();
										// 获取未读的cardnotices
										getCardNotice();
										// Rebuilding the assistant rows and setting the adapter
										// again forces a full redraw.
										chatListView.setAdapter(adapter);
									}else{
										Toast.makeText(getActivity(), "该模块不可删除", Toast.LENGTH_SHORT).show();
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} catch (Exception e) {
					
				}
				// Returning true consumes the long press, so a normal item click does not also
				// fire.
				return true;
			}
		});

	}

	/**
	 * 取出通知来配置显示内容
	 */
	private void getNotice() {
		// Builds the notification row at index 0 from the ChatKeng records of the current uid. The
		// newest record's scontent is split on '|': "x|y" gives name x and text y, while "y" alone
		// gives an empty name and text y. With no records at all, a placeholder row is used
		// instead.
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		notices = new ArrayList<ChatKeng>();
		int no = 0;
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		try {
			List<ChatKeng> s = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			notices.addAll(s);

			no = (int) db.count(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			// readFlag 0 marks a record as unread; this count feeds the badge that ChatAdapter
			// draws.
			unReadNoticeCount = (int) db.count(Selector
					.from(ChatKeng.class)
					.where("readFlag", "=", 0).and("uid", "=", app.getUid())
					.orderBy("sendtime", true));
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		String s[] = { "" };
		if (notices.size() != 0) {
			s = notices.get(0).getScontent().split("\\|");
		}
		// 如果historys列表未清空则说明是更新时候不是刚刚进入的时候
		if (historys.size() > 0 && historys.get(0).getType() == 3) {
			// Dropping the previous notification row before inserting keeps index 0 a single
			// type-3 row across refreshes.
			historys.remove(0);
		}

		// The unread branch and the read-only branch build the same row. The placeholder text
		// appears only when there are no records at all.
		if (unReadNoticeCount != 0) {
			ChatHistory chatHistory = new ChatHistory();
			chatHistory.setType(3);
			if(s.length>1){chatHistory.setRname(s[0]);
			chatHistory.setLastContent(s[1]);
			} else {
				chatHistory.setRname("");
				chatHistory.setLastContent(s[0]);
			}
			ChatKeng k = null;
			try {
				// Descending sendtime order makes findFirst return the newest record, and its time
				// is shown on the row. A lookup failure just leaves the time empty.
				k = db.findFirst(Selector
						.from(ChatKeng.class)
						.where("uid", "=", app.getUid()).orderBy("sendtime", true));
				if(k != null){
					chatHistory.setLastTime(k.getSendtime());
				}
			} catch (Exception e) {
			}

			historys.add(0, chatHistory);
		} else {
			if (no != 0) {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setType(3);
				if(s.length>1){chatHistory.setRname(s[0]);
				chatHistory.setLastContent(s[1]);
				} else{
					chatHistory.setRname("");
					chatHistory.setLastContent(s[0]);
				}
				ChatKeng k = null;
				try {
					k = db.findFirst(Selector
							.from(ChatKeng.class)
							.where("uid", "=", app.getUid()).orderBy("sendtime", true));
					if(k != null){
						chatHistory.setLastTime(k.getSendtime());
					}
				} catch (DbException e) {

				}
				historys.add(0, chatHistory);
			} else {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setType(3);
				chatHistory.setRname("通知助手");
				chatHistory.setLastContent("你未收到任何通知，点击查看通知列表");
				historys.add(0, chatHistory);
			}

		}

	}

	/**
	 * 取出刷卡通知相关
	 */
	private void getCardNotice() {
		// Follows the same scheme as getNotice for ChatCardKeng records but inserts at index 1,
		// and then always inserts the group helper row at index 2. It depends on getNotice having
		// run first, because add(1, ...) on an empty list throws IndexOutOfBoundsException.
		try {
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		cardnotices = new ArrayList<ChatCardKeng>();
		int no = 0;
		CalviBexApp app = (CalviBexApp) getActivity().getApplication();
		try {
			List<ChatCardKeng> s = db.findAll(Selector
					.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			cardnotices.addAll(s);

			no = (int) db.count(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			unReadCardNoticeCount = (int) (db
					.count(Selector
							.from(ChatCardKeng.class)
							.where("readFlag", "=", 0)
							.and("uid", "=", app.getUid())
							.orderBy("sendtime", true)));
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}
		String s[] = { "" };
		if (cardnotices.size() != 0) {
			s = cardnotices.get(0).getScontent().split("\\|");
		}
		// Only a type-4 row sitting at index 0 is removed here, while the new card row goes in at
		// index 1.
		if (historys.size() > 0 && historys.get(0).getType() == 4) {
			historys.remove(0);
		}

		if (unReadCardNoticeCount != 0) {
			ChatHistory chatHistory = new ChatHistory();
			chatHistory.setType(4);
			if(s.length >1){
				chatHistory.setRname(s[0]);
				chatHistory.setLastContent(s[1]);
			} else{
				chatHistory.setRname("");
				chatHistory.setLastContent(s[0]);
			}
			ChatCardKeng k = null;
			try {
				k = db.findFirst(Selector
						.from(ChatCardKeng.class)
						.where("uid", "=", app.getUid())
						.orderBy("sendtime", true));
				if(k != null){
					chatHistory.setLastTime(k.getSendtime());
				}
			} catch (Exception e) {
			}

			historys.add(1, chatHistory);
		} else {
			if (no != 0) {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setType(4);
				if(s.length>1){
					chatHistory.setRname(s[0]);
					chatHistory.setLastContent(s[1]);
				}else{
					chatHistory.setRname("");
					chatHistory.setLastContent(s[0]);
				}

				ChatCardKeng k = null;
				try {
					k = db.findFirst(Selector
							.from(ChatCardKeng.class)
							.where("uid", "=", app.getUid())
							.orderBy("sendtime", true));
					if(k != null){
						chatHistory.setLastTime(k.getSendtime());
					}
				} catch (DbException e) {

				}
				historys.add(1, chatHistory);
			} else {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setType(4);
				chatHistory.setRname("接送助手");
				chatHistory.setLastContent("点击查看刷卡通知列表");
				historys.add(1, chatHistory);
			}

		}
		// The group helper row carries fixed text; its badge is decided later in ChatAdapter.
		ChatHistory chatHistory = new ChatHistory();
		chatHistory.setType(6);
		chatHistory.setRname("群助手");
		chatHistory.setLastContent("点击查看群列表");
		historys.add(2, chatHistory);
	}

	/**
	 * 图片显示注册
	 */
	private void initImageLoader() {
		// Initialises the global ImageLoader singleton with the default configuration. RGB_565
		// uses 2 bytes per pixel instead of 4, which halves bitmap memory.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes historys directly because chatListView has no header of its own; the
		// row type picks which screen to open.
		if (historys.get(position).getType() == 3) {// 查看通知信息
			Intent intent = new Intent(getActivity(),
					NoticeActivityNew2.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}else if (historys.get(position).getType() == 4) {
			Intent intent = new Intent(getActivity(),
					CardNoticeActivityNew.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
		}else if (historys.get(position).getType() == 6) {
			Intent intent = new Intent(getActivity(),
					GroupNoticeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
				// For the group row, both activities are started, GroupsActivity after
				// GroupNoticeActivity.
				Intent i = new Intent(getActivity(), GroupsActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);

		} 

	}

	/**
	 * Each swipe menu gets one delete item, 90 dp wide, with a solid background and the delete
	 * icon.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Converts using the display density: 90 dp at density 2.0 gives 180 px, and the cast drops
	 * any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Order matters here. initViewListView sets app before the database block reads app.db, and
	 * the database must exist before getNotice and the adapter query it. The receiver registered
	 * here is removed in onDestroyView.
	 */
	@Override
	protected void initView() {
		super.initView();
		chatLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_easechathistorylist, null);
		initViewListView();
		initImageLoader();
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			db.createTableIfNotExist(ChatHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC");
		filter.addAction("com.example.lebaobeiapp.services.AC");
		filter.addAction("youhavenewmessage");
		filter.addAction("GetNewMessageFromBackground");
		getActivity().registerReceiver(receiver, filter);
		createSwipeMenu();

		// 读取离线消息文件并存放到数据库中
		String s = readOutLine();
		// The last character is dropped and the text is wrapped in brackets, so "{a},{b}," becomes
		// "[{a},{b}]" for parseJson.
		if (s != null && !"".equals(s)) {
			s = "[" + s.substring(0, s.length() - 1) + "]";
			parseJson(s);
		}


		initDB();
		// The adapter is created once and reused on later initView calls.
		if (adapter == null) {
			adapter = new ChatAdapter();
		}

		// 获取未读的notices
		getNotice();
		// 获取未读的cardnotices
		getCardNotice();
		chatListView.setAdapter(adapter);
		chatListView.setOnItemClickListener(this);
	}

	/**
	 * This must follow initView, because chatLayout is added here as the header of
	 * conversationListView, before super.setUpView runs.
	 */
	@Override
	protected void setUpView() {
		registerForContextMenu(conversationListView);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有头部视图，位置需减一
				int index = position > 0 ? position - 1 : position;
				// Example: list position 3 maps to conversation index 2, and position 0 (the
				// header itself) maps to 0.
				EMConversation conversation = conversationListView.getItem(index);

				String username = conversation.getUserName();
				// Opening a chat with the signed-in user is refused with a toast.
				if (username.equals(EMClient.getInstance().getCurrentUser()))
					Toast.makeText(getActivity(), "不能同自己会话！", Toast.LENGTH_SHORT).show();
				else {
					// start chating
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// chatType 3 marks a chat room and 2 marks any other group; single chats get
					// no chatType extra.
					if (conversation.isGroup()) {
						if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
							intent.putExtra("chatType", 3);
						}else{
							intent.putExtra("chatType", 2);
						}
					}
					intent.putExtra("userId", username);
					startActivity(intent);
				}
			}
		});

		conversationListView.setConversationListHelper(new EaseConversationList.EaseConversationListHelper() {
			@Override
			public String onSetItemSecondaryText(EMMessage lastMessage) {
				// Only red-packet and transfer messages get custom text; every other message
				// returns null.
				String content = null;
				if (lastMessage.getBooleanAttribute("is_open_money_msg", false)) {
					String sendNick = lastMessage.getStringAttribute("money_sender", "");//红包发送者昵称
					String receiveNick = lastMessage.getStringAttribute("money_receiver", "");//红包领取者昵称
					// A received red-packet notice names the receiver. A sent one names the
					// sender, unless the sender and receiver are the same.
					if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
						content = String.format(getResources().getString(R.string.msg_someone_take_red_packet), receiveNick);
					} else {
						if (sendNick.equals(receiveNick)) { // 发送者和领取者相同
							content = getResources().getString(R.string.msg_take_red_packet);
						} else {
							content = String.format(getResources().getString(R.string.msg_take_someone_red_packet), sendNick);
						}
					}
				} else if(lastMessage.getBooleanAttribute("money_is_transfer_message", false)) {
					String transferAmount = lastMessage.getStringAttribute("money_transfer_amount", "");
					if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
						content = String.format(getResources().getString(R.string.msg_transfer_to_you), transferAmount);
					} else {
						content = String.format(getResources().getString(R.string.msg_transfer_from_you), transferAmount);
					}
				}
				return content;
			}
		});
		conversationListView.addHeaderView(chatLayout);
		super.setUpView();
	}

	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The flag becomes deleteConversation's second argument: delete_message also removes the
		// stored messages, while delete_conversation keeps them.
		boolean deleteMessage = false;
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
		}
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int positionMy = menuInfo.position;
		// Shifts by one for the header row, matching the click listener.
		if(positionMy > 0){
			positionMy--;
		}
		EMConversation tobeDeleteCons = conversationListView.getItem(positionMy);
		// When no conversation is found, nothing is deleted, but the menu event is still reported
		// as handled.
		if (tobeDeleteCons == null) {
			return true;
		}
		// Group chats also drop their @-me record, so the mention marker does not outlive the
		// conversation.
		if(tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat){
			EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
		}
		try {
			// 删除此会话
			EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After deletion, the conversation list is refreshed and the tab's unread label is
		// recomputed.
		refresh();

		// 更新消息未读数
		TableActivity.getInstance().updateUnreadLabel();

		return true;
	}

	/**
	 * Refreshes the inherited conversation list each time the screen resumes. The header rows are
	 * rebuilt only by initView, the receiver and the long-click delete.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Pairs with the registerReceiver call in initView.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}


	/**
	 * Draws the header rows from historys. It reads the unread counts and, on every getView,
	 * queries OutlineRecord rows for the group badge.
	 */
	private class ChatAdapter extends BaseAdapter {


		

		@Override
		public int getCount() {
			// Returns at most 2, so with the three fixed rows only the notification and card rows
			// are shown.
			if (historys.size() >= 3) {
				return 2;
			} else {
				return historys.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled views keep their ViewHolder in the tag. Newly inflated ones make the avatar
			// square, with each side set to app.gethWidth().
			if (convertView == null) {
				convertView = View.inflate(
						EaseChatContactsFragmentMy.this.getActivity(),
						R.layout.layout_chatlist_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.pro = (CircleImageView) convertView
						.findViewById(R.id.chatlist_pro);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.chatlits_name);
				viewHolder.lc = (TextView) convertView
						.findViewById(R.id.chatlist_lastinfo);
				viewHolder.lt = (TextView) convertView
						.findViewById(R.id.chatlist_lt);
				viewHolder.xiaodian = (TextView) convertView
						.findViewById(R.id.chatlist_littlecurcle);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.pro
						.getLayoutParams();
				params.height = app.gethWidth();
				params.width = app.gethWidth();
				viewHolder.pro.setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows 0 and 1 always show their assistant names, replacing whatever Rname historys
			// holds.
			if (position == 0) {
				viewHolder.name.setText("通知助手");
			} else if (position == 1) {
				viewHolder.name.setText("接送助手");
			}

			if (historys.get(position).getLastTime() != null) {
				viewHolder.lt.setText(Timeutil.parseTime(historys.get(
						position).getLastTime()));
			}
			// Hidden first because a recycled view may still show the badge from another row.
			viewHolder.xiaodian.setVisibility(View.GONE);
			// Types 0 to 2 follow the message type codes from parseJson: text with expressions,
			// image and voice.
			if (historys.get(position).getType() == 0) {
				SpannableString stringsend = FaceConversionUtil
						.getInstace()
						.getExpressionString(
								EaseChatContactsFragmentMy.this.getActivity(),
								historys.get(position).getLastContent());
				viewHolder.lc.setText(stringsend);
			}
			if (historys.get(position).getType() == 1) {
				viewHolder.lc.setText("图片");
			}
			if (historys.get(position).getType() == 2) {
				viewHolder.lc.setText("语音");
			}

			try {
				if (historys.get(position).getType() == 3) {
					viewHolder.pro.setImageResource(R.drawable.chattongzhi);
					viewHolder.lc.setText(historys.get(position)
							.getLastContent());
					// The count text is set even when it is zero; only the badge's visibility
					// depends on it.
					if (unReadNoticeCount != 0) {
						viewHolder.xiaodian.setVisibility(View.VISIBLE);
					}
					viewHolder.xiaodian.setText(unReadNoticeCount + "");
				}
				if (historys.get(position).getType() == 4) {
					viewHolder.pro.setImageResource(R.drawable.cardnotice);
					viewHolder.lc.setText(historys.get(position)
							.getLastContent());
					if (unReadCardNoticeCount != 0) {
						viewHolder.xiaodian.setVisibility(View.VISIBLE);
					}
					viewHolder.xiaodian.setText(unReadCardNoticeCount + "");
				}
				if(historys.get(position).getType() == 6){
					if(historys.get(position).getLastTime() != null){
						viewHolder.lt.setText(Timeutil.parseTime(historys.get(
								position).getLastTime()));
					}
				}
				// 群快捷键
				try {
					// Records of the current uid with flag 0 and a non-empty q_id count toward the
					// group badge. That badge is shown, with no text, only for position 2.
					grouphelper = new ArrayList<OutlineRecord>();
					grouphelper = db.findAll(Selector.from(OutlineRecord.class).where("uid", "=", app.getUid()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				int showxiaodian = 0;
				for (int i = 0; i < grouphelper.size(); i++) {
					if(grouphelper.get(i).getQ_id() !=null && grouphelper.get(i).getFlag() == 0 && position == 2){
						if(!grouphelper.get(i).getQ_id().isEmpty()){
							showxiaodian++;
						}
					}
				}
				if(position == 2){
					if(showxiaodian ==0){
						viewHolder.xiaodian.setVisibility(View.GONE);
					} else {
						viewHolder.xiaodian.setVisibility(View.VISIBLE);
						viewHolder.xiaodian.setText("");
					}
				}
			} catch (OutOfMemoryError e) {
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			CircleImageView pro;
			TextView name;
			TextView lc;
			TextView lt;
			TextView xiaodian;
		}

	}

}
