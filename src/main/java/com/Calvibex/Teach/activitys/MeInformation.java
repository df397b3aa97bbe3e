/*
 * Shows a user's profile (name, school, class or type, portrait) fetched from a remote service by
 * uid, and lets the current user replace their portrait with a camera shot or a picked image. A
 * portrait change runs as a chain: a button opens a bottom popup, `photo` or `selectAblum` starts
 * another activity, and `onActivityResult` reads the chosen file. `getbytefileStream` then
 * compresses the file if it is large and Base64-encodes it, and `upLoadportraitImage` sends it.
 * The returned URL goes through the handler to `upLoadportrait`, and a second handler message
 * triggers `refreshPortrait`. The fields `path` and `cpath` must be set before a result arrives,
 * and `progressDialog` must exist before any upload step shows or dismisses it.
 */
package com.Calvibex.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.Userdate;
import com.Calvibex.Teach.entrys.LoginInfo;
import com.Calvibex.Teach.utils.FileSizeUtil;
import com.Calvibex.Teach.utils.ImageCompressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the screen buttons and the popup menu buttons.
 */
public class MeInformation extends BaseActivity implements View.OnClickListener {

	private TextView name;
	private TextView schoolName;
	private TextView className;
	private ImageView portrait;
	private Button changePortrait;
	private PopupWindow changePortraitWindow;
	private Button takePhoto;
	private Button selectAlbum;
	private Button cancle;
	private RelativeLayout rqcode;
	private CalviBexApp app;
	private ProgressDialog progressDialog;
	/**
	 * The `what` codes the handler switches on: 0 and 1 report the file upload, 2 and 3 report
	 * saving the returned URL, and 4 means profile data has arrived.
	 */
	protected static final int UPLOADPHOTOSUCCESS = 0;
	protected static final int UPLOADPHOTOFAIL = 1;
	protected static final int UPLOADPHOTOURLSUCCESS = 2;
	protected static final int UPLOADPHOTOURLFAIL = 3;
	protected static final int MEMESSAGE = 4;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Launch mode read from the "type" extra. It defaults to 0, which shows the edit controls; 1
	 * hides them and makes the portrait come from the fetched record.
	 */
	private int settype;
	private View view;
	private TextView classortype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_me_information);
		// This dialog is closed by the MEMESSAGE branch of the handler, or by `getUser_2` when the
		// fetch fails or returns an empty list.
		showProgressDialog(R.string.loading);
		changePortrait = (Button) findViewById(R.id.info_changeportrait);
		rqcode = (RelativeLayout) findViewById(R.id.rqcode);
		view = findViewById(R.id.view);
		changePortrait.setOnClickListener(this);
		rqcode.setOnClickListener(this);
		app = (CalviBexApp) getApplication();
		// `rid` is the uid whose profile is fetched. When the extra is missing or empty, it falls
		// back to the signed-in user's uid.
		rid = getIntent().getStringExtra("rid");
		settype = getIntent().getIntExtra("type", 0);
		// Type 1 hides the change button, the QR entry and the divider view, and type 0 shows
		// them; any other value leaves the layout's own visibility.
		if (settype == 1 && userdate != null) {
			changePortrait.setVisibility(View.GONE);
			rqcode.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		if (settype == 0) {
			changePortrait.setVisibility(View.VISIBLE);
			rqcode.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}
		if (rid == null || rid.isEmpty()) {
			rid = app.getUid();
		}
		// The views and image loader are set up before the fetch starts, because the handler
		// writes to them when the response arrives. The popup is built before any click can open
		// it.
		newinitView();
		getUser_2();
		initPopupWindow();
	}

	Animation enterAnimation;
	Animation exitAnimation;
	View popView;

	/**
	 * Builds the bottom menu once and reuses it. The popup fills the whole window over a
	 * translucent background, so everything around the menu is dimmed, and it is created
	 * non-focusable with outside touches allowed.
	 */
	private void initPopupWindow() {
		popView = View.inflate(this, R.layout.bottompopupmenu, null);
		takePhoto = (Button) popView.findViewById(R.id.bottom_takephoto);
		selectAlbum = (Button) popView.findViewById(R.id.bottom_selectalbum);
		cancle = (Button) popView.findViewById(R.id.bottom_cancle);
		takePhoto.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		cancle.setOnClickListener(this);
		enterAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(),R.anim.windowenter);
		exitAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(),R.anim.windowexit);
		
		
		changePortraitWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		changePortraitWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#80000000")));
		
		changePortraitWindow.setTouchable(true);
		changePortraitWindow.setOutsideTouchable(true);
		
		
		
	}

	@Override
	protected void onResume() {
		// A popup still showing when the activity comes back, for example from the camera or
		// picker, is closed so it does not cover the screen.
		if (changePortraitWindow != null) {
			if (changePortraitWindow.isShowing()) {
				changePortraitWindow.dismiss();
			}
		}
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the progress dialog directly and does not register it through `showDialog`.
		// `newinitView` calls this so that `progressDialog` exists before `onActivityResult` or
		// the handler use it. The message tells the user the avatar is uploading.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("头像上传中，请稍等。。。");
		return super.onCreateDialog(id);
	}

	/**
	 * Holds the first element of `userdates` after a successful fetch. It starts as an empty
	 * `Userdate`, so reads made before the response do not meet null.
	 */
	private Userdate userdate = new Userdate();
	private List<Userdate> userdates = new ArrayList<Userdate>();
	private String rid;
	private DbUtils db;

	private void newinitView() {
		initImageLoader();
		name = (TextView) findViewById(R.id.info_username);
		schoolName = (TextView) findViewById(R.id.info_schoolname);
		className = (TextView) findViewById(R.id.info_classname);
		portrait = (ImageView) findViewById(R.id.contact_header);
		classortype = (TextView) findViewById(R.id.classortype);
		ViewGroup.LayoutParams params = portrait.getLayoutParams();
		// Makes the portrait square, with both sides taken from the app's width value.
		params.width = app.gethWidth();
		params.height = app.gethWidth();
		portrait.setLayoutParams(params);
		this.onCreateDialog(1);
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Caches images in memory and on disk and decodes them as RGB_565, at 2 bytes per pixel. A
		// placeholder is shown while loading, and the empty image is shown for an empty URI or a
		// failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			newstopActivity();
			break;
		// The QR screen opens only once the profile has loaded (S_Name is non-null). The class
		// name and photo passed to it come from app state, not from the fetched record.
		case R.id.rqcode:
			Intent intent = new Intent(this, RQcodeActivity.class);
			if (userdate != null) {
				if (userdate.getS_Name() != null) {
					intent.putExtra("username", userdate.getS_Name());
					intent.putExtra("schooname", userdate.getComName());
					intent.putExtra("classname", app.getClassname());
					intent.putExtra("userphoto", app.getImageUrl());
					startActivity(intent);
				}
			}
			break;
		case R.id.bottom_takephoto:
			photo();
			break;
		case R.id.bottom_selectalbum:
			selectAblum();
			break;
		case R.id.bottom_cancle:
			dismissPopupWindow();
			break;
		// Anchors the popup to the `me_info` root at the bottom centre, then plays the enter
		// animation on the menu content.
		case R.id.info_changeportrait:
			changePortraitWindow.showAtLocation((View) findViewById(R.id.me_info),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popView.setAnimation(enterAnimation);
			enterAnimation.start();
			
			break;
		default:
			break;
		}
	}

	private void newstopActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
	/**
	 * The exit animation runs first, and the window is dismissed only in `onAnimationEnd`, so the
	 * slide-out stays visible. The listener is attached right after `start` because the animation
	 * only advances on later frames.
	 */
	private void dismissPopupWindow(){
		popView.clearAnimation();
		popView.setAnimation(exitAnimation);
		exitAnimation.start();
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				changePortraitWindow.dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(changePortraitWindow.isShowing()){
				dismissPopupWindow();
				return true;
			}
			newstopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * `path` is the original image file and `cpath` is where its compressed copy goes. `photo`
	 * sets both before launching the camera, and the picker branch of `onActivityResult` sets them
	 * from the returned URI.
	 */
	String cpath;
	String path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// The camera wrote the image to the file passed as EXTRA_OUTPUT, so the result intent is
		// not read here and the `path` set by `photo` is used.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			if (path != null) {
				progressDialog.show();
				String bytefileStream;
				try {
					bytefileStream = getbytefileStream(path);
					upLoadportraitImage(bytefileStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (requestCode == SELECTPHOTOFROMABLUM && resultCode == RESULT_OK) {
			// Resolves the picked URI to a filesystem path. `cpath` is then built from the
			// compress folder's path and the file name after the last slash.
			path = getPath(data.getData());
			Bitmap photo = data.getParcelableExtra("data");
			File cfile = new File(getFilesDir() + "/imagecompress");
			if (!(cfile.exists())) {
				cfile.mkdirs();
			}
			if (path != null && cfile != null) {
				cpath = cfile.getPath()
						+ path.substring(path.lastIndexOf("/") + 1);
				progressDialog.show();
				String bytefileStream;
				try {
					bytefileStream = getbytefileStream(path);
					upLoadportraitImage(bytefileStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Below API 19 the URI is queried directly for its DATA column. On 19 and later the URI is
	 * treated as a document whose id has the form "type:number": for id "image:42", "42" is looked
	 * up by _ID in the external images table. Null comes back for a null URI, when no row matches,
	 * or after any exception on the newer path.
	 */
	@SuppressLint("NewApi")
	private String getPath(Uri data) {
		if (null != data) {
			if (android.os.Build.VERSION.SDK_INT < 19) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(data, proj, null, null, null);
				int column_index = 0;
				if (cursor != null) {
					column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				}
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} else {
				try {
					String wholeID = DocumentsContract.getDocumentId(data);
					// 使用':'分割
					String id = null;
					// 将wholeID转换为String并且用：分割，取出字符串里的数字
					if (wholeID != null) {
						id = wholeID.split(":")[1];
					}
					String[] column = { MediaStore.Images.Media.DATA };
					// 查询条件
					String sel = MediaStore.Images.Media._ID + "=?";
					if (id != null) {
						Cursor c = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								column, sel, new String[] { id }, null);
						int columnIndex = c.getColumnIndex(column[0]);
						if (c.moveToFirst()) {
							return c.getString(columnIndex);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	@SuppressLint("InlinedApi")
	private void selectAblum() {
		try {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= 19) {
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, SELECTPHOTOFROMABLUM);
		} catch (Exception e) {
		}
	}

	// 拍照保存图片
	public void photo() {
		// The output file is named by the current milliseconds (for example "12345.jpg") and
		// placed in the external "myimage" folder when storage is mounted, or in the app's private
		// files folder otherwise. `cpath` reuses the same name inside the compress folder.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File cfile = new File(getFilesDir() + "/imagecompress");
		File file = null;
		if (!(cfile.exists())) {
			cfile.mkdirs();
		}
		// 外部存储不可用时保存到应用私有目录
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File folder = new File(getFilesDir() + "/myimage/");
			if (!folder.exists())
				folder.mkdirs();
			file = new File(getFilesDir() + "/myimage/",
					String.valueOf(System.currentTimeMillis()) + ".jpg");
		} else {
			File folder = new File(
					Environment.getExternalStorageDirectory()
							+ "/myimage/");
			if (!folder.exists())
				folder.mkdirs();
			file = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/", String.valueOf(System.currentTimeMillis())
					+ ".jpg");
		}
		path = file.getPath();
		cpath = cfile.getPath() + path.substring(path.lastIndexOf("/") + 1);
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/** 上传头像 **/
	private void upLoadportraitImage(String bytefileStream) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		params.addBodyParameter("byteFileStream", bytefileStream);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/LBBService.asmx/DynamicUpload_File",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOFAIL);

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						result = getResultImageUrl(result);
						Message msg = new Message();
						msg.what = UPLOADPHOTOSUCCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					}

				});
	}

	/**
	 * Second step: links the uploaded URL to the signed-in user's uid (`app.getUid()`, not `rid`).
	 * The app's stored image URL changes only in the success callback, and `refreshPortrait` later
	 * reads it from the app.
	 */
	private void upLoadportrait(final String imageUrl) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("image", imageUrl);
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/LBBService.asmx/SaveUserImage",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOURLFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendEmptyMessage(UPLOADPHOTOURLSUCCESS);
						app.setImageUrl(imageUrl);
					}
				});

	}

	// 解析返回结果
	protected String getResultImageUrl(String response) {
		// Parses the text between the first "[" and the last "]" as one JSON object and reads
		// "imageurl". For example, `[{"imageurl":"a.jpg"}]` gives "a.jpg". A JSON error returns
		// null.
		String jsonstr = response.substring(response.indexOf("[") + 1,
				response.lastIndexOf("]"));
		String imageurl = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			imageurl = jsonObject.getString("imageurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageurl;
	}

	// 读取文件内容并转为Base64字符串
	private String getbytefileStream(String path) throws IOException {
		StringBuffer bytefileStream = new StringBuffer();
		InputStream is;
		boolean compress = false;
		if (FileSizeUtil.getFileOrFilesSize(path, 2) > 200) {
			ImageCompressUtils imageCompressUtils = new ImageCompressUtils();
			imageCompressUtils.setFilename(cpath);
			imageCompressUtils.compressImage(path, 200.0, false);
			compress = true;
		}
		if (compress) {
			is = new FileInputStream(cpath);
		} else {
			is = new FileInputStream(path);
		}
		byte[] b = new byte[4096];
		int i = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((i = is.read(b)) != -1) {

			baos.write(b, 0, i);
		}
		b = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		String content = new String(b);
		bytefileStream.append(content);
		is.close();
		baos.close();

		return bytefileStream.toString();
	}

	@Override
	protected void onDestroy() {
		// Removes the compressed copies made during this screen's uploads so they do not pile up
		// in private storage.
		File file = new File(getFilesDir() + "/imagecompress");
		if (file.exists()) {
			File[] files = file.listFiles();
			if (file.length() == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}

		}

		super.onDestroy();
	}

	/**
	 * Chains the two upload steps and applies profile data to the views. It is created on the main
	 * thread, so its `handleMessage` runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both failure codes close the dialog and show the same toast asking the user to check
			// the network.
			case UPLOADPHOTOFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOADPHOTOSUCCESS:
				// The dialog stays up here; it closes only when the second step reports back.
				upLoadportrait((String) msg.obj);
				break;
			case UPLOADPHOTOURLFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOADPHOTOURLSUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功",
						Toast.LENGTH_SHORT).show();
				refreshPortrait();
				break;
			case MEMESSAGE:
				// Sets the label to "personal profile". Type 1 shows the fetched record's S_url;
				// otherwise it shows the app's own portrait URL. The texts come from `userdate`.
				classortype.setText("个人简介");
				if(settype == 1 && userdate != null){
					imageLoader.displayImage(userdates.get(0).getS_url(), portrait, options);
				}else{
					imageLoader.displayImage(app.getImageUrl(), portrait, options);
				}
				name.setText(userdate.getS_Name());
				schoolName.setText(userdate.getComName());
				className.setText(userdate.getS_Type());
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	// 更新app头像
	private void refreshPortrait() {
		// Reloads the portrait from the app's new URL, then writes that URL into the cached
		// `LoginInfo` row for the uid, updating only the imageurl column. It uses the app's
		// `DbUtils` when there is one and creates one otherwise. If no row is found, nothing is
		// written.
		imageLoader.displayImage(app.getImageUrl(), portrait, options);
		CalviBexApp app = (CalviBexApp) getApplication();
		LoginInfo loginInfo = null;
		if (app.db == null) {
			db = app.createDbUtil();
		} else {
			db = app.db;
		}
		try {
			loginInfo = db.findById(LoginInfo.class, app.getUid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (loginInfo != null) {
			loginInfo.setImageurl(app.getImageUrl());
			try {
				db.update(loginInfo, "imageurl");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the text between the first "{" and the last "}", then from its first "[" to the end,
	 * and decodes that with Gson as a list of `Userdate`. For example, `{"d":[{...}]}` gives
	 * `[{...}]`. An empty list closes the dialog and stops. Otherwise the list replaces
	 * `userdates`, its first item becomes `userdate`, and MEMESSAGE is posted. A network failure
	 * only closes the dialog.
	 */
	public void getUser_2(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", rid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://service.example/LBBService.asmx/GetUserByUid",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String str = response.result;
						String string = null;
						if (str.contains("{") && str.contains("}")) {
							string = str.substring(str.indexOf("{") + 1,
									str.lastIndexOf("}"));
						}
						if (string != null) {
							if (string.indexOf("[") != -1) {
								String jsonArray = string.substring(string
										.indexOf("["));
								System.out.println(jsonArray);
								Gson gson = new Gson();
								Type type = new TypeToken<List<Userdate>>() {
								}.getType();
								ArrayList<Userdate> users = gson.fromJson(
										jsonArray, type);
								if (users.isEmpty()) {
									dismissProgressDialog();
									return;
								}
								userdates.clear();
								userdates.addAll(users);
								userdate = userdates.get(0);
								handler.sendEmptyMessage(MEMESSAGE);
							}
						}
					}
				});
	}
}
