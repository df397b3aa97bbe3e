/*
 * Shows one child's profile page: a header with portrait, name and a count, then an expandable
 * list in which each group is a posted item (text, photos or video) and its children are up to
 * three comments plus a "more" row. Items come from a paged POST request in startload. Its
 * callback fills or replaces the shared diarys list, caches the rows to the local database on a
 * worker thread, and asks mHandler to redraw by sending the load mode as the message code.
 * Pull-to-refresh, a broadcast and a successful delete all reload page 1, and scrolling to the
 * bottom loads the next page. Row clicks store the chosen row in listposition before the reply
 * box, delete dialog or network callbacks use it.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Bean;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.GridImageAdapter;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.entrys.Diary;
import com.Calvibex.Teach.entrys.DynamicEntry;
import com.Calvibex.Teach.entrys.Likepeople;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.Calvibex.Teach.utils.Base64Util;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.Timeutil;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalActivity extends Activity implements OnScrollListener {

	/**
	 * Used only as the log tag when saveIntoDb hits a database error.
	 */
	private static final String TAG = "DynamicDynamicFragment";
	private CalviBexApp app;

	/**
	 * Backing list for the adapter. startload appends to it or replaces its contents, and
	 * sendReply, the like toggle and every row view index into it by group position.
	 */
	private List<Diary> diarys; 
	private MyDynamicAdapter adapter;
	private DbUtils db;
	private String imageUrl, babyName,id;
	private CircleImageView portritedview;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ExpandableListView pulldynamic;
	private TextView name,tv_heartbinnum;
	private String mBeanCount;
	/**
	 * These load modes double as mHandler message codes, because startload ends by sending its
	 * mode as msg.what. They must stay distinct from the other codes declared below (1 to 5 and
	 * 9).
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;

	private TextView footerTextView;
	private TextView title;


	private static final int SENDSUCCESS = 2;
	private static final int DELETESUCCESS = 4;
	private static final int DELETEFAIL = 1;
	private static final int HIDETAB = 3;
	protected static final int LOADFAILURE = 9;
	public LinearLayout mLayoutEdit;
	private EditText editText;
	public Button btnSend;
	public View getEditClickView;
	/**
	 * Group index of the row last chosen for delete or reply. delDynamic's success handling,
	 * sendReply and sendSingleNotice all read it, so a click handler must set it before any of
	 * those requests start.
	 */
	private int listposition;
	private ImageView back;
	private RelativeLayout topLayout;
	public PtrClassicFrameLayout ptrFrame;
	private ClipboardManager mClipboard = null;
	private DynamicEntry mDynamicContent;
	private Boolean shouqiBoolean = true;
	private static final String URL = "http://app.service.example/LBBService.asmx/GetBabyAllContentByBabyid";
	public static final int CHECKNET = 5;

	public static final String InserBabyZan = "http://app.service.example/LBBService.asmx/InserBabyZan0804";
	public static final String GetBabyZan = "http://app.service.example/LBBService.asmx/GetBabyZan1";
	public static final String DelBabyZan = "http://app.service.example/LBBService.asmx/DelBabyZan1";

	public static final String DeleteDynamic = "http://app.service.example/LBBService.asmx/DelContent";
	private String zid;
	/**
	 * Page number of the last request. It is reset to 1 on a first load or refresh, incremented
	 * before a load-more request, and stepped back if that request fails, so a retry asks for the
	 * same page again.
	 */
	private int currentPage=1;
	private String message;
	private boolean mDataIsChange = false;

	/**
	 * Runs on the main thread and performs the UI work after network callbacks. Each case matches
	 * either a load mode sent by startload or a result code sent by the reply and delete requests.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// Creates the adapter only if onResume has not already done so, so the list never
				// gets a second adapter.
				case CMODE_FIRST:

					if(adapter==null){
						adapter = new MyDynamicAdapter(app,diarys, pulldynamic, imageLoader, options);
						pulldynamic.setAdapter(adapter);
					}

					break;

				case CMODE_REFRESH:

					// Ends the pull-to-refresh animation, whether a user pull or autoRefresh
					// started it.
					ptrFrame.refreshComplete();
					adapter.notifyDataSetChanged();
					break;

				case CMODE_LOADMORE:

				adapter.notifyDataSetChanged();
					break;

				case CHECKNET:
					Toast.makeText(PersonalActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case LOADFAILURE:
					Toast.makeText(PersonalActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					ptrFrame.refreshComplete();

					break;
				// Resets the reply box after sendReply succeeded. The send button was disabled in
				// the click handler and becomes usable again only here or in the request's failure
				// callback.
				case SENDSUCCESS:
				mDataIsChange = true;
				editText.setText("");
				mLayoutEdit.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);
				Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();

				btnSend.setEnabled(true);//可以发送了
				break;
				case DELETEFAIL:
					mDataIsChange = false;
					Toast.makeText(PersonalActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
				case DELETESUCCESS:
					mDataIsChange = true;
					// autoRefresh reloads page 1, so the deleted item leaves diarys once that
					// response arrives. The check below runs before then, so listposition still
					// points at the deleted item and its poster's id.
					ptrFrame.autoRefresh(true);
					adapter.notifyDataSetChanged();
					if(!diarys.get(listposition).getBabyID().equals(app.getUid())){//删的是别人的动态才通知发布者
						sendSingleNotice(secondsToDate(System.currentTimeMillis()),listposition);
					}
					Toast.makeText(PersonalActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
				// No-op. The delayed HIDETAB messages sent when the reply box closes arrive here
				// and change nothing.
				case HIDETAB:
					break;
			}
		}
	};
	/**
	 * Any broadcast with the dynamicneedpublish action makes this page reload page 1 through the
	 * pull-to-refresh handler. It is registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("dynamicneedpublish")){
				ptrFrame.autoRefresh(true);
			}
			
		}
	};
	private DbUtils dbUtils;

	/**
	 * Decodes a raw drawable resource as 16-bit RGB_565, which takes two bytes per pixel instead
	 * of four, with the purgeable flags that let older Android versions reclaim the pixel memory.
	 * The header banner is loaded this way.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		opt.inPurgeable = true;
		opt.inInputShareable = true;
//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come first because initViews looks up the edit box, title, list and
		// refresh frame in this layout.
		setContentView(R.layout.layout_dynamic2);
		app = (CalviBexApp) this.getApplication();

		//		如果app对象里创建了dbutil则直接赋值,否则创建
		dbUtils = DbUtils.create(this.getApplicationContext(),getFilesDir()+"/"+app.getUid(),"lbb");
		// The DbUtils instance created just above is replaced by the application's shared one,
		// which is created on demand when the application does not have one yet.
		if(app.db == null){
			dbUtils = app.createDbUtil();
		}else{
			dbUtils = app.db;
		}
		if(diarys == null){
			diarys = new ArrayList<Diary>();
		}
		// 评论行数按列表里的动态算
		mDynamicContent = new DynamicEntry();
		// Giving diarys to mDynamicContent lets the adapter's getChildrenCount read comment counts
		// through mDynamicContent.
		mDynamicContent.setTeacher(diarys);
		
		initViews();
		if(app.db==null){
			app.createDbUtil();
		}
		
		// From here on, db and the adapter's dbUtils both refer to app.db. saveIntoDb writes
		// through db, while getFromDb, deleteFromDb and the like toggle use dbUtils.
		this.db = app.db;
		try {
			db.createTableIfNotExist(Diary.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		addListener();
		IntentFilter dynamicpresh = new IntentFilter();
		dynamicpresh.addAction("dynamicneedpublish");
		registerReceiver(receiver, dynamicpresh);
		
		//初始化头部，可以用来添加班级、用户名
		View v = View.inflate(this, R.layout.top_headlayout, null);
		portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
		name = (TextView) v.findViewById(R.id.top_name);

		tv_heartbinnum = (TextView) v.findViewById(R.id.tv_heartbinnum);
		RelativeLayout r = (RelativeLayout)v.findViewById(R.id.relative_bean);
		r.setVisibility(View.GONE);
		ImageView view = (ImageView)v.findViewById(R.id.image_get);
		ImageView view1 = (ImageView)v.findViewById(R.id.image_rule);
		ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
		Bitmap bm = readBitMap(this, R.drawable.fenxiangbnner);
		imageView1.setImageBitmap(bm);
		final LinearLayout linear_rule = (LinearLayout) v.findViewById(R.id.linear_rule);

//		完成标题更改
		if(babyName !=null&&imageUrl != null){
			// Another child's page is shown only when both the name and imageUrl extras are
			// present. Otherwise the page falls back to the signed-in user, and id is overwritten
			// with that user's uid so startload queries the user's own items.
			title.setText(babyName+"的主页");
			name.setText(app.getClassname()+"  "+babyName);
			imageLoader.displayImage(imageUrl, portritedview, options);
		}else{
			title.setText("我的主页");
			id = app.getUid();
			name.setText(app.getClassname()+"  "+app.getUname());
			imageLoader.displayImage(app.getImageUrl(), portritedview, options);
		}
		// The header becomes the list's first row and scrolls with it. It is added here, before
		// onResume or the CMODE_FIRST message attaches the adapter.
		pulldynamic.addHeaderView(v);
		// Asynchronous. The count arrives later and is written into tv_heartbinnum from the
		// callback.
		getDou();
		RelativeLayout.LayoutParams params = (LayoutParams) portritedview
				.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Resizes the round portrait to a 90 dp square, converted to pixels with the screen
		// density.
		params.width = DisplayUtil.dip2px(90, displayMetrics.density);
		params.height = DisplayUtil.dip2px(90, displayMetrics.density);
		portritedview.setLayoutParams(params);
		linear_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonalActivity.this, RuleActivity.class);
				startActivity(intent);

			}
		});

		// Requests page 1. The result arrives asynchronously and ends by sending CMODE_FIRST to
		// mHandler.
		startload(CMODE_FIRST);
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	public void onResume() {
		// Runs on every return to the page, so the header count is fetched again each time. The
		// adapter is created here because the first load finishes asynchronously and may not have
		// created it yet.
		getDou();
		Bimp.drr.clear();
		if(adapter==null){
			adapter = new MyDynamicAdapter(app,diarys, pulldynamic, imageLoader, options);
			pulldynamic.setAdapter(adapter);
		}
		super.onResume();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {


		super.onSaveInstanceState(outState);
	}

	

	/**
	 * Must run before the header code in onCreate, which uses the title, imageLoader, options and
	 * intent extras set here.
	 */
	private void initViews() {
		this.editText = (EditText) findViewById(R.id.et_comment);
		this.btnSend = (Button) findViewById(R.id.btn_send);
		this.mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		this.getEditClickView = findViewById(R.id.view_get_edit_click);
		title = (TextView) this.findViewById(R.id.title);
		
		topLayout = (RelativeLayout) this.findViewById(R.id.top);
		topLayout.setVisibility(View.VISIBLE);
		this.back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editText.setOnKeyListener(new OnKeyListener() {
			//			左下角edittext的返回键监听

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Closes the reply box on the back key. Returning false leaves the key event
				// unconsumed, so the activity still receives it.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					mLayoutEdit.setVisibility(View.GONE);
					hideSoft(mLayoutEdit);
					getEditClickView.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
				}
				return false;
			}
		});
		imageLoader = ImageLoader.getInstance();
		// Placeholder images cover loading, empty URLs and failures. Images are cached in memory
		// and on disk, decoded as RGB_565, and rotated according to their EXIF data.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Config.RGB_565).build();

		pulldynamic = (ExpandableListView) this.findViewById(R.id.dynamiclistview);
		pulldynamic.setOnScrollListener(this);
		// The footer's text shows load-more progress, network errors and the end-of-list message
		// set by onScrollStateChanged and startload.
		View layout = setfooterView();
		pulldynamic.addFooterView(layout);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		// checkContentCanBePulledDown allows a pull only when the list is scrolled to its top.
		// onRefreshBegin, which autoRefresh also reaches, reloads page 1.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Read last in initViews, but onCreate uses these fields only after initViews returns.
		Intent in = getIntent();
		babyName = in.getStringExtra("name");
		imageUrl = in.getStringExtra("imageUrl");
		id = in.getStringExtra("id");
	}

	private void addListener() {

		this.btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = editText.getText().toString();
				// The third test rejects text with nothing after its first colon, so "Ann:" is
				// refused. With no colon, indexOf gives -1, the substring starts at 0, and the
				// whole text is tested.
				if("".equals(str)||TextUtils.isEmpty(str)||TextUtils.isEmpty(str.substring(str.indexOf(":")+1))){
					Toast.makeText(PersonalActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Disabled until the request's success (via SENDSUCCESS) or failure callback,
					// which blocks a double send.
					btnSend.setEnabled(false);//不可以发送了
					sendReply();
				}

			}

		});
		getEditClickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutEdit.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
			}
		});
	}
	/**
	 * Posts a comment on the item at listposition. The BBSComment built here mirrors the posted
	 * fields so it can be put into the local list without waiting for a reload.
	 */
	private void sendReply(){
		Toast.makeText(this, "评论发表中", Toast.LENGTH_SHORT).show();
		String time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
		final BBSComment addComment = new BBSComment();
		addComment.setCommenttime(time1);
		addComment.setCommentuid(app.getUid());
		addComment.setCommentuname(app.getUname());
		addComment.setCommentutype(app.getUserflag()+"");
		// The local copy stores the trimmed text, while the content parameter below sends the text
		// untrimmed.
		addComment.setContent(editText.getText().toString().trim());
		addComment.setDynamiID(diarys.get(listposition).getID());
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", diarys.get(listposition).getID());
		params.addBodyParameter("infotype", diarys.get(listposition).getN_Type());
		params.addBodyParameter("babyid",diarys.get(listposition).getBabyID());
		params.addBodyParameter("content", editText.getText().toString());
		params.addBodyParameter("commenttime", addComment.getCommenttime());
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		params.addBodyParameter("commentutype", app.getUserflag()+"");
		// Every request in this file sends synnum as the company id and password joined by a bar,
		// except Zan, which joins them with a comma.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		new HttpUtils().send(HttpMethod.POST, "http://app.service.example/LBBService.asmx/SaveBabyCommentInfo2", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("BabyIndexItem","发送失败");
				btnSend.setEnabled(true);//可以发送了
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("BabyIndexItem",arg0.result);
				// The page-1 reload started here replaces diarys later. Meanwhile the new comment
				// is put first in the comment list of the row at listposition.
				ptrFrame.autoRefresh(true);
				Diary diary = diarys.get(listposition);
				List<BBSComment> mComments = diarys.get(listposition).getPinglun();
//				将addComment加入指定位置,再将list放入diary对象,再放入列表
				mComments.add(0, addComment);
				diary.setPinglun(mComments);
				diarys.set(listposition, diary);
				mHandler.sendEmptyMessage(SENDSUCCESS);
			}
		});
	}
	/**
	 * Inflates the list footer and keeps its text view for later status messages.
	 */
	private View setfooterView() {
		View layout = View.inflate(this, R.layout.footer_view, null);

		footerTextView = (TextView) layout.findViewById(R.id.footer_text);
		return layout;
	}
	/**
	 * Deletes one item by its nid. The reply is read as a single status value: 1 sends
	 * DELETESUCCESS, 0 sends DELETEFAIL, and any other value changes nothing.
	 */
	private void delDynamic(String nid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", nid);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		new HttpUtils().send(HttpMethod.POST, DeleteDynamic, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				btnSend.setEnabled(true);//可以发送了
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("======："+result);
				// Takes the text between the second '>' and the next '<'. For a body like <?xml
				// ...?><string ...>1</string>, the first '>' closes the declaration, the second
				// closes the string tag, and result2 is "1".
				int start = result.indexOf(">");
				String resultString = result.substring(result.indexOf(">", start+1)+1);
				String result2 = resultString.substring(0,resultString.indexOf("<"));

				if (result2.equals("1")) {
					mHandler.sendEmptyMessage(DELETESUCCESS);
				} else if(result2.equals("0")) {//0表示失败
					mHandler.sendEmptyMessage(DELETEFAIL);

				}
			}
		});
	}
	/**
	 * Adds or removes one like on the server. iszan picks the insert or delete endpoint. The local
	 * like list and label are changed by the caller before this request, and the callbacks only
	 * show a toast.
	 */
	private void Zan(final boolean iszan,String id,final String zid,String uid,String uname,int position){
		String url = "";
		if (iszan) {
			url = InserBabyZan;
		} else {
			url = DelBabyZan;
		}
		// A 10000 ms timeout, with cached GET responses kept for 5000 ms.
		HttpUtils utils = new HttpUtils(10000);
		utils.configCurrentHttpCacheExpiry(5000);
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("id", id);
		params1.addBodyParameter("zid", zid);
		params1.addBodyParameter("uid", uid);
		params1.addBodyParameter("uname", uname);
		params1.addBodyParameter("type", "1");
		params1.addBodyParameter("synnum", app.getComid()+","+app.getPassword());

		utils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(PersonalActivity.this,"失败了！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ToastUtil.showText(PersonalActivity.this,iszan?"点赞成功":"取消赞成功");
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Sends the poster of the item at index i a notice that their post was removed, quoting the
	 * item's last time. rid is the item's BabyID and sid is the current user.
	 */
	public void sendSingleNotice(String sendTime,int i){

		String newContent = "通知|由于您于"+diarys.get(i).getLastTime()+"发表的动态内容不符合幼儿园规定，已被幼儿园管理人员删除";

		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", diarys.get(i).getBabyID());
		params.addBodyParameter("sid", app.getUid());
		params.addBodyParameter("sname", app.getUname());
		params.addBodyParameter("scontent", newContent);
		params.addBodyParameter("sendtime", sendTime);
		params.addBodyParameter("type", "notice");
		params.addBodyParameter("synnum", app.getComid() + "|"+ app.getPassword());
		new HttpUtils().send(HttpMethod.POST,
				"http://app.service.example/LBBService.asmx/InsertLms_Notice",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PersonalActivity.this,arg1,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("======："+result);
						int start = result.indexOf(">");
						String resultString = result.substring(result.indexOf(">", start+1)+1);
						String result2 = resultString.substring(0,resultString.indexOf("<"));

						// Neither outcome changes any state. Only the failure callback shows
						// anything (a toast with the error text).
						if (result2.equals("1")) {
						} else if(result2.equals("0")) {//0表示失败
						}
					}
				});
	}
	
