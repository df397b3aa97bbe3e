/*
 * Runs a group chat screen for one group, whose q_id comes from the launching intent. Stored
 * messages are loaded ten at a time from the local database into chatContent and shown by
 * MyChatAdapter; text, photos and voice clips the user sends are appended to the same list. Each
 * outgoing message is built as a tagged string, saved as a pending Chat row and handed to
 * GroupSocketThreadManager together with the handler, whose messages later mark rows as sent or
 * add new items on the main thread. A broadcast receiver moves offline records into the chat table
 * and clears the app's out-of-service flag, which gates every send, photo and recording action.
 * onPause stores the scroll position and a ChatHistory summary of the last message, and onResume
 * restores the position.
 */
package com.Calvibex.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.chatRecord.RecordUtil;
import com.Calvibex.Teach.chatface.FaceConversionUtil;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.Chat;
import com.Calvibex.Teach.entrys.ChatHistory;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.myinterface.OnDownLoadFileListener;
import com.Calvibex.Teach.myinterface.OnUploadFileListener;
import com.Calvibex.Teach.socket.GroupSocketThreadManager;
import com.Calvibex.Teach.socket.NetManager;
import com.Calvibex.Teach.socket.SocketThreadManager;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.Calvibex.Teach.utils.ConnectedUtils;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.ImageCompressUtils;
import com.Calvibex.Teach.utils.NetworkUtil;
import com.Calvibex.Teach.utils.PushUtil;
import com.Calvibex.Teach.utils.SoftUtils;
import com.Calvibex.Teach.utils.ToastUtil;
import com.Calvibex.Teach.utils.UploadFileUtil;
import com.Calvibex.Teach.utils.VeDate;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 聊天界面
 */
