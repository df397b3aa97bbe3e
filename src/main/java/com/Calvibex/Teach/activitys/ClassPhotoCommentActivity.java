/*
 * Shows one class-album photo with its likes and a paged, swipe-to-delete comment list, and lets
 * the user like, unlike, comment and delete their own comments. Every server call is an
 * asynchronous xUtils POST that carries photoNid and a synnum built from the app's comid and
 * password. Results come back as text wrapping a JSON array, which is sliced out and parsed with
 * Gson. Comment paging is driven by mCurrentPage, mIsLast and mIsLoading, which the scroll
 * listener, getComment, sendComment and deleteComment all share. Like state lives in zansList, and
 * isChange is returned to the caller on finish.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.ClassNewsCommentAdapter;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.entrys.Zan;
import com.Calvibex.Teach.utils.ToastUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 班级相册评论功能
 * 
 */
public class ClassPhotoCommentActivity extends Activity implements SwipeMenuListView.OnMenuItemClickListener{

	/**
	 * Used as the Context for the footer TextView and the comment adapter.
	 */
	private Context mContext = this;
	
	/**
	 * The response is searched for the text after "lbbnum:" as the total count and for a JSON
	 * array of comments.
	 */
	private static final String GetComment = "http://app.school-service.example/LBBService.asmx/GetCommentInfoByInfoid1";
	private static final String DeleteComment = "http://app.school-service.example/LBBService.asmx/DeleteCommentInfo";
	private static final String SaveComment = "http://app.school-service.example/LBBService.asmx/SaveCommentInfo3";

	
	/**
	 * Taken from the launching intent and sent as the photo's id in every like and comment
	 * request.
	 */
	private String photoNid;
	/**
	 * 1-based page that the next getComment call asks for. It goes up by one after each parsed
	 * page and is reset to 1 after a send or delete so the list reloads from the top.
	 */
	private int mCurrentPage=1;
	/**
	 * Set when a page returns fewer than 10 comments; stops the scroll listener from asking for
	 * more.
	 */
	private boolean mIsLast=false;
	/**
	 * True while a comment request is in flight, so scrolling cannot start a second overlapping
	 * load.
	 */
	private boolean mIsLoading=false;
	
	private ClassNewsCommentAdapter mAdapter;
	@ViewInject(R.id.photo_comment_list)
	private SwipeMenuListView mLvComments;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place
	 * (clear/addAll/remove), never replaced.
	 */
	private ArrayList<BBSComment> comments;
	/**
	 * Raw count text cut from the last comment response and shown as "评论：" plus this value.
	 */
	private String commentNum;
	private int currentPosition = 0;//ListView滚到当前位置 
	@ViewInject(R.id.btn_sendComment)
	private Button mBtPinglun;
	/**
	 * Footer row of the list; its text switches between the loading message and the "no more data"
	 * message.
	 */
	private TextView  mFooterView;
	@ViewInject(R.id.layout_edit)
	private LinearLayout layoutEdit;
	/**
	 * Looked up by the same id as viewClickHideEt, so both fields refer to one overlay view.
	 */
	private View getEditClickView;
	@ViewInject(R.id.et_comment)
	private EditText etComment;
	
	/*
	 * 照片点赞
	 */
	public static final String GetZan = "http://app.school-service.example/LBBService.asmx/GetBabyZan1";
	public static final String InsertZan = "http://app.school-service.example/LBBService.asmx/InserBabyZan0804";
	public static final String DelZan = "http://app.school-service.example/LBBService.asmx/DelBabyZan1";
	/**
	 * Stays null until getZan succeeds or a like toggle succeeds; both paths create it on demand.
	 */
	private ArrayList<Zan> zansList;
	@ViewInject(R.id.tv_zan_num)
	private TextView tvZanNum;
	@ViewInject(R.id.tv_zan_name)
	private TextView tvZanName;
	@ViewInject(R.id.cb_zan)
	private CheckBox cbZan;
	@ViewInject(R.id.tv_comment_num)
	private TextView tvCommentNum;
	@ViewInject(R.id.img_photo)
	private ImageView imgPhoto;
	@ViewInject(R.id.view_get_edit_click)
	private View viewClickHideEt;
	@ViewInject(R.id.layout_zan)
	private LinearLayout layoutZan;
	
