/*
 * Posts either plain text, photos with a caption, or a child activity post with a title, types and
 * a love-bean price; the "where" extra chooses which. The chosen photo paths live in the static
 * list Bimp.drr, which this screen, the album picker and the grid adapter all share. send
 * validates the input, then uploadNext uploads one photo per request and recurses from each
 * success callback, collecting the returned URLs in urls. When every path has a URL it calls
 * publish, which posts to one of two endpoints. Success clears Bimp.drr and the temp folder,
 * broadcasts dynamicneedpublish and closes the screen; any failure goes through fail.
 */
package com.Calvibex.Teach.sendspeech;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.activitys.ShowImageActivity;
import com.Calvibex.Teach.customer.HeightFixGridView;
import com.Calvibex.Teach.entrys.HappyType;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.Calvibex.Teach.uploadpic.BucketPicActivity;
import com.Calvibex.Teach.uploadpic.FileUtils;
import com.Calvibex.Teach.utils.FileSizeUtil;
import com.Calvibex.Teach.utils.ImageCompressUtils;
import com.Calvibex.Teach.utils.SdcardUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发表：where 为 sendspech 时只发文字，其他（uploadpic 等）发图片配文字。
 * 图片来自拍照或相册（BucketPicActivity 选好后放在 Bimp.drr），逐张上传（DynamicUpload_File）后再发表；
 * 发表成功后发广播 dynamicneedpublish，圈圈和个人主页收到后刷新。
 * where 为 childhappy 时发孩子动态（童乐）：图片配标题，再选类型、定查看高清图要的爱心豆，发到 InsertTeacherLe。
 */
