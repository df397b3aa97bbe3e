/*
 * Runs the work-approval screen, which has two modes chosen by the "type" extra. Mode 0 shows a
 * grid of application types that each open VariousApplyActivity. Modes 1 to 4 post to one of four
 * service methods and fill a pull-to-refresh list. Network callbacks write into the shared
 * myaproves list and then send mHandler a mode code; mHandler dismisses the progress dialog and
 * rebinds or refreshes the list. Row taps open VariousApplyActivity for result, and a result code
 * of 2 reloads the list.
 */
package com.Calvibex.Teach.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.customer.CustomDialog;
import com.Calvibex.Teach.entrys.MyTask;
import com.Calvibex.Teach.entrys.Myaprove;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作审批功能
 */
public class WorkAproveActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnGetUrlResultListener {
	private TextView aprove_style, thingapply, yearapply, iealapply, goapply,
			otherapply;
	private LinearLayout typeworkaprove;
	private PtrClassicFrameLayout ptrFrame;
	private ListView lv_myaprove;
	private MyAdapter adapter;
	/**
	 * Shared by the network callbacks, which clear and refill it, and by MyAdapter, which reads it
	 * by position; it is never null.
	 */
	private List<Myaprove> myaproves = new ArrayList<Myaprove>();
	private CalviBexApp app;
	/**
	 * These three values are also the Message.what codes that mHandler switches on.
	 */
	public static final int CMODE_FIRST = 6;// 第一次获取接口数据
	public static final int CMODE_REFRESH = 7;// 下拉刷新获取接口数据
	public static final int CMODE_LOADMORE = 8;// 上拉加载更多获取接口数据
	/**
	 * Is -1 when the intent has no "type" extra, in which case neither screen is set up and
	 * nothing is requested.
	 */
	private int showfram;// 0代表第一个界面，1-4代表第二个界面我的申请页面

