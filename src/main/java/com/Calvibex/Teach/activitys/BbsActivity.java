/*
 * Shows a class bulletin board as a swipeable, pull-to-refresh list of topics. Cached topics are
 * read from the local database on a background thread first, and only an empty cache triggers a
 * fetch of the first page. Network callbacks and database threads change the shared bbs list and
 * page counter, then post codes to the main-thread handler, which updates the progress layout, the
 * refresh header and the adapter. Scrolling to the bottom loads further pages, swiping a topic
 * deletes it on the server and in the cache, and the angle of each touch decides whether
 * pull-to-refresh may start.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.BBS;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The activity itself listens for item clicks, the send button, swipe-menu clicks and list
 * scrolling.
 */
public class BbsActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,SwipeMenuListView.OnMenuItemClickListener,AbsListView.OnScrollListener{
	
	private static final String TAG="BBS";
	private PtrClassicFrameLayout ptrFrame;
	private SwipeMenuListView listView;
	private LinearLayout pblayout;
	private BbsAdapter adapter;
	private DbUtils db;
	private Button sendSpeech;
	/**
	 * Backing list for the adapter. The cache thread in init replaces it outright, and the request
	 * and delete callbacks add to it, clear it or remove from it.
	 */
	private ArrayList<BBS> bbs;
	private CalviBexApp application;
	/**
	 * Last page number loaded. It is incremented before a load-more request, decremented when that
	 * request fails, and reset to 1 when a refresh replaces the list.
	 */
	private int page=1;
	private static final String DeleteBBS="http://api.kinderboard.example/LBBService.asmx/deleteBBSbyId";
	
	/**
	 * LOADDOWN, DELETESUCCESS, NONET and LoadFINISH are handler message codes. LOADMORE, ONCREATE
	 * and REFRESH are request modes passed to startAccessInternet.
	 */
	private static final int LOADDOWN=0;
	private static final int DELETESUCCESS=1;
	private static final int NONET=2;
	private static final int LOADMORE=0x10011;
	private static final int ONCREATE=0x10012;
	protected static final int LoadFINISH = 0x10013;
	