public class PublishedActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 一次最多发的图片数 */
	private static final int MAX_PHOTOS = 9;
	/**
	 * Mode extra: "sendspech" means text only, "childhappy" means a child post, and anything else,
	 * including null, means photos.
	 */
	private String where;
	/** 发图片（否则只发文字） */
	private boolean photoMode;
	/** 发孩子动态 */
	private boolean childHappy;
	private TextView type;
	private EditText lovebean;
	private EditText content;
	private PhotoAdapter adapter;
	/**
	 * File the camera app writes into. It is kept in the saved instance state so it survives the
	 * activity being recreated while the camera is in front.
	 */
	private String cameraPath;
	/** 已上传图片的网址，和 Bimp.drr 一一对应 */
	private List<String> urls = new ArrayList<String>();
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		app = (CalviBexApp) getApplication();
		where = getIntent().getStringExtra("where");
		// Every mode except "sendspech" is photo mode, so childHappy also counts as photo mode.
		photoMode = !"sendspech".equals(where);
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		initView();
		titleView.setText(photoMode ? "发表图片" : "发表文字");
		content = (EditText) findViewById(R.id.et_content);
		childHappy = "childhappy".equals(where);
		if (childHappy) {
			titleView.setText("发布孩子动态");
			content.setHint("标题");
			findViewById(R.id.ll_childhappy).setVisibility(View.VISIBLE);
			type = (TextView) findViewById(R.id.tv_type);
			lovebean = (EditText) findViewById(R.id.et_lovebean);
			type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseTypes();
				}
			});
		}
		HeightFixGridView photos = (HeightFixGridView) findViewById(R.id.gv_photos);
		adapter = new PhotoAdapter();
		photos.setAdapter(adapter);
		photos.setOnItemClickListener(this);
		photos.setVisibility(photoMode ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cells below Bimp.drr.size() are photos and open the viewer with every path and the
		// tapped index. The remaining cell is the add button.
		if (position < Bimp.drr.size()) {
			// 看大图
			startActivity(new Intent(this, ShowImageActivity.class)
					.putExtra("photoUrl", Bimp.drr.toArray(new String[0])).putExtra("index", position));
		} else {
			new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						takePhoto();
					} else {
						Intent intent = new Intent(PublishedActivity.this, BucketPicActivity.class);
						intent.putExtra("where", PUBLISHSPEECH);
						startActivityForResult(intent, SELECTPHOTOFROMABLUM);
					}
				}
			}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	/** 拍照，照片存到临时文件夹 */
	private void takePhoto() {
		// Names the file after the current millis and records its path before the camera starts,
		// so onActivityResult knows what to check.
		File file = FileUtils.newFile(System.currentTimeMillis() + ".jpg");
		cameraPath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Adds the camera photo only when the result is OK and the file is non-empty, so a
		// cancelled capture adds nothing.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && cameraPath != null && new File(cameraPath).length() > 0) {
			Bimp.drr.add(cameraPath);
		}
		// 相册选好的图片 ImageGridActivity 已放进 Bimp.drr
		adapter.notifyDataSetChanged();
	}

	/** 发送：先逐张上传图片，都传好后发表 */
	@Override
	public void send(View view) {
		// Checks run in order: photo mode needs a photo, text mode needs content, and a child post
		// also needs a title. The first check that fails shows its toast and stops.
		if (photoMode && Bimp.drr.isEmpty()) {
			Toast.makeText(this, "请选择要发表的图片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!photoMode && content.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "发表内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (childHappy && content.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The done button stays disabled until publishing succeeds or fail re-enables it, which
		// blocks a second concurrent send.
		doneBt.setEnabled(false);
		showProgressDialog(R.string.sending);
		// Clearing urls means a retry after a failure uploads every photo again, starting from the
		// first.
		urls.clear();
		uploadNext();
	}

	/** 上传下一张图片；全部传好后发表 */
	private void uploadNext() {
		// urls.size() doubles as the index of the next photo to upload. Once it reaches the list
		// size, the URLs are joined, for example "a.jpg|b.jpg" for two photos.
		if (urls.size() >= Bimp.drr.size()) {
			publish(TextUtils.join("|", urls));
			return;
		}
		String path = Bimp.drr.get(urls.size());
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("ImagefileName", SdcardUtil.fileName(path));
			params.addBodyParameter("byteFileStream", getbytefileStream(path));
		} catch (IOException e) {
			fail("图片读取失败");
			return;
		}
		// Every request sends comid and password joined by "|" as synnum.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.Upload_File, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null here means the response had no usable image URL; that counts as a failure
				// and stops the chain.
				String imageurl = getResultImageUrl(responseInfo.result);
				if (imageurl == null) {
					fail("图片上传失败");
				} else {
					urls.add(imageurl);
					uploadNext();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fail("图片上传失败，请检查网络");
			}
		});
	}

	/** 图片都传好后发表：圈圈的动态存为成长日记，图片 type 1（标题是配的文字，内容是图片网址），文字 type 2 */
	private void publish(String images) {
		// The caption or title is trimmed here.
		String text = content.getText().toString().trim();
		RequestParams params = new RequestParams();
		if (childHappy) {
			// 孩子动态：标题、类型（逗号隔开）、图片网址、查看高清图要的爱心豆
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("title", text);
			// Sends the comma-joined names that chooseTypes left in the type label.
			params.addBodyParameter("type", type.getText().toString());
			params.addBodyParameter("imgurl", images);
			params.addBodyParameter("lovebean", lovebean.getText().toString().trim());
			params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
			post(MyConstant.InsertTeacherLe, params);
			return;
		}
		params.addBodyParameter("tid", app.getUid());
		// Photo posts send type "1" with the caption as title and the joined URLs as content. Text
		// posts send type "2", an empty title and the text as content.
		params.addBodyParameter("type", photoMode ? "1" : "2");
		params.addBodyParameter("title", photoMode ? text : "");
		params.addBodyParameter("content", photoMode ? images : text);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		post(MyConstant.InsertTeacherGrowdiary, params);
	}

	/** 孩子动态的类型从 GetTeacherLeType 取，可多选，选好的用逗号隔开显示 */
	private void chooseTypes() {
		// The type list is fetched again on every tap.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetTeacherLeType, new RequestParams(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A response without "[" is dropped silently. Otherwise the slice from the first
				// "[" to the last "]" is parsed as a JSON array of HappyType.
				if (result.indexOf("[") == -1) {
					return;
				}
				List<HappyType> types = new Gson().fromJson(result.substring(result.indexOf("["), result.lastIndexOf("]") + 1),
						new TypeToken<List<HappyType>>() {}.getType());
				final String[] names = new String[types.size()];
				final boolean[] checked = new boolean[names.length];
				// Types already in the label start ticked. An empty label splits to [""], which
				// matches no name.
				List<String> chosen = Arrays.asList(type.getText().toString().split(","));
				for (int i = 0; i < names.length; i++) {
					names[i] = types.get(i).getName();
					checked[i] = chosen.contains(names[i]);
				}
				new AlertDialog.Builder(PublishedActivity.this).setTitle("选择类型")
						.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Only this array changes while the dialog is open; the label is
								// updated only on confirm.
								checked[which] = isChecked;
							}
						}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<String> picked = new ArrayList<String>();
								for (int i = 0; i < names.length; i++) {
									if (checked[i]) {
										picked.add(names[i]);
									}
								}
								// Names are joined in server order. Ticking A and C of A, B, C
								// gives "A,C". Cancel leaves the label unchanged.
								type.setText(TextUtils.join(",", picked));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(PublishedActivity.this, "类型加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 发表请求，回 1 算成功 */
	private void post(String url, RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Keeps everything after the second '>'. For "<a><b>1</b>" that is "1</b>", which
				// starts with "1<" and so counts as success.
				String s1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				if (s1.startsWith("1<")) {
					dismissProgressDialog();
					Toast.makeText(PublishedActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					// 通知圈圈和个人主页刷新
					sendBroadcast(new Intent("dynamicneedpublish"));
					// Bimp.drr is cleared only on success, so after a failure the chosen photos
					// stay for a retry.
					Bimp.drr.clear();
					FileUtils.deleteDir();
					setResult(RESULT_OK);
					stopActivity();
				} else {
					fail("发表失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fail("发表失败，请检查网络");
			}
		});
	}

	/**
	 * Restores the screen so send can be pressed again.
	 */
	private void fail(String text) {
		dismissProgressDialog();
		doneBt.setEnabled(true);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// 解析上传结果里的图片网址
	private String getResultImageUrl(String response) {
		try {
			// Parses the text between the first "[" and the last "]" as one JSON object. For
			// example, [{"imageurl":"x"}] yields "x". Missing brackets or bad JSON give null.
			return new JSONObject(response.substring(response.indexOf("[") + 1, response.lastIndexOf("]"))).getString("imageurl");
		} catch (JSONException e) {
			return null;
		} catch (StringIndexOutOfBoundsException e) {
			return null;
		}
	}

	// 读取图片并转为Base64，超过200K的先压缩
	private String getbytefileStream(String path) throws IOException {
		// Files over 200 KB are compressed into a "compress_" copy in the FileUtils folder. The
		// third argument tells the compressor whether this is the camera photo.
		if (FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_KB) > 200) {
			String cpath = FileUtils.newFile("compress_" + SdcardUtil.fileName(path)).getPath();
			ImageCompressUtils imageCompressUtils = new ImageCompressUtils();
			imageCompressUtils.setFilename(cpath);
			imageCompressUtils.compressImage(path, 200.0, path.equals(cameraPath));
			// If no compressed file appears, the original file is sent instead.
			if (new File(cpath).exists()) {
				path = cpath;
			}
		}
		InputStream is = new FileInputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int i;
		while ((i = is.read(b)) != -1) {
			baos.write(b, 0, i);
		}
		is.close();
		// Base64.DEFAULT wraps the output into lines, and the server receives it exactly as
		// wrapped.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	}

	/** 已选的图片，最后一格是“添加” */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add button while under MAX_PHOTOS. For example, 3 photos give
			// 4 cells, and 9 photos give 9 cells with no add button.
			return Bimp.drr.size() < MAX_PHOTOS ? Bimp.drr.size() + 1 : MAX_PHOTOS;
		}

		@Override
		public Object getItem(int position) {
			return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(PublishedActivity.this);
				// Each cell is a square a quarter of the screen width wide.
				int size = getResources().getDisplayMetrics().widthPixels / 4;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			if (position < Bimp.drr.size()) {
				try {
					// Decodes a reduced bitmap through Bimp. A read error shows the empty
					// placeholder instead.
					Bitmap bitmap = Bimp.revitionImageSize(Bimp.drr.get(position));
					image.setImageBitmap(bitmap);
				} catch (IOException e) {
					image.setImageResource(R.drawable.ic_empty);
				}
			} else {
				image.setImageResource(R.drawable.icon_addpic);
			}
			return image;
		}
	}
}
