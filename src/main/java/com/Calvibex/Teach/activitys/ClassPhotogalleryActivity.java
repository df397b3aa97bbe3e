/*
 * Shows the photos passed in the launching Intent in a swipeable pager, and lets the user like a
 * photo or comment on it through web service calls. onCreate reads the photo list, start index and
 * zid from the Intent. It inflates one image view per photo and hands them to the inner
 * PagerAdapter, and onResume then attaches the page listener and moves to the start index. Each
 * page change updates currentPosition and the title, hides the like checkbox and calls getZan for
 * that photo. Like, comment and comment-screen requests all use currentPosition, so they target
 * whichever photo is showing when they are sent.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.PhotoDetail;
import com.Calvibex.Teach.entrys.Zan;
import com.Calvibex.Teach.utils.FileUtils;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPhotogalleryActivity extends Activity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "ClassPhotogalleryActivity";

	// 获取点赞
	public final static String GetZan = "http://app.school.example/LBBService.asmx/GetBabyZan1";
	// 添加点赞
	public final static String InsertZan = "http://app.school.example/LBBService.asmx/InserBabyZan0804";
	// 取消点赞
	public final static String DelZan = "http://app.school.example/LBBService.asmx/DelBabyZan1";
	// 保存评论
	private static final String SaveComment = "http://app.school.example/LBBService.asmx/SaveCommentInfo2";

	private RelativeLayout title, dd;
	private ViewPager viewpager;
	/**
	 * Photo list from the "photos" extra. It is indexed by currentPosition and kept in the same
	 * order as images.
	 */
	private ArrayList<PhotoDetail> photos;
	/**
	 * One inflated page view per photo, built once in initShowView and reused by the adapter for
	 * every page.
	 */
	public List<View> images;
	/**
	 * Index of the photo on screen. It starts from the "position" extra and onPageSelected updates
	 * it.
	 */
	private int currentPosition = 0;
	private TextView topTitle;

	// 图片下载
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private DisplayImageOptions optionsBig;

	// 评论
	private Button sendComment;
	private LinearLayout mLayoutEdit;
	private EditText commentEdittext;
	// 点赞
	private CheckBox cbZan;
	private CalviBexApp app;
	private ProgressBar bar;
	/**
	 * String from the "photosize" extra, used as the second format argument of the title.
	 */
	private String photoSize;
	/**
	 * Overlay shown while the comment box is open. Tapping it goes to the view_get_edit_click case
	 * of onClick, which closes the box.
	 */
	private View getEditClickView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_classphoto_photo);

		// Must run before the key listener is set, because init is what binds commentEdittext.
		init();

		commentEdittext.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back while typing closes the comment box, keyboard and overlay. Returning false
				// leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					mLayoutEdit.setVisibility(View.GONE);
					hideSoft();
					getEditClickView.setVisibility(View.GONE);

				}
				return false;
			}
		});
		initShowView();
		getZan(currentPosition);
	}

	/**
	 * Sizes the pager, then inflates a page per photo and starts an asynchronous image load for
	 * each. The adapter is set only after the list is complete, since getCount reads
	 * images.size().
	 */
	private void initShowView() {
		setViewLayout(viewpager);
		images = new ArrayList<View>();
		for (PhotoDetail photoDetail : photos) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_image_show, null);
			ImageView iv = (ImageView) view.findViewById(R.id.img_item_show);
			imageLoader.displayImage(photoDetail.getPhotourl(), iv, optionsBig);
			images.add(view);
		}
		viewpager.setAdapter(new ImageAdapter());
	}

	/**
	 * Runs after onCreate and on every return, such as from the comment screen, and moves the
	 * pager back to currentPosition.
	 */
	@Override
	protected void onResume() {
		viewpager.setOnPageChangeListener(ClassPhotogalleryActivity.this);
		viewpager.setCurrentItem(currentPosition);
		super.onResume();

	}

	/**
	 * Must run after setContentView so findViewById can find the views. The title is built with a
	 * 1-based index: start position 0 and photosize "12" give format arguments 1 and "12".
	 */
	private void init() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		app = (CalviBexApp) getApplication();

		currentPosition = this.getIntent().getIntExtra("position", 0);
		// Defaults to 0 when the extra is absent; it is sent only with the add-like request.
		zid = this.getIntent().getIntExtra("zid", 0);
		photos = (ArrayList<PhotoDetail>) this.getIntent().getSerializableExtra("photos");
		topTitle = (TextView) findViewById(R.id.tv_title);
		photoSize = this.getIntent().getStringExtra("photosize");
		topTitle.setText(String.format(getText(R.string.photosize).toString(), currentPosition + 1, photoSize));
		commentEdittext = (EditText) findViewById(R.id.photo_comment_edittext);
		sendComment = (Button) findViewById(R.id.photo_replay);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		viewpager = (ViewPager) findViewById(R.id.photoview);
		cbZan = (CheckBox) findViewById(R.id.cb_zan);
		bar = (ProgressBar) findViewById(R.id.photo_g_p);
		getEditClickView = findViewById(R.id.view_get_edit_click);

		setPicUrl();
	}

	private void setPicUrl() {
		FileUtils fileUtils = new FileUtils(getApplicationContext());
		picUrl = fileUtils.getPicUrl(photos);
	}

	// 动态设置控件宽高
	private void setViewLayout(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = app.gethWidth() * 8 - 20;
		params.height = app.gethWidth() * 8 - 20;
		v.setLayoutParams(params);
	}

	/**
	 * Toggles the comment box only and does not post; posting is done by sendReplay. Opening shows
	 * the box and overlay, focuses the field and raises the keyboard.
	 */
	public void sendComment(View v) {
		if (mLayoutEdit.getVisibility() == View.GONE) {
			mLayoutEdit.setVisibility(View.VISIBLE);
			getEditClickView.setVisibility(View.VISIBLE);
			commentEdittext.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) commentEdittext.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEdittext, 0);
		} else {
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft();
			getEditClickView.setVisibility(View.GONE);
		}

	}

	public void sendReplay(View v) {
		String content = commentEdittext.getText().toString().trim();
		// Rejects empty text and text with nothing after its first colon. "Ann:" has its colon at
		// 3, and substring(4) is "", so it is rejected. With no colon, indexOf gives -1, so the
		// whole text is checked.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.substring(content.indexOf(":") + 1))) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until the reply arrives. onFailure re-enables it, and onSuccess
		// re-enables it only when the server answers "1".
		sendComment.setEnabled(false);
		CalviBexApp myApp = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", myApp.getComid());
		params.addBodyParameter("infoid", photos.get(currentPosition).getNid());
		params.addBodyParameter("infotype", "BabyFrist");
		params.addBodyParameter("content", commentEdittext.getText().toString().trim());
		// Comment time is the device's local clock, formatted as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		params.addBodyParameter("commenttime", formatter.format(curDate));

		params.addBodyParameter("commentuid", myApp.getUid());
		params.addBodyParameter("commentuname", myApp.getUname());
		params.addBodyParameter("commentutype", myApp.getUserflag() + "");
		// Same synnum form as the like requests: company id, a pipe, then the password.
		params.addBodyParameter("synnum", myApp.getComid() + "|" + myApp.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, SaveComment, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> key) {

				// Takes the text between the first "\">" and the next "</". For example, <string
				// xmlns="x">1</string> yields "1", and only that value counts as success.
				int start = key.result.indexOf("\">") + 2;
				int end = key.result.indexOf("</", start);
				String substring = key.result.substring(start, end);
				System.out.println("=====点击发表按钮====" + substring);
				if ("1".equals(substring)) {
					sendComment.setEnabled(true);
					Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
					// 发送一个handler
					handler.sendEmptyMessage(SENDSUCCESS);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				print("返回的信息" + s);
				sendComment.setEnabled(true);
			}
		});
	}

	protected static final int SENDSUCCESS = 1;
	/**
	 * On SENDSUCCESS it closes the box, clears the text, hides the overlay and keyboard. It hides
	 * the progress bar for every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SENDSUCCESS:
				mLayoutEdit.setVisibility(View.GONE);
				commentEdittext.setText("");
				getEditClickView.setVisibility(View.GONE);
				hideSoft();
				break;

			}
			bar.setVisibility(View.GONE);
		}
	};

	/**
	 * Like id from the "zid" Intent extra, added only to InsertZan requests.
	 */
	private int zid = 0;

	private boolean show = true;

	/**
	 * Dispatches by view id. For cb_zan, the checkbox has already toggled when this runs, so
	 * isChecked is the state the user asked for.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_zan:
			// Blocks repeat taps until a reply arrives. onPageSelected also re-enables it when the
			// user swipes away first.
			cbZan.setEnabled(false);
			boolean isZan = cbZan.isChecked();
			String url = "";
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", photos.get(currentPosition).getNid());
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("uname", app.getUname());
			params.addBodyParameter("type", "2");
			params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
			// Label changes at once, before the server answers. Failure undoes the check through
			// setChecked(!zan).
			if (isZan) {
				// 添加点赞
				cbZan.setText("已赞");
				url = InsertZan;
				params.addBodyParameter("zid", "" + zid);
			} else {
				// 取消点赞
				cbZan.setText("赞  ");
				url = DelZan;
			}

			final boolean zan = cbZan.isChecked();
			// The page index is captured so callbacks can tell whether the user has since swiped
			// to another photo.
			final int zanPos = currentPosition;
			// 5000 is the connection timeout for the like toggle, unlike the other requests here,
			// which use the default constructor.
			HttpUtils httpUtils = new HttpUtils(5000);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i(this.getClass().getSimpleName(), "操作失败" + arg1);
					// Only updates the checkbox if the same photo is still showing, because the
					// checkbox is shared by all pages.
					if (zanPos == viewpager.getCurrentItem()) {
						cbZan.setEnabled(true);
						ToastUtil.showText(getApplicationContext(), (zan ? "赞失败" : "取消赞失败"));
						cbZan.setChecked(!zan);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(this.getClass().getSimpleName(), "操作成功" + responseInfo.result);
					if (zanPos == viewpager.getCurrentItem()) {
						cbZan.setEnabled(true);
						ToastUtil.showText(getApplicationContext(), (zan ? "赞成功" : "取消赞成功"));
					}
				}
			});
			break;
		case R.id.view_get_edit_click:
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft();
			getEditClickView.setVisibility(View.GONE);
			break;
		case R.id.tv_num:
			// Opens the comment screen with request code 1000. onActivityResult checks this code
			// to decide whether to refetch likes.
			startActivityForResult(new Intent(this, ClassPhotoCommentActivity.class).putExtra("currentPosition",
					currentPosition).putExtra("photoNid", photos.get(currentPosition).getNid()).putExtra("photoUrl",
					photos.get(currentPosition).getPhotourl()), 1000);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取对应的图片点赞数据
	 */
	private void getZan(final int position) {
		System.out.println("=========获取赞========");

		RequestParams params = new RequestParams();
		String uid = photos.get(position).getNid();
		params.addBodyParameter("id", uid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GetZan, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.showText(getApplicationContext(), "获取点赞信息失败");
				// Shows the checkbox again but leaves its checked state and text unchanged.
				cbZan.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> key) {
				cbZan.setVisibility(View.VISIBLE);
				System.out.println(key.result);
				String zan = key.result;
				System.out.println("==结果集==" + zan);
				if (zan.indexOf("[") != -1) {
					String substring = key.result.substring(key.result.indexOf("["), key.result.lastIndexOf("]") + 1);
					Type type = new TypeToken<ArrayList<Zan>>() {
					}.getType();
					Gson gson = new Gson();
					List<Zan> list = gson.fromJson(substring, type);
					boolean ywz = false;
					for (int i = 0; i < list.size(); i++) {
						if (app.getUid().equals(list.get(i).getUid()) && app.getUname().equals(list.get(i).getUname())) {
							ywz = true;
							break;
						}
					}

					// A reply for a page the user has left is ignored, so it cannot overwrite the
					// newer photo's state.
					if (position == viewpager.getCurrentItem()) {
						if (ywz) {
							cbZan.setChecked(true);
							cbZan.setText("已赞");
						} else {
							cbZan.setChecked(false);
							cbZan.setText("赞  ");
						}
					}
				} else {
					if (position == viewpager.getCurrentItem()) {
						cbZan.setChecked(false);
						cbZan.setText("赞  ");
					}
				}
			}
		});

	}

	/*
	 * 评论页返回且有改动时重新获取点赞数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches likes only when both codes are 1000 and the result carries isChange true.
		if (requestCode == 1000 && resultCode == 1000) {
			if (data.getBooleanExtra("isChange", false)) {
				getZan(currentPosition);
			}
		}
	}

	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void print(String msg) {
		Log.i(TAG, msg);
	}

	public void back(View v) {
		stopActivity();
	}

	/**
	 * Back finishes with the slide-out animation, then still passes the key to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private String[] picUrl;

	/*
	 * 展示的适配器
	 */
	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.i(TAG, position + "position");
		currentPosition = position;
		topTitle.setText(String.format(getText(R.string.photosize).toString(), currentPosition + 1, photoSize));
		cbZan.setVisibility(View.INVISIBLE);
		cbZan.setEnabled(true);
		getZan(position);
	}

	/**
	 * The animation is applied right after finish so the closing transition uses these slide
	 * animations.
	 */
	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

}