	/**
	 * Created as a field on the main thread, so background threads and callbacks route every view
	 * and adapter update through it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				pblayout.setVisibility(View.GONE);
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case DELETESUCCESS:
				Toast.makeText(getApplicationContext(), "删除主题成功", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case NONET:
				Toast.makeText(getApplicationContext(), "无法连接网络，删除失败", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case LoadFINISH:
				// An empty cache starts a first-page fetch and leaves the progress layout visible
				// until LOADDOWN hides it.
				if (bbs.size()==0) {
					startAccessInternet(ONCREATE);
				}else {
					pblayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Written by dispatchTouchEvent from the gesture angle and read by checkCanDoRefresh. It stays
	 * false until the first move event.
	 */
	private boolean canDoRefreash;
	private TextView footerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs);
		getActionBar().hide();
		CalviBexApp application = (CalviBexApp) getApplication();
		// Creates the shared database helper on first use, so db is set before the table is
		// created and read.
		if (application.db==null) {
			application.createDbUtil();
		}
		db=application.db;
		try {
			// The table must exist before the background read in init queries it.
			db.createTableIfNotExist(BBS.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		init();		
		LinearLayout layout = setfooterView();
		listView.addFooterView(layout);
		// Scroll events track whether the bottom is reached and trigger load-more.
		listView.setOnScrollListener(this);
	}
	
	
	@Override
	protected void onResume() {
		SwipeMenuCreator creator = createSwipeMenu();
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		super.onResume();
	}

	private void init() {
		application = (CalviBexApp) getApplication();
		pblayout = (LinearLayout) findViewById(R.id.bbs_pblayout);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.bbs_ptrlayout);
		listView = (SwipeMenuListView) findViewById(R.id.bbs_listview);
		sendSpeech = (Button) findViewById(R.id.bbs_send_speech);
		sendSpeech.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		setptr();
		
		// The adapter reads the bbs field on every call, so reassigning the field in the thread
		// below takes effect on the next notifyDataSetChanged.
		bbs = new ArrayList<BBS>();
		adapter = new BbsAdapter();
		listView.setAdapter(adapter);
		
		// load cached topics first; the network is only hit when the cache is empty
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The field is swapped on this worker thread, and the UI only learns of it
					// through LoadFINISH.
					bbs = (ArrayList<BBS>) db.findAll(BBS.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(LoadFINISH);
			}
		}).start();
	}

	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(REFRESH);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A gesture that was not mostly vertical refuses the pull. Otherwise the default
				// check allows it only when the list is scrolled to its top.
				if (!canDoRefreash) {
					return canDoRefreash;
				}
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}
	
	private static final int REFRESH=0x10010;
	private void startAccessInternet(final int mode) {
		
		RequestParams params = new RequestParams();
		// Each request asks for 10 topics of this class. The synnum field joins the company id and
		// password with "|".
		params.addBodyParameter("classid", application.getClassid());
		params.addBodyParameter("num", "10");
		// First load and refresh always ask for page 1. Load-more advances the page first, so
		// after page 1 it requests page 2.
		if (mode == ONCREATE||mode==REFRESH) {
			params.addBodyParameter("page", "1");
		}
		if (mode==LOADMORE) {
			page++;
			params.addBodyParameter("page", page+"");
		}
		params.addBodyParameter("synnum", application.getComid()+"|"+application.getPassword());        
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.kinderboard.example/LBBService.asmx/GetClassBBSByClassid", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// the JSON array is wrapped inside the service response; cut it out
				String substring = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
				if (substring.indexOf("[")!=-1) {
					String json = substring.substring(substring.indexOf("["));
					// Arrays of nine characters or fewer, such as "[]", are treated as empty and
					// leave the list unchanged.
					if (json.length()>9) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<BBS>>(){}.getType();
						ArrayList<BBS> readValue = gson.fromJson(json, type);
						for (BBS bbs : readValue) {
							// Each topic is stamped with the current uid so that refresh can clear
							// this user's cached rows.
							bbs.setUid(application.getUid());
						}
						if (mode==ONCREATE) {
							bbs.addAll(readValue);
							new Thread(new Runnable() {	
								@Override
								public void run() {
									try {
										db.saveAll(readValue);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						if (mode==REFRESH) {
							// The list is replaced only when it is empty or the newest topic id
							// differs. If the first ids match, the list, the cache and the page
							// number stay as they are.
							if (bbs.isEmpty() || !(readValue.get(0).getId()).equals(bbs.get(0).getId())) {
								bbs.clear();
								bbs.addAll(readValue);
								page=1;// 列表换成了第一页，加载更多从第二页接着取
								new Thread(new Runnable() {	
									@Override
									public void run() {
										try {
											// Deleting this user's rows before saving keeps the
											// cache equal to the freshly fetched first page.
											db.delete(BBS.class, WhereBuilder.b("uid", "=", application.getUid()));
											db.saveAll(readValue);
										} catch (DbException e) {
											
											e.printStackTrace();
										}
									}
								}).start();
							}
						}
						if (mode==LOADMORE) {
							bbs.addAll(readValue);
						}
					}
				}else {
					// A body without "[" means there is no further data, and the footer says so
					// during load-more.
					if (mode==LOADMORE) {
						footerTextView.setText("没有更多了");
					}
				}		
				// LOADDOWN is sent on every success, even when nothing was parsed, so the progress
				// layout and refresh header are always cleared.
				Message message = new Message();
				message.arg1 =mode;
				message.what=LOADDOWN;
				handler.sendMessage(message);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Rolling back page means the next load-more asks again for the same page that
				// failed.
				if (mode==LOADMORE) {
					page--;
					footerTextView.setText("无法加载，请检查网络");
				}
				handler.sendEmptyMessage(LOADDOWN);
				print("访问网络失败");
				pblayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void print(String string) {
		
	}

	public void back(View v) {
		
		stopActivity();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the on-screen back button, with the reverse
		// slide animation.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			stopActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The footer sits at position bbs.size(), so clicks on it are ignored.
		if (arg2<=bbs.size()-1) {
			startActivity(arg2);
		}
	}

	private void startActivity(int position) {
		Intent intent = new Intent(this,BbsItemActivity.class);
		intent.putExtra("parentid", bbs.get(position).getId());
		intent.putExtra("title", bbs.get(position).getTitle());
		intent.putExtra("addtime", bbs.get(position).getLasttime());
		intent.putExtra("content",bbs.get(position).getContent());
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}
	
	
	/**
	 * Every row reads straight from the outer bbs list. Clicks and deletes index bbs by position
	 * and do not use getItem or getItemId.
	 */
	private class BbsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bbs.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the four text views are looked up once per inflated view and kept
			// in its tag.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView=View.inflate(getApplicationContext(), R.layout.layout_dynamic_bbs_listitem, null);
				holder.title=(TextView) convertView.findViewById(R.id.bbs_title);
				holder.content=(TextView) convertView.findViewById(R.id.bbs_content);
				holder.addname=(TextView) convertView.findViewById(R.id.bbs_addname);
				holder.lasttime=(TextView) convertView.findViewById(R.id.bbs_lasttime);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.title.setText(bbs.get(position).getTitle());
			holder.content.setText(bbs.get(position).getContent());
			holder.addname.setText(bbs.get(position).getAdduname());
			holder.lasttime.setText(bbs.get(position).getLasttime());
			return convertView;
		}
		class ViewHolder{
			TextView title;
			TextView content;
			TextView addname;
			TextView lasttime;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_send_speech:
			Intent intent = new Intent(this,BBSSendActivity.class);
			// Request code 1 is matched in onActivityResult, where a result code of 1 triggers a
			// refresh.
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1&&resultCode==1) {
			// Starts pull-to-refresh programmatically, which runs onRefreshBegin and so a REFRESH
			// request.
			ptrFrame.autoRefresh(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The footer starts hidden. Load-more shows it, and the request callbacks replace its text
	 * with the outcome.
	 */
	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.WHITE);
		layout.addView(footerTextView);
		return layout;
	}
	
	
	
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,0x25)));
				// The delete button is 90dp wide. At a density of 2.0 that is 180px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}
	private int dp2px(int dp) {
		// Converts dp to pixels with the display density. For example, 10dp at density 3.0 becomes
		// 30px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	
	/**
	 * The server is asked first. Only on success are the cached row and the list entry removed,
	 * while a failure leaves both and shows a toast.
	 */
	private void deleteComment(final int position,final String id) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", application.getComid()+"|"+application.getPassword());
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteBBS,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(NONET);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					db.deleteById(BBS.class, id);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// position is the row index at the time of the swipe, and removing it shifts every
				// later topic up by one.
				bbs.remove(position);
				handler.sendEmptyMessage(DELETESUCCESS);
			}
		});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu arg1, int index) {
        switch (index) {
            case 0:
            	CalviBexApp app=(CalviBexApp) getApplication();
        		// Only a topic whose author uid matches the current user can be deleted.
        		if(bbs.get(position).getAdduid().equals(app.getUid())){
        			deleteComment(position,bbs.get(position).getId());
        		}else{
        			Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
        		}
                break;
        }
		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Where the current gesture started. dispatchTouchEvent uses it to compute the movement angle.
	 */
	float downx=0;
	float downy=0;
	// pull-to-refresh is only allowed for mostly vertical gestures
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = ev.getRawX();
			downy = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Screen y grows downward, so 90° is straight down and -90° straight up. For dx=10,
			// dy=50 the angle is about 78.7°, which allows refresh. For dx=50, dy=10 it is about
			// 11.3°, which blocks it.
			double atan2 = Math.atan2(ev.getRawY()-downy, ev.getRawX()-downx);
			double toDegrees = Math.toDegrees(atan2);
			// Movement within 45° of horizontal in either direction disables refresh, and steeper
			// movement enables it.
			if (((toDegrees>=0&&toDegrees<=45)||(toDegrees<=0)&&toDegrees>=-45)) {
				canDoRefreash=false;
			}else if (((toDegrees>45&&toDegrees<135))) {
				canDoRefreash=true;
			}else if (((toDegrees>=135&&toDegrees<=180)||(toDegrees<=-135)&&toDegrees>=-180)) {
				canDoRefreash=false;
			}else if (((toDegrees>-135&&toDegrees<-45))) {
				canDoRefreash=true;
			}
			break;
		}
		// The event always continues to normal dispatch, so the list and the refresh layout still
		// receive it.
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More items load only when scrolling stops at the bottom and the rows fill the list, so a
		// short list never triggers paging.
		if (scrollState==SCROLL_STATE_IDLE) {
			if (isBottom) {
				if (isFullScreen()) {
					footerTextView.setVisibility(View.VISIBLE);
					startAccessInternet(LOADMORE);
				}
			}
		}
		
	}

	boolean isBottom;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// isBottom is true when the last row, the footer included, is visible. For example, first
		// 5 plus 6 visible equals a total of 11.
		isBottom=firstVisibleItem+visibleItemCount==totalItemCount;
	}
	
	/**
	 * Sums the heights of the currently attached child rows and compares the total with the list's
	 * own height.
	 */
	private boolean isFullScreen() {
		int allItemHeight=0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			allItemHeight+=listView.getChildAt(i).getHeight();
		}
		if (allItemHeight>=listView.getHeight()) {
			return true;
		}
		return false;
	}
}
