/*
 * Shows the current user's class news in a pull-to-refresh list. Rows cached in the local database
 * for the current uid are shown first, then a paged POST request to a web service supplies fresh
 * ones. startAccessInternet chooses the page from the request mode, cuts the news array out of the
 * response and merges it into the shared newss list; for a first load or refresh it also writes
 * the list back to the database on a worker thread. Its paths end by posting a message to the
 * handler, which toggles the placeholder view, notifies the adapter and closes the refresh header.
 * Scrolling to the bottom loads more, a tap opens a detail screen, and a long press deletes an
 * item on the server and then refreshes.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.entrys.News;
import com.Calvibex.Teach.utils.Timeutil;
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
import java.util.ArrayList;
import java.util.List;

public class ClassNewsActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request modes passed to startAccessInternet; REFRESH and LOADDOWN are also the message codes
	 * the handler switches on.
	 */
	private static final int FIRST_LOAD = 0;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int LOADDOWN = 3;

	private static final String TAG = "ClassNews";
	private CalviBexApp application;
	private ListView newslist;
	private PtrClassicFrameLayout ptrFrame;
	private ImageView tx;
	private ProgressBar bar;
	/**
	 * Backing list for the adapter, shared by network callbacks, worker threads and the handler;
	 * after init it is only changed in place, so the adapter always reads the same list.
	 */
	private List<News> newss;
	private classAdapter adapter;
	private TextView footerTextView;
	private LinearLayout pl;
	private CalviBexApp app;
	private DbUtils db;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classnews);
		app=(CalviBexApp)getApplication();
		// Reuses the application's DbUtils when one exists, otherwise asks the application to
		// create one.
		if (app.db==null) {
			db=app.createDbUtil();
		}else {
			db=app.db;
		}
		try {
			// The table has to exist before init queries cached rows; a failure here is only
			// printed.
			db.createTableIfNotExist(News.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// init binds newslist, so the footer can only be attached after it, and both happen before
		// onResume sets the adapter.
		init();
		LinearLayout layout = setfooterView();
		newslist.addFooterView(layout);
		startAccessInternet(FIRST_LOAD);
	}

	/**
	 * One-based page number sent to the server: reset to 1 on a first load or refresh, raised on
	 * load-more and lowered again when a load-more request fails.
	 */
	private int page = 1;

	

	@Override
	protected void onResume() {
		// The adapter is created once and reattached on every resume.
		if (adapter==null) {
			adapter = new classAdapter();
		}
		newslist.setAdapter(adapter);
		super.onResume();
	}
	/**
	 * Reset to 0 on refresh and raised each time getView falls back to a placeholder picture;
	 * which picture is shown depends on the position, not on this counter.
	 */
	private int selectpic = 0;

	/**
	 * Decodes a raw drawable resource as RGB_565, two bytes per pixel instead of four for
	 * ARGB_8888, with the purgeable and input-shareable options set.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	private void init() {
		imageLoader=ImageLoader.getInstance();
		// Shows a default drawable while an image loads and the empty drawable for an empty URI or
		// a failed load; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		application = (CalviBexApp) getApplication();
		pl = (LinearLayout) findViewById(R.id.classnews_pl);
		bar = (ProgressBar) findViewById(R.id.classnews_pb);
		tx = (ImageView) findViewById(R.id.classnews_tx);
		newslist = (ListView) findViewById(R.id.classnewslistview);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
		setptr();
		newslist.setOnScrollListener(this);

		// Loads the cached news for this uid so the list has content before the network answers;
		// on a DbException newss stays null and is replaced just below.
		try {
			this.newss = db.findAll(Selector.from(News.class).where("uid",
					"=", application.getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When the cache holds rows, the placeholder layout is hidden at once.
		if (newss == null || newss.size() == 0) {
			newss = new ArrayList<News>();
		} else {
			pl.setVisibility(View.GONE);
		}
		newslist.setOnItemClickListener(this);
		newslist.setOnItemLongClickListener(this);
	}

	private void setptr() {
		// Pulling down and releasing starts a refresh; the handler's refreshComplete call closes
		// the header again.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startAccessInternet(REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a pull only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// The header has to be pulled to 1.2 times its height; with pull-to-refresh off, the
		// refresh starts on release, and the header stays visible until it completes.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * Example: a load-more with page at 1 requests page 2; if that request fails, onFailure lowers
	 * page back to 1 so the next load-more asks for page 2 again.
	 */
	private void startAccessInternet(final int mode) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", application.getUid());
		if (mode==FIRST_LOAD||mode == REFRESH) {
			page = 1;
		}
		if (mode == LOADMORE) {
			page++;
		}
		// Ten items per page; synnum joins the company id and the password with "|".
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("synnum", application.getComid() + "|"
				+ application.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://app.school.example/LBBService.asmx/GetClassNews1109",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						String result = responseInfo.result;
						try {
							// A response without both braces counts as no data: load-more only
							// changes the footer text, other modes clear the list, and in every
							// such case the cached rows for this uid are deleted.
							if(!result.contains("{")||!result.contains("}"))
							{
								if (mode==LOADMORE) {
									footerTextView.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
								}else {
									newss.clear();
								}
								try {
									application.db.delete(News.class, WhereBuilder.b("uid", "=", application.getUid()));
								} catch (DbException e) {
									e.printStackTrace();
								}
							}else {
								// the news array sits inside the outermost braces of the response
								String s1 = result.substring(result.indexOf("{")+1,result
										.lastIndexOf("}"));
								
								// Example: for a response <string>{"x":[{"a":1}]}</string>, s1 is
								// "x":[{"a":1}] and json is [{"a":1}]; without a '[' nothing is
								// parsed.
								if (s1.indexOf("[")!=-1) {
									
									String json = s1.substring(s1.indexOf("["));
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<News>>() {
									}.getType();
									ArrayList<News> list = gson
											.fromJson(json, type);
									// Tags each item with the current uid so later cache queries
									// and deletes by uid match these rows.
									for (News news : list) {
										news.setUid(application.getUid());
									}
									// A first load replaces the list and saves it off the main
									// thread, then posts REFRESH so the UI is updated on the main
									// thread.
									if (mode == FIRST_LOAD) {
										newss.clear();
										newss.addAll(list);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													db.saveAll(list);
												} catch (DbException e) {
													e.printStackTrace();
												}
												handler.sendEmptyMessage(REFRESH);
											}
										}).start();
									}
									// A refresh replaces the list; the worker thread deletes this
									// uid's cached rows and then saves the new list, so the cache
									// holds only the newest first page.
									if (mode == REFRESH) {
										selectpic=0;
										newss.clear();
										newss.addAll(list);
										new Thread(new Runnable() {
									

											@Override
											public void run() {
												try {
													application.db.delete(News.class, WhereBuilder.b("uid", "=", application.getUid()));
													application.db.saveOrUpdateAll(newss);
												} catch (DbException e) {
													e.printStackTrace();
												}
												handler.sendEmptyMessage(REFRESH);
											}
										}).start();
									}
									// Load-more appends the page; an empty page changes the footer
									// text instead.
									if (mode == LOADMORE) {
										newss.addAll(list);
										if (list.size() == 0) {
											footerTextView.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
										}
										handler.sendEmptyMessage(LOADDOWN);
									}
									
									
								}
							}
							
							// Every handled response, with or without data, ends in LOADDOWN, and
							// a parsing exception does too, so the refresh header is always
							// closed.
							handler.sendEmptyMessage(LOADDOWN);
						} catch (Exception e) {
							handler.sendEmptyMessage(LOADDOWN);
	
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a failed load-more the footer shows an error text; in every mode the
						// handler is still told to update the UI.
						if (mode == LOADMORE) {
							page--; // this page was not loaded; a retry asks for it again
							footerTextView.setText("\u65e0\u6cd5\u52a0\u8f7d\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
						}
						handler.sendEmptyMessage(LOADDOWN);
					}
				});
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread; both cases
	 * hide the placeholder when items exist or else show the no-message picture, then notify the
	 * adapter and close the refresh header.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				if (newss.size() > 0) {
					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassNewsActivity.this,
							R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			case LOADDOWN:
				if (newss.size() > 0) {

					pl.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					pl.setVisibility(View.VISIBLE);
					tx.setVisibility(View.VISIBLE);
					Bitmap bm = readBitMap(ClassNewsActivity.this,
							R.drawable.nomessage);
					tx.setImageBitmap(bm);
				}
				adapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;

			default:
				break;
			}
		};
	};

	public void back(View v) {
		stopActivity();
	}

	/**
	 * Finishes with a slide animation opposite to the one used when opening a detail screen.
	 */
	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * Passes the tapped item's fields as extras to the detail screen, with where set to 0.
	 */
	private void startActivity(int position) {
		Intent intent = new Intent(ClassNewsActivity.this,
				ClassNewsItemActivity.class);
		intent.putExtra("id", this.newss.get(position).getId());
		intent.putExtra("title", this.newss.get(position).getTitle());
		intent.putExtra("content", this.newss.get(position).getCentent());
		intent.putExtra("time", this.newss.get(position).getLasttime());
		intent.putExtra("teaname", this.newss.get(position).getTeaname());
		intent.putExtra("zid", this.newss.get(position).getTeaid());
		intent.putExtra("where", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions past the last news item belong to the footer row and are ignored.
		if (arg2 <= newss.size() - 1) {
			startActivity(arg2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;

		// The back key opens TableActivity and consumes the event instead of running the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ClassNewsActivity.this, TableActivity.class);
			startActivity(intent);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Reads straight from newss, so every change to that list has to be followed by
	 * notifyDataSetChanged.
	 */
	class classAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newss.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.new_park_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.teachername = (TextView) convertView
						.findViewById(R.id.news_teachername);
				holder.iv_park = (ImageView) convertView
						.findViewById(R.id.iv_park);
				holder.lasttiem = (TextView) convertView
						.findViewById(R.id.news_lasttiem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(newss.get(position).getTitle());
			// Uses the item's image URL when it is non-empty; otherwise picks one of eleven
			// placeholders by position % 11, e.g. position 13 gives 2 and so newpic3.
			if (newss.get(position).getImgsrc() != null && !newss.get(position).getImgsrc().isEmpty()) {
				imageLoader.displayImage(newss.get(position).getImgsrc().toString().trim(), holder.iv_park, options);
			}else {
				switch (position % 11) {
				case 0:
					holder.iv_park.setImageResource(R.drawable.newpic1);
					break;
				case 1:
					holder.iv_park.setImageResource(R.drawable.newpic2);
					break;
				case 2:
					holder.iv_park.setImageResource(R.drawable.newpic3);
					break;
				case 3:
					holder.iv_park.setImageResource(R.drawable.newpic4);
					break;
				case 4:
					holder.iv_park.setImageResource(R.drawable.newpic5);
					break;
				case 5:
					holder.iv_park.setImageResource(R.drawable.newpic6);
					break;
				case 6:
					holder.iv_park.setImageResource(R.drawable.newpic7);
					break;
				case 7:
					holder.iv_park.setImageResource(R.drawable.newpic8);
					break;
				case 8:
					holder.iv_park.setImageResource(R.drawable.newpic9);
					break;
				case 9:
					holder.iv_park.setImageResource(R.drawable.newpic10);
					break;
				case 10:
					holder.iv_park.setImageResource(R.drawable.newpic11);
					break;

				default:
					break;
				}
				selectpic++;
			}
			
			// Prefixes the teacher name with a label; the time text comes from Timeutil.parseTime
			// applied to the item's last time.
			holder.teachername.setText("\u4f5c\u8005\uff1a"
					+ newss.get(position).getTeaname());
			holder.lasttiem.setText(
					Timeutil.parseTime(newss.get(position).getLasttime())
			);

			return convertView;
		}

		class ViewHolder {
			ImageView iv_park;
			TextView title;
			TextView teachername;
			TextView lasttiem;
		}

	}

	/**
	 * Builds a centered footer whose text view stays hidden until the first load-more starts.
	 */
	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(this);
		footerTextView.setText("\u52a0\u8f7d\u4e2d...");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		layout.addView(footerTextView);
		return layout;
	}

	boolean isBottom;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load-more starts only when scrolling has stopped with the last row visible.
		if (scrollState == SCROLL_STATE_IDLE && isBottom) {
			footerTextView.setVisibility(View.VISIBLE);
			startAccessInternet(LOADMORE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// totalItemCount includes the footer, e.g. first 5 plus 6 visible equals a total of 11
		// means the footer is on screen.
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;

	}

	/**
	 * Sums the heights of the rows currently attached to the list and compares them with the
	 * list's own height.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;

		for (int i = 0; i < newslist.getChildCount(); i++) {
			allItemHeight += newslist.getChildAt(i).getHeight();
		}

		return (allItemHeight >= newslist.getHeight());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int position, long arg3) {
		// A long press on the footer returns false, so the event is not consumed.
		if (position >= newss.size()) {
			return false;
		}
		new CustomDialog.Builder(this)
				.setTitle("\u63d0\u793a")
				.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u6761\u73ed\u7ea7\u65b0\u95fb\u5417\uff1f")
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deletePark(position);
								dialog.dismiss();
							}
						}).create().show();
		return true;
	}

	/**
	 * Sends the item's id and the synnum credentials to the delete endpoint; a failed request
	 * shows a toast.
	 */
	public void deletePark(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", newss.get(position).getId());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://app.school.example/LBBService.asmx/DelClassContent",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ClassNewsActivity.this, "\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// the result flag is the text following the second '>' of the response
						String s1 = result.substring(result.indexOf(">",
								result.indexOf(">") + 1) + 1);
						// The flag is the text up to the next '<'; e.g. <?xml
						// ...?><string>1</string> gives 1. A 1 shows a toast and refreshes, a 0
						// shows a different toast, and any other value shows nothing.
						String flag = s1.substring(0, s1.indexOf("<"));
						if (flag.equals("1")) {
							Toast.makeText(ClassNewsActivity.this, "\u5220\u9664\u6210\u529f",
									Toast.LENGTH_SHORT).show();
							startAccessInternet(REFRESH);
						} else if (flag.equals("0")) {
							Toast.makeText(ClassNewsActivity.this, "\u5220\u9664\u5931\u8d25",
									Toast.LENGTH_SHORT).show();
						}
					}

				});

	}

}