	// 用于异步加载头像，图片
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_aprove);
		app = (CalviBexApp) getApplication();
		initMyView();

	}

	/**
	 * Binds views and listeners and picks the screen from showfram; for modes above 0 it starts
	 * the first load here.
	 */
	public void initMyView() {
		aprove_style = (TextView) findViewById(R.id.aprove_style);

		typeworkaprove = (LinearLayout) findViewById(R.id.typeworkaprove);// 第一个界面申请的种类

		thingapply = (TextView) findViewById(R.id.thingapply);
		yearapply = (TextView) findViewById(R.id.yearapply);
		iealapply = (TextView) findViewById(R.id.iealapply);
		goapply = (TextView) findViewById(R.id.goapply);
		otherapply = (TextView) findViewById(R.id.otherapply);

		lv_myaprove = (ListView) findViewById(R.id.lv_myaprove);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);

		imageLoader = ImageLoader.getInstance();// 使用图片加载框架
		// 设置读取卡通头像后的效果
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		lv_myaprove.setOnItemClickListener(this);
		thingapply.setOnClickListener(this);
		yearapply.setOnClickListener(this);
		iealapply.setOnClickListener(this);
		goapply.setOnClickListener(this);
		otherapply.setOnClickListener(this);

		// 获取传来的界面信息
		showfram = getIntent().getIntExtra("type", -1);
		// Mode 0 hides the list and shows the type grid; the list is only ever loaded for positive
		// modes.
		if (showfram == 0) {// 第一个界面
			aprove_style.setText("工作申请");
			ptrFrame.setVisibility(View.GONE);
			typeworkaprove.setVisibility(View.VISIBLE);
		} else if (showfram > 0) {// 第二个页面，我的审批页面
			if (showfram == 1) {
				aprove_style.setText("我的申请");
			} else if (showfram == 2) {
				aprove_style.setText("待我审批");
			} else if (showfram == 3) {
				aprove_style.setText("经我审批");
			} else {
				aprove_style.setText("审批管理");
			}
			// The dialog shown here is dismissed either by mHandler or by the request's onFailure.
			showProgressDialog(R.string.loading);
			ptrFrame.setVisibility(View.VISIBLE);
			typeworkaprove.setVisibility(View.GONE);
			getMyAprove(CMODE_FIRST);
		}

		// 进行上拉加载下拉刷新
		ptrFrame.setPtrHandler(new PtrHandler() {

			// A pull-down reloads the whole list with the refresh mode; there is no separate path
			// that appends a page.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				showProgressDialog(R.string.loading);
				getMyAprove(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});

		// mHandler binds this adapter when a response arrives, so it must be created inside
		// initMyView even though the first request is sent above.
		adapter = new MyAdapter();

	}

	/**
	 * 界面加载动画
	 * 
	 * @return
	 */
	private LayoutAnimationController getListAnim() {
		// 动画集合
		AnimationSet set = new AnimationSet(true);// true代表共用插值器
		// Each row fades in over 300 ms while sliding down from one row-height above over 500 ms;
		// the 0.5 delay staggers each row by half the animation's duration.
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);// 设置对应的动画时间
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;

	}

	/**
	 * 获取网络数据源，mode用于判断是第一次进入，下拉加载，还是下载更多
	 * 
	 * @param mode
	 */
	public void getMyAprove(final int mode) {
		// Sends the company id, user id and synnum as POST body fields, then parses the reply on
		// success.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		// Stays empty for any showfram outside 1 to 4; only modes 1 to 4 reach this method from
		// the shown code.
		String url = "";
		if (showfram == 1) {
			url = "http://api.example/Service.asmx/GetMySqsp";
		} else if (showfram == 2) {
			url = "http://api.example/Service.asmx/GetDMySqsp";
		} else if (showfram == 3) {
			url = "http://api.example/Service.asmx/GetJMySqsp";
		} else if (showfram == 4) {
			url = "http://api.example/Service.asmx/GetTSpGuanLi";
		}
		// 10000 is the timeout in milliseconds passed to xUtils.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The service wraps the JSON array in markup, so the array is cut out from
						// the first "[" to the last "]" inclusive; for a reply like
						// <string>[{…}]</string> this yields [{…}].
						if (result.indexOf("[") != -1) {
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Gson gson = new Gson();
							// 类型转化
							Type type = new TypeToken<ArrayList<Myaprove>>() {
							}.getType();
							// 类型转换，并赋值,转化成列表
							ArrayList<Myaprove> list = gson.fromJson(json,
									type);
							// UI交互
							switch (mode) {
							// First load and refresh both replace the list; any other mode leaves
							// it unchanged but is still forwarded to mHandler.
							case CMODE_FIRST:
								myaproves.clear();// 先清空一次
								myaproves.addAll(list);
								break;
							case CMODE_REFRESH:
								myaproves.clear();
								myaproves.addAll(list);
								break;
							default:
								break;
							}
							mHandler.sendEmptyMessage(mode);
						} else {
							// A reply with no array clears the list and is reported through the
							// CMODE_LOADMORE path, which shows the "no more data" toast.
							myaproves.clear();
							mHandler.sendEmptyMessage(CMODE_LOADMORE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure must clear both the dialog and the pull header itself, because
						// mHandler is not messaged on this path.
						dismissProgressDialog();
						ptrFrame.refreshComplete();
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

				});

	}
	/**
	 * 删除我的申请项
	 * @param delposition
	 */
	public void deleteMyAprove(final int delposition) {
		// Asks for confirmation first; only the positive button triggers the server call.
		new CustomDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定要删除这条申请吗？")
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAprove(delposition);
					dialog.dismiss();
				}
			})
			.create().show();
	}
	/**
	 * 向服务器提交删除请求，成功后刷新列表
	 * @param delposition
	 */
	public void deleteAprove(final int delposition) {
		// The cached response for this request expires after 5000 ms.
		HttpUtils utils = new HttpUtils(10000);
		utils.configCurrentHttpCacheExpiry(5000);
		RequestParams params = new RequestParams();

		params.addBodyParameter("comid", app.getComid());
		// delposition is an index into myaproves as it was when the row was bound.
		params.addBodyParameter("id", myaproves.get(delposition).getId());
		params.addBodyParameter("synnum", app.getComid() + ","
				+ app.getPassword());
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/Service.asmx/DelMySq",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showText(WorkAproveActivity.this, "失败了！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The status text is read as whatever sits after the second ">" and before
						// the next "<"; for "<?xml …?><string>1</string>" this gives "1".
						String sr = arg0.result;
						// 取第二个标签后的文本内容作为结果标识
						sr = sr.substring(
								sr.indexOf(">", sr.indexOf(">") + 1) + 1,
								sr.length());
						String newweburl = sr.substring(0, sr.indexOf("<"));
						// "1" shows success and reloads the list; "0" shows failure; any other
						// value shows nothing.
						if (newweburl.equals("1")) {
							ToastUtil.showText(WorkAproveActivity.this,
									"删除成功！");
							getMyAprove(CMODE_REFRESH);
						} else if (newweburl.equals("0")) {
							ToastUtil.showText(WorkAproveActivity.this,
									"删除失败！");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every type button opens VariousApplyActivity with the current mode and a title index
		// from 0 to 4; it is started without expecting a result.
		Intent intent = new Intent(this, VariousApplyActivity.class);
		intent.putExtra("type", showfram);
		switch (v.getId()) {
		case R.id.thingapply:// 事务申请
			intent.putExtra("title", 0);
			break;
		case R.id.yearapply:// 年假申请
			intent.putExtra("title", 1);
			break;
		case R.id.iealapply:// 病假申请
			intent.putExtra("title", 2);
			break;
		case R.id.goapply:// 出差申请
			intent.putExtra("title", 3);
			break;
		case R.id.otherapply:// 其他
			intent.putExtra("title", 4);
			break;
		}
		startActivity(intent);
	}
	/**
	 * 当从VariousApplyActivity退出时，根据标识刷新列表
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 2 reloads; request code 1 comes from onItemClick.
		if (resultCode == 2) { // 刷新列表
			showProgressDialog(R.string.loading);
			getMyAprove(CMODE_REFRESH);
		}
	};

	// 点击子项
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the tapped Myaprove as a Serializable along with the mode, and expects a result
		// back.
		Intent intent = new Intent(this, VariousApplyActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("myaproves", myaproves.get(position));
		intent.putExtra("type", showfram);// 获取申请类型
		intent.putExtras(mBundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * 将原图片地址转换为缩略图地址，列表专用
	 * 
	 * @param dourl
	 * @return
	 */
	private String doslurl(String dourl) {
		// The last path segment gets an "sl" prefix, so "a/b/pic.jpg" becomes "a/b/slpic.jpg";
		// replaceAll treats that segment as a regular expression and replaces every match of it.
		String[] newurl = dourl.split("/");
		String slurl = dourl.replaceAll(
				newurl[newurl.length - 1],
				"sl" + newurl[newurl.length - 1]);
		return slurl;
	}

	/**
	 * 适配器的封装
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count always follows myaproves, so rows appear only after the list is filled and
			// notifyDataSetChanged or setAdapter runs.
			return myaproves != null ? myaproves.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return myaproves.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: inflate and look up the child views once, and later
			// recycled rows read them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WorkAproveActivity.this)
						.inflate(R.layout.myaproveactivity_item, null);
				holder.myaprove_header = (CircleImageView) convertView
						.findViewById(R.id.myaprove_header);
				holder.tv_myapprove_title = (TextView) convertView
						.findViewById(R.id.tv_myapprove_title);
				holder.tv_myapprove_reason = (TextView) convertView
						.findViewById(R.id.tv_myapprove_reason);
				holder.tv_myapprove_author = (TextView) convertView
						.findViewById(R.id.tv_myapprove_author);
				holder.tv_myapprove_jindu = (TextView) convertView
						.findViewById(R.id.tv_myapprove_jindu);
				holder.tv_myapprove_time = (TextView) convertView
						.findViewById(R.id.tv_myapprove_time);
				holder.tv_myapprove_update = (TextView) convertView
						.findViewById(R.id.tv_myapprove_update);
				holder.tv_myapprove_delete = (TextView) convertView
						.findViewById(R.id.tv_myapprove_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 我的申请页面可删除
			if (showfram == 1) {
				// In mode 1 the rows show a delete action and the numeric status, and they hide
				// the avatar and applicant name.
				holder.tv_myapprove_delete.setVisibility(View.VISIBLE);
				holder.myaprove_header.setVisibility(View.GONE);
				holder.tv_myapprove_author.setVisibility(View.GONE);
				holder.tv_myapprove_delete
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// position is captured as final, so each bind replaces the
								// listener with one that holds the current row index.
								deleteMyAprove(position);
							}
						});
				if (myaproves != null) {
					holder.tv_myapprove_jindu.setText(myaproves.get(position)
							.getStatus() + "");
				}
			} else if (showfram == 2 || showfram == 3 || showfram == 4) {
				// Modes 2 to 4 show the applicant's avatar and name; only mode 2 overwrites the
				// progress text with a fixed label.
				holder.myaprove_header.setVisibility(View.VISIBLE);
				if (showfram == 2) {
					holder.tv_myapprove_jindu.setText("待我审批");
				}
				if (myaproves != null) {
					// 异步加载头像
					String slurl = doslurl(myaproves.get(position)
							.getImageurl());
					// Each bind starts a MyTask with the thumbnail URL and the original URL; the
					// image is finally shown through onGetListener.
					MyTask myTask = new MyTask(WorkAproveActivity.this,
							holder.myaprove_header,
							myaproves.get(position).getImageurl(), slurl);
					myTask.execute(slurl);

					holder.tv_myapprove_author.setText("申请人："
							+ myaproves.get(position).getS_name());
				}
			}
			// Title, reason and last-update time are set for every mode, after the mode-specific
			// fields.
			if (myaproves != null) {
				holder.tv_myapprove_title.setText(myaproves.get(position)
						.getTitle());
				holder.tv_myapprove_reason.setText(myaproves.get(position)
						.getIntro());
				holder.tv_myapprove_time.setText(myaproves.get(position)
						.getLasttime());
			}

			return convertView;
		}

		class ViewHolder {
			CircleImageView myaprove_header;// 申请人或审批人图片
			TextView tv_myapprove_title, tv_myapprove_reason,
					tv_myapprove_author, tv_myapprove_time, tv_myapprove_jindu,
					tv_myapprove_delete, tv_myapprove_update;
		}

	}

	/**
	 * Runs on the main thread and is the single place where the list is rebound after a load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message code dismisses the loading dialog before the list is updated.
			dismissProgressDialog();
			switch (msg.what) {
			case CMODE_FIRST:
				// Only the first load plays the row entrance animation; a refresh swaps the
				// adapter in again without it.
				lv_myaprove.setLayoutAnimation(getListAnim());
				lv_myaprove.setAdapter(adapter);
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				lv_myaprove.setAdapter(adapter);
				break;
			// Reached when a reply holds no array; the list has already been cleared, so this
			// empties the visible rows.
			case CMODE_LOADMORE:
				ptrFrame.refreshComplete();
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "没有更多数据了",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 通过MyTask传来的URL重新加载图片
	 */
	@Override
	public void onGetListener(Boolean result, ImageView imageview,
			String imageurl) {
		// 使用已经封装好的工具
		imageLoader.displayImage(imageurl, imageview, options);
	}
}