	//图片加载设置
	private DisplayImageOptions optionsBig;
	private CalviBexApp app;
	private ImageLoader imageLoader;
	private String photoUrl;
	private String zid;
	/**
	 * Set on any like tap, even one whose request later fails, and reported back through finish().
	 */
	private boolean isChange = false;//点赞状态是否改变
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classphoto_comment);
		// Must run before initViews, which uses the injected views such as etComment and
		// mLvComments.
		ViewUtils.inject(this);
		zid = this.getIntent().getStringExtra("zid");
		initViews();
		// The first comment page and the like list are requested together; their callbacks may
		// arrive in either order.
		getComment(currentPosition, mCurrentPage);
		getZan();
	}
	
	/**
	 * 隐藏EditText输入框
	 * @param view
	 */
	public void hideSoft(View view){
		// Hides the keyboard using the given view's window token and collapses the comment editor.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		layoutEdit.setVisibility(View.GONE);
	}
	
	
	/**
	 * 初始化页面
	 */
	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		app = (CalviBexApp) getApplication();
		getEditClickView = findViewById(R.id.view_get_edit_click);
		
		// This key listener is replaced when addListener sets a new one at the end of initViews.
		etComment.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					layoutEdit.setVisibility(View.GONE);
					hideSoft(layoutEdit);
					getEditClickView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// RGB_565 uses 2 bytes per pixel instead of 4, which lowers memory use for the large
		// photo.
		optionsBig = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default) .showImageForEmptyUri(R.drawable.ic_empty) .showImageOnFail(R.drawable.ic_empty).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		
		
		photoNid = getIntent().getStringExtra("photoNid");
		photoUrl = getIntent().getStringExtra("photoUrl");
		imageLoader.displayImage(photoUrl, imgPhoto, optionsBig); 
		
			mFooterView =new TextView(mContext);
			mFooterView.setPadding(0, 10, 0, 10);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setText("加载中···");
			mFooterView.setTextColor(getResources().getColor(R.color.text_color_grey_b3));
			mFooterView.setTextSize(20);
			
			// The footer is added before any adapter is set, which older Android list views
			// require.
			mLvComments.addFooterView(mFooterView);
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			mFooterView.setLayoutParams(params);
		
		
		comments = new ArrayList<BBSComment>();
		mLvComments = (SwipeMenuListView) findViewById(R.id.photo_comment_list);
		SwipeMenuCreator creator = createSwipeMenu();
		mLvComments.setMenuCreator(creator);
		mLvComments.setOnMenuItemClickListener(this);
	
		addListener();
	}
	
	/**
	 * 按钮的点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back://返回键的点击事件
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.img_photo://查看大图
			String[] imageUrls = new String[1];
			imageUrls[0] = photoUrl;
			Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("photoUrl", imageUrls).putExtra("index", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, 0);
			break;
		case R.id.cb_zan://点赞
			// Marks the result as changed right away, before the server answers.
			isChange = true;
			String url;
			RequestParams params1 = new RequestParams();
			// Disabled so a second tap cannot start another request; both callbacks enable it
			// again.
			cbZan.setEnabled(false);
			//已赞
			if(cbZan.isChecked()){
				cbZan.setText("已赞");
				url = InsertZan;
				params1.addBodyParameter("id", photoNid);
				params1.addBodyParameter("zid", zid);
				params1.addBodyParameter("uid", app.getUid());
				params1.addBodyParameter("uname", app.getUname());
				params1.addBodyParameter("type", "2");
				// Here comid and password are joined with a comma; the other requests in this
				// class join them with "|".
				params1.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
			//赞
			}else{
				cbZan.setText("赞  ");
				url = DelZan;
				params1.addBodyParameter("id", photoNid);
				params1.addBodyParameter("uid", app.getUid());
				params1.addBodyParameter("uname", app.getUname());
				params1.addBodyParameter("type", "2");
				params1.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
			}
			// Uses a 5000 ms timeout; the other requests use the HttpUtils default.
			HttpUtils utils = new HttpUtils(5000);
			utils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					cbZan.setEnabled(true);
					// The toast reads isChecked before it is reverted, so it names the action that
					// failed.
					ToastUtil.showText(getApplicationContext(), cbZan.isChecked()?"赞失败":"取消赞失败");
					// Flips the checkbox back to the state it had before the tap. The label text
					// is left as set above.
					cbZan.setChecked(!cbZan.isChecked());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					cbZan.setEnabled(true);
					ToastUtil.showText(getApplicationContext(), cbZan.isChecked()?"赞成功":"取消赞成功");
					// zansList can still be null here if getZan has not returned yet.
					if(zansList == null){
						zansList = new ArrayList<Zan>();
					}
					if(!cbZan.isChecked()){
						//去除自己，刷新界面
						for(int i=0; i<zansList.size(); i++){
							Zan curZan = zansList.get(i);
							if(curZan.getUid().equals(app.getUid())){
								zansList.remove(i);
								break;
							}
						}
					}else{
						//未失败，添加自己
						Zan meZan = new Zan();
						meZan.setUid(app.getUid());
						meZan.setUname(app.getUname());
						zansList.add(meZan);
					}
					setZanPeople();
				}
			});
			break;
		case R.id.imgbtn_comment://弹出评论输入框
			// Toggles the editor. Showing it also shows the overlay and asks the keyboard to open
			// on etComment.
			if(layoutEdit.getVisibility() == View.GONE){
				layoutEdit.setVisibility(View.VISIBLE);
				viewClickHideEt.setVisibility(View.VISIBLE);
				etComment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etComment, 0);
				
			}else{
				layoutEdit.setVisibility(View.GONE);
				hideSoft();
				viewClickHideEt.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_sendComment://发送评论
			//弹出输入框
			if(layoutEdit.getVisibility()==View.GONE){
				layoutEdit.setVisibility(View.VISIBLE);
				getEditClickView.setVisibility(View.VISIBLE);
				etComment.requestFocus();
			//隐藏输入框
			}else {
				layoutEdit.setVisibility(View.GONE);
				hideSoft(layoutEdit);
				getEditClickView.setVisibility(View.GONE);
			}
			//监听发送评论
			sendComment();
			break;
		// Tapping the overlay hides the keyboard, the editor and the overlay itself.
		case R.id.view_get_edit_click:
			hideSoft();
			layoutEdit.setVisibility(View.GONE);
			viewClickHideEt.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 监听
	 */
	public void addListener(){
		//编辑评论框监听Back键
		etComment.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					hideSoft();
					layoutEdit.setVisibility(View.GONE);
					viewClickHideEt.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		
		//点击输入评论背景 隐藏输入框
		getEditClickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutEdit.setVisibility(View.GONE);
				hideSoft(layoutEdit);
				getEditClickView.setVisibility(View.GONE);
			}
		});
		
		//监听LisView滚动事件
				mLvComments.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Example: first visible 5, 8 visible rows, 13 total gives 13 == 13, so
						// the last row (the footer counts as a row) is on screen.
						int lastItem = firstVisibleItem + visibleItemCount;  
						if(lastItem==totalItemCount){
							View lastItemView = mLvComments.getChildAt(mLvComments.getChildCount()-1);
							// Comparing bottoms makes sure the last row is fully scrolled into
							// view. Requiring mAdapter means nothing is fetched before the first
							// page has loaded.
							if(mAdapter!=null&&mLvComments.getBottom()==lastItemView.getBottom()){
								// Uses the shared flags so a finished list or a running request
								// never causes another fetch.
								if(!mIsLast && !mIsLoading){
									getComment(currentPosition, mCurrentPage);
								}
							}
						}
					}
				});
	}
	
	/* 点击返回键的时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls finish() on back so the like-change result is set; the event is still passed to
		// super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// The caller gets result code 1000 with isChange only if the like state was touched;
		// otherwise no result is set.
		if(isChange){
			setResult(1000, getIntent().putExtra("isChange", isChange));
		}
		super.finish();
	}
	
	/**
	 * 初始化点赞数据
	 */
	private void setZan(){
		if(zansList == null){
			zansList = new ArrayList<Zan>();
		}
		boolean isZan = false;
		for(int i=0; i<zansList.size(); i++){
			// A like counts as the current user's only if both uid and uname match.
			if(app.getUid().equals(zansList.get(i).getUid()) && app.getUname().equals(zansList.get(i).getUname())){
				isZan = true;
				break;
			}
		}
		
		if(isZan){
			cbZan.setChecked(true);
			cbZan.setText("已赞");
		}else{
			cbZan.setChecked(false);
			cbZan.setText("赞  ");
		}
		setZanPeople();
		
	}
	
	/**
	 * 获取点赞数据
	 */
	private void getZan(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", photoNid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, GetZan, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// With no "[" in the response there is no list to parse, so the current like state
				// is left unchanged.
				if(responseInfo.result.indexOf("[")==-1){
					return;
				}
				// Keeps only the text from the first "[" to the last "]" so that Gson gets a bare
				// JSON array without the text wrapped around it.
				String json = responseInfo.result.substring(
						responseInfo.result.indexOf("["),
						responseInfo.result.lastIndexOf("]") + 1);
				Type type = new TypeToken<ArrayList<Zan>>() {
				}.getType();
				Gson gson = new Gson();
				// 集合解析
				ArrayList<Zan> zans = gson.fromJson(json, type);
				zansList = zans;
				setZan();
			}
		});
	}
	
	/**
	 * 显示点赞人员
	 */
	private void setZanPeople(){
		// Cleared first because the names below are added with append.
		tvZanName.setText("");
		if(zansList != null){
			tvZanName.setVisibility(View.VISIBLE);
			//如果超过五个
			if(zansList.size() > 5){
				for(int i=0; i<6; i++){
					if(i<5){
						tvZanName.append(zansList.get(i).getUname()+",");
					}else{
						tvZanName.append(zansList.get(i).getUname());
					}
					
				}
				tvZanName.append("等" + zansList.size() + "人" + getResources().getString(R.string.feelgood));
			}else{
				// Up to five names, separated by commas, with no comma after the last one.
				for(int j=0; j<zansList.size(); j++){
					if(j<zansList.size() - 1){
						tvZanName.append(zansList.get(j).getUname() + ",");
					}else{
						tvZanName.append(zansList.get(j).getUname());
					}
				}
			}
		}else{
			tvZanName.setVisibility(View.GONE);
		}
		
		if(zansList != null){
			// Left unchanged when zansList is null.
			tvZanNum.setText("" + zansList.size());
		}
		// The whole like row is hidden when no names were written.
		if(tvZanName.getText() == null || tvZanName.getText().toString().trim().equals("")){
			layoutZan.setVisibility(View.GONE);
		}else{
			layoutZan.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 监听发送评论
	 */
	public void sendComment(){
		String content = etComment.getText().toString().trim();
		// Rejects empty text and text whose part after the first ":" is empty. Example: "Tom:" is
		// rejected. With no colon, indexOf gives -1, +1 = 0, so the whole text is checked.
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty( content.substring(content.indexOf(":")+1))){
			Toast.makeText(ClassPhotoCommentActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
		
			// Blocks a double send until one of the callbacks enables the button again.
			mBtPinglun.setEnabled(false);
			CalviBexApp app = (CalviBexApp) getApplication();
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("infoid", photoNid);
			params.addBodyParameter("infotype", "BabyFrist");
			params.addBodyParameter("content", etComment.getText().toString()
					.trim());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			// The comment time is the device's local clock, formatted as text on the client.
			params.addBodyParameter("commenttime", dateFormat.format(date));
			params.addBodyParameter("commentuid", app.getUid());
			params.addBodyParameter("commentuname", app.getUname());
			params.addBodyParameter("commentutype", app.getUserflag() + "");
			params.addBodyParameter("synnum", app.getComid() + "|"
					+ app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpMethod.POST, SaveComment, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mBtPinglun.setEnabled(true);
							// Going back to page 1 makes getComment clear the list and reload it,
							// so the new comment is shown.
							mCurrentPage = 1;
							mIsLast = false;
							getComment(currentPosition, mCurrentPage);
							Toast.makeText(getApplicationContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
							hideSoft();
							etComment.setText("");
							layoutEdit.setVisibility(View.GONE);
							viewClickHideEt.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure only the button is enabled again; the typed text and the
							// editor stay as they are.
							mBtPinglun.setEnabled(true);
						}
					});
		}
	}
	
	
	
	/**
	 * Requests one page of 10 comments. On success it appends them to comments, or replaces them
	 * when on page 1, then moves mCurrentPage forward and refreshes the adapter.
	 */
	private void getComment(final int currentPosition,int page){
		mIsLoading = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", photoNid);
		params.addBodyParameter("num","10");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, GetComment, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mIsLoading = false;
				String result = responseInfo.result;
				// commentNum is the text between "lbbnum:" (7 characters long) and "</string>".
				commentNum = result.substring(result.indexOf("lbbnum:") + 7, result.indexOf("</string>"));
				if("0".equals(commentNum)){
					Toast.makeText(getApplicationContext(), "暂无评论",Toast.LENGTH_SHORT).show();
				}
				// A response with no "[" leaves the list, the page number and the adapter
				// untouched.
				if(result.indexOf("[")!=-1){
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					Type type = new TypeToken<ArrayList<BBSComment>>() {
					}.getType();
					Gson gson = new Gson();
					if (comments == null) {
						comments = new ArrayList<BBSComment>();
					}else{
						// Page 1 means a fresh load, so older rows are dropped before the new page
						// is added.
						if(mCurrentPage==1){
							comments.clear();
							mFooterView.setText("加载中···");
		        			mFooterView.setTextSize(15);
						}
					}
					ArrayList<BBSComment> pageComments = gson.fromJson(json, type);
					//本页不足10条即为最后一页
					if(pageComments.size()<10){
						mIsLast = true;
		    			mFooterView.setText("已无更多数据");
	        			mFooterView.setTextSize(15);
					}
					comments.addAll(pageComments);
					mCurrentPage++;
					setAdapter();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				mIsLoading = false;
			}
			
		});
	}
	
	
	/**
	 * The first call creates the adapter over the shared comments list; later calls only notify
	 * it. Both paths update the count label from commentNum.
	 */
	public void setAdapter(){
		if(mAdapter==null){
			mAdapter = new ClassNewsCommentAdapter(mContext,comments);
			if(comments.size()==0){
				Toast.makeText(getApplication(), "暂无评论", Toast.LENGTH_SHORT).show();
			}
			tvCommentNum.setText("评论：" + commentNum);
			mLvComments.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
			tvCommentNum.setText("评论：" + commentNum);
		}
	}
	
	private SwipeMenuCreator createSwipeMenu(){
		// Every row gets a single red delete item, 90dp wide; its menu index is 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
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
	 * Converts dp to pixels using the screen density. Example: 90dp at density 2.0 gives 180px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
	
	/**
	 * On success it resets paging and reloads page 1 from the server. On failure nothing happens,
	 * so a row already removed from the list stays hidden until the next reload.
	 */
	private void deleteComment(String comid,String id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, DeleteComment, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mCurrentPage=1;
				mIsLast=false;
				getComment(currentPosition,mCurrentPage);
				Toast.makeText(getApplication(), "删除评论成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	protected static final int DELETESUCCESS=1;

	

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			CalviBexApp app = (CalviBexApp) getApplication();
			// Only comments whose commentuid equals the current user's uid can be deleted.
			if(comments.get(position).getCommentuid().equals(app.getUid())){
				deleteComment(app.getComid(), comments.get(position).getId());
				// The row is removed from the list at once, before the server answers; the reload
				// after a successful delete then rebuilds the list.
				comments.remove(position);
				mAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
		
		return false;
	}
	
	/**
	 * 隐藏输入框
	 */
	private void hideSoft(){
		// Hides only the keyboard, using etComment's window token; callers hide the editor and the
		// overlay themselves.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		manager.hideSoftInputFromWindow(etComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
	
	/**
	 * 隐藏输入框
	 * 
	 * @param view
	 */
	public void hideEdit(View view) {
		// Hides the keyboard and collapses the editor but leaves the overlay view as it is.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(etComment.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		layoutEdit.setVisibility(View.GONE);
	}
}
