/*
 * Shows the signed-in user's notices as a pull-to-refresh list, using the local `ChatKeng` table
 * as a cache in front of a web service. `getdateFromDB` reads and sorts the cached rows into
 * `notices`. When the cache is empty or the user pulls down, `getNotices` POSTs to the service,
 * replaces the user's cached rows with the parsed reply and reloads the list. The network callback
 * reports its outcome to `handler` with a mode code, and the handler updates the empty-state
 * image, the refresh header, the progress dialog and the adapter. `MyNoticeAdapter` renders
 * `notices`, and a long press deletes a single row from the database.
 */
package com.Calvibex.Teach.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.ChatKeng;
import com.Calvibex.Teach.utils.VeDate;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NoticeActivityNew extends BaseActivity {
	/**
	 * Backing list for the adapter. `getdateFromDB` replaces it with a new list sorted newest
	 * first, so hold no references to an old instance.
	 */
	private List<ChatKeng> notices;
	private CalviBexApp app;
	/**
	 * Rows in the order the database query returned them. The long-press delete indexes into this
	 * list, not into `notices`.
	 */
	private List<ChatKeng> tmp;
	private ListView noticelistview;
	private static final String GetNoticeByRid = "http://api.notice.example/LBBService.asmx/GetAllNoticeByRid0129";
	/**
	 * Credential string sent with every request, built once in `onCreate` as comid + "|" +
	 * password.
	 */
	private String synnum;
	/**
	 * These mode codes are passed to `getNotices` and come back unchanged as handler `what`
	 * values, so each one selects the UI update for the path that started the request.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_FAIL = 9;
	private DbUtils db;
	ImageLoader imageloader;
	private MyNoticeAdapter adapter;
	DisplayImageOptions options;
	private PtrClassicFrameLayout ptrFrame;
	private ImageView text;
	
	/**
	 * Turns network outcomes into UI changes. Every branch that can end a pull also calls
	 * `refreshComplete` so the header closes.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4115:
				// 后台返回失败
				dismissProgressDialog();
				Bitmap bm=readBitMap(NoticeActivityNew.this, R.drawable.nomessage);
				text.setImageBitmap(bm);
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常，未拉取到新的通知", Toast.LENGTH_SHORT).show();
				break;
			case 4117:
				// 有新的通知，拉取成功
				notices.clear();
				notices=null;
				try {
					CalviBexApp app=(CalviBexApp) getApplication();
					notices=db.findAll(Selector.from(ChatKeng.class).where("uid","=",app.getUid()));
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
				ptrFrame.refreshComplete();
				break;
			case 4118:
				// 没有新的通知
				dismissProgressDialog();
				if(notices.size()==0){
					Bitmap bm1=readBitMap(NoticeActivityNew.this, R.drawable.nomessage);
					text.setImageBitmap(bm1);
				}
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知", Toast.LENGTH_SHORT).show();
				break;
			// Reached after the first automatic fetch made when the cache was empty. An empty list
			// keeps the placeholder image, and any rows hide it.
			case CMODE_FIRST:
				dismissProgressDialog();
				if(notices.size()==0){
					Bitmap bm1=readBitMap(NoticeActivityNew.this, R.drawable.nomessage);
					text.setImageBitmap(bm1);
				}else{
					text.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case CMODE_REFRESH:
				if(notices.size()==0){
					Bitmap bm2=readBitMap(NoticeActivityNew.this, R.drawable.nomessage);
					text.setImageBitmap(bm2);
				} else{
					text.setVisibility(View.GONE);
				}
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			// Sent when the reply contains no '[' at all. Apart from the toast, it updates the UI
			// like `CMODE_REFRESH`.
			case CMODE_LOADMORE:
				// 没有新的通知
				if(notices.size()==0){
					Bitmap bm3=readBitMap(NoticeActivityNew.this, R.drawable.nomessage);
					text.setImageBitmap(bm3);
				}else{
					text.setVisibility(View.GONE);
				}
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "没有新的通知", Toast.LENGTH_SHORT).show();
				break;
			// Sent from `onFailure`. The missing `break` only falls into `default`, which does
			// nothing.
			case CMODE_FAIL:
				//系统繁忙
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice);
		app = (CalviBexApp) getApplication();
		app.addActivity(this);
		synnum = app.getComid() + "|" + app.getPassword();
		// The shared `DbUtils` must exist before the table is created and before `initView`
		// queries it.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		try {
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		initImageLoader();
		initView();
		titleView.setText("通知列表");
		doneBt.setText("已发通知");
		doneBt.setTextSize(16);
		doneBt.setVisibility(View.VISIBLE);
		doneBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoticeActivityNew.this,NoticeActivity.class));
			}
		});
	}
	 /**
	  * Decodes a drawable as RGB_565 (2 bytes per pixel instead of 4) to reduce memory use for the
	  * empty-state image.
	  */
	 public static Bitmap readBitMap(Context context, int resId){
	         BitmapFactory.Options opt = new BitmapFactory.Options();
	         
	         opt.inPreferredConfig = Bitmap.Config.RGB_565; 
	          opt.inPurgeable = true;
	          opt.inInputShareable = true;
	          InputStream is = context.getResources().openRawResource(resId);
	          return BitmapFactory.decodeStream(is,null,opt);
	    }



	@Override
	protected void initView() {
		super.initView();
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.notice_ptrlayout);
		text = (ImageView) findViewById(R.id.progress_n_text);
		// This dialog is dismissed by `getdateFromDB(1)` when the cache has rows, or by the
		// handler after the first fetch.
		showProgressDialog(R.string.loading);
		setptr();
		// Mode 1 is the only call that may trigger a network fetch, and only when the cache is
		// empty.
		getdateFromDB(1);
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The hint appears only while the shared flag is 0. The flag is set to 1 right
				// away, so later taps stay silent.
				if (MyConstant.isToast == 0) {
					Toast.makeText(NoticeActivityNew.this, "长按删除单条通知", Toast.LENGTH_SHORT).show();
					MyConstant.isToast = 1;
				}
			}
		});
		noticelistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivityNew.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除通知");
					builder.setPositiveButton("删除",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The row is removed from the database and from `tmp`,
										// then the list is rebuilt with mode 2, which never starts
										// a request.
										db.delete(tmp.get(position));
										tmp.remove(position);
									} catch (DbException e) {
										e.printStackTrace();
									}
									getdateFromDB(2);
									adapter.notifyDataSetChanged();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} catch (Exception e) {
				}
				return false;
			}
		});
	}
	private void initImageLoader() {
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	
	private void setptr() {
		// A completed pull always fetches from the server in refresh mode, whatever is cached.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				showProgressDialog(R.string.loading);
				getNotices(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});


		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		// The user must pull 1.2 times the header height before a release counts as a refresh.
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		// With false, the refresh starts on release rather than as soon as the threshold is
		// passed.
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		

	}

	 @Override  
	    protected void onResume() {
		// The adapter is created only once, but it is reattached on every resume.
		if(adapter==null){
			adapter=new MyNoticeAdapter();
		}
		noticelistview.setAdapter(adapter);
		 super.onResume();
	    }
	/**
	 * POSTs rid, comid, type "3" and synnum with a 30-second timeout. The handler receives
	 * `CMODE_FAIL` on network failure, `CMODE_LOADMORE` when the reply has no JSON array, and
	 * otherwise `model`.
	 */
	public void getNotices(final int model) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils(30000);
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
					handler.sendEmptyMessage(CMODE_FAIL);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				// Extracts from the first '[' to the last ']' inclusive and strips backslashes.
				// For example, `x[{\"id\":\"1\"}]y` becomes `[{"id":"1"}]`.
				if (result.indexOf("[") != -1) {
					try {
						String s = result.substring(result.indexOf("["), result
								.lastIndexOf("]") + 1).replace("\\", "");
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>() {
						}.getType();
						ArrayList<ChatKeng> keng = gson.fromJson(s, type);
								// 后台正确返回
						ArrayList<String> idList = new ArrayList<String>();
						for (ChatKeng chatKeng : keng) {
							// Fetched rows are stored already marked read and tagged with the
							// current uid, so the uid-filtered queries find them.
							chatKeng.setReadFlag(1);
							chatKeng.setUid(app.getUid());
							idList.add(chatKeng.getId());
						}
						try {
							// Deletes every cached row for this uid before saving, so the cache
							// mirrors the latest reply rather than merging into it.
							app.db
							.delete(ChatKeng.class, WhereBuilder.b("uid", "=", app.getUid()));
							db.saveAll(keng);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					} catch (Exception e) {
					}
					// Sent even if parsing or saving threw, because those exceptions are swallowed
					// above.
					handler.sendEmptyMessage(model);
				} else {
					handler.sendEmptyMessage(CMODE_LOADMORE);
				}
				// Always rebuilds `notices` from the database. Mode 2 cannot start another
				// request, so this does not loop.
				getdateFromDB(2);
					}

		});
	}

	private void getdateFromDB(int biaoshi) {
		notices = new ArrayList<ChatKeng>();
		CalviBexApp app = (CalviBexApp) getApplication();
		// On JVMs that honour this property, `Collections.sort` uses the older merge sort, which
		// does not throw when a comparator breaks its contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		try {
			tmp = db.findAll(Selector.from(ChatKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			notices.addAll(tmp);
			//倒序
			sortNotices(notices);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Any other value only reloads the list.
		if(biaoshi==1){
			if (notices.size() == 0) {
				
				getNotices(CMODE_FIRST);
			} else {
				dismissProgressDialog();
			}
		}
		
	}

	private void sortNotices(List<ChatKeng> notices) {
		Collections.sort(notices, new Comparator<ChatKeng>() {

			@Override
			public int compare(ChatKeng lhs, ChatKeng rhs) {
				// A null right-hand item compares as equal, so it keeps its relative position.
				if (rhs == null) {
					return 0;
				}
				// Sorts newest first. If rhs is later than lhs, a > 0 and the method returns 1,
				// which places lhs after rhs.
				long a = dateParseToSeconds(rhs.getSendtime()) - dateParseToSeconds(lhs.getSendtime());
			return a > 0 ? 1 : (a < 0 ? -1 : 0);
			}
		});
	}
	
	/**
	 * Despite the name, this returns epoch milliseconds parsed from "yyyy-MM-dd HH:mm:ss". On a
	 * parse error it returns null.
	 */
	public Long dateParseToSeconds(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long time = null;
		try {
			time = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;

	}


	
	@Override
	protected void onPause() {
		try {
			// Marks every unread row in the `notice` table as read whenever the screen is left.
			db.execNonQuery("update notice set readFlag = 1 where readFlag = 0");
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalviBexApp app = (CalviBexApp) getApplication();
		// Unregisters this screen from the application's activity list, matching `addActivity` in
		// `onCreate`.
		app.removeActivity(this);
	
	}

	
	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows whichever list `notices` currently points to, so callers must
			// notify after replacing it.
			return notices.size();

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_index_notice_groupnew, null);
				holder = new ViewHolder();
				holder.noticeauthor=(TextView) convertView.findViewById(R.id.notice_author);
				holder.noticetitle=(TextView) convertView.findViewById(R.id.notice_title);
				holder.noticecontent=(TextView) convertView.findViewById(R.id.notice_content);
				holder.noticetime=(TextView) convertView.findViewById(R.id.notice_time);
				holder.img=(ImageView) convertView.findViewById(R.id.photoo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.noticeauthor.setText("发布人  " + notices.get(position).getSendname());
			// Content is "title|body". "A|B" gives title "A" and body "B", while "B" alone gives
			// an empty title and body "B".
			String[] s = notices.get(position).getScontent().split("\\|");
			
			if(s.length>1){
				holder.noticetitle.setText(s[0]);
				holder.noticecontent.setText(s[1]);
			}else {
				holder.noticetitle.setText("");
				holder.noticecontent.setText(s[0]);
			}
			
			try {
				// The thumbnail appears only when the image URL is non-empty. Exceptions here are
				// swallowed, so the row still renders.
				if (notices != null && !notices.get(position).getImageurl().equals("")) {
					holder.img.setVisibility(View.VISIBLE);
					imageloader.displayImage(notices.get(position).getImageurl(),holder.img);							
					// The viewer receives a one-element URL array, so it opens at index 0.
					final int index=0;
					final ViewHolder holder1 = holder;
					holder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] imageUrls = new String[]{notices.get(position).getImageurl()};
							// Only rows titled "考勤信息" open the full-screen viewer. A tap on any
							// other thumbnail does nothing.
							if((holder1.noticetitle.getText()+"").equals("考勤信息")){
								startActivity(new Intent(NoticeActivityNew.this, ShowImageActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("photoUrl",imageUrls)
								.putExtra("index", index));
								overridePendingTransition(R.anim.zoomin, 0);
							}
							;
							
						}
					});
				} else {
					holder.img.setVisibility(View.GONE);
					// Clearing the listener stops a recycled row from keeping the previous row's
					// image click.
					holder.img.setOnClickListener(null);
				}
			} catch (Exception e) {
			}
			// Reformats "abcd-MM-dd HH:mm:ss" into "cd-MM-dd" plus a newline and "HH:mm:ss",
			// keeping the last two digits of the year.
			String timee=notices.get(position).getSendtime().trim();
			Date d=VeDate.strToDateLong(timee);
			String timeee=VeDate.dateToStrLong(d);
				String []ss=timeee.split(" ");
				String ssss=ss[0];
				String[]d1=ssss.split("-");
				d1[0]=d1[0].substring(2, 4);
				holder.noticetime.setText(d1[0]+"-"+d1[1]+"-"+d1[2]+"\n"+ss[1]);
			return convertView;
		}
		class ViewHolder {
			TextView noticeauthor;
			TextView noticetitle;
			TextView noticecontent;
			TextView noticetime;
			ImageView img;
		}
	}

}
