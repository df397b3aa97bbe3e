/*
 * Shows the allergy records of the children in one of the teacher's classes, loaded from a web
 * service, with a popup to switch class and pull-to-refresh. On create it fetches the teacher's
 * classes, selects the first one, then fetches that class's records into the shared allerys list
 * that the adapter reads directly. The network callbacks only fill groups or allerys and post a
 * code to mHandler, which dismisses the progress dialog, toggles the empty-state image and
 * refreshes the list. groups, allerys and the adapter are created in initMyView before getGroup is
 * called, so they already exist when any response arrives.
 */
package com.Calvibex.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.Allery;
import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.Groups;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.OnGetUrlResultListener;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.utils.DisplayUtil;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝过敏源 功能：1.展示宝宝过敏源 2.根据班级切换 3.下拉刷新
 */
public class AllergyActivity extends BaseActivity implements View.OnClickListener,
		OnGetUrlResultListener {

	/**
	 * Supplies comid, uid and password, which go into the body of every request.
	 */
	private CalviBexApp app;

	/** 过敏源列表 **/
	private alleryAdapter adapter;

	private ListView list_allery; // alerys列表

	/** 宝宝过敏源责信息 **/
	private List<Allery> allerys;

	/**
	 * Header text, set to the selected class name plus a suffix whenever the class changes.
	 */
	private TextView allergy_textView; // 过敏源范围

	/**
	 * Empty-state image, shown on an empty result or a failure; it is hidden only when a first
	 * load or a refresh brings records.
	 */
	private ImageView nomessage; // 无消息通知图片

	// 图片异步加载
	private ImageLoader imageLoader; // 异步加载图片 对象
	private DisplayImageOptions options; // 图片显示设置

	/**
	 * Shares the Handler's what codes with the CMODE values and 123, so all of these must stay
	 * distinct.
	 */
	protected static final int LOADFAILURE = 9; // 加载失败

	private PtrClassicFrameLayout ptrFrame;

	/** 班级相关 **/
	private List<Groups> groups; // 班级对象

	private PopupWindow popupWindowclass;
	private LinearLayout pop_park; // 班级选择列表
	private View popViewclass; // 班级选择弹窗布局
	private TextView allergy_class; // 班级选择
	/**
	 * Sent as classid by getAlleryMessage; stays null until a class list arrives.
	 */
	private String chooseClassid; // 选中班级id
	private String chooseClassname; // 选中班级名称

	/**
	 * These modes double as Handler message codes: getAlleryMessage posts back the mode it was
	 * given when the request succeeds.
	 */
	public static final int CMODE_FIRST = 6; // 当为最初加载数据时为6
	public static final int CMODE_REFRESH = 7; // 当为刷新加载数据时为7
	/**
	 * Posted whenever no records come back, and also when the teacher has no classes.
	 */
	public static final int CMODE_LOADMORE = 8; // 当没有更多数据时为8

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergy);
		getActionBar().hide();

		initImageLoader();
		initMyView();

		setframe();

		// The list starts empty because allerys is still empty here; rows appear once the Handler
		// reacts to a load.
		list_allery.setAdapter(adapter);

	}

	public void initMyView() {
		app = (CalviBexApp) getApplication();

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.allery_ptrlayout);

		list_allery = (ListView) findViewById(R.id.list_allery);
		allergy_textView = (TextView) findViewById(R.id.allergy_textView);
		nomessage = (ImageView) findViewById(R.id.otherpage);
		allergy_class = (TextView) findViewById(R.id.allergy_class);
		allergy_class.setOnClickListener(this);

		// Every branch of mHandler dismisses this dialog, so each request path must end by posting
		// a message.
		showProgressDialog(R.string.loading);

		initPopViewClass();

		if (adapter == null) {
			adapter = new alleryAdapter();
		}

		if (groups == null) {
			groups = new ArrayList<Groups>();
		}

		allerys = new ArrayList<Allery>();

		getGroup(); // 获取班级信息

	}

	/** 读取图片 **/
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// RGB_565 stores 2 bytes per pixel instead of 4, halving the bitmap's memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 获取资源图片

		InputStream is = context.getResources().openRawResource(resId);

		return BitmapFactory.decodeStream(is, null, opt);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));

		// A placeholder is shown while loading, and the empty image for a null URL or a failed
		// load; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	// 选班级弹窗
	private void initPopViewClass() {
		popViewclass = View.inflate(getApplication(), R.layout.poplayoutclass,
				null);
		// The popup is not focusable; onClick shows and hides it.
		popupWindowclass = new PopupWindow(popViewclass,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		pop_park = (LinearLayout) popViewclass.findViewById(R.id.pop_park);

	}

	/**
	 * 功能：获取教师的班级对象
	 **/
	public void getGroup() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid()); // 租户ID
		params.addBodyParameter("tid", app.getUid()); // 老师id
		params.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/GetClassByTeacher", params,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The body is trimmed to the text between the first "{" and the last "}",
						// then cut from the first "[" to its end and parsed as a JSON array; for
						// x{"d":[{…}]}y this yields [{…}]. With no braces str stays empty, so the
						// else branch posts 123.
						String info = response.result;
						String str = "";
						if (info.contains("{") && info.contains("}")) {
							str = info.substring(info.indexOf("{") + 1,
									info.lastIndexOf("}"));
						}

						if (str.indexOf("[") != -1) {
							String str2 = str.substring(str.indexOf("["));
							Gson gson = new Gson();

							Type type = new TypeToken<ArrayList<Groups>>() {
							}.getType();
							ArrayList<Groups> list = gson.fromJson(str2, type);

							// groups is refilled in place because the popup's click listeners
							// index into this same list.
							groups.clear();
							groups.addAll(list);
							getParkClass();
						} else {
							mHandler.sendEmptyMessage(123);
						}
					}

				});
	}

	/** 获取班级名称 **/
	public void getParkClass() {

		if (groups != null && groups.size() > 0) {
			// The first class is the default selection; note its header suffix differs from the
			// one set when picking from the popup.
			chooseClassname = groups.get(0).getClassname();
			chooseClassid = groups.get(0).getClassid();
			allergy_textView.setText(chooseClassname + "过敏源");

			getAlleryMessage(CMODE_FIRST);
		} else {
			// No classes means no allergy request, so the empty state is shown right away.
			mHandler.sendEmptyMessage(CMODE_LOADMORE);
		}

		// The count is read once before the loop because removing index 0 shrinks the child count;
		// with 3 children, index 0 is removed three times, clearing the popup.
		int count = pop_park.getChildCount();
		for (int i = 0; i < count; i++) {
			pop_park.removeViewAt(0);
		}

		// Runs even when groups is empty, which leaves the popup with no entries.
		for (int index = 0; index < groups.size(); index++) {
			TextView tv_using = new TextView(this);
			pop_park.addView(tv_using);
			tv_using.setText(groups.get(index).getClassname());
			LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv_using.setTextSize(16f);
			tv_using.setPadding(10, 10, 10, 10);
			tv_using.setTextColor(getResources().getColor(R.color.colorblue));
			tv_using.setLayoutParams(textparams);
			tv_using.setGravity(Gravity.CENTER);

			// Final copy of the loop index so each listener keeps its own class position.
			final int classIndex = index;
			tv_using.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog(R.string.loading);
					chooseClassname = groups.get(classIndex).getClassname(); // 选中班级名称
					chooseClassid = groups.get(classIndex).getClassid();

					allergy_textView.setText(chooseClassname + "宝宝过敏源");

					// Uses CMODE_FIRST so the Handler resets the adapter for the newly selected
					// class.
					getAlleryMessage(CMODE_FIRST);
					// 弹窗消失
					if (popupWindowclass.isShowing()) {
						popupWindowclass.dismiss();
					}
				}
			});

		}
	}

	/**
	 * 功能：获取宝宝过敏源
	 **/
	public void getAlleryMessage(final int cMode) {
		RequestParams teacherParams = new RequestParams();
		teacherParams.addBodyParameter("comid", app.getComid());
		// Read when the request is built, so it always targets the class selected at that moment.
		teacherParams.addBodyParameter("classid", chooseClassid);
		teacherParams.addBodyParameter("synnum",
				app.getComid() + "|" + app.getPassword());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.school-service.example/LBBService.asmx/GetAllergyByClassid", teacherParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(LOADFAILURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String info = response.result;
						if (info.contains("{") && info.contains("}")) {
							String str = info.substring(info.indexOf("{") + 1,
									info.lastIndexOf("}"));

							if (str.indexOf("[") != -1) {
								// Same trimming as in getGroup: keep the text from the first "["
								// inside the outer braces and parse it as an Allery array.
								String str2 = str.substring(str.indexOf("["));

								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<Allery>>() {
								}.getType();
								ArrayList<Allery> list = gson.fromJson(str2,
										type);

								allerys.clear();
								allerys.addAll(list);

								// Echoes the caller's mode: CMODE_FIRST re-sets the adapter, while
								// CMODE_REFRESH only notifies it.
								mHandler.sendEmptyMessage(cMode);
							} else {
								// Clears the list so the previous class's records disappear before
								// the empty state is shown.
								allerys.clear();
								mHandler.sendEmptyMessage(CMODE_LOADMORE);
							}
						} else {
							// Here allerys is left unchanged, so rows from the last load stay
							// visible behind the empty-state image.
							mHandler.sendEmptyMessage(CMODE_LOADMORE);
						}
					}
				});
	}

	public void setframe() {
		// 配置刷新监听
		ptrFrame.setPtrHandler(new PtrHandler() {

			/**
			 * 触发下拉刷新的回调，更新数据
			 */
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 刷新完毕后，回调结束刷新的方法
				ptrFrame.refreshComplete();
				// The pull header is retracted immediately by the call above, and this progress
				// dialog covers the actual load instead.
				showProgressDialog(R.string.loading);
				getAlleryMessage(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling is allowed only when the content cannot scroll up, that is, when the
				// list is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

	}

	/*** 查询过敏源对象Adapter **/
	class alleryAdapter extends BaseAdapter {
		/**
		 * Row count comes straight from allerys; rows are disabled so they cannot be clicked, and
		 * getItem and getItemId are never meaningful.
		 */
		@Override
		public int getCount() {
			return allerys.size();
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
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled through the holder, so every text field and the image are set
			// again below on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_allery_listitem, null);

				holder.babay_allery = (CircleImageView) convertView
						.findViewById(R.id.babay_allery);
				holder.child_name = (TextView) convertView
						.findViewById(R.id.child_name);
				holder.tv_classdate = (TextView) convertView
						.findViewById(R.id.tv_classdate);
				holder.tv_allery = (TextView) convertView
						.findViewById(R.id.tv_allery);

				// 设置布局大小
				ViewGroup.LayoutParams params = holder.babay_allery.getLayoutParams();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(displayMetrics);
				// The avatar is fixed at 45 dp on both sides, converted to pixels with the screen
				// density.
				params.width = DisplayUtil
						.dip2px(45, displayMetrics.density);
				params.height = DisplayUtil.dip2px(45,
						displayMetrics.density);
				holder.babay_allery.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.child_name.setText(allerys.get(position).getBabyname());
			// Every row's date line is prefixed with the currently selected class name, not a name
			// stored in the record.
			holder.tv_classdate.setText(chooseClassname
					+ allerys.get(position).getAddtime());
			holder.tv_allery.setText("过敏源："
					+ allerys.get(position).getContent());

			// A null or failing URL shows the empty image configured in options.
			imageLoader.displayImage(allerys.get(position).getImageurl(),
					holder.babay_allery, options);

			return convertView;
		}

		class ViewHolder {
			CircleImageView babay_allery;
			TextView child_name;
			TextView tv_classdate;
			TextView tv_allery;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		// 弹出班级选择
		case R.id.allergy_class:
			// 显示PopupWindow窗口
			if (!popupWindowclass.isShowing()) {
				// Offsets are in pixels, relative to the anchor's bottom-left corner.
				popupWindowclass.showAsDropDown(allergy_class, -160, 35);
			} else {
				popupWindowclass.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TableActivity instead of finishing, so this activity is not finished and
		// stays on the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(AllergyActivity.this, TableActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 获取图片铺助方法 **/
	private String doslurl(String dourl) {
		// Prefixes the last path segment with "sl", so a/b/c.jpg becomes a/b/slc.jpg.
		String[] newurl = dourl.split("/");
		String slurl = dourl.replaceAll(newurl[newurl.length - 1], "sl"
				+ newurl[newurl.length - 1]);
		return slurl;
	}

	@Override
	public void onGetListener(Boolean result, ImageView imageview, String imageurl) {
		// Ignores result and loads the given URL with the shared display options.
		imageLoader.displayImage(imageurl, imageview, options);
	}

	/**
	 * Created during activity construction, so its messages are handled on the activity's thread,
	 * where it is safe to touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:// 首次加载数据
				// Only hides the empty image; showing it for an empty result is left to
				// CMODE_LOADMORE.
				if (allerys != null && allerys.size() > 0) {
					nomessage.setVisibility(View.GONE);
				}

				dismissProgressDialog();

				// Setting the adapter again redraws the list from allerys and returns it to the
				// top.
				list_allery.setAdapter(adapter);
				break;
			case CMODE_REFRESH: // 刷新完成时操作
				if (allerys != null && allerys.size() > 0) {
					nomessage.setVisibility(View.GONE);
				}
				dismissProgressDialog(); // 提示消失

				adapter.notifyDataSetChanged();// 加载

				break;
			case CMODE_LOADMORE:// 没有更多数据
				dismissProgressDialog(); // 提示消失

				adapter.notifyDataSetChanged();// 加载

				nomessage.setVisibility(View.VISIBLE); // 无消息图片填充

				// The placeholder bitmap is decoded again every time this branch runs.
				Bitmap nobm = readBitMap(AllergyActivity.this,
						R.drawable.otherpage);

				nomessage.setImageBitmap(nobm);
				Toast.makeText(AllergyActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			case LOADFAILURE:// 加载失败
				nomessage.setVisibility(View.VISIBLE); // 无消息图片填充

				Bitmap bm = readBitMap(AllergyActivity.this,
						R.drawable.otherpage);

				nomessage.setImageBitmap(bm);

				dismissProgressDialog(); // 提示消失

				Toast.makeText(AllergyActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Posted by getGroup when the class response contains no array.
			case 123: // 获取班级失败
				nomessage.setVisibility(View.VISIBLE); // 无消息图片填充

				Bitmap bm123 = readBitMap(AllergyActivity.this,
						R.drawable.otherpage);

				nomessage.setImageBitmap(bm123);

				dismissProgressDialog(); // 提示消失

				Toast.makeText(AllergyActivity.this, "获取班级失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};


}
