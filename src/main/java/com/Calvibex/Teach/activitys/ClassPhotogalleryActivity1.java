/*
 * Shows a full-screen, swipeable pager of the photos passed in the launching Intent, starting at
 * the page given by "position". Tapping a page toggles two popups: a top bar whose title shows the
 * photo's place out of a total, and a bottom bar with a like checkbox, a comment editor, a back
 * button and a button that opens the comment screen. Likes are read, added and removed, and
 * comments are posted, through xUtils HTTP POSTs. Long-pressing a page offers to shrink the shown
 * bitmap and store it in the system gallery. Background results come back to the main-thread
 * handler as message codes, and the popup fields are null whenever their popup is not built.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CustomDialog;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPhotogalleryActivity1 extends Activity {
	//点赞
	public static final String GetZan = "http://app.example/AppService.asmx/GetBabyZan1";
	/**
	 * Posted by iszan when the checkbox ends up checked; DelZan is posted when it ends up
	 * unchecked.
	 */
	public static final String InsertZan = "http://app.example/AppService.asmx/InserBabyZan0804";
	public static final String DelZan = "http://app.example/AppService.asmx/DelBabyZan1";

	//发送评论
	private static final String SaveComment = "http://app.example/AppService.asmx/SaveCommentInfo3";// 提交评论

	private DisplayImageOptions optionsBig;
	private ImageLoader imageLoader;
	private ViewPager viewpager;
	/**
	 * Holds one inflated page per entry of photos, in the same order, so page index i always
	 * refers to photos.get(i).
	 */
	public List<View> images;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow1;
	private TextView poptv_title;
	private String photoSize;
	private CalviBexApp app;
	private CheckBox pop_zan;
	/**
	 * Set by getZan to the nid of the photo most recently queried, and passed on to the comment
	 * screen as "photoNid".
	 */
	private String nid;
	//--------------
	private LinearLayout poplayout_edit;//评论输入框（输入评论+发送评论按钮）
	private EditText popphoto_comment_edittext;//输入框
	private Button popphoto_replay;//发送评论按钮
	//--------------
	private String zid;
	/**
	 * Kept parallel to images: entry i is the ImageView inside page i, and the long-press handler
	 * reads its drawable to get the bitmap to save.
	 */
	private List<ImageView> imgList;
	/**
	 * Each compressed bitmap that is saved is appended here, and the shown code never removes
	 * entries.
	 */
	private List<Bitmap> bitmapList;
	private Bitmap image;
	/**
	 * Starts at the Intent's "position" (default 0) and is moved to the tapped page each time the
	 * bottom popup is built; comments and the reload after the comment screen both use it.
	 */
	private int currentPosition = 0;
	private ProgressBar bar;
	/**  发送评论成功 */
	protected static final int SENDSUCCESS = 1;

	private String[] picUrl;
	private ArrayList<PhotoDetail> photos;
	/**
	 * 主线程的handler
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 55 and 66 come from the save path and SENDSUCCESS from popsendReplay; any
			// other code, such as the 5 sent two seconds after a popup is built, falls through to
			// default and only hides the progress bar.
			switch (msg.what) {
			// 保存成功
			case 55:
				Toast.makeText(ClassPhotogalleryActivity1.this, "图片保存成功", Toast.LENGTH_SHORT).show();
				break;
				//保存失败
			case 66:
				Toast.makeText(ClassPhotogalleryActivity1.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				break;

				// 评论发送成功
			case SENDSUCCESS:
				// After a comment is sent, the editor is collapsed and cleared, and both popups
				// are dismissed and nulled, so the next tap rebuilds them from scratch.
				poplayout_edit.setVisibility(View.GONE);
				popphoto_comment_edittext.setText("");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				popupWindow = null;
				if (popupWindow1 != null) {
					popupWindow1.dismiss();
				}
				popupWindow1 = null;
				hideSoft();
				break;
			default:
				break;
			}
			// This runs after every case, so each message, known or not, hides the progress bar.
			bar.setVisibility(View.GONE);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below; Android throws if a
		// window feature is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photoviewpager);
		viewpager = (ViewPager) findViewById(R.id.photo_viewpager);
		bar = (ProgressBar) findViewById(R.id.photo_g_pp);

		imageLoader = ImageLoader.getInstance();
		app = (CalviBexApp) getApplication();
		imgList = new ArrayList<ImageView>();
		bitmapList = new ArrayList<Bitmap>();
		// The photos list must be present in the Intent, because initShowView iterates over it
		// directly.
		photos = (ArrayList<PhotoDetail>) getIntent().getSerializableExtra("photos");
		currentPosition = getIntent().getIntExtra("position", 0);
		setPicUrl();
		initShowView();
	}
	/** 添加图片  */
	private void setPicUrl() {
		FileUtils utils = new FileUtils(getApplicationContext());
		picUrl = utils.getPicUrl(photos);
	}
	/**
	 * 初始化显示view
	 * */
	private void initShowView() {
		// Every page is inflated up front, and the image loader fills each ImageView
		// asynchronously; setCurrentItem is called after setAdapter so the requested page already
		// exists.
		images = new ArrayList<View>();
		for (PhotoDetail photoDetail : photos) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_image_show, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_item_show);
			imageLoader.displayImage(photoDetail.getPhotourl(), imageView, optionsBig);
			images.add(view);
			imgList.add(imageView);
		}
		viewpager.setAdapter(new ImageAdapter());
		viewpager.setCurrentItem(currentPosition);
	}

	/**
	 * Acts as a toggle: if the top popup exists it is dismissed and cleared, otherwise it is
	 * built. The position is passed one-based for the title, so tapping the third page (position
	 * 2) shows 3.
	 */
	private void getPopupWindow(int position) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow(1, position + 1);
		}
	}

	/**
	 * Uses the same toggle for the bottom bar, but keeps the position zero-based because it
	 * indexes photos directly.
	 */
	private void getPopupWindow1(int position) {
		if (popupWindow1 != null) {
			popupWindow1.dismiss();
			popupWindow1 = null;
		} else {
			initPopuptWindow(2, position);
		}
	}
	/**
	 * Type 1 builds the top title popup and any other value builds the bottom bar, and position
	 * means different things in each case (one-based for the title, a zero-based photos index for
	 * the bar). Both popups are focusable, which is why they are shown with showAtLocation.
	 */
	protected void initPopuptWindow(int type, final int position) {
		View popupWindow_view;
		if(type == 1){
			popupWindow_view = getLayoutInflater().inflate(R.layout.popup, null, false);
			poptv_title = (TextView) popupWindow_view.findViewById(R.id.poptv_title);
			popupWindow = new PopupWindow(popupWindow_view,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			popupWindow.showAtLocation(popupWindow_view, Gravity.NO_GRAVITY, 0, 0);
			// Each time the title popup is built, zid, photos and photosize are read again from
			// the launching Intent, so photos is replaced by the Intent's list.
			zid = getIntent().getStringExtra("zid");
			photos = (ArrayList<PhotoDetail>) getIntent().getSerializableExtra("photos");
			photoSize = getIntent().getStringExtra("photosize");
			// The string resource takes two arguments: the one-based index and the total taken
			// from the "photosize" extra.
			poptv_title.setText(String.format(getText(R.string.photosize).toString(), position,photoSize));
		}else{
			popupWindow_view = getLayoutInflater().inflate(R.layout.popdown, null, false);
			pop_zan = (CheckBox) popupWindow_view.findViewById(R.id.pop_zan);
			// 当前显示的图片
			currentPosition = position;
			// Like state is requested before the bar is shown, and the checkbox only becomes
			// visible when that request returns, whether it succeeds or fails.
			getZan(currentPosition);
			// The bar is full width and 85 pixels tall.
			popupWindow1 = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, 85, true);
			popupWindow1.setAnimationStyle(R.style.AnimationFade1);
			popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			// Each setSoftInputMode call sets the whole mode, so only this later value is in
			// effect.
			popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow1.showAtLocation(popupWindow_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			pop_zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position captured when this bar was built is used, so a like always
					// targets the photo that was tapped.
					iszan(position);
				}
			});
			final ImageButton photo_liuyan = (ImageButton) popupWindow_view.findViewById(R.id.pop_liuyan);
			//--------------
			poplayout_edit = (LinearLayout) popupWindow_view.findViewById(R.id.poplayout_edit);
			popphoto_comment_edittext = (EditText) popupWindow_view.findViewById(R.id.popphoto_comment_edittext);
			popphoto_replay = (Button) popupWindow_view.findViewById(R.id.popphoto_replay);

			//--------------

			photo_liuyan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the editor. Showing it moves focus to the text field and asks the
					// input method to open; hiding it also closes the keyboard.
					if(poplayout_edit.getVisibility() == View.GONE){
						poplayout_edit.setVisibility(View.VISIBLE);
						popphoto_comment_edittext.requestFocus();
						InputMethodManager inputManager = (InputMethodManager)popphoto_comment_edittext.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(popphoto_comment_edittext, 0);
					}else{
						poplayout_edit.setVisibility(View.GONE);
						hideSoft();
					}

				}
			});
			TextView pop_back = (TextView) popupWindow_view.findViewById(R.id.pop_back);
			pop_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stopActivity();
				}
			});
			TextView pop_num = (TextView) popupWindow_view.findViewById(R.id.pop_num);
			pop_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1000 must match the check in onActivityResult. The launch also
					// passes nid from the last getZan call and the tapped photo's URL, then
					// dismisses and clears both popups.
					startActivityForResult(new Intent(ClassPhotogalleryActivity1.this,
							ClassPhotoCommentActivity.class)
					.putExtra("currentPosition", position)
					.putExtra("photoNid", nid)
					.putExtra("zid", zid)
					.putExtra("photoUrl", photos.get(position)
							.getPhotourl()), 1000);
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
					popupWindow.dismiss();
					popupWindow = null;
					popupWindow1.dismiss();
					popupWindow1 = null;
				}
			});
		}
		//两秒后隐藏进度条
		handler.sendEmptyMessageDelayed(5, 2000);
		//popupWindow点击消失
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// Any touch on either popup's root view dismisses and clears both popups. It
				// returns false so the touch is not consumed.
				if(popupWindow != null){
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
				if(popupWindow1 != null){
					if(popupWindow1.isShowing()){
						popupWindow1.dismiss();
						popupWindow1 = null;
					}
				}
				return false;
			}
		});
	}

	/**
	 * The transition is overridden right after finish() so the screen slides out in the opposite
	 * direction to the one used to open the comment screen.
	 */
	private void stopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}

	/**
	 * The click has already toggled the checkbox by the time this runs, so checked means add a
	 * like and unchecked means remove it. The box is disabled until the request returns, its label
	 * is changed at once, and a failure flips it back.
	 */
	public void iszan(final int incurrentPosition) {
		final RequestParams params1 = new RequestParams();
		String urlString;
		pop_zan.setEnabled(false);
		if (pop_zan.isChecked()) {
			pop_zan.setText("已赞");
			urlString = InsertZan;
			params1.addBodyParameter("id", photos.get(incurrentPosition).getNid());
			params1.addBodyParameter("zid", photos.get(currentPosition).getTeaid());
			params1.addBodyParameter("uid", app.getUid());
			params1.addBodyParameter("uname", app.getUname());
			params1.addBodyParameter("type", "2");
			params1.addBodyParameter("synnum", app.getComid() + ","+ app.getPassword());
		}else{
			pop_zan.setText("赞  ");
			urlString = DelZan;
			params1.addBodyParameter("id", photos.get(incurrentPosition).getNid());
			params1.addBodyParameter("uid", app.getUid());
			params1.addBodyParameter("uname", app.getUname());
			params1.addBodyParameter("type", "2");
			params1.addBodyParameter("synnum", app.getComid() + ","+ app.getPassword());
		}
		//点赞、取消点赞
		final boolean isZan = pop_zan.isChecked();
		final int zanPos = incurrentPosition;
		// The 5 × 1000 passed here is a 5000 ms timeout for this request only; the other requests
		// use the HttpUtils default.
		HttpUtils utils1 = new HttpUtils(5 * 1000);
		utils1.send(HttpMethod.POST, urlString, params1, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// pop_zan is shared by every page, so a response is applied only if the pager
				// still shows the page that sent it; otherwise it is dropped.
				if (zanPos == viewpager.getCurrentItem()) {
					pop_zan.setEnabled(true);
					ToastUtil.showText(getApplicationContext(), isZan ? "赞失败" : "取消赞失败");
					pop_zan.setChecked(!isZan);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (zanPos == viewpager.getCurrentItem()) {
					pop_zan.setEnabled(true);
					ToastUtil.showText(getApplicationContext(), isZan ? "赞成功" : "取消赞成功");
				}
			}

		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The like state is reloaded only when both the request and result codes are 1000 and the
		// comment screen reports "isChange" as true.
		if(requestCode == 1000 && resultCode == 1000){
			if(data.getBooleanExtra("isChange", false)){
				getZan(currentPosition);
			}
		}
	}

	/**
	 * As a side effect this sets nid, which later goes to the comment screen. It asks for the like
	 * list of one photo and checks the box if any entry matches both the logged-in uid and uname.
	 */
	private void getZan(final int position) {
		RequestParams params=new RequestParams();
		nid = photos.get(position).getNid();
		params.addBodyParameter("id", nid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, GetZan, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(getApplicationContext(), "获取点赞信息失败");
				pop_zan.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pop_zan.setVisibility(View.VISIBLE);
				// 返回结果中包含点赞列表
				if(responseInfo.result.indexOf("[") != -1){
					// Only the text from the first '[' to the last ']' inclusive is parsed, so for
					// a body like x[...]y Gson sees just [...].
					String json = responseInfo.result.substring(responseInfo.result.indexOf("["), 
							responseInfo.result.lastIndexOf("]") + 1);
					Type type = new TypeToken<ArrayList<Zan>>() {}.getType();
					Gson gson = new Gson();
					List<Zan> zans = gson.fromJson(json, type);
					boolean isZan = false;

					for(int i = 0;i < zans.size();i ++){
						if((app.getUid()).equals(zans.get(i).getUid()) && 
								(app.getUname()).equals(zans.get(i).getUname())){//判断是否包含该登录信息
							isZan = true;
							break;
						}
					}
					// This page check repeats the one in iszan, so a slow reply cannot change the
					// checkbox after the user has swiped to another photo.
					if(position == viewpager.getCurrentItem()){
						if (isZan) {
							pop_zan.setChecked(true);
							pop_zan.setText("已赞");
						} else {
							pop_zan.setChecked(false);
							pop_zan.setText("赞  ");
						}
					}
				}else{
					// A reply with no '[' is treated as having no likes, and the box is cleared.
					if(position == viewpager.getCurrentItem()){
						pop_zan.setChecked(false);
						pop_zan.setText("赞  ");
					}
				}
			}
		});
	}

	/**
	 * Serves the views already built in images instead of creating new ones. instantiateItem adds
	 * the stored view and returns it as the page key, which is why isViewFromObject compares the
	 * two by identity.
	 */
	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = images.get(position);
			// Listeners are set again each time a page is instantiated, which replaces the ones
			// set before, and the captured position always matches this page.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both popups are toggled together, so one tap opens both and the next tap
					// closes both.
					getPopupWindow(position);
					getPopupWindow1(position);
					if (popupWindow != null) {
						popupWindow.showAsDropDown(v);
					}
					if (popupWindow1 != null) {
						popupWindow1.showAsDropDown(v);
					}
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if(imgList.get(position) != null){
						new CustomDialog.Builder(ClassPhotogalleryActivity1.this)
						.setTitle("提示")
						.setMessage("您是否要保存图片")
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
								.setPositiveButton(
										"保存",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The bitmap comes from the page's current drawable,
												// cast to BitmapDrawable, and is kept in the image
												// field.
												if(imgList != null){
													if(imgList.get(position).getDrawable() != null)
														image = ((BitmapDrawable) imgList.get(position).getDrawable()).getBitmap();
												}
												if(image != null){
													// The target is 800 KB, starting at half the width
													// and height; a failed save is reported through
													// handler code 66, and a successful one through code
													// 55.
													Bitmap bb = compressImage(image, 800,2);
													bitmapList.add(bb);
													saveImageToGallery(getApplicationContext(),bb);
												}else{
													handler.sendEmptyMessage(66);
												}
												dialog.dismiss();
											}
										})
										.create().show();
					}
					return false;
				}
			});
			// The stored view is re-added to the container; destroyItem removes that same view, so
			// each page view has at most one parent at a time.
			container.addView(images.get(position));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(images.get(position));

		}
	}

	/**
	 * Takes its window token from poplayout_edit, so the bottom bar must have been built before
	 * this is called.
	 */
	private void hideSoft(){
		InputMethodManager manager = (InputMethodManager)
				ClassPhotogalleryActivity1.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(poplayout_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	/**
	 * 在回复编辑输入框下点击发送按钮，将编辑框中的内容提交为评论
	 */
	public void popsendReplay(View v) {
		// Input is trimmed and then checked twice: it must not be empty, and the text after the
		// first ':' must not be empty. For "abc:" the check fails; for "abc", indexOf returns -1,
		// so substring(0) checks the whole string and it passes.
		String content = popphoto_comment_edittext.getText().toString().trim();
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.substring(content.indexOf(":") + 1))) {
			popphoto_replay.setEnabled(false);
			CalviBexApp app = (CalviBexApp) getApplication();
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			// The comment is attached to the photo at currentPosition, which the bottom bar sets
			// when it is built.
			params.addBodyParameter("infoid", photos.get(currentPosition).getNid());
			params.addBodyParameter("infotype", "BabyFrist");
			params.addBodyParameter("content", popphoto_comment_edittext.getText().toString().trim());
			// The timestamp is formatted on the device in its default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			params.addBodyParameter("commenttime", dateFormat.format(date));
			params.addBodyParameter("commentuid", app.getUid());
			params.addBodyParameter("commentuname", app.getUname());
			params.addBodyParameter("commentutype", app.getUserflag() + "");
			params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpMethod.POST, SaveComment, params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the send button is re-enabled, while the editor stays open and
					// keeps the text so it can be sent again.
					popphoto_replay.setEnabled(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					popphoto_replay.setEnabled(true);
					Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
					// The UI cleanup (closing the editor, dismissing the popups, hiding the
					// keyboard) is done by the handler's SENDSUCCESS case.
					handler.sendEmptyMessage(SENDSUCCESS);
				}
			});
		} else {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	/***
	 * 循环压缩图片，得到指定大小的图片
	 */
	private Bitmap compressImage(Bitmap image,int maxsize,int be) {
		// Each call shrinks both sides of the original by the divisor be, and the divisor grows by
		// one until the result fits in maxsize KB. For a 2000×1500 image at 4 bytes per pixel:
		// be=2 gives 1000×750 ≈ 2929 KB, be=3 gives 666×500 ≈ 1300 KB, and be=4 gives 500×375 ≈
		// 732 KB, which is returned.
		Bitmap bit = null;
		try{
			bit = ThumbnailUtils.extractThumbnail(image, 
					image.getWidth() / be,image.getHeight() / be);
		}catch(OutOfMemoryError e){
			// If memory runs out while scaling, the original bitmap is returned unscaled.
			bit = image;
			return bit;
		}
		if (KBSizeOf(bit) <= maxsize) {
			return bit;
		}
		// Each retry starts again from the original image, not from the last thumbnail.
		return compressImage(image,maxsize,++be);
	}

	/**
	 * 返回一个Bitmap占用内存的KB
	 * 
	 * @param bitmap
	 * @return
	 */
	private int KBSizeOf(Bitmap bitmap) {
		// Size is read with the best call the running API level offers: allocation size from API
		// 19, byte count from API 12, and row bytes times height before that. Integer division
		// rounds down to whole KB.
		int value = 0;
		if (Build.VERSION.SDK_INT >= 19) { // API 19
			value = bitmap.getAllocationByteCount() / 1024;
		} else if (Build.VERSION.SDK_INT >= 12) { // API 12
			try {
				value = bitmap.getByteCount() / 1024;
			} catch (Exception e) {
				handler.sendEmptyMessage(66);
			}
		} else {
			value = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
		}
		return value;
	}
	/**
	 * 将图片保存至指定目录
	 * @param context
	 * @param bmp
	 */
	private void saveImageToGallery(Context context, Bitmap bmp) {
		// Files go in a directory at the root of external storage; mkdir creates only that one
		// level.
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// File names are the current time in milliseconds, so saves made at different times get
		// different names.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The file is written as JPEG at quality 80. A write error is only logged, and the
			// method still goes on to the gallery insert.
			bmp.compress(CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		// 其次把文件插入到系统图库
		try {
			// insertImage copies the file into the media store and returns a URI string, or null
			// on failure, which is mapped to handler code 55 or 66.
			String url = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), file.getAbsolutePath(),
					fileName, null);
			if(url != null){
				handler.sendEmptyMessage(55);
			}else{
				handler.sendEmptyMessage(66);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			handler.sendEmptyMessage(66);
		} catch (Exception e){
			e.printStackTrace();
		}


		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + file.getAbsolutePath())));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses and clears both popups only when both are showing; in every other case it
		// finishes the activity, and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popupWindow != null && popupWindow.isShowing()
					&& popupWindow1 != null && popupWindow1.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
				popupWindow1.dismiss();
				popupWindow1 = null;
			}else{
				finish();
			}
		}
		return false;
	}
}
