/*
 * Shows one diary post (text, photos or a video) with its likes and comments, and lets the user
 * like it, comment on it, reply to a comment or delete their own comment through a remote web
 * service. onCreate reads the Diary from the intent and fills the header view, and onResume calls
 * setComments to fetch the comment list. When that fetch succeeds it posts LOADFINISH to the
 * handler, which starts one getReplyComment request per comment; each reply batch is spliced in
 * after its parent, and each response posts GETREPLYCOMMENTDONE until the counters match and the
 * progress dialog closes. Sending goes from send through sendComment to sendReply or
 * sendReplyComment, and every success message reloads the list. Any change sets mDataIsChange, so
 * stopActivity returns result code 5 to the caller.
 */
package com.Calvibex.Teach.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.CommentAdapter;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.BackProgressDialog;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.entrys.Diary;
import com.Calvibex.Teach.entrys.Likepeople;
import com.Calvibex.Teach.entrys.MyTask;
import com.Calvibex.Teach.entrys.ReplyComment;
import com.Calvibex.Teach.utils.Base64Util;
import com.Calvibex.Teach.utils.Timeutil;
import com.Calvibex.Teach.utils.ToastUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 	评论也是直接从服务器的数据库获取了
 * 	
 * 	区分出是否为在动态推出页面中是否对评论进行了改变，如果改变了，则在退出的时候需要告诉上一个界面，这样才能使得相应的界面能够做出改变，这样可以通过改变布尔值就可以进行判断了
 */
