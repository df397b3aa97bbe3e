/*
 * Lets the user preview a recorded video and publish it through two uploads followed by a diary
 * post. The send button encodes the thumbnail bitmap as Base64 PNG and posts it through
 * uploadImage. Each successful upload response goes to getResultImageUrl, which appends the
 * returned URL to newmoviename and, after the first upload only, starts a background read of the
 * video file for a second upload. Success of the second upload is routed through handler, which
 * deletes local files and calls insertTeacherGrowdiary to post both URLs. That post's result also
 * arrives through handler, which shows a toast and, on success, broadcasts a refresh and closes
 * the screen.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.MyProgress;
import com.Calvibex.Teach.uploadpic.FileUtils;
import com.Calvibex.Teach.utils.SdcardUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordVideoActivity extends BaseActivity {
	private Bitmap bitmap;
	private ImageView videopic;// 录像的图片
	private TextView sendvideo;
	private EditText video_name;
	private String moviename, videoScreenshot;

	private String path = ""; // 录像的地址
	private MyProgress myProgress = null;
	public TextView baifen;

	/**
	 * Separate from handler: its callback treats msg.what as the value for the progress bar.
	 */
	private Handler mHandler;
	/**
	 * Server URLs in upload order: index 0 is the thumbnail and index 1 is the video, and
	 * insertTeacherGrowdiary reads both.
	 */
	private List<String> newmoviename = new ArrayList<>();
	/**
	 * Counts follow-up uploads started by getResultImageUrl; the check circle < 1 limits this to
	 * one per send.
	 */
	private int circle = 0;
	protected static final int INSERTBABYPHOTOOK = 4; // 发送信息成功
	protected static final int INSERTTEACHERROWDIARYFAIL = 5; // 发送信息失败
	protected static final int UPLOADFAIL = 7;
	protected static final int UPLOADSUCCESS = 3;
	/**
	 * Created on the main thread, so messages sent from network callbacks or the upload thread run
	 * the toasts, dialog and follow-up posts there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only after the video upload (handertype 1), once getResultImageUrl has
			// processed its response, so local files are removed before the diary post.
			case UPLOADSUCCESS:
				FileUtils.deleteDir();
				FileUtils.deleteFile(path);
				insertTeacherGrowdiary();
				break;
			case INSERTBABYPHOTOOK:
				Toast.makeText(RecordVideoActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				setResult(5, null);
				// 发送成功广播，圈圈和个人主页收到后刷新
				sendBroadcast(new Intent("dynamicneedpublish"));
				finish();
				break;
			case INSERTTEACHERROWDIARYFAIL:
				Toast.makeText(RecordVideoActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;
			case UPLOADFAIL:// 上传失败
				Toast.makeText(RecordVideoActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		videopic = (ImageView) findViewById(R.id.videopic);
		sendvideo = (TextView) findViewById(R.id.sendvideo);
		video_name = (EditText)findViewById(R.id.video_name);
		myProgress = (MyProgress) findViewById(R.id.pgsBar);
		baifen = (TextView) findViewById(R.id.baifen);

		moviename = getIntent().getStringExtra("moviename");
		path = getIntent().getStringExtra("path");

		// The thumbnail is built once and serves both as the preview and as the first upload's
		// content.
		bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
		moviename = SdcardUtil.fileName(path);// 获取到文件名
		videopic.setImageBitmap(bitmap);
		videopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordVideoActivity.this,
						PlayVideoActivity.class);
				intent.putExtra("VIDEO_PATH", path);
				startActivity(intent);
			}
		});
		sendvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击发送到服务器
				showProgressDialog(R.string.sending);
				// Resetting the counter and URL list lets a repeated send restart the two-step
				// sequence instead of appending to an earlier attempt's URLs.
				circle = 0;
				newmoviename.clear();
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray();
					String content = new String(Base64.encode(bytes,
							Base64.DEFAULT));
					// A null name makes uploadImage use a fixed PNG name, and type 0 means success
					// only records the URL and triggers the video upload.
					uploadImage(null, content, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				myProgress.setProgress(msg.what);
				return false;
			}
		});
	}

	// 读取文件的字节流
	private String getbytefileStream() throws Exception {
		StringBuffer bytefileStream = new StringBuffer();
		// Runs on the upload thread. It reads the whole video into memory in 4 KB chunks and then
		// Base64-encodes it. DEFAULT flags add line breaks, and encoding grows the data by about a
		// third, so a 3 MB file becomes roughly 4 MB of text.
		InputStream is = new FileInputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024 * 4];
		int len = -1;
		while ((len = is.read(bytes)) != -1) {
			baos.write(bytes, 0, len);
		}
		bytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		String content = new String(bytes);
		bytefileStream.append(content);

		is.close();
		baos.close();
		return bytefileStream.toString();
	}

	private void uploadImage(String moviename, String str, final int handertype) {
		if (moviename == null) {
			// Fallback name for the thumbnail call, which passes null.
			moviename = "123.png";
		}
		CalviBexApp app = (CalviBexApp) getApplication();
		final long time = System.currentTimeMillis();

		RequestParams params = new RequestParams(
				"http://app.service.example/LBBService.asmx/UploadImage");
		params.addBodyParameter("ImagefileName", moviename);
		params.addBodyParameter("byteFileStream", str);
		// Credentials are sent as company id and password joined by a pipe.
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				getResultImageUrl(result);
				// Only the video upload ends the sequence here; the thumbnail's success continues
				// inside getResultImageUrl by starting the next upload.
				if (handertype==1) {
					handler.sendEmptyMessage(UPLOADSUCCESS);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure in either upload stops the sequence, shows a failure toast and hides
				// the dialog.
				handler.sendEmptyMessage(UPLOADFAIL);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 解析上传结果中的地址，首次上传缩略图后接着上传视频文件
	protected void getResultImageUrl(String response) {
		
		// Takes the text between the first '[' and the last ']' as one JSON object, e.g.
		// ...[{"imageurl":"a.png"}]... yields {"imageurl":"a.png"}. A JSONException is only logged
		// and adds no URL.
		String str = response.substring(response.indexOf("[") + 1,
				response.lastIndexOf("]"));
		try {
			JSONObject object = new JSONObject(str);
			newmoviename.add(object.getString("imageurl"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The call for the thumbnail's response raises circle to 1 and starts the video upload;
		// the call for the video's response skips this block.
		if (circle < 1) {
			circle++;
			// 视频文件大：读文件和编码放到子线程
			new Thread() {
				public void run() {
					try {
						uploadImage(moviename, getbytefileStream(), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void insertTeacherGrowdiary() {
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams(
				"http://app.service.example/LBBService.asmx/InsertTeacherGrowdiary0415");
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("title", video_name.getText().toString().trim());
		// Joins the thumbnail and video URLs with a pipe, e.g. "t.png|v.mp4", so both list entries
		// must be present.
		params.addBodyParameter("content", newmoviename.get(0)
				+ "|" + newmoviename.get(1));
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(INSERTBABYPHOTOOK);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
