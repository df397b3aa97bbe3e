/*
 * Shows the signed-in user's notices in a pull-to-refresh list, backed by a local table that
 * mirrors the server. Startup either reads that table first and calls the server only when it is
 * empty, or calls the server directly, depending on the "where" extra. getNotices posts to the
 * server, replaces the user's rows, reloads them through getdateFromDB and sends a mode code to
 * the handler. The handler then updates the placeholder image, the refresh header and the adapter.
 * The adapter and the long-press delete both read the shared notices and tmp lists, so these lists
 * must be reloaded after any change to the table.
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
import com.Calvibex.Teach.entrys.ChatCardKeng;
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

/**
 * App首页里的通知
 */
public class CardNoticeActivityNew extends BaseActivity {

	private PtrClassicFrameLayout ptrFrame;
	private ListView noticelistview;
	// 存放所有的通知
	private List<ChatCardKeng> notices;
	// 同步使用
	private String synnum;
	/**
	 * Message codes that getNotices sends to the handler; CMODE_REFRESH and CMODE_FIRST are passed
	 * through as the caller's model.
	 */
	public static final int CMODE_FIRST = 6;
	public static final int CMODE_REFRESH = 7;
	public static final int CMODE_LOADMORE = 8;
	public static final int CMODE_FAIL = 9;

	// 数据库
	private DbUtils db;
	private CalviBexApp app;
	// 通知adapter
	private MyNoticeAdapter adapter;

	// 标识从哪里进入
	private int where = 1;
	/**
	 * Placeholder image shown while the list is empty and hidden once notices exist.
	 */
	private ImageView text;
	
	ImageLoader imageloader;
	DisplayImageOptions options;