public class BabyIndexItem extends BaseActivity implements View.OnClickListener,SwipeMenuListView.OnMenuItemClickListener,
	AdapterView.OnItemClickListener,OnGetUrlResultListener {
	/**
	 * Zan picks InserBabyZan or DelBabyZan depending on whether the user is adding or removing a
	 * like.
	 */
	public static final String GetBabyZan = "http://app2016.calvibex.com/LBBService.asmx/GetBabyZan1";
	public static final String InserBabyZan ="http://app2016.calvibex.com/LBBService.asmx/InserBabyZan0804";
	public static final String DelBabyZan = "http://app2016.calvibex.com/LBBService.asmx/DelBabyZan1";
	
	/**
	 * Shown together with the edit bar; onClick treats a tap on it as cancelling the edit and
	 * clears the reply state.
	 */
	private View getEditClickView;

	/** 是否正在回复某一条评论*/
	private boolean replayComment = false;
//	评论或点赞有更改时为true，退出时通知上一个界面
	private boolean mDataIsChange = false;
	/**
	 * Taken from the application when it already has one, otherwise created through it; it stores
	 * BBSComment rows in setComments and Likepeople rows in onClick.
	 */
	private DbUtils db;
	private CircleImageView header;
	private ImageView singleImage,video_title;
	private TextView content, like, likepeople, photoTitle, contentAuthor, contentAuthorclass, contentTime;
	TextView likePeopleNum;
	LinearLayout likeLayout;
	private Button btnSend;
	private ImageButton reply;
	private HeightFixGridView image;
	private EditText editText;
	/**
	 * wtd comes from the "whattodo" extra and must be non-null. "comments" opens the editor at
	 * start, and "reply_to_comment" opens a reply to commenterName/commentId once all replies have
	 * loaded. zid is forwarded in like requests.
	 */
	private String zid,wtd,inforId,babyId,text,phototitle, type, uid, synnum, commenterName,authorclass,commentId;
	private LinearLayout mLayoutEdit;
	private SwipeMenuListView commentListView;
	/**
	 * A flat list: each top-level comment is followed by its replies, which addReplyComments
	 * splices in. The adapter is built on this same instance, so it is only mutated in place and
	 * then notifyDataSetChanged is called.
	 */
	private ArrayList<BBSComment> comments;
	private CalviBexApp app;
	private CommentAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String uname1;
	private Diary diary;

	private String authorname;

	/**
	 * Shown in onCreate and dismissed once loading ends; onKeyDown checks it to decide how the
	 * back key behaves.
	 */
	private BackProgressDialog pd;

	/** 获取评论完毕*/
	private static final int LOADFINISH = 1;
	/**发送回复完毕*/
	private static final int SENDSUCCESS = 2;
	/**删除评论完毕*/
	private static final int DELETESUCCESS = 3;
	/**获取回复评论完毕*/
	protected static final int GETREPLYCOMMENTDONE = 4;
	/**发送回复评论成功*/
	protected static final int REPLYCOMMENTSUCCESS = 5;

	/**
	 * Network callbacks post here so that every UI change and every reload runs from one place on
	 * the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADFINISH:
				// The total is taken before the loop, and one reply request goes out per comment.
				// Because the requests are asynchronous, the replies they add to comments arrive
				// only after this loop has finished.
				requestAllCount = comments.size();
				for (int i = 0; i < comments.size(); i++) {
					// The counter goes up as each request is issued, not as each one answers;
					// GETREPLYCOMMENTDONE compares it with requestAllCount.
					requestCount ++;
					getReplyComment(i);
				}
				break;
			case SENDSUCCESS:
				// A top-level comment was stored on the server, so the list is fetched again, the
				// editor is cleared and closed, and the send button that sendComment disabled is
				// enabled again.
				mDataIsChange = true;
				setComments(inforId);
				editText.setText("");
				mLayoutEdit.setVisibility(View.GONE);
				getEditClickView.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
				break;
			case DELETESUCCESS:
				mDataIsChange = true;
				setComments(inforId);
				Toast.makeText(getApplication(), "评论删除成功", Toast.LENGTH_SHORT).show();
				break;
			case GETREPLYCOMMENTDONE:
				// Only when the counts match is the list complete enough for replyComment to find
				// commentId and set the reply position.
				if (requestCount == requestAllCount) {
					pd.dismiss();
					if (wtd.equals("reply_to_comment")) {
						replyComment(commenterName,commentId);
					}
				}
				break;
			// Same clean-up as SENDSUCCESS, but for a reply to a comment; the list is reloaded
			// last so the new reply appears under its parent.
			case REPLYCOMMENTSUCCESS:
				editText.setText("");
				mLayoutEdit.setVisibility(View.GONE);
				getEditClickView.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				Toast.makeText(getApplicationContext(),"回复成功", Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
				mDataIsChange = true;
				setComments(inforId);
				break;
			}
		};
	};
	/**
	 * requestAllCount and requestCount are read and written only on the handler thread, in
	 * LOADFINISH and GETREPLYCOMMENTDONE.
	 */
	private int requestAllCount;
	private int requestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_baobaozhuye_list_item);

		app = (CalviBexApp) getApplicationContext();
		
		uid = app.getUid();
		uname1 = app.getUname();
		// The comma-joined value is used by the like requests; the comment requests build their
		// own value joined with "|".
		synnum = app.getComid() + "," + app.getPassword();
		
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			// Makes sure the table exists before setComments calls saveOrUpdateAll on it; a
			// failure is only printed.
			db.createTableIfNotExist(BBSComment.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
//		获得诸多的数据
		diary = (Diary) getIntent().getParcelableExtra("diary");
		// The "diary" extra must be present, because the lines below dereference it without a
		// check.
		zid = getIntent().getStringExtra("zid");
		// text holds encoded content; setContent and getHeaderView decode it differently depending
		// on type.
		text = diary.getContent();
		phototitle=diary.getTitle();
		inforId = diary.getID();
		babyId = diary.getBabyID();
		type = diary.getN_Type();
		commenterName = getIntent().getStringExtra("commenterName");
		commentId = getIntent().getStringExtra("commentId");
		authorname=diary.getUname();
		authorclass=diary.getClassname();
		wtd = getIntent().getStringExtra("whattodo");
		// Must run after text and type are set, because getHeaderView reads them, and before
		// anything touches header, content or the other header fields that it assigns.
		initView();
		pd = new BackProgressDialog(this);
		pd.setActivity(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("加载中。。。");
		// Stays up until the comment list and its replies have loaded, or until a fetch fails.
		pd.show();
		// When the screen was opened in order to comment, the editor and keyboard appear right
		// away.
		if (wtd.equals("comments")) {
			showSoft();
			editText.setVisibility(View.VISIBLE);
			mLayoutEdit.setVisibility(View.VISIBLE);
			editText.requestFocus();
		}

//		对图像的头像进行调节：
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
		// The avatar is made square, with both sides taken from the app's gethWidth value.
		params.width = app.gethWidth();
		params.height = app.gethWidth();
		header.setLayoutParams(params);

		// MyTask gets the view, the full URL and the thumbnail URL, and is started with the
		// thumbnail. onGetListener displays whatever URL it is given through the shared image
		// options.
		String slurl = doslurl(diary.getImageurl());
		MyTask myTask = new MyTask(this, header, diary.getImageurl(), slurl);
		myTask.execute(slurl);

		contentAuthor.setText(authorname);
	
		// The class name is shown in parentheses only when it is non-empty; otherwise the field is
		// cleared.
		if (authorclass!=null&&!authorclass.isEmpty()) {
			contentAuthorclass.setText("("+authorclass + ")");
			
		}else {
			contentAuthorclass.setText("");
		}
		contentTime.setText(Timeutil.parseTime(diary.getWdate()));
		
		// setContent chooses the header layout from type, and setZan fills in the like state.
		setContent();
		setZan();
		
		// On the back key the editor is closed and reset. Returning false lets the event go on to
		// be handled further.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					mLayoutEdit.setVisibility(View.GONE);
					getEditClickView.setVisibility(View.GONE);
					hideSoft(mLayoutEdit);
					editText.setHint("说点什么吧。。。");
					editText.setText("");
				}
				return false;
			}
		});
	}

	private void setZan(){
		// Guarantees a non-null like list, so setlikepeople and Zan can add to it; getIsZan must
		// be non-null because equals is called on it.
		if (diary.getZan()== null) {
			diary.setZan(new ArrayList<Likepeople>());
		}
		if (diary.getIsZan().equals("true")) {
			like.setText("已赞");
		}else {
			like.setText("赞");
		}
		setlikepeople();
	}
	
	/**
	 * 最重要的一个部分，具体的事配文字，还是添加照片，还是添加视频，
	 */
	private void setContent(){
		// For a video post, the decoded string is split on "|", and its first entry is loaded into
		// singleImage as the poster, with the video_title overlay shown.
		if (type.equals("BabyVideo")) {
			photoTitle.setVisibility(View.VISIBLE);
			if (!"".equals(phototitle)) {
				photoTitle.setText(phototitle.toString());
			}else {
				photoTitle.setText("发表视频");
			}
			
			// The pipe is escaped because an unescaped "|" in a regex matches the empty string,
			// which would split the text between every character.
			String []imageUrls = Base64Util.decodeBase64Img(text).split("\\|");
			image.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			singleImage.setVisibility(View.VISIBLE);
			video_title.setVisibility(View.VISIBLE);
			String slurl = doslurl(imageUrls[0]);
			MyTask myTask = new MyTask(this, singleImage, imageUrls[0], slurl);
			myTask.execute(slurl);
		}else if (type.equals("BabyPhoto")) {	
			photoTitle.setVisibility(View.VISIBLE);
			if (!"".equals(phototitle)) {
				photoTitle.setText(phototitle.toString());
			}else {
				photoTitle.setText("发表照片");
			}
			
			String []imageUrls = Base64Util.decodeBase64Img(text).split("\\|");
			// One URL goes to singleImage; more than one, for example "a.jpg|b.jpg" giving two
			// entries, goes to the grid adapter.
			if(imageUrls.length == 1){
				singleImage.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				String slurl = doslurl(imageUrls[0]);
				MyTask myTask = new MyTask(this, singleImage, imageUrls[0], slurl);
				myTask.execute(slurl);
			}else{
				image.setVisibility(View.VISIBLE);
				singleImage.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				GridImageAdapter adapter = new GridImageAdapter(getApplicationContext(),
						imageUrls, null, imageLoader,this,true);
				image.setAdapter(adapter);
			}
		}else {	// 默认宣称发表文字的动态
			content.setVisibility(View.VISIBLE);
			photoTitle.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			content.setText(Html.fromHtml(Base64Util.decodeBase64(text)));
		}
	}

	@Override
	protected void initView() {
		// Initialises the shared ImageLoader with the default configuration. RGB_565 uses 2 bytes
		// per pixel instead of the 4 of ARGB_8888, and images are cached in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		commentListView = (SwipeMenuListView) findViewById(R.id.baobaozhuye_comment);
		editText = (EditText) findViewById(R.id.baobaozhuye_edit);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		btnSend = (Button) findViewById(R.id.btn_send);
		getEditClickView = findViewById(R.id.view_get_edit_click);
		
		// The header sits at list position 0, so onItemClick subtracts 1 to get a comment index.
		// It is added here, before onResume sets the adapter.
		commentListView.addHeaderView(getHeaderView());
		commentListView.setOnItemClickListener(this);

		getEditClickView.setOnClickListener(this);
		
		// The parent's initView runs only after every field above is bound.
		super.initView();
	}
	
	@Override
	protected void onResume() {
		// The list and adapter are created once. The fetch happens only while the list is empty,
		// so coming back to an already loaded screen does not fetch again.
		if (comments == null) {
			comments = new ArrayList<BBSComment>();
		}

		if (adapter == null) {
			adapter = new CommentAdapter(getApplicationContext(), comments);
		}

		if (comments.size() < 1) {
			setComments(inforId);
		}
		// The adapter and the swipe menu are attached again on every resume.
		commentListView.setAdapter(adapter);

		SwipeMenuCreator creator = createSwipeMenu();

		commentListView.setMenuCreator(creator);
		commentListView.setOnMenuItemClickListener(this);

		super.onResume();
	}

	/**
	 * 发送评论，或者回复选中的评论
	 */
	@Override
	public void send(View v) {
		// Handles the send action; sendComment decides whether this is a top-level comment or a
		// reply.
		sendComment();
		super.send(v);
	}
	
	/**
	 * Index into comments of the comment being replied to; -1 means none. sendComment uses it only
	 * while replayComment is true.
	 */
	private int clickPosition = 0;
	
	/**
	 * 软键盘的显示、
	 */
	private void showSoft() {
		InputMethodManager imm = (InputMethodManager) editText
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the input method and then asks it to show for editText.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(editText, 0);
	}
	
	/**
	 * 软键盘的消失
	 * @param mLayout
	 */
	private void hideSoft(View mLayout){
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the window token of the view passed in, so the view must be attached to a window.
		manager.hideSoftInputFromWindow(mLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void sendComment() {
		String content = editText.getText().toString().trim();

		// The text after the first ':' must be non-empty, so "abc:" is rejected. With no colon,
		// indexOf gives -1 and substring(0) checks the whole text.
		if (!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(content.substring(content.indexOf(":")+1))) {
			// Stays disabled until a success message or a failure callback enables it again, which
			// blocks double sends.
			btnSend.setEnabled(false);
			if (replayComment && clickPosition != -1) {
				// The reply state is cleared right after sending, so the next send is a plain
				// comment unless a comment is chosen again.
				sendReplyComment(clickPosition);
				clickPosition = -1;
				replayComment = false;
			} else {
				sendReply();
			}
		} else {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private SwipeMenuCreator createSwipeMenu() {
		// A single red delete item, 90dp wide; being the only item makes it index 0, which
		// onMenuItemClick handles.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" Item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}

		};
		return creator;
	}

	/**
	 * 	dp像素的转换为px
	 */
	private int dp2px(int dp) {
		// For example, at density 2.0, 90dp becomes 180px; the cast truncates any fraction.
		return(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources().getDisplayMetrics());
	}

	/**
	 * The body is empty, so the calls in the network callbacks produce no output.
	 */
	private void print(String paramString) {
	}

	/**
	 * 在点击回复，或者是点击评论界面的评论都将使得在发表评论的edittext里面变化
	 * 如果是点击了界面上的评论则设置变量的属性，便于发送评论的时候使用
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 counts the header as position 0, so it is ignored and arg2-1 is the comment index;
		// comments without a commentuid are skipped.
		if(arg2>0&&comments.get(arg2-1).getCommentuid() != null){
			
			// The check compares the user name, not the user id, with the commenter's name.
			if (app.getUname().equals(comments.get(arg2-1).getCommentuname())) {
				Toast.makeText(getApplication(), "不能回复自己", Toast.LENGTH_SHORT).show();
			}else {
				clickPosition =arg2-1;	// 记下所回复的评论的位置，发送时使用
				replayComment = true;	// 是否回复的
				replyComment(comments.get(arg2-1).getCommentuname(),null);
			}
			
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			CalviBexApp app = (CalviBexApp) getApplication();
			// Only a comment whose commentuid equals the current uid is deleted. It is removed
			// locally at once, and DELETESUCCESS later reloads the list from the server.
			if (comments.get(position).getCommentuid() != null
					&& comments.get(position).getCommentuid().equals(app.getUid())) {
				deleteComment(app.getComid(),comments.get(position).getId());
				comments.remove(position);
				commentListView.setAdapter(adapter);
			} else {
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		return false;
	}
	/**
	 * 
	 * @return	头布局效果
	 */
	private View getHeaderView() {
		// Inflates the header and binds the header fields, wiring the like and reply buttons to
		// onClick.
		View view = View.inflate(this, R.layout.layout_dynamic_baobaozhuye_list_item_headerlayout, null);
		header = (CircleImageView) view.findViewById(R.id.dynamic_portrite);
		content = (TextView) view.findViewById(R.id.tv_content);
		photoTitle=(TextView) view.findViewById(R.id.photo_title);
		image = (HeightFixGridView) view.findViewById(R.id.gv_image);
		singleImage = (ImageView) view.findViewById(R.id.single_image);
		video_title = (ImageView) view.findViewById(R.id.video_title);
		contentAuthor = (TextView) view.findViewById(R.id.baobaozhuye_list_item_author);
		contentAuthorclass=(TextView) view.findViewById(R.id.baobaozhuye_list_item_authorclass);
		contentTime = (TextView) view.findViewById(R.id.baobaozhuye_list_item_time);
		reply = (ImageButton) view.findViewById(R.id.baobaozhuye_list_item_reply);
//		like喜欢的
		like = (TextView) view.findViewById(R.id.baobaozhuye_list_item_like);
		likepeople = (TextView) view.findViewById(R.id.baobaozhuye_list_item_like_people);
		likePeopleNum =(TextView) view.findViewById(R.id.baobaozhuye_list_item_like_people_num);
		likeLayout = (LinearLayout)view.findViewById(R.id.baobaozhuye_list_item_like_people_layout);
		like.setOnClickListener(this);
		reply.setOnClickListener(this);
		
		// Decoded once here; a photo tap splits it on "|" and opens the viewer at index 0.
		final String url = Base64Util.decodeBase64Img(text);
		singleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("BabyVideo")){
					Intent intent = new Intent(BabyIndexItem.this,PlayVideoActivity.class);
					// The whole decoded string is passed as the video path, without splitting.
					intent.putExtra("VIDEO_PATH", Base64Util.decodeBase64Img(text));
					startActivity(intent);
				}else{
					String []imageUrls = url.split("\\|");
					startActivity(new Intent(getApplicationContext(),ShowImageActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("photoUrl", imageUrls).putExtra("index", 0));
					overridePendingTransition(R.anim.zoomin, 0);
				}
			}
		});

		return view;
	}
	
	/**
	 * A linear scan by id that returns on the first match; every id in the list and c's id must be
	 * non-null.
	 */
	protected boolean isContainComments(ArrayList<BBSComment> comments2s,
			BBSComment c) {
		for (BBSComment bbsComment : comments2s) {
			if(bbsComment.getId().equals(c.getId())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 	设置回复评论时输入框的提示文字，并弹出输入框。
	 */
	private void replyComment(String name,String commentId) {
		// When a commentId is given, its index is found and reply mode is turned on; if it is not
		// found, or if it is null, the existing reply state is left as it is.
		if(commentId != null){
			// 在发表评论和发表回复评论的时候识别这个ID即可
			for (int i = 0; i < comments.size(); i++) {
				if(commentId.equals(comments.get(i).getId())){
					clickPosition = i;
					replayComment = true;
					break;
				}
			}
		}
		 
		SpannableString spannableName = new SpannableString(name);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#59A8C6"));
		spannableName.setSpan(colorSpan, 0, spannableName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The hint reads "回复" plus the name plus ":", and the editor, overlay view and keyboard
		// are then shown.
		String hintString = "回复"+ spannableName+":";
		editText.setHint(hintString);
		editText.requestFocus();
		mLayoutEdit.setVisibility(View.VISIBLE);
		getEditClickView.setVisibility(View.VISIBLE);
		showSoft();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Cancels any pending reply, resets the hint and text, and hides the editor and keyboard.
		case R.id.view_get_edit_click:
			clickPosition = -1;
			replayComment = false;
			editText.setText("");
			editText.setHint("说点什么吧。。。");
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft(mLayoutEdit);
			getEditClickView.setVisibility(View.GONE);
			break;
		case R.id.baobaozhuye_list_item_reply:
			// The reply button toggles the editor; opening it this way leaves the reply state
			// unchanged.
			if (mLayoutEdit.getVisibility() == View.GONE) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				getEditClickView.setVisibility(View.VISIBLE);
				editText.requestFocus();
				showSoft();
			}else {
				mLayoutEdit.setVisibility(View.GONE);
				getEditClickView.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
			}
			break;
		case R.id.btn_report:
			// The user must confirm before ReportActivity is started.
			AlertDialog.Builder reportBuilder= new AlertDialog.Builder(this);
			reportBuilder.setTitle("提示");
			reportBuilder.setMessage("你确定举报该条信息");
			reportBuilder.setNegativeButton("取消", null);
			reportBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					startActivity(new Intent(BabyIndexItem.this, ReportActivity.class));
				}
			});
			AlertDialog reportDialog = reportBuilder.create();
			reportDialog.show();
			break;
		case R.id.baobaozhuye_list_item_like:
			// The current like flag decides whether to add or remove a like.
			if (diary.getIsZan().equals("true")) {
				Zan(false, diary.getID(), uid, uname1, synnum);
			}else {
				Zan(true, diary.getID(), uid, uname1, synnum);
			}
			mDataIsChange = true;
			try {
				// Replaces this diary's like rows for the current user with the in-memory list;
				// this runs as soon as the request is queued, before onSuccess in Zan changes that
				// list.
				db.delete(Likepeople.class, WhereBuilder.b("diaryid", "=", diary.getID()).and("curruid", "=", uid));
				db.saveAll(diary.getZan());
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * @param iszan 
	 * 					true 点赞 false 取消点赞
	 * @param id 日志Id
	 * @param uid 点赞用户Id
	 * @param uname1 点赞用户名字
	 * @param synnum 同步码
	 */
	private void Zan(final boolean iszan,String id,final String uid,final String uname1,String synnum) {
		String Url;
		if (iszan) {
			Url = InserBabyZan;
		}else {
			Url =  DelBabyZan;
		}
		// A 5000 ms timeout. The synnum sent is rebuilt from app rather than taken from the
		// argument.
		HttpUtils utils = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("zid", zid);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("uname", uname1);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
		
		utils.send(HttpRequest.HttpMethod.POST, Url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
//				点赞失败
				ToastUtil.showText(BabyIndexItem.this, "失败了！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The response body is not inspected; any successful HTTP reply flips the text and
				// flag and updates the like list.
				if (iszan) {
//					点赞成功
					like.setText("已赞");
					diary.setIsZan("true");
					if (diary.getZan() ==null ) {
						diary.setZan(new ArrayList<Likepeople>());
					}
					Likepeople likeItem=new Likepeople(diary.getID(), uid, uname1, uid);
					likeItem.setCurruid(app.getUid());
					diary.getZan().add(likeItem);
				}else {
					like.setText("赞");
					diary.setIsZan("false");
					// Removes every entry whose uid matches the user, then setlikepeople redraws
					// the list.
					for (int i = 0; i < diary.getZan().size(); i++) {
						if (diary.getZan().get(i).getUid().equals(uid)) {
							diary.getZan().remove(i);
						}
					}
				}
				setlikepeople();
			}
		});
		
	}
	/**
	 * 	设置那些人给你点赞了
	 */
	private void setlikepeople() {
		// Joins the names with commas, so likers A, B and C show as "A,B,C".
		likepeople.setText("");
		if (diary.getZan() != null) {
			likepeople.setVisibility(View.VISIBLE);
			for (int j = 0; j < diary.getZan().size(); j++) {
				if (j<diary.getZan().size()-1) {
					likepeople.append(diary.getZan().get(j).getUname()+",");
				}else {
					likepeople.append(diary.getZan().get(j).getUname());
				}
			}
		}else {
			likepeople.setVisibility(View.GONE);
		}
		if (diary.getZan() != null) {
			// The badge background changes once the count reaches two digits, at 10 likes or more.
			if (diary.getZan().size()>9) {
				likePeopleNum.setBackgroundResource(R.drawable.nzannum);
			}
			if (diary.getZan().size()<=9) {
				likePeopleNum.setBackgroundResource(R.drawable.nzannum1);
			}
			likePeopleNum.setText(""+diary.getZan().size());
		}
		// An empty name list, for example with no likes, hides the whole like row.
		if (likepeople.getText() == null||likepeople.getText().toString().trim().equals("")) {
			likeLayout.setVisibility(View.GONE);
		}else {
			likeLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置评论，是直接从服务器获取数据，这样才能保证数据的及时性
	 * @param paramString
	 */
	private void setComments(final String paramString) {
		// Asks for page 1 with 10 comments per page for the given diary id.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("infoid", paramString);
		requestParams.addBodyParameter("num", "10");
		requestParams.addBodyParameter("page", "1");
		requestParams.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app2016.calvibex.com/LBBService.asmx/GetBabyCommentInfoByInfoid1",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						print("获取评论失败");
						pd.dismiss();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String request = arg0.result;
						
						// The service wraps the JSON array in other text, so everything from the
						// first '[' to the last ']' is cut out and parsed with a TypeToken for the
						// generic list.
						if (request.indexOf("[") != -1) {
							String jArray = request.substring(request.indexOf("["),
									request.lastIndexOf("]") + 1);
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<BBSComment>>(){}.getType();
							// Clears and refills the adapter's own list, so the same instance
							// stays bound.
							comments.clear();
							comments.addAll((Collection<? extends BBSComment>) gson.fromJson(jArray, type));	//添加到评论界面当中
							adapter.notifyDataSetChanged();
							// With no comments there are no replies to fetch, so the dialog is
							// closed here instead of going through LOADFINISH.
							if (comments.size() == 0) {
								pd.dismiss();
							}else {
								for (int i = 0; i < comments.size(); i++) {
									// Each comment is tagged with the diary id and current uid
									// before being saved, so the stored rows belong to this post
									// and user.
									comments.get(i).setDynamiID(paramString);
									comments.get(i).setUid(app.getUid());
								}
								try {
									db.saveOrUpdateAll(comments);
								} catch (DbException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(LOADFINISH);
							}
						}else {
							// Without an array, LOADFINISH still runs over whatever the list
							// already holds, and the dialog is closed.
							handler.sendEmptyMessage(LOADFINISH);
							pd.dismiss();
						}
					}
				});
	}
	
	/**
	 * @param position		获取回复评论——主要是用这个评论的id即可
	 */
	private void getReplyComment(final int position){
		RequestParams params = new RequestParams();
		// The id is read when the request is built, so replies inserted into comments later do not
		// change which comment this request asks about.
		String id  = comments.get(position).getId();
		params.addBodyParameter("infoid", inforId);
		params.addBodyParameter("commentid", id);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app2016.calvibex.com/LBBService.asmx/GetHuitieByid1", params, new RequestCallBack<String>() {

			// A failed request posts nothing, so GETREPLYCOMMENTDONE is not sent for it.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result.indexOf("[") != -1) {
					String json = arg0.result.substring(arg0.result.indexOf("["), arg0.result.lastIndexOf("]")+1);
					Type type = new TypeToken<ArrayList<ReplyComment>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<ReplyComment> replyComments = gson.fromJson(json, type);
					List<BBSComment> reComments = new ArrayList<BBSComment>();
					// Each ReplyComment is copied into a BBSComment with only its commentid, name,
					// content, id and commentuid.
					for (int k = 0; k < replyComments.size(); k++) {
						System.out.println("======="+replyComments.get(k).toString());
						BBSComment c = new BBSComment();
						c.setCommentid(replyComments.get(k).getCommentid());
						c.setCommentuname(replyComments.get(k).getCommentuname());
						c.setContent(replyComments.get(k).getContent());
						c.setId(replyComments.get(k).getId());
						c.setCommentuid(replyComments.get(k).getCommentuid());
						reComments.add(c);
					}
					addReplyComments(reComments);
				}
				// Posted after every successful response, whether or not it held any replies.
				handler.sendEmptyMessage(GETREPLYCOMMENTDONE);
			}
		});
	}
	
	/**
	 * 
	 * @param bbsComments  添加评论。
	 */
	synchronized public void addReplyComments(List<BBSComment> bbsComments){
		// 判断是否有子回复评论
		if (bbsComments.size() != 0) {
			// The first reply's commentid picks the parent, and the whole batch goes right after
			// it: a parent at index 2 with three replies puts them at indices 3 to 5. If no parent
			// matches, the batch is dropped.
			for (int i = 0; i < comments.size(); i++) {
				if (bbsComments.get(0).getCommentid().equals(comments.get(i).getId())) {
					comments.addAll(i+1, bbsComments);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * 评论发表
	 */
	private void sendReply() {
		// Sends a top-level comment with the trimmed text and a "yyyy-MM-dd HH:mm:ss" timestamp in
		// the device's default time zone.
		Toast.makeText(this, "评论发表中", Toast.LENGTH_SHORT).show();

		CalviBexApp calviBexApp = (CalviBexApp) getApplication();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("comid", calviBexApp.getComid());
		requestParams.addBodyParameter("infoid", inforId);
		requestParams.addBodyParameter("infotype", type);
		requestParams.addBodyParameter("babyid", babyId);
		requestParams.addBodyParameter("content", editText.getText().toString().trim());
		requestParams.addBodyParameter("commenttime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
		requestParams.addBodyParameter("commentuid", calviBexApp.getUid());
		requestParams.addBodyParameter("commentuname", calviBexApp.getUname());
		requestParams.addBodyParameter("commentutype",calviBexApp.getUserflag()+"");
		requestParams.addBodyParameter("synnum", calviBexApp.getComid() + "|" + calviBexApp.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app2016.calvibex.com/LBBService.asmx/SaveBabyCommentInfo2", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						print("发送失败");
						btnSend.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						print(arg0.result);
						// Success is taken from any reply; SENDSUCCESS reloads the list.
						handler.sendEmptyMessage(SENDSUCCESS);
					}
				});
	}
	/**
	 * 
	 * @param pos			回复其中一个评论
	 */
	private void sendReplyComment(final int pos) {
		// Sends a reply linked to the parent through Commentid. The content is prefixed with "回复"
		// plus the parent's commenter name and a colon, and the text is not trimmed.
		Toast.makeText(this, "回复评论发表中", Toast.LENGTH_SHORT).show();

		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", inforId);
		params.addBodyParameter("infotype", type);
		String content1 = "回复"+comments.get(pos).getCommentuname()
				+":"+ editText.getText().toString();
		params.addBodyParameter("content", content1);
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		// Replies always send commentutype "2", while top-level comments send the user's flag.
		params.addBodyParameter("commentutype", "2");
		params.addBodyParameter("Commentid", comments.get(pos).getId());
		params.addBodyParameter("babyid", babyId);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app2016.calvibex.com/LBBService.asmx/SaveHuitiestr2", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(),"回复评论失败"+arg1, Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				print(arg0.result);
				Message message = new Message();
				message.arg1 = pos;	// 这个没有发挥作用
				message.what = REPLYCOMMENTSUCCESS;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 删除评论
	 */
	private void deleteComment(final String comid,String id) {
		// Failure is silent, so the local removal done in onMenuItemClick stays until the next
		// reload.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app2016.calvibex.com/LBBService.asmx/DeleteBabyCommentInfoByInfoid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						handler.sendEmptyMessage(DELETESUCCESS);

					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the dialog is showing, back gets default handling. With the editor open, back
		// closes it, resets the reply state and consumes the key. Otherwise default handling
		// applies.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (pd.isShowing()) {
				return super.onKeyDown(keyCode, event);
			}else if (mLayoutEdit.getVisibility() == View.VISIBLE){
				clickPosition = -1;
				replayComment = false;
				editText.setText("");
				editText.setHint("说点什么吧。。。");
				mLayoutEdit.setVisibility(View.GONE);
				getEditClickView.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出时，如果有数据改变，则返回结果通知上一个界面
	 */
	@Override
	public void stopActivity() {
		// Result code 5, with the launching intent, tells the caller that likes or comments
		// changed.
		if (mDataIsChange) {
			setResult(5, getIntent()); 
		}
		super.stopActivity();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 	截图的缩放
	 * 
	 * @return 在文件名前加上"sl"得到缩略图的地址
	 */
	private String doslurl(String dourl){
		String slurl = "";
		// For example, "img/a.jpg" has last segment "a.jpg" and becomes "img/sla.jpg". replaceAll
		// treats the segment as a regex, so every match in the URL is replaced, and "." matches
		// any character.
		String[] newurl = dourl.split("/");
		slurl = dourl.replaceAll(newurl[newurl.length - 1],"sl" + newurl[newurl.length - 1]);
		return slurl;
	}

	@Override
	public void onGetListener(Boolean result, ImageView imageview, String imageurl) {
		// Callback from MyTask: displays the given URL in the given view using the shared loader
		// and options.
		imageLoader.displayImage(imageurl, imageview, options);
	}

}
