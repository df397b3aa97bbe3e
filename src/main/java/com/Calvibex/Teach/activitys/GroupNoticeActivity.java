package com.Calvibex.Teach.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.Chat;
import com.Calvibex.Teach.entrys.MyGroup;
import com.Calvibex.Teach.entrys.OutlineRecord;
import com.Calvibex.Teach.socket.GroupSocketThreadManager;
import com.Calvibex.Teach.socket.GroupTCPClient;
import com.Calvibex.Teach.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupNoticeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected static final int LOADFAILURE = 9;
	protected static final int CMODE_FIRST = 6;
	protected static final int CMODE_REFRESH = 7;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CalviBexApp app;
	private PtrClassicFrameLayout ptrFrame;
	private ListView list_group;
	private ImageView nomessage;
	private GroupAdapter adapter = new GroupAdapter();
	private List<MyGroup> myGroups = new ArrayList<MyGroup>();
	private DbUtils db;
	private TextView group_textView;
	private List<OutlineRecord> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice);
		GroupTCPClient.instance().initialize();
		GroupSocketThreadManager.sharedInstance().startThreads();
		initImageLoader();
		initMyView();
		if (app.db == null) {
			this.db = app.createDbUtil();
		} else {
			this.db = app.db;
		}
		try {
			db.createTableIfNotExist(Chat.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.lebaobeiapp.services.AC");
		filter.addAction("GetNewMessageFromBackground");
		registerReceiver(receiver, filter);
	}

	private void initImageLoader() {
		// 单例模式获取对象
		imageLoader = ImageLoader.getInstance();
		// 初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void initMyView() {
		app = (CalviBexApp) getApplication();
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.group_ptrlayout);
		list_group = (ListView) findViewById(R.id.list_group);
		group_textView = (TextView) findViewById(R.id.group_textView);
		nomessage = (ImageView) findViewById(R.id.otherpage);
		list_group.setOnItemClickListener(this);
		setframe();
		showProgressDialog(R.string.loading);
		getGroupMessage(CMODE_FIRST);
		
	}
	  public static Bitmap readBitMap(Context context, int resId) {
	        BitmapFactory.Options opt = new BitmapFactory.Options();

	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	        opt.inPurgeable = true;
	        opt.inInputShareable = true;

	        // 获取资源图片
	        InputStream is = context.getResources().openRawResource(resId);
	        return BitmapFactory.decodeStream(is, null, opt);
	    }

	public void setframe() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				ptrFrame.refreshComplete();
				showProgressDialog(R.string.loading);
				getGroupMessage(CMODE_REFRESH);// 刷新群组列表
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}

	@Override
	protected void onResume() {
		getGroupMessage(CMODE_REFRESH);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(GroupNoticeActivity.this,
				GroupChatActivity1.class);
		intent.putExtra("activity", true);
		intent.putExtra("q_id", myGroups.get(position).getQ_id());
		intent.putExtra("title", myGroups.get(position).getTitle());
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	public void getGroupMessage(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		HttpUtils utils = new HttpUtils(5000);
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school.example/Service.asmx/GetMyGroup", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// 截取得到json字符串的首尾位置
						String s1 = result.substring(result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						// 判断服务器返回的json是否包含一个小的json
						if (s1.indexOf("[") != -1) {
							String json = s1.substring(s1.indexOf("["));
							if (json.length() > 9) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<MyGroup>>() {
								}.getType();
								ArrayList<MyGroup> list = gson.fromJson(json,
										type);
								switch (mode) {
								case CMODE_FIRST:
									myGroups.clear();
									myGroups.addAll(list);
									break;
								case CMODE_REFRESH:
									myGroups.clear();
									myGroups.addAll(list);
									break;
								}
								mHandler.sendEmptyMessage(mode);
							}
						} else {
							mHandler.sendEmptyMessage(LOADFAILURE);
						}
					}
				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case CMODE_FIRST:
				nomessage.setVisibility(View.GONE);
				list_group.setAdapter(adapter);
				break;
			case CMODE_REFRESH:
				nomessage.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case LOADFAILURE:
				nomessage.setVisibility(View.VISIBLE);
				Bitmap bm = readBitMap(GroupNoticeActivity.this, R.drawable.otherpage);
				nomessage.setImageBitmap(bm);
				break;
			}
		};
	};

	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myGroups.size();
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
				convertView = View.inflate(
						GroupNoticeActivity.this.getApplicationContext(),
						R.layout.layout_chatlist_listitemgroup, null);
				holder.pro_one = (CircleImageView) convertView
						.findViewById(R.id.pro_one);
				holder.chatlits_name = (TextView) convertView
						.findViewById(R.id.chatlits_name);
				holder.chatlist_lt = (TextView) convertView
						.findViewById(R.id.chatlist_lt);
				holder.chatlist_littlecurcle = (TextView) convertView
						.findViewById(R.id.chatlist_littlecurcle);
				holder.chatlist_lastinfo = (TextView) convertView
						.findViewById(R.id.chatlist_lastinfo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//从本地获取小圆圈
			try {
				list = new ArrayList<OutlineRecord>();
				list = db.findAll(Selector
						.from(OutlineRecord.class)
						.where("q_id", "=",
								myGroups.get(position).getQ_id())
						.and("uid", "=", app.getUid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			int unReadNoticeCount = 0;
			for (int i = 0; list != null && i < list.size(); i++) {
				if ( list.get(i).getFlag() == 0) {
					unReadNoticeCount++;
				}
			}
			if (unReadNoticeCount != 0) {
				holder.chatlist_littlecurcle.setVisibility(View.VISIBLE);
				holder.chatlist_littlecurcle.setText(""+ unReadNoticeCount);
			}else {
				holder.chatlist_littlecurcle.setVisibility(View.GONE);
			}
			
			if (list !=null&&list.size()>0) {
				holder.chatlist_lastinfo.setText(list.get(list.size()-1).getContent());
				if (list.get(list.size()-1).getTime() != null) {
					holder.chatlist_lt.setText(Timeutil.parseTime(list.get(list.size()-1).getTime()));
				}
			}
			holder.chatlits_name.setText(myGroups.get(position).getTitle());
			
			return convertView;
		}

		class ViewHolder {
			CircleImageView pro_one;
			TextView chatlits_name;
			TextView chatlist_lt;
			TextView chatlist_littlecurcle;
			TextView chatlist_lastinfo;
		}

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.lebaobeiapp.services.AC")) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