	private static final String GetNoticeByRid = "http://api.example/LBBService.asmx/GetAllNoticeByRid0129";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice);
		getActionBar().hide();
		app = (CalviBexApp) getApplication();
		app.addActivity(this);

		// Sent as the synnum body parameter on every getNotices request; it is the comid and the
		// password joined by a pipe.
		synnum = app.getComid() + "|" + app.getPassword();
		// 创建数据库
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		try {
			// Runs before initView because getdateFromDB(1) queries this table straight away.
			db.createTableIfNotExist(ChatCardKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// 获取从哪里进入
		where = getIntent().getIntExtra("where", 1);

		// 初始化
		initImageLoader();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		text = (ImageView) findViewById(R.id.progress_n_text);
		showProgressDialog(R.string.loading);
		setptr();
		// 先查本地，没通知后再调用接口
		if (where == 1) {
			getdateFromDB(1);
		} else {
			// Starts with an empty list so the adapter's getCount works before the network reply
			// arrives.
			notices = new ArrayList<ChatCardKeng>();
			getNotices(CMODE_FIRST);
		}

		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MyConstant.isToast limits the hint: once it is set to 1, later taps show
				// nothing.
				if (MyConstant.isToast == 0) {
					Toast.makeText(CardNoticeActivityNew.this, "长按删除单条通知", Toast.LENGTH_SHORT)
							.show();
					MyConstant.isToast = 1;
				}
			}
		});
		noticelistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CardNoticeActivityNew.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除通知");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Deletes by position in tmp, the row list from the last query,
								// and then reloads notices so the adapter sees the table after the
								// delete.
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

				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});
	}

	/**
	 * Decodes a drawable resource as RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888, and with purgeable input, so the large placeholder costs less memory.
	 */
	public static Bitmap readBitMap(Context context, int resId){        
        BitmapFactory.Options opt = new BitmapFactory.Options();        
         
        opt.inPreferredConfig = Bitmap.Config.RGB_565;          
        opt.inPurgeable = true;        
        opt.inInputShareable = true; 
        
        //获取资源图片        
        InputStream is = context.getResources().openRawResource(resId);        
         
        return BitmapFactory.decodeStream(is,null,opt);        
	}
	
	/**
	 * 初始化
	 */
	private void initImageLoader() {
		// Every case uses ic_default as the fallback, and images are cached in memory and on disk,
		// so rows that scroll back in do not download again.
		imageloader = ImageLoader.getInstance();
		// 显示图片
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	

	/**
	 * Only a release after pulling past 1.2 times the header height starts
	 * getNotices(CMODE_REFRESH), because setPullToRefresh(false) waits for the release. Resistance
	 * 1.7 makes the pull move slower than the finger.
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				showProgressDialog(R.string.loading);
				getNotices(CMODE_REFRESH);

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets the pull start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		// Keeps the header visible until a handler case calls refreshComplete.
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	protected void onResume() {

		// Builds the adapter only once and attaches it again on every resume; getCount reads
		// notices, which is already set by onCreate.
		if (adapter == null)
			adapter = new MyNoticeAdapter();
		noticelistview.setAdapter(adapter);

		super.onResume();
	}

	/**
	 * model is the code that a successful reply with a JSON array sends to the handler. A reply
	 * without "[" always sends CMODE_LOADMORE, and a failed request sends CMODE_FAIL.
	 */
	public void getNotices(final int model) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", synnum);
		// The 30000 is the timeout in milliseconds passed to HttpUtils.
		HttpUtils utils = new HttpUtils(30000);
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(CMODE_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.indexOf("[") != -1) {
							try {
								// Takes everything from the first "[" to the last "]" and strips
								// backslashes. For example {"d":"[{\"id\":\"1\"}]"} becomes
								// [{"id":"1"}], which Gson can parse as a list.
								String json = result
										.substring(result.indexOf("["),
												result.lastIndexOf("]") + 1)
										.replace("\\", "");
								Gson gson = new Gson();
								Type type = new TypeToken<List<ChatCardKeng>>() {
								}.getType();
								ArrayList<ChatCardKeng> keng = gson.fromJson(
										json, type);

								// 遍历 存入数据库
								ArrayList<String> idList = new ArrayList<String>();
								for (ChatCardKeng chatKeng : keng) {
									// Server rows are stored as already read and tagged with the
									// current uid, so the uid queries below find them.
									chatKeng.setReadFlag(1);
									chatKeng.setUid(app.getUid());
									idList.add(chatKeng.getId());
								}
								try {
									// Deletes all of the user's rows before saving, so the table
									// holds exactly the server's latest list. If parsing fails,
									// the exception is swallowed and the old rows stay.
									app.db.delete(ChatCardKeng.class,
											WhereBuilder.b("uid", "=",
													app.getUid()));
									db.saveAll(keng);
								} catch (DbException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
							}
							// The mode message is still sent after a parse failure, so the dialog
							// and the refresh header are always closed.
							handler.sendEmptyMessage(model);
						} else {
							handler.sendEmptyMessage(CMODE_LOADMORE);
						}
						// Reloads notices from the table on every successful reply. The handler
						// cases then check notices.size() to choose between the placeholder and
						// the list.
						getdateFromDB(2);
					}
				});
	}

	/**
	 * Rows from the most recent query; the long-press delete indexes into this list.
	 */
	private List<ChatCardKeng> tmp;

	/**
	 * Mode 1 is the first load: with an empty table it fetches from the server, otherwise it only
	 * closes the progress dialog. Mode 2 only reloads.
	 */
	private void getdateFromDB(int biaoshi) {
		notices = new ArrayList<ChatCardKeng>();
		CalviBexApp app = (CalviBexApp) getApplication();
		// Sets a process-wide property that asks Collections.sort for the legacy merge sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		try {
			tmp = db.findAll(Selector.from(ChatCardKeng.class)
					.where("uid", "=", app.getUid()).orderBy("sendtime", true));
			notices.addAll(tmp);
			sortNotices(notices);

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (biaoshi == 1) {
			if (notices.size() == 0) {
				getNotices(CMODE_FIRST);
			} else {
				dismissProgressDialog();
			}
		}
	}

	private void sortNotices(List<ChatCardKeng> notices) {
		Collections.sort(notices, new Comparator<ChatCardKeng>() {

			@Override
			public int compare(ChatCardKeng lhs, ChatCardKeng rhs) {
				// Sorts newest first by comparing rhs to lhs. For example, a send time 60000 ms
				// later puts that notice above the other one.
				if (rhs != null) {
					// 按发送时间倒序
					return Long.compare(dateParseToSeconds(rhs.getSendtime()),
							dateParseToSeconds(lhs.getSendtime()));
				}
				return 0;
			}
		});
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into milliseconds since the epoch, not seconds. It returns null
	 * when the text does not match.
	 */
	public Long dateParseToSeconds(String date) {
		Long times = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date d = simpleDateFormat.parse(date);
			times = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return times;
	}

	@Override
	protected void onPause() {
		try {
			// Leaving the screen marks every unread row in cardnotice as read.
			db.execNonQuery("update cardnotice set readFlag = 1 where readFlag = 0");
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalviBexApp app = (CalviBexApp) getApplication();
		app.removeActivity(this);
	}

	/**
	 * Opens the history screen with noticetype 2, the same type value that getNotices sends.
	 */
	public void history(View v) {
		Intent intent = new Intent(this, MonthNoticeActivity.class);
		intent.putExtra("noticetype", 2);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_out,
				R.anim.base_slide_left_in);
	}

	/**
	 * Runs the UI updates for the codes from getNotices and closes the progress dialog or the
	 * refresh header in each path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				dismissProgressDialog();
				// The placeholder is only set here, not made visible again, so after it has been
				// hidden it stays hidden.
				if(notices.size() == 0){
					Bitmap bm = readBitMap(CardNoticeActivityNew.this, R.drawable.otherpage);  
					text.setImageBitmap(bm);
				}else{
					text.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			
			case CMODE_REFRESH:
				if(notices.size() == 0){
					Bitmap bm = readBitMap(CardNoticeActivityNew.this, R.drawable.otherpage);  
					text.setImageBitmap(bm);
				}else{
					text.setVisibility(View.GONE);
				}
				ptrFrame.refreshComplete();
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
				break;
			// 拉取失败
			case 4115:
				// Case 4115 shows the placeholder and a network-error toast, whatever the list
				// holds.
				dismissProgressDialog();
				Bitmap bm = readBitMap(CardNoticeActivityNew.this, R.drawable.otherpage);  
				text.setImageBitmap(bm);
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常，未拉取到新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FAIL:
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "系统繁忙，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			
			case CMODE_LOADMORE:
				if(notices.size() == 0){
					Bitmap bitmap = readBitMap(CardNoticeActivityNew.this, R.drawable.otherpage);  
					text.setImageBitmap(bitmap);
				}else{
					text.setVisibility(View.GONE);
				}
				dismissProgressDialog();
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			// 重新从数据库加载
			case 4117:
				// Case 4117 replaces notices with an unsorted query for the current uid and does
				// not update tmp.
				notices.clear();
				notices = null;
				try {
					CalviBexApp app = (CalviBexApp) getApplication();
					notices = db.findAll(Selector.from(ChatCardKeng.class)
							.where("uid", "=", app.getUid()));
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
				ptrFrame.refreshComplete();
				break;
			// 没有新的通知
			case 4118:
				dismissProgressDialog();
				if(notices.size() == 0){
					Bitmap bp = readBitMap(CardNoticeActivityNew.this, R.drawable.otherpage);  
					text.setImageBitmap(bp);
				}
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "没有新的通知",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Binds notices by position. getItem and getItemId return fixed values, so listeners use the
	 * position directly.
	 */
	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_index_notice_groupnew, null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView
						.findViewById(R.id.notice_author);

				holder.noticetitle = (TextView) convertView
						.findViewById(R.id.notice_title);
				holder.noticecontent = (TextView) convertView
						.findViewById(R.id.notice_content);
				holder.noticetime = (TextView) convertView
						.findViewById(R.id.notice_time);
				holder.img = (ImageView) convertView.findViewById(R.id.photoo);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Resets the recycled row's image and click listener first, so a row without an
				// image URL never shows the previous row's picture.
				holder.img.setVisibility(View.GONE);
				holder.img.setOnClickListener(null);
				if (notices != null
						&& !notices.get(position).getImageurl().equals("")) {
					holder.img.setVisibility(View.VISIBLE);

					imageloader.displayImage(notices.get(position).getImageurl(),
							holder.img);
					holder.img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String[] imageUrls = new String[] { notices.get(
									position).getImageurl() };
							startActivity(new Intent(CardNoticeActivityNew.this,
									ShowImageActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
									"photoUrl", imageUrls).putExtra(
									"index", 0));

							overridePendingTransition(R.anim.zoomin, 0);

						}

					});
				}

			} catch (Exception e) {
			}

			holder.noticeauthor.setText("发布人  "
					+ notices.get(position).getSendname());

			// Splits "title|body" into title and body. "A|B|C" shows A and B, while "A|" or "A"
			// shows an empty title and A as the body, because split drops trailing empty strings.
			String[] s = notices.get(position).getScontent().split("\\|");
			if (s.length > 1) {
				holder.noticetitle.setText(s[0]);
				holder.noticecontent.setText(s[1]);
			} else {
				holder.noticetitle.setText("");
				holder.noticecontent.setText(s[0]);
			}

			// Trims the stored send time before display; sorting uses the untrimmed value.
			String timeString = notices.get(position).getSendtime().trim();
			holder.noticetime.setText(timeString);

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
