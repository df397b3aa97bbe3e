/*
 * Shows the signed-in user's notices in a pull-to-refresh list and caches them in a local table
 * filtered by uid. On start the cache is read first, and the server is queried in mode 6 only when
 * the cache has no rows; every resume, pull and return from sending fetches again in mode 7. The
 * request callback rewrites the shared notices list and the table. It then posts the mode, or
 * FAIL, to a Handler, which updates the progress area, the adapter and any send-result toast.
 * Tapping a row opens its detail screen, and back jumps to TableActivity.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.NoticeEntry;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 功能：通知
*/
public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView noticelistview;
	/**
	 * Shared by the adapter, the Handler and the request callback; getdateFromDB fills it before
	 * onResume attaches the adapter.
	 */
	private List<NoticeEntry> notices;
	private MyNoticeAdapter adapter;
	/**
	 * Request code for SendNoticeActivity; its result comes back through onActivityResult.
	 */
	private final static int SENDNOTICE = 1;
	/**
	 * Message code for a failed or unparsable request; the other message codes are the modes 6 and
	 * 7 themselves.
	 */
	private final static int FAIL = 3;
	private DbUtils db;
	private PtrClassicFrameLayout ptrFrame;
	private LinearLayout pblayout;
	private ProgressBar bar;
	private ImageView text;
	/**
	 * Set to 1 only by the delayed refresh after sending, so that the next mode-7 message shows a
	 * send toast and resets it to 0.
	 */
	private int setchange=0;
	/**
	 * Holds the resultCode returned from SendNoticeActivity; 2 and 1 pick the toast and other
	 * values show none.
	 */
	private int isSucess=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_notice2);
		CalviBexApp app=(CalviBexApp) getApplication();
		if (app.db==null) {
			db=app.createDbUtil();
		}else {
			db=app.db;
		}
		try {
			// The table must exist before initView, because getdateFromDB queries it.
			db.createTableIfNotExist(NoticeEntry.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		initView();
		titleView.setText("通知列表");
		doneBt.setText("发通知");
		doneBt.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		super.initView();
		noticelistview = (ListView) findViewById(R.id.noticelistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.notice_ptrlayout);
		noticelistview.setSelector(getResources().getDrawable(R.drawable.bgbt));
		noticelistview.setOnItemClickListener(this);
		pblayout = (LinearLayout) findViewById(R.id.progress_layout);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		text = (ImageView) findViewById(R.id.progress_text);
		setptr();
		getdateFromDB();
 
		}
	/**
	 * Decodes a raw resource at 2 bytes per pixel (RGB_565) with the purgeable flags set, to keep
	 * the placeholder image light.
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
	
	private void setptr() {
		// A pull is only allowed when the list is scrolled to its top, and a release starts a
		// mode-7 fetch.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDateFromNet(7);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Pulling needs 1.7 times the finger travel, and refresh fires once the header is pulled
		// to 1.2 times its height; with setPullToRefresh(false) it fires on release, not during
		// the pull.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	protected void onResume() {
		// The adapter is created once and reused on later resumes, while a fresh mode-7 fetch runs
		// each time.
		if (adapter==null) {
			adapter=new MyNoticeAdapter();
		}
		getDateFromNet(7);
		noticelistview.setAdapter(adapter);
		super.onResume();
	}

	@Override
	protected void getDateFromNet(final int model) {
		final CalviBexApp app=(CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", app.getUid());
		// Posts the uid as sid, a fixed num of 50, and the comid and password joined by "|"; the
		// HttpUtils argument is a 50-second timeout.
		params.addBodyParameter("num", "50");
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils(50000);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/AppService.asmx/GetNoticeBySid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String result = arg0.result;
							// The JSON array is cut out from the first "[" to the last "]", so any
							// text wrapped around it in the reply is dropped.
							if(result.indexOf("[")!=-1){
								String json = result.substring(result.indexOf("["),
										result.lastIndexOf("]") + 1);
								Type type = new TypeToken<ArrayList<NoticeEntry>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<NoticeEntry> list = gson.fromJson(json, type);
								// content is "title|body"; without a separator the title defaults to 通知
								for (NoticeEntry entry : list) {
									// split takes a regex, hence the escaped bar; with "A|B|C" the
									// title is A, the content is B, and C is dropped.
									String[] s=entry.getScontent().split("\\|");
									if (s.length<2) {
										entry.setTitle("通知");
										entry.setScontent(s[0]);
									}else {
										entry.setTitle(s[0]);
										entry.setScontent(s[1]);
									}
									entry.setUid(app.getUid());
								}
								switch (model) {
								case 6:

									// When the list already has rows it is simply replaced. When
									// it is empty, checkReadCount loops zero times and returns
									// true, so the list is replaced in that case too.
									if(notices.size()>0){
										notices.clear();
										notices.addAll(list);
										try {
											db.delete(NoticeEntry.class,
													WhereBuilder.b("uid", "=", app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
								
									}
									else if (checkReadCount(notices, list)) {
										notices.clear();
										notices.addAll(list);
										try {
											db.delete(NoticeEntry.class,
													WhereBuilder.b("uid", "=", app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
										
									}
									// Stores the new list size in a static counter; mode 7 uses
									// itemb instead.
									MyConstant.itema=notices.size();
									break;
								case 7:
									if (notices.size()>0) {
										notices.clear();//刷新列表
										notices.addAll(list);//刷新列表
										try {
											db.delete(NoticeEntry.class, WhereBuilder.b("uid", "=", app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
										
									}
									else if (checkReadCount(notices, list)) {
										notices.clear();
										notices.addAll(list);
										try {
											db.delete(NoticeEntry.class,
													WhereBuilder.b("uid", "=", app.getUid()));
											db.saveAll(list);
										} catch (DbException e) {
											e.printStackTrace();
										}
										
									}
									MyConstant.itemb=notices.size();
									break;
								}
							}
							else {
								if (model==7) {
									try {
										// A reply with no array clears the whole notice table in
										// refresh mode, while the in-memory list is left as it is.
										db.deleteAll(NoticeEntry.class);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							handler.sendEmptyMessage(model);

						} catch (Exception e) {
							// Any exception while parsing or saving, such as malformed JSON, is
							// reported as a load failure.
							handler.sendEmptyMessage(FAIL);
						}

					}
				});
	}

	private void getdateFromDB() {
		CalviBexApp app=(CalviBexApp) getApplication();
		try {
			// Reads through app.db rather than the db field; only rows whose uid matches the
			// current user are loaded.
			notices=app.db.findAll(Selector.from(NoticeEntry.class).where("uid", "=", app.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty cache keeps the progress area visible and starts a mode-6 fetch; otherwise
		// cached rows are shown at once.
		if (notices.size()==0) {
			notices = new ArrayList<NoticeEntry>();
			getDateFromNet(6);
		} else {
			pblayout.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 6:
				// With no notices, the spinner is hidden and the progress area's image switches to
				// the no-message picture instead of closing.
				if (notices.size()==0) {
					bar.setVisibility(View.GONE);
					Bitmap bm=readBitMap(NoticeActivity.this, R.drawable.nomessage);
					text.setImageBitmap(bm);
				}else {
					pblayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 7:
				// Mode 7 also ends the pull animation and closes the dialog opened by
				// onActivityResult.
				ptrFrame.refreshComplete();
				if (notices.size()>0) {
					pblayout.setVisibility(View.GONE);
				}else {
					bar.setVisibility(View.GONE);
					Bitmap bm=readBitMap(NoticeActivity.this, R.drawable.nomessage);
					text.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				if (setchange==1) {
					setchange=0;//重置

					if (isSucess==2) {
						Toast.makeText(NoticeActivity.this, "发送成功",
								Toast.LENGTH_SHORT).show();
					}else if (isSucess==1) {
						Toast.makeText(NoticeActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case FAIL:// 加载失败
				// A failure stops the pull animation and hides the progress area but leaves the
				// list data and adapter untouched.
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "加载失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				pblayout.setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		showProgressDialog(R.string.loading);
		// The refresh waits 4000 ms after returning from the send screen, then flags setchange so
		// the result toast is shown once the reload finishes.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setchange=1;
				isSucess=resultCode;
				getDateFromNet(7);
				}
		}, 4000);
		if (pblayout.getVisibility()==View.VISIBLE) {
		}
	}

	@Override
	public void send(View v) {
		Intent intent = new Intent(NoticeActivity.this,
				SendNoticeActivity.class);
		// Launched for a result so that onActivityResult can refresh the list after a notice is
		// sent.
		startActivityForResult(intent, SENDNOTICE);
		super.send(v);
	}

	class MyNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_index_notice_group, null);
				holder = new ViewHolder();
				holder.noticeauthor = (TextView) convertView
						.findViewById(R.id.notice_author);
				holder.noticetitle = (TextView) convertView
						.findViewById(R.id.notice_title);
				holder.noticecontent = (TextView) convertView
						.findViewById(R.id.notice_content);
				holder.noticescan = (TextView) convertView
						.findViewById(R.id.notice_scan);
				holder.noticetime = (TextView) convertView
						.findViewById(R.id.notice_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.noticeauthor.setText("发布人  "
					+ notices.get(position).getSendname());
			holder.noticetitle.setText("通知："
					+ notices.get(position).getTitle());
			holder.noticecontent.setText(notices.get(position).getScontent());
			holder.noticescan.setText("阅读  "
					+ notices.get(position).getLbbnum() + "次");
			// Slashes become dashes so the value can be parsed by VeDate.strToDateLong.
			String timeString=notices.get(position).getSendtime().trim();
			if (timeString.contains("/")) {
				timeString=timeString.replace("/", "-");
			}
			// shown as yy-MM-dd on the first line and the time on the second
			String[] array=VeDate.dateToStrLong(VeDate.strToDateLong(timeString))
					.split(" ");
			String[] date= array[0].split("-");
			// Keeps two digits of the year, so a four-digit year shows as its last two digits, and
			// the time goes on the second line.
			date[0]=date[0].substring(2, 4);
			holder.noticetime
					.setText(date[0]+ "-" + date[1] + "-" + date[2] + "\n" + array[1]);
			return convertView;
		}

		class ViewHolder {
			TextView noticetitle;
			TextView noticeauthor;
			TextView noticescan;
			TextView noticecontent;
			TextView noticetime;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(NoticeActivity.this,
				NoticeItemActivity.class);
		// The tapped NoticeEntry is passed whole as the "notice" extra, which requires it to be
		// serializable or parcelable.
		NoticeEntry n = (NoticeEntry) parent.getAdapter().getItem(position);
		intent.putExtra("notice", n);
		startActivity(intent);
	}

	/**
	 * Compares each cached entry's read count (getLbbnum, shown as "阅读 N次") with the fresh entry
	 * at the same index using equals, and returns true only if every one matches.
	 */
	private boolean checkReadCount(List<NoticeEntry> old,ArrayList<NoticeEntry> refresh){
		boolean isReflesh=true;
		for (int i = 0; i < old.size(); i++) {
			if (!old.get(i).getLbbnum().equals(refresh.get(i).getLbbnum())) {
				isReflesh = false;
				break;
			}
		}
		return isReflesh;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TableActivity and consumes the key, so this activity is not finished by the
		// back press.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.setClass(this, TableActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
