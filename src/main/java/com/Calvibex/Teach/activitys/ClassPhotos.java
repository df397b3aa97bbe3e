/*
 * Shows the current user's class photo albums in a grid. The grid is filled first from the local
 * database, then from a web service posted with the user's uid, comid and a comid|password synnum
 * field. startAccessInternet runs in three modes (0 first load, 1 header refresh, 2 load more) and
 * merges the returned JSON list into the shared photos list. First loads and changed refreshes are
 * mirrored into the database on a worker thread, and every reply posts REFRESH so the handler can
 * switch between the grid and the empty-state image. A popup opens album creation and toggles
 * delete marks; a mark lets the album's creator delete it, after which a first load repeats.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.PullToRefreshView;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.Photo;
import com.Calvibex.Teach.entrys.PhotoDetail;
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

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassPhotos extends Activity implements OnItemClickListener,OnScrollListener,OnItemLongClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Backing list for the adapter and every parse branch. It is assigned only in initView and
	 * otherwise cleared and refilled in place, so the adapter keeps reading the same instance.
	 */
	private List<Photo> photos;
	private static final int FIRST_LOAD = 0;
	private static final int LOADMORE = 2;
	/**
	 * Last page number requested: mode 0 sets it to 1, mode 2 adds one before sending, and a
	 * failed load-more takes that one back.
	 */
	private int page = 1;
	private GridView photoslist;
	private static final int REFRESH=1;
	private CalviBexApp app;
	private MyAdapter adapter;
	private LinearLayout pl;
	private ProgressBar bar;
	private ImageView tx;
	private LinearLayout pblayout;
	private ProgressBar pbar;
	private TextView ptv;
	private DbUtils db;
	/**
	 * Activity-side delete-mode flag, toggled by the popup entry and by long clicks and then
	 * pushed into the adapter, which keeps its own copy.
	 */
	private boolean isShowDelete;
	private TextView deleteAlbum;
	private TextView createAlbum;
	private PopupWindow popupWindow;
	private ProgressDialog dialog;
	private static final int LOADDOWN=1;
	private PullToRefreshView mPullToRefreshView;
	private TextView footerTextView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private RelativeLayout photolayout;
	private Button popButton;
	protected static final int DELETESUCCESS = 5;
	private View popView;
	/**
	 * Recomputed on every scroll callback and read when scrolling stops to decide whether to load
	 * more.
	 */
	private boolean isBottom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classphoto);
		app = (CalviBexApp)getApplication();
		// Reuses the application's shared DbUtils when present, otherwise asks the application to
		// create one.
		if (app.db == null) {
			db = app.createDbUtil();
		}else {
			db = app.db;
		}
		// Both tables must exist before initView queries Photo rows; a failure here is only
		// printed and startup continues.
		try {
			db.createTableIfNotExist(Photo.class);
			db.createTableIfNotExist(PhotoDetail.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// initView must run first: it looks up photoslist and guarantees photos is non-null before
		// the size check below.
		initView();
		initPopView();
		setfooterView();
		photoslist.setOnScrollListener(this);
		// A first load is requested here only when the cache gave no albums, but onResume, which
		// follows onCreate, requests one again regardless.
		if (photos.size() == 0) {
			startAccessInternet(0);
		}
	}
	/**
	 * Bound from the layout. The menu button toggles the popup, dropping it 185 pixels left of and
	 * 35 pixels below the button.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.topmenubt:
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(popButton, -185, 35);
			}else{
				popupWindow.dismiss();
			}
			break;
		}
		
	}
	/**
	 * Builds a hidden, detached footer label; load-more makes it visible and a failed load-more
	 * changes its text.
	 */
	private void setfooterView() {
		footerTextView = new TextView(ClassPhotos.this);
		footerTextView.setText("加载中...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerTextView.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		// Every resume reloads page one in mode 0, which replaces the list and this user's cached
		// rows.
		startAccessInternet(0);
		super.onResume();
	}
	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888,
	 * keeping the empty-state bitmap small.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is,null,opt);
	}
	private void initPopView() {
		popView = View.inflate(getApplication(), R.layout.popphoto,null);
		// A non-focusable popup, built once; each of its two entries dismisses it after acting.
		popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		createAlbum = (TextView) popView.findViewById(R.id.create_album);
		deleteAlbum = (TextView) popView.findViewById(R.id.delete_album);
		createAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showText(getApplicationContext(), "创建");
				// Request code 1 is the one onActivityResult matches.
				startActivityForResult(new Intent(getApplicationContext(),CreateAlbumActivity.class), 1);
				popupWindow.dismiss();
			}
		});
		deleteAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the mode; the adapter then redraws every cell with or without its delete
				// mark.
				if (isShowDelete) {
					isShowDelete = false;
				}else{
					isShowDelete = true;
				}
				adapter.setIsShowDelete(isShowDelete);
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from album creation triggers mode 1, and that replaces the list
		// only if the newest album id changed.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startAccessInternet(1);
		}
	}
	private void initView() {
		// Shown while a delete request is in flight.
		dialog = new ProgressDialog(this);
		dialog.setMessage("删除中...");
		imageLoader =ImageLoader.getInstance();
		// Placeholder while loading, an empty image for missing or failed URLs, memory and disk
		// caching, EXIF rotation honoured, and RGB_565 to halve bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default) 	
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		pl = (LinearLayout)findViewById(R.id.classphoto_pl);
		bar = (ProgressBar)findViewById(R.id.classphoto_pb);
		tx = (ImageView)findViewById(R.id.classphoto_tx);
		photoslist = (GridView) findViewById(R.id.classphoto_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		photolayout = (RelativeLayout) findViewById(R.id.photolayout);
		photolayout.setBackgroundResource(R.drawable.topbj);
		popButton = (Button) findViewById(R.id.topmenubt);
		CreateProgressLayout();
		try {
			// Cached albums for this uid fill the grid before any network reply arrives.
			photos = db.findAll(Selector.from(Photo.class).where("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With a null result the list starts empty and the adapter is created later in
		// startAccessInternet; otherwise the loading panel is hidden and the grid bound at once.
		if (photos==null) {
			photos = new ArrayList<Photo>();
		}else{
			pl.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new MyAdapter();
			}
			photoslist.setAdapter(adapter);
		}
		photoslist.setOnItemClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	private void startAccessInternet(final int mode) {
		RequestParams params = new RequestParams();
		// A popedom of 1 or 2 sends type 1; any other value sends type 2.
		if(app.getPopedom().equals("1")||app.getPopedom().equals("2")){
			params.addBodyParameter("type","1");
		}else{
			params.addBodyParameter("type","2");
		}
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("num","10");
//		1是刷新，2是加载更多
		if (mode==0||mode==1) {
			// Both first load and refresh request page one, but only mode 0 resets the counter.
			// For example, after two load-mores page is 3; a refresh still sends 1 and leaves page
			// at 3 unless the newest id differs.
			if (mode==0) {
				page = 1;
			}
			params.addBodyParameter("page","1");
		}
		// For example, page 1 becomes 2 and "2" is sent; if the request fails, onFailure sets it
		// back to 1.
		if (mode == 2) {
			page++;
			params.addBodyParameter("page",""+page);
		}
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		// The callback runs after this method returns, so the adapter check at the end has already
		// run when the handler touches the adapter.
		httpUtils.send(HttpMethod.POST, "http://app2016.example/LBBService.asmx/GetPhotoAlbumByClass1124", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// The array is cut from the first '[' to the last ']' inclusive, dropping any
					// wrapper text, and backslashes are removed so escaped quotes become plain.
					// Only results longer than nine characters are parsed, so a bare "[]" leaves
					// photos unchanged in every mode.
					if (result.indexOf("[")!=-1) {
						result = result.substring(result.indexOf("["),result.lastIndexOf("]")+1).replace("\\", "");
						if (result.length()>9) {
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Photo>>() {}.getType();
							final ArrayList<Photo> list = gson.fromJson(result, type);
							// Tags each album with the current uid so cached rows match the uid
							// query in initView.
							for (Photo p : list) {
								p.setUid(app.getUid());
							}
							//	第一次加载操作 清空原来的photos 添加新的
							if (mode==0) {
								// Mode 0 replaces the list in place and swaps this user's cached
								// rows on a worker thread, deleting before saveAll so older albums
								// do not remain.
								photos.clear();
								photos.addAll(list);
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											db.delete(Photo.class,WhereBuilder.b("uid", "=", app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
							if (mode==REFRESH) {
								// A refresh replaces the list only when both lists are non-empty
								// and the first ids differ; if the newest album is the same
								// nothing changes, and an empty current list is not filled.
								if (list.size()>0&&photos.size()>0) {
									if (!list.get(0).getId().equals(photos.get(0).getId())) {
										page = 1;
										photos.clear();
										photos.addAll(list);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													db.delete(Photo.class, WhereBuilder.b("uid", "=", app.getUid()));
													db.saveAll(list);
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								}
							}
							// Load-more appends the page to the in-memory list only; these rows
							// are not written to the database.
							if (mode == LOADMORE) {
								//集合不为空
								if (list!=null&&list.size()!=0) {
									photos.addAll(list);
								}else{
									//如果集合为空
									Toast.makeText(ClassPhotos.this, "没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						// A body with no '[' makes a first load empty both the list and the user's
						// cached rows, and saveAll then receives the now empty list.
						if (mode==0) {
							photos.clear();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										db.delete(Photo.class,WhereBuilder.b("uid", "=", app.getUid()));
										db.saveAll(photos);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						//如果集合为空
						if (mode == LOADMORE) {
							Toast.makeText(ClassPhotos.this, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception e) {
				}
				// Exceptions in the parse are caught without action, and REFRESH is posted either
				// way so the views and delete mode are reset.
				handler.sendEmptyMessage(REFRESH);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Only load-more rolls back its page increment; other modes leave page as it is.
				if (mode==LOADMORE) {
					page--;
					footerTextView.setText("无法加载，请检查网络");
				}
				handler.sendEmptyMessage(REFRESH);
			}
		});
		// Ensures an adapter is bound before any handler message can call into it.
		if (adapter == null) {
			adapter = new MyAdapter();
			photoslist.setAdapter(adapter);
		}
	}
	public void back(View v){
		stopActivity();
	}
	private void stopActivity(){
		finish();
		// Plays the slide-out animation once finish has been requested.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	/**
	 * Created on the main thread, so the network callbacks' messages update views there. REFRESH
	 * shows the grid when albums exist; otherwise it shows the empty-state image in the loading
	 * panel with the spinner hidden. Either way it turns delete mode off.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				if (photos.size()>0) {
					pl.setVisibility(View.GONE);
					photoslist.setVisibility(View.VISIBLE);
				}else{
					pl.setVisibility(View.VISIBLE);
					photoslist.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassPhotos.this,R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				isShowDelete = false;
				adapter.setIsShowDelete(isShowDelete);
				adapter.notifyDataSetChanged();;
				break;
			case DELETESUCCESS:
				// After a successful delete the list reloads from page one.
				startAccessInternet(0);
				Toast.makeText(getApplicationContext(), "删除相册成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * 生成进度条
	 */
	private void CreateProgressLayout() {
		// 动态生成进度条
		pblayout = new LinearLayout(this);
		android.view.ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		pblayout.setLayoutParams(params);
		pblayout.setOrientation(LinearLayout.HORIZONTAL);

		pbar = new ProgressBar(this);
		pblayout.addView(pbar);
		ptv = new TextView(this);

		LayoutParams paramstv = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		ptv.setLayoutParams(paramstv);
		ptv.setText("相册创建中");
		pblayout.addView(ptv);
	}

	/**
	 * Back is consumed: instead of finishing, it starts TableActivity and returns true so the
	 * default back handling does not run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			Intent i = new Intent();
			i.setClass(this, TableActivity.class);
			startActivity(i);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions past the end of the list, such as a tap arriving after a reload has
		// shrunk it.
		if (position>photos.size()-1) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(),ClassPhotoListActivity.class);
		intent.putExtra("photoid", photos.get(position).getId());
		intent.putExtra("photoname", photos.get(position).getTitle());
		intent.putExtra("photoleader", photos.get(position).getAddman());
		intent.putExtra("photosize", photos.get(position).getSumcount());
		startActivity(intent); 
		overridePendingTransition(
				R.anim.base_slide_right_in,
				R.anim.base_slide_left_out
			);
	}
	/**
	 * Reads the activity's photos directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the main thread. getItem returns null and getItemId returns 0 for
	 * every position, so clicks are resolved through photos by position.
	 */
	private class MyAdapter extends BaseAdapter{

		private boolean isShowDelete;
		/**
		 * Notifies at once so the visible cells redraw their marks.
		 */
		public void setIsShowDelete(boolean isShowDelete){
			this.isShowDelete = isShowDelete;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return photos.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.layout_dynamic_classphoto_listitem, null);
				holder.title = (TextView) convertView.findViewById(R.id.classphoto_item_title);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete_markView);
				holder.imagep = (ImageView) convertView.findViewById(R.id.classphoto_item_image);
				holder.count = (TextView) convertView.findViewById(R.id.classphoto_item_count);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells must set the mark both ways, or a reused cell would keep its previous
			// state.
			if (isShowDelete) {
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				holder.delete.setVisibility(View.GONE);
			}
			// Title reads class name and album title joined by a middle dot; the count gets the
			// unit suffix.
			holder.title.setText(photos.get(position).getClassname()+"·"+photos.get(position).getTitle());
			holder.count.setText(photos.get(position).getSumcount()+"张");
			imageLoader.displayImage(photos.get(position).getPhotourl(), holder.imagep, options);
			// The listener is rebuilt on each bind so it captures the current position; deletion
			// proceeds only when the album's addman equals the logged-in user name.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photos.size()>0 && photos.get(position).getAddman().equals(app.getUname())) {
						deleteComment(photos.get(position).getId());
					}else{
						Toast.makeText(getApplicationContext(), "您没有删除权限", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView imagep;
			TextView count;
			ImageView delete;
			TextView title;
		}
	}
	/**
	 * Posts the album id with the same comid and synnum fields. The dialog is dismissed on failure
	 * or on the exact success text.
	 */
	private void deleteComment(String id) {
		if (dialog != null) {
			dialog.show();
		}
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, "http://app2016.example/LBBService.asmx/DelPhotoAlbum", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Example: for a body such as <?xml ...?><string ...>X</string>, the first cut
				// keeps <string ...>X</string> and the second keeps X, the text between the next
				// '>' and the last '<'.
				result = result.substring(result.indexOf(">")+1);
				result = result.substring(result.indexOf(">")+1,result.lastIndexOf("<"));
				// Only this exact text counts as success: it dismisses the dialog and triggers a
				// reload via DELETESUCCESS.
				if (result.equals("成功删除!")) {
					dialog.dismiss();
					handler.sendEmptyMessage(DELETESUCCESS);
				}
			}
			
		});
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires when scrolling stops with the last item visible and the rows filling the
		// grid, so a short list that fits on screen does not page.
		if(scrollState == SCROLL_STATE_IDLE && isBottom && isFullScreen()){
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//firstVisibleItem可见项下标,visibleItemCount可见项数量,totalItemCount总项数
		boolean canScroll = (firstVisibleItem+visibleItemCount==totalItemCount);
		// True when the visible range ends at the last item; for example, first 6 plus 9 visible
		// equals 15 total.
		isBottom = canScroll;
	}
	/**
	 * Adds the height of the first child of each row after the first. For example, with 3 columns
	 * and 7 children, rows start at i=3 and i=6, so the heights of children 3 and 6 are summed and
	 * compared with the grid's height.
	 */
	private boolean isFullScreen() {
	        int allItemHeight = 0;
	        int line = 0;
	        int columns = photoslist.getNumColumns();
	        for (int i = 0; i < photoslist.getChildCount(); i++) {
	            if (line != i / columns) {
	                line = i / columns;
	                allItemHeight += photoslist.getChildAt(line * columns).getHeight();// 项目的高度
	            }
	        }
	        return allItemHeight >= photoslist.getHeight();// 如果总高度超过GridView的高度，说明全屏
    }
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (isShowDelete) {
			isShowDelete = false;
		}else{
			isShowDelete = true;
		}
		adapter.setIsShowDelete(isShowDelete);
		// Returns false, leaving the long press unconsumed.
		return false;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, then issues load-more and ends the footer animation at once; the list
		// changes later, when the handler receives the reply's REFRESH.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(LOADMORE);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same one-second delay for a mode 1 refresh; the header animation ends before the reply
		// arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccessInternet(REFRESH);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
		
	}
}