public class GroupChatActivity1 extends Activity implements View.OnClickListener, TextWatcher,
		View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		OnUploadFileListener, OnDownLoadFileListener, View.OnLongClickListener {
	/**
	 * Request code for the camera intent; onActivityResult tells the two picker results apart by
	 * this value and REQUEST_PHOTOALBUM.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTOALBUM = 2;
	private ClipboardManager mClipboard = null;
	/**
	 * Path of the file the camera was told to write to; it is set just before the camera starts
	 * and read back in onActivityResult when the result carries no data.
	 */
	private String carmepath = "";

	// 上部分控件
	private Button send;
	private ImageView callCamera;// 打开相机
	private ImageView callPhotoAlbum;// 打开相册
	private ImageView callVideo;// 语音文字转换

	// 语音文本转化
	private RecognizerDialog iatDialog;
	private SpeechRecognizer mIat;
	/**
	 * Collects partial speech recognition results; it is recreated each time the speech dialog
	 * opens, so text from an earlier session is not carried over.
	 */
	private StringBuffer resultString;

	/**
	 * Emoji panel; hideFaceLayout and the back key close it before anything else.
	 */
	private LinearLayout layout;
	private LinearLayout fujianLayout;
	private EditText mEtInput;
	private ListView chatListView;
	private Button sendRecord;
	private TextView titlename;
	private CheckBox yuyin;
	private CheckBox biaoqing;
	private CheckBox tianjia;
	/**
	 * Messages in display order, oldest first. Pages of older rows are inserted at index 0, new
	 * messages are appended, and the adapter reads straight from this list.
	 */
	private ArrayList<Chat> chatContent;
	private static final String TAG = "ChatActivity";
	private MyChatAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String title;
	/**
	 * Records voice clips between a long press on the record button and the finger lifting off it.
	 */
	private RecordUtil recordUtil;
	private CalviBexApp app;
	/**
	 * Never assigned in this class, so it keeps its default 0, which equals TYPE_TEXT; the send
	 * button therefore always sends the typed text.
	 */
	private int type;
	private String q_id;
	/**
	 * Created on the main thread, so every message is handled on the UI thread, including those
	 * posted from socket, upload and download callbacks; that is where chatContent and the adapter
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("UseValueOf")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case IMAGESENDING:
				// IMAGESENDING toggles the popup: it is shown under the title when hidden and
				// dismissed when already showing.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(titlename, -250, 35);
				} else {
					popupWindow.dismiss();
				}
				break;
			case IMAGESUCCESS:
				popupWindow.dismiss();
				break;
			case SUCCESS:// 发送成功
				// Walks from the newest row backwards, so the most recent chat whose info equals
				// the reported text is the one marked sent; obj must be the exact string built by
				// setSendMessage.
				for (int i = chatContent.size() - 1; i >= 0; i--) {
					Chat chat = chatContent.get(i);
					if (chat != null && chat.getInfo() != null
							&& chat.getInfo().equals(msg.obj.toString())) {
						chat.setIsSend(true);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				print("ok");
				break;
			case FAIL:// 发送失败
				// A failed send sets the out-of-service flag, which blocks sending, photos and
				// recording until a CC broadcast clears it.
				adapter.notifyDataSetChanged();
				app.setOutService2(true);
				break;
			case RECIEVE:
				adapter.notifyDataSetChanged();
				break;
			case SENDRECORDSUCCESS:// 发送录音成功
				String Rcontent = (String) msg.obj;
				// The recording result is the comma-separated record content; sendMessageC adds it
				// to the list and puts its third field on the wire.
				sendMessageC(TYPE_RECORD, Rcontent);
				adapter.notifyDataSetChanged();
				break;
			case RECIEVERECORDSUCCESS:// 接收录音成功
				// arg1 is an index into chatContent, so it must still point at the same row when
				// this message arrives.
				int position = msg.arg1;
				chatContent.get(position).setContent((String) msg.obj);
				chatContent.get(position).setUid(app.getUid());
				adapter.notifyDataSetChanged();
				try {
					db.save(chatContent.get(position));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				break;
			case SENDIMGSUCCESS:
				String iContent = (String) msg.obj;
				sendMessageC(TYPE_IMG, iContent);
				adapter.notifyDataSetChanged();
				break;
			case RECIEVEIMGSUCCESS:
				// A downloaded image arrives as a ready Chat from onDownloadSuccess; it is tagged
				// with the current uid, appended and stored.
				Chat chat = (Chat) msg.obj;
				chat.setUid(app.getUid());
				chatContent.add(chat);
				adapter.notifyDataSetChanged();
				try {
					db.save(chat);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTRECORD:// 开始录音
				Toast.makeText(getApplicationContext(), "录音开始", Toast.LENGTH_SHORT).show();
				break;
			case RECORDTOOSHORT:// 录音时间太短
				Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
				break;
			case OPENRECORD:
				sendRecord.setEnabled(true);
				break;
			default:
				break;
			}
			// Runs after every case, including unknown codes, so any handled message scrolls the
			// list to its last row.
			chatListView.setSelection(chatContent.size() - 1);
		};
	};
	private String rimg;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Offline records stored for this group and user are copied into Chat rows that keep
			// their _id. They are appended to the screen and then deleted, so the next broadcast
			// does not add them twice.
			if (intent.getAction().equals("com.example.lebaobeiapp.services.AC")) {
				List<OutlineRecord> list = new ArrayList<OutlineRecord>();
				try {
					list = db.findAll(Selector.from(OutlineRecord.class)
							.where("q_id", "=", q_id).and("uid", "=",
									app.getUid()));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				for (OutlineRecord outlineRecord : list) {
					Chat chat = new Chat();
					chat.set_id(outlineRecord.get_id());// 同一毫秒转存的多条离线消息主键不重复
					chat.setContent(outlineRecord.getContent());
					chat.setFlag(outlineRecord.getFlag());
					chat.setRId(outlineRecord.getRId());
					chat.setRName(outlineRecord.getRName());
					chat.setSendOrRecieve(outlineRecord.getSendOrRecieve());
					chat.setTime(outlineRecord.getTime());
					chat.setType(outlineRecord.getType());
					chat.setUid(app.getUid());
					chat.setImgurl(outlineRecord.getImgurl());
					chat.setQ_id(q_id);
					try {
						db.save(chat);
					} catch (DbException e) {
						e.printStackTrace();
					}
					chatContent.add(chat);
					adapter.notifyDataSetChanged();
				}
				if (list != null && list.size() > 0) {
					try {
						db.deleteAll(list);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				chatListView.setSelection(chatContent.size() - 1);
			}
			// Status replies from the socket service: "send: ok", or any reply containing
			// "random", clears the out-of-service flag and re-enables sending. Other replies are
			// only logged.
			if (intent.getAction().equals("com.example.lebaobeiapp.services.CC")) {
				String value = intent.getStringExtra("response2");
				if (value.equals("send: ok") || value.contains("random")) {
					adapter.notifyDataSetChanged();
					app.setOutService2(false);
				} else {
					if (value.indexOf("sid:") == -1) {
						print("格式不正确");
					} else {
						value.substring(4, value.indexOf("sn:"));
						print(value);
					}
				}
			}
		}
	};
	/**
	 * Shared xUtils database handle, taken from the application or created through it when none
	 * exists yet.
	 */
	private DbUtils db;
	/**
	 * Number of stored chats for this group and user, counted once in setData. The pull-to-refresh
	 * checks compare offset against it to decide whether older pages remain.
	 */
	private long mAllCount;
	/**
	 * Start row of the last page loaded; 0 is the newest page, because getChatRecord orders rows
	 * by time descending.
	 */
	private int offset = 0;
	/**
	 * Values stored in Chat.type. The message codes that follow are a separate numbering used only
	 * as Message.what, so SUCCESS and TYPE_IMG can share the value 1 without conflict.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMG = 1;
	private static final int TYPE_RECORD = 2;
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	private static final int RECIEVE = 2;
	private static final int SENDRECORDSUCCESS = 3;
	private static final int RECIEVERECORDSUCCESS = 4;
	/**
	 * Scroll position saved by recordCurrentPosition: the first visible row here, and its top
	 * pixel offset in top.
	 */
	private int index;
	private int top;
	/**
	 * Player for the clip being played; playRecord replaces it and onPause releases it.
	 */
	private MediaPlayer player;
	private static final int SENDIMGSUCCESS = 5;
	private static final int RECIEVEIMGSUCCESS = 6;
	private static final int STARTRECORD = 7;
	private static final int RECORDTOOSHORT = 8;
	private static final int OPENRECORD = 9;
	/**
	 * Handler codes that toggle and dismiss the image-sending popup.
	 */
	public static final int IMAGESENDING = 123;
	public static final int IMAGESUCCESS = 321;
	/**
	 * Static flag raised in onCreate and lowered in onDestroy, so it can be read without an
	 * instance.
	 */
	public static boolean isTopActivity;
	private View popView;
	private PopupWindow popupWindow;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Send timestamps of outgoing messages, kept as strings. Each one equals the _id of the saved
	 * Chat, which exclamation uses to find rows older than ten seconds.
	 */
	List<String> listRandom = new ArrayList<String>();
	private String groupqid = "";
	private int textSize;
	private Context mContext = this;
	private Chat chat;
	private Boolean groupBoolean;
	/**
	 * Overlay shown while the keyboard or a panel is open; tapping it or pressing back calls
	 * hideGetEditClickView.
	 */
	private View getEditClickView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		app = (CalviBexApp) getApplication();
		// Reuses the application's database handle when one exists, so every screen works on the
		// same handle.
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			// Makes sure the Chat table exists before setData counts and queries it.
			db.createTableIfNotExist(Chat.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ConnectedUtils.checkConnection(getApplicationContext());
		isTopActivity = true;
		SharedPreferences mPref = getSharedPreferences("chatSetting",
				Context.MODE_PRIVATE);
		// Text size in sp for the input and the bubbles; 16 when nothing has been saved.
		textSize = mPref.getInt("textsize", 16);
		NetManager.instance().init(this);
		SocketThreadManager.sharedInstance();
		recordUtil = new RecordUtil();
		// initView must run first, because setData, setptr and setEditeWidth use the widgets it
		// finds. setData fills q_id before regBroadcast registers the receiver that queries by it,
		// and initPopView must run before the handler can receive IMAGESENDING.
		initView();
		initVedio();
		initImageLoader();
		setData();
		regBroadcast();
		setEditeWidth();
		initPopView();
		// The keyboard starts hidden, and the window is resized when it opens, so the list shrinks
		// instead of being covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initPopView() {
		// The popup is inflated once; the handler only shows or dismisses it afterwards.
		popView = View.inflate(getApplication(), R.layout.popsendimage, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setAnimationStyle(R.style.dialog_anim);
	}

	/**
	 * Closes every input surface at once: the overlay, the attachment panel, the emoji panel and
	 * the keyboard.
	 */
	public void hideGetEditClickView() {
		getEditClickView.setVisibility(View.GONE);
		fujianLayout.setVisibility(View.GONE);
		hideFaceLayout();
		// 隐藏键盘
		SoftUtils.hideSoft(mEtInput, getApplication());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes things in order: the emoji panel first, then the overlay with its panels and
		// keyboard. Only when neither is open does it finish the screen with the slide-out
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hideFaceLayout()) {
				return true;
			}
			if (getEditClickView.getVisibility() == View.VISIBLE) {
				hideGetEditClickView();
				return true;
			}
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setData() {
		setptr();
		chatContent = new ArrayList<Chat>();
		// q_id identifies the group; every query, saved row and history entry is filtered by it
		// together with the current uid.
		q_id = getIntent().getStringExtra("q_id");
		title = getIntent().getStringExtra("title");
		groupBoolean = getIntent().getBooleanExtra("activity", false);
		try {
			mAllCount = db.count(Selector.from(Chat.class).where("q_id", "=",
					q_id).and("uid", "=", app.getUid()));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Offline records are moved into the Chat table before the first page loads, so they show
		// up among the newest rows without being appended by hand.
		List<OutlineRecord> outChats = new ArrayList<OutlineRecord>();
		try {
			outChats = db.findAll(Selector.from(OutlineRecord.class)
					.where("q_id", "=", q_id).and("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		for (OutlineRecord outlineRecord : outChats) {
			Chat chat = new Chat();
			chat.set_id(outlineRecord.get_id());// 同一毫秒转存的多条离线消息主键不重复
			chat.setContent(outlineRecord.getContent());
			chat.setFlag(outlineRecord.getFlag());
			chat.setRId(outlineRecord.getRId());
			chat.setRName(outlineRecord.getRName());
			chat.setSendOrRecieve(outlineRecord.getSendOrRecieve());
			chat.setTime(outlineRecord.getTime());
			chat.setType(outlineRecord.getType());
			chat.setUid(app.getUid());
			chat.setImgurl(outlineRecord.getImgurl());
			chat.setQ_id(q_id);
			try {
				db.save(chat);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (outChats != null && outChats.size() > 0) {
			try {
				db.deleteAll(outChats);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Loads the newest ten rows; offset is still 0 at this point.
		getChatRecord(offset);
		send.setOnClickListener(this);
		callCamera.setOnClickListener(this);
		callPhotoAlbum.setOnClickListener(this);
		callVideo.setOnClickListener(this);
		mEtInput.addTextChangedListener(this);
		mEtInput.setTextSize(textSize);
		mEtInput.setOnClickListener(this);
		sendRecord.setOnTouchListener(this);
		sendRecord.setOnLongClickListener(this);
		getEditClickView.setOnClickListener(this);
		// The input takes focus, but the keyboard is hidden straight away, so the screen opens
		// without it.
		mEtInput.requestFocus();
		SoftUtils.hideSoft(this);
		// The whole window also uses onTouch, which only reacts to the record button, so every
		// other touch passes through unchanged.
		getWindow().getDecorView().setOnTouchListener(this);
		yuyin.setOnCheckedChangeListener(this);
		biaoqing.setOnCheckedChangeListener(this);
		tianjia.setOnCheckedChangeListener(this);
		// Sets the saved position to the last row, so the first onResume scrolls to the bottom.
		index = chatContent.size() - 1;
		titlename.setText(title);
		// While the input has focus, this listener gets the back key first and closes the overlay
		// before the activity's onKeyDown sees the key.
		mEtInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (getEditClickView.getVisibility() == View.VISIBLE) {
						hideGetEditClickView();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reads ten rows starting at offset, newest first, sorts that page by Chat's own ordering and
	 * inserts it at the front of chatContent, keeping older pages above newer ones. Example with
	 * 25 stored rows: offset 0 gives the newest ten, offset 10 the next ten, offset 20 the last
	 * five.
	 */
	private void getChatRecord(int offset) {
		List<Chat> chatdb = null;
		try {
			chatdb = db.findAll(Selector.from(Chat.class).where("q_id", "=", q_id)
					.and("uid", "=", app.getUid()).offset(offset).limit(10)
					.orderBy("time", true));
			Collections.sort(chatdb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (chatdb != null && chatdb.size() > 0) {
			// Nothing is added when the query fails or finds no rows, so such a page leaves the
			// list unchanged.
			chatContent.addAll(0, chatdb);
		}
	}

	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.lebaobeiapp.services.CC");
		filter.addAction("com.example.lebaobeiapp.services.AC");
		filter.addAction("GetNewMessageFromBackground");
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		// The adapter is created once and survives pause and resume; it is reattached on every
		// resume.
		if (adapter == null) {
			adapter = new MyChatAdapter();
		}
		chatListView.setAdapter(adapter);
		// If the saved row was the last one, the list jumps to the bottom so rows added meanwhile
		// are visible. Otherwise the exact first row and pixel offset saved in onPause are
		// restored.
		if (index == chatContent.size() - 1) {
			chatListView.setSelection(chatContent.size() - 1);
		} else {
			chatListView.setSelectionFromTop(index, top);
		}
		super.onResume();
	}

	private void initView() {
		chatListView = (ListView) findViewById(R.id.chat_contentlist);
		chatListView.setOnItemClickListener(this);
		yuyin = (CheckBox) findViewById(R.id.chat_yuyin);
		biaoqing = (CheckBox) findViewById(R.id.chat_face);
		tianjia = (CheckBox) findViewById(R.id.chat_fujian);
		send = (Button) findViewById(R.id.chat_send);
		callCamera = (ImageView) findViewById(R.id.callCamera);
		callPhotoAlbum = (ImageView) findViewById(R.id.callPhoto);
		callVideo = (ImageView) findViewById(R.id.callVideo);
		sendRecord = (Button) findViewById(R.id.chat_record);
		titlename = (TextView) findViewById(R.id.titlename);
		mEtInput = (EditText) findViewById(R.id.chat_edit_edittext);
		layout = (LinearLayout) findViewById(R.id.facelayout);
		fujianLayout = (LinearLayout) findViewById(R.id.fujianlayout);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.chat_refreshtextframelayout);
		getEditClickView = findViewById(R.id.view_get_edit_click);
	}

	private void setptr() {
		// Pulling down is only allowed while offset <= mAllCount - 10 and the list is not empty.
		// Example with 25 stored rows: offset is 0 after the first page and 0 <= 15, so a pull
		// loads ten more at offset 10. The next pull loads the last five at offset 20, and after
		// that 20 <= 15 fails and pulling is refused.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				if (offset <= mAllCount - 10 && chatContent.size() > 0) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,
							content, header);
				} else {
					return false;
				}
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (offset <= mAllCount - 10) {
					// The next page starts after every row already on screen, so messages sent or
					// received here also count towards the offset.
					offset = chatContent.size();
					final int shotcount = chatContent.size();
					getChatRecord(offset);
					// After one second the list is refreshed and scrolled to size minus shotcount,
					// which is where the previous first row now sits (for example 20 - 10 = 10),
					// so the view does not jump. Then the header closes.
					chatListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							chatListView.setSelection(chatContent.size()
									- shotcount);
							ptrFrame.refreshComplete();
						}
					}, 1000);
				} else {
					// The header is closed even when no page is loaded, because it is kept open
					// while refreshing.
					ptrFrame.refreshComplete();
				}
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f); // 设置阻力
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f); // 设置距离顶部
		ptrFrame.setDurationToClose(100); // 设置闭合时间
		ptrFrame.setDurationToCloseHeader(500); // 设置头部闭合的时间
		// false makes the refresh fire when the finger is released, not as soon as the pull passes
		// the threshold.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true); // 设置保持头在刷新
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_get_edit_click:
			hideGetEditClickView();
			break;
		// Tapping the input closes the emoji and attachment panels and shows the overlay. The
		// scroll to the last row runs 500 ms later, after the window has had time to resize for
		// the keyboard.
		case R.id.chat_edit_edittext:
			hideFaceLayout();
			fujianLayout.setVisibility(View.GONE);
			getEditClickView.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (chatListView != null && adapter != null) {
						chatListView.setSelection(adapter.getCount() - 1);
					}
				}
			}, 500);
			break;
		// Sending needs both the network flag and a cleared service flag. The input is cleared
		// only after a send attempt, while the keyboard and overlay are hidden in every case.
		case R.id.chat_send:
			if (CalviBexApp.isConnet) {
				if (!app.isOutService2()) {
					sendMessageC(type, null);
					adapter.notifyDataSetChanged();
					mEtInput.setText("");
				} else {
					Toast.makeText(getApplication(), "与服务器连接失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplication(), "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
			// 隐藏键盘
			SoftUtils.hideSoft(mEtInput, getApplication());
			getEditClickView.setVisibility(View.GONE);
			break;
		case R.id.callCamera:
			if (CalviBexApp.isConnet) {
				if (!app.isOutService2()) {
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Folder where onActivityResult later writes the compressed copy of the camera
					// photo.
					File cfile = new File(getFilesDir() + "/imagecompress");
					if (!cfile.exists()) {
						cfile.mkdirs();
					}
					File file;
					// Uses app-private storage when external storage is not mounted, and a folder
					// on external storage otherwise; the file name is the current time in
					// milliseconds.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File folder = new File(getFilesDir() + "/myimage/");
						if (!folder.exists()) {
							folder.mkdirs();
						}
						file = new File(getFilesDir() + "/myimage/",
								String.valueOf(System.currentTimeMillis())
										+ ".jpg");
					} else {
						File folder = new File(
								Environment.getExternalStorageDirectory()
										+ "/myimage/");
						if (!folder.exists()) {
							folder.mkdirs();
						}
						file = new File(
								Environment.getExternalStorageDirectory()
										+ "/myimage/",
								String.valueOf(System.currentTimeMillis())
										+ ".jpg");
					}

					carmepath = file.getPath();
					// With EXTRA_OUTPUT set, the camera writes the full picture to this file and
					// may return no data; onActivityResult then falls back to carmepath.
					Uri imageUri = Uri.fromFile(file);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					startActivityForResult(openCameraIntent, REQUEST_CAMERA);
				} else {
					Toast.makeText(getApplication(), "与服务器连接失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplication(), "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.callPhoto:
			if (CalviBexApp.isConnet) {
				if (!app.isOutService2()) {
					Intent intentP = new Intent();
					intentP.setAction(Intent.ACTION_GET_CONTENT);
					intentP.setType("image/*");
					startActivityForResult(intentP, REQUEST_PHOTOALBUM);
				} else {
					Toast.makeText(getApplication(), "与服务器连接失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplication(), "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Speech-to-text needs the network; results arrive in recognizerDialogListener and end up
		// in the input box.
		case R.id.callVideo: // 语音转文字
			if (!NetworkUtil.isConnect(mContext)) {
				ToastUtil.showText(mContext, R.string.network_disconnect);
				return;
			}
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();
			resultString = new StringBuffer();
			break;
		default:
			break;
		}
	}

	/**
	 * All three types take the same path. setSendMessage builds the wire string and also adds and
	 * stores the Chat; the bytes then go to the group socket manager with the handler, whose
	 * SUCCESS message is matched against that same string.
	 */
	private void sendMessageC(int type, String content) {
		switch (type) {
		case TYPE_TEXT:
			// For text the content argument is ignored; the text is read from the input box.
			String str = setSendMessage(TYPE_TEXT, mEtInput.getText().toString());
			if (!TextUtils.isEmpty(str.trim())) {
				GroupSocketThreadManager.sharedInstance().sendMsg(str.getBytes(), handler);
			}
			break;
		case TYPE_IMG:
			String iString = setSendMessage(TYPE_IMG, content);
			if (!TextUtils.isEmpty(iString.trim())) {
				GroupSocketThreadManager.sharedInstance().sendMsg(iString.getBytes(), handler);
			}
			break;
		case TYPE_RECORD:
			String rString = setSendMessage(TYPE_RECORD, content);
			if (!TextUtils.isEmpty(rString.trim())) {
				GroupSocketThreadManager.sharedInstance().sendMsg(rString.getBytes(), handler);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the tagged wire string
	 * "sid:<uid>sn:<name>c:<content>q_id:<group>type:<kind>random:<ms>" and, along the way,
	 * appends and saves a pending outgoing Chat. Example with uid 7, name me, text hi, group 3 and
	 * time 1234: sid:7sn:mec:hiq_id:3type:textrandom:1234.
	 */
	private String setSendMessage(int type, String s) {
		long date = System.currentTimeMillis();
		String sendMessage = new String();
		chat = new Chat();
		switch (type) {
		case TYPE_TEXT:
			sendMessage = "sid:" + app.getUid() + "sn:" + app.getUname() + "c:"
					+ s + "q_id:" + q_id + "type:text" + "random:" + date;
			chat.setContent(mEtInput.getText().toString());
			listRandom.add(date + "");
			break;
		case TYPE_IMG:
			// Image content is the comma-separated upload response. Only its second field goes on
			// the wire; the whole string stays in the Chat for display.
			String[] is = s.split(",");
			if (app != null) {
				sendMessage = "sid:" + app.getUid() + "sn:" + app.getUname()
						+ "c:" + is[1] + "q_id:" + q_id + "type:image"
						+ "random:" + date;
			}
			chat.setContent(s);
			listRandom.add(date + "");
			break;
		case TYPE_RECORD:
			// Recording content is comma separated: the third field is sent, and the adapter shows
			// the second as the length in seconds.
			String[] ss = s.split(",");
			sendMessage = "sid:" + app.getUid() + "sn:" + app.getUname() + "c:"
					+ ss[2] + "q_id:" + q_id + "type:record" + "random:" + date;
			chat.setContent(s);
			listRandom.add(date + "");
			break;
		default:
			break;
		}
		print("sendMessage:" + sendMessage);
		// _id takes the same millisecond value as the random tag, which ties the row to its
		// listRandom entry.
		chat.set_id("" + date);
		chat.setRId(null);
		chat.setSId(app.getUid());
		chat.setRName(title);
		// 0 marks an outgoing row, and the adapter picks the self layout for it.
		chat.setSendOrRecieve(0);
		chat.setTime(System.currentTimeMillis());
		chat.setType(type);
		chat.setFlag(1);
		// info keeps the full wire string so the SUCCESS branch of the handler can find this row
		// again.
		chat.setInfo(sendMessage);
		// The row starts unsent and shows the unsent marker until SUCCESS or exclamation marks it
		// sent.
		chat.setIsSend(false);
		chat.setUid(app.getUid());
		if (q_id != null) {
			chat.setQ_id(q_id);
		}
		chatContent.add(chat);
		try {
			db.save(chat);
			// Reloads the stored row by its time and uid into the chat field; chatContent keeps
			// the object added above.
			chat = db.findFirst(Selector.from(Chat.class).where("time", "=", chat.getTime()).and("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sendMessage;
	}

	private void getRecieveMessage(String s) {
		Chat chat = new Chat();
		chat.set_id("" + System.currentTimeMillis());
		chat.setRId(s.substring(4, s.indexOf("sn:")));
		chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
		chat.setContent(s.substring(s.indexOf("sc:") + 3, s.indexOf("st:")));
		chat.setTime(System.currentTimeMillis());
		String type;
		if (s.contains("rm:")) {
			type = s.substring(s.indexOf("type:") + 5, s.indexOf("rm:"));
		} else {
			type = s.substring(s.indexOf("type:") + 5);
		}
		chat.setSId(app.getUid());
		chat.setSendOrRecieve(1);
		chat.setFlag(1);
		chat.setUid(app.getUid());
		if (type.equals("text")) {
			chat.setType(TYPE_TEXT);
			chatContent.add(chat);
			try {
				db.save(chat);
			} catch (DbException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(RECIEVE);
		}
		if (type.equals("record")) {
			chat.setType(TYPE_RECORD);
			int d = PushUtil.getDuration(chat.getContent());
			chat.setContent(d + "," + chat.getContent());
			chatContent.add(chat);
			try {
				db.save(chat);
			} catch (DbException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			chatListView.setSelection(chatContent.size() - 1);
		}
		if (type.equals("image")) {
			chat.setType(TYPE_IMG);
			chatContent.add(chat);
			try {
				db.save(chat);
			} catch (DbException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			chatListView.setSelection(chatContent.size() - 1);
		}
		if (s.contains("rm:")) {
			s.substring(s.indexOf("rm:") + 3);
		}
	}

	private String getImageUrl(String uid) {
		String imageUrl = null;
		if (app.getUid().equals(uid)) {
			imageUrl = app.getImageUrl();
		} else {
			if (app.getTeachers() != null) {
				for (Teacher teacher : app.getTeachers()) {
					if (teacher.getUid().equals(uid)) {
						imageUrl = teacher.getImageurl();
						return imageUrl;
					}
				}
			}
			if (app.getClasses() != null && app.getClasses().size() > 0) {
				for (MultipleClassEntry classes : app.getClasses()) {
					for (Classmate classmate : classes.getClassbaby()) {
						if (classmate.getUid().equals(uid)) {
							imageUrl = classmate.getImageurl();
							return imageUrl;
						}
					}
				}
			}
		}
		return imageUrl;
	}

	/**
	 * Initialises the shared image loader with default settings. The options show placeholders
	 * while loading and for empty or failed URIs, cache images in memory and on disk, follow EXIF
	 * orientation, and use RGB_565, which takes two bytes per pixel instead of four.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void print(String s) {
		Log.i(TAG, s);
	}

	public void back(View v) {
		stopActivity();
	}

	/**
	 * The transition is applied right after finish, so the screen slides out to the right.
	 */
	private void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * Builds rows from chatContent. getView inflates a fresh row on every call and ignores
	 * convertView, so all listeners and sizes are set anew each time.
	 */
	class MyChatAdapter extends BaseAdapter {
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

		/**
		 * @param testSize
		 * @return 每行文字的个数
		 */
		private int getMaxEms(float testSize) {
			// The width left for text is the display width minus 200 dp in pixels, divided by the
			// text size in pixels, then raised to the next even number above it. Example: 480 px
			// free at 48 px gives 10, which becomes 12; a result of 9 would become 10.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);
			print("屏幕宽度" + display.getWidth());
			Point outSize = new Point();
			display.getSize(outSize);
			print("屏幕宽度" + outSize.x);
			int tlength = display.getWidth()
					- DisplayUtil.dip2px(200, displayMetrics.density);
			print("textsize" + testSize);
			int ems = (int) (tlength / testSize);
			if (ems % 2 == 0) {
				ems += 2;
			} else {
				ems += 1;
			}
			print("字体个数：" + ems);
			return ems;
		}

		@SuppressLint("UseValueOf")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// sendOrRecieve 0 picks the outgoing layout; any other value picks the incoming one.
			if (chatContent.get(position).getSendOrRecieve() == 0) {// 发送
				ViewHolder send;
				view = View.inflate(getApplicationContext(),
						R.layout.layout_chat_item_self, null);
				send = new ViewHolder();
				send.pro = (CircleImageView) view
						.findViewById(R.id.send_chat_pro);
				send.text = (TextView) view.findViewById(R.id.send_chat_text);
				send.image = (ImageView) view.findViewById(R.id.send_chat_image);
				send.imgUnSend = (ImageView) view.findViewById(R.id.img_un_send);
				// getMaxEms receives the layout's text size in pixels, measured before the saved
				// sp size is applied.
				send.text.setMaxEms(getMaxEms(send.text.getTextSize()));
				send.text.setTextSize(textSize);
				send.image.setImageBitmap(null);
				// Tapping one's own avatar opens MeInformation for the current uid.
				send.pro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupChatActivity1.this,
								MeInformation.class);
						intent.putExtra("rid", app.getUid());
						startActivity(intent);
						overridePendingTransition(
								R.anim.base_slide_right_in,
								R.anim.base_slide_left_out);
					}
				});
				// Outgoing recording content has at least two comma fields; the second is the
				// length, shown followed by two single quotes.
				if (chatContent.get(position).getType() == TYPE_RECORD) {
					String[] s = chatContent.get(position).getContent()
							.split(",");
					send.text.setText(new Integer(s[1]) + "''  ");
					Drawable drawableright = getApplication().getResources()
							.getDrawable(R.drawable.one_two_three_four4);
					send.text.setCompoundDrawablesWithIntrinsicBounds(null,
							null, drawableright, null);
				}

				// Image bubbles are square, twice the avatar size on each side.
				if (chatContent.get(position).getType() == TYPE_IMG) {
					RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) send.image.getLayoutParams();
					imgParams.width = app.gethWidth() * 2;
					imgParams.height = app.gethWidth() * 2;
					send.image.setLayoutParams(imgParams);
					String[] s = chatContent.get(position).getContent()
							.split(",");
					// With a comma, the first field is a local file path and is wrapped as a file
					// URI. Without one, the content itself is used as the image URI.
					if (s.length > 1) {
						String url = ImageDownloader.Scheme.FILE.wrap(s[0]);
						imageLoader.displayImage(url, send.image, options);
					} else {
						imageLoader.displayImage(s[0], send.image, options);
					}
					// The viewer gets the second field when there is one, otherwise the first, as
					// a one-element array.
					final String[] ssArr = {s.length > 1 ? s[1] : s[0]};
					print("发出的图片信息" + ssArr[0]);
					send.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(mContext, ShowImageActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl", ssArr).putExtra("index", 0));
							overridePendingTransition(R.anim.zoomin, 0);
						}
					});
				}
				// Text runs through FaceConversionUtil, so emoji codes show up as images.
				if (chatContent.get(position).getType() == TYPE_TEXT) {
					SpannableString stringsend = FaceConversionUtil
							.getInstace().getExpressionString(
									getApplicationContext(),
									chatContent.get(position).getContent());
					send.text.setText(stringsend);
					// A long press copies the bubble text to the clipboard; returning false leaves
					// the event unconsumed.
					send.text.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mClipboard == null) {
								mClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
							}
							ClipData clip = ClipData.newPlainText(
									"simple text", send.text.getText());
							mClipboard.setPrimaryClip(clip);
							Toast.makeText(GroupChatActivity1.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
				}
				// Every bubble text gets a RecordClick, but it only acts when the row is a
				// recording.
				send.text.setOnClickListener(new RecordClick(send.text,
						position));
				LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) send.pro
						.getLayoutParams();
				paramsR.height = app.gethWidth();
				paramsR.width = app.gethWidth();
				send.pro.setLayoutParams(paramsR);
				// Outgoing avatars always show the current user's own image.
				imageLoader.displayImage(app.getImageUrl(), send.pro, options);
				// Unsent rows show the marker; INVISIBLE keeps its space, so the bubble does not
				// shift when the row is marked sent.
				if (!chatContent.get(position).getIsSend()) {
					send.imgUnSend.setVisibility(View.VISIBLE);
				} else {
					send.imgUnSend.setVisibility(View.INVISIBLE);
				}
				send.imgUnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(GroupChatActivity1.this)
								.setTitle("重新发送").setPositiveButton("确定", null)
								.setNegativeButton("取消", null).show();
					}
				});
			} else {// 接收
				ViewHolder recieve;
				view = View.inflate(getApplicationContext(),
						R.layout.layout_chat_item_other, null);
				recieve = new ViewHolder();
				recieve.pro = (CircleImageView) view.findViewById(R.id.other_pro);
				recieve.text = (TextView) view.findViewById(R.id.other_text);
				recieve.image = (ImageView) view.findViewById(R.id.other_image);
				recieve.recename = (TextView) view.findViewById(R.id.rename);
				imageLoader.displayImage(rimg, recieve.pro, options);
				recieve.pro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				recieve.text.setMaxEms(getMaxEms(recieve.text.getTextSize()));
				recieve.text.setTextSize(textSize);
				// For incoming recordings with two fields the first is the length; with more
				// fields the second is.
				if (chatContent.get(position).getType() == TYPE_RECORD) {
					String[] s = chatContent.get(position).getContent()
							.split(",");
					if (s.length == 2) {
						print("录音时间" + s[0]);
						recieve.text.setText("   " + new Integer(s[0]) + "''");
					} else if (s.length > 2) {
						print("录音时间" + s[1]);
						recieve.text.setText("   " + new Integer(s[1]) + "''");
					}
					Drawable drawableright = getApplication().getResources()
							.getDrawable(R.drawable.one_two_three_four);
					recieve.text.setCompoundDrawablesWithIntrinsicBounds(
							drawableright, null, null, null);
				}
				// Any failure while loading the sender's avatar or name falls back to a fixed head
				// image.
				try {
					imageLoader.displayImage(chatContent.get(position).getImgurl(),
							recieve.pro, options);
					recieve.recename.setText(chatContent.get(position).getRName());
				} catch (Exception e) {
					recieve.pro.setImageResource(R.drawable.consthead);
				}

				if (chatContent.get(position).getType() == TYPE_IMG) {
					RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) recieve.image
							.getLayoutParams();
					imgParams.width = app.gethWidth() * 2;
					imgParams.height = app.gethWidth() * 2;
					recieve.image.setLayoutParams(imgParams);
					String s[] = chatContent.get(position).getContent().split(
							",");
					if (s.length > 1) {
						String url = ImageDownloader.Scheme.FILE.wrap(s[0]);
						imageLoader.displayImage(url, recieve.image, options);
					} else {
						imageLoader.displayImage(s[0], recieve.image, options);
					}
					// The viewer receives the whole split content array.
					recieve.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(mContext, ShowImageActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("photoUrl", s).putExtra("index", 0));
							overridePendingTransition(R.anim.zoomin, 0);
						}
					});
				}
				if (chatContent.get(position).getType() == TYPE_TEXT) {
					SpannableString stringsend = FaceConversionUtil
							.getInstace().getExpressionString(
									getApplicationContext(),
									chatContent.get(position).getContent());
					recieve.text.setText(stringsend);
					recieve.text.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mClipboard == null) {
								mClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
							}
							ClipData clip = ClipData.newPlainText(
									"simple text", recieve.text.getText());
							mClipboard.setPrimaryClip(clip);
							Toast.makeText(GroupChatActivity1.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
				}
				recieve.text.setOnClickListener(new RecordClick(recieve.text,
						position));
				LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) recieve.pro
						.getLayoutParams();
				paramsL.height = app.gethWidth();
				paramsL.width = app.gethWidth();
				recieve.pro.setLayoutParams(paramsL);
			}
			TextView timeView = (TextView) view
					.findViewById(R.id.tv_chat_time_show);
			// Time labels only appear from the third row on, and only when the gap to the previous
			// row exceeds 300000 ms, that is five minutes. The label drops the last three
			// characters of the time text, such as a trailing ":30" seconds part.
			if (position > 1) {
				String currentTime = chatContent.get(position).getTime();
				if (VeDate.strToDateLong(currentTime).getTime()
						- VeDate.strToDateLong(
								chatContent.get(position - 1).getTime())
								.getTime() > 300000) {
					timeView.setText(currentTime.substring(0,
							currentTime.length() - 3));
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.GONE);
				}
			} else {
				timeView.setVisibility(View.GONE);
			}
			return view;
		}

		class ViewHolder {
			TextView text;
			TextView textTime;
			CircleImageView pro;
			ImageView image;
			ImageView record;
			TextView recename;
			TextView duraton;
			ImageView imgUnSend;
		}

		/**
		 * Starts playback of a recording row when nothing is playing yet; clicks on other row
		 * types do nothing.
		 */
		class RecordClick implements View.OnClickListener {
			private TextView recordtext;
			private int position;

			public RecordClick(int position) {
				this.position = position;
			}

			public RecordClick(TextView text, int position2) {
				recordtext = text;
				position = position2;
			}

			@Override
			public void onClick(View v) {
				if (!isplaying) {
					if (chatContent.get(position).getType() == TYPE_RECORD) {// 录音
						if (chatContent.get(position).getSendOrRecieve() == 0) {
							// The animated drawable goes on the same side as the static one: right
							// for sent rows, left for received ones. It must be an animation
							// drawable, because it is cast to AnimationDrawable for playRecord.
							Drawable drawableright = getApplication()
									.getResources().getDrawable(
											R.drawable.audio_list_ll);
							recordtext.setCompoundDrawablesWithIntrinsicBounds(
									null, null, drawableright, null);
							playRecord(recordtext,
									(AnimationDrawable) drawableright, position);
						} else {
							Drawable drawableright = getApplication()
									.getResources().getDrawable(
											R.drawable.audio_list_l);
							recordtext.setCompoundDrawablesWithIntrinsicBounds(
									drawableright, null, null, null);
							playRecord(recordtext,
									(AnimationDrawable) drawableright, position);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Saves the scroll position first, so onResume can restore it, and then frees the media
		// player.
		recordCurrentPosition();
		if (player != null) {
			player.release();
			player = null;
		}
		// Deletes any offline records still stored for this group and user.
		try {
			db.delete(OutlineRecord.class, WhereBuilder.b("q_id", "=", q_id)
					.and("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		ChatHistory chistory = null;
		boolean isExist = false;
		// Summarises the last row of chatContent into a ChatHistory for the conversation list;
		// nothing is written when the list is empty.
		if (chatContent.size() > 0) {
			try {
				chistory = db.findFirst(Selector.from(ChatHistory.class).where("uid", "=", app.getUid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// If the user already has history rows, the one for this q_id is updated when present
			// and a new one is saved otherwise. With no history at all, a new row is saved
			// directly.
			if (chistory != null) {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setLastContent(chatContent
						.get(chatContent.size() - 1).getContent());
				chatHistory.setLastTime(chatContent.get(chatContent.size() - 1)
						.getTime());
				chatHistory.setType(chatContent.get(chatContent.size() - 1)
						.getType());
				chatHistory.setRname(chatContent.get(chatContent.size() - 1)
						.getRName());
				chatHistory.setImgurl(rimg);
				chatHistory.setUid(app.getUid());
				chatHistory.setQ_id(q_id);
				List<ChatHistory> histories = null;
				try {
					histories = db.findAll(Selector.from(ChatHistory.class).where("uid", "=", app.getUid()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				for (ChatHistory history : histories) {
					if (history != null && history.getQ_id() != null && history.getQ_id().equals(q_id)) {
						isExist = true;
					}
				}
				if (isExist) {
					try {
						db.update(chatHistory);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						db.save(chatHistory);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				ChatHistory chatHistory = new ChatHistory();
				chatHistory.setRname(chatContent.get(chatContent.size() - 1)
						.getRName());
				chatHistory.setLastContent(chatContent
						.get(chatContent.size() - 1).getContent());
				chatHistory.setLastTime(chatContent.get(chatContent.size() - 1)
						.getTime());
				chatHistory.setType(chatContent.get(chatContent.size() - 1)
						.getType());
				chatHistory.setImgurl(rimg);
				chatHistory.setUid(app.getUid());
				chatHistory.setQ_id(q_id);
				try {
					db.save(chatHistory);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPause();
	}

	/**
	 * Stores the first visible row and its top offset in pixels (0 when no child is laid out) for
	 * onResume.
	 */
	private void recordCurrentPosition() {
		index = chatListView.getFirstVisiblePosition();
		View v = chatListView.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the record button reacts: lifting the finger stops the recording that onLongClick
		// started. Returning false keeps the button's own press and long-press handling working.
		if (v.getId() == R.id.chat_record) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("MainActivity", "按钮抬起");
				recordUtil.stopReco();
			}
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Holding the record button starts a recording if the network and service flags allow it;
		// RecordUtil is given the handler and this listener.
		if (v.getId() == R.id.chat_record) {
			if (CalviBexApp.isConnet) {
				if (!app.isOutService2()) {
					try {
						recordUtil.startReco(null, app.getUid(), app.getUname(), handler,
								this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplication(), "与服务器连接失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplication(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	private void sortChats(List<Chat> list) {
		Collections.sort(list, new Comparator<Chat>() {
			@Override
			public int compare(Chat lhs, Chat rhs) {
				int i = 1;
				try {
					i = dateParseToSeconds(rhs.getTime()).compareTo(
							dateParseToSeconds(lhs.getTime()));
				} catch (Exception e) {
				}
				return i;
			}
		});
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds; returns null when the text does not
	 * match that pattern.
	 */
	public Long dateParseToSeconds(String date) {
		Long l = null;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			l = f.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * True from the start of a playback until it completes; RecordClick ignores taps while it is
	 * set.
	 */
	private boolean isplaying = false;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// As soon as there is text, the attachment toggle gives way to the send button; emptying
		// the box swaps them back.
		if (s.length() > 0) {
			tianjia.setVisibility(View.GONE);
			send.setVisibility(View.VISIBLE);
		} else {
			tianjia.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Measures the input with unspecified specs to find its natural width, fixes that width, lets
	 * the height wrap, and allows up to three lines.
	 */
	private void setEditeWidth() {
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEtInput
				.getLayoutParams();
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mEtInput.measure(w, h);
		int width = mEtInput.getMeasuredWidth();
		int height = mEtInput.getMeasuredHeight();
		params.width = mEtInput.getMeasuredWidth();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mEtInput.setSingleLine(false);
		mEtInput.setMaxLines(3);
		mEtInput.setLayoutParams(params);
		print("text的宽度：" + width + " text的高度：" + height);
	}

	/**
	 * Returns whether the emoji panel was open, which onKeyDown uses to decide whether to consume
	 * the back key.
	 */
	private boolean hideFaceLayout() {
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * When the content has exactly two comma fields the path is the second; otherwise the first
	 * field is taken as the path.
	 */
	private void playRecord(TextView recordtext, final AnimationDrawable ad,
			final int position) {
		if (chatContent.get(position).getType() == TYPE_RECORD) {
			String[] s = chatContent.get(position).getContent().split(",");
			String localUrl;
			if (s.length == 2) {
				localUrl = s[1];
			} else {
				localUrl = s[0];
			}
			// A new player replaces the field on every play; onPause releases it.
			player = new MediaPlayer();
			final String s1 = localUrl;
			// Setup and start run as a task posted to the main handler, so the completion listener
			// below is attached before playback begins.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						player.setDataSource(s1);
						player.prepare();
						player.start();
						isplaying = true;
						ad.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			ad.start();
			// On completion the playing flag is cleared, and the static icon is put back on the
			// side that matches the row's direction.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isplaying = false;
					ad.stop();
					if (chatContent.get(position).getSendOrRecieve() == 0) {
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_four4);
						recordtext.setCompoundDrawablesWithIntrinsicBounds(
								null, null, drawableright, null);
					} else {
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_four);
						recordtext.setCompoundDrawablesWithIntrinsicBounds(
								drawableright, null, null, null);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		app = null;
		recordUtil = null;
		adapter = null;
		chatContent.clear();
		chatContent = null;
		// Unregisters the receiver registered in onCreate and clears the static top flag.
		unregisterReceiver(receiver);
		isTopActivity = false;
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The three toggles exclude each other: checking one unchecks the others. That calls this
		// method again for each of them and runs their unchecked branches, which close their own
		// panels.
		switch (buttonView.getId()) {
		// Voice mode swaps the text box for the hold-to-record button and closes both panels.
		case R.id.chat_yuyin:
			SoftUtils.hideSoft(mEtInput, getApplication());
			if (yuyin.isChecked()) {
				biaoqing.setChecked(false);
				tianjia.setChecked(false);
				if (sendRecord.getVisibility() == View.GONE) {
					sendRecord.setVisibility(View.VISIBLE);
					mEtInput.setVisibility(View.GONE);
				}
				if (layout.getVisibility() == View.VISIBLE) {
					layout.setVisibility(View.GONE);
				}
				if (fujianLayout.getVisibility() == View.VISIBLE) {
					fujianLayout.setVisibility(View.GONE);
				}
			} else {
				if (sendRecord.getVisibility() == View.VISIBLE) {
					sendRecord.setVisibility(View.GONE);
					mEtInput.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Emoji mode shows the emoji panel and brings the text box back if voice mode had hidden
		// it.
		case R.id.chat_face:
			getEditClickView.setVisibility(View.VISIBLE);
			SoftUtils.hideSoft(mEtInput, getApplication());
			if (biaoqing.isChecked()) {
				yuyin.setChecked(false);
				tianjia.setChecked(false);
				if (layout.getVisibility() == View.GONE) {
					layout.setVisibility(View.VISIBLE);
				}
				if (fujianLayout.getVisibility() == View.VISIBLE) {
					fujianLayout.setVisibility(View.GONE);
				}
				if (sendRecord.getVisibility()==View.VISIBLE) {
					sendRecord.setVisibility(View.GONE);
					mEtInput.setVisibility(View.VISIBLE);
				}
			} else {
				hideFaceLayout();
			}
			break;
		// Attachment mode shows the camera and album panel, closing the emoji panel and leaving
		// voice mode.
		case R.id.chat_fujian:
			getEditClickView.setVisibility(View.VISIBLE);
			SoftUtils.hideSoft(mEtInput, getApplication());
			if (tianjia.isChecked()) {
				biaoqing.setChecked(false);
				yuyin.setChecked(false);
				if (fujianLayout.getVisibility() == View.GONE) {
					fujianLayout.setVisibility(View.VISIBLE);
				}
				if (layout.getVisibility() == View.VISIBLE) {
					layout.setVisibility(View.GONE);
				}
				if (sendRecord.getVisibility()==View.VISIBLE) {
					sendRecord.setVisibility(View.GONE);
					mEtInput.setVisibility(View.VISIBLE);
				}
			} else {
				fujianLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The upload utility is a shared instance; this activity becomes its listener, so
		// onUploadDone and onUploadFail are called here.
		UploadFileUtil uploadFileUtil = UploadFileUtil.getInstance();
		uploadFileUtil.setListener(this);
		if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTOALBUM
				&& data != null) {
			// Some pickers return a bitmap in the "data" extra. It is first written to a new local
			// file, because the upload takes a file path.
			if (data.hasExtra("data")) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				String path = setPath();
				if (savePhotoInlocal(path, bitmap)) {
					// 图片的path
					uploadFileUtil.uploadFile(null, app.getUid(),app.getUname(), path, app
							.getComid()
							+ "|" + app.getPassword(), null,handler);
				}
			} else {
				// Otherwise the picked URI is resolved to a file path through the MediaStore DATA
				// column. Only paths ending in .png or .jpg, in lower or upper case, are uploaded.
				Uri photoUri = data.getData();
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
				String path = null;
				if (cursor != null) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(pojo[0]);
					cursor.moveToFirst();
					path = cursor.getString(columnIndex);
					// The activity manages cursors from managedQuery itself on API 14 and later,
					// so they are closed by hand only on older versions.
					if (Build.VERSION.SDK_INT < 14) {
						cursor.close();
					}
				}
				if (path != null && (path.endsWith(".png") ||
						path.endsWith(".jpg") || path.endsWith(".PNG") || 
						path.endsWith(".JPG"))) {
					uploadFileUtil.uploadFile(null, app.getUid(),app.getUname(), path, app
							.getComid()
							+ "|" + app.getPassword(), null,handler);
				}
			}
		}
		// Camera results come two ways. A "data" thumbnail is saved and uploaded directly; with no
		// data, the full photo at carmepath is compressed into imagecompress and uploaded instead.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
			if (data != null) {
				if (data.hasExtra("data")) {
					Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The PNG bytes are Base64-encoded and passed to the upload along with the
					// saved file.
					thumbnail.compress(Bitmap.CompressFormat.PNG, 50, baos);
					byte[] bitmapBytes = baos.toByteArray();
					String content = new String(Base64.encode(bitmapBytes,
							Base64.DEFAULT));
					String path = setPath();
					if (savePhotoInlocal(path, thumbnail)) {
						uploadFileUtil.uploadFile(null, app.getUid(),app.getUname(), path, app
								.getComid()
								+ "|" + app.getPassword(), content,handler);
					}
				}
			} else {
				// The compressed copy keeps the original file name; for example myimage/1234.jpg
				// becomes imagecompress/1234.jpg under the app's files folder.
				String filepath = getFilesDir() + "/imagecompress"
						+ carmepath.substring(carmepath.lastIndexOf("/"));
				new File(filepath);
				ImageCompressUtils compressUtils = new ImageCompressUtils();
				compressUtils.setFilename(filepath);
				compressUtils.compressImage(carmepath, 200, true);
				Bitmap bm;
				try {
					bm = Bimp.revitionImageSize(filepath);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
					byte[] bitmapBytes = baos.toByteArray();
					String content = new String(Base64.encode(bitmapBytes,
							Base64.DEFAULT));
					String path = setPath();
					if (savePhotoInlocal(path, bm)) {
						uploadFileUtil.uploadFile(null, app.getUid(),app.getUname(), path, app
								.getComid()
								+ "|" + app.getPassword(), content,handler);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Whatever the result, the attachment toggle is reset and its panel closed.
		tianjia.setChecked(false);
		fujianLayout.setVisibility(View.GONE);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A random UUID gives every saved picture a new file name.
	 */
	private String setPath() {
		String path;
		path = "mnt/sdcard/calvibex/img/photo" + File.separator
				+ UUID.randomUUID() + ".jpg";
		return path;
	}

	@Override
	public void onStartUpload(String message) {
		print(message);
	}

	@Override
	public void onUploading(String message) {
		print(message);
	}

	@Override
	public void onUploadDone(String response) {
		print("上传成功");
		Message message = new Message();
		message.obj = response;
		message.what = SENDIMGSUCCESS;
		handler.sendMessage(message);
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUploadFail(String message) {
		print(message);
		// On failure the attachment toggle is reset and its panel closed, just as after a finished
		// pick.
		tianjia.setChecked(false);
		fujianLayout.setVisibility(View.GONE);
	}

	/**
	 * Creates the photo folder if needed and writes the bitmap as PNG, a format that ignores the
	 * quality value. Returns true once the stream opens and false when the file cannot be created.
	 */
	private boolean savePhotoInlocal(String path, Bitmap bitmap) {
		File foder = new File("mnt/sdcard/calvibex/img/photo");
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File file = new File(path);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			return true;
		} catch (FileNotFoundException e) {
			print("文件未找到");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onStartDownload(String s) {

	}

	@Override
	public void onDownloading(String s) {

	}

	@Override
	public void onDownloadSuccess(Chat chat) {
		// Downloaded images go through the handler, so they are added to the list on the main
		// thread.
		Message message = new Message();
		message.what = RECIEVEIMGSUCCESS;
		message.obj = chat;
		handler.sendMessage(message);
	}

	@Override
	public void onDownloadFail(String s) {

	}

	private List<Chat> reverseRecord(List<Chat> chats) {
		ArrayList<Chat> ct = new ArrayList<Chat>();
		int size = chats.size();
		for (int i = size - 1; i > 0; i--) {
			ct.add(chats.get(i));
		}
		return ct;
	}

	// 语音文本转换系列^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^_^^
	private void initVedio() {
		try {
			// Creates the recognizer with dictation settings for Mandarin Chinese, plus the dialog
			// the speech button opens; both report readiness to mInitListener.
			mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
			mIat.setParameter(SpeechConstant.DOMAIN, "iat");
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
			mIat.setParameter(SpeechConstant.ASR_PTT, "0");
			iatDialog = new RecognizerDialog(this, mInitListener);
		} catch (OutOfMemoryError outMemory) {
		}
	}

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Any code other than success is shown to the user in a toast.
			if (code != ErrorCode.SUCCESS) {
				ToastUtil.showText(mContext, "初始化失败,错误码：" + code);
			}
		}
	};
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is parsed and appended. Only the last one writes the whole text
			// into the input and moves the cursor to its end.
			String text = parseIatResult(results.getResultString());
			resultString.append(text);
			if (isLast) {
				mEtInput.setText(resultString.toString());
				mEtInput.setSelection(mEtInput.getText().length());
			}
		}

		@Override
		public void onError(SpeechError error) {
			ToastUtil.showText(mContext, error.getPlainDescription(true));
		}
	};

	/**
	 * Expects an object with a "ws" array whose entries hold a "cw" array of candidates with a "w"
	 * field, and joins the first candidate of each entry. Example: two entries with w "你" and "好"
	 * give "你好". On a parse error, the words gathered so far are returned.
	 */
	public String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");

			for (int i = 0; i < words.length(); i++) {
				JSONObject wsItem = words.getJSONObject(i);
				JSONArray items = wsItem.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * Walks the view tree recursively. Every view that is not an EditText hides the keyboard when
	 * touched and returns false, so its own touch handling still runs.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SoftUtils.hideSoft(GroupChatActivity1.this);
					return false;
				}
			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Starts a timer that runs 1 s after the call and then every 10 s on the timer's own thread.
	 * On each run, every stored send timestamp older than 10 s has its Chat row (the one whose _id
	 * equals that timestamp) marked sent in the database. Entries are never removed from
	 * listRandom, so every run checks them all again.
	 */
	public void exclamation() {
		Timer chatTimer;
		chatTimer = new Timer();
		TimerTask PullOutLineRecordTask = new TimerTask() {
			@Override
			public void run() {
				long date = System.currentTimeMillis();
				if (listRandom != null) {
					for (int b = 0; b < listRandom.size(); b++) {
						long timeRandom = Long.parseLong(listRandom.get(b)
								.trim());
						if (date - timeRandom > 10000) {
							List<Chat> chatRandom = null;
							try {
								chatRandom = db
										.findAll(Selector
												.from(Chat.class)
												.where("_id", "=", listRandom.get(b)));
							} catch (DbException e) {
								e.printStackTrace();
							}
							Chat isSendChat = chatRandom.get(0);
							isSendChat.setIsSend(true);
							try {
								db.update(isSendChat);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		chatTimer.schedule(PullOutLineRecordTask, 1000, 10 * 1000);
	}
}