//	时间戳转日期格式
	public String secondsToDate(long date){
		// The argument is a millisecond timestamp, as the DELETESUCCESS case passes it from
		// System.currentTimeMillis. The result uses the same pattern as the comment times.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1=new Date(date);
		return sdf.format(date);
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A next page loads only when scrolling stops, the last row is visible, the rows fill the
		// list's height, and no load-more is pending. isscroll is cleared first so repeated idle
		// events start only one request.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isBottom&&isFullScreen()&&isscroll) {
		isscroll=false;
			footerTextView.setVisibility(View.VISIBLE);
			footerTextView.setText("加载中······");
			startload(CMODE_LOADMORE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last visible position equals the adapter's total count, which includes the
		// header and footer rows.
		isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
	}
	/**
	 * Adds up the heights of the visible child views. A short list that does not fill the screen
	 * never triggers load-more, even though its last row is always visible.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < pulldynamic.getChildCount(); i++) {
			allItemHeight += pulldynamic.getChildAt(i).getHeight();
		}
		return allItemHeight >= pulldynamic.getHeight();
	}
	boolean isBottom;
	/**
	 * Gate for load-more. It is cleared when a load-more starts and set again by a successful
	 * parse or a failed request. After an empty page it stays false, so no further load-more is
	 * attempted until a first load or refresh parses a page.
	 */
	private boolean isscroll= true;

	/**
	 * Builds the paged request for the items of id. Page 1 is used for CMODE_FIRST and
	 * CMODE_REFRESH, and currentPage plus one for CMODE_LOADMORE. The callback merges the result
	 * into diarys according to mode.
	 */
	private void startload(int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", id);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("ppage", "1");
		params.addBodyParameter("pnum", "3");
		if(mode==CMODE_FIRST||mode==CMODE_REFRESH){
			currentPage = 1;
			params.addBodyParameter("page", "1");
		}
		if(mode==CMODE_LOADMORE){
			currentPage++;
			params.addBodyParameter("page", currentPage+"");
		}

		params.addBodyParameter("synnum", app.getComid()+ "|" + app.getPassword());

		final HttpUtils htu = new HttpUtils();
		htu.send(HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Every failure ends the refresh animation. A failed load-more undoes the
						// page increment and reopens the isscroll gate, and other modes show the
						// failure toast through LOADFAILURE.
						ptrFrame.refreshComplete();
						if(mode==CMODE_LOADMORE){
							currentPage--;
							isscroll=true;
							footerTextView.setText("无法加载，请检查网络");
						}else{
						mHandler.sendEmptyMessage(LOADFAILURE);
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;

						// Strips everything outside the outermost braces, then keeps the text from
						// the first '['. For prefix{key:[items]}suffix, resultStrings is
						// key:[items] and json is [items].
						int start = result.indexOf("{");
						int end = result.lastIndexOf("}");
						final String resultStrings = result.substring(
								start + 1, end);
						if (resultStrings.indexOf("[") == -1) {
							// No '[' means no items came back. For a load-more this shows the
							// end-of-list text in the footer.
							if(mode==CMODE_LOADMORE){
								footerTextView.setText("没有更多了");
							}
						}else{
							int jsonindex = resultStrings.indexOf("[");
							String json = resultStrings.substring(jsonindex);
							if (json == null) {
							} else {
								try {
									// Only an array text longer than nine characters is parsed.
									// Shorter bodies leave diarys unchanged, but the mode message
									// below is still sent.
									if (json.length() > 9) {
										Gson gson = new Gson();
										Type lt = new TypeToken<List<Diary>>() {
										}.getType();
										//								得到本次数据的结果集合
										final ArrayList<Diary> list = (ArrayList<Diary>) gson
												.fromJson(json, lt);

										// Stamping each item with the current uid lets
										// deleteFromDb and getFromDb select this user's cached
										// rows.
										for (Diary diary : list) {
											diary.setUid(app.getUid());
										}
										// The first page is appended, and its database copy is
										// written on a separate thread so the main thread is not
										// blocked.
										if(mode==CMODE_FIRST){
											new Thread(new Runnable() {

												@Override
												public void run() {
													saveIntoDb(list);

												}
											}).start();
											diarys.addAll(list);
										}else if(mode==CMODE_REFRESH){
											// A refresh replaces the whole list. The cached rows
											// are swapped only when the list already held items,
											// so a refresh after an empty first load caches
											// nothing.
											if(diarys.size()>0){
												new Thread(new Runnable() {

													@Override
													public void run() {

														deleteFromDb();
														saveIntoDb(list);
													}
												}).start();
											}
											diarys.clear();
											diarys.addAll(list);
										}else if(mode==CMODE_LOADMORE){
//								保存30条数据
											new Thread() {
												@Override
												public void run() {
//								保存到数据库
													try {
														// The row count is checked before saving, so the
														// table can exceed 30 rows by up to one page of
														// items.
														if (db.count(Diary.class) <= 30)
															saveIntoDb(list);
													} catch (DbException e) {
														e.printStackTrace();
													}
												}

											}.start();
											diarys.addAll(list);
										}
										adapter.notifyDataSetChanged();
										// Reopens the load-more gate only after a page was
										// actually parsed.
										isscroll=true;
									}
								} catch (Exception e) {
									
								}
							}
						}
						// Sent on every successful response, even when nothing was parsed. The
						// handler then creates the adapter, ends the refresh animation, or
						// redraws, depending on mode.
						mHandler.sendEmptyMessage(mode);
					}
				});
	}
	/**
	 * Writes a page of items and their nested comments and likes. Each comment and like is first
	 * tagged with its item's id and the current uid so later queries can find them per item and
	 * per user.
	 */
	protected void saveIntoDb(ArrayList<Diary> list) {
		
		try {
			db.createTableIfNotExist(Diary.class);
			db.saveAll(list);
			db.createTableIfNotExist(BBSComment.class);
			for (Diary diary : list) {
				
				for (BBSComment com : diary.getPinglun()) {
					com.setDynamiID(diary.getID());
					com.setUid(app.getUid());//设置当前用户的id，目的是为从数据库中查询用户下的所有数据的话可以调用
				}
				for (Likepeople likepeople : diary.getZan()) {
					likepeople.setDiaryid(diary.getID());
					likepeople.setCurruid(app.getUid());
				}
				// Existing likes for this item and user are deleted before saving, because the
				// like rows are inserted rather than updated and would otherwise be duplicated on
				// every save.
				db.delete(Likepeople.class, WhereBuilder.b("diaryid","=",diary.getID()).and("curruid","=",app.getUid()));
				
				db.saveAll(diary.getZan());
				// Comments use save-or-update, so a comment already stored is overwritten rather
				// than duplicated.
				db.saveOrUpdateAll(diary.getPinglun());
			}
		} catch (DbException e) {
			Log.e(TAG, e.getMessage());
		}
		
	}


	/**
	 * Rebuilds a DynamicEntry from the cache: this user's items, each with its comments and its
	 * likes. A database error returns null instead of a partial entry.
	 */
	protected DynamicEntry getFromDb() {
		
		DynamicEntry dynamicEntry = new DynamicEntry();
		try {
			List<Diary> d = dbUtils.findAll(
					Selector.from(Diary.class)
					.where(WhereBuilder.b("uid", "=", app.getUid())
							.and("uid", "=", app.getUid())));
			if(d!=null){
				for (int i = 0; i < d.size(); i++) {
					List<BBSComment> c = dbUtils.findAll(Selector.from(BBSComment.class).where("dynamiID","=",d.get(i).getID()));
					d.get(i).setPinglun((ArrayList<BBSComment>) c);
					List<Likepeople> like = dbUtils.findAll(Selector.from(Likepeople.class).where("diaryid","=", d.get(i).getID()).and("curruid","=",app.getUid()));
					d.get(i).setZan(like);
				}
				dynamicEntry.setTeacher(d);
			}

		} catch (DbException e) {
			e.printStackTrace();
			dynamicEntry = null;
		}
		return 	dynamicEntry;
	
	}

	/**
	 * Removes this user's cached items and comments. Cached likes are left here; saveIntoDb clears
	 * them item by item.
	 */
	protected void deleteFromDb() {
		try {
			dbUtils.delete(Diary.class, WhereBuilder.b("uid","=",app.getUid()));
			dbUtils.delete(BBSComment.class, WhereBuilder.b("uid","=",app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Adapter for the list. Each group row is one item of diarys, and each child row is a comment
	 * or the trailing "more" row. Clicks are routed through DynamicClickListener with the group's
	 * position.
	 */
	class MyDynamicAdapter extends BaseExpandableListAdapter {

		Context context;
		List<Diary> diarysList;
		ExpandableListView pulldynamic;
		DisplayImageOptions options;
		ImageLoader imageLoader;
		private CalviBexApp app;
		String uid,uname;

		public MyDynamicAdapter(Context context, List<Diary> diaries,
				ExpandableListView pulldynamic, ImageLoader imageLoader,
				DisplayImageOptions options) {

			this.context = context;
			this.diarysList = diaries;
			this.pulldynamic = pulldynamic;
			this.options = options;
			this.imageLoader = imageLoader;
			this.app = (CalviBexApp) getApplication();
			this.uid = app.getUid();
			this.uname = app.getUname();
			if(app.db==null)
				app.createDbUtil();
			
			// This sets the activity's dbUtils field, not a field of the adapter, to the shared
			// app.db.
			dbUtils = app.db;
		}
		@Override
		public int getGroupCount() {
			// Counts the activity's diarys list, not the diarysList passed to the constructor.
			return diarys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns up to three comment rows, or four when an item has three or more comments,
			// the fourth being the "more" row. For example, 2 comments give 2 rows and 5 comments
			// give 4.
			if (mDynamicContent != null
					&& mDynamicContent.getTeacher() != null
					&& mDynamicContent.getTeacher().get(groupPosition)
							.getPinglun() != null) {

				if (mDynamicContent.getTeacher().get(groupPosition).getPinglun()
						.size() < 3)
					return mDynamicContent.getTeacher().get(groupPosition)
							.getPinglun().size();
				else if (mDynamicContent.getTeacher().get(groupPosition).getPinglun()
						.size() >= 3)
					return 4;
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The list never asks the adapter for group or child objects here. The views read
			// diarys directly, and ids are all 0 with hasStableIds false.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			// Every group is expanded as it is drawn, so comment rows always show under their item
			// without a tap.
			pulldynamic.expandGroup(groupPosition);
			final ViewHolder holder;
			if (convertView == null){
				convertView = View.inflate(PersonalActivity.this, R.layout.layout_dynamic_group2, null);
				
				holder =  new ViewHolder();
				holder.layoutContent = (LinearLayout)convertView.findViewById(R.id.layout_content);
				holder.unclass = (TextView) convertView.findViewById(R.id.dynamic_unclass);
				holder.name = (TextView) convertView.findViewById(R.id.dynamic_un);
				holder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
				holder.more  = (TextView) convertView.findViewById(R.id.more);
				holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
				holder.date = (TextView) convertView.findViewById(R.id.dynamic_time);
				holder.delete = (TextView) convertView.findViewById(R.id.dynamic_delete);
				holder.month = (TextView) convertView.findViewById(R.id.month);
				holder.day = (TextView) convertView.findViewById(R.id.day);
				holder.replay = (ImageButton) convertView.findViewById(R.id.dynamic_reply);
				holder.video_title = (ImageView) convertView.findViewById(R.id.video_title);
				holder.like = (TextView) convertView.findViewById(R.id.dynamic_like);
				holder.likepeople = (TextView) convertView.findViewById(R.id.dynamic_like_people);
				holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_like_people_layout);
				holder.single_image_video = (RelativeLayout) convertView.findViewById(R.id.single_image_video);
				holder.likePeopleNum = (TextView) convertView.findViewById(R.id.dynamic_like_people_num);
				holder.image = (HeightFixGridView) convertView.findViewById(R.id.dynamic_content_image);
				holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);
				convertView.setTag(holder);
				// A divider view is appended once as the last child of a new row. It is shown or
				// hidden at the end of this method.
				View horizontal_view = View.inflate(PersonalActivity.this, R.layout.item_horizontal_view, null);
				((LinearLayout)convertView).addView(horizontal_view);
				
			}else{
				holder =  (ViewHolder) convertView.getTag();
			}
			if(holder.replay!=null)
				holder.replay.setOnClickListener(new DynamicClickListener(groupPosition));
			if(diarys.get(groupPosition).getBabyID().equals(app.getUid())){
				message = "确定要删除这条动态吗？";
			}else{
				message = "确定要删除这条动态吗？\n您删除此动态将会通知他的发布者";
			}
			if(diarys.get(groupPosition).getUname().equals("乐宝贝客服")){
				holder.delete.setVisibility(View.INVISIBLE);
			}else{
				holder.delete.setVisibility(View.VISIBLE);
			}
			holder.delete.setOnClickListener(new DynamicClickListener(groupPosition));
			holder.content.setOnClickListener(new DynamicClickListener(groupPosition));
			holder.date.setOnClickListener(new DynamicClickListener(groupPosition));
			holder.name.setOnClickListener(new DynamicClickListener(groupPosition));
			holder.layoutContent.setOnClickListener(new DynamicClickListener(groupPosition));
			holder.content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (mClipboard == null) {

						mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					}
					ClipData clip = ClipData.newPlainText("simple text",
							holder.content.getText());
					mClipboard.setPrimaryClip(clip);
					Toast.makeText(PersonalActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();

					return true;
				}
			});
			holder.photoTitle.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (mClipboard == null) {

						mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					}
					ClipData clip = ClipData.newPlainText("simple text",
							holder.photoTitle.getText());
					mClipboard.setPrimaryClip(clip);
					Toast.makeText(PersonalActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();

					return true;
				}
			});
			holder.like.setText("赞");
			// A null IsZan means the like state has not been worked out yet. It is derived once by
			// looking for the current uid among the likes, then cached as "true" or "false" for
			// later binds and for the like toggle.
			if (diarys.get(groupPosition).getIsZan() == null) {
				// 如果有人IsZAN数据为空
				if (diarys.get(groupPosition).getZan() != null) {
					for (int i = 0; i < diarys.get(groupPosition).getZan()
							.size(); i++) {
						System.out.println(uid+"    "+diarys.get(groupPosition).getZan().get(i).getUid());
						if (uid.equals(diarys.get(groupPosition).getZan().get(i).getUid())) {
							holder.like.setText("已赞");
							diarys.get(groupPosition).setIsZan("true");
						}
					}
					if (diarys.get(groupPosition).getIsZan() == null) {
						diarys.get(groupPosition).setIsZan("false");
					}
				} else {

					diarys.get(groupPosition).setIsZan("false");
				}
			} else {
				holder.like
						.setText(diarys.get(groupPosition).getIsZan().equals("true") ? "已赞"
								: "赞");
			}
			// 点赞状态
			
			holder.like.setOnClickListener(new DynamicClickListener(groupPosition));
			// Refreshes the names, count badge and visibility of the like line from the item's
			// current like list.
			setlikepeople(holder.likepeople,holder.likeLayout,holder.likePeopleNum,
					diarys.get(groupPosition).getZan());
//		设置内容图片和视频,长文
			holder.content.setText("");
			holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			setContent(holder.single_image_video,holder.video_title,holder.photoTitle,
					holder.content,holder.image,holder.singleImage,holder.more,groupPosition);
			// Decoded with the image decoder, so for photos this is the '|'-separated URL list
			// that the click below splits.
			final String url = Base64Util.decodeBase64Img(diarys.get(groupPosition)
					.getContent());
			holder.singleImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The play icon is visible only for video items (set in setContent), so its
					// visibility decides whether a tap plays the video or opens the image viewer.
					if(holder.video_title.getVisibility() == View.VISIBLE){//播放视频
						Intent intent = new Intent(PersonalActivity.this,
								PlayVideoActivity.class);
						intent.putExtra("VIDEO_PATH",
						Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()));
						
						startActivity(intent)	;
						
					}else{//显示大图
						final String imageUrls[] = url.split("\\|");
						startActivity(new Intent(
								PersonalActivity.this,
								ShowImageActivity.class)
						.setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra("photoUrl", imageUrls).putExtra("index", 0));
						overridePendingTransition(R.anim.zoomin, 0);
						
					}
				}
			});
			holder.date.setText(Timeutil.parseTime(diarys.get(groupPosition).getWdate()));//时间
			TextPaint tp = holder.name.getPaint(); 
			tp.setFakeBoldText(true);
			holder.name.setText(diarys.get(groupPosition).getUname());
			try {
				// The month and day come from the date part of Wdate split on '-'. parseInt drops
				// leading zeros, so a month field of 08 shows as 8. A malformed date leaves the
				// old text and is ignored.
				String[] s = diarys.get(groupPosition).getWdate().split(" ")[0].split("-");
				holder.month.setText(Integer.parseInt(s[1])+"月");
				holder.day.setText(Integer.parseInt(s[2])+"");
				TextPaint tp1 = holder.day.getPaint(); 
				tp1.setFakeBoldText(true);
			} catch (Exception e) {
			}
			LinearLayout parentView = (LinearLayout) convertView;
			// The group's own divider shows only when the item has no comment rows. Otherwise
			// getChildView adds the divider under the last child.
			if(getChildrenCount(groupPosition)!=0){
				parentView.getChildAt(parentView.getChildCount()-1).setVisibility(View.GONE);
			}else{
				parentView.getChildAt(parentView.getChildCount()-1).setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Fills the like line. Up to five names are joined with commas. With more than five, the
		 * first six names are listed followed by the total, so 8 likes show six names then 8. The
		 * badge background changes above nine.
		 */
		void setlikepeople(TextView likepeople,LinearLayout likelayout,TextView likepeopleNum,List<Likepeople> zan){
			likepeople.setText("");
			if(zan != null){
				likepeople.setVisibility(View.VISIBLE);
				if(zan.size()>5){
					for (int i = 0; i < 6; i++) {
						if(i<5){
							likepeople.append(zan.get(i).getUname()+", ");
						}else{
							likepeople.append(zan.get(i).getUname());
						}
					}
					likepeople.append("等"+zan.size()+"人"+getResources().getString(R.string.feelgood));
				}else{
					for (int i = 0; i < zan.size(); i++) {
						if(i<zan.size()-1){
							likepeople.append(zan.get(i).getUname()+", ");
						}else{
							likepeople.append(zan.get(i).getUname());
						}
					}
				}
				if(zan.size()>9){
					likepeopleNum.setBackgroundResource(R.drawable.nzannum);
				}
				if(zan.size()<=9)
					likepeopleNum.setBackgroundResource(R.drawable.nzannum1);
				likepeopleNum.setText(zan.size()+"");
			}else{
				likepeople.setVisibility(View.GONE);
			}
			// An empty or null like list leaves the text blank, which hides the whole like layout.
			if(likepeople.getText() == null||likepeople.getText().toString().trim().equals("")){
				likelayout.setVisibility(View.GONE);
			}else{
				likelayout.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Sets up the row for its item type: BabyPhoto shows a caption with one image or a grid,
		 * BabyVideo shows a caption and a cover image with a play icon, and any other type shows
		 * decoded text.
		 */
		void setContent(RelativeLayout imagevideo,ImageView playVideo,final TextView photoTitle,
				final TextView content,final HeightFixGridView image,final ImageView singleImage,final TextView more,int groupPosition){
			if (diarys.get(groupPosition).getN_Type().equals("BabyPhoto")) {
			// 如果是图片
				photoTitle.setVisibility(View.VISIBLE);
				if(!"".equals(diarys.get(groupPosition).getTitle())){
				photoTitle
						.setText(diarys.get(groupPosition).getTitle().toString());
				}else{
					photoTitle.setText("发表图片");
				}
				final String url = Base64Util.decodeBase64Img(diarys.get(groupPosition)
						.getContent());
				final String slUrl = Base64Util.decodeBase64Img(diarys.get(groupPosition).getSlurl());
				final String[] imageUrls = url.split("\\|");
				final String[] slUrls = slUrl.split("\\|");

				// A single image is shown large. The thumbnail URL is preferred, and the full
				// image is used when the thumbnail is empty.
				if (imageUrls.length == 1) {
					imagevideo.setVisibility(View.VISIBLE);
					playVideo.setVisibility(View.GONE);
					image.setVisibility(View.GONE);
					content.setVisibility(View.GONE);
					if(slUrl!=null&&!slUrl.isEmpty()){
						imageLoader.displayImage(slUrl, singleImage, options);
					}else{
						imageLoader.displayImage(imageUrls[0], singleImage, options);
					}
					
				} else {
					image.setVisibility(View.VISIBLE);
					imagevideo.setVisibility(View.GONE);
					content.setVisibility(View.GONE);
					playVideo.setVisibility(View.GONE);
					GridImageAdapter adapter = new GridImageAdapter(PersonalActivity.this,
							imageUrls, slUrls, imageLoader,PersonalActivity.this,true);
					image.setAdapter(adapter);
				}
				// getLineCount is only valid after layout, so the "more" toggle is checked in a
				// posted runnable after the caption is laid out.
				photoTitle.post(new Runnable() {
					
					@Override
					public void run() {
						if(photoTitle.getLineCount()>=6){
							more.setVisibility(View.VISIBLE);
						}else{
							more.setVisibility(View.GONE);
						}
					}
				});
				more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label's current text holds the state, switching between 6 and 30
						// visible lines.
						if(more.getText().toString().equals("全文")){
							((TextView)v).setText("收起");
							photoTitle.setMaxLines(30);
						}else{
							((TextView)v).setText("全文");
							photoTitle.setMaxLines(6);
						}
					}
				});
			} else if (diarys.get(groupPosition).getN_Type().equals("BabyVideo")) {
//			如果是视频
				photoTitle.setVisibility(View.VISIBLE);
				if(!"".equals(diarys.get(groupPosition).getTitle())){
				photoTitle
						.setText(diarys.get(groupPosition).getTitle().toString());
				}else{
					photoTitle.setText("发表视频");
				}
				// Only the first '|'-separated URL is used, as the video's cover image.
				String[] imageUrls = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
				imagevideo.setVisibility(View.VISIBLE);
				playVideo.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				imageLoader.displayImage(imageUrls[0], singleImage, options);
			} else {
//			  文本
				content.setVisibility(View.VISIBLE);
				photoTitle.setVisibility(View.GONE);
				playVideo.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
				imagevideo.setVisibility(View.GONE);
				// Plain text is Base64-decoded and trimmed before display. The "more" test here
				// uses more than six lines, while the photo caption uses six or more.
				String newContent = Base64Util.decodeBase64(diarys.get(groupPosition).getContent()).trim();
				content.setText(newContent);
				content.post(new Runnable() {
					
					@Override
					public void run() {
						if(content.getLineCount()>6){
							more.setVisibility(View.VISIBLE);
						}else{
							more.setVisibility(View.GONE);
						}
					}
				});
				more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(more.getText().toString().equals("全文")){
							((TextView)v).setText("收起");
							content.setMaxLines(30);
						}else{
							((TextView)v).setText("全文");
							content.setMaxLines(6);
						}
					}
				});
			}
		}
		/**
		 * Always inflates a fresh view. Child position 3 is the "more" row, and positions 0 to 2
		 * show the commenter's name in colour followed by a colon and the decoded comment.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
				View view = View.inflate(PersonalActivity.this, R.layout.layout_dynamic_child, null);
				CircleImageView hideportritedview = (CircleImageView)view.findViewById(R.id.dynamicc_portrite);
				LayoutParams params = (LayoutParams) hideportritedview
						.getLayoutParams();
				// The portrait width comes from the application's stored width value.
				params.width = app.gethWidth();
				hideportritedview.setLayoutParams(params);
				final TextView textView = (TextView)view.findViewById(R.id.dynamic_replay_content);
				if(childPosition!=3){
				SpannableString name = new SpannableString(diarys.get(groupPosition).getPinglun()
						.get(childPosition).getCommentuname());
				ForegroundColorSpan ncolor = new ForegroundColorSpan(Color.parseColor("#1cc6e4"));//设置字体颜色
				name.setSpan(ncolor, 0, name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色的范围，最后一个参数是分割样式，为true会出现当插入内容时给分割内容的前后都填充颜色
				textView.append(name);
				String baseStr = diarys.get(groupPosition).getPinglun().get(childPosition).getContent();
				baseStr = Base64Util.decodeBase64(baseStr);
				SpannableString comment = new SpannableString(":"+baseStr);
				ForegroundColorSpan ccolor = new ForegroundColorSpan(Color.BLACK);//设置字体颜色
				comment.setSpan(ccolor, 0, comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色的范围，最后一个参数是分割样式，为true会出现当插入内容时给分割内容的前后都填充颜色
				textView.append(comment);
				}else{
					textView.setText("更多");
					textView.setTextColor(getResources().getColor(R.color.colorblue));
					textView.setGravity(Gravity.RIGHT);
				}	
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the "more" row opens the detail page. Taps on ordinary comment
							// rows match no text and do nothing.
							if("更多".equals(textView.getText().toString().trim())){
								Intent intentc = new Intent(PersonalActivity.this, BabyIndexItem.class);
								intentc.putExtra("diary", (Parcelable) diarys.get(groupPosition));// 动态信息类对象
								intentc.putExtra("zid", diarys.get(groupPosition).getBabyID());
								intentc.putParcelableArrayListExtra("zan",(ArrayList<? extends Parcelable>) diarys.get(groupPosition).getZan());
								intentc.putExtra("whattodo", "to_view_comments");
								intentc.putExtra("image", diarys.get(groupPosition).getImageurl());
								startActivityForResult(intentc, 1);
								overridePendingTransition(R.anim.base_slide_right_in,
										R.anim.base_slide_left_out);
							}
						}
					});
					// The last child row gets the divider, which the group row hid because it has
					// children.
					if(getChildrenCount(groupPosition)==childPosition+1){
					View horizontal_view = View.inflate(PersonalActivity.this, R.layout.item_horizontal_view, null);
					((LinearLayout)view).addView(horizontal_view);
					}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}


		/**
		 * One listener per bound view, carrying its group position. onClick routes by view id to
		 * the detail page, the delete dialog, the reply box or the like toggle.
		 */
		class DynamicClickListener implements OnClickListener {
			int groupposition, childposition;

			public DynamicClickListener(int pos) {
				groupposition = pos;
			}

			public DynamicClickListener(int gpos, int cpos) {
				groupposition = gpos;
				childposition = cpos;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dynamic_portrite:
				case R.id.layout_content:
				case R.id.dynamic_content:
					Intent intentc = new Intent(PersonalActivity.this, BabyIndexItem.class);
					intentc.putExtra("diary", (Parcelable) diarys.get(groupposition));// 动态信息类对象
					zid = diarys.get(groupposition).getBabyID();
					intentc.putExtra("zid", zid);
					intentc.putParcelableArrayListExtra("zan",(ArrayList<? extends Parcelable>) diarys.get(groupposition).getZan());
					intentc.putExtra("whattodo", "to_view_comments");
					intentc.putExtra("image", diarys.get(groupposition).getImageurl());
					startActivityForResult(intentc, 1);
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_left_out);
					break;
				case R.id.dynamic_delete://删除动态
					// Stored before the dialog so the confirm button, delDynamic's DELETESUCCESS
					// handling and the notice all act on this row.
					listposition = groupposition;
					new CustomDialog.Builder(PersonalActivity.this)
					.setTitle("提示")
					.setMessage(message)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delDynamic(diarys.get(listposition).getNid());
							dialog.dismiss();
						}
					}).create().show();
					break;
					
				case R.id.dynamic_reply:// 回复

					// Stored so sendReply posts to this row. A second tap on reply while the box
					// is open closes it.
					listposition = groupposition;
					if (mLayoutEdit.getVisibility() == View.GONE) {
						mLayoutEdit.setVisibility(View.VISIBLE);
						getEditClickView.setVisibility(View.VISIBLE);
						editText.requestFocus();
						showSoft();
					} else {
						mLayoutEdit.setVisibility(View.GONE);
						hideSoft(mLayoutEdit);
						getEditClickView.setVisibility(View.GONE);
					}
					break;
				case R.id.dynamic_like:// 点赞
					// Toggles the like. The label and the local like list change at once, and Zan
					// sends the change to the server afterwards. The item's cached like rows are
					// then rewritten below.
					MyDynamicAdapter.this.notifyDataSetChanged();
						if(diarys.get(groupposition).getIsZan().equals("true")){//本次已经点赞
							((TextView)v).setText("赞");
							Zan(false,diarys.get(groupposition).getID(),diarys.get(groupposition).getBabyID(),uid,uname,groupposition);
							if (diarys.get(groupposition).getZan()!=null) {
								for (int i = 0; i < diarys.get(groupposition).getZan().size(); i++) {									
									if (diarys.get(groupposition).getZan().get(i).getUid().equals(uid)) {
										diarys.get(groupposition).getZan().remove(i);
									}
								}
							}
							diarys.get(groupposition).setIsZan("false");
						}else{
							((TextView)v).setText("已赞");
							if (diarys.get(groupposition).getZan() == null) {
								diarys.get(groupposition).setZan(new ArrayList<Likepeople>());
							}
							// The new like is added locally, tagged with the current uid as
							// curruid, so saving it below matches the rows saveIntoDb writes.
							Likepeople l = new Likepeople(diarys.get(groupposition).getID(),uid, uname, uid);
							l.setCurruid(app.getUid());
							diarys.get(groupposition).getZan().add(
									l);
							zid = diarys.get(groupposition).getBabyID();
							Zan(true,diarys.get(groupposition).getID(),zid,uid,uname,groupposition);
							diarys.get(groupposition).setIsZan("true");
						}
						// Replaces the cached likes for this item and user with the current list,
						// the same delete-then-save pattern saveIntoDb uses.
						try {
							dbUtils.delete(Likepeople.class, WhereBuilder.b("diaryid","=",diarys.get(groupposition).getID()).and("curruid","=",app.getUid()));
							dbUtils.saveAll(diarys.get(groupposition).getZan());
						} catch (DbException e) {
							e.printStackTrace();
						}
					break;
				}
			}
		}

		private class ViewHolder {
			TextView name, content, more,photoTitle, date, month, day, like, likepeople,unclass,delete,likePeopleNum;
			HeightFixGridView image;
			ImageButton replay;
			ImageView video_title;
			ImageView singleImage;
			LinearLayout likeLayout,layoutContent;
			RelativeLayout single_image_video;
		}
	}

	/**
	 * Toggles the soft keyboard and then asks the input method to show it for the focused reply
	 * box.
	 */
	private void showSoft() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * Hides the keyboard using the given view's window token and also hides the reply box, so
	 * callers need not do both.
	 */
	public void hideSoft(View v) {
	
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mLayoutEdit.setVisibility(View.GONE);
	}
	/**
	 * Fetches the current user's count for the header, sending the current time as lasttime.
	 * Failures are ignored, and the old text stays.
	 */
	public void getDou() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateStr = formatter.format(curDate);
		RequestParams params = new RequestParams();
		params.addBodyParameter("zid", app.getUid());
		params.addBodyParameter("lasttime", dateStr);
		params.addBodyParameter("synnum",
				app.getComid() + "|"
						+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST,
				"http://app.service.example/LBBService.asmx/GetZanCountById150810",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if(result.indexOf("[") == -1){
							return;
						}
						// Keeps the text from the first '[' through the last ']', so any wrapper
						// around the JSON array is dropped before Gson parses it.
						String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<Bean>>(){}.getType();
						ArrayList<Bean> list = gson.fromJson(json, type);
						if(list == null || list.isEmpty()){
							return;
						}
						for (Bean bean : list) {
							bean.setUid(app.getUid());
						}
						// Only the first entry's count is shown. An empty count string is shown as
						// zero.
						mBeanCount = list.get(0).getBeancount();
						if(mBeanCount.isEmpty()){
							tv_heartbinnum.setText("0个");
						}else {
							tv_heartbinnum.setText(mBeanCount+"个");
						}



					}
				});
	}
}
